/*
 * Holds one assembled word with its address and turns it back into assembly text. Bits 8 to 11 of
 * the word (codop2) index both the mnemonic table and the bracket table, and the low byte (oper)
 * is printed as the operand. getLabel looks the address up in the table given to setSymbolTable.
 */
package ist.ac.simulador.assembler.pepe8;

import ist.ac.simulador.assembler.IInstruction;

import java.util.Hashtable;

public class Instruction implements IInstruction {

    /**
     * Indexed by codop2, so it has one entry for each of the 16 possible values; the plain and
     * bracketed forms of a mnemonic share one name.
     */
    private static String[] instructions =
            {"LD","LD","ST","ADD","ADD","SUB","SUB","AND","AND","OR","OR",
            "JMP","JZ","JN","NOP",""};

    /**
     * True where the operand is a memory address printed inside brackets; for example, the word
     * 0x412 has codop2 4 (ADDa) and prints as "ADD [12]".
     */
    public static boolean[] bracks =
            {false,true,true,false,true,false,true,false,true,false,true,
             false,false,false,false,false};

    public static final int LD = 0;
    public static final int LDa = 1;
    public static final int ST = 2;
    public static final int ADD = 3;
    public static final int ADDa = 4;
    public static final int SUB = 5;
    public static final int SUBa = 6;
    public static final int AND = 7;
    public static final int ANDa = 8;
    public static final int OR = 9;
    public static final int ORa = 10;
    public static final int JMP = 11;
    public static final int JZ = 12;
    public static final int JN = 13;
    public static final int NOP = 14;

    private int add;
    private int opcode;
    private Hashtable symbolTable = null;
    private String symbol = null;


    public Instruction() {
        // 0xe00 has codop2 14 (NOP), so a fresh instruction prints as a NOP.
        opcode = 0xe00;
    }


    public String getLabel() {
        if (symbolTable == null) return "";
        // The first lookup is cached in symbol and returned on later calls without reading the
        // table again; an address with no entry gives "".
        if (symbol != null) return symbol;
        Object aux = symbolTable.get(new Integer(add));
        return (symbol =  aux == null  ? "" : aux.toString());
    }


    public long address() {
        return add;
    }

    public void setAddress(long address) {
        add = (int) address;
    }

    public int nWords() {
        return nWords(opcode);
    }

    public static boolean hasTwoWords(int opcode) {
        return false;
    }
    public static int nWords(int opcode) {
        return 1;
    }

    /**
     * For 0x1234, codop1 gives 1, codop2 2, oper1 3 and oper2 4.
     */
    public static int codop1(int opcode) {
        return (opcode >> 12) & 0xf;
    }

    public static int codop2(int opcode) {
        return (opcode >> 8) & 0xf;
    }

    public void setOpCode(int opcode) {
        this.opcode = opcode;
    }

    public void setNullOpCode() {
        setOpCode(0xe00);
    }

    public static int oper1(int opcode) {
        return (opcode >> 4) & 0xf;
    }

    public static int oper2(int opcode) {
        return opcode & 0xf;
    }

    public static int oper(int opcode) {
        return opcode & 0xff;
    }


    public static int longOper(int opcode) {
        return opcode & 0xfff;
    }

    public void setData(int data) {

    }


    public void setSymbolTable(Hashtable symbolTable,Hashtable instrTable,Hashtable usageTable) {
        this.symbolTable = symbolTable;
    }

    private String openBrack() {
            return bracks[codop2(opcode)] ? "[" : "";
    }


    private String closeBrack() {
        return bracks[codop2(opcode)] ? "]" : "";
    }

    /**
     * The operand is printed in lowercase hex with no prefix; NOP prints none, so 0xe00 gives "NOP
     * " with a trailing space.
     */
    public String toString() {

        return (instructions[codop2(opcode)] + ' ' + openBrack() +
                (codop2(opcode) != NOP ? Integer.toHexString(oper(opcode)) : "" ) + 
                closeBrack());
    }
    
    
}
