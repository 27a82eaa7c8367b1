// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.presentation;

import java.awt.Graphics;
import java.awt.geom.Ellipse2D;

/** An ellipse inside the bounds. The boolean argument is "resizable". */
public class FigCircle extends Fig {

	public FigCircle(int x, int y, int w, int h, boolean resizable) {
		super(x, y, w, h);
		setResizable(resizable);
	}

	public void paint(Graphics g) {
		paintShape(g, new Ellipse2D.Float(_x, _y, _w, _h));
	}
}
