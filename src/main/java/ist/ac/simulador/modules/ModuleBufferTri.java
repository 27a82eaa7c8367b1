/*
 * Tristate buffer. While the one-bit EN input is 1, the output is driven with IN after the module
 * delay; otherwise it is released to high impedance after that delay. IN and OUT share the word
 * size.
 */
package ist.ac.simulador.modules;

import ist.ac.simulador.confguis.GuiModuleProperties;
import ist.ac.simulador.nucleo.SDuplicateElementException;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SSignalConflictException;
import ist.ac.simulador.nucleo.STristateOutPort;

/**
 * Buffer machine independent.
 */
public class ModuleBufferTri extends SModule {
    private SInPort inPort;
    private STristateOutPort outPort;
    private SInPort enablePort;

    /**
     * Creates a new instance of ModuleBufferTri
     */
    public ModuleBufferTri(String name, String config) {
        super(name.equals("") ? "BufferTri" : name, config);
        GuiModuleProperties configGui = new GuiModuleProperties();
        configGui.setElement(this);
        setConfigGui(configGui);
    }

    @Override
    public void setPorts() throws SDuplicateElementException {
        addPort(inPort = new SInPort("IN", getWordSize()));
        addPort(enablePort = new SInPort("EN", 1));
        addPort(outPort = new STristateOutPort("OUT", getWordSize()));
    }

    @Override
    public void update() throws SSignalConflictException {
        if (enablePort.getSignalValue() == 1) {
            // The port is switched to active mode before each value is set, since an earlier
            // update may have left it tristate.
            outPort.setModeActive();
            outPort.setDelayedSignalValue(inPort.getSignalValue(), delay);
        } else {
            outPort.setModeTristate(delay);
        }
    }

    @Override
    public void setWordSize(int wordSize) {
        // Resizes only on a real change, and relies on setPorts having created IN and OUT; EN
        // stays one bit.
        if (wordSize != getWordSize()) {
            super.setWordSize(wordSize);
            inPort.setBits(getWordSize());
            outPort.setBits(getWordSize());
        }
    }
}
