/*
 * Inverter that reads only its first input, inverts it and masks it to the word width. For
 * example, at width 3 the input 101 gives 010.
 */
package ist.ac.simulador.modules;

import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SPort;

public class ModuleNOT extends ModuleGate  {
	private int validMask = (int) Math.pow(2,getWordSize())-1;


	public ModuleNOT(String name,String config)	{
		super(name.equals("")?"NOT":name,config);
	}

	@Override
	public void setPorts() throws SException {
		super.setPorts();
		outPort.setFormat(SPort.Format.CIRCLE);	
	}
	
	@Override
	public void setWordSize(int wordSize) { 
		super.setWordSize( wordSize);
		validMask = (int) Math.pow(2,getWordSize())-1;
	}


	@Override
	protected  int operation(int a, int b) {		return -1; } 


	@Override
	public void update() throws SException {  
		int result;
		// The mask clears the high bits that ~ sets.
		result = ~inPort[0].getSignalValue() & validMask;
		outPort.setDelayedSignalValue(result, delay);
  }

}
