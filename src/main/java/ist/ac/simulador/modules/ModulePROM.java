package ist.ac.simulador.modules;

import ist.ac.simulador.confguis.GuiPromProperties;

/**
 * This class provides a PROM memory
 */
public class ModulePROM extends ModuleMemory {

    /**
     * Constructor
     * 
     * @param name
     *            name of the module (format -> PROM <word_size>)
     */
    public ModulePROM(final String name, final String config) {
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
}
