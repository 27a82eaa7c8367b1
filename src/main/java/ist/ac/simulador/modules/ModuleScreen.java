package ist.ac.simulador.modules;

import ist.ac.simulador.guis.GuiScreen;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SOutPort;

/**
 * Ecrã de texto de 80x22 caracteres com teclado.
 * Escreve-se no flanco ascendente de WR: com A0 a 0, DATA é um caracter, escrito no cursor;
 * com A0 a 1, DATA posiciona o cursor (linha no byte alto, coluna no byte baixo).
 * OUT tem o último caracter teclado na janela.
 */
public class ModuleScreen extends SModule {

	private SInPort data;
	private SInPort a0;
	private SInPort wr;
	private SOutPort out;

	/** Último caracter teclado */
	private int lastReadChar;

	/** WR na última actualização, para detectar o flanco ascendente */
	private int lastWr;

	public ModuleScreen(String name, String config) {
		super(name.equals("") ? "Screen" : name, config);
		GuiScreen gui = new GuiScreen();
		try {
			gui.setBaseElement(this);
			setGUI(gui);
		} catch (Exception e) {
		}
		reset();
	}

	public void setPorts() throws SException {
		addPort(data = new SInPort("DATA", NBITS));
		addPort(a0 = new SInPort("A0", 1));
		addPort(wr = new SInPort("WR", 1));
		addPort(out = new SOutPort("OUT", 8));
	}

	public void update() throws SException {
		// WR a subir de Z para 1 (arranque) não escreve
		int w = wr.getSignalValue();
		// DATA and A0 are read at the rising edge itself.
		if (lastWr == 0 && w == 1)
			((GuiScreen)getGUI()).getUpdateMsg(a0.getSignalValue() == 1, data.getSignalValue()).execute();
		lastWr = w;
		// OUT is driven again on every update with the last character typed.
		out.setDelayedSignalValue(lastReadChar, delay);
	}

	/**
	 * Chamado pela janela, no thread do Swing, quando se tecla um caracter.
	 */
	public void setLastReadChar(char c) {
		lastReadChar = c;
		setModified();
	}

	public void reset() {
		super.reset();
		lastReadChar = 0;
		// -1 is neither 0 nor 1, so the first update never counts as a rising edge.
		lastWr = -1;
		if (getGUI() != null)
			((GuiScreen)getGUI()).reset();
	}
}
