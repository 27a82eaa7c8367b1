package ist.ac.simulador.modules;

import ist.ac.simulador.confguis.GuiPromProperties;
import ist.ac.simulador.nucleo.SException;

/**
 * This class provides a PROM memory
 */
public class ModulePROMCsRd extends ModuleMemory {

    /**
     * Constructor
     * 
     * @param name
     *            name of the module (format -> PROM <word_size>)
     * @param config
     */
    public ModulePROMCsRd(final String name, final String config) {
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
     * Sets the Read and Enable ports
     * 
     * @exception SException
     *                error
     */
    @Override
    public void setPorts() throws SException {
        // Read and then Enable are added before the ports that ModuleMemory.setPorts adds.
        addRead();
        addEnable();
        super.setPorts();
    }
}
