package unnamed;

public abstract class ActorBase extends GimmickBase {
	
	public ActorBase(int x, int y, int z, int hintOld, int hintNew, int v6, int v7) {
		super(x,y,z,hintOld,hintNew,v6,v7);
		
		GameObject.focus = this;
	}
}
