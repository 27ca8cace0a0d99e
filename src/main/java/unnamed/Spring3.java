package unnamed;

/**
 * (boss2)弹簧对象
 */
public final class Spring3 extends GimmickBase {

    private static AnimationLoader springAnimation;
    private SpriteAnimator sprite2;

    public Spring3(int id, int px, int py, int w, int h, int tx, int ty) {
        super(id, px, py, w, h, tx, ty);
        this.posX -= this.tileLeft * 8;
        this.posY -= this.tileTop * 8;
        this.updateBounds(this.posX, this.posY);
        if (springAnimation == null) {
            springAnimation = new AnimationLoader("/animation/boss2_spring");
        }
        this.sprite2 = springAnimation.createAnimation(0, true, 0);
        this.launched = false;
        this.released = false;
        this.armed = false;
    }

    private int pressHeight = 2048;        //碰撞框宽度
    private int absHeight = 2240;        //当前高度
    public boolean pressed;

    public boolean launched, released;
    public boolean armed = false;

    public final void onPlayerTouch(Sonic sonic, int side) {
        if (this.done) return;
        if (sonic == world && side != 1 && !this.pressed
                && this.armed && ! this.released) {
            world.hurt();
        }
    }

    public final void draw(GraphicsContext g) {
        if (this.done) return;
        this.drawAnimation(g, this.sprite2);
        this.drawBounds(g);
    }

    /**
     * 获取当前动画的偏移量
     */
    public final int getOffset() {
        return springAnimation != null ? this.sprite2.getOffsetY() << 6 : 0;
    }

    public final void update() {
    }

    private int pressTimer;

    /**
     * 设置sprite2动画
     */
    public final void launch(int anmID, boolean notstop) {
        this.playAnim(this.sprite2, anmID, notstop);
        this.launched = false;
    }

    /** 播放指定的动画
     */
    private void playAnim(SpriteAnimator spring, int anmId, boolean notstop) {
        if (this.pressTimer > 0) {
            spring.setAnimation(anmId);
            spring.setSpeed(2);
            spring.loop = notstop;
        } else {
            spring.setAnimation(anmId);
            spring.setSpeed(0);
            spring.loop = notstop;
        }
    }

    /**
     * 改变弹簧的位置
     */
    public final void moveTo(int px, int py, int anmId) {
        int px2 = this.posX;
        int py2 = this.posY;
        this.posX = px;
        this.posY = py;
        if (this.done) return;
        this.absHeight = this.getOffset();//获取弹簧的当前高度

        switch (anmId) {
            case 2://动画播放完毕时标记launched
                if (sprite2.ended)
                    launched = true;
                break;

            default:
                break;
        }
        this.moveSegment(px2, py2, this.posX, this.posY);
    }

    /**
     * 更新碰撞框
     */
    public final void updateBounds(int px, int py) {
        this.bounds.setAround(px - (pressHeight >> 1), py - this.absHeight, this.pressHeight, this.absHeight);
    }

    public final void release() {
        this.sprite2 = null;
    }

    public static void clearAnimation() {
        springAnimation = null;
    }
}
