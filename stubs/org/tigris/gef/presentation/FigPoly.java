// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.Arrays;

/** An open polyline (not filled by default); it is hit near any of its segments. */
public class FigPoly extends Fig {

	private int[] xs = new int[0];
	private int[] ys = new int[0];

	public FigPoly(Color lineColor) {
		setLineColor(lineColor);
		setFilled(false);
	}

	public void setPolygon(Polygon p) {
		xs = Arrays.copyOf(p.xpoints, p.npoints);
		ys = Arrays.copyOf(p.ypoints, p.npoints);
		damage();
	}

	/** Segments are not kept level or plumb by this class, so this has no effect. */
	public void setRectilinear(boolean rectilinear) {
	}

	/** Every vertex may be dragged here, so this has no effect. */
	public void setFixedHandles(int n) {
	}

	public int getNumPoints() {
		return xs.length;
	}

	public Point getPoint(int i) {
		return new Point(xs[i], ys[i]);
	}

	/** Copies, exactly getNumPoints() long. */
	public int[] getXs() {
		return xs.clone();
	}

	public int[] getYs() {
		return ys.clone();
	}

	/** Sets the first and last points; with fewer than two points, makes the line start-end. */
	public void setEndPoints(Point start, Point end) {
		if (xs.length < 2) {
			xs = new int[] { start.x, end.x };
			ys = new int[] { start.y, end.y };
		} else {
			xs[0] = start.x;
			ys[0] = start.y;
			xs[xs.length - 1] = end.x;
			ys[ys.length - 1] = end.y;
		}
		damage();
	}

	public void moveVertex(Handle h, int x, int y, boolean ov) {
		if (h.index < 0 || h.index >= xs.length)
			return;
		xs[h.index] = x;
		ys[h.index] = y;
		damage();
	}

	public Rectangle getBounds() {
		if (xs.length == 0)
			return new Rectangle(0, 0, 0, 0);
		return new Polygon(xs, ys, xs.length).getBounds();
	}

	public void translateImpl(int dx, int dy) {
		for (int i = 0; i < xs.length; i++) {
			xs[i] += dx;
			ys[i] += dy;
		}
	}

	public boolean hit(Rectangle r) {
		double cx = r.getCenterX(), cy = r.getCenterY();
		double tol = Math.max(r.width, r.height) / 2.0 + 2;
		if (xs.length == 1)
			return Point.distance(xs[0], ys[0], cx, cy) <= tol;
		for (int i = 1; i < xs.length; i++) {
			if (Line2D.ptSegDist(xs[i - 1], ys[i - 1], xs[i], ys[i], cx, cy) <= tol)
				return true;
		}
		return false;
	}

	public void paint(Graphics g) {
		if (xs.length < 2)
			return;
		Path2D.Float path = new Path2D.Float();
		path.moveTo(xs[0], ys[0]);
		for (int i = 1; i < xs.length; i++)
			path.lineTo(xs[i], ys[i]);
		paintShape(g, path);
	}
}
