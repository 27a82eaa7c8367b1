// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.graph.presentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.GraphEvent;
import org.tigris.gef.graph.GraphListener;
import org.tigris.gef.graph.GraphModel;

/**
 * Holds nodes and edges and tells GraphListeners about changes. Layers are kept ahead of the other
 * listeners, and "added" events go front to back while "removed" events go back to front: so a
 * node's or edge's figure is in the layer when other listeners hear of it, both when it arrives
 * and when it leaves.
 */
public class DefaultGraphModel implements GraphModel {

	private final List<Object> nodes = new ArrayList<Object>();

	private final List<Object> edges = new ArrayList<Object>();

	private final List<GraphListener> listeners = new ArrayList<GraphListener>();

	private int layerCount = 0;

	public DefaultGraphModel() {
	}

	public List<Object> getNodes() {
		return new ArrayList<Object>(nodes);
	}

	public List<Object> getEdges() {
		return new ArrayList<Object>(edges);
	}

	public void addGraphListener(GraphListener listener) {
		if (listeners.contains(listener))
			return;
		if (listener instanceof Layer)
			listeners.add(layerCount++, listener);
		else
			listeners.add(listener);
	}

	public List<GraphListener> getGraphListeners() {
		return Collections.unmodifiableList(listeners);
	}

	public void addNode(Object node) {
		if (nodes.contains(node))
			return;
		nodes.add(node);
		fire(0, node);
	}

	/** Removes the edges attached to the node's ports first. */
	public void removeNode(Object node) {
		if (!nodes.contains(node))
			return;
		for (Object edge : getEdges()) {
			if (attachedTo(edge, node))
				removeEdge(edge);
		}
		nodes.remove(node);
		fire(1, node);
	}

	public void addEdge(Object edge) {
		if (edges.contains(edge))
			return;
		edges.add(edge);
		fire(2, edge);
	}

	public void removeEdge(Object edge) {
		if (!edges.remove(edge))
			return;
		fire(3, edge);
	}

	/**
	 * What a port-to-port drag does: asks the source port canConnectTo, instantiates its
	 * defaultEdgeClass, connects the edge and adds it. Returns the new edge, or null.
	 */
	public Object connect(Object source, Object dest) {
		if (!(source instanceof NetPort) || !(dest instanceof NetPort))
			return null;
		NetPort src = (NetPort) source;
		if (!src.canConnectTo(this, dest))
			return null;
		Class<?> edgeClass = src.defaultEdgeClass((NetPort) dest);
		if (edgeClass == null)
			return null;
		NetEdge edge;
		try {
			edge = (NetEdge) edgeClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			return null;
		}
		if (!edge.connect(this, source, dest))
			return null;
		addEdge(edge);
		return edge;
	}

	private static boolean attachedTo(Object edge, Object node) {
		if (!(edge instanceof NetEdge))
			return false;
		NetPort s = ((NetEdge) edge).getSourcePort();
		NetPort d = ((NetEdge) edge).getDestPort();
		return (s != null && s.getParent() == node) || (d != null && d.getParent() == node);
	}

	/** kind: 0 node added, 1 node removed, 2 edge added, 3 edge removed. */
	private void fire(int kind, Object arg) {
		List<GraphListener> ls = new ArrayList<GraphListener>(listeners);
		if (kind == 1 || kind == 3)
			Collections.reverse(ls);
		GraphEvent e = new GraphEvent(this, arg);
		for (GraphListener l : ls) {
			switch (kind) {
			case 0:
				l.nodeAdded(e);
				break;
			case 1:
				l.nodeRemoved(e);
				break;
			case 2:
				l.edgeAdded(e);
				break;
			default:
				l.edgeRemoved(e);
			}
		}
	}
}
