package ist.ac.simulador.nucleo;

/**
 * Entrada de enable (CS, RD, WR, EN...): acorda o modulo mesmo quando este esta' inibido.
 *
 */
public class SEnPort extends SInPort {

	public SEnPort(String id, int nbits) {
		super(id, nbits);
	}

	/**
	 * SPort.notifyChange checks this to skip the module's isEnabled test.
	 */
	protected boolean isEnPort() {
		return true;
	}
}
