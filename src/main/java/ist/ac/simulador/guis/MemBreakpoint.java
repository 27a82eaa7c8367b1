package ist.ac.simulador.guis;

import ist.ac.simulador.modules.IMemDefinition;
import ist.ac.simulador.nucleo.IBreakpoint;

/**
 * Class for Memory dependent Breakpoints.
 */
public class MemBreakpoint implements IBreakpoint{

	/** String signs for representing several relations */
	final static String[] signs ={"==", "!=", ">", "<", ">=", "<="};	

	/** Possible relations between data in a position of the memory 
	 * and the value stored */
	final static int EQUAL=0,NOTEQUAL=1,MORE=2,LESS=3,MOREEQ=4,LESSEQ=5;

	boolean breaked=false;

	/** Result of the last check: the breakpoint fires when it becomes true */
	boolean oldresult=false;

	/** Value set in the breakpoint */
	long value;

	/** IMemDefinition associated */
	IMemDefinition element;

	/** Address associated */
	long address;
	
	/** Relation chosen */
	int sign;


	/** 
	 * Constructor.
	 * @param element IMemDefinition associated 
	 * @param address Address associated 
	 * @param value Value set in the breakpoint 
	 * @param sign Relation chosen
	 */
	public MemBreakpoint(IMemDefinition element,long address,long value,int sign){
		this.element=element;
		this.address=address;
		this.value=value;
		this.sign=sign;
	}


	/**
	 * Returns true if the breakpoint is to be activated.
	 *
	 */
	public boolean isActive(){
		boolean result=false;
		// if active returns true, otherwise false
		long sig=element.getValueAt(address);

		// sign is expected to be one of the relation constants. Any other value leaves result
		// false.
		switch(sign){
			case EQUAL: result=(sig==value);break;
			case NOTEQUAL: result=(sig!=value);break;
			case MORE:  result=(sig>value);break;
			case LESS:  result=(sig<value);break;
			case LESSEQ:result=(sig<=value);break;
			case MOREEQ: result=(sig>=value);break;
		}

	if(oldresult==result) return false;
	else{oldresult=result;return result;} 	
	}

	/**
	 * Gives a right justified representation of a string with the specified width.
	 * @param text String to justify
	 * @param width desired width
	 * @return Justified String
	 */

	private String rightJustify(String text, int width) {
	    	for(int i = width - text.length(); i > 0; i--){
	      		text = "0" + text;
		}
	    	return text.toUpperCase();
	}


	/**
	 * Returns a String representation of the object.
	 * @return String representation
	 */
	public String toString(){
		// Address and value print as unpadded lowercase hex. For example, address 0x1F, value 0x10
		// and sign 0 give "Break when [1f]==10".
		return "Break when ["+Long.toHexString(address)+"]"+signs[sign]+Long.toHexString(value);
	}



}
