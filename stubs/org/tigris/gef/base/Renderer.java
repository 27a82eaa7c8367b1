// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.base;

import java.util.Map;

import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.graph.presentation.NetPort;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigNode;

/**
 * Finds the figure of a node or edge: the one already in the layer for that owner, else a new one
 * from makePresentation (not added to the layer here). A new edge figure is joined to the node and
 * port figures of its two ports.
 */
public class Renderer {

	public FigNode getFigNodeFor(GraphModel gm, Layer lay, Object node, Map<?, ?> attributes) {
		Fig f = lay.presentationFor(node);
		if (f instanceof FigNode)
			return (FigNode) f;
		if (!(node instanceof NetNode))
			return null;
		FigNode fn = ((NetNode) node).makePresentation(lay);
		if (fn != null && fn.getOwner() == null)
			fn.setOwner(node);
		return fn;
	}

	public FigEdge getFigEdgeFor(GraphModel gm, Layer lay, Object edge, Map<?, ?> attributes) {
		Fig f = lay.presentationFor(edge);
		if (f instanceof FigEdge)
			return (FigEdge) f;
		if (!(edge instanceof NetEdge))
			return null;
		NetEdge ne = (NetEdge) edge;
		FigEdge fe = ne.makePresentation(lay);
		if (fe == null)
			return null;
		if (fe.getOwner() == null)
			fe.setOwner(edge);
		FigNode sn = nodeFigOf(lay, ne.getSourcePort());
		FigNode dn = nodeFigOf(lay, ne.getDestPort());
		fe.setSourceFigNode(sn);
		fe.setDestFigNode(dn);
		fe.setSourcePortFig(sn == null ? null : sn.getPortFig(ne.getSourcePort()));
		fe.setDestPortFig(dn == null ? null : dn.getPortFig(ne.getDestPort()));
		return fe;
	}

	private static FigNode nodeFigOf(Layer lay, NetPort port) {
		if (port == null)
			return null;
		Fig f = lay.presentationFor(port.getParent());
		return f instanceof FigNode ? (FigNode) f : null;
	}
}
