/*
 * Represents one assembled P3 instruction word, with its address and optional second data word,
 * and turns it back into assembly text. The static helpers split the word into fields: the
 * operation code in bits 10 and up, a register in bits 6-8, a condition or shift count in bits
 * 6-9, the mode in bits 4-5 and the modifier register in bits 0-3. toString picks a format from
 * the operation code, then calls operators, printAddress and printRegMod, which all read the same
 * opcode and data fields. Labels come from an address-keyed table given to setSymbolTable and are
 * looked up lazily by getLabel.
 */
package ist.ac.simulador.assembler.p3;

import ist.ac.simulador.assembler.IInstruction;

import java.util.Hashtable;

public class Instruction implements IInstruction
{
	  /**
	   * Mnemonics indexed by the operation code (opcode >> 10), eight per group, where the group
	   * is codop >> 3; unused slots print as NOP. The trailing dot in BR., JMP. and CALL. is
	   * completed by the condition suffix, giving for example BR.Z.
	   */
	  private static String instructions[] = {
	    "NOP",  "ENI",  "DSI",  "STC",  "CLC",  "CMC",  "RET",  "RTI",
	    "INT",  "RETN", "NOP",  "NOP",  "NOP",  "NOP",  "NOP",  "NOP",
	    "NEG",  "INC",  "DEC",  "COM",  "PUSH", "POP",  "NOP",  "NOP",
	    "SHR",  "SHL",  "SHRA", "SHLA", "ROR",  "ROL",  "RORC", "ROLC",
	    "CMP",  "ADD",  "ADDC", "SUB",  "SUBB", "MUL",  "DIV",  "TEST",
	    "AND",  "OR",   "XOR",  "MOV",  "MVBH", "MVBL", "XCH",  "NOP",
	    "BR",   "BR.",  "JMP",  "JMP.", "CALL", "CALL.","NOP",   "NOP",
	    "NOP",  "NOP",  "NOP",  "NOP",  "NOP",  "NOP",  "NOP",  "NOP"};
	  
	  /**
	   * Indexed by the condition field, TZ..TNI (0 to 11). Fields 12 to 15 have no entry, so
	   * toString prints their number instead.
	   */
	  private static String jmpModifier[] = {"Z", "NZ", "C", "NC", "N", "NN",
			  								 "O", "NO", "P", "NP", "I", "NI"};
	  
	  // codigos de operacao	  
	  public static final int NOP   = 00;
	  public static final int ENI   = 01;
	  public static final int DSI   = 02;
	  public static final int STC   = 03;
	  public static final int CLC   = 04;
	  public static final int CMC   = 05;
	  public static final int RET   = 06; 
	  public static final int RTI   = 07;
	  public static final int INTE   = 010;
	  public static final int RETN  = 011;
	  public static final int NEG   = 020;
	  public static final int INC   = 021;
	  public static final int DEC   = 022;
	  public static final int COM   = 023;
	  public static final int PUSH  = 024;
	  public static final int POP   = 025;
	  public static final int SHR   = 030;
	  public static final int SHL   = 031;
	  public static final int SHRA  = 032;
	  public static final int SHLA  = 033;
	  public static final int ROR   = 034;
	  public static final int ROL   = 035;
	  public static final int RORC  = 036;
	  public static final int ROLC  = 037;
	  /**
	   * Equal to BR (060), so its case in toString is the one that formats the unconditional
	   * branch.
	   */
	  public static final int FORMAT_FENCE = 060; // mais que o ultimo
	  public static final int CMP   = 040;
	  public static final int ADD   = 041;
	  public static final int ADDC  = 042;
	  public static final int SUB   = 043;
	  public static final int SUBB  = 044;
	  public static final int MUL   = 045;
	  public static final int DIV   = 046;
	  public static final int TEST  = 047;
	  public static final int AND   = 050;
	  public static final int OR    = 051;
	  public static final int XOR   = 052;
	  public static final int MOV   = 053;
	  public static final int MVBH  = 054;
	  public static final int MVBL  = 055;
	  public static final int XCH   = 056;
	  public static final int BR    = 060;
	  public static final int BRC   = 061; // f , f é a condicao
	  public static final int JMP   = 062;
	  public static final int JMPC  = 063; // f , f é a condicao
	  public static final int CALL  = 064;
	  public static final int CALLC = 065; // f , f é a condicao
	  
	  // opcoes de teste
	  public static final int TZ = 00;
	  public static final int TNZ = 01;
	  public static final int TC = 02;
	  public static final int TNC = 03;
	  public static final int TN = 04;
	  public static final int TNN = 05;
	  public static final int TO = 06;
	  public static final int TNO = 07;
	  public static final int TP = 010;
	  public static final int TNP = 011;
	  public static final int TI = 012;
	  public static final int TNI = 013;
	      
	  /**
	   * Address of the instruction, used as the key for the label lookup.
	   */
	  private long add;
	  private int opcode;	  
	  /**
	   * Second word holding an immediate value or index displacement, printed by printAddress in
	   * IMEDIATO and INDEXADO modes.
	   */
	  private int data;

