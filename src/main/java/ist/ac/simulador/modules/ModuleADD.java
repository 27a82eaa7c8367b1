/*
 * Simulates an adder of configurable width. On each update, IN0, IN1 and the one-bit CIN are
 * summed. The low word goes to OUT and the overflow bit to COUT, both after the module delay.
 */
package ist.ac.simulador.modules;

import ist.ac.simulador.confguis.GuiModuleProperties;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SOutPort;

/**
 * ADD Module.
 */
public class ModuleADD extends SModule {
    protected int wordmask;
    protected SInPort inPort[];
    protected SInPort cInPort;
    protected SOutPort outPort;
    protected SOutPort cOutPort;

    public ModuleADD(String name, String config) {
        super(name.equals("") ? "ADD" : name, config);
        GuiModuleProperties configGui = new GuiModuleProperties();
        configGui.setElement(this);
        setConfigGui(configGui);
    }

    @Override
    public void setPorts() throws SException {
        // Mask of word-size ones, e.g. 15 for 4 bits, used to cut the sum down to fit OUT.
        wordmask = (int) Math.pow(2, getWordSize()) - 1;
        inPort = new SInPort[2];
        addPort(inPort[0] = new SInPort("IN0", getWordSize()));
        addPort(inPort[1] = new SInPort("IN1", getWordSize()));
        addPort(outPort = new SOutPort("OUT", getWordSize()));
        addPort(cInPort = new SInPort("CIN", 1));
        addPort(cOutPort = new SOutPort("COUT", 1));
    }

    @Override
    public void update() throws SException {
        int result;
        inPort[0].getSignalValue();
        inPort[1].getSignalValue();
        cInPort.getSignalValue();

        // With 4 bits, 9 + 8 + 1 = 18 gives OUT = 18 & 15 = 2 and COUT = 18 >> 4 = 1.
        result = inPort[0].getSignalValue() + inPort[1].getSignalValue() +
                cInPort.getSignalValue();
        outPort.setDelayedSignalValue(result & wordmask, delay);
        cOutPort.setDelayedSignalValue(result >> getWordSize(), delay);
    }

    @Override
    public void setWordSize(int wordSize) {
        // Needs setPorts to have run, since the ports are resized here; CIN and COUT stay one bit
        // wide.
        super.setWordSize(wordSize);
        int aux = getWordSize();
        wordmask = (int) Math.pow(2, aux) - 1;
        inPort[0].setBits(aux);
        inPort[1].setBits(aux);
        outPort.setBits(aux);
    }
}
