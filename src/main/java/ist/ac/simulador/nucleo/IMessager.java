package ist.ac.simulador.nucleo;

/**
 * Destino das mensagens do simulador.
 *
 */
public interface IMessager {
	/**
	 * dbgErrorMsg carries errors and dbgMsg all other messages.
	 */
	public void dbgMsg(String msg);

	public void dbgErrorMsg(String msg);
}
