package ist.ac.simulador.modules;

import ist.ac.simulador.application.Gui;
import ist.ac.simulador.confguis.GuiHexaDisplayProperties;
import ist.ac.simulador.guis.GuiRam;
import ist.ac.simulador.nucleo.SEnPort;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInOutPort;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SPort;

/**
 * Memory Bank module: a memory organized in 8 bits words that can be
 * accessed one byte at a time or as 16 bits words, split over an even
 * (DATA_P) and an odd (DATA_I) data bus. When read, it waits a few cycles
 * and then responds with the required data.
 */
public class ModuleMemoryBankCsRdWr
    extends SModule
    implements IMemDefinition {
    /** 
	 * Data width in bits.
	 */
    protected int nDataBits = 16;

    /** 
	 * Address size in bits. The memory has 2<sup>AddressBits</sup>
	 * positions.
	 */
    protected int nAddressBits;

    /** 
	 * Memory response delay given as number of simulator cycles.
	 */
    protected int readDelay = 3;

    /** 
	 * Matrix that stores the memory data.
	 */
    protected int[] memoria;

    /** 
	 * Number of memory positions.
	 */
    protected int memsize; //n de palavras

    /** 
	 * Maximum value that can be written in each position.
	 */
    protected int maxGuiWord; //valor maximo possivel no gui

    /** 
	 * BUS containing the data that is read or written. 
	 */
    protected SInOutPort[] dataBus;

    /** 
	 * BUS containing the address of the current memory position.
	 */
    protected SInPort addressBus;

    /** 
	 * Signal that selects the access type. It works as follows:<P>
	 * 0 = word access<br> 1 = byte access<br>
	 */
    protected SInPort byteAddress;

    /** 
	 * Control signal which selects the read mode, active low.
	 */
    protected SEnPort nRead;

    /** 
	 * Control signal which selects the write mode, active low.
	 */
    protected SEnPort nWrite;

    /** 
	 * Chip select signal, active low.
	 */
    protected SEnPort chipSelect;

    /**
	 * Constructor of the memory bank component.
	 */
    public ModuleMemoryBankCsRdWr(String name, String config) {
        super(name.equals("") ? "MemBank" : name, config);
        reset();
        guiInit();
        setGui();
    }

    /**
	 * The superclass requires a configuration panel for the component.
	 * Construct it and set it to be seen in the application. Call this method
	 * in the class constructor.
	 */
    protected void guiInit() {
        GuiHexaDisplayProperties configGui = new GuiHexaDisplayProperties();
        configGui.setElement(this);
        setConfigGui(configGui);
    }

    protected void setGui() {
        GuiRam gui = new GuiRam();
        try {
            gui.setBaseElement(this);
            setGUI(gui);
        } catch (Exception e) {
        }
    }

    @Override
    public void setPorts() throws SException {
        nDataBits = 16;
        nAddressBits = NBITS;
        // The memory has 2^NBITS byte positions; e.g. NBITS = 16 gives 65536 positions, with the
        // last address at 65535.
        memsize = (int) Math.pow(2, nAddressBits);
        // This is 2^8 = 256, the upper bound that setValueAt checks values against.
        maxGuiWord = (int) Math.pow(2, 8); //hardcoded!!!!!
        memoria = new int[memsize];

        //Set address and data buses
        addPort(
            addressBus =
                new SInPort(
                    "A" + Integer.toString(getWordSize() - 1) + "..A0",
                    NBITS));
        addPort(byteAddress = new SInPort("BA", 1));
        dataBus = new SInOutPort[2];
        // Index 0 is the even-address bus and index 1 the odd one, so address&1 selects the bus
        // for a byte access.
        addPort(dataBus[0] = new SInOutPort("DATA_P", 8));
        addPort(dataBus[1] = new SInOutPort("DATA_I", 8));

        // Subclasses override this to register only some of RD, WR and CS. Port fields they skip
        // stay null, so those subclasses also override update().
        setControlPorts();
    }

    protected void setControlPorts() throws SException {
        addPort(nRead = new SEnPort("RD", 1), SPort.Format.CIRCLE);
        addPort(nWrite = new SEnPort("WR", 1), SPort.Format.CIRCLE);
        addPort(chipSelect = new SEnPort("CS", 1), SPort.Format.CIRCLE);
    }

    /**
	 * Store the data. A word access to an odd address raises an
	 * <em>SInvalidAddressException</em>.
	 */
    protected void writeData() throws SException {
        int address;
        address = addressBus.getSignalValue();
        // A byte access uses one bus chosen by address parity; e.g. address 5 gives 5&1 = 1, so
        // DATA_I is used.
        if (byteAddress.getSignalValue() == 1){
       	   memoria[address] = dataBus[address&1].getSignalValue();
        }
        else {
			// A word covers address (DATA_P) and address+1 (DATA_I), so it must start even; e.g.
			// address 4 uses bytes 4 and 5.
			if ((address&1) != 0)
                throw new SInvalidAddressException();
			memoria[address] = dataBus[0].getSignalValue();
            memoria[address+1] = dataBus[1].getSignalValue();
        }
    }
    
    /**
	 * Read the data from the memory. A word access to an odd address raises an
	 * <em>SInvalidAddressException</em>.
	 */
    protected void readData() throws SException {
        int address;
        address = addressBus.getSignalValue();
        if (byteAddress.getSignalValue() == 1){
       	   // The port becomes an output before it is driven, and the value appears readDelay
       	   // cycles later (3 by default).
       	   dataBus[address&1].setModeOutput();
       	   dataBus[address&1].setDelayedSignalValue(memoria[address], readDelay);
        }
        else {
			if ((address&1) != 0)
                throw new SInvalidAddressException();
       	   dataBus[0].setModeOutput();
       	   dataBus[1].setModeOutput();
       	   dataBus[0].setDelayedSignalValue(memoria[address],readDelay);
       	   dataBus[1].setDelayedSignalValue(memoria[address+1],readDelay);
        }
    }

    protected void setDataBusWriting() throws SException {
        // Both halves go back to input so the bank stops driving the buses.
        dataBus[0].setModeInput(2);
        dataBus[1].setModeInput(2);
    }

    public final class SInvalidAddressException extends SException {
        public SInvalidAddressException() {
            super("Invalid address: Word access to an odd address");
        }

        public SInvalidAddressException(String msg) {
            super(msg);
        }
    }

    @Override
    public void update() {
        try {
            // The bank is idle when CS is high or when RD and WR are both high. If WR has just
            // changed while CS is still low, this is the end of a write pulse, and the data is
            // latched now. The write is skipped while DATA_P is still driven by a read.
            if ((chipSelect.getSignalValue() == 1) || 
            		((nRead.getSignalValue() == 1) && (nWrite.getSignalValue() == 1))) {  //disabled, but pre-charge data bus 
                if ((chipSelect.getSignalValue() == 0) && (nWrite.isChanged()) && (dataBus[0].isOutput() == false)){
                	writeData();
                }
                setDataBusWriting(); 
                setEnable(false);
            }
            else {
                setEnable(true);
                // With RD low the bank drives the buses. Otherwise WR is low, the buses stay
                // inputs, and nothing is stored until WR rises.
                if (nRead.getSignalValue() == 0) {
                    readData();
                }
                else {
                    setDataBusWriting();
                }
            }
        }
        catch (SException ex) {
            // Errors, including a word access to an odd address, are only logged. Memory is left
            // unchanged and the simulation continues.
            dbgErrorMsg("MemBank: " + ex.toString());
        }
    }

    /**
	 * Override the reset method to re-initialize the memory data.
	 */
    @Override
    public void reset() {
        super.reset();
        // Reset discards all contents and uses the memsize in effect at the time.
        memoria = new int[memsize];
        if (getGUI() != null)
            ((Gui) getGUI()).reset();
    }

    /*
	 * IMemDefinition Interface
	 */
    public void setBaseAddress(long base) {
        ; //nothing!!!
    }

    public long getBaseAddress() {
        return 0;
    }

    public long getLastAddress() {
        return memsize - 1;
    }

    public int getDataBits() {
        // Each position holds one byte even though the two buses together carry 16 bits.
        return 8;
    }

    public int getAddressBits() {
        return this.nAddressBits;
    }

    public void setDataBits(int nbits) {
        ; //nothing!!!
    }

    public void setAddressBits(int nbits) {
        ; //nothing!!!
    }

    //Para dados maiores que o banco suportavel, nao ha excepcao!!!
    public void setValueAt(long address, long value) { //valores long!!  
        // An address out of range or a value above maxGuiWord is silently ignored, and the value
        // is never masked.
        if (address >= 0 && address <= memsize - 1 && value <= maxGuiWord)
            memoria[(int) address] = (int) value;
    }

    public long getValueAt(long address) { //valores long!!
        // -1 signals an address outside 0..memsize-1.
        if (address >= 0 && address <= memsize - 1)
            return memoria[(int) address];

        //invalid address
        return -1;
    }
}
