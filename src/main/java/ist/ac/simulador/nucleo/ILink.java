package ist.ac.simulador.nucleo;

/**
 * Elemento que liga um modulo a uma ligacao (um porto).
 *
 */
public interface ILink {
	/**
	 * For a port, getId is the given id and getStrictId is id#serial.
	 */
	public String getId();

	public String getStrictId();

	public void setModule(SModule module);
}
