package ist.ac.simulador.nucleo;

/**
 * Base da segunda interface de portos (SOutPort2): um porto com nome e numero de bits.
 *
 */
public abstract class SPort2 {
	protected String fName;
	protected int fNumberOfBits;

	public SPort2(String name, int numberOfBits) {
		fName = name;
		fNumberOfBits = numberOfBits;
	}

	/**
	 * Each subclass decides which signal the port puts on its connection.
	 */
	public abstract SSignal getSignal();
}
