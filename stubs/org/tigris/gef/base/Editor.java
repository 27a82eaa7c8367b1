// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.base;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

import org.tigris.gef.event.GraphSelectionEvent;
import org.tigris.gef.event.GraphSelectionListener;
import org.tigris.gef.event.ModeChangeEvent;
import org.tigris.gef.event.ModeChangeListener;
import org.tigris.gef.graph.GraphEvent;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.DefaultGraphModel;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigEdgePoly;
import org.tigris.gef.presentation.FigNode;
import org.tigris.gef.presentation.Handle;

/**
 * Shows a graph model in one layer on a Swing component and edits it with the mouse:
 * <ul>
 * <li>a press selects the figure under the pointer (shift toggles it); a drag moves the selected
 * figures that are neither locked nor unmovable, and the edges of moved nodes follow;</li>
 * <li>a drag from a port figure of an unlocked node to a port figure of another unlocked node
 * connects the two ports through DefaultGraphModel.connect ("ModeCreateEdge");</li>
 * <li>a drag on an unlocked polyline edge moves the vertex under the pointer (setPoint), or first
 * inserts one where the segment was pressed (insertPoint);</li>
 * <li>mouse events are passed on to the figure concerned when it is a mouse listener.</li>
 * </ul>
 * Creating an editor makes it the current one (Globals.curEditor), and so does pressing on it.
 */
public class Editor implements MouseListener, MouseMotionListener {

	private static final String MODE_SELECT = "ModeSelect", MODE_CREATE_EDGE = "ModeCreateEdge";
	private static final Color HANDLE_COLOR = new Color(0, 90, 220);

	private final GraphModel graphModel;
	private final JComponent surface;
	private final LayerManager layerManager;
	private final Renderer renderer = new Renderer();
	private final Vector<Fig> selections = new Vector<Fig>();
	private final List<GraphSelectionListener> selectionListeners = new ArrayList<GraphSelectionListener>();
	private final List<ModeChangeListener> modeListeners = new ArrayList<ModeChangeListener>();
	private String mode = MODE_SELECT;

	// state of the current drag
	private Point last;
	private Fig pressed;
	private boolean moving;
	private FigEdgePoly vertexEdge;
	private Handle vertexHandle;
	private boolean insertVertex;
	private Object edgeSource;
	private Fig edgeSourceFig;
	private Point edgeEnd;
	private FigNode edgeTarget;

	/** Shows gm on surface (which calls paint) and takes the surface's mouse events. */
	public Editor(GraphModel gm, JComponent surface) {
		graphModel = gm;
		this.surface = surface;
		Layer layer = new Layer(this);
		layerManager = new LayerManager(layer);
		Globals.setCurEditor(this);
		for (Object node : gm.getNodes())
			layer.nodeAdded(new GraphEvent(gm, node));
		for (Object edge : gm.getEdges())
			layer.edgeAdded(new GraphEvent(gm, edge));
		gm.addGraphListener(layer);
		if (surface != null) {
			surface.addMouseListener(this);
			surface.addMouseMotionListener(this);
		}
	}

	public GraphModel getGraphModel() {
		return graphModel;
	}

	public LayerManager getLayerManager() {
		return layerManager;
	}

	public Renderer getGraphNodeRenderer() {
		return renderer;
	}

	public Renderer getGraphEdgeRenderer() {
		return renderer;
	}

	/** The topmost figure of the active layer within 2 pixels of the point, or null. */
	public Fig hit(int x, int y) {
		return layerManager.getActiveLayer().hit(near(x, y));
	}

	public Fig hit(Point p) {
		return hit(p.x, p.y);
	}

	public void damageAll() {
		if (surface != null) {
			surface.revalidate();
			surface.repaint();
		}
	}

	// ---- selection and mode

	/** A copy of the selected figures, in selection order. */
	public Vector<Fig> getSelections() {
		return new Vector<Fig>(selections);
	}

	public void addGraphSelectionListener(GraphSelectionListener l) {
		selectionListeners.add(l);
	}

	public void addModeChangeListener(ModeChangeListener l) {
		modeListeners.add(l);
	}

	void deselect(Fig f) {
		if (selections.contains(f)) {
			List<Fig> sel = new ArrayList<Fig>(selections);
			sel.remove(f);
			setSelection(sel);
		}
	}

	private void setSelection(List<Fig> sel) {
		if (selections.equals(sel))
			return;
		for (Fig f : selections) {
			if (f instanceof FigEdge)
				f.setHighlight(false);
		}
		selections.clear();
		selections.addAll(sel);
		for (Fig f : selections) {
			if (f instanceof FigEdge)
				f.setHighlight(true);
		}
		GraphSelectionEvent e = new GraphSelectionEvent(this, getSelections());
		for (GraphSelectionListener l : new ArrayList<GraphSelectionListener>(selectionListeners))
			l.selectionChanged(e);
		damageAll();
	}

	private void setMode(String m) {
		if (m.equals(mode))
			return;
		mode = m;
		ModeChangeEvent e = new ModeChangeEvent(this, m);
		for (ModeChangeListener l : new ArrayList<ModeChangeListener>(modeListeners))
			l.modeChange(e);
	}

	// ---- painting

	/** Paints the layer, the handles of the selection and the edge being drawn. */
	public void paint(Graphics g) {
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		layerManager.getActiveLayer().paint(g);
		g.setColor(HANDLE_COLOR);
		for (Fig f : selections) {
			if (f instanceof FigEdgePoly) {
				for (Point q : ((FigEdgePoly) f).getPoints())
					g.fillRect(q.x - 2, q.y - 2, 5, 5);
			} else {
				Rectangle r = f.getBounds();
				g.fillRect(r.x - 2, r.y - 2, 5, 5);
				g.fillRect(r.x + r.width - 2, r.y - 2, 5, 5);
				g.fillRect(r.x - 2, r.y + r.height - 2, 5, 5);
				g.fillRect(r.x + r.width - 2, r.y + r.height - 2, 5, 5);
			}
		}
		if (edgeSource != null && edgeEnd != null) {
			Point c = edgeSourceFig.center();
			g.drawLine(c.x, c.y, edgeEnd.x, edgeEnd.y);
		}
	}

