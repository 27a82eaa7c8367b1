package ist.ac.simulador.nucleo;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

/**
 * Simulador por eventos. Cada passo trata um instante T: aplica os valores dos portos e os
 * eventos dos modulos agendados para T, e depois, em rondas, resolve as ligacoes modificadas e
 * actualiza uma vez cada modulo acordado, ate' nada mudar em T; no fim verifica os pontos de
 * paragem. Corre numa thread propria, comandada por run, step, runEvents e stop.
 *
 */
public class Simulator {
	static final int OP_VALUE = 0;
	static final int OP_TRISTATE = 1;
	private static final int OP_EVENT = 2;

	private static final int NONE = 0, RUN = 1, STEP = 2, EVENTS = 3;

	/** Rondas num mesmo instante a partir das quais o circuito e' dado como oscilante */
	private static final int MAX_ROUNDS = 10000;

	/** Milissegundos de simulacao entre esperas pela thread do Swing */
	private static final int INTERVALO_JANELAS = 50;

	private long fTime = 0;
	private long fSequence = 0;
	private TreeSet fQueue = new TreeSet();
	private LinkedList fModifiedConnections = new LinkedList();
	private LinkedList fModifiedModules = new LinkedList();

	private IMessager fMessager = null;
	private DefaultListModel fBreakpoints = null;
	private SCompoundModule fCircuit = null;
	private Runnable fStopListener = null;

	private Thread fThread = null;
	private int fCommand = NONE;
	private boolean fBusy = false;
	private volatile boolean fStopRequested = false;

	/**
	 * Operacao agendada: um valor ou modo de um porto, ou um evento de um modulo.
	 */
	private static class Entry implements Comparable {
		long time;
		long sequence;
		int op;
		SPort port;
		int value;
		boolean forced;
		SModule module;

		public int compareTo(Object o) {
			Entry e = (Entry) o;
			if (time != e.time) {
				return (time < e.time) ? -1 : 1;
			}
			// Equal times fall back to the sequence number. Entries for one instant then run in
			// scheduling order, and the TreeSet never sees two entries as equal, which would make
			// it drop one.
			return (sequence < e.sequence) ? -1 : (sequence == e.sequence ? 0 : 1);
		}
	}

	public Simulator() {
	}

	public void setMessager(IMessager messager) {
		fMessager = messager;
	}

	public void setBreakpoints(DefaultListModel breakpoints) {
		fBreakpoints = breakpoints;
	}

	/**
	 * Define o circuito simulado.
	 */
	public void setCircuit(SCompoundModule circuit) {
		fCircuit = circuit;
		circuit.setSimulator(this);
	}

	/**
	 * Funcao chamada, na thread do simulador, sempre que um comando termina.
	 */
	public void setStopListener(Runnable listener) {
		fStopListener = listener;
	}

	public synchronized long getTime() {
		return fTime;
	}

	public void dbgMsg(String msg) {
		if (fMessager != null) {
			fMessager.dbgMsg(msg);
		} else {
			System.err.println(msg);
		}
	}

	public void dbgErrorMsg(String msg) {
		if (fMessager != null) {
			fMessager.dbgErrorMsg(msg);
		} else {
			System.err.println(msg);
		}
	}

	private synchronized void add(Entry e, int delay) {
		e.time = fTime + delay;
		// Sequence numbers are unique and increasing. This is what keeps same-time entries
		// distinct and in order.
		e.sequence = fSequence++;
		fQueue.add(e);
		// Wakes the simulator thread if it is waiting for work in execute.
		notifyAll();
	}

	/**
	 * Agenda o evento handle do modulo para daqui a delay.
	 */
	public void addEvent(int delay, int handle, SModule module) {
		Entry e = new Entry();
		e.op = OP_EVENT;
		e.value = handle;
		e.module = module;
		add(e, Math.max(delay, 0));
	}

	/**
	 * Retira os eventos ainda agendados do modulo.
	 */
	public synchronized void removeEvents(SModule module) {
		for (Iterator i = fQueue.iterator(); i.hasNext();) {
			Entry e = (Entry) i.next();
			if (e.op == OP_EVENT && e.module == module) {
				i.remove();
			}
		}
	}

	void schedulePort(SPort port, int op, int value, int delay, boolean forced) {
		Entry e = new Entry();
		e.op = op;
		e.port = port;
		e.value = value;
		e.forced = forced;
		add(e, delay);
	}

