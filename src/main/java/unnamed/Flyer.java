package unnamed;

// What a bat drops: it falls under gravity.
public final class Flyer extends Ball
{
    public Flyer( int _x, int _y, int _p0, int _p1) {
        super( _x, _y, _p0, _p1, StageObject.sharedAnimP != null ? StageObject.sharedAnimP
                : (StageObject.sharedAnimP = new AnimationLoader("/animation/flyer")));
    }
}
