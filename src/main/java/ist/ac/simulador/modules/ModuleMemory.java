package ist.ac.simulador.modules;

import ist.ac.simulador.confguis.GuiRamProperties;
import ist.ac.simulador.guis.GuiProm;
import ist.ac.simulador.nucleo.SEnPort;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SPort;
import ist.ac.simulador.nucleo.STristateOutPort;

import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.StringTokenizer;

public class ModuleMemory extends SModule implements IMemDefinition {
	int nAddressBits;
	long memoria[];
	long memsize;
	long maxword;
	SPort dataBus;
	SInPort addressBus;
	SEnPort enableSignal;
	SEnPort nReadSignal;

	public ModuleMemory(String name, String config){
	  super(name, config);
	  guiInit();
	  setGui();
	}

	protected void guiInit(){
	  GuiRamProperties configGui = new GuiRamProperties();
	  setConfigGui(configGui);
	  configGui.setElement(this);
	}

	protected void setGui(){
	  reset();
	  GuiProm gui = new GuiProm();
	  try{
	  	gui.setBaseElement(this);
		setGUI(gui);
	  }catch(Exception e){};
	}

	/**
	 * The name is "<address bits>x<rest>". For "10x8@5" that gives 10 address bits, and "8@5" goes
	 * to super.parseName. A missing or negative address count falls back to NBITS, and a
	 * non-numeric one throws NumberFormatException. config is then rebuilt in the same format.
	 */
	protected void parseName(String s){
	  StringTokenizer st = new StringTokenizer(s, "x");
	  if (st.hasMoreTokens())
		nAddressBits = Integer.parseInt(st.nextToken());
	  else
		nAddressBits = -1;
	  if (st.hasMoreTokens())
		super.parseName(st.nextToken());
	  else
		super.parseName("");
	  if (nAddressBits < 0) nAddressBits = NBITS;
	  config = nAddressBits+"x"+NBITS+"@"+delay;
	}

	public void setPorts() throws SException {
	  // 10 address bits give 1024 words; NBITS 8 gives maxword 255.
	  memsize = (long)Math.pow(2, nAddressBits);
	  maxword = (long)Math.pow(2, NBITS)-1;
	  memoria = new long[(int)memsize];
	  buildAddressBus(nAddressBits);
	  buildDataBus(NBITS);
	}

	protected void addEnable() throws SException {
	  addPort(enableSignal = new SEnPort("CS", 1), SPort.Format.CIRCLE);
	}

	protected void addRead() throws SException {
	  addPort(nReadSignal = new SEnPort("RD", 1), SPort.Format.CIRCLE);
	}

	protected void buildDataBus(int nDataBits) throws SException {
	  addPort(dataBus = new STristateOutPort("DATA", NBITS));
	}

	protected void buildAddressBus(int nAddressBits) throws SException {
	  addPort(addressBus = new SInPort("ADDRESS", nAddressBits));
	}

	protected void savePrivateProperties(PrintWriter w){
	}

	protected void loadPrivateProperties(StreamTokenizer in) throws Exception {
	}

	public void setBaseAddress(long base){}

	public long getBaseAddress(){
	  return 0;
	}

	public long getLastAddress(){
	  return 0;
	}

	public int getDataBits(){
	  return NBITS;
	}

	public void setAddressBits(int nbits){
	  if ( nAddressBits == nbits)
		return;
	  // Changing the width allocates a new zeroed array, discarding the contents.
	  nAddressBits = nbits;
	  memsize = (long)Math.pow(2, nAddressBits);
	  memoria = new long[(int)memsize];
	  addressBus.setBits(nAddressBits);
	  config = nAddressBits+"x"+NBITS+"@"+delay;
	  setGui();
	}

	public void setDataBits(int nbits){
	  if (NBITS == nbits)
		return;
	  // Stored words are kept, even if wider than the new maxword.
	  NBITS = nbits;
	  maxword = (long)Math.pow(2, NBITS)-1;
	  dataBus.setBits(NBITS);
	  config = nAddressBits+"x"+NBITS+"@"+delay;
	  setGui();
	}

	public int getAddressBits(){
	  return nAddressBits;
	}

	public void setValueAt(long address, long value){
	  // Out-of-range addresses and values above maxword are dropped silently.
	  if (address >= 0 && address <= memsize-1 && value <= maxword)
		memoria[(int)address] = value;
	}

	public long getValueAt(long address){
	  // -1 marks an address outside the memory.
	  if (address >= 0 && address <= memsize-1)
		return memoria[(int)address];
	  else
		return -1;
	}

	public void update(){
	  try{
		// CS and RD are active low, and a port that was never added counts as asserted. When
		// either is high, the bus is released after delay.
		if ((enableSignal != null && enableSignal.getSignalValue() == 1) ||
			(nReadSignal != null && nReadSignal.getSignalValue() == 1) ){
			((STristateOutPort)dataBus).setModeTristate(delay);
			setEnable(false);
		}else{
		  setEnable(true);
		  long address = 0L;
		  address = addressBus.getSignalValue();
		  // The address bus has nAddressBits bits, so its value is expected to index inside
		  // memoria.
		  long data = memoria[(int)address];
		  ((STristateOutPort)dataBus).setModeActive();
		  dataBus.setDelayedSignalValue((int)data, delay);
		}
	  }catch(SException ex){ System.out.println("ModuleMemory: " + ex.toString()); }
	}

	public void reset(){
	  super.reset();
	  dataBus.reset();
	}
	
}
