package ist.ac.simulador.nucleo;

/**
 * Porto bidireccional: em modo de entrada (o modo inicial) nao conduz e le a ligacao; em modo
 * de saida conduz o seu valor.
 *
 */
public class SInOutPort extends STristateOutPort {

	public SInOutPort(String id, int nbits) {
		super(id, nbits);
	}

	/**
	 * The port starts out not driving the connection.
	 */
	protected boolean tristateByDefault() {
		return true;
	}

	/**
	 * Passa a entrada apos o atraso dado.
	 */
	public void setModeInput(int delay) {
		// The switch to input is delayed; the switch to output happens at once.
		setModeTristate(delay);
	}

	/**
	 * Passa a saida, ja'.
	 */
	public void setModeOutput() {
		setModeActive();
	}

	public int getSignalValue() throws SSignalConflictException {
		return readSignalValue();
	}

	/**
	 * The port keeps reading the connection even in output mode.
	 */
	public void updateSignal(SSignal signal) {
		receive(signal);
	}
}
