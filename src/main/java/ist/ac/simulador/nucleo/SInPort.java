package ist.ac.simulador.nucleo;

/**
 * Porto de entrada: le o valor da ligacao.
 *
 */
public class SInPort extends SPort {

	public SInPort(String id, int nbits) {
		super(id, nbits);
	}

	public SInPort(String id, int nbits, IPortRun portRun) {
		super(id, nbits, portRun);
	}

	public SSignal getSignal() {
		// An input adds only its pull-up signal to the connection.
		return pullSignal();
	}

	public void updateSignal(SSignal signal) {
		receive(signal);
	}
}
