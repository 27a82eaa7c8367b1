// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.event;

import java.util.EventListener;

public interface ModeChangeListener extends EventListener {

	void modeChange(ModeChangeEvent e);
}
