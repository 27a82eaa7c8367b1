package ist.ac.simulador.modules;

import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SOutPort;

/**
 * ALU module. CULA bits 3-4 pick the group and the low bits pick the operator. The result goes to
 * BUSOUT and a 4-bit flag word goes to estado, both after delay.
 */
public class ModuleULA extends SModule {
	
	// selects the operation group
	protected final int controlmask=0x18;
	// Operations
	protected final int aritmetic=0x00;
	protected final int logical=   0x08;
	protected final int shift=     0x10;
	protected final int transf=    0x18;
	// Aritmetic
	protected final int aritmeticmask=7;    // [0..2]
	protected final int add=0;
	protected final int sub=1;
	protected final int addc=2;
	protected final int subb=3;
	protected final int dec=4;
	protected final int inc=5;
	protected final int decc=6;
	protected final int incc=7;
	// Logical
	protected final int logicalmask=3;      // [0..1]
	protected final int com=0;
	protected final int and=1;
	protected final int or=2;
	protected final int xor=3;
	// shift
	protected final int shiftmask=7;          // [0..2]
	protected final int shr=0;
	protected final int shl=1;
	protected final int shra=2;
	protected final int shla=3;
	protected final int ror=4;
	protected final int rol=5;
	protected final int rorc=6;
	protected final int rolc=7;

	// indexes for ZCNO
	protected final int OVERFord=0;
	protected final int NEGTFord=1;
	protected final int CARRYord=2;
	protected final int ZEROord=3;
	
	// flags for ZCNO
	protected final int OVERF=0x01;
	protected final int NEGTF=0x02;
	protected final int CARRY=0x04;
	protected final int ZERO=0x08;
	
	/**
	 * Flag word, rebuilt on every update(). Bit positions follow the *ord constants: overflow 0,
	 * negative 1, carry 2, zero 3.
	 */
	protected int iZCNO=0;  // Flags
	
	protected int wordmask;   // (2^NBITS)-1
	
	protected int delay=3;
	
	protected SInPort BUSA;
	protected SInPort BUSB;
	protected SInPort CARRYin;
	protected SInPort CULA;
	protected SOutPort BUSOUT;
	protected SOutPort estado;
	
	public ModuleULA(String name, String jarFile) {
		super("ULA:"+name,jarFile);
		// Keeps a name that already has the prefix as it is, so the prefix is not doubled.
		if (name.startsWith("ULA:")) setName(name);
		
	}

	@Override
	public void setPorts() throws SException {
		// calculate the word mask when we know nbits
		wordmask=(int) Math.pow(2.0,(double)NBITS) - 1;
		
		addPort(BUSA=new SInPort("BUSA",NBITS));
		addPort(BUSB=new SInPort("BUSB",NBITS));
		addPort(CARRYin=new SInPort("CARRYin",1));
		addPort(BUSOUT=new SOutPort("BUSOUT",NBITS));
		addPort(CULA=new SInPort("CULA",5));
		addPort(estado=new SOutPort("estado",4));
	}
	
	protected int sum(int iBUSA, int iBUSB){
		int iOut= iBUSA + iBUSB;
		// Carry is the bit just above the word, read before masking. With NBITS=8, 0xFF+0x01=0x100
		// gives carry 1 and result 0.
		iZCNO=(iOut>>NBITS)<<CARRYord;
		iOut&=wordmask;
		// Overflow happens when both operands share a sign bit and the result's sign bit differs.
		// The top word bit of aux is 0 or 1 because iOut is already masked.
		int aux=(iBUSA&iBUSB&(~iOut))|((~iBUSA)&(~iBUSB)&iOut);
		iZCNO|=(aux>>(NBITS-1))<<OVERFord;
		return iOut;
	}
	
	protected int sub(int iBUSA, int iBUSB){
		int iOut=(iBUSA - iBUSB)&wordmask;
		// Borrow is the bit just above the word of the unmasked difference, also when B holds a
		// carry in on top of a full word.
		iZCNO=((iBUSA-iBUSB)>>NBITS&1)<<CARRYord;
		int aux=(iBUSA&(~iBUSB)&(~iOut))|((~iBUSA)&iBUSB&iOut);
		iZCNO|=(aux>>(NBITS-1))<<OVERFord;
		return iOut;
	}
	
