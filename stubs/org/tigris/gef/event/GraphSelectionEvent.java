// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.event;

import java.util.EventObject;
import java.util.Vector;

/** Fired by the Editor when its selection changes; the selections are Figs. */
public class GraphSelectionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Vector<?> selections;

	public GraphSelectionEvent(Object source, Vector<?> selections) {
		super(source);
		this.selections = selections;
	}

	public Vector<?> getSelections() {
		return selections;
	}
}
