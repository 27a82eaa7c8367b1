package ist.ac.simulador.modules;

import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SOutPort;

/**
 * Base das portas de um barramento: a saida, de um bit, e' a operacao aplicada a todos os bits
 * da entrada, a partir do bit 0.
 */
public abstract class ModuleGateBus extends SModule {

	protected SInPort inPort;

	protected SOutPort outPort;

	public ModuleGateBus(String name, String config) {
		super(name, config);
	}

	@Override
	public void setPorts() throws SException {
		addPort(inPort = new SInPort("IN", getWordSize()));
		addPort(outPort = new SOutPort("OUT", 1));
	}

	@Override
	public void update() throws SException {
		int value = inPort.getSignalValue();
		// Bit 0 seeds the fold, so no neutral element is needed. With a 1-bit word the output is
		// bit 0 itself.
		int result = value & 1;
		for (int i = 1; i != getWordSize(); i++)
			result = operation(result, (value >> i) & 1);
		outPort.setDelayedSignalValue(result, delay);
	}

	@Override
	public void setWordSize(int wordSize) {
		super.setWordSize(wordSize);
		// Only IN changes width; OUT always stays 1 bit.
		inPort.setBits(getWordSize());
	}

	protected abstract int operation(int a, int b);
}
