// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.presentation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import org.tigris.gef.base.Layer;

/**
 * A figure: bounds, line and fill style, an owner (the model object it shows) and a lock. Bounds
 * are computed when asked, so calcBounds has nothing to do. Locked or unmovable figures are not
 * moved by the mouse; code may still move them.
 */
public abstract class Fig {

	protected int _x, _y, _w, _h;

	/** Set on selected edges and on a node that an edge being drawn would end on. */
	protected boolean _highlight = false;

	private Color lineColor = Color.black;
	private Color fillColor = Color.white;
	private boolean filled = true;
	private int lineWidth = 1;
	private boolean locked = false;
	private boolean movable = true;
	private Object owner;
	private FigGroup group;
	private Layer layer;

	protected Fig() {
	}

	protected Fig(int x, int y, int w, int h) {
		_x = x;
		_y = y;
		_w = w;
		_h = h;
	}

	public abstract void paint(Graphics g);

	// ---- geometry

	public Rectangle getBounds() {
		return new Rectangle(_x, _y, _w, _h);
	}

	public int getX() {
		return getBounds().x;
	}

	public int getY() {
		return getBounds().y;
	}

	public int getWidth() {
		return getBounds().width;
	}

	public int getHeight() {
		return getBounds().height;
	}

	public void setX(int x) {
		translate(x - getX(), 0);
	}

	public void setY(int y) {
		translate(0, y - getY());
	}

	public void setLocation(Point p) {
		translate(p.x - getX(), p.y - getY());
	}

	public Point getLocation() {
		return new Point(getX(), getY());
	}

	public void setSize(int w, int h) {
		_w = w;
		_h = h;
		damage();
	}

	public Point center() {
		Rectangle r = getBounds();
		return new Point(r.x + r.width / 2, r.y + r.height / 2);
	}

	/** The point where the line from the centre towards p leaves the bounds. */
	public Point connectionPoint(Point p) {
		Rectangle r = getBounds();
		Point c = center();
		double dx = p.x - c.x, dy = p.y - c.y;
		if (dx == 0 && dy == 0)
			return c;
		double tx = dx == 0 ? Double.MAX_VALUE : (r.width / 2.0) / Math.abs(dx);
		double ty = dy == 0 ? Double.MAX_VALUE : (r.height / 2.0) / Math.abs(dy);
		double t = Math.min(tx, ty);
		return new Point(c.x + (int) Math.round(dx * t), c.y + (int) Math.round(dy * t));
	}

	/** Moves the figure and repaints. */
	public void translate(int dx, int dy) {
		translateImpl(dx, dy);
		damage();
	}

	public void translateImpl(int dx, int dy) {
		_x += dx;
		_y += dy;
	}

	/** True when the figure touches r (edges included, so a 0x0 rectangle is a point). */
	public boolean hit(Rectangle r) {
		Rectangle b = getBounds();
		return b.x <= r.x + r.width && r.x <= b.x + b.width && b.y <= r.y + r.height
				&& r.y <= b.y + b.height;
	}

	/** Bounds are computed on demand; kept for the callers that ask for it. */
	public void calcBounds() {
	}

	/** Ends a change: repaints. */
	public void endTrans() {
		damage();
	}

	/** Asks the surface showing this figure to repaint. */
	public void damage() {
		Layer l = getLayer();
		if (l != null)
			l.damage();
	}

	/** Changes the place of this figure in the layer; see Layer.reorder for the values. */
	public void reorder(int func, Layer lay) {
		lay.reorder(this, func);
	}

	// ---- style and state

	/** Figures are never resized with the mouse here, so this has no effect. */
	public void setResizable(boolean resizable) {
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean getLocked() {
		return locked;
	}

	public void setMovable(boolean movable) {
		this.movable = movable;
	}

	public boolean isMovable() {
		return movable;
	}

	public void setHighlight(boolean highlight) {
		_highlight = highlight;
		damage();
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
		damage();
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
		damage();
	}

	public void setLineColor(Color color) {
		lineColor = color;
		damage();
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setFillColor(Color color) {
		fillColor = color;
		damage();
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	public Object getOwner() {
		return owner;
	}

	// ---- place in a group and in a layer

	void setGroup(FigGroup group) {
		this.group = group;
	}

	public void setLayer(Layer layer) {
		this.layer = layer;
	}

	public Layer getLayer() {
		return group != null ? group.getLayer() : layer;
	}

	/** Fills s with the fill colour (if filled) and outlines it (if the line width is above 0). */
	protected void paintShape(Graphics g, Shape s) {
		Graphics2D g2 = (Graphics2D) g;
		if (filled) {
			g2.setColor(fillColor);
			g2.fill(s);
		}
		if (lineWidth > 0) {
			Stroke old = g2.getStroke();
			g2.setStroke(new BasicStroke(lineWidth));
			g2.setColor(lineColor);
			g2.draw(s);
			g2.setStroke(old);
		}
	}
}
