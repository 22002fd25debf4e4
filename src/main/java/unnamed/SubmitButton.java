/*
 * Draws a labelled button whose width follows its label. It has a bevelled edge and a vertical
 * color gradient, and when focused it adds a border and sets the shared status text in HtmlView.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.quavovia.Roshan.UiUtil;

import calrarel.CalraRel;

public final class SubmitButton
{
	String label;
	String name;
	
	static
	{
		CalraRel.classLoaded("fb");
	}
	
	public SubmitButton(String n, String v)
	{
		name = n;
		label = v;
	}
	
	public final void drawBox(Graphics g, int left, int top, int color1, int bottom, boolean focus)
	{
		// The width is the label width in the small plain font it is drawn in plus 10, which gives
		// the label room to sit 6 pixels in from the left.
		int right = left + 10 + Font.getFont(64, Font.STYLE_PLAIN, Font.SIZE_SMALL).stringWidth(label);
		// background
		UiUtil.drawBevel(g, left, right, top, bottom, UiUtil.getColor(52), UiUtil.getColor(53));
		// One color for each interior row: the loop covers top+1 through bottom-1, which is
		// bottom-top-1 lines and matches the array length.
		int[] gradient= UiUtil.interpolateColors(UiUtil.getColor(18), UiUtil.getColor(19), bottom-top-1);
		int colorIndex = 0;
		for(int i=top+1;i<=bottom-1;i++)
		{
			g.setColor(gradient[colorIndex++]);
			g.drawLine(left+1, i, right-1, i);
		}
		
		if(focus)
		{
			// draw borders and status text
			UiUtil.drawDialogBorder(g, left, right, top, bottom);
			HtmlView.statusText = UiUtil.getString(129);
		}
		
		// text
		g.setColor(UiUtil.getColor(20));
		g.setFont(Font.getFont(64, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString(label, left+6, top+1, Graphics.LEFT|Graphics.TOP);
	}
	
	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("fb");
	}
	
	public static void staticSuperCleaningRoutine()
	{
	}
}
