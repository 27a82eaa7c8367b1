package ist.ac.simulador.modules;

/**
 * An object of this class contains the values of the operators of an input,
 * including the address if needed.
 * When a src or dst field is a pointer, the value of the pointer is obtained and
 * the address is set for later use.
 */

public class Operators {
	
	public static final int DST=0;
	public static final int SRC=1;
	/**
	 * As deRefIndex, INVALID means neither operand is read through memory.
	 */
	public static final int INVALID=2;
	
	int deRefIndex;
	int deRefCount;
	
	int address;
	
	int values[] = new int[2];
	
	boolean resultValid=false;
	
	// operators with no dereference pending
	public Operators() {
		deRefIndex=INVALID;
		deRefCount=0;
	}
	
	public Operators(int valueAtDest, int valueAtSrc, int indirectionLevel, int dereferences) {
		values[0]=valueAtDest;
		values[1]=valueAtSrc;	
		deRefCount=dereferences;
		deRefIndex=indirectionLevel;
		// The address starts as the pointer held by the dereferenced operand.
		if(deRefIndex!=INVALID) address=values[deRefIndex];
	}
	
	public int getAddress() { return address; }
	public int getValue(int indirectionLevel) { return values[indirectionLevel]; }
	public int getResult() { return values[DST]; }
	/**
	 * Either result setter marks the result valid.
	 */
	public void setResult(int result) { values[DST]=result; resultValid=true; }
	
	public void setValueFromStack(int value){
		values[SRC]=value;
	}
	
	public void setResultAddress(int addr) { address=addr; resultValid=true; }
	
	public boolean hasResult() { return resultValid;}
	
	public boolean dstIsMem() { return (deRefIndex==DST);}

	public boolean srcIsMem(){ return (deRefIndex==SRC);}
	
	public boolean needsDeRef() { return deRefCount>0; }
	
	/**
	 * Replaces the pointer with the fetched value and keeps the pointer in address. Repeated calls
	 * chain, each using the new value as the next pointer. deRefIndex must be DST or SRC, since
	 * index 2 is out of range.
	 */
	public void deRefValue(int val) { 
		address=values[deRefIndex];
		values[deRefIndex]=val;
		deRefCount--;
	}

	// return the current value of the field being dereferenced
	public int getDeRefAddress() { return values[deRefIndex];}

}
