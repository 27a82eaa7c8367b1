// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.graph.presentation;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.presentation.FigEdge;

/** An edge between two NetPorts. */
public abstract class NetEdge {

	private NetPort sourcePort;

	private NetPort destPort;

	public NetEdge() {
	}

	public abstract String getId();

	/** The figure that shows this edge; the Layer keeps the first one it gets. */
	public abstract FigEdge makePresentation(Layer lay);

	/**
	 * Records the two ports. The edge is not added to the ports' edge lists here: whoever listens
	 * to edgeAdded does that.
	 */
	public boolean connect(GraphModel gm, Object source, Object dest) {
		if (!(source instanceof NetPort) || !(dest instanceof NetPort))
			return false;
		sourcePort = (NetPort) source;
		destPort = (NetPort) dest;
		return true;
	}

	public NetPort getSourcePort() {
		return sourcePort;
	}

	public NetPort getDestPort() {
		return destPort;
	}
}
