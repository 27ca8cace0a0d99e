/*
 * Abstract base for actors; constructing any actor makes it the shared GameObject.focus, replacing
 * the previous one.
 */
package unnamed;

public abstract class ActorBase extends GimmickBase {
	
	public ActorBase(int t, int ptX, int ptY, int iLeft, int iTop, int width, int height) {
		super(t,ptX,ptY,iLeft,iTop,width,height);
		
		GameObject.focus = this;
	}
}
