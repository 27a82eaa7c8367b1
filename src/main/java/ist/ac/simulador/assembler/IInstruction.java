/*
 * Contract for one assembled instruction: its address, label, word count, opcode, data word and
 * symbol tables.
 */
package ist.ac.simulador.assembler;

import java.util.Hashtable;

public  interface IInstruction {
  String getLabel ();
  long  address ();
  void setAddress ( long address);
  int  nWords ();
  void setOpCode (int op);
  void setNullOpCode ();
  void setData (int op);
  void setSymbolTable(Hashtable sym, Hashtable instr, Hashtable usage);
}
