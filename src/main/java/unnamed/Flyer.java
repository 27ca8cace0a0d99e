package unnamed;

// What a bat drops: it falls under gravity.
public final class Flyer extends Ball
{
    public Flyer( int _x, int _y, int _vx, int _vy) {
        // The flyer has its own sheet, loaded once and shared; the flight is Ball's.
        super( _x, _y, _vx, _vy, StageObject.flyerSheet != null ? StageObject.flyerSheet
                : (StageObject.flyerSheet = new AnimationLoader("/animation/flyer")));
    }
}
