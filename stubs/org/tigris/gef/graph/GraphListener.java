// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.graph;

import java.util.EventListener;

public interface GraphListener extends EventListener {

	void nodeAdded(GraphEvent e);

	void nodeRemoved(GraphEvent e);

	void edgeAdded(GraphEvent e);

	void edgeRemoved(GraphEvent e);

	void graphChanged(GraphEvent e);
}
