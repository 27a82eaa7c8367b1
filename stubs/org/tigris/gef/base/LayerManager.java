// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.base;

/** The layers of an Editor: here, one active layer. */
public class LayerManager {

	private final Layer active;

	LayerManager(Layer active) {
		this.active = active;
	}

	public Layer getActiveLayer() {
		return active;
	}

	/** Removes every figure (the graph model keeps its nodes and edges). */
	public void removeAll() {
		active.clear();
	}
}
