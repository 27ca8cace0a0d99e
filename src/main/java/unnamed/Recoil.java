package unnamed;

/** A short knockback velocity applied along a direction, decaying to zero. */
public final class Recoil implements Constants {

    private int kickSpeed;
    private int velocity;
    private int angle;
    private int timer;

    /** Begins a brief recoil along {@code direction}. */
    public final void start(int direction) {
        kickSpeed = 12 * 100;
        // Folds any negative direction into 0..359, so -30 becomes 330.
        while (direction < 0) {
            direction += 360;
        }
        angle = direction % 360;
        timer = 10;
    }

    /** Decays and re-signs the recoil velocity over the timer. */
    public final void update() {
        if (timer > 0) {
            timer--;
        }
        if (timer <= 0) {
            return;
        }
        // The timer counts down from 10. Velocity runs 1200, -600, 300, -150, 75, -38, 19, -10,
        // then 0 at timer 1.
        if (timer == 9) {
            velocity = kickSpeed;
        } else {
            velocity = -velocity >> 1;
        }
        if (timer == 1) {
            velocity = 0;
            kickSpeed = 0;
        }
    }

    public final int getDx() {
        return velocity * TrigTable.sin(angle) / 100;
    }

    public final int getDy() {
        return velocity * TrigTable.cos(angle) / 100;
    }

    public final boolean isFinished() {
        return timer == 0;
    }
}
