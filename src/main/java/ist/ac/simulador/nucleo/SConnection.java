package ist.ac.simulador.nucleo;

import java.util.Vector;

/**
 * Ligacao entre portos: junta os sinais dos portos que a conduzem e da' o resultado a todos.
 *
 */
public class SConnection extends SElement implements IValue {
	/** Valor com todos os bits da ligacao a 1 */
	protected int fMaxSignalValue;

	private Vector fPorts = new Vector();
	private Vector fSegments = new Vector();
	private int fLastSignal = -1;

	public SConnection(String id, int nbits) {
		super(nbits, id);
		// For 16 bits this gives 0xFFFF. At 32 bits or more it is -1, because 1 << 32 wraps to 1
		// in Java.
		fMaxSignalValue = (nbits >= 32) ? -1 : (1 << nbits) - 1;
	}

	/**
	 * Liga o porto a esta ligacao, tirando-o da ligacao em que estivesse.
	 */
	public void addPort(SPort port) {
		SConnection old = port.getConnection();
		// Re-adding a port already here is a no-op, so fPorts holds no duplicates.
		if (old == this) {
			return;
		}
		if (old != null) {
			// removePort on the old connection clears the port's connection, and this one is set
			// right after.
			old.removePort(port);
		}
		fPorts.add(port);
		port.setConnection(this);
		setModified();
	}

	/**
	 * Desliga o porto; este passa a ler alta impedancia.
	 */
	public void removePort(SPort port) {
		if (fPorts.remove(port)) {
			port.setConnection(null);
			try {
				// The port reads the empty signal: its pull-up value or undriven. A priority
				// refusal is swallowed and the port is detached anyway.
				port.updateSignal(new SSignal());
			} catch (SInsufficientPriorityException e) {
			}
			setModified();
		}
	}

	/**
	 * Devolve os portos ligados.
	 */
	public Object[] getSubElements() {
		return fPorts.toArray();
	}

	/**
	 * Segmentos (desenho) da ligacao, guardados com o circuito.
	 */
	public Vector getSegments() {
		return fSegments;
	}

	public void addSegment(ISerializable segment) {
		fSegments.add(segment);
	}

	/**
	 * Ultimo valor resolvido, -1 se nenhum bit e' conduzido.
	 */
	public int getLastSignal() {
		return fLastSignal;
	}

	public void update() throws SException {
		// An empty start signal leaves the result to the ports alone.
		updateStartingWithSignal(new SSignal());
	}

	/**
	 * Resolve o sinal da ligacao a partir do sinal dado e dos sinais dos portos, e entrega-o a
	 * cada porto.
	 */
	protected void updateStartingWithSignal(SSignal start) throws SException {
		Object[] ports = getSubElements();
		// Slot 0 holds the start signal and slots 1..n the ports.
		SSignal[] signals = new SSignal[ports.length + 1];
		signals[0] = start;
		for (int i = 0; i < ports.length; i++) {
			signals[i + 1] = ((SPort) ports[i]).getSignal();
		}
		SSignal result = SSignal.resolve(signals);
		// A zero mask gives -1 whatever the resolved value.
		fLastSignal = (result.getMask() == 0) ? -1 : result.getValue();
		for (int i = 0; i < ports.length; i++) {
			((SPort) ports[i]).updateSignal(result);
		}
	}

	public void reset() {
		super.reset();
		fLastSignal = -1;
	}

	public String toString() {
		return "C<" + getName() + ", " + (fLastSignal == -1 ? "Z" : Integer.toHexString(fLastSignal).toUpperCase()) + ">";
	}
}
