/*
 * RAM with separate input and output data buses, a chip select and a write strobe. parseName
 * forces NBITS to 8, so setPorts builds a 256-word array with 8-bit address and data buses. While
 * CS is low, update stores DATA_IN whenever WR is low, at signal level rather than on an edge, and
 * then always drives DATA_OUT with the addressed word after delay. CS high puts DATA_OUT in
 * tristate. setValueAt and getValueAt give range-checked direct access to the array.
 */
package ist.ac.simulador.modules;

import ist.ac.simulador.confguis.GuiPromProperties;
import ist.ac.simulador.guis.GuiProm;
import ist.ac.simulador.nucleo.SEnPort;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SPort;
import ist.ac.simulador.nucleo.STristateOutPort;

import java.io.PrintWriter;
import java.io.StreamTokenizer;

public class ModuleMemoryTwoDataBusCsWr
	extends SModule
	implements IMemDefinition {
	/**
	 * One long per word, sized to memsize in setPorts.
	 */
	long memoria[];
	long memsize;
	/**
	 * Largest value setValueAt accepts: 255 for 8 bits.
	 */
	long maxword;
	SEnPort dataInBus;
	STristateOutPort dataOutBus;
	SEnPort addressBus;
	SEnPort enableSignal;
	SEnPort nReadSignal;
	SEnPort nWriteSignal;

	public ModuleMemoryTwoDataBusCsWr(String s, String config) {
		super(s.equals("") ? "RAM" : s, config);
		reset(); 

		//Initialize the configuration Gui (Popup Window)
		guiInit();

		//Initialize the Canvas Window
		setGui();
		
	}


	protected void guiInit() {

		GuiPromProperties configGui = new GuiPromProperties();

		setConfigGui(configGui);

		configGui.setElement(this);
	}


	protected void setGui() {
		
		GuiProm gui = new GuiProm();
		try {
			gui.setBaseElement(this);
			setGUI(gui);
		}
		catch (Exception e) {
		}
	}
	@Override
	protected void parseName(String s) {
		super.parseName(s);
		// The word size read by the superclass is overridden, and config is rebuilt so it matches;
		// for example, delay 10 gives "8@10".
		NBITS = 8;
		config = NBITS+"@"+delay;
	}


	@Override
	public void setPorts() throws SException {
		// With NBITS 8 this gives 256 positions, addressable 0..255 by the 8-bit address bus.
		memsize = (long) Math.pow(2, NBITS);
		maxword = (long) Math.pow(2, NBITS) - 1;
		memoria = new long[(int) memsize];
		
		int nAddressBits = NBITS; //Tamanho dos canais de endereco
		int nDataBits = NBITS; //Tamanho dos canais de dados
		buildAddressBus(nAddressBits);
		buildDataBus(nDataBits);
		setControl();
	}

	protected void setControl() throws SException {
		addPort(enableSignal = new SEnPort("CS", 1), SPort.Format.CIRCLE);
		addPort(nWriteSignal = new SEnPort("WR", 1), SPort.Format.CIRCLE);
	}

	protected void buildDataBus(int nDataBits) throws SException {

		addPort(
			dataOutBus = new STristateOutPort("DATA_OUT", nDataBits));
		addPort(
			dataInBus = new SEnPort("DATA_IN", nDataBits));
	}
	protected void buildAddressBus(int nAddressBits) throws SException {
		addPort(
			addressBus =
				new SEnPort("A" + Integer.toString(nAddressBits - 1) + "..A0", nAddressBits));
	}

	/**
	 * No private properties are written, so the memory contents are not persisted here.
	 */
	@Override
	protected void savePrivateProperties(PrintWriter w) {
	}
	@Override
	protected void loadPrivateProperties(StreamTokenizer in)
		throws Exception {
	}


	/*
	 * IMemDefinition Interface
	 */
	public void setBaseAddress(long base){ ;  //nothing!!!
	}
	public long getBaseAddress(){
		return 0;
	}
	public long getLastAddress(){
		return memsize-1;
	}
	public int getDataBits(){
		return NBITS; 
	}
	public int getAddressBits(){
		return NBITS;
	}
	public void setDataBits(int nbits){	;  //nothing!!!
	}
	public void setAddressBits(int nbits){ ; //nothing!!!
	}

	//Para dados maiores que o banco suportavel, nao ha excepcao!!!  
	public void setValueAt(long address, long value) { //valores long!!  
		// An address outside 0..memsize-1 or a value above maxword is ignored without any error.
		if (address >= 0 && address <= memsize-1 && value <= maxword) 
			memoria[(int) address] = value;
		else
			; //invalid address or value: ignored
	}
	public long getValueAt(long address) { //valores long!!
		// Returns -1 for an address outside 0..memsize-1.
		if (address >= 0 && address <= memsize-1)
			return memoria[(int) address]; 
		else
			 //invalid address
			return -1;
	}
	
	
	///////////////////////////////////////////////////
	protected void writeData () throws SException {
		int address;
		address = addressBus.getSignalValue();
		memoria[address] = dataInBus.getSignalValue();
	}
	protected void readData () throws SException {
		int address;
		address = addressBus.getSignalValue();
		// The output is switched out of tristate before the delayed value is scheduled.
		dataOutBus.setModeActive();
		dataOutBus.setDelayedSignalValue((int)memoria[address], delay);
	}

	@Override
	public void update() {
		try {
			if (enableSignal.getSignalValue()==1){  //memory disable
				// While disabled nothing is written, and the output floats after delay.
				dataOutBus.setModeTristate(delay);
			}
			else {
				// With WR low, DATA_IN is stored on every update. The read that follows then
				// drives DATA_OUT with that same value, so the output follows the input during a
				// write.
				if (nWriteSignal.getSignalValue() == 0) {
					writeData();
				}
				readData();
			}		
		}
		catch (SException ex) {
			// Errors are printed to standard output and the update ends without rethrowing.
			System.out.println("ModuleMemoryTwoDataBusCsWr: " + ex.toString());
		}
	}

}
