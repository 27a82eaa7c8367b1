package ist.ac.simulador.nucleo;

/**
 * Porto bidireccional com pull-up opcional e com uma funcao chamada a cada mudanca da entrada.
 *
 */
public class SInOutPulledPort extends SInOutPort {
	private boolean fPullUp = false;

	public SInOutPulledPort(String id, int nbits) {
		super(id, nbits);
	}

	public void setPullUp() {
		fPullUp = true;
		// The connection is marked for re-resolution because the pull changes this port's signal.
		signalChanged();
	}

	public void setPullOpen() {
		fPullUp = false;
		signalChanged();
	}

	protected boolean isPulledUp() {
		return fPullUp;
	}

	/**
	 * Define a funcao chamada com o novo valor a cada mudanca (null retira-a).
	 */
	public void setInterrupObject(IPortRun portRun) {
		// SPort.notifyChange calls it with the new value on every change.
		fPortRun = portRun;
	}
}
