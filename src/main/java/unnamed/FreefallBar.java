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

	public final void update2() {
		GridPoint pt=source.position;
		posX=pt.x;
		posY=pt.y;
		updateBounds(posX,posY);
		if(source.engaged) {
			GameObject.world.posY=posY-640;
			GameObject.world.posX=posX;
		}
	}

	public final void draw(GraphicsContext g) {
		if(source.engaged) {
			if(GameObject.world.animState != 22) {
				if(GameObject.world.animState == 23) {
					drawImage(g,barImage,33);
					GameObject.world.draw(g);
					return;
				}
				GameObject.world.animState=23;
				return;
			}
			GameObject.world.draw(g);
		}
		drawImage(g,barImage,33);
	}

	public final void onPlayerTouch(Sonic sonic,int side) {
        if(triggered || source.engaged) {
			return;
		}
        triggered=true;
        source.engaged=true;
        GameObject.world.setControllable(false);
        GameObject.world.grab(this);

		switch(side) {
            case 3:
                GameObject.world.animState=22;
                break;
            case 2:
                GameObject.world.animState=23;
                break;
            default:
                break;
        }
        GameObject.world.detach();
        GameObject.world.inputLocked=true;
        GameObject.world.state=1;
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
