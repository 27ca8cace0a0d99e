/*
 * Wraps an LCDUI Graphics with its own translation, clip, font and anchor handling, plus a
 * software path that applies tint, grey brightness and alpha per pixel before drawing. Instances
 * come from create, which calls init to set the size, reset the defaults and bind the Graphics,
 * and then sets software to false. The image, region, rectangle and text calls add translateX/Y
 * and turn the anchor into a top-left offset through computeAnchorOffset, which writes static
 * offsetX/offsetY that the caller reads right after. The software path copies pixels into int
 * arrays and draws them row by row or column by column with drawRGB.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class GraphicsContext {
    
    /**
     * Anchor bits tested by computeAnchorOffset, with the same values as the Graphics anchor
     * constants; HCENTER wins over RIGHT, VCENTER wins over BOTTOM, and with neither bit set the
     * anchor is left or top.
     */
    public static final int BOTTOM = 32, VCENTER = 2;
    public static final int RIGHT = 8, HCENTER = 1;

    /**
     * Shared fonts filled by initFonts; until it runs, getFont returns null, so setFont changes
     * nothing.
     */
    private static Font fontSmall, fontMedium, fontLarge;
    /**
     * Font indices accepted by setFont, getFontHeight and stringWidth.
     */
    public static final int FONT_SMALL = 0;
    public static final int FONT_MEDIUM = 1;
    public static final int FONT_LARGE = 2;
    
    // used for computation of anchor position
    private static int offsetX = 0, offsetY = 0;
    private static final short flipLookup[] = { 0, 90, 8192, 16474, 16384, 16654, 180, 270 };
    private static final byte antiflipLookup[] = { 0, 4, 2, 6, 3, 7, 1, 5 };

    /**
     * Clip in target coordinates after translation, kept within 0..width and 0..height by setClip,
     * and reapplied by bind and after a software fillRect.
     */
    private int clipX, clipY, clipW, clipH;
    
    /**
     * Added to every x and y passed to the drawing calls.
     */
    private int translateX, translateY;

    public Graphics graphics;
    
    private int width, height;

    /**
     * Selects the per-pixel rendering paths; create sets it to false.
     */
    private boolean software;
    
    /**
     * Scratch pixel array for software image drawing, allocated anew for each call.
     */
    private int[] buffer;

    /**
     * Effect settings read only by the software paths: a tint channel of 0 or a brightness of 0
     * leaves pixels unchanged, an alpha of 0 draws nothing and an alpha of 255 keeps the source
     * alpha.
     */
    private int brightness;
    
    private int tintR, tintG, tintB;
    
    private int alpha;
    
    private int fontIndex;
    private Font font;
    
    /**
     * 100 ints, one 10-by-10 tile of a single colour used by the software fillRect.
     */
    private int[] tileBuffer = new int[100];
    
    private GraphicsContext() {} // ensure that it is not externally instantiated

    // load shared stuff like fonts
    public static final void initFonts()
    {
        // Fonts are loaded once and later calls keep them.
        if (fontSmall == null)
        {
            // load fonts
            fontSmall = Font.getFont(0, 0, Font.SIZE_SMALL);
            // Face 0, style 0 and size 0 are the system face, plain style and medium size.
            fontMedium = Font.getFont(0, 0, 0);
            fontLarge = Font.getFont(0, 0, Font.SIZE_LARGE);
        }
    }
    
    /**
     * The object passed in must be an LCDUI Graphics, because bind casts it.
     */
    public static final GraphicsContext create( Object _graphics, int _width, int _height) {
        GraphicsContext gfx = new GraphicsContext();
        gfx.init( _graphics, _width, _height);
        gfx.software = false;
        return gfx;
    }
    
    /**
     * Caches the Graphics and pushes the stored clip and font into it, so rebinding keeps the
     * current state.
     */
    private void bind( Object _g) {
        graphics = (Graphics)_g;
        graphics.setClip( clipX, clipY, clipW, clipH);
        setFont( fontIndex);
    }
    
    /**
     * reset runs before bind so that bind applies the default clip and font; on a new instance
     * graphics is still null, so reset does not bind by itself.
     */
    public final void init( Object _g, int _width, int _height) {
        width = _width; height = _height;
        
        // initialize defaults
        reset();
        
        // bind graphics object to cache
        bind( _g);
    }
    
    // reset clip, translation and font
    public final void reset() {
        // The clip returns to the full target size.
        clipX = 0; clipY = 0;
        clipW = width; clipH = height;
        
        translateX = 0;
        translateY = 0;
        
        // set default font
        font = fontSmall;
        fontIndex = FONT_SMALL;
        // When a Graphics is already bound, the defaults are pushed to it at once.
        if( graphics != null) bind( graphics);
    }
    
    /**
     * The rectangle is translated and then clamped to the target, and an empty or outside
     * rectangle ends with width or height 0; e.g. with width 240, x 200 and w 100 give clipR 300,
     * clamped to 240, so clipW is 40, while x -10 and w 5 give clipX 0 and clipR -5, raised to 0,
     * so clipW is 0.
     */
    public final void setClip( int x, int y, int w, int h) {
        clipX = translateX + x; 
        clipY = translateY + y;
        int clipR = clipX + w, clipB = clipY + h;
        
        // keep the clip inside the target area
        clipX = clipX < 0 ? 0 : clipX;
        clipY = clipY < 0 ? 0 : clipY;
        
        clipR = clipR > width ? width : clipR;
        clipB = clipB > height ? height : clipB;
        
        clipR = clipR < clipX ? clipX : clipR;
        clipB = clipB < clipY ? clipY : clipB;
        
        clipW = clipR - clipX;
        clipH = clipB - clipY;
        
        graphics.setClip( clipX, clipY, clipW, clipH);
    }
    
    // central image drawing routine
    public final void drawImage( Image src, int dstX, int dstY, int anchor)
    {
        // The anchor offset uses the size of the whole image.
        computeAnchorOffset( src.getWidth(), src.getHeight(), anchor);
        
        dstX += offsetX;
        dstY += offsetY;
        
        // In software mode the effects run in the order tint, brightness, alpha; when alpha is 0
        // the pixels are still read but nothing is drawn.
        if( software) {
            buffer = null;
            buffer = new int[ src.getWidth() * src.getHeight() ];
            
            // fill pixel buffer with source pixels
            src.getRGB( buffer, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
            
            // apply effects to pixel buffer
            if( alpha!=0 && (tintR!=0||tintG!=0||tintB!=0)) {
                
                for( int p=0; p<buffer.length; p++) buffer[p] = applyTint( buffer[p]);
            }
            if( alpha!=0 && brightness!=0) {
                for( int p=0; p<buffer.length; p++) buffer[p] = applyBrightness( buffer[p]);
            }
            if( alpha!=255 && alpha!=0) {
                for( int p=0; p<buffer.length; p++) buffer[p] = applyAlpha( buffer[p]);
            }
            
            // draw to target context
            if( alpha!=0) drawTransformed( buffer, dstX+translateX, dstY + translateY, src.getWidth(), src.getHeight(), Sprite.TRANS_NONE);
        }
        else {
            // The hardware path ignores all effects and passes LEFT|TOP, because the anchor has
            // already been resolved into dstX and dstY.
            graphics.drawImage( src.image, dstX + translateX, dstY + translateY, Graphics.LEFT|Graphics.TOP);
        }
    }
    
    public final void drawImageRegion( Image src, int srcX, int srcY, int srcW, int srcH, int transform, int dstX, int dstY, int anchor)
    {
        // Transforms above 3 rotate the region, so width and height swap for the anchor; e.g. a
        // 20-by-10 region drawn with ROT90 and HCENTER shifts x by 5.
        if( transform <= 3) computeAnchorOffset( srcW, srcH, anchor); // not rotated
        else computeAnchorOffset( srcH, srcW, anchor); // rotated
        
        dstX += offsetX;
        dstY += offsetY;
        
        if( software)
        {
            // With alpha 0 the whole step is skipped, so the effect checks inside do not test
            // alpha again.
            if( alpha!=0) {
                
                // initailize buffer
                buffer = new int[ srcW * srcH ];
            
                // fill pixel buffer with source pixels
                src.getRGB( buffer, 0, srcW, srcX, srcY, srcW, srcH);
                
                
                // apply effects to pixel buffer
                if( tintR!=0||tintG!=0||tintB!=0) {
                        
                    for( int p=0; p<buffer.length; p++) buffer[p] = applyTint( buffer[p]);
                }
                if( brightness!=0) {
                    for( int p=0; p<buffer.length; p++) buffer[p] = applyBrightness( buffer[p]);
                }
                if( alpha!=255) {
                    for( int p=0; p<buffer.length; p++) buffer[p] = applyAlpha( buffer[p]);
                }
                
                // The buffer holds the untransformed region, so drawTransformed applies the
                // transform while drawing.
                drawTransformed( buffer, dstX+translateX, dstY + translateY, srcW, srcH, transform);
                
                buffer = null;
            }
        }
        else {
            graphics.drawRegion( src.image, srcX, srcY, srcW, srcH, transform, dstX + translateX, dstY + translateY, Graphics.LEFT|Graphics.TOP);
        }
    }
    
    /**
     * HCENTER subtracts half the width, rounded down by the shift, and RIGHT subtracts the whole
     * width; VCENTER and BOTTOM do the same for the height. E.g. width 31 and height 10 with
     * HCENTER|BOTTOM give offsetX -15 and offsetY -10.
     */
    private static void computeAnchorOffset( int width,  int height, int anchor)
    {
        
        offsetX = 0;
        offsetY = 0;
        
        if( (anchor & HCENTER) != 0 ) {
            offsetX -= (width >> 1);
        }
        else if( (anchor & RIGHT) != 0 ) {
            offsetX -= width;
        }

        if( (anchor & VCENTER) != 0  ) {
            offsetY -= height >> 1;}
        else if( (anchor & BOTTOM) != 0 ) {
            offsetY -= height;}
    }
    
    /**
     * In software mode the effects are written back into rgbData, so the caller's array changes,
     * and every element is processed; drawTransformed then reads the data from index 0 with row
     * width w, not using offset or scanLength.
     */
    public final void drawRGBPixels( int[] rgbData, int offset, int scanLength, int x, int y, int w, int h, boolean processAlpha)
    {
        if( software) {
            if( alpha!=0) {
                
                if( tintR!=0||tintG!=0||tintB!=0) {
                        
                    for( int p=0; p<rgbData.length; p++) rgbData[p] = applyTint( rgbData[p]);
                }
                if( brightness!=0) {
                    for( int p=0; p<rgbData.length; p++) rgbData[p] = applyBrightness( rgbData[p]);
                }
                if( alpha!=255) {
                    for( int p=0; p<rgbData.length; p++) rgbData[p] = applyAlpha( rgbData[p]);
                }
                
                drawTransformed( rgbData, x + translateX, y + translateY, w, h, Sprite.TRANS_NONE);
            }
        }
        else if( processAlpha && offset == 0 && scanLength == w) {
            // MicroEmulator's drawRGB copies the pixels without blending them; an image with alpha is blended
            graphics.drawImage( javax.microedition.lcdui.Image.createRGBImage( rgbData, w, h, true), x + translateX, y + translateY, Graphics.LEFT|Graphics.TOP);
        }
        else {
            // The remaining cases pass offset, scan length and processAlpha straight to drawRGB.
            graphics.drawRGB( rgbData, offset, scanLength, x + translateX, y + translateY, w, h, processAlpha);
        }
    }
    
    public final void setColor( int color) {
        graphics.setColor( color);
    }
    
    /**
     * Negative sizes draw nothing. In software mode the four edges are one-pixel fillRect strips
     * at x, x + width, y and y + height.
     */
    public final void drawRect( int x, int y, int width, int height) {
        
        if( width < 0 || height < 0) return;
        
        if( software) {
            fillRect( x, y, width, 1);
            fillRect( x, y, 1, height);
            fillRect( x + width, y, 1, height);
            fillRect( x, y + height, width, 1);
      }
      else {
          graphics.drawRect( x + translateX, y + translateY, width, height);
      }
    }
    
    /**
     * In software mode the current colour is made opaque, passed through the same effects, copied
     * into all 100 tile entries and stamped as 10-by-10 tiles; each axis gets size / 10 + 1 tiles,
     * e.g. a width of 25 gives 3 columns covering 30 pixels, and the temporary clip cuts off the
     * excess.
     */
    public final void fillRect( int x, int y, int width, int height) {
        if( !software) {
            graphics.fillRect( x + translateX, y + translateY, width, height);
        }
        else {
            int tileSize = 10;
            
            int color = graphics.getColor();
            
            tileBuffer[0] = color | 0xff000000;
            
            // tint before brightness
            if( alpha!=0 && (tintR!=0 || tintG!=0 || tintB!=0)) {
                tileBuffer[0] = applyTint(  tileBuffer[0] );
            }
            if( alpha!=0 && brightness!=0) {
                tileBuffer[0] = applyBrightness( tileBuffer[0] );
            }
            if( alpha!=255 && alpha!=0) {
                tileBuffer[ 0 ] = applyAlpha( tileBuffer[0]);
            }
            
            if( alpha!=0)
            {
                // fill the tile buffer with the same color
                
                for( int t=0; t<tileBuffer.length; t++)
                    tileBuffer[t] = tileBuffer[0];
                
                
                // Left and top are raised to the stored clip, while right and bottom are the
                // rectangle's own edges, so the temporary clip is the rectangle cut only at its
                // left and top.
                int clipLeft = (x + translateX) < this.clipX ? this.clipX : x + translateX;
                int clipTop = (y + translateY) < this.clipY ? this.clipY : y + translateY;
                
                
                
                int clipRight = x + translateX +width;
                int clipBottom = y + translateY + height;
                
                graphics.setClip( clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop); // update clip
                
                for( int t0=0; t0< width / tileSize + 1; t0++)
                {
                    for( int t1=0; t1< height/ tileSize + 1; t1++)
                    {
                        // copy the pixel buffer with the address shift
                        graphics.drawRGB( tileBuffer, 0, tileSize, x + translateX + t0 * tileSize, y + translateY + t1 * tileSize, tileSize, tileSize, true);
                    }
                }
                
                // restore clip
                graphics.setClip(clipX, clipY, clipW, clipH);
            }
        }
    }

    /**
     * Returns null for an unknown index or before initFonts has run.
     */
    private static final Font getFont(int i)
    {
        Font font = null;
        switch (i)
        {
        case FONT_SMALL:      font = fontSmall;      break;
        case FONT_MEDIUM:  font = fontMedium;  break;
        case FONT_LARGE:      font = fontLarge;      break;
        }
        return font;
    }
    
    /**
     * For an index without a font, fontIndex and the Graphics font stay as they were.
     */
    public final void setFont( int i)
    {
        font = getFont(i);
        if( font != null) {
            fontIndex = i;

            graphics.setFont(font);
        }
    }
    
    
    public final void drawString( String string, int x, int y, int anchor)
    {
        // The anchor uses the measured string width and the fixed table height, not the height
        // reported by the Font.
        computeAnchorOffset( stringWidth( string), getFontHeight(), anchor);
        int adjustY = 0;
        
        // vertical adjustment per font
        switch( fontIndex) {
            // Small and medium text is moved down by one.
            case FONT_SMALL: adjustY = 1; break;
            case FONT_MEDIUM: adjustY = 1; break;
            case FONT_LARGE: adjustY = 0; break;
            default: adjustY = 0; break;
        }
        
        
        graphics.drawString( string, x + offsetX + translateX, (y + offsetY) + adjustY + translateY, Graphics.LEFT|Graphics.TOP);
    }
 
    /**
     * Fixed heights per index, and 0 for any other index.
     */
    public static final int getFontHeight(int i)
    {
        switch (i)
        {
            case FONT_SMALL:   return 18;
            case FONT_MEDIUM:  return 24;
            case FONT_LARGE:   return 26;
            default:           return 0;
        }
    }
    
    /**
     * Needs initFonts to have run and a known index, because the font from getFont is dereferenced
     * directly.
     */
    public static final int stringWidth( int i, String string)
    {
        Font font = getFont( i);
        return font.stringWidth( string);
    }
    
    public final int getFontHeight()
    {
        return getFontHeight( fontIndex);
    }
    
    private int stringWidth( String string) {
        return stringWidth( fontIndex, string);
    }
    
    /**
     * Draws a software transformed buffer of an image region row by row.
     * @param buffer The buffer to be rendered and transformed
     * @param x target x-coordinate
     * @param y target y-coordinate
     * @param width region width
     * @param height region height
     * @param transform 0 - as is, 1 - rows in reverse order, 2 - mirrored rows, 3 - mirrored rows in reverse order, 4 to 7 - the same with rows drawn as columns
     */
    private final void drawTransformed( int[] buffer, int x, int y, int width, int height, int transform)
    {
        
        // One row of scratch: each source row is copied into it, reversed for the mirrored cases,
        // and drawn either as a one-pixel row or, using a scan length of 1, as a one-pixel column.
        int[] reverseBuffer = new int[ width ];
        
        switch( transform ) {
            
            case Sprite.TRANS_NONE:
                for( int i=0; i<height; i++)
                {
                    System.arraycopy( buffer, i*width, reverseBuffer, 0, width);
                
                    graphics.drawRGB( reverseBuffer, 0, width, x, y + i, width, 1, true);
                }
                
                break;
                
            // The pixel order within each row is kept, but rows are drawn bottom up: row i lands
            // at y + height - 1 - i.
            case Sprite.TRANS_MIRROR_ROT180:
                for( int i=0; i<height; i++)
                {
                    System.arraycopy( buffer, i*width, reverseBuffer, 0, width);
                
                    graphics.drawRGB( reverseBuffer, 0, width, x, y + height -1 -i, width, 1, true);
                }
                
                break;
                
            case Sprite.TRANS_MIRROR:
                for( int i=0; i<height; i++)
                {
                    System.arraycopy( buffer, i*width, reverseBuffer, 0, width);
                    NumberUtil.reverse( reverseBuffer);
                    graphics.drawRGB( reverseBuffer, 0, width, x, y + i, width, 1, true);
                }
                break;
                
            case Sprite.TRANS_ROT180:
                for( int i=0; i<height; i++)
                {
                    System.arraycopy( buffer, i*width, reverseBuffer, 0, width);
                    NumberUtil.reverse( reverseBuffer);
                    graphics.drawRGB( reverseBuffer, 0, width, x, y + height - 1 -i, width, 1, true);
                }
                break;
                
            // Rows become columns: row i is drawn top to bottom at column x + i.
            case Sprite.TRANS_MIRROR_ROT270:
                
                for( int i=0; i<height; i++)
                {
                    System.arraycopy( buffer, i*width, reverseBuffer, 0, width);
                    graphics.drawRGB( reverseBuffer, 0, 1, x + i, y, 1, width, true);
                }
                break;
            
            // Row i goes to column x + height - 1 - i, so the first source row ends up at the
            // right.
            case Sprite.TRANS_ROT90:
                for( int i=0; i<height; i++)
                {
                    System.arraycopy( buffer, i*width, reverseBuffer, 0, width);
                    graphics.drawRGB( reverseBuffer, 0, 1, x + height - 1 -i, y, 1, width, true);
                }
                break;
                
            case Sprite.TRANS_ROT270:
                for( int i=0; i<height; i++)
                {
                    System.arraycopy( buffer, i*width, reverseBuffer, 0, width);
                    NumberUtil.reverse( reverseBuffer);
                    graphics.drawRGB( reverseBuffer, 0, 1, x + i, y, 1, width, true);
                }
                break;
                
            // Reversed rows go to columns from the right, so the last pixel of the first row lands
            // at the top right.
            case Sprite.TRANS_MIRROR_ROT90:
                for( int i=0; i<height; i++)
                {
                    System.arraycopy( buffer, i*width, reverseBuffer, 0, width);
                    NumberUtil.reverse( reverseBuffer);
                    graphics.drawRGB( reverseBuffer, 0, 1, x + height - 1- i, y, 1, width, true);
                }
                break;
        }
    }
    
    /**
     * Each channel is tinted on its own with its own tint value.
     */
    private final int applyTint( int argb)
    {
        // get red, green and blue color
        int r = (argb >>> 16) & 0xff; // get color
        int g = (argb >>> 8) & 0xff;
        int b = argb & 0xff;
        
        r = applyTintChannel( r, tintR);
        g = applyTintChannel( g, tintG);
        b = applyTintChannel( b, tintB);
        
        // accumulate R, G and B
        argb = argb & ~0xffffff; // retain alpha bits
        argb = argb | (r<<16) | (g<<8) | b;
        
        return argb;
    }
    
    // tints one channel, clamped to 0..255
    private static int applyTintChannel( int c, int t) {
        // Adds (c + 1) * t / 256 to the channel; e.g. c 200 with t 128 gives 200 + 100 = 300,
        // clamped to 255, and with t -256 gives 200 - 201 = -1, clamped to 0.
        int c1 = c;
        if( t!=0) {
            c1 += ((c+1) * t) >> 8;
            c = c1 > 255 ? 255 : c1 < 0 ? 0 : c1;
        }
        
        return c;
    }
        
    // turns the pixel grey, scaled by the brightness
    private final int applyBrightness( int argb)
    {
        
        // get red, green and blue color
        int r = (argb >>> 16) & 0xff;
        int g = (argb >>> 8) & 0xff;
        int b = argb & 0xff;
        
        // take the brightest channel
        int v = r > g ? r : g;
        v = v > b ? v : b;
        
        // Brightness is a scale over 256: a brightest channel of 200 with brightness 128 gives
        // 100, which is written to all three channels, and values above 256 can raise it up to
        // 255.
        v = (v * brightness) >> 8;
        
        v = v > 255 ? 255 : v < 0 ? 0 : v;
        
        
        // accumulate R, G and B
        argb = argb & ~0xffffff; // retain alpha bits
        argb = argb | (v<<16) | (v<<8) | v;
        
        return argb;
    }
    
    /**
     * Scales the pixel's alpha by the context alpha over 256, so 255 lowers full alpha slightly:
     * 255 * 255 >> 8 = 254.
     */
    private final int applyAlpha( int argb)
    {
        int alpha = (argb & ~0xffffff ) >>> 24;
        int a = (alpha*this.alpha) >> 8;
        a <<= 24;
        argb = argb & 0xffffff;
        argb = argb | a;
        return argb;
    }
}
