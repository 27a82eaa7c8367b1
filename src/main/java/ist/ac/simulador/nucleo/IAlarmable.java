package ist.ac.simulador.nucleo;

/**
 * Objecto avisado por um Alarm quando o seu tempo real expira.
 *
 */
public interface IAlarmable {
	/**
	 * Alarm calls this on its own thread, not the caller's nor Swing's.
	 */
	public void alarm();
}
