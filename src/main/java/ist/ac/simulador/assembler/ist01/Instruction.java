/*
 * Represents one assembled instruction word plus its optional data word and renders them as
 * assembly text. The opcode packs the operation code from bit 10, the addressing mode in bits 7-9,
 * an operand-order bit 6, and register or condition fields in bits 0-6. The static helpers decode
 * these fields, and toString combines them with the mnemonic tables and the data word. Labels come
 * from an address-keyed symbol table, and getLabel returns an empty string until setSymbolTable
 * has been called.
 */
package ist.ac.simulador.assembler.ist01;

import ist.ac.simulador.assembler.IInstruction;

import java.util.Hashtable;

public class Instruction implements IInstruction

{
  
   /**
    * Mnemonic per operation code, indexed by opcode>>10 over all 64 values; positions match the
    * constants below (MOVE is 48), and unassigned codes print as NOP.
    */
   private static String instructions[]={   "NOP", //0
                                            "RET",
                                            "IRET",
                                            "PUSHF",
                                            "POPF",
                                            "STC",//5
                                            "CLC",
                                            "CMC",
                                            "INT",
                                            "ENI",
                                            "DSI",//10
                                            "NOP",
                                            "NOP",
                                            "NOP",
                                            "NOP",
                                            "NOP",//15
                                            "JMP",
                                            "INC",
                                            "DEC",
                                            "SHL",
                                            "SHR",//20
                                            "ROL",
                                            "ROR",
                                            "ROLC",
                                            "RORC",
                                            "JIF",//25
                                            "POP",
                                            "PUSH",
                                            "CALL",
                                            "NEG",
                                            "CMPL",//30
                                            "CIF",
                                            "SHLA",
                                            "SHRA",
                                            "NOP",
                                            "NOP",//35
                                            "NOP",
                                            "NOP",
                                            "NOP",
                                            "NOP",
                                            "NOP",//40
                                            "NOP",
                                            "NOP",
                                            "NOP" ,
                                            "NOP"  ,
                                            "NOP"  ,//45
                                            "NOP" ,
                                            "NOP" ,
                                            "MOVE" ,
                                            "ADD" ,
                                            "SUB" ,//50
                                            "CMP" ,
                                            "XCHG" ,
                                            "ADDC" ,
                                            "SBB" ,
                                            "MUL" ,//55
                                            "DIV" ,
                                            "AND" ,
                                            "OR" ,
                                            "XOR" ,
                                            "NOP" ,//60
                                            "NOP" ,
                                            "NOP" ,
                                            "NOP" };//63

   /**
    * Indexed by the condition held in the mutable field, in TZ to TNN order, so condition 4 prints
    * JNZ or CNZ.
    */
   private static String jmpInst[]={"JZ","JC","JO","JN","JNZ","JNC","JNO","JNN"};
   private static String callInst[]={"CZ","CC","CO","CN","CNZ","CNC","CNO","CNN"};

   public final static int NOP=0;
   public final static int RET=1;
   public final static int IRET=2;
   public final static int PUSHF=3;
   public final static int POPF=4;
   public final static int STC=5;
   public final static int CLC=6;
   public final static int CMC=7;
   public final static int INTE=8;
   public final static int ENI=9;
   public final static int DSI=10;

   /**
    * Operation codes below 16 take no operands and never have a second word; 16 to 47 take one
    * operand and 48 upward take two, as nOperands decides.
    */
   public final static int ZERO_INST_FENCE=16;

   public final static int JMP=16;
   public final static int INC=17;
   public final static int DEC=18;
   public final static int SHL=19;
   public final static int SHR=20;
   public final static int ROL=21;
   public final static int ROR=22;
   public final static int ROLC=23;
   public final static int RORC=24;
   public final static int JIF=25;
   public final static int POP=26;
   public final static int PUSH=27;
   public final static int CALL=28;
   public final static int NEG=29;
   public final static int CMPL=30;
   public final static int CIF=31;

   public final static int SHLA=32;
   public final static int SHRA=33;

   public final static int FORMAT_FENCE=48;

   public final static int MOVE=48;
   public final static int ADD=49;
   public final static int SUB=50;
   public final static int CMP=51;
   public final static int XCHG=52;
   public final static int ADDC=53;
   public final static int SBB=54;
   public final static int MUL=55;
   public final static int DIV=56;
   public final static int AND=57;
   public final static int OR=58;
   public final static int XOR=59;

