// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/** A rectangle. The boolean argument of the constructors is "resizable". */
public class FigRect extends Fig {

	public FigRect(int x, int y, int w, int h, Color lineColor, Color fillColor) {
		super(x, y, w, h);
		setLineColor(lineColor);
		setFillColor(fillColor);
	}

	public FigRect(int x, int y, int w, int h, boolean resizable, Color lineColor, Color fillColor) {
		this(x, y, w, h, lineColor, fillColor);
		setResizable(resizable);
	}

	public FigRect(int x, int y, int w, int h, boolean resizable) {
		super(x, y, w, h);
		setResizable(resizable);
	}

	public void paint(Graphics g) {
		paintShape(g, new Rectangle(_x, _y, _w, _h));
	}
}
