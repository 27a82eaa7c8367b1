package ist.ac.simulador.nucleo;

/**
 * Funcao executada quando o valor de um porto muda.
 *
 */
public interface IPortRun {
	/**
	 * Called by SPort with the port's new value; -1 means undriven.
	 */
	public void run(int signalValue);
}