	/**
	 * Pede a actualizacao do elemento (ligacao ou modulo) na ronda seguinte.
	 */
	public synchronized void addModifiedElement(SElement element) {
		if (element instanceof SConnection) {
			fModifiedConnections.add(element);
		} else {
			fModifiedModules.add(element);
		}
		notifyAll();
	}

	private synchronized boolean hasWork() {
		return !fQueue.isEmpty() || !fModifiedConnections.isEmpty() || !fModifiedModules.isEmpty();
	}

	/**
	 * Trata um instante: o actual, se ha' elementos modificados, senao o do proximo agendamento.
	 * Devolve true se um ponto de paragem ficou activo.
	 */
	private boolean simulateStep() {
		synchronized (this) {
			// Time moves ahead only when nothing is pending at the current instant, so modified
			// elements settle before the clock jumps.
			if (fModifiedConnections.isEmpty() && fModifiedModules.isEmpty() && !fQueue.isEmpty()) {
				fTime = ((Entry) fQueue.first()).time;
			}
		}
		int rounds = 0;
		// A non-short-circuit | makes both calls run every round. With ||, updateModified would be
		// skipped whenever applyDue found work.
		while (applyDue() | updateModified()) {
			// Feedback that keeps changing at one instant would loop forever, so it stops here
			// with an error after MAX_ROUNDS.
			if (++rounds > MAX_ROUNDS) {
				dbgErrorMsg("O circuito oscila no instante " + fTime);
				break;
			}
		}
		return checkBreakpoints();
	}

	/**
	 * Aplica os valores dos portos agendados para agora e depois corre os eventos dos modulos.
	 */
	private boolean applyDue() {
		Vector due = new Vector();
		synchronized (this) {
			// Using <= also picks up any entry left behind the current time.
			while (!fQueue.isEmpty() && ((Entry) fQueue.first()).time <= fTime) {
				due.add(fQueue.pollFirst());
			}
		}
		// All port values are applied before any module event runs, so handlers see every input
		// for this instant.
		for (int i = 0; i < due.size(); i++) {
			Entry e = (Entry) due.get(i);
			if (e.op != OP_EVENT) {
				try {
					e.port.apply(e.op, e.value, e.forced);
				} catch (RuntimeException ex) {
					report(e.port, ex);
				}
			}
		}
		for (int i = 0; i < due.size(); i++) {
			Entry e = (Entry) due.get(i);
			if (e.op == OP_EVENT) {
				try {
					e.module.handleEvent(e.value);
				} catch (RuntimeException ex) {
					report(e.module, ex);
				}
			}
		}
		return !due.isEmpty();
	}

	/**
	 * Uma ronda: resolve as ligacoes modificadas e depois actualiza os modulos acordados.
	 */
	private boolean updateModified() {
		Object[] connections;
		Object[] modules;
		// Each list is copied and cleared under the lock. Elements modified during these updates
		// go into the next round.
		synchronized (this) {
			connections = fModifiedConnections.toArray();
			fModifiedConnections.clear();
			clearModified(connections);
		}
		// Connections are resolved before modules, so the modules updated in this round read
		// settled signals.
		for (int i = 0; i < connections.length; i++) {
			update((SElement) connections[i]);
		}
		synchronized (this) {
			modules = fModifiedModules.toArray();
			fModifiedModules.clear();
			clearModified(modules);
		}
		for (int i = 0; i < modules.length; i++) {
			update((SElement) modules[i]);
		}
		return connections.length + modules.length > 0;
	}

	/**
	 * Os elementos retirados da lista deixam de estar modificados; outro thread
	 * que os modifique depois volta a pô-los na lista.
	 */
	private static void clearModified(Object[] elements) {
		for (int i = 0; i < elements.length; i++) {
			((SElement) elements[i]).fModified = false;
		}
	}

	private void update(SElement element) {
		try {
			element.update();
		} catch (SException ex) {
			dbgErrorMsg(element.getName() + ": " + ex);
		} catch (RuntimeException ex) {
			report(element, ex);
		}
	}

	private void report(SElement element, RuntimeException ex) {
		dbgErrorMsg("Erro em " + element.getName() + " no instante " + fTime + ": " + ex);
	}

	private boolean checkBreakpoints() {
		if (fBreakpoints == null) {
			return false;
		}
		boolean hit = false;
		Object[] breakpoints = fBreakpoints.toArray();
		for (int i = 0; i < breakpoints.length; i++) {
			if (((IBreakpoint) breakpoints[i]).isActive()) {
				dbgMsg("Paragem no instante " + fTime + ": " + breakpoints[i]);
				hit = true;
			}
		}
		return hit;
	}

