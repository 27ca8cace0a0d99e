/*
 * Bar that follows the position of a FreefallState and carries the player with it. The first touch
 * marks the bar triggered and the state engaged, takes control away from the player and picks a
 * hanging animation by touch side. After that, followSource moves the bar to the state's position
 * and pins the player at the bar's x and posY−640 on each call. draw renders the player and the
 * bar together, choosing the order by animation.
 */
package unnamed;

/**
 * （上杆）杆子：freefall_bar
 */
public final class FreefallBar extends MapObject{
	private FreefallState source;
	private static Image barImage;

	public FreefallBar(FreefallState freefallState,int px,int py) {
		super(0,px,py,0,0,0,0);
		this.source=freefallState;
		if(barImage == null) {
			try {
				barImage=Image.load("/gimmick/freefall_bar.png");
			} catch(Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	public final void followSource() {
		GridPoint pt=source.position;
		posX=pt.x;
		posY=pt.y;
		updateBounds(posX,posY);
		if(source.engaged) {
			GameObject.sonic.posY=posY-640;
			GameObject.sonic.posX=posX;
		}
	}

	public final void draw(GraphicsContext g) {
		if(source.engaged) {
			// Animation 22 draws the player before the bar and 23 draws the bar first. Any other
			// animation is forced to 23, and that frame draws nothing.
			if(GameObject.sonic.animState != 22) {
				if(GameObject.sonic.animState == 23) {
					drawImage(g,barImage,33);
					GameObject.sonic.draw(g);
					return;
				}
				GameObject.sonic.animState=23;
				return;
			}
			GameObject.sonic.draw(g);
		}
		drawImage(g,barImage,33);
	}

	public final void onPlayerTouch(Sonic sonic,int side) {
        // A second touch while either flag is set does nothing.
        if(triggered || source.engaged) {
			return;
		}
        triggered=true;
        source.engaged=true;
        GameObject.sonic.setControllable(false);
        GameObject.sonic.grab(this);

		// Sides 3 and 2 select animations 22 and 23, which decide the draw order; other sides keep
		// the current animation.
		switch(side) {
            case 3:
                GameObject.sonic.animState=22;
                break;
            case 2:
                GameObject.sonic.animState=23;
                break;
            default:
                break;
        }
        GameObject.sonic.detach();
        GameObject.sonic.inputLocked=true;
        GameObject.sonic.state=1;
	}

	public final void updateBounds(int x,int y) {
		bounds.setAround(x-512,y-2560,1024,2560);
	}

	public final void release() {
		source=null;
	}

	public static void clearImage() {
		barImage=null;
	}

	public final int getLayer() {
		return 0;
	}
}
