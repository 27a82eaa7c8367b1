package ist.ac.simulador.nucleo;

/**
 * Evento temporizado de um modulo. O simulador chama execute() no seu tempo; os eventos das
 * janelas redefinem execute() para correr perform() na thread do Swing, atraves de run().
 *
 */
public abstract class RunningEvent implements Runnable, IAlarmable {
	/**
	 * volatile because disable() can run on a different thread from execute() or run(), such as
	 * Swing or an Alarm.
	 */
	private volatile boolean fEnabled = true;

	protected abstract void perform();

	public void execute() {
		if (fEnabled) {
			perform();
		}
	}

	public void run() {
		if (fEnabled) {
			perform();
		}
	}

	/**
	 * Cancela o evento: execute() e run() deixam de fazer o que quer que seja.
	 */
	public void disable() {
		fEnabled = false;
	}

	/**
	 * Runs perform() on the Alarm thread, still subject to disable().
	 */
	public void alarm() {
		execute();
	}
}
