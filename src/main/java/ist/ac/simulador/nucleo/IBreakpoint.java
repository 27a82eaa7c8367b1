package ist.ac.simulador.nucleo;

/**
 * Ponto de paragem; o simulador pára quando algum fica activo.
 *
 */
public interface IBreakpoint {
	/**
	 * True when the simulator should stop at this breakpoint.
	 */
	public boolean isActive();
}
