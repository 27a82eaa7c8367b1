package ist.ac.simulador.modules;

import ist.ac.simulador.application.GException;
import ist.ac.simulador.confguis.GuiModuleProperties;
import ist.ac.simulador.guis.GuiInputTri;
import ist.ac.simulador.nucleo.SDuplicateElementException;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SSignalConflictException;
import ist.ac.simulador.nucleo.STristateOutPort;

/**
 * Módulo Entrada de três estados: um valor dado em hexadecimal na janela, que
 * pode ser posto em alta impedância.
 */
public class ModuleInputTri extends SModule {
    /**
     * Saída
     */
    private STristateOutPort outPort;
    /**
     * Valor dado na janela, Z se nenhum
     */
    private int value;
    /**
     * True se a entrada foi desligada (alta impedância)
     */
    private boolean tristate;

    /**
     * Cria uma nova instância de ModuleInputTri.
     */
    public ModuleInputTri(String name, String config) {
        super(name.equals("") ? "InputTri" : name, config);

        criaGui();
        GuiModuleProperties configGui = new GuiModuleProperties();
        configGui.setElement(this);
        setConfigGui(configGui);
        reset();
    }

    /**
     * A janela tem um dígito hexadecimal por cada 4 bits.
     */
    private void criaGui() {
        // Rounds up. For example 10 bits give (10+3)/4 = 3 digits, and 16 bits give 4.
        GuiInputTri gui = new GuiInputTri((getWordSize() + 3) / 4);

        try {
            gui.setBaseElement(this);
        } catch (GException ge) {
        }
        setGUI(gui);
    }

    @Override
    public void setPorts() throws SDuplicateElementException {
        addPort(outPort = new STristateOutPort("OUT", getWordSize()));
    }

    /**
     * Conduz o valor dado, ou deixa a saída em alta impedância se a entrada
     * está desligada ou ainda não tem valor.
     */
    @Override
    public void update() throws SSignalConflictException {
        // Z here means no value has been given yet. The output floats after the module's delay.
        if (tristate || value == Z) {
            outPort.setModeTristate(delay);
        } else {
            outPort.setModeActive();
            outPort.setDelayedSignalValue(value, delay);
        }
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        setModified();
    }

    public void setTristate(boolean tristate) {
        this.tristate = tristate;
        setModified();
    }

    /**
     * Volta a entrada ligada e sem valor (Z).
     */
    @Override
    public void reset() {
        super.reset();
        // Starting at Z keeps the output in high impedance until a value is typed.
        value = Z;
        tristate = false;
        ((GuiInputTri) getGUI()).reset();
        setModified();
    }

    @Override
    public void setWordSize(int wordSize) {
        // An unchanged size returns before the window is disposed and rebuilt.
        if (wordSize == getWordSize()) {
            return;
        }
        super.setWordSize(wordSize);
        outPort.setBits(getWordSize());
        // O número de dígitos só se fixa ao criar a janela
        ((GuiInputTri) getGUI()).dispose();
        criaGui();
    }
}
