package unnamed;

// The shot a lizard fires upward: it rises, then falls back under gravity.
public final class Jumper extends Ball
{
    public Jumper( int _x, int _y, int _vx, int _vy) {
        super( _x, _y, _vx, _vy, StageObject.jumperSheet != null ? StageObject.jumperSheet
                : (StageObject.jumperSheet = new AnimationLoader("/animation/jumper")));
    }
}