	protected int aritmeticop(int iCULA) throws SException {
	    int iOut=0;
		int iBUSA=BUSA.getSignalValue();
		int iBUSB=BUSB.getSignalValue();
		switch(iCULA){
		case 0: // add: A+B
			iOut= sum(iBUSA,iBUSB);
			break;
		case 1: // sub: A-B
			iOut= sub(iBUSA,iBUSB);
			break;
		case 2: // addc: A+B+CARRY
			iOut= sum(iBUSA,iBUSB+CARRYin.getSignalValue());
			break;
		case 3: // subb: A-B-CARRY
			iOut= sub(iBUSA,iBUSB+CARRYin.getSignalValue());
			break;
		case 4: // dec: A-1
			iOut= sub(iBUSA,1);
			break;
		case 5: // inc: A+1
			iOut= sum(iBUSA,1);
			break;
		case 6: // decc: A-CARRY
			iOut= sub(iBUSA,CARRYin.getSignalValue());
			break;
		case 7: // incc: A+CARRY
			iOut= sum(iBUSA,CARRYin.getSignalValue());
			break;
		}
		return iOut;
	}
	protected int logicalop(int iCULA) throws SException {
		switch(iCULA){
		case 0: // com: Not A
			return (~BUSA.getSignalValue())&wordmask;
		case 1: // and: A.B
			return (BUSA.getSignalValue()&BUSB.getSignalValue())&wordmask;
		case 2: // or: A+B
			return (BUSA.getSignalValue()|BUSB.getSignalValue())&wordmask;
		case 3: // xor: A XOR B
			return (BUSA.getSignalValue()^BUSB.getSignalValue())&wordmask;
		}
		return 0;
	}
	protected int shiftop(int iCULA) throws SException {
		int iBUSA=BUSA.getSignalValue();
		switch(iCULA){
		case 0: // SHR
			// Msb is always 0
			return iBUSA>>1;
		case 1: // SHL
			// Lsb is always 0
			return (iBUSA<<1)&wordmask;
		case 2: // SHRA
			return (iBUSA>>1)|(iBUSA&(wordmask^(wordmask>>1)));
		case 3: // SHLA
			// Lsb is always 0
			return (iBUSA<<1)&wordmask;
		case 4: // ROR
			// Lsb goes to Msb
			return (iBUSA>>1)|((iBUSA<<(NBITS-1))&wordmask);
		case 5: // ROL
			// Msb goes to Lsb
			return ((iBUSA<<1)|(iBUSA>>(NBITS-1)))&wordmask;
		case 6: // RORC
			// Lsb goes to carry, carry in goes to Msb
			iZCNO=(iBUSA&1)<<CARRYord;
			return (iBUSA>>1)|(CARRYin.getSignalValue()<<(NBITS-1));
		case 7: // ROLC
			// Msb goes to carry, carry in goes to Lsb
			iZCNO=(iBUSA>>(NBITS-1))<<CARRYord;
			return ((iBUSA<<1)|(CARRYin.getSignalValue()))&wordmask;
		}
		return 0;
	}

	@Override
	public void update() throws SException {
		int iOut=0;
		int iCULA=CULA.getSignalValue();
		// Must be cleared here, because only sum, sub, RORC and ROLC assign iZCNO. Every other
		// operation relies on this reset.
		iZCNO=0; // initialize all flags to false
		// bits 3 and 4 select the operation group
		switch(iCULA&controlmask){
		case aritmetic:
			// low 3 bits are the aritmetic operator
			iOut=aritmeticop(iCULA&aritmeticmask);
			break;
		case logical:
			// low 2 bits are the logical operator
			iOut=logicalop(iCULA&logicalmask);
			break;
		case shift:
			// low 3 bits are the shift operator
			iOut=shiftop(iCULA&shiftmask);
			break;
		default:  //transf=
			// Only group 0x18 reaches here, since controlmask leaves four possible values. A
			// passes through unchanged.
			iOut=BUSA.getSignalValue();
		}
		// Zero and negative are added for every group after the operation, so they describe the
		// final output.
		iZCNO|=(iOut==0?ZERO:0)|((iOut>>(NBITS-1))<<NEGTFord);
		// Output and flags use the same delay so they change together.
		BUSOUT.setDelayedSignalValue(iOut,delay);
		estado.setDelayedSignalValue(iZCNO, delay);
	}

}
