package ist.ac.simulador.modules;

import ist.ac.simulador.application.GException;
import ist.ac.simulador.confguis.GuiModuleProperties;
import ist.ac.simulador.guis.GuiPushButtons;
import ist.ac.simulador.nucleo.SDuplicateElementException;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SOutPort;
import ist.ac.simulador.nucleo.SSignalConflictException;

/**
 * This class provides a set of push buttons
 */
public class ModulePushButtons extends SModule {

    /** Output port */
    private SOutPort outPort;

    /** Current value of the buttons, driven on the output */
    private int value;

    /**
     * Constructor
     * 
     * @param name
     *            name of the module (format -> PushButtons <word_size>)
     * @param config
     */
    public ModulePushButtons(final String name, final String config) {
        // An empty name falls back to "Push Buttons".
        super(name.equals("") ? "Push Buttons" : name, config);
        // Graphic interface
        final GuiPushButtons gui = new GuiPushButtons();
        try {
            gui.setBaseElement(this);
            setGUI(gui);
        } catch (final Exception e) {
        }

        final GuiModuleProperties configGui = new GuiModuleProperties();
        configGui.setElement(this);
        setConfigGui(configGui);
        // Reset runs last, so the module starts with value 0 after the GUI is attached.
        reset();
    }

    /**
     * Sets the output port of the module, with the module word size
     * 
     * @throws ist.ac.simulador.nucleo.SDuplicateElementException
     */
    @Override
    public void setPorts() throws SDuplicateElementException {
        addPort(outPort = new SOutPort("OUT", getWordSize()));
    }

    /**
     * Puts the current value on the output
     */
    @Override
    public void update() throws SSignalConflictException {
        // Every update drives the stored value, so OUT follows setValue and reset after the module
        // is marked modified.
        outPort.setDelayedSignalValue(value, delay);
    }

    /**
     * Return the value of this module
     */
    public int getValue() {
        return value;
    }

    /**
     * Sets the value of the buttons and outputs it
     * @param value
     */
    public void setValue(final int value) {
        this.value = value;
        // OUT changes only in update(); setValue just stores the value and marks the module.
        setModified();
    }

    /**
     * Resets the value of the buttons
     */
    @Override
    public void reset() {
        super.reset();
        value = 0;
        setModified();
    }

    @Override
    public void setWordSize(final int wordSize) {
        // An unchanged size returns early, skipping the port resize and GUI rebuild.
        if (wordSize == getWordSize()) {
            return;
        }
        super.setWordSize(wordSize);
        // The output width follows the word size, and the GUI is rebound so it matches the new
        // width; a GException from it is ignored.
        outPort.setBits(getWordSize());
        try {
            ((GuiPushButtons) getGUI()).setBaseElement(this);
        } catch (final GException ex) {
        }
    }
}
