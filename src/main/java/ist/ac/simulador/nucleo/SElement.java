package ist.ac.simulador.nucleo;

import java.awt.Window;

/**
 * Base de todos os elementos do simulador: modulos, portos e ligacoes.
 *
 */
public abstract class SElement {
	/** Numero maximo de bits de um porto ou ligacao */
	public static final int MAX_WORD_SIZE = 16;

	/** Valor de alta impedancia */
	public static final int Z = -1;

	/**
	 * Shared by all elements; every read and write holds the SElement class lock.
	 */
	private static int fgSerial = 0;

	/** Elementos contidos (os portos de um modulo) */
	protected SRegistry fRegistry = new SRegistry();

	protected Simulator fSimulator = null;

	/** Esta' na lista de elementos modificados do simulador */
	protected boolean fModified = false;

	protected int fNBits;

	private String fId;
	private String fName;
	private String fStrictId;
	private boolean fEnabled = true;
	private Object fGUI = null;
	private Window fConfigGui = null;

	public SElement(int nbits, String id) {
		fNBits = nbits;
		fId = id;
		fName = id;
		// For example, the third element created with id "R" gets "R#3".
		fStrictId = id + "#" + nextSerial();
	}

	private static synchronized int nextSerial() {
		return ++fgSerial;
	}

	public String getId() {
		return fId;
	}

	/**
	 * Identificador unico no circuito; e' o que se guarda no ficheiro.
	 */
	public String getStrictId() {
		return fStrictId;
	}

	/**
	 * Repoe o identificador unico lido de um ficheiro.
	 */
	public void setId(String strictId) {
		fStrictId = strictId;
		// The serial counter moves past a loaded "name#n", so new elements never repeat it.
		int i = strictId.lastIndexOf('#');
		try {
			// With no '#', i is -1 and the whole id is parsed, so a plain number also moves the
			// counter. A non-numeric tail leaves it unchanged.
			int n = Integer.parseInt(strictId.substring(i + 1));
			synchronized (SElement.class) {
				if (n > fgSerial) {
					fgSerial = n;
				}
			}
		} catch (NumberFormatException e) {
		}
	}

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		fName = name;
	}

	public Simulator getSimulator() {
		return fSimulator;
	}

	public void setSimulator(Simulator simulator) {
		fSimulator = simulator;
	}

	public Object getGUI() {
		return fGUI;
	}

	public void setGUI(Object gui) {
		fGUI = gui;
	}

	public Window getConfigGui() {
		return fConfigGui;
	}

	public void setConfigGui(Window configGui) {
		fConfigGui = configGui;
	}

	/**
	 * Com o elemento inibido so' os portos de enable (SEnPort...) o acordam.
	 */
	public void setEnable(boolean enable) {
		fEnabled = enable;
	}

	public boolean isEnabled() {
		return fEnabled;
	}

	/**
	 * Fecha a configuracao: todos os portos foram criados.
	 */
	public void lockConfig() throws SException {
	}

	/**
	 * Pede ao simulador que actualize este elemento na ronda seguinte.
	 */
	public void setModified() {
		Simulator s = getSimulator();
		// Without a simulator only the flag is set.
		if (s == null) {
			fModified = true;
			return;
		}
		// A janela de um módulo chama isto fora do thread do simulador
		synchronized (s) {
			// The flag keeps the element from being queued again until it is cleared.
			if (!fModified) {
				fModified = true;
				s.addModifiedElement(this);
			}
		}
	}

	/**
	 * Reinicia o elemento e os elementos que contem.
	 */
	public void reset() {
		fModified = false;
		fEnabled = true;
		// Reset reaches everything in the registry, such as a module's ports.
		Object[] elements = fRegistry.getConfig();
		for (int i = 0; i < elements.length; i++) {
			((SElement) elements[i]).reset();
		}
	}

	public abstract void update() throws SException;

	public void dbgErrorMsg(String msg) {
		// With no simulator, errors go to stderr.
		if (getSimulator() != null) {
			getSimulator().dbgErrorMsg(msg);
		} else {
			System.err.println(msg);
		}
	}
}
