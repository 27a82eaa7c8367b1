/*
 * Graph port that joins a Module to its simulation SPort and, once set, its GPort figure. New
 * edges default to the Connection class, and any object other than the port itself is accepted as
 * an endpoint.
 */
package ist.ac.simulador.gef;

import ist.ac.simulador.nucleo.SPort;

import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.NetPort;

public class Port extends NetPort {

	private SPort _sPort = null;

	private GPort _gPort = null;

	public Port(Module parent, SPort sPort) {
		super(parent);
		setSPort(sPort);
	}

	public void setSPort(SPort sPort) {
		_sPort = sPort;
	}

	public SPort getSPort() {
		return _sPort;
	}

	public void setGPort(GPort gPort) {
		_gPort = gPort;
	}

	public GPort getGPort() {
		return _gPort;
	}

	/**
	 * The edge class is looked up by name, and null is returned if it cannot be loaded.
	 */
	protected Class defaultEdgeClass(NetPort otherPort) {
		try {
			return Class
					.forName("ist.ac.simulador.gef.Connection");
		} catch (ClassNotFoundException ignore) {
			return null;
		}
	}

	/**
	 * Only a link to itself is refused; another port of the same module is accepted.
	 */
	public boolean canConnectTo(GraphModel gm, Object anotherPort) {
		if (anotherPort == this)
			return false;
		else
			return true;
	}
}