   //Codigos dos tipos de teste - offset dentro das condicoes
   public final static int TZ=0;
   public final static int TC=1;
   public final static int TO=2;
   public final static int TN=3;
   public final static int TNZ=4;
   public final static int TNC=5;
   public final static int TNO=6;
   public final static int TNN=7;

   private long add;
   private int opcode;
   /**
    * Second instruction word, printed in hex by printAddress as the immediate value or
    * displacement.
    */
   private int data;
   private Hashtable symbolTable=null;

   /**
    * Label cache filled by the first getLabel that has a table; it is not recomputed if the
    * address or table changes afterwards.
    */
   private String symbol=null;


   ///////////////////////OpCode desmembramento.

   public final static int IMEDIATO=0;
   public final static int DIRECTO=1;
   public final static int INDIRECTO=2;
   public final static int DIRECTO_INDEXADO=3;
   public final static int INDIRECTO_INDEXADO=4;
   public final static int INDIRECTO_BASEADO=5;
   public final static int DIRECTO_BASEADO=6;
   public final static int REGISTO=7;

   /**
    * Bit flags combined by baseAddType: the operand uses a register, an immediate word, or both.
    */
   public final static int REGISTER=1;
   public final static int IMMEDIATE=2;

   ///////////////////////

   final static public int MODEMASK=7;
   /**
    * The mode sits at bits 7-9 and the operation code from bit 10 upward.
    */
   final static public int MODEBASE=7;
   final static public int CODOPBASE=10;



   /**
    * Register fields: bits 0-2, a second register at bits 3-5, and bit 6 choosing which operand is
    * the addressed one.
    */
   public final static int REG_MASK=7;
   public final static int REGSRC_BASE=3;
   public final static int REGADDINDEX_BASE=6;

   /**
    * Four-bit field from bit 3 holding a shift count, interrupt number or condition; it overlaps
    * the second register field and bit 6.
    */
   final static public int MUTABLE_MASK=0xf;

   public Instruction ()
   {  opcode=0; }

   public String getLabel ()
   { if(symbolTable==null) return "";
     if(symbol!=null) return symbol;
     Object aux = symbolTable.get (new Long (add));
     return (symbol= (aux==null ? "" : aux.toString ()));
   }


   public long address ()
   { return add;
   }

   public void setAddress ( long address)
   { add = address;
   }

   public int nWords ()
   { return nWords (opcode);
   }

   public void setOpCode (int opcode)
   { this.opcode=opcode;
   }

   public void setNullOpCode ()
   { setOpCode (0);
   }

   public void setData (int data)
   { this.data=data;
   }

   /**
    * Only the first table is kept; the instruction and usage tables are ignored.
    */
   public void setSymbolTable(Hashtable symbolTable, Hashtable instr, Hashtable usage)
   { this.symbolTable=symbolTable;
   }

   public String toString()
   { int codop = opcode>>CODOPBASE;
     // Worked case: opcode 0xC7D3 gives codop 49 (ADD), mode 7 and bit 6 set, so the default
     // branch prints ADD followed by R3,R2.
     switch(codop)
     { case INTE:
       { return instructions[codop] + "    " + (getMutableField (opcode));
       }
       // Shifts and rotates print the operand, then the count from the mutable field as a decimal
       // number.
       case SHL:
       case SHR:
       case ROL:
       case ROR:
       case ROLC:
       case RORC:
       { return instructions[codop]+"    " +printAddress(0)+","+(getMutableField(opcode));
       }
       // JIF and CIF are shown by their condition (field 0 gives JZ or CZ), never as the raw table
       // entry.
       case JIF:
       { return jmpInst[getMutableField (opcode)]+"    " +operators();
       }
       case CIF:
       { return callInst[getMutableField (opcode)]+"    " +operators();
       }
       case JMP:
       case INC:
       case DEC:
       case NEG:
       case CMPL:
       case SHLA:
       case SHRA:
       case MOVE:
       case ADD:
       case SUB:
       case CMP:
       case XCHG:
       case ADDC:
       case SBB:
       case MUL:
       case XOR:
       case DIV:
       case AND:
       case OR:
       default:
       { return instructions[codop]+"    " +operators ();
       }
     }
   }

