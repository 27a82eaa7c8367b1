// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.presentation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * The figure of an edge: it draws the figure made by makeEdgeFig (called by the constructor) and
 * knows the port figures and node figures at both ends. computeRoute lays it out again.
 */
public abstract class FigEdge extends Fig {

	protected boolean _useNearest = false;

	protected FigNode _sourceFigNode;

	protected FigNode _destFigNode;

	private Fig sourcePortFig;

	private Fig destPortFig;

	private final Fig edgeFig;

	public FigEdge() {
		edgeFig = makeEdgeFig();
	}

	protected abstract Fig makeEdgeFig();

	/** Places the edge's points from the port figures. */
	protected abstract void layoutEdge();

	public Fig getFig() {
		return edgeFig;
	}

	public Fig getSourcePortFig() {
		return sourcePortFig;
	}

	public Fig getDestPortFig() {
		return destPortFig;
	}

	public void setSourcePortFig(Fig fig) {
		sourcePortFig = fig;
	}

	public void setDestPortFig(Fig fig) {
		destPortFig = fig;
	}

	/** Attaches the edge to the node figure, which then re-routes it when it moves. */
	public void setSourceFigNode(FigNode node) {
		if (_sourceFigNode != null)
			_sourceFigNode.removeFigEdge(this);
		_sourceFigNode = node;
		if (node != null)
			node.addFigEdge(this);
	}

	public void setDestFigNode(FigNode node) {
		if (_destFigNode != null)
			_destFigNode.removeFigEdge(this);
		_destFigNode = node;
		if (node != null)
			node.addFigEdge(this);
	}

	public void computeRoute() {
		computeRouteImpl();
		calcBounds();
		damage();
	}

	public void computeRouteImpl() {
		layoutEdge();
	}

	public Rectangle getBounds() {
		return edgeFig.getBounds();
	}

	public boolean hit(Rectangle r) {
		return edgeFig.hit(r);
	}

	public void translateImpl(int dx, int dy) {
		edgeFig.translateImpl(dx, dy);
	}

	public void setLineColor(Color color) {
		super.setLineColor(color);
		if (edgeFig != null)
			edgeFig.setLineColor(color);
	}

	public Color getLineColor() {
		return edgeFig.getLineColor();
	}

	public void setLineWidth(int width) {
		super.setLineWidth(width);
		if (edgeFig != null)
			edgeFig.setLineWidth(width);
	}

	public void paint(Graphics g) {
		edgeFig.paint(g);
	}

	/** Draws a wide translucent line over one segment, to show the edge is highlighted. */
	public void paintHighlightLine(Graphics g, int x1, int y1, int x2, int y2) {
		Graphics2D g2 = (Graphics2D) g;
		Stroke old = g2.getStroke();
		g2.setStroke(new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.setColor(new Color(0, 120, 255, 90));
		g2.drawLine(x1, y1, x2, y2);
		g2.setStroke(old);
	}
}
