/*
 * Screen measurements computed once, when the interface is first initialized, from the engine's
 * logical size and the small font, so the engine and fonts must be ready by the time any constant
 * is first read.
 */
package unnamed;

public interface ScreenLayout
{
    public static final int layoutWidth = TrigTable.scaleSize(GameEngine.getLogicalWidth(), true);
    public static final int layoutHeight = TrigTable.scaleSize(GameEngine.getLogicalHeight(), true);
    public static final int fontHeight = TrigTable.scaleSize(GraphicsContext.getFontHeight(GraphicsContext.FONT_SMALL));
    public static final int lineHeight = ScreenLayout.fontHeight + 2;
    public static final int halfLineHeight = ScreenLayout.fontHeight >> 1;
    public static final int digitWidth = GraphicsContext.stringWidth(GraphicsContext.FONT_SMALL, "0");
    /**
     * A square screen counts as landscape.
     */
    public static final boolean isLandscape = ScreenLayout.layoutWidth >= ScreenLayout.layoutHeight;
    /**
     * Leaves room for margins but is capped at 220: width 176 gives 156, and width 320 gives 220.
     */
    public static final int barWidth = Math.min(ScreenLayout.layoutWidth - 20, 220);
    public static final int margin = 20;

}
