package ist.ac.simulador.modules;

import ist.ac.simulador.application.GException;
import ist.ac.simulador.confguis.GuiModuleProperties;
import ist.ac.simulador.guis.GuiLeds;
import ist.ac.simulador.nucleo.SDuplicateElementException;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SSignal;
import ist.ac.simulador.nucleo.SSignalConflictException;

import javax.swing.SwingUtilities;

/**
 * Módulo Leds: uma fila de leds que mostra os bits da entrada; um bit não
 * conduzido aparece como Z.
 */
public class ModuleLeds extends SModule {
    /**
     * Entrada; guarda também a máscara dos bits conduzidos na ligação
     */
    private LedsPort inPort;

    /**
     * Cria uma nova instância de ModuleLeds.
     */
    public ModuleLeds(String name, String config) {
        super(name.equals("") ? "Leds" : name, config);

        GuiLeds gui = new GuiLeds();

        try {
            gui.setBaseElement(this);
        } catch (GException ge) {
        }
        setGUI(gui);
        GuiModuleProperties configGui = new GuiModuleProperties();
        configGui.setElement(this);
        setConfigGui(configGui);
        reset();
    }

    @Override
    public void setPorts() throws SDuplicateElementException {
        addPort(inPort = new LedsPort("IN", getWordSize()));
    }

    /**
     * Leva o valor e a máscara da entrada à janela, na thread do Swing.
     */
    @Override
    public void update() throws SSignalConflictException {
        // The value and mask are copied into finals. The Swing thread then shows this update's
        // state even if the port changes before it runs.
        final int value = inPort.getSignalValue();
        // Um porto ligado a Gnd ou Vcc conduz todos os bits
        final int mask = (inPort.getFixedValue() == -1) ? inPort.mask : -1;
        final GuiLeds gui = (GuiLeds) getGUI();

        // GuiLeds is only touched on the Swing thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                gui.update(value, mask);
            }
        });
    }

    /**
     * Repõe os leds no estado Z.
     */
    @Override
    public void reset() {
        super.reset();
        // Guards the case where no window has been set yet.
        if (getGUI() != null) {
            ((GuiLeds) getGUI()).reset();
        }
    }

    @Override
    public void setWordSize(int wordSize) {
        if (wordSize == getWordSize()) {
            return;
        }
        super.setWordSize(wordSize);
        // A janela refaz os leds para o novo número de bits
        inPort.setBits(getWordSize());
        try {
            ((GuiLeds) getGUI()).setBaseElement(this);
        } catch (GException ex) {
        }
    }

    /**
     * Entrada que guarda a máscara dos bits conduzidos; uma mudança só da
     * máscara (um bit que passa a Z) também acorda o módulo.
     */
    private class LedsPort extends SInPort {
        private int mask;

        public LedsPort(String id, int nbits) {
            super(id, nbits);
        }

        @Override
        public void updateSignal(SSignal signal) {
            int old = mask;

            // The new mask is compared with the old one. A change in which bits are driven wakes
            // the module even when the value does not change.
            mask = getConn2PortValue(signal.getMask());
            super.updateSignal(signal);
            if (mask != old) {
                ModuleLeds.this.setModified();
            }
        }
    }
}
