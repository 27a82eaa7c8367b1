// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.graph;

import java.util.EventObject;

/** A change in a GraphModel; the argument is the node or edge concerned. */
public class GraphEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Object arg;

	public GraphEvent(Object source, Object arg) {
		super(source);
		this.arg = arg;
	}

	public Object getArg() {
		return arg;
	}
}