	  private Hashtable symbolTable = null;
	  private String symbol = null;

	  // modos de enderecamento
	  public static final int REGISTO   = 0;
	  public static final int INDIRECTO = 1;
	  public static final int IMEDIATO  = 2;
	  public static final int INDEXADO  = 3;

	  // tipos de endereco base
	  public static final int REGISTER  = 1;
	  public static final int IMMEDIATE = 2;
	 
	  public Instruction()
	  {
	    opcode = 0;
	  } 
	  
	  // devole o simbolo associado à instrucao
	  public String getLabel()
	  {
	    // Without a table the result is empty and nothing is cached; otherwise the first lookup,
	    // keyed by the address as a Long, is stored in symbol and reused, with a missing entry
	    // stored as an empty string.
	    if (symbolTable == null)
	      return "";
	    if (symbol != null)
	      return symbol; 
	    Object aux;
	    aux = symbolTable.get(new Long(add));
	    symbol = (aux == null) ? "": aux.toString();
	    return symbol;
	  }
	  
	  // Metodos de accesso e atribuicao de valores
	  public long address()
	  {
	    return add;
	  } 
	  
	  public void setAddress(long address)
	  {
	    add = address;
	  }
	  
	  public int nWords()
	  {
	    return nWords(opcode);
	  } 
	  
	  public void setOpCode(int opcode)
	  {
	    this.opcode = opcode;
	  }
	  
	  public void setNullOpCode()
	  {
	    setOpCode(0);
	  } 
	  public void setData(int data)
	  {
	    this.data = data;
	  }
	  
	  public void setSymbolTable(Hashtable symbolTabl, Hashtable instrTable
			  	, Hashtable usageTable)
	  {
	    // Only the first table is kept; the instruction and usage tables are not stored.
	    this.symbolTable = symbolTabl;
	  } 
	  
	  // devolve a string representativa da instrucao
	  public String toString()
	  {
		    int codop;
		    // For example 0x8452 has operation code 041 (ADD), reg 1, mode INDIRECTO and modifier
		    // 2 with bit 9 clear, so the default branch prints ADD    M[R2],R1.
		    codop = codop(opcode);
		    switch (codop)
		    {
		    	case INTE:
		    	case RETN:
		    	  // The low ten bits are printed in decimal.
		    	  return instructions[codop] + "    " + getConstant(opcode);	      
		    	case SHR:
			    case SHL:
			    case SHRA:
			    case SHLA:
			    case ROR:
			    case ROL:
			    case RORC:
			    case ROLC:
			      // The shift count comes from bits 6-9, so it ranges from 0 to 15.
			      return instructions[codop] + "    " + printAddress() + ","
			      + getNPos(opcode);
			    case BRC:
			      // Mnemonic, condition suffix, then the six-bit displacement in hex; condition 1
			      // with displacement 5 gives BR.NZ    5.
			      return instructions[codop] + printCondicao() + "    " + 
			    		  Integer.toHexString(getDeslocamento(opcode));
			    case JMPC:
			    case CALLC:
			      return instructions[codop] + printCondicao() + "    " + operators();			      
			    case FORMAT_FENCE:
			      return instructions[codop] + "    " + 
			      Integer.toHexString(getDeslocamento(opcode));
			    default:
			      return instructions[codop] + "    " + operators();
		  }
	  } 
	  
	  // devolve a sring dos operandos
	  private String operators()
	  { //Retirar para uma classe genericas
	    // With two operands, bit 9 set puts the register first and bit 9 clear puts the address
	    // first.
	    switch (nOperands(opcode))
	    {
	      case 0: 
	    	return "";
	      case 1: 
	        return printAddress();
	      case 2: 
	        if (isRegModSource(opcode))
	          return printRegister() + "," + printAddress();
	        else
	          return printAddress() + "," + printRegister();
	    }
	    return "";
	  }
	  
	  
	  // imprime o sufixo da condicao
	  
	  private String printCondicao()
	  {
	    int cond = getCondicao(opcode);
	    if (cond < jmpModifier.length)
	      return jmpModifier[cond];
	    return Integer.toString(cond);
	  }
	  
	  // imprime um identificador de registo
	  
	  private String printRegister()
	  {
	    return "R" + getReg(opcode);
	  } 
	  
	  // imprime um identificador
	  
	  private String printRegMod()
	  {
		int regnum;  
	    regnum = getRegMod(opcode);
	    // Modifier registers 14 and 15 print by name as SP and PC.
	    if ( regnum == 14)
		  return "SP";
	      else if (regnum == 15)
		    return "PC";
		  else
	    return "R" + regnum;
	  }
	  // imprime um endereco codificado como <regMod><mode>
	  
