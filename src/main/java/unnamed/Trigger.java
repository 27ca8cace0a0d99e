/*
 * Invisible hit point moved by its Caterpillar through moveTo. Only the head variant can be
 * destroyed, by an attacking player, which rebounds the player, finishes the caterpillar and plays
 * sound 10. Every other touch by the player hurts them.
 */
package unnamed;

public final class Trigger extends GimmickBase {
	private boolean vulnerable = false;
	private Caterpillar caterpillar;

	public Trigger(int type, int ptX, int ptY, int iLeft, int iTop, int width, int height, boolean head, Caterpillar caterpillar) {
		super(type, ptX, ptY, iLeft, iTop, width, height);
		vulnerable = head;
		this.caterpillar = caterpillar;
	}

	public final void onPlayerTouch(Sonic player, int side) {
		if (done) {
			return;
		}
		if (player == GameObject.sonic) {
			// The return keeps a successful head strike from also reaching hurt.
			if (vulnerable && GameObject.sonic.isAttacking()) {
				GameObject.sonic.rebound(side);
				destroy();
				caterpillar.finish();
				SoundManager.getInstance().play(10);
				return;
			}
			GameObject.sonic.hurt();
		}
	}

	public final void update() {
	}

	public final void moveTo(int x, int y) {
		if (done) {
			return;
		}
		int x1 = posX;
		int y1 = posY;
		posX = x;
		posY = y;
		moveSegment(x1, y1, posX, posY);
	}

	public final void draw(GraphicsContext g) {
		if (done) {
			return;
		}
		drawBounds(g);
	}

	@Override
	public final void updateBounds(int x, int y) {
		// A 1024-square box centred on the point.
		bounds.setAround(x - 512, y - 512, 1024, 1024);
	}
}
