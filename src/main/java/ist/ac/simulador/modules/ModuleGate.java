package ist.ac.simulador.modules;

import ist.ac.simulador.confguis.GuiModuleProperties;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SOutPort;

import java.util.StringTokenizer;

/**
 * Base das portas logicas: o valor de saida e' a operacao aplicada a todas as entradas, a
 * partir do elemento neutro.
 */
public abstract class ModuleGate extends SModule {

	/** Elemento neutro da operacao */
	protected int neutral;

	/** Numero de entradas */
	protected int nEntries;

	protected SInPort[] inPort;

	protected SOutPort outPort;

	public ModuleGate(String name, String config) {
		super(name, config);
		GuiModuleProperties configGui = new GuiModuleProperties();
		configGui.setElement(this);
		setConfigGui(configGui);
	}

	@Override
	protected void parseName(String config) {
		try {
			// Config has the form "<entries>x<bits>@<delay>"; e.g. "2x8@5" means 2 inputs of 8 bits
			// with a delay of 5.
			StringTokenizer tokens = new StringTokenizer(config, "@");
			// An empty configuration gives no tokens at all.
			if (!tokens.hasMoreTokens()) throw new Exception("Invalid configuration of the Gate " + getName() + ".");
			StringTokenizer tokens2 = new StringTokenizer(tokens.nextToken(), "x");
			// A missing token or a number that fails to parse also lands in the catch, so the
			// default "2x1@10" is used.
			nEntries = Integer.parseInt(tokens2.nextToken());
			if (!tokens2.hasMoreTokens()) throw new Exception("The number of bits of the Gate " + getName() + " is missing.");
			NBITS = Integer.parseInt(tokens2.nextToken());
			if (!tokens.hasMoreTokens()) throw new Exception("The delay of the Gate " + getName() + " is missing.");
			delay = Integer.parseInt(tokens.nextToken());
		} catch (Exception e) {
			System.err.println("Error loading the Gate: " + e.toString() + " "
					+ "Loading the default Gate - 2 entries of 1 bit with 10 time units of delay.");
			nEntries = 2;
			NBITS = 1;
			delay = 10;
		}
	}

	@Override
	public void setPorts() throws SException {
		inPort = new SInPort[nEntries];
		// With nEntries 0 there are no inputs, and update always drives the neutral element.
		for (int i = 0; i != nEntries; i++)
			addPort(inPort[i] = new SInPort("IN" + Integer.toString(i), getWordSize()));
		addPort(outPort = new SOutPort("OUT", getWordSize()));
	}

	@Override
	public void update() throws SException {
		// The fold starts from the neutral element, so with zero inputs OUT is the neutral element
		// itself.
		int result = neutral;
		for (int i = 0; i != nEntries; i++)
			result = operation(result, inPort[i].getSignalValue());
		outPort.setDelayedSignalValue(result, delay);
	}

	/*
	 * Change the number of bits of every port
	 */
	@Override
	public void setWordSize(int wordSize) {
		super.setWordSize(wordSize);
		// The configuration string is rebuilt with the new size. For example 3 entries, 8 bits and
		// delay 5 give "3x8@5".
		config = Integer.toString(nEntries) + "x" + Integer.toString(getWordSize()) + "@" + Integer.toString(delay);
		for (int i = 0; i != nEntries; i++)
			inPort[i].setBits(getWordSize());
		outPort.setBits(getWordSize());
	}

	protected abstract int operation(int a, int b);
}
