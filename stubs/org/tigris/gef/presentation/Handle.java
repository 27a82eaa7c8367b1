// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.presentation;

/** Names a vertex of an edge figure by its index. */
public class Handle {

	public int index;

	public Handle(int index) {
		this.index = index;
	}
}
