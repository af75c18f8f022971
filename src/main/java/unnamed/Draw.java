/*
 * Stateless drawing helpers on a MIDP Graphics. drawRegion is the building block: it clips to a
 * destination rectangle and shifts the whole image so one part shows, which drawFontText and
 * drawDigit use for their glyph strips. drawTiled and drawText lay a tiled backing under soft-key
 * labels, and wrapText splits text into lines for the screens to draw.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers shared by the screens.
 */
public final class Draw
{
	/** How drawTiled fills its rectangle: the image repeated from the top left corner. */
	public static int fillMode = 0;

	/**
	 * Draws the part (sx, sy, w, h) of an image at (x, y), clipped to it; the clip is given back
	 * as it was.
	 */
	public static void drawRegion(Graphics g, Image image, int x, int y, int sx, int sy, int w, int h)
	{
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.setClip(x, y, w, h);
		// Shifting by (sx, sy) puts the source part at (x, y); e.g. sx 20 draws the image from x -
		// 20, so its column 20 lands on x.
		g.drawImage(image, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
		g.setClip(cx, cy, cw, ch);
	}

	/**
	 * Repeats an image over the rectangle (x, y, w, h), leaving the clip on it.
	 */
	public static void drawTiled(Graphics g, Image image, int x, int y, int w, int h, int mode)
	{
		g.setClip(x, y, w, h);
		// Tiles step by the image size from (x, y); those reaching past the right or bottom edge
		// are cut by the clip.
		for (int ty = y; ty < y + h; ty += image.getHeight())
		{
			for (int tx = x; tx < x + w; tx += image.getWidth())
			{
				g.drawImage(image, tx, ty, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * Draws ASCII text from a strip of glyphs glyphWidth px wide, starting at the space (32).
	 */
	public static void drawFontText(Graphics g, Image font, int glyphWidth, String text, int x, int y, boolean flag)
	{
		for (int i = 0; i < text.length(); i++)
		{
			// The glyph index is the character code minus 32: 'A' (65) is taken from 33 *
			// glyphWidth.
			drawRegion(g, font, x + i * glyphWidth, y, (text.charAt(i) - 32) * glyphWidth, 0, glyphWidth, font.getHeight());
		}
	}

	/**
	 * Draws a soft-key label at x on a tiled backing. y 999 stands for the bottom row, the only
	 * row a label is drawn on.
	 */
	public static void drawText(Graphics g, Image backing, String label, int x, int y)
	{
		Font font = Font.getDefaultFont();
		int top = 320 - font.getHeight();
		drawTiled(g, backing, x, top, font.stringWidth(label) + 4, font.getHeight(), fillMode);
		// drawTiled left the clip on the backing; it is widened to the 240x320 screen before the
		// label is drawn.
		g.setClip(0, 0, 240, 320);
		g.drawString(label, x + 2, top, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Breaks text into lines no wider than width in the default font. Where mark stands in the
	 * text a new line starts; "" marks nothing.
	 */
	public static Vector wrapText(String text, int width, String mark)
	{
		Font font = Font.getDefaultFont();
		Vector lines = new Vector();
		int start = 0;
		for (int i = 0; i < text.length(); i++)
		{
			if (mark.length() > 0 && text.startsWith(mark, i))
			{
				lines.addElement(text.substring(start, i));
				start = i + mark.length();
				// The loop's i++ then lands on the first character after the mark.
				i = start - 1;
			}
			else if (font.substringWidth(text, start, i + 1 - start) > width)
			{
				lines.addElement(text.substring(start, i));
				// The overflowing character starts the next line.
				start = i;
			}
		}
		// A text ending with the mark adds no empty last line, and an empty text gives no lines at
		// all.
		if (start < text.length())
		{
			lines.addElement(text.substring(start));
		}
		return lines;
	}

	/**
	 * Draws value as a number of zero-padded digits. The strip holds 0..9 in cells of w + 1 px, a glyph
	 * w px wide and a 1 px gap, and the digits stand w + 1 px apart.
	 */
	public static void drawDigit(Graphics g, Image strip, int value, int x, int y, int digits, int w)
	{
		for (int i = digits - 1; i >= 0; i--)
		{
			// Digits go right to left from the lowest: 7 with 2 digits shows "07", and 123 with 2
			// digits shows "23".
			drawRegion(g, strip, x + i * (w + 1), y, value % 10 * (w + 1), 0, w + 1, strip.getHeight());
			value /= 10;
		}
	}
}
