package ist.ac.simulador.nucleo;

/**
 * Entrada de enable com pull-up: os bits nao conduzidos leem 1.
 *
 */
public class SPullUpEnPort extends SEnPort {

	public SPullUpEnPort(String id, int nbits) {
		super(id, nbits);
	}

	/**
	 * Always true, which is what makes undriven bits of this input read 1.
	 */
	protected boolean isPulledUp() {
		return true;
	}
}
