/*
 * NOR gate built on ModuleGate: update ORs every input starting from the inherited neutral, then
 * inverts and masks to the word width. For example, at width 4 the inputs 0001 and 0100 OR to
 * 0101, which gives 1010.
 */
package ist.ac.simulador.modules;

import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SPort;
import ist.ac.simulador.nucleo.SSignalConflictException;

public class ModuleNOR extends ModuleGate {
	/**
	 * Set after the ModuleGate constructor returns, from the word size at that point; setWordSize
	 * recomputes it afterwards.
	 */
	private int  validMask = (int) Math.pow(2,getWordSize())-1;

	public ModuleNOR(String name,String config)	{
		super(name.equals("")?"NOR":name,config);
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
	protected  int operation(int a, int b) {		return a|b; } 




	@Override
	public void update() throws SSignalConflictException {  
    int result=neutral; // result of combinatorial function
    for (int i=0;i!=nEntries;i++)
      result = operation(result,inPort[i].getSignalValue());
		result = ~result & validMask;
    outPort.setDelayedSignalValue(result,delay);

  }


}
