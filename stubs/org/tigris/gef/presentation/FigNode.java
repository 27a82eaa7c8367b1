// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The figure of a node. Port figures are bound to their port objects with bindPort; the edges
 * attached here are re-routed (computeRoute) whenever the node moves.
 */
public class FigNode extends FigGroup {

	private final Map<Object, Fig> portFigs = new LinkedHashMap<Object, Fig>();

	private final List<FigEdge> figEdges = new ArrayList<FigEdge>();

	public FigNode() {
	}

	public void bindPort(Object port, Fig portFig) {
		portFigs.put(port, portFig);
	}

	public Fig getPortFig(Object port) {
		return portFigs.get(port);
	}

	/** The port whose figure touches r, or null. */
	public Object portAt(Rectangle r) {
		for (Map.Entry<Object, Fig> e : portFigs.entrySet()) {
			if (e.getValue().hit(r))
				return e.getKey();
		}
		return null;
	}

	void addFigEdge(FigEdge edge) {
		if (!figEdges.contains(edge))
			figEdges.add(edge);
	}

	void removeFigEdge(FigEdge edge) {
		figEdges.remove(edge);
	}

	/** The bounds with a 10-pixel margin: edges turn outside it. */
	public Rectangle routingRect() {
		Rectangle r = getBounds();
		r.grow(10, 10);
		return r;
	}

	/** The side the port figure is nearest to: 2 left, -2 right, -1 top, 1 bottom. */
	public int getPortSector(Fig portFig) {
		Rectangle b = getBounds();
		Point c = portFig.center();
		int left = c.x - b.x, right = b.x + b.width - c.x;
		int top = c.y - b.y, bottom = b.y + b.height - c.y;
		int m = Math.min(Math.min(left, right), Math.min(top, bottom));
		if (m == left)
			return 2;
		if (m == right)
			return -2;
		return m == bottom ? 1 : -1;
	}

	public void translateImpl(int dx, int dy) {
		super.translateImpl(dx, dy);
		for (FigEdge e : new ArrayList<FigEdge>(figEdges))
			e.computeRoute();
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (_highlight) {
			Rectangle r = getBounds();
			g.setColor(Color.orange);
			g.drawRect(r.x - 2, r.y - 2, r.width + 4, r.height + 4);
		}
	}
}
