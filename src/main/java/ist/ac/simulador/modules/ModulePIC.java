package ist.ac.simulador.modules;

import ist.ac.simulador.nucleo.SEdgeTriggerPort;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SOutPort;
import ist.ac.simulador.nucleo.STristateOutPort;

import java.util.StringTokenizer;

/**
 * This class simulates a PIC controller
 */
public class ModulePIC extends SModule {

    /** Number of interrupt ports */
    protected int NInts;

    /** Address of the interrupt table */
    protected int InterruptTableAddress;

    /** bit mask for the address to read/write */
    protected int NBITSMask;
    private STristateOutPort addressPort; // Data out

    private SEdgeTriggerPort[] interrupts; // External interrupts

    private SInPort intAck; // Interrupt ack

    private SOutPort interrupt; // CPU interrupt

    private boolean serving = false;

    private int intNumber = 0;

    private int delay = 3;

    private int intdelay = 2;

    /**
     * Constructor
     * 
     * @param name
     *            name of the module (format -> PIC <number_of_int_ports>
     *            <word_size> <adr_of_int_table>)
     */
    public ModulePIC(final String name, final String config) {
        super("PIC " + name, config);
        if (name.startsWith("PIC")) {
            setName(name);
        }
    }

    /**
     * Parses the name of the module: number of interrupts, word size and
     * address of the interrupt table (hexadecimal)
     * 
     * @param name
     *            name of the module
     */
    @Override
    protected void parseName(final String name) {
        // Defaults are set first, so a missing token keeps its default and a bad token falls back
        // on its own without affecting the others.
        NInts = 4;
        InterruptTableAddress = 0xfe00;
        NBITS = 16;
        final StringTokenizer st = new StringTokenizer(name);
        if (st.hasMoreTokens()) {
            try {
                NInts = Integer.parseInt(st.nextToken());
            } catch (final NumberFormatException e) {
                NInts = 4;
            }
        }
        if (st.hasMoreTokens()) {
            try {
                NBITS = Integer.parseInt(st.nextToken());
            } catch (final NumberFormatException e) {
                NBITS = 16;
            }
        }
        if (st.hasMoreTokens()) {
            try {
                // The table address is parsed as hexadecimal, e.g. "fe00" gives 0xfe00.
                InterruptTableAddress = Integer.parseInt(st.nextToken(), 16);
            } catch (final NumberFormatException e) {
                InterruptTableAddress = 0xfe00;
            }
        }

        // Bit mask of the configured word width, e.g. NBITS 16 gives 0xFFFF; it keeps the vector
        // address within the bus width.
        NBITSMask = (1 << NBITS) - 1;
    }

    /**
     * Sets all the ports of the module
     * 
     * @exception SException
     */
    @Override
    public void setPorts() throws SException {
        addPort(addressPort = new STristateOutPort("Address", NBITS));
        // The address bus starts tristated, so the PIC drives it only while an interrupt is being
        // acknowledged.
        addressPort.setModeTristate(2);
        interrupts = new SEdgeTriggerPort[NInts];
        for (int i = 0; i < NInts; i++) {
            interrupts[i] = new SEdgeTriggerPort("Int" + i, 1);
            addPort(interrupts[i]);
        }
        addPort(intAck = new SInPort("IntA", 1));
        addPort(interrupt = new SOutPort("INT", 1));
    }

    /**
     * Raises the CPU interrupt for the first active interrupt line and, on
     * acknowledge, puts the interrupt table entry address on the address bus
     */
    @Override
    public void update() throws SException {
        // Lines are scanned from Int0 upwards, so the lowest-numbered active line wins; intNumber
        // is kept for the acknowledge.
        if (!serving) {
            intNumber = 0;
            while (intNumber < NInts) {
                if (interrupts[intNumber].getSignalValue() > 0) {
                    serving = true;
                    interrupt.setDelayedSignalValue(1, intdelay);
                    return;
                }
                intNumber++;
            }
        } else {
            if (intAck.getSignalValue() > 0) { // serve the interrupt
                interrupt.setDelayedSignalValue(0, intdelay);
                addressPort.setModeActive();
                // Addition binds tighter than &, so this is (table + line) masked, e.g. 0xfe00 + 2
                // gives 0xfe02.
                addressPort.setDelayedSignalValue(InterruptTableAddress
                    + intNumber & NBITSMask, delay);
            } else {
                // Once the acknowledge drops, the bus is released and the next update scans the
                // lines again.
                addressPort.setModeTristate(2);
                serving = false;
            }
        }
    }
}
