/*
 * Draws a bevelled box and writes `value` into it one character at a time, wrapping to a new line
 * when the next character would pass `width` pixels. Drawing stops for good once `rows`
 * lines are full, so the extra text is simply not shown.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.GraphicsUtil;

import calrarel.CalraRel;

final class TextArea
{
	
	
	public String title;
	public String value;
	public String name;
	public int rows = 1;
	public int width = 5;

	static
	{
		CalraRel.classLoaded("gh");
	}

	public final void paint(
		Graphics g,
		int x1,
		int y1,
		int x2,
		int y2,
		boolean highlight)
	{
		GraphicsUtil.drawBevelBox(g, x1, x2, y1, y2, GraphicsUtil.getResourceInt(52), GraphicsUtil.getResourceInt(53));
		// The highlight outline spans `width` from `x1`, not the full box width.
		if (highlight)
			GraphicsUtil.drawRectOutline(g, x1, x1 + width, y1, y2);

		if (value == null || value.length() <= 0)
			return;
		
		g.setColor(GraphicsUtil.getResourceInt(120));
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		
		Font font = g.getFont();
		char[] temp = new char[value.length()];
		value.getChars(0, value.length(), temp, 0);
		int width = 0, line = 1, x = x1 + 2, y = y1 + 1;
		
		for (int i = 0; i < temp.length; i++)
		{
			int charWidth = font.charWidth(temp[i]);
			// A character that would overflow starts the next line, placed one pixel below the
			// font height. With the defaults (1 line, 5 pixels), drawing stops at the first
			// character that does not fit.
			if (width + charWidth > this.width)
			{
				if (line < rows)
				{
					line++;
					y += font.getHeight() + 1;
					width = charWidth;
					x = x1 + 2;
				}
				else
					return;
			}
			else
				width += charWidth;
			g.drawChar(temp[i], x, y, Graphics.TOP | Graphics.LEFT);
			x += charWidth;
		}

	}

	/**
	 * Repeats the static initializer's call.
	 */
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("gh");
	}

	public static void staticSuperCleaningRoutine()
	{
	}

}
