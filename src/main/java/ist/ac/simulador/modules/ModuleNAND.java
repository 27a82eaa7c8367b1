/*
 * NAND gate built on ModuleGate: update ANDs every input, starting from all ones, then inverts the
 * result and masks it to the word width. For example, at width 4 the inputs 1100 and 1010 AND to
 * 1000, which gives 0111.
 */
package ist.ac.simulador.modules;

import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SPort;
import ist.ac.simulador.nucleo.SSignalConflictException;

public class ModuleNAND extends ModuleGate  {
	private int validMask;

	public ModuleNAND(String name,String config)	{
		super(name.equals("")?"NAND":name,config);
		// All bits set, so the first AND keeps the first input unchanged.
		neutral=-1;
		validMask = (int) Math.pow(2,getWordSize())-1;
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
	protected  int operation(int a, int b) {		return a&b; } 




	@Override
	public void update() throws SSignalConflictException {  
    int result=neutral; // result of combinatorial function
    for (int i=0;i!=nEntries;i++)
      result = operation(result,inPort[i].getSignalValue());
		// The ~ also sets every bit above the width; the mask 2^width-1 clears them.
		result = ~result & validMask;
    outPort.setDelayedSignalValue(result,delay);
  }


}
