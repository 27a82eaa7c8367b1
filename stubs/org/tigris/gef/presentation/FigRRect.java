// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.presentation;

import java.awt.Graphics;
import java.awt.geom.RoundRectangle2D;

/** A rectangle with rounded corners. */
public class FigRRect extends Fig {

	public FigRRect(int x, int y, int w, int h) {
		super(x, y, w, h);
	}

	public void paint(Graphics g) {
		paintShape(g, new RoundRectangle2D.Float(_x, _y, _w, _h, 12, 12));
	}
}
