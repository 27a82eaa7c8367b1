package ist.ac.simulador.nucleo;

/**
 * Classe para implementação de portos de saída em colector aberto.
 * Os valores possíveis são 0, 1 e -1.
 * 
 */
public final class SOpenCollectorOutPort extends SOutPort {

	public SOpenCollectorOutPort(String id) {
		// Always a single bit wide.
		super(id, 1);
	}

	/**
	 * Devolve o sinal na linha na qual este porto estiver conectado.
	 * 
	 */
	public SSignal getSignal(){
		// 0 is emitted at level 2 but 1 only at level 1. Any other value, such as -1, yields the
		// default SSignal.
		if (fSignalValue == 0) {
			return new SSignal(2, 0, getPort2ConnMask());
		} else if (fSignalValue == 1) {
			return new SSignal(1, getPort2ConnValue(1), getPort2ConnMask());
		} else {
			return new SSignal();
		}
	}

}