   private String operators ()
   {
     // Two-operand forms print the addressed operand first when bit 6 is clear, and the plain
     // register first when it is set.
     switch(nOperands (opcode))
     {
        case 0:
        { return "";
        }
        case 1:
        { return printAddress (0);
        }
        case 2:
        { if(getBaseAddIndex (opcode)==0) return printAddress (0)+","+printRegister(1);
          else return printRegister (0)+","+printAddress (1);
        }
     }
     return "";
   }

   /**
    * i selects the field: 0 reads bits 0-2 and 1 reads bits 3-5; registers 6 and 7 print as SP and
    * IP.
    */
   private String printRegister (int i)
   { int regnum=(opcode>>(3*i))&7;
     if(regnum==6) return "SP";
     if(regnum==7) return "IP";
     return "R"+regnum;
   }

   private String printAddress (int i)
   { String result="";
     // Example: mode 4 with register field 1 and data 0x1f gives two bracket levels around
     // register plus immediate, [[R1+1f]]; hex digits come out lower case.
     int deRefCount=deRefCount (this.opcode);
     for(int j=0;j<deRefCount;j++) result+= "[";
     int type = Instruction.baseAddType (this.opcode);
     if((type&Instruction.REGISTER)!=0)
     { result+=printRegister(i);
       if((type&Instruction.IMMEDIATE)!=0) result+="+"+Integer.toHexString(this.data);
     }
     else if((type&Instruction.IMMEDIATE)!=0)
     { result+=Integer.toHexString (this.data);
     }
     for(int j=0;j<deRefCount;j++) result+= "]";
     return result;
   }

   public static int baseAddType (int opcode)
   { int result=0;
     // Modes 0-2 use only the immediate word, 3-4 use both a register and an immediate, and 5-7
     // use only a register.
     int mode = getMode (opcode);
     if(mode>2) result|=REGISTER;
     if(mode<5) result|=IMMEDIATE;
     return result;
   }

   public static int getMode (int opcode)
   { return (opcode>>Instruction.MODEBASE)&MODEMASK;
   }

   public static boolean hasTwoWords (int opcode)
   { if((opcode>>CODOPBASE)<ZERO_INST_FENCE) return false;
     return ((opcode>>MODEBASE)&MODEMASK)<INDIRECTO_BASEADO;
   }

   public static int nWords (int opcode)
   { if (hasTwoWords (opcode)) return 2;
     return 1;
   }

   public static int nOperands (int opcode)
   { int codop = opcode >> Instruction.CODOPBASE;
     // Example: codop 17 (INC) gives 1, and codop 52 (XCHG) gives 2.
     if (codop < ZERO_INST_FENCE) return 0; else
     if (codop < FORMAT_FENCE) return 1; else return 2;
   }

   public static int getRegister(int opcode, int index)
   { if(index==0) return (opcode&REG_MASK);
     else return (opcode>>REGSRC_BASE)&REG_MASK;
   }

   public static int getBaseAddIndex(int opcode)
   { return(opcode>>REGADDINDEX_BASE)&1;
   }

   public static int deRefCount (int opcode)
   { int mode =  (opcode >> Instruction.MODEBASE)&Instruction.MODEMASK;
		 // Nesting depth for modes 0 to 7 is 0,1,2,1,2,2,1,0; the branches above mode 2 mirror the
		 // numbering.
		 if(mode<3) return mode;
		 else if(mode>4) return (~mode)&7;
		 else return mode-2;
   }

   static public int codop (int opcode)
   { return opcode >> CODOPBASE;
   }

   static public int getMutableField(int opcode)
   { return (opcode>>REGSRC_BASE)&MUTABLE_MASK;
   }

   /**
    * Method readsFromSP - does the Instruction reads from SP
    *
    *
    * @param opcode
    *
    * @return true if it does
    */
   static public boolean readsFromSP (int opcode)
   {
     // Only POP, RET, IRET and POPF count as reading the stack; PUSH, CALL and PUSHF return false.
     switch (codop (opcode))
     {
        case POP:
        case RET:
        case IRET:
        case POPF: return true;
        default: return false;
     }
   }

   /**
    * Method isDstAlsoSource
    *
    *
    * @param opcode
    *
    * @return true if is
    */
   static public boolean isDstAlsoSource (int opcode)
   {
     // Only POP and MOVE write without reading the destination; every other code, including the
     // zero-operand ones, returns true.
     switch (codop (opcode))
     {
        case POP:
        case MOVE: return false;
        default: return true;
     }
   }
}
