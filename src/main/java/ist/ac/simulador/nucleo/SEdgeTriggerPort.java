package ist.ac.simulador.nucleo;

/**
 * Entrada que so' acorda o modulo no flanco ascendente.
 *
 */
public class SEdgeTriggerPort extends SInPort {

	public SEdgeTriggerPort(String id, int nbits) {
		super(id, nbits);
	}

	/**
	 * SPort then wakes the module only when the value goes from 0 or -1 to positive. IPortRun
	 * still runs on every change.
	 */
	protected boolean isEdgeTriggered() {
		return true;
	}
}
