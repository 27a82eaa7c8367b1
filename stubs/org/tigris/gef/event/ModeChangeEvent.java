// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.event;

import java.util.EventObject;

/** Fired by the Editor when it enters or leaves a mode ("ModeSelect", "ModeCreateEdge"). */
public class ModeChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Object modes;

	public ModeChangeEvent(Object source, Object modes) {
		super(source);
		this.modes = modes;
	}

	public Object getModes() {
		return modes;
	}
}
