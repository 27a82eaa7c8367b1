package ist.ac.simulador.nucleo;

/**
 * Elemento com um valor observavel (-1 para alta impedancia).
 *
 */
public interface IValue {
	/**
	 * SConnection also returns -1 whenever no bit is driven.
	 */
	public int getLastSignal();
}
