package ist.ac.simulador.modules;

import ist.ac.simulador.application.Gui;
import ist.ac.simulador.assembler.IParser;
import ist.ac.simulador.assembler.pepe8.Instruction;
import ist.ac.simulador.assembler.pepe8.pepas;
import ist.ac.simulador.confguis.GuiHexaDisplayProperties;
import ist.ac.simulador.guis.GuiPepe8;
import ist.ac.simulador.nucleo.IPortRun;
import ist.ac.simulador.nucleo.RunningEvent;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SOutPort;
import ist.ac.simulador.nucleo.SPort;
import ist.ac.simulador.nucleo.SSignalConflictException;

/**
 * This class simulates the Pepe8 processor
 */
public class ModulePepe8 extends SModule implements IPepe {
    /** Constants to indicate the state */
    protected final int PUTADDRESS = 0;

    /**
     * EXECUTE and GETDATA share the value 1. PUTADDRESS is 0, matching the initial state, so a
     * freshly reset machine only drives an address on its first step.
     */
    protected final int EXECUTE = 1;

    protected final int GETDATA = 1;

    /* Flag values definitions */
    public static final int fZ = 0x01;

    /**
     * Flag bits: Z is bit 0 and N is bit 1 of reg_flags.
     */
    public static final int fN = 0x02;

    /** Indicates that the code is being read from memory and the CPU is halted */
    protected boolean writingCode = false;

    protected int addressToRead;

    protected int indice;

    /**
     * Destination array filled by writeCode; element i receives the word at startAddress + i.
     */
    protected int[] mem;

    /** Number of bits in the data bus */
    protected int nDataBits;

    /** Number of bits in the address bus */
    protected int nAddressBits;

    /** Maximum address assessed by the processor */
    protected int MAXADDRESS;

    /** Maximum data value to be written to memory */
    protected int MAXDATA;

    /** Minimum time for action to take place */
    protected int delay = 2;

    /** Processor Registers */
    protected int reg_a;

    protected int pc;

    protected int reg_flags;

    /** Auxiliar values */
    protected int value; // Any value to be stored in some register

    protected SInPort nReset;

    protected SInPort clock1;

    protected SInPort data_in;

    protected SOutPort data_out;

    protected SInPort data_inst;

    protected SOutPort addr_inst;

    protected SOutPort addr_data;

    protected SOutPort nWr;

    protected int state = 0;

    protected int cod_state = 0;

    protected int opcode;

    protected ClockEvent clockEvent;

    protected int wrValue; // Auxiliar value

    /**
     * Constructor
     * 
     * @param name
     *            name of the module
     */
    public ModulePepe8(final String name, final String config) {
        super("Pepe8" + name, config);
        if ((name != null) && name.startsWith("Pepe8")) {
            setName(name);
        }

        // Graphic interface
        final GuiPepe8 gui = new GuiPepe8();
        reset();
        try {
            gui.setBaseElement(this);
            setGUI(gui);
        } catch (final Exception e) {
        }

        final GuiHexaDisplayProperties configGui = new GuiHexaDisplayProperties();
        configGui.setElement(this);
        setConfigGui(configGui);
    }

    /**
     * Sets all the ports of the module
     * 
     * @exception SException
     */
    @Override
    public void setPorts() throws SException {
        nDataBits = 8;
        nAddressBits = 8;
        // With 8 address and data bits both masks are 255 (0xFF).
        MAXADDRESS = (1 << nAddressBits) - 1; // mask to keep only valid
        // address bits
        MAXDATA = (1 << nDataBits) - 1; // mask to keep only valid data bits
        addPort(nReset = new SInPort("Reset", 1), SPort.Side.LEFT,
            SPort.Format.CIRCLE);
        addPort(clock1 = new SInPort("Clock", 1), SPort.Side.LEFT);
        addPort(data_in = new SInPort("DataIn", nDataBits));
        addPort(data_out = new SOutPort("DataOut", nDataBits));
        // The 12-bit instruction word holds a 4-bit opcode over an 8-bit operand. Echo runs
        // whenever it changes, before the clock edge executes it.
        addPort(data_inst = new SInPort("Inst", 12,
            new Echo())); // 4 OPCODE + 8 address
        addPort(addr_data = new SOutPort("Addr_data", nAddressBits));
        addPort(addr_inst = new SOutPort("Addr_inst", nAddressBits));
        addPort(nWr = new SOutPort("WR", 1), SPort.Format.CIRCLE);
    }

