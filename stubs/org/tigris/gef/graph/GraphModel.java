// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.graph;

import java.util.List;

/** The nodes and edges an Editor shows. The lists returned are copies. */
public interface GraphModel {

	List<Object> getNodes();

	List<Object> getEdges();

	void addGraphListener(GraphListener listener);
}
