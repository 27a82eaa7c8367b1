// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.base;

import org.tigris.gef.graph.presentation.DefaultGraphModel;
import org.tigris.gef.presentation.Fig;

/**
 * Removes the owners of the current editor's selected figures from its graph model (a node's edges
 * go first); their figures leave the layer with them. Locked figures are kept.
 */
public class CmdDeleteFromModel {

	public CmdDeleteFromModel() {
	}

	public void doIt() {
		Editor ed = Globals.curEditor();
		if (ed == null || !(ed.getGraphModel() instanceof DefaultGraphModel))
			return;
		DefaultGraphModel gm = (DefaultGraphModel) ed.getGraphModel();
		for (Fig f : ed.getSelections()) {
			if (f.getLocked())
				continue;
			Object owner = f.getOwner();
			if (gm.getEdges().contains(owner))
				gm.removeEdge(owner);
			else
				gm.removeNode(owner);
		}
	}
}
