package ist.ac.simulador.nucleo;

/**
 * Entrada de flanco ascendente que acorda o modulo mesmo quando este esta' inibido.
 *
 */
public class SEnEdgeTriggerPort extends SEdgeTriggerPort {

	public SEnEdgeTriggerPort(String id, int nbits) {
		super(id, nbits);
	}

	/**
	 * Adds isEnPort to edge triggering: a rising edge wakes the module even when it is disabled.
	 */
	protected boolean isEnPort() {
		return true;
	}
}
