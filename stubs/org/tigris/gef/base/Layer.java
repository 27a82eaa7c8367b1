// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.tigris.gef.graph.GraphEvent;
import org.tigris.gef.graph.GraphListener;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigNode;

/**
 * The figures an Editor paints, back to front, one per owner. It listens to the graph model: a
 * node or edge added gets its figure here (an edge is then routed), and loses it when removed.
 */
public class Layer implements GraphListener {

	/** Values for reorder and Fig.reorder. */
	public static final int SEND_TO_BACK = 1, BRING_TO_FRONT = 2, SEND_BACKWARD = 3,
			BRING_FORWARD = 4;

	private final List<Fig> figs = new ArrayList<Fig>();

	private final Editor editor;

	Layer(Editor editor) {
		this.editor = editor;
	}

	List<Fig> figs() {
		return figs;
	}

	public void add(Fig f) {
		if (figs.contains(f))
			return;
		figs.add(f);
		f.setLayer(this);
		damage();
	}

	public void remove(Fig f) {
		if (!figs.remove(f))
			return;
		f.setLayer(null);
		if (f instanceof FigEdge) {
			((FigEdge) f).setSourceFigNode(null);
			((FigEdge) f).setDestFigNode(null);
		}
		editor.deselect(f);
		damage();
	}

	void clear() {
		for (Fig f : new ArrayList<Fig>(figs))
			remove(f);
	}

	/** The figure whose owner is the given object, or null. */
	public Fig presentationFor(Object owner) {
		for (Fig f : figs) {
			if (f.getOwner() == owner)
				return f;
		}
		return null;
	}

	/** func: SEND_TO_BACK, BRING_TO_FRONT, SEND_BACKWARD or BRING_FORWARD. */
	public void reorder(Fig f, int func) {
		int i = figs.indexOf(f);
		if (i < 0)
			return;
		figs.remove(i);
		switch (func) {
		case SEND_TO_BACK:
			i = 0;
			break;
		case BRING_TO_FRONT:
			i = figs.size();
			break;
		case SEND_BACKWARD:
			i = Math.max(0, i - 1);
			break;
		case BRING_FORWARD:
			i = Math.min(figs.size(), i + 1);
			break;
		default:
			break;
		}
		figs.add(i, f);
		damage();
	}

	/** The topmost figure touching r, or null. */
	Fig hit(Rectangle r) {
		for (int i = figs.size() - 1; i >= 0; i--) {
			if (figs.get(i).hit(r))
				return figs.get(i);
		}
		return null;
	}

	/** The union of the figures' bounds. */
	public Rectangle getBounds() {
		Rectangle r = new Rectangle();
		for (Fig f : figs)
			r.add(f.getBounds());
		return r;
	}

	void paint(Graphics g) {
		for (Fig f : new ArrayList<Fig>(figs))
			f.paint(g);
	}

	public void damage() {
		editor.damageAll();
	}

	public void nodeAdded(GraphEvent e) {
		GraphModel gm = editor.getGraphModel();
		FigNode fn = editor.getGraphNodeRenderer().getFigNodeFor(gm, this, e.getArg(), null);
		if (fn != null)
			add(fn);
	}

	public void nodeRemoved(GraphEvent e) {
		Fig f = presentationFor(e.getArg());
		if (f != null)
			remove(f);
	}

	public void edgeAdded(GraphEvent e) {
		GraphModel gm = editor.getGraphModel();
		FigEdge fe = editor.getGraphEdgeRenderer().getFigEdgeFor(gm, this, e.getArg(), null);
		if (fe == null || figs.contains(fe))
			return;
		add(fe);
		if (fe.getSourcePortFig() != null && fe.getDestPortFig() != null)
			fe.computeRoute();
	}

	public void edgeRemoved(GraphEvent e) {
		nodeRemoved(e);
	}

	public void graphChanged(GraphEvent e) {
		damage();
	}
}
