/*
 * Holds the operand fields of one instruction during assembly and packs them with an operation
 * code into the word that Instruction decodes. mode, regMod, reg and regModIsSource fill the mode,
 * modifier, register and bit-9 fields; mutable supplies a constant, shift count or displacement,
 * and value is the optional second word.
 */
package ist.ac.simulador.assembler.p3;

public class P3CodopStruct {
	public int reg;
	public int regMod;
	public int mode;
	public Integer value;
	public boolean regModIsSource;
	public Integer mutable;
	
	public P3CodopStruct() {
		reg = 0;   // *p1 field
		regMod = 0; // *p2 field
		mode = Instruction.IMEDIATO;   // *m code (0,1,2 or 3);
		value = null; // valor imediato
		regModIsSource = false; // Mod. is Src (true) or Dst (false)
	}	
	
	public P3CodopStruct(int mode, int regMod, int reg, boolean regModIsSource,				
					Integer mutable, Integer value) {
		super();
		this.reg = reg;
		this.regMod = regMod;
		this.mode = mode;
		this.value = value;
		this.regModIsSource = regModIsSource;
		this.mutable = mutable;		
	}	   
	
	/**
	 * One word, plus a second when a value is present.
	 */
	public int wordCount() {	   	
	    return value != null ? 2 : 1;
	}
	
	public int makeCodop( int codop )
	{
		return makeCodop(codop, 0 );
	}
	
	// f denota condicao codificada no campo f da operacao
	public int makeCodop( int codop, int condicao )
	{
		// Groups 1 and 3, and BR and BRC in group 6, unbox mutable, so it must be set for them.
		// Codes of 070 and above give 0. For example BRC (061) with condition 1 and mutable 5
		// yields 0xC445.
		switch( codop>>3 )
		{
			case 0: return (codop<<10);
			case 1: return (codop<<10) | mutable;
			case 2: return (codop<<10) | (mode<<4) | regMod;
			case 3: return (codop<<10) | (mutable<<6) | (mode<<4) | regMod;
			case 4:
			case 5: return (codop<<10) | (regModIsSource? 0x200 : 0) | (reg<<6) |
                                         (mode<<4) | regMod;
			case 6: return (codop<<10) | (condicao<<6) | (( codop & 6) != 0 ?
							(mode<<4)|regMod : mutable);
			default: return 0; // Syntax Error
		}          	
	}

	public boolean hasIValue() {
		return value != null;
	}
}
