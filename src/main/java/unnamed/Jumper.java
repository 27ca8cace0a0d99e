package unnamed;

// The shot a lizard fires upward: it rises, then falls back under gravity.
public final class Jumper extends Ball
{
    public Jumper( int _x, int _y, int _p0, int _p1) {
        super( _x, _y, _p0, _p1, StageObject.sharedAnimO != null ? StageObject.sharedAnimO
                : (StageObject.sharedAnimO = new AnimationLoader("/animation/jumper")));
    }
}