	// ---- mouse

	public void mousePressed(MouseEvent e) {
		Globals.setCurEditor(this);
		if (surface != null)
			surface.requestFocusInWindow();
		Point p = e.getPoint();
		last = p;
		Fig f = hit(p);
		pressed = f;
		if (f instanceof FigNode && !f.getLocked()) {
			Object port = ((FigNode) f).portAt(near(p.x, p.y));
			if (port != null) {
				edgeSource = port;
				edgeSourceFig = ((FigNode) f).getPortFig(port);
				setMode(MODE_CREATE_EDGE);
				forwardPressed(f, e);
				return;
			}
		}
		if (f == null) {
			if (!e.isShiftDown())
				setSelection(Collections.<Fig>emptyList());
		} else if (e.isShiftDown()) {
			List<Fig> sel = new ArrayList<Fig>(selections);
			if (!sel.remove(f))
				sel.add(f);
			setSelection(sel);
		} else if (!selections.contains(f)) {
			setSelection(Collections.singletonList(f));
		}
		if (f instanceof FigEdgePoly && !f.getLocked())
			grabVertex((FigEdgePoly) f, p);
		else
			moving = f != null && selections.contains(f);
		forwardPressed(f, e);
	}

	/** Picks the vertex near p, or the segment under p (a vertex is inserted there on drag). */
	private void grabVertex(FigEdgePoly fe, Point p) {
		Point[] pts = fe.getPoints();
		for (int i = 0; i < pts.length; i++) {
			if (pts[i].distance(p) <= 4) {
				vertexEdge = fe;
				vertexHandle = new Handle(i);
				insertVertex = false;
				return;
			}
		}
		for (int i = 1; i < pts.length; i++) {
			if (Line2D.ptSegDist(pts[i - 1].x, pts[i - 1].y, pts[i].x, pts[i].y, p.x, p.y) <= 4) {
				vertexEdge = fe;
				vertexHandle = new Handle(i);
				insertVertex = true;
				return;
			}
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (last == null)
			return;
		Point p = e.getPoint();
		int dx = p.x - last.x, dy = p.y - last.y;
		last = p;
		if (edgeSource != null) {
			edgeEnd = p;
			FigNode target = nodeWithPortAt(p);
			if (target != edgeTarget) {
				if (edgeTarget != null)
					edgeTarget.setHighlight(false);
				edgeTarget = target;
				if (target != null)
					target.setHighlight(true);
			}
			damageAll();
			return;
		}
		if (vertexEdge != null) {
			if (insertVertex) {
				vertexEdge.insertPoint(vertexHandle.index, p.x, p.y);
				insertVertex = false;
			}
			int n = vertexEdge.getNumPoints();
			vertexEdge.setPoint(vertexHandle, p.x, p.y);
			// a vertex merged into its neighbour ends the drag
			if (vertexEdge.getNumPoints() != n)
				vertexEdge = null;
			damageAll();
			return;
		}
		if (moving) {
			for (Fig f : new ArrayList<Fig>(selections)) {
				if (!(f instanceof FigEdge) && !f.getLocked() && f.isMovable())
					f.translate(dx, dy);
			}
		}
		if (pressed instanceof MouseMotionListener)
			((MouseMotionListener) pressed).mouseDragged(e);
		damageAll();
	}

	public void mouseReleased(MouseEvent e) {
		Point p = e.getPoint();
		if (edgeSource != null) {
			FigNode target = nodeWithPortAt(p);
			Object dest = target == null ? null : target.portAt(near(p.x, p.y));
			if (edgeTarget != null)
				edgeTarget.setHighlight(false);
			Object source = edgeSource;
			edgeSource = null;
			edgeSourceFig = null;
			edgeEnd = null;
			edgeTarget = null;
			setMode(MODE_SELECT);
			if (dest != null && dest != source && graphModel instanceof DefaultGraphModel)
				((DefaultGraphModel) graphModel).connect(source, dest);
			damageAll();
		}
		vertexEdge = null;
		moving = false;
		pressed = null;
		last = null;
		Fig f = hit(p);
		if (f instanceof MouseListener)
			((MouseListener) f).mouseReleased(e);
	}

	public void mouseClicked(MouseEvent e) {
		Fig f = hit(e.getPoint());
		if (f instanceof MouseListener)
			((MouseListener) f).mouseClicked(e);
	}

	public void mouseMoved(MouseEvent e) {
		Fig f = hit(e.getPoint());
		if (f instanceof MouseMotionListener)
			((MouseMotionListener) f).mouseMoved(e);
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	private static void forwardPressed(Fig f, MouseEvent e) {
		if (f instanceof MouseListener)
			((MouseListener) f).mousePressed(e);
	}

	/** The topmost unlocked node figure with a port figure at p, or null. */
	private FigNode nodeWithPortAt(Point p) {
		List<Fig> figs = layerManager.getActiveLayer().figs();
		for (int i = figs.size() - 1; i >= 0; i--) {
			Fig f = figs.get(i);
			if (f instanceof FigNode && !f.getLocked() && ((FigNode) f).portAt(near(p.x, p.y)) != null)
				return (FigNode) f;
		}
		return null;
	}

	private static Rectangle near(int x, int y) {
		return new Rectangle(x - 2, y - 2, 4, 4);
	}
}
