/*
 * Holds one parsed operand description (registers, addressing mode, optional immediate) and packs
 * it with an operation code. The layout is the one Instruction decodes: operation code from bit
 * 10, mode at bits 7-9, direction bit 6, registers below.
 */
package ist.ac.simulador.assembler.ist01;

public class ASMCodopStruct
{
  /**
   * 0x4000 and 0x8000 are flags above the 6-bit code, and makeCodop masks them off before placing
   * it.
   */
  static public boolean isJump(int codop)
  { return (codop&0x4000) != 0;
  }

  static public boolean isShift(int codop)
  { return (codop&0x8000) != 0;
  }

  static public final int ISADDRESS=0;
  static public final int ISREGISTO=1;

  static public final int IMEDIATO=0;
  static public final int DIRECTO=1;
  static public final int INDIRECTO=2;
  static public final int DINDEXADO=3;
  static public final int IINDEXADO=4;
  static public final int IBASEADO=5;
  static public final int DBASEADO=6;
  static public final int REGISTO=7;

  static public final int MUTABLE_ISNUMBER=0x8000;

  static public final int ISIF=0x4000;

  public int reg;
  public int regAdd;
  public int mode;
  public Integer value;
  public int dst;
  public boolean oneOper;

  public ASMCodopStruct()
  { reg=0; regAdd=0; mode=0; value=null; dst=1; oneOper=false;
  }

  public ASMCodopStruct(int reg,int regAdd, int mode,Integer value , boolean oneOper)
  { this.reg=reg; this.regAdd=regAdd;  this.mode=mode; this.value=value; dst=1; this.oneOper=oneOper;
  }

  public ASMCodopStruct(int reg,int regAdd, int mode , boolean oneOper)
  { this.reg=reg; this.regAdd=regAdd;  this.mode=mode; this.value=null; dst=1; this.oneOper=oneOper;
  }

  public int wordCount()
  { return value!=null? 2:1;
  }

  // codop at bit 10, mode at bit 7, source register / mutable field at bit 3
  public int makeCodop(int codop)
  { int opcode=((codop &0x3f)<<10)|((mode & 7)<<7);

    // Single-operand forms put a 4-bit field at bit 3: the register for shifts, or bits 6-9 of
    // codop for jumps; regAdd is ORed in unshifted.
    if(oneOper)
    { if(isShift(codop))
      { opcode|=((reg &0xf)<<3)|regAdd;
      }
      else if(isJump(codop))
      { opcode|=(((codop>>6)&0xf)<<3)|regAdd;
      } else opcode|=regAdd;
    }
    else
    { if(dst==1) opcode|=0x40 | ((regAdd&7)<<3) | (reg &7);
      else opcode|=0 | ((reg&7)<<3) | (regAdd&7);
    }

    // Example: ADD (49) with mode 7, dst 1, regAdd 2 and reg 3 gives 0xC400|0x380|0x40|0x10|3 =
    // 0xC7D3.
    return opcode;
  }

  public boolean hasIValue()
  { return value!=null;
  }
}
