/*
 * Multiplexer whose number of inputs is a power of two, each input NBITS wide. parseName reads a
 * config of the form "NxB@D": for example, "8x4@10" gives 8 inputs of 4 bits and delay 10.
 * setPorts then creates log2(N) select ports, N inputs and one output. update builds an index from
 * the select bits and copies that input to OUT after delay. setWordSize resizes every data port
 * and rewrites config in the same format.
 */
package ist.ac.simulador.modules;

import ist.ac.simulador.confguis.GuiMuxProperties;
import ist.ac.simulador.nucleo.SDuplicateElementException;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SOutPort;
import ist.ac.simulador.nucleo.SSignalConflictException;

import java.util.StringTokenizer;

public class ModuleMux extends SModule {

	private SOutPort outPort;
	private SInPort inPorts[];	
	private SInPort selPorts[];	
	int numberOfInputs;

	public ModuleMux(String name, String config) {
		super(name.equals("")?"Multiplexer":name,config);		
		GuiMuxProperties configGui = new GuiMuxProperties();
		configGui.setElement(this);
		setConfigGui(configGui);	
	}
	

	@Override
	protected void parseName(String config)	{
		try {
			  	StringTokenizer tokens = new StringTokenizer(config,"@");
			  	if (!tokens.hasMoreTokens()) throw new Exception("Invalid configuration of the Multiplexer "
																																	+getName()+".");
				StringTokenizer tokens2 = new StringTokenizer(tokens.nextToken(),"x");															

				if (!tokens2.hasMoreTokens()) throw new Exception("The number of entries of the Multiplexer "
																																		 +getName()+" is missing.");
				// Non-numeric text throws NumberFormatException, which is caught below.
				numberOfInputs = new Integer((String)tokens2.nextToken()).intValue();
				// n & (n-1) clears the lowest set bit, so it is zero only when one bit is set. For
				// example, 8&7=0 is accepted, while 6&5=4 falls back to 4 inputs.
				if ((numberOfInputs&(numberOfInputs-1)) != 0)  { 
					System.err.println("Error: The number of entries is not multiple of 2. Using 4 entries."); 
					numberOfInputs = 4;
				}
				if (!tokens2.hasMoreTokens()) throw new Exception("The number of bits per entry of "+
																				"the Multiplexer "+
																				getName()+" is missing.");
				NBITS = new Integer((String)tokens2.nextToken()).intValue();
				if (!tokens.hasMoreTokens()) throw new Exception("The delay of the Multiplexer "+
																						getName()+" is missing.");
				delay =  new Integer((String)tokens.nextToken()).intValue();
		
		} catch (Exception e) {
					// Any missing or malformed field resets all three values, including ones
					// already parsed, to 4 inputs of 1 bit with delay 10.
					System.err.println("Error loading the Multiplexer: " + e.toString() + " "+
																 "Loading the default Multiplexer - 4 entries of 1 bit with 10 time units of delay.");
					numberOfInputs = 4;
					NBITS = 1;
					delay = 10;
		}		
		
	}



  @Override
  public void setPorts() throws SDuplicateElementException {  
		
		addPort(outPort = new SOutPort("OUT", getWordSize()));
	
		inPorts = new SInPort[numberOfInputs];
		  // Select inputs:
    int numberOfSelects = (int) (Math.log(numberOfInputs)/Math.log(2));
    // The select count above is log2 of the input count, computed with floating-point logs; for
    // example, 8 inputs give 3 selects.
    selPorts = new SInPort[numberOfSelects];
    int i;
    // Ports are added interleaved as SEL0, IN0, SEL1, IN1 and so on. The second loop keeps i to
    // add the remaining inputs.
    for (i=0; i!=numberOfSelects;i++)   {
      addPort(selPorts[i] = new SInPort("SEL" + Integer.toString(i),1));
			// Module Inputs
      addPort(inPorts[i] = new SInPort("IN" + Integer.toString(i),getWordSize())); 
    }
		for (; i!=numberOfInputs;i++)   
			// Module Inputs
      addPort(inPorts[i] = new SInPort("IN" + Integer.toString(i),getWordSize())); 
  }

  @Override
  public void update() throws SSignalConflictException {  
		int value = 0;
		// SEL0 is bit 0 of the index. For example, SEL1=1 and SEL0=0 give value 2, which selects
		// IN2.
		for (int i=0;i!=selPorts.length;i++)
			// Select Inputs
			  value |= selPorts[i].getSignalValue()<<i; 

		outPort.setDelayedSignalValue(inPorts[value].getSignalValue(),delay); 

  }




	

	public int getNumberOfInputs() {
		return numberOfInputs;	
	}


  /*
   * Change the number of bits per entry
   */
	@Override
	public void setWordSize(int wordSize) {
		// Ports are resized only on a real change. config is rebuilt, for example as "4x16@10" for
		// 4 inputs of 16 bits with delay 10.
		if (wordSize != getWordSize()) {
			super.setWordSize(wordSize);
			config = new String(Integer.toString(numberOfInputs)+"x"+
													Integer.toString(getWordSize())+"@"+
													Integer.toString(delay));
			int aux = getWordSize();
			for (int i=0;i!=numberOfInputs; i++)
				inPorts[i].setBits(aux);
			outPort.setBits(aux);
		}
	}
}
