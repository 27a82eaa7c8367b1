// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.graph.presentation;

import java.util.Hashtable;

import org.tigris.gef.base.Layer;
import org.tigris.gef.presentation.FigNode;

/** A node of a DefaultGraphModel. Its ports are kept by the subclass. */
public abstract class NetNode {

	public NetNode() {
	}

	/** Hook for subclasses that build themselves from named arguments. */
	public void initialize(Hashtable<?, ?> args) {
	}

	public abstract String getId();

	/** The figure that shows this node; the Layer keeps the first one it gets. */
	public abstract FigNode makePresentation(Layer lay);
}
