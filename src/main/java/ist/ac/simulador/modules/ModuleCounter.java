/*
 * Simulates an up/down counter with parallel load. On a rising CLOCK edge while EN is 1, PL=1
 * loads DATA; otherwise UP selects counting up or down with wraparound. TC flags that the count
 * has reached the last value for its direction. The value starts at -1 after reset, and the first
 * update drives OUT with 0 unless a clock edge has already set a value.
 */
package ist.ac.simulador.modules;

import ist.ac.simulador.confguis.GuiModuleProperties;
import ist.ac.simulador.nucleo.SDuplicateElementException;
import ist.ac.simulador.nucleo.SEnPort;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SOutPort;
import ist.ac.simulador.nucleo.SSignalConflictException;

/**
 * Contador.
 *
 */
public class ModuleCounter extends SModule {
    private SInPort clockPort;
    private SInPort upPort;
    private SInPort plPort;
    private SInPort dataPort;
    private SEnPort enPort;
    private SOutPort tcPort;
    private SOutPort outPort;
    /**
     * -1 marks that no value has been output since reset.
     */
    private int value = -1;
    private int maxValue;
    private int lastClockValue;
    private boolean sentZero;

    /**
     * Cria uma nova instância de ModuleCounter.
     *
     * @param name   Nome do contador.
     * @param config Número de bits do contador.
     */
    public ModuleCounter(String name, String config) {
        super(name.equals("") ? "Counter" : name, config);
        GuiModuleProperties configGui = new GuiModuleProperties();
        configGui.setElement(this);
        setConfigGui(configGui);
        // Computes maxValue before the ports exist, which is why setWordSize checks the ports for
        // null.
        setWordSize(getWordSize());
        reset();
    }

    @Override
    public void setWordSize(int wordSize) {
        super.setWordSize(wordSize);
        if (dataPort != null) {
            dataPort.setBits(wordSize);
        }
        if (outPort != null) {
            outPort.setBits(wordSize);
        }
        // Largest count for the width, e.g. 15 for 4 bits.
        maxValue = (int) Math.pow(2, this.getWordSize()) - 1;
    }

    @Override
    public void reset() {
        super.reset();
        value = -1;
        lastClockValue = 0;
        sentZero = false;
    }

    @Override
    public void setPorts() throws SDuplicateElementException {
        addPort(clockPort = new SInPort("CLOCK", 1));
        addPort(upPort = new SInPort("UP", 1));
        addPort(plPort = new SInPort("PL", 1));
        addPort(dataPort = new SInPort("DATA", getWordSize()));
        addPort(enPort = new SEnPort("EN", 1));
        addPort(tcPort = new SOutPort("TC", 1));
        addPort(outPort = new SOutPort("OUT", getWordSize()));
    }

    @Override
    public void update() throws SSignalConflictException {
        if (enPort.getSignalValue() == 1) {
            int clockSignalValue = clockPort.getSignalValue();
            // lastClockValue is refreshed only while EN is 1, so a clock that went high while the
            // counter was disabled counts as a rising edge at the first enabled update.
            if (clockSignalValue == 1 && lastClockValue == 0) // rising clock edge
            {
                // A load leaves TC at its previous value.
                if (plPort.getSignalValue() == 1) {
                    value = dataPort.getSignalValue();
                } else {
                    // With 3 bits counting up, 6 to 7 sets TC, and 7 wraps to 0 with TC cleared;
                    // counting down, 1 to 0 sets TC, and 0 wraps to 7.
                    int endValue = maxValue;
                    if (upPort.getSignalValue() == 1) {
                        value++;
                        if (value > maxValue) {
                            value = 0;
                        }
                    } else {
                        value--;
                        if (value < 0) {
                            value = maxValue;
                        }
                        endValue = 0;
                    }

                    if (value == endValue) {
                        tcPort.setDelayedSignalValue(1, delay);
                    } else {
                        tcPort.setDelayedSignalValue(0, delay);
                    }
                }
                outPort.setDelayedSignalValue(value, delay);
            }
            lastClockValue = clockSignalValue;
        }

        // Catches the -1 left by reset when no edge has set a value yet, so OUT starts at 0.
        if (value < 0) {
            value = 0;
            outPort.setDelayedSignalValue(value, delay);
        }
    }
}
