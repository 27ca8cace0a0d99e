/*
 * Keeps an axis-aligned rectangle as its min and max edges and answers overlap, point and side
 * tests against it; the movement code reads its bounds, width and center, and draw shifts it by a
 * scroll position.
 */
package unnamed;

// This class provides a rectangle object and associated operations.
public final class Rect
{
	public int minX, minY;

	public int maxX, maxY;
	
	// Sets this rectangle to defined values
	public final void set(int x0, int y0, int x1, int y1)
	{
		// Sorts each pair so min never exceeds max in any corner order; set(10,0,2,5) gives minX
		// 2, maxX 10.
		minX = Math.min(x0, x1);
		maxX = Math.max(x0, x1);
		
		minY = Math.min(y0, y1);
		maxY = Math.max(y0, y1);
	}
	
	public final void setAround(int cx, int cy, int w, int h)
	{
		// A negative width makes cx the right edge; cx 10, w -4 gives 6..10.
		if (w < 0)
		{
			minX = cx + w;
			maxX = cx;
		}
		else
		{
			minX = cx;
			maxX = cx + w;
		}
		
		if (h < 0)
		{
			minY = cy + h;
			maxY = cy;
		}
		else
		{
			minY = cy;
			maxY = cy + h;
		}
	}

	// Returns true if this rectangle intersects with another rectangle,
	// false otherwise
	public final boolean intersects(Rect r)
	{
		// This box's max edges use strict >, so touching r's min edge doesn't count.
		if ((maxY > r.minY) && (minY <= r.maxY)
			&& (maxX > r.minX) && (minX <= r.maxX))
		{
			return true;
		}

		return false;
	}
	
	public final boolean containsPoint(int px, int py)
	{
		// A point on minX or minY is inside; one on maxX or maxY is not.
		if ((maxY > py) && (minY <= py)
			&& (maxX > px) && (minX <= px))
		{
			return true;
		}
		
		return false;
	}
	
	public final boolean isLeftOf(Rect r, int offset)
	{
		// A positive offset still counts the boxes as left-of when they overlap by up to offset.
		if (maxX <= r.minX + offset)
			return true;
		
		return false;
	}
	
	public final boolean isRightOf(Rect r, int offset)
	{
		if (minX >= r.maxX - offset)
			return true;
		
		return false;
	}
	
	public final boolean isAbove(Rect r, int offset)
	{
		if (maxY <= r.minY + offset)
			return true;
		
		return false;
	}
	
	public final boolean isBelow(Rect r, int offset)
	{
		if (minY >= r.maxY - offset)
			return true;
		
		return false;
	}
	
	public final void draw(GraphicsContext gc, GridPoint scrl)
	{
		gc.setColor(0xff0000);
		gc.drawRect(minX - scrl.x, minY - scrl.y, maxX - minX, maxY - minY);
	}
	
	public final int width()
	{
		return maxX - minX;
	}

	public final int height()
	{
		return maxY - minY;
	}
	
	public final int centerX()
	{
		int c = minX + maxX;
		// The shift floors, so minX -3 and maxX 0 give -2.
		c >>= 1;
		
		return c;
	}
	
	public final int centerY()
	{
		int c = minY + maxY;
		c >>= 1;
		
		return c;
	}
	
	public final String toString()
	{
		return new StringBuffer().append("x0:").
			append(minX).
				append("|x1:").
					append(maxX).
						append("|y0:").
							append(minY).
								append("|y1:").
									append(maxY).toString();
	}
}
