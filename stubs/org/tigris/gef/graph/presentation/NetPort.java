// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.graph.presentation;

import java.util.Vector;

import org.tigris.gef.graph.GraphModel;

/** A connection point of a node; dragging from one port to another creates an edge. */
public class NetPort {

	private final Object parent;

	private final Vector<NetEdge> edges = new Vector<NetEdge>();

	public NetPort(Object parent) {
		this.parent = parent;
	}

	public Object getParent() {
		return parent;
	}

	/** The edges attached to this port (the live list). */
	public Vector<NetEdge> getEdges() {
		return edges;
	}

	/** An edge is listed once, however often it is added. */
	public void addEdge(NetEdge edge) {
		if (!edges.contains(edge))
			edges.add(edge);
	}

	public void removeEdge(NetEdge edge) {
		edges.remove(edge);
	}

	/** The NetEdge class instantiated when the user connects this port to otherPort. */
	protected Class<?> defaultEdgeClass(NetPort otherPort) {
		return null;
	}

	public boolean canConnectTo(GraphModel gm, Object otherPort) {
		return otherPort instanceof NetPort && otherPort != this;
	}
}
