// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;

/**
 * One line of text. Its size is measured from the text and the margins, and is at least the size
 * given to the constructor. Not filled by default; the outline shows unless the line width is 0.
 * Justification: 0 left, 1 right, 2 centre.
 */
public class FigText extends Fig {

	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

	private final int minWidth, minHeight;
	private final Font font;
	private Color textColor;
	private String text = "";
	private int leftMargin = 0, rightMargin = 0, justification = 0;

	public FigText(int x, int y, int w, int h, Color textColor, Font font) {
		super(x, y, w, h);
		minWidth = w;
		minHeight = h;
		this.textColor = textColor;
		this.font = font;
		setFilled(false);
		measure();
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		measure();
	}

	public String getText() {
		return text;
	}

	/** Text is not edited in place here, so this has no effect. */
	public void setEditable(boolean editable) {
	}

	public void setJustification(int justification) {
		this.justification = justification;
		damage();
	}

	public void setTextColor(Color color) {
		textColor = color;
		damage();
	}

	public void setLeftMargin(int margin) {
		leftMargin = margin;
		measure();
	}

	public void setRightMargin(int margin) {
		rightMargin = margin;
		measure();
	}

	private void measure() {
		int w = (int) Math.ceil(font.getStringBounds(text, FRC).getWidth()) + leftMargin + rightMargin;
		int h = (int) Math.ceil(font.getLineMetrics(text, FRC).getHeight());
		_w = Math.max(minWidth, w);
		_h = Math.max(minHeight, h);
		damage();
	}

	public void paint(Graphics g) {
		paintShape(g, new Rectangle(_x, _y, _w, _h));
		g.setFont(font);
		g.setColor(textColor);
		FontMetrics fm = g.getFontMetrics();
		int tw = fm.stringWidth(text);
		int tx = _x + leftMargin;
		if (justification == 1)
			tx = _x + _w - rightMargin - tw;
		else if (justification == 2)
			tx = _x + (_w - tw) / 2;
		g.drawString(text, tx, _y + (_h - fm.getHeight()) / 2 + fm.getAscent());
	}
}