    /**
     * Sets the state of the clock Pepe8 has no separate clock
     */
    @Override
    public void setClockState(final boolean enabled) {
        // Pepe8 is stepped only by the Clock port, so these clock controls throw.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Pepe8 has no separate clock
     */
    @Override
    public void setStartClock() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Port run event to be executed when the instruction bus changes
     */
    protected class Echo implements IPortRun {
        @Override
        public void run(final int signalValue) {
            try {
                // Decodes the word as it arrives: the low 8 bits go on the data address bus, and
                // an opcode of 2 in the top bits marks a write. For example, 0x2A5 gives address
                // 0xA5, wrValue 0, and reg_a driven on DataOut.
                if (!writingCode) { // Only while the CPU is running
                    // put the address on the data bus
                    addr_data.setDelayedSignalValue(signalValue
                        & ((1 << nAddressBits) - 1), delay);
                    // Put the read or write
                    wrValue = (signalValue >> nAddressBits) == 2 ? 0 : 1;
                    if (wrValue == 0) {
                        data_out.forceDelayedSignalValue(reg_a, delay);
                    }
                }
            } catch (final SException ex) {
                System.out.println("pepe : " + ex.toString());
            }
        }
    }

    /**
     * Resets the state of the CPU
     */
    protected void resetCpu() {
        data_inst.setActive(true);
        state = 0;
        reg_a = 0;
        reg_flags = 0;
        pc = 0;
        // wrValue 1 means read; nWR is driven low (0) only for a write.
        wrValue = 1; // to indicate a Read
    }

    /**
     * Reset the state of the module, the processor and initializes the
     * processor registers
     */
    @Override
    public void reset() {
        super.reset();
        resetCpu();
        if (getGUI() != null) {
            ((Gui) getGUI()).reset();
        }
        // Basic reset values
        if (clockEvent != null) {
            // Any earlier clock event is disabled before a fresh one replaces it.
            clockEvent.disable();
        }
        clockEvent = new ClockEvent();
    }

    @Override
    public IParser getParser() {
        return new pepas();
    }

    @Override
    public int getIP() {
        return pc;
    }

    @Override
    public int getEIS() {
        return pc;
    }

    @Override
    public int getPointer() {
        return getIP();
    }

    @Override
    public int getSP() { // Pepe8 does not have SP
        return 0;
    }

    @Override
    public int getSSP() {
        return 0;
    }

    @Override
    public int getUSP() {
        return 0;
    }

    @Override
    public int getREG(final int reg_index) {
        return reg_a;
    }

    @Override
    public int getAuxReg(final int reg_index) {
        return reg_a;
    }

    @Override
    public void setIP(final int ip) {
        // PC is kept within the address width, e.g. 0x1FF becomes 0xFF.
        pc = ip & MAXADDRESS;
    }

    @Override
    public void setSP(final int sp) { // no Stack Pointer for PEPE8
        // nothing needs to be done
    }

    @Override
    public void setSSP(final int ssp) { // no Stack Pointer for PEPE8
        // nothing needs to be done
    }

    @Override
    public void setUSP(final int usp) { // no Stack Pointer for PEPE8
        // nothing needs to be done
    }

    @Override
    public void setREG(final int reg_index, final int value) {
        // The register index is ignored because Pepe8 has the single register A.
        reg_a = value & MAXDATA;
    }

    @Override
    public void setAuxReg(final int reg_index, final int value) {
        // nothing needs to be done
    }

    @Override
    public int getFlags() {
        return reg_flags;
    }

    @Override
    public void setFlags(final int flags) {
        reg_flags = flags & MAXDATA;
    }

    @Override
    public void setFlag(final int flag) {
        reg_flags |= flag & MAXDATA;
    }

    @Override
    public void resetFlag(final int flag) {
        reg_flags &= ~(flag & MAXDATA);
    }

    @Override
    public boolean isFetching() {
        return true;
    }

    @Override
    public boolean isOn(final int address) {
        try {
            // An address of -1 matches any PC. The result is true only on a rising clock edge
            // while Reset is high and no code is being loaded; a signal conflict gives false.
            return ((address == -1) || (this.pc == address))
                && (nReset.getSignalValue() != 0) && clock1.isChanged()
                && (clock1.getSignalValue() == 1) && !writingCode;
        } catch (final SSignalConflictException e) {
            return false;
        }
    }

    /**
     * Returns the clock line
     */
    @Override
    public SInPort getClock() {
        return clock1;
    }

    /**
     * Return the address in memory where to place the code in the IDE's memory
     */
    @Override
    public int getStartAddress() {
        return 0;
    }

    /**
     * Return the first address where the interrupt base address is stored
     */
    @Override
    public int getIntBase() {
        return 0;
    }

    /**
     * Has debug interface?
     * 
     * @return True if it has a debug interface
     */
    @Override
    public boolean hasDebgInterface() {
        return true;
    }

    /**
     * Reads the code from the instruction memory into the given array
     * 
     * @param mem
     *            Array that receives the code
     * @param startAddress
     *            First address to read
     */
    @Override
    public void writeThisCode(final int mem[], final int startAddress) {
        writingCode = true;
        this.mem = mem;
        addressToRead = startAddress;
        indice = 0;
        cod_state = 0;
        // Halts the CPU (writingCode) and starts the code read one time unit later through the
        // clock event.
        onTime(clockEvent, 1);
    }

    public void writingCode(final boolean status) {
        writingCode = status;
    }

    @Override
    public boolean isWritingCode() {
        return writingCode;
    }

    @Override
    public int getAddressBits() {
        return nAddressBits;
    }

    @Override
    public int getDataBits() {
        return nDataBits;
    }

    // ===========================================
    // Update and Auxiliary Methods
    // ===========================================

    /**
     * Method to update the module according to its state: handles the reset
     * and advances the processor on the clock transitions
     */
    @Override
    public void update() {
        try {
            // Reset is active low and acts only on the change to 0, not on every update while it
            // is held low.
            if (nReset.isChanged() && (nReset.getSignalValue() == 0)) {
                resetCpu();
                return;
            }
            if ((nReset.getSignalValue() != 0) && clock1.isChanged()
                && !writingCode) {
                // On the rising edge nWR is released and the state machine steps. On the falling
                // edge nWR takes the read/write value Echo decoded.
                if (clock1.getSignalValue() == 1) { // only the rising clock
                    // transition
                    nWr.setDelayedSignalValue(1, delay);
                    // Finite State Machine
                    state = processState(state);
                } else { // Put write or read
                    nWr.setDelayedSignalValue(wrValue, delay);
                }
            }
        } catch (final SException ex) {
            System.out.println("pepe : " + ex.toString());
        }
    }

    // ================================
    // Low level processing
    // ===============================

    /**
     * Puts the desired address in the instruction Address bus
     * 
     * @param address
     * @throws SException
     */
    protected void putAddressOnInstBus(final int address) throws SException {
        addr_inst.setDelayedSignalValue(address, delay);
    }

    /**
     * Puts the desired address in the data Address bus
     * 
     * @param address
     * @throws SException
     */
    protected void putAddressOnDataBus(final int address) throws SException {
        addr_data.setDelayedSignalValue(address, delay);
    }

    /**
     * Reads the value on the data bus
     * 
     * @throws SException
     */
    protected int getDataFromDataBus() throws SException {
        // Prints a diagnostic when the data bus is read while nWR is low.
        if (nWr.getSignalValue() == 0) {
            System.out.println("Oops!!");
        }
        final int value = data_in.getSignalValue();
        return value;
    }

    /**
     * Reads the value on the instruction bus
     * 
     * @throws SException
     */
    protected int getDataFromInstBus() throws SException {
        return data_inst.getSignalValue();
    }

    /**
     * This class defines the event of this module, that is responsible to read
     * the instructions of the program from memory
     */
    class ClockEvent extends RunningEvent {
        /**
         * time stays -1 until the first perform; isOn is true only at the same simulation time as
         * the last perform.
         */
        long time = -1;

        @Override
        protected void perform() {
            writeCode();
            time = fSimulator.getTime();
        }

        public boolean isOn() {
            return time == fSimulator.getTime();
        }

        public boolean firstTime() {
            return time == -1;
        }
    }

    protected void writeCode() {
        // Loading stops once the word for MAXADDRESS is stored or the array is full; PC then
        // restarts at 0.
        if (((addressToRead > MAXADDRESS) && (cod_state != EXECUTE))
            || (indice >= mem.length)) {
            writingCode = false;
            pc = 0;
            cod_state = 0;
            return;
        }
        try {
            switch (cod_state) {
                // The first call only drives the address. Each later call stores the word fetched
                // for the previous address and then drives the next address, with 100 time units
                // between reads.
                case PUTADDRESS:
                    break;
                case EXECUTE:
                    mem[indice++] = getDataFromInstBus();
                    break;
                default:
                    return;
            }
            if (addressToRead > MAXADDRESS) {
                cod_state = PUTADDRESS;
                writeCode();
                return;
            }
            putAddressOnInstBus(addressToRead++);
            cod_state = 1; // switch to fetching
            onTime(clockEvent, 100);
        } catch (final SException ex) {
            System.out.println("pepe : " + ex.toString());
        }

    }

    // =================================================
    // High Level Processing
    // =================================================

    /**
     * Finite State Machine that advances the processor
     */
    protected int processState(int state) throws SException {
        // State 0 only drives the PC. Afterwards each rising edge takes the word fetched for the
        // previous PC, advances PC, executes, and drives the new PC.
        switch (state) {
            case PUTADDRESS:
                break;
            case EXECUTE:
                opcode = getDataFromInstBus();
                pc++;
                // opcode >> 8 is the top 4 bits of the 12-bit word; value 2 is the write, whose
                // bus work Echo already did, so registers and flags stay unchanged.
                if ((opcode >> 8) != 2) { // High part 2 is a write,
                    // which is handled by the Echo port event
                    if (Instruction.bracks[Instruction.codop2(opcode)]) {
                        value = getDataFromDataBus();
                    } else {
                        value = opcode & 0xFF;
                    }
                    execute(Instruction.codop2(opcode), value);
                }
                break;
            default:
                fSimulator.dbgMsg("CPU: Unknown state " + state);
                return -1;
        }
        putAddressOnInstBus(pc);
        return 1;
    }

    /**
     * Executes the actual operation
     * 
     * @param opcode
     *            operation code
     * @param value
     *            operand value
     */
    protected void execute(final int opcode, final int value) {
        // Add and subtract wrap to 8 bits, e.g. 0xF0 + 0x20 gives 0x10, and 0x05 - 0x10 gives
        // 0xF5. Jumps use the operand as the new PC.
        switch (opcode) {
            case 0:
            case 1:
                reg_a = value;
                break;
            case 3:
            case 4:
                reg_a += value;
                reg_a &= 0xFF;
                break;
            case 5:
            case 6:
                reg_a -= value;
                reg_a &= 0xFF;
                break;
            case 7:
            case 8:
                reg_a &= value;
                break;
            case 9:
            case 10:
                reg_a |= value;
                break;
            case 11:
                pc = value;
                break;
            case 12:
                if ((reg_flags & fZ) != 0) {
                    pc = value;
                }
                break;
            case 13:
                if ((reg_flags & fN) != 0) {
                    pc = value;
                }
                break;
            default:
                break;
        }
        // Z and N are recomputed from A after every opcode, including jumps and unknown codes.
        if (reg_a == 0) {
            reg_flags |= fZ;
        } else {
            reg_flags &= ~fZ;
        }
        if ((reg_a & 0x80) != 0) {
            reg_flags |= fN;
        } else {
            reg_flags &= ~fN;
        }
    }
}
