// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;

/**
 * An edge drawn as a polyline (a FigPoly). By default its ends follow the port figures and its
 * inner vertices stay; vertices move through handles (setPoint, moveVertex).
 */
public class FigEdgePoly extends FigEdge {

	public FigEdgePoly() {
	}

	protected Fig makeEdgeFig() {
		return new FigPoly(Color.black);
	}

	private FigPoly poly() {
		return (FigPoly) getFig();
	}

	protected void layoutEdge() {
		Fig s = getSourcePortFig(), d = getDestPortFig();
		if (s == null || d == null)
			return;
		Point sp = s.center(), dp = d.center();
		if (_useNearest) {
			sp = s.connectionPoint(dp);
			dp = d.connectionPoint(sp);
		}
		poly().setEndPoints(sp, dp);
	}

	public void setPolygon(Polygon p) {
		poly().setPolygon(p);
	}

	public int getNumPoints() {
		return poly().getNumPoints();
	}

	public Point getPoint(int i) {
		return poly().getPoint(i);
	}

	/** Copies of the points. */
	public Point[] getPoints() {
		Point[] pts = new Point[getNumPoints()];
		for (int i = 0; i < pts.length; i++)
			pts[i] = getPoint(i);
		return pts;
	}

	public void setPoints(Point[] pts) {
		Polygon p = new Polygon();
		for (Point q : pts)
			p.addPoint(q.x, q.y);
		setPolygon(p);
	}

	public void moveVertex(Handle h, int x, int y, boolean ov) {
		poly().moveVertex(h, x, y, ov);
	}

	/** What dragging the handle does. */
	public void setPoint(Handle h, int x, int y) {
		moveVertex(h, x, y, true);
		calcBounds();
		endTrans();
	}

	/** Inserts a vertex before index i. */
	public void insertPoint(int i, int x, int y) {
		Point[] pts = getPoints();
		if (i < 0 || i > pts.length)
			return;
		Point[] res = new Point[pts.length + 1];
		System.arraycopy(pts, 0, res, 0, i);
		res[i] = new Point(x, y);
		System.arraycopy(pts, i, res, i + 1, pts.length - i);
		setPoints(res);
	}
}
