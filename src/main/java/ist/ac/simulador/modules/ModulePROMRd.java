package ist.ac.simulador.modules;

import ist.ac.simulador.confguis.GuiPromProperties;
import ist.ac.simulador.nucleo.SException;

/**
 * This class provides a PROM memory
 */
public class ModulePROMRd extends ModuleMemory {

    /**
     * Constructor
     * 
     * @param name
     *            name of the module (format -> PROM <word_size>)
     * @param config
     */
    public ModulePROMRd(final String name, final String config) {
        // An empty name falls back to "PROM".
        super(name.equals("") ? "PROM" : name, config);
    }

    /**
     * Sets the configuration GUI
     */
    @Override
    protected void guiInit() {
        final GuiPromProperties configGui = new GuiPromProperties();
        setConfigGui(configGui);
        configGui.setElement(this);
    }

    /**
     * Sets the Read port
     * 
     * @exception SException
     *                error
     */
    @Override
    public void setPorts() throws SException {
        // The Read port is added before the ports that ModuleMemory.setPorts adds.
        addRead();
        super.setPorts();
    }
}