	/**
	 * Corre ate' stop ou ate' um ponto de paragem; sem nada agendado espera por modulos
	 * acordados de fora (botoes, relogios...).
	 */
	public void run() {
		command(RUN);
	}

	/**
	 * Trata um instante.
	 */
	public void step() {
		command(STEP);
	}

	/**
	 * Trata instantes enquanto houver eventos, ate' stop ou ate' um ponto de paragem.
	 */
	public void runEvents() {
		command(EVENTS);
	}

	public synchronized void stop() {
		fStopRequested = true;
		notifyAll();
	}

	public synchronized boolean isRunning() {
		return fBusy;
	}

	/**
	 * Espera que o comando em curso termine.
	 */
	public synchronized void waitIdle() throws InterruptedException {
		while (fBusy) {
			wait();
		}
	}

	private synchronized void command(int command) {
		// A command sent while another runs is ignored, not queued.
		if (fBusy) {
			return;
		}
		if (fThread == null) {
			fThread = new Thread(new Runnable() {
				public void run() {
					loop();
				}
			}, "Simulator");
			// As a daemon, this thread does not keep the JVM alive after the windows close.
			fThread.setDaemon(true);
			fThread.start();
		}
		// Clears a stop left over from the previous command.
		fStopRequested = false;
		fBusy = true;
		fCommand = command;
		notifyAll();
	}

	private void loop() {
		while (true) {
			int command;
			synchronized (this) {
				while (fCommand == NONE) {
					try {
						wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				command = fCommand;
			}
			try {
				execute(command);
			} catch (RuntimeException ex) {
				dbgErrorMsg("Erro no simulador: " + ex);
			}
			synchronized (this) {
				fCommand = NONE;
				fBusy = false;
				notifyAll();
			}
			// Called after fBusy is cleared and outside the lock, so the listener may start
			// another command.
			if (fStopListener != null) {
				fStopListener.run();
			}
		}
	}

	private void execute(int command) {
		if (command == STEP) {
			simulateStep();
			return;
		}
		long sincronizado = System.currentTimeMillis();
		while (!fStopRequested) {
			// At most every INTERVALO_JANELAS ms of wall time, the loop waits for the Swing thread
			// to catch up.
			if (System.currentTimeMillis() - sincronizado > INTERVALO_JANELAS) {
				esperaPelasJanelas();
				sincronizado = System.currentTimeMillis();
			}
			if (!hasWork()) {
				// EVENTS ends once nothing is scheduled or modified, whereas RUN sleeps until
				// something is.
				if (command == EVENTS) {
					return;
				}
				synchronized (this) {
					while (!fStopRequested && fQueue.isEmpty() && fModifiedConnections.isEmpty() && fModifiedModules.isEmpty()) {
						try {
							wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			} else if (simulateStep()) {
				return;
			}
		}
	}

	/**
	 * As janelas dos modulos recebem cada valor novo pela thread do Swing; sem esta
	 * espera, um circuito rapido enche-lhe a fila mais depressa do que ela a esvazia.
	 * Volta quando a thread do Swing tratou o que ja' tinha, ou quando se pede paragem.
	 */
	private void esperaPelasJanelas() {
		// An array, so that the inner Runnable can set the flag.
		final boolean[] tratado = { false };
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				synchronized (Simulator.this) {
					tratado[0] = true;
					Simulator.this.notifyAll();
				}
			}
		});
		synchronized (this) {
			while (!tratado[0] && !fStopRequested) {
				try {
					// The timed wait only re-checks; the loop still waits for Swing to run the
					// task or for a stop request.
					wait(INTERVALO_JANELAS);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * Pára, volta ao instante 0 sem nada agendado e reinicia o circuito; cada ligacao e cada
	 * modulo e' depois actualizado uma vez no instante 0.
	 */
	public void reset() {
		stop();
		// Called from the simulator thread itself, waitIdle would wait for its own command and
		// never return.
		if (Thread.currentThread() != fThread) {
			try {
				waitIdle();
			} catch (InterruptedException e) {
			}
		}
		synchronized (this) {
			fQueue.clear();
			fModifiedConnections.clear();
			fModifiedModules.clear();
			fTime = 0;
		}
		if (fCircuit != null) {
			fCircuit.reset();
			// Marks everything modified, so each connection and module is updated once at instant
			// 0.
			fCircuit.setAllModified();
		}
	}
}