	  private String printAddress()
	  {
	    switch (getMode(opcode))
	    {
	      case REGISTO: 
	        return printRegMod();
	      case INDIRECTO: 
	        return "M[" + printRegMod() + "]";
	      case IMEDIATO: 
	        return Integer.toHexString(data);
	      case INDEXADO:
	    	// Indexed mode with modifier 0 prints only the absolute address M[data].
	    	if( getRegMod(opcode) == 0)
	    		return "M["+  Integer.toHexString(data) + "]";
	    	else
	    		return "M[" + printRegMod()  + "+" + Integer.toHexString(data) + "]" ;	        
	    }
	    return "";
	  } 
	  
	  
	  // Metodos de accesso aos campos dos campos
	  public static int baseAddType(int opcode)
	  {
	    // REGISTO and INDIRECTO give REGISTER, IMEDIATO gives IMMEDIATE, and INDEXADO gives both,
	    // that is 3.
	    int result = 0;                        
	    int mode = getMode(opcode);
	    if (mode != IMEDIATO)
	      result |= REGISTER;                     // register
	    if ((mode & 2) == IMEDIATO)
	      result |= IMMEDIATE;                    // immediate
	    return result;
	  } 
	  
	  public static boolean hasTwoWords(int opcode)  	
	  {
	    // Groups 0 and 1, and BR and BRC in group 6, are always one word; for any other code,
	    // group 6 falls through to default, and a second word is needed only in IMEDIATO or
	    // INDEXADO mode.
	    switch (codop(opcode) >> 3 & 7)   // codop
	    {
	      case 0:   
	      case 1:  
	    	return false;
	      case 6:  
	    	if ((codop(opcode) & 7) < 2)
	    	  return false;
	      default:  
	    	break;
	    }    	
	    return getMode(opcode) > INDIRECTO;
	  } 

	
	  public static int nWords(int opcode)
	  {
	    return (hasTwoWords(opcode)) ? 2 : 1;
	  } 
	  
	  public static int nOperands(int opcode)
	  {
	    // Groups 0 and 1 have no operands, 2 and 3 one, 4 and 5 two; group 6 has none for BR and
	    // BRC and one otherwise; group 7 returns 0.
	    switch (codop(opcode) >> 3 & 7)
	    {
	      case 0: 
	      case 1:  
	        return 0;
	      case 2: 
	      case 3: // N
	        return 1;
	      case 4: 
	      case 5: // N,M
	          return 2;
	      case 6: 
	    	if ((codop(opcode) & 7) < 2)
	          return 0;
	        return 1;
	    }
	    return 0;
	  } 
	  
	  public static int deRefCount(int opcode)
	  {
	    // 1 for INDIRECTO and INDEXADO, which print as memory references, 0 for REGISTO and
	    // IMEDIATO.
	    return getMode(opcode) & 1;
	  } 
	  // extrai o codigo de operacao
	  public static int codop(int opcode)
	  {
	    // For a 16-bit word this is 0 to 63, the index into instructions.
	    return (int)(opcode >> 10);
	  } 
	  
	  // extrai os ultimos bits para utilizar disponibilizados para as constantes
	  public static int getConstant(int opcode)
	  {
	    return opcode & 0x3ff;
	  } 
	  
	  // extrai os ultimos bits para utilizar disponibilizados para o deslocamento
	  public static int getDeslocamento(int opcode)
	  {
	    return opcode & 0x3f;
	  } 
	  
	  // extrai o modo do endereco mode
	  public static int getMode(int opcode)
	  {
	    return (opcode & 0x30) >> 4;
	  } 
	  
	  // extrai o registo correspondente ao modificador
	  public static int getRegMod(int opcode)
	  {
	    return opcode & 0xf;
	  } 
	  
	  public static int getReg(int opcode)
	  {
	    // Three bits, so R0 to R7 in the two-operand forms.
	    return (opcode & 0x1c0) >> 6;
	  } 
	  
	  public static int getNPos(int opcode)
	  {
	    return (opcode & 0x3c0) >> 6;
	  } 
	  
	  public static int getCondicao(int opcode)
	  {
	    // Shares bits 6-9 with getNPos; the operation code decides which reading applies.
	    return (opcode & 0x3c0) >> 6;
	  } 
	  
	  public static boolean isRegModSource(int opcode)
	  {
	    // Bit 9 is the top bit of the condition and shift-count field, so it is read this way only
	    // for the two-operand groups.
	    return (opcode & 0x200) == 0x200;
	  } 
	  
  //instrucoes da arquitectura P3
	  public static boolean readsFromSP(int opcode)
	  {
	    // Operation codes that pop from the stack.
	    switch (codop(opcode))
	    {
	      case RET: 
	      case RTI: 
	      case RETN: 
	      case POP: 
	        return true;
	    }
	    return false;
	  } 
	  
	  public static boolean isDstAlsoSource(int opcode)
	  {
	    // These four return false; every other code, unused ones included, returns true.
	    switch (codop(opcode))
	    {
	      case POP: 
	      case MOV: 
	      case MVBH:
	      case MVBL:  
	        return false;
	    }
	    return true;
	  }
}
