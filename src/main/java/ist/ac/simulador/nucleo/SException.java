package ist.ac.simulador.nucleo;

/**
 * Excepcao base do nucleo do simulador.
 *
 */
public class SException extends Exception {

	/**
	 * Base of the nucleus's checked exceptions; it adds nothing beyond the message.
	 */
	public SException() {
		super();
	}

	public SException(String msg) {
		super(msg);
	}
}
