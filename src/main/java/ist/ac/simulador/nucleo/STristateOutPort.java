package ist.ac.simulador.nucleo;

/**
 * Saida com terceiro estado: em alta impedancia nao conduz a ligacao, mas guarda o valor que
 * lhe for dado para o conduzir quando voltar a estar activa.
 *
 */
public class STristateOutPort extends SOutPort {
	private boolean fTristate;

	public STristateOutPort(String id, int nbits) {
		super(id, nbits);
		fTristate = tristateByDefault();
	}

	public STristateOutPort(String id, int nbits, IPortRun portRun) {
		super(id, nbits, portRun);
		fTristate = tristateByDefault();
	}

	protected boolean tristateByDefault() {
		return false;
	}

	public SSignal getSignal() {
		// While in tristate, the stored value is kept but the pull signal is put on the connection
		// instead.
		return fTristate ? pullSignal() : super.getSignal();
	}

	/**
	 * Deixa de conduzir a ligacao apos o atraso dado.
	 */
	public void setModeTristate(int delay) {
		Simulator s = getSimulator();
		// With no simulator there is no queue, so the change is immediate and sends no
		// signalChanged.
		if (s == null) {
			fTristate = true;
		} else {
			// A negative delay becomes 0. The -1 value is not read, because apply handles
			// OP_TRISTATE without it.
			s.schedulePort(this, Simulator.OP_TRISTATE, -1, Math.max(delay, 0), false);
		}
	}

	/**
	 * Volta a conduzir a ligacao, ja', com o valor guardado.
	 */
	public void setModeActive() {
		setTristate(false);
	}

	private void setTristate(boolean tristate) {
		// Notifies only on a real change, so repeated calls do not wake the connection again.
		if (fTristate != tristate) {
			fTristate = tristate;
			signalChanged();
		}
	}

	public boolean isOutput() {
		return !fTristate;
	}

	void apply(int op, int value, boolean forced) {
		if (op == Simulator.OP_TRISTATE) {
			setTristate(true);
		} else {
			super.apply(op, value, forced);
		}
	}

	public void reset() {
		super.reset();
		fTristate = tristateByDefault();
	}
}
