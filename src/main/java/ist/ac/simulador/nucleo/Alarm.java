package ist.ac.simulador.nucleo;

/**
 * Alarme de tempo real: apos delay milissegundos avisa o objecto dado.
 *
 */
public class Alarm extends Thread {
	private int fDelay;
	private IAlarmable fObject;

	public Alarm(int delay, IAlarmable obj) {
		fDelay = delay;
		fObject = obj;
		// A daemon thread, so a pending alarm does not keep the JVM alive.
		setDaemon(true);
	}

	public void run() {
		try {
			Thread.sleep(fDelay);
		} catch (InterruptedException e) {
			// An interrupt cancels the alarm; alarm() is then never called.
			return;
		}
		fObject.alarm();
	}
}
