/*
 * Turns one 16-bit instruction word and its address back into assembly text. The static helpers
 * split the word into fields: codop1 (bits 15-12) picks the group, codop2 (bits 11-8) the
 * operation or destination register, oper1 and oper2 the two low nibbles, oper the low byte and
 * longOper the low 12 bits. toString first asks getNewInstr whether instrTable describes the word
 * and, if so, formats it with newInstr; otherwise it dispatches on codop1 to one formatter per
 * group, most of which take names from the instructions table. Callers set the opcode, the address
 * and the tables first, because getIdent, getSignedIdent and getLabel turn values and addresses
 * into symbols or hex.
 */
package ist.ac.simulador.assembler.pepe;

import ist.ac.simulador.assembler.IInstruction;
import ist.ac.simulador.assembler.InstrType;

import java.util.Hashtable;

public class Instruction implements IInstruction {
	/**
	 * Mnemonics indexed as instructions[codop1][codop2]; rows with a single entry belong to groups
	 * whose name does not depend on codop2 and are read at index 0. Several formatters, such as
	 * xferf for most MOV forms, build their text without this table.
	 */
	protected static String[][] instructions = {
		{"NOP","SWE","CALL","CALLF","RET","RETF","RFE","JMP",
		 "NOP","NOP","NOP","NOP","NOP","NOP","NOP","NOP"},

		{"JZ","JNZ","JN","JNN","JP","JNP","JC","JNC",
		 "JV","JNV","JA","JNA","JLT","JLE","JGT","JGE"},
		{"JMP"},
		{"CALL"},
		{"CALLF"},

		{"ADD","ADD","ADDC","SUB","SUB","SUBB","CMP","CMP",
		 "MUL","DIV","MOD","NEG","SHRA","SHLA","NOP","NOP"},

		{"AND","OR","NOT","XOR","TEST","BIT","SET","CLR",
		 "CPL","SHR","SHL","NOP","ROR","ROL","RORC","ROLC"},
		{"MOV"},
		{"MOV"},
		{"MOV"},
		{"MOV"},
		{"MOVB","MOVB","MOVBS","MOV","MOV","MOV","MOV","MOV",
		 "SWAP","SWAP","PUSH","POP","PUSHC","POPC","NOP"},
		{"MOVL"},
		{"MOVH"}
	};

	/**
	 * Values of codop1 for each group; they are also row numbers of the instructions table, so
	 * renumbering one means moving its row.
	 */
	public static final byte	ARITOP	= 5;
	public static final byte	BITOP	= 6;
	public static final byte	LDO		= 7;
	public static final byte	LDR		= 8;
	public static final byte	STO		= 9;
	public static final byte	STR		= 10;
	public static final byte	XFER	= 11;
	public static final byte	MOVL	= 12;
	public static final byte	MOVH	= 13;

	/**
	 * The remaining codop1 group values: CODE decodes in codef, COND in condf, and JMP, CALL and
	 * CALLF all in jmpcall.
	 */
	public static final byte	COND = 1;
	public static final byte	JMP=2;
	public static final byte	CODE = 0;
	public static final byte	CALL=3;
	public static final byte	CALLF=4;

    /* ARITOP
     */
	public static final byte	ADD	= 0;
	public static final byte	ADDI	= 1;
	public static final byte	ADDC	= 2;
	public static final byte	SUB	= 3;
	public static final byte	SUBI	= 4;
	public static final byte	SUBB	= 5;
	public static final byte	CMP	= 6;
	public static final byte	CMPI	= 7;
	public static final byte	MUL	= 8;
	public static final byte	DIV	= 9;
	public static final byte	MOD	= 10;
	public static final byte	NEG	= 11;
	public static final byte	SHRA	= 12;
	public static final byte	SHLA	= 13;
    /* BITOP
     */
	public static final byte	AND	= 0;
	public static final byte	OR	= 1;
	public static final byte	NOT	= 2;
	public static final byte	XOR	= 3;
	public static final byte	TEST	= 4;
	public static final byte	BIT	= 5;
	public static final byte	SETBIT	= 6;
	public static final byte	CLRBIT	= 7;
	public static final byte	CPLBIT	= 8;
	public static final byte	SHR	= 9;
	public static final byte	SHL	= 10;
	public static final byte	ROR	= 12;
	public static final byte	ROL	= 13;
	public static final byte	RORC	= 14;
	public static final byte	ROLC	= 15;
    /* MOV
     */
	public static final byte	LDB	= 0;
	public static final byte	STB	= 1;
	public static final byte	LDBS	= 2;
	public static final byte	MOVRR	= 3;
	public static final byte	MOVAR	= 4;
	public static final byte	MOVRA	= 5;
	public static final byte	MOVRU	= 6;
	public static final byte	MOVUR	= 7;
	public static final byte	SWAPR	= 8;
	public static final byte	SWAPM	= 9;
	public static final byte	PUSH	= 10;
	public static final byte	POP	= 11;
	public static final byte	PUSHC	= 12;
	public static final byte	POPC	= 13;
    /* Conditional
     */
	public static final byte	JZ	= 0;
	public static final byte	JNZ=1;
	public static final byte	JN= 2;
	public static final byte	JNN=3;
	public static final byte	JP= 4;
	public static final byte	JNP=5;
	public static final byte	JC=6;
	public static final byte	JNC=7;
	public static final byte	JV=8;
	public static final byte	JNV=9;
	public static final byte	JA=10;
	public static final byte	JNA=11;
	public static final byte	JLT=12;
	public static final byte	JLE=13;
	public static final byte	JGT=14;
	public static final byte	JGE=15;
    /* JMP CALL CALLF
     */
	public static final byte	JMPR	= 7;
	public static final byte	CR	= 2;
	public static final byte	CRF	= 3;
	public static final byte	RET	= 4;
	public static final byte	RETF	= 5;
    /* CODOP
     */
	public static final byte SWE	= 1;
	public static final byte RFE	= 6;
	public static final byte NOP	= 0;

 /* System Registers
   */
    public static final byte	RE	= 13;
    /**
     * Register numbers that printReg shows by name instead of as R11 to R15.
     */
    public static final byte	SP	= 12;
    public static final byte	RL	= 11;
    public static final byte	BTE	= 14;
    public static final byte	TEMP= 15;

    public static final byte IE_idx=8; // bit: IE in RE register
    public static final byte IE0_idx=9; // bit: IE0 in RE register
    public static final byte IE1_idx=10;// bit: IE1 in RE register
    public static final byte IE2_idx=11;// bit: IE2 in RE register
    public static final byte IE3_idx=12;// bit: IE3 in RE register
    public static final byte C_idx=2; // bit: C in RE register
    public static final byte D_idx=13; // bit: D in RE register

    /* SET/CLR instructions on RE bits, indexed by bit number
     */
    protected final static String[] setInst ={
        "","","SETC","","","","","","EI","EI0","EI1","EI2","EI3","EDMA" };
    /**
     * Indexed like setInst by RE bit number; bitopf returns an entry when CLR targets register 13
     * with a bit up to 13, e.g. bit 8 (IE_idx) gives DI.
     */
    protected final static String[] clrInst ={
        "","","CLRC","","","","","","DI","DI0","DI1","DI2","DI3","DDMA" };
    /**
     * Names of auxiliary registers 0 to 15, read by printAuxReg from a 4-bit field, so every index
     * it receives is in range.
     */
    protected final static String[] auxregs ={
        "RCN","RCCD","RCCI","RCMV","RTP","RPID","RGCD","RGCI",
        "RGTD","RGTI","RP1","RP2","A12","A13","A14","A15"};

    /**
     * Address of this instruction; relative targets are 2*offset + add + 2, so each instruction
     * spans 2 address units and offsets count from the next one.
     */
    protected int add;
    /**
     * Raw 16-bit instruction word that all field helpers are applied to.
     */
    protected int opcode;

    /**
     * Maps an Integer value or address to its symbol text; while it is null, getLabel returns an
     * empty string.
     */
    protected Hashtable symbolTable = null;
    /**
     * Maps the tagged keys built in getNewInstr to InstrType descriptions that take over from the
     * built-in decoding.
     */
    protected Hashtable instrTable = null;
    /**
     * Maps this instruction's address to the identifier recorded for its operand; when set, it
     * replaces symbolTable lookups in getIdent and getSignedIdent.
     */
    protected Hashtable usageTable = null;

    /**
     * Cache for getLabel; once filled it is returned without looking at add again.
     */
    protected String symbol = null;

    public Instruction() {
    	opcode = 0;
    }

    /**
     * Returns the label associated with this instruction or an empty string
     * If two or more labels share the address of this instruction, only
     * one of those labels is returned
     */
    public String getLabel() {
    	Object aux;
    
    	// Nothing is cached here, so a call made after setSymbolTable still performs the lookup.
    	if (symbolTable == null) return "";
    
    	// Holds an earlier result, including the empty string when no label was found.
    	if (symbol != null) return symbol;
    
    	aux = symbolTable.get(new Integer(add));
    
    	return (symbol = (aux == null) ? "" : aux.toString());
    }

    /**
     * Returns the symbol for value in for this instruction. Returns an empty
     * string if there was no symbol table available
     */
    public String getIdent(int value) {
    	Object aux;
    
    	// An identification registered for this instruction's address takes
    	// precedence over the symbol associated with the value, since the
    	// same value may refer to different symbols across instructions
    	if (usageTable != null) {
    	    // With a usageTable only the entry for this address counts; if there is none, the
    	    // value is printed in hex and symbolTable is not consulted.
    	    aux = usageTable.get(new Integer(add));
    	}
    	else {
    	    if (symbolTable == null) return "";
    	    aux = symbolTable.get(new Integer(value));
    	}
    
    	// Hex is lowercase without a prefix, e.g. 255 gives ff.
    	return (aux == null) // null means no id
    	    ?Integer.toHexString(value)
    	    :aux.toString();
    }

    /**
     * Returns the ident for the given offset in integer this instruction.
     * nbits is the bit in which the sign (+ or -) is stored. An empty string
     * is returned if there is no symbol table associated with this dis(assem)bler
     */
    public String getSignedIdent(int value, int nbits) {
    	// Formats an offset with an explicit sign; negative stays false unless a usage entry
    	// differs from the symbol of the value.
    	boolean negative = false;
        String label;
    	Object aux;
    
    	if (usageTable != null) {
    	    // The sign is negative when the registered identification differs
    	    // from the symbol found for the value
    	    aux = usageTable.get(new Integer(add));
    	    // The symbolTable lookup below expects an entry for value whenever usageTable has one
    	    // for add.
    	    if (aux != null) {
                label = symbolTable.get(new Integer(value)).toString();
                negative = !label.equals(aux.toString());
    	    }
    	}
    	else {
    	    if (symbolTable == null) return "";
    	    aux = symbolTable.get(new Integer(value));
    	}
    
    	if (aux != null) {
    	    if (negative)
    		return "- "+aux.toString();
    	    else
    		return "+ "+aux.toString();
    	}
    
    	// The sign comes from bit nbits and the magnitude is the two's complement masked to
    	// nbits+1 bits. With nbits 4 and value 30 (oper2 15 doubled), bit 4 is set and (-30) & 31
    	// is 2, giving "- 2"; value 6 gives "+ 6".
    	if ((value & (1 << nbits)) != 0)
    	    return "- "+Integer.toHexString(~value+1 & (1 << nbits + 1) - 1);
    	else
    	    return "+ "+Integer.toHexString(value);
    }

    public long address() {
    	return add;
    }

    public void setAddress( long address ){
    	this.add	= (int) address;
    }

    /**
     * hasTwoWords returns false for every opcode, so this is always 1.
     */
    public int nWords() {
    	return nWords(opcode);
    }

    public void setOpCode(int opcode) {
    	this.opcode = opcode;
    }

    public void setNullOpCode() {
    	setOpCode(0);
    }

    public void setData(int data) {
    }

    /**
     * Must run before toString, because getNewInstr reads instrTable without a null check; a null
     * symbolTable or usageTable is allowed.
     */
    public void setSymbolTable(Hashtable symbolTable, Hashtable instrTable, Hashtable usageTable) {
    	this.symbolTable = symbolTable;
    	this.instrTable = instrTable;
    	this.usageTable = usageTable;
    }

    @Override
    public String toString() {
    	InstrType instr;
    
    	// An instrTable entry wins over the built-in decoding of the same opcode.
    	if ( (instr = this.getNewInstr(opcode)) != null)
    	    return this.newInstr(instr, opcode);
    
    	// codop1 values 14 and 15 have no group and fall to the default.
    	switch (codop1(opcode)) {
    	    case CODE: return codef();
    	    case COND: return condf();
    	    case JMP:
    	    case CALL:
    	    case CALLF: return jmpcall();
    	    case ARITOP: return aritopf();
    	    case BITOP: return bitopf();
    	    case LDO: return ldof();
    	    case LDR: return ldrf();
    	    case STO: return stof();
    	    case STR: return strf();
    	    case XFER: return xferf();
    	    case MOVL: return movif();
    	    // MOVH keeps the register in codop2 and prints its 8-bit constant as plain hex, not
    	    // through getIdent.
    	    case MOVH: return "MOVH "+printReg(codop2(opcode))+","+
    	        		        Integer.toHexString(oper(opcode));
    	    default: return "Not defined";
    	}
    }

    /**
     * Tries four keys from the most general to the most specific and returns the first hit, so a
     * group-wide entry hides narrower ones. Each key holds the leading nibbles of the opcode
     * shifted left by 4, with a tag from 0 to 3 in the low nibble, so keys of different lengths
     * cannot collide. For opcode 0x5312 the keys are 0x50, 0x531, 0x5312 and 0x53123.
     */
    protected InstrType getNewInstr(int opcode) {
    	InstrType instr;
    
    	// key <codop1><0> with tag 0
    	if ((instr = (InstrType) instrTable.get
             (new Integer(((opcode >> 8) & 0xf0) | 0)))!=null)
            return instr;
    
    	// key <codop1><codop2><0> with tag 1
    	if ((instr = (InstrType) instrTable.get
             (new Integer(((opcode >> 4) & 0xff0) | 1)))!=null)
            return instr;
    
    	// key <codop1><codop2><operand1><0> with tag 2
    	if ((instr = (InstrType) instrTable.get
             (new Integer((opcode & 0xfff0) | 2)))!=null)
            return instr;
    
    	// key <whole opcode><0> with tag 3
    	return(instr = (InstrType) instrTable.get
               (new Integer((opcode << 4) | 3)));
    }

    /**
     * Builds text from the InstrType item stream: the first item is the tag of the key that
     * matched, the second is skipped, and the rest are field types or literal characters until pop
     * returns -1.
     */
    protected String newInstr(InstrType instr, int opcode) {
    	String toReturn = instr.name+" ";
    	int itype,k,itemcount;
    
    	instr.popreset();
    	itype = instr.pop();
    	instr.pop(); //size
    
    	// Number of bits representing all arguments/opcodes in the instruction
    	itemcount = 16 - (itype+1) * 4;
    
    	// Fields are read from the high bits down: each one lowers itemcount by its width and
    	// shifts by the new value. With tag 1, itemcount starts at 8, so a register followed by a
    	// 4-bit value reads bits 7-4 and then 3-0.
    	while ((itype = instr.pop()) != -1)
            switch (itype) {
                case 0:
                case 1:
                case 2: // opcode fields: skip their value
                    instr.pop();
                    continue;
                case 4: // register
                    toReturn += printReg((opcode >> (itemcount -= 4)) & 0xf);
                    continue;
                case 5: // auxiliary register
                    toReturn += printAuxReg((opcode >> (itemcount -= 4)) & 0xf);
                    continue;
                case 6: // 4-bit value
                    toReturn += getIdent((opcode >> (itemcount -= 4)) & 0xf);
                    continue;
                case 11: // 8-bit offset
                    // For example, a field of 0xFE becomes -2, so the target is add - 2.
                    k = (opcode >> (itemcount -= 8)) & 0xff;
                    if (k > 127) k |= 0xffffff00; // Sign extend 8 to 32 bits
                    // word offset relative to the next instruction
                    toReturn += getIdent(2 * k + add + 2);
                    continue;
                case 12: // 12-bit offset
                    k = (opcode >> (itemcount -= 12)) & 0xfff;
                    if (k > 2047) k |= 0xfffff000; // Sign extend 12 to 32 bits
                    // word offset relative to the next instruction
                    toReturn += getIdent(2 * k + add + 2);
                    continue;
                case 10: // 4-bit offset
                    k = (opcode >> (itemcount -= 4)) & 0xf;
                    if (k > 7) k |= 0xfffffff0; // Sign extend 4 to 32 bits
                    // word offset relative to the next instruction
                    toReturn += getIdent(2 * k + add + 2);
                    continue;
                case 7: // 8-bit value
                    toReturn += getIdent((opcode >> (itemcount -= 8)) & 0xff);
                    continue;
                case 8: // 12-bit value
                    toReturn += getIdent((opcode >> (itemcount -= 12)) & 0xfff);
                    continue;
                default: // literal character
                    toReturn += (char) itype;
            }
    
    	return toReturn;
    
    }

    /**
     * Group CODE: SWE shows its low byte as an identifier, JMPR, CR and CRF show a register from
     * oper2, and any other codop2 shows only its row-0 mnemonic, so slots 8 to 15 print NOP.
     */
    protected String codef() {
    	switch (codop2(opcode)) {
            case SWE: return "SWE "+getIdent(oper(opcode));
            case JMPR:
            case CR:
            case CRF: return instructions[codop1(opcode)][codop2(opcode)]+
    		      " "+printReg(oper2(opcode));
            default: return instructions[codop1(opcode)][codop2(opcode)];
    	}
    }

    /**
     * Groups JMP, CALL and CALLF carry a 12-bit signed offset; for 0xFFF, k is -1 and the target
     * is add itself.
     */
    protected String jmpcall() {
    	int k;
    
    	k = longOper(opcode);
    	if (k > 2047) k |= 0xfffff000; // Sign extend 12 to 32 bits
    
    	return instructions[codop1(opcode)][0]+" "+getIdent(2*k+add+2);
    }

    /**
     * codop2 picks the condition and the low byte is an 8-bit signed offset, e.g. 0x03 targets add
     * + 8.
     */
    protected String condf() {
    	int k;
    
    	k = oper(opcode);
    	if (k > 127) k |= 0xffffff00; // Sign extend 8 to 32 bits
    
    	return instructions[codop1(opcode)][codop2(opcode)]+" "+
    	    getIdent(2*k+add+2);
    }

    /**
     * MOVL: the destination register is in codop2 and the 8-bit constant in the low byte.
     */
    protected String movif() {
    	return instructions[codop1(opcode)][0]+" "+printReg(codop2(opcode))+
    	    ","+getIdent(oper(opcode));
    }

    /**
     * Group XFER: codop2 selects the transfer and oper1 and oper2 the operands; codop2 values 14
     * and 15 give Not Defined.
     */
    protected String xferf()
    {
    	switch (codop2(opcode)) {
    	    case LDBS:
            case LDB:
                return instructions[XFER][codop2(opcode)]+
                    " "+printReg(oper1(opcode))+",["+printReg(oper2(opcode))+"]";
    	    case STB:
                return instructions[XFER][codop2(opcode)]+
                    " [" + printReg(oper1(opcode)) + "],"+ printReg(oper2(opcode));
    	    case MOVRR:
                // Copying a register to itself is shown as NOP.
                if (oper1(opcode) == oper2(opcode))
                    return "NOP";
                else
                    return "MOV " + printReg(oper1(opcode)) + ","+ printReg(oper2(opcode));
    	    case MOVAR:
                return "MOV "+printAuxReg(oper1(opcode))+","+printReg(oper2(opcode));
    	    case MOVRA:
                return "MOV "+printReg(oper1(opcode))+","+printAuxReg(oper2(opcode));
    	    // The register is in oper1 for MOVRU and in oper2 for MOVUR; the other nibble is not
    	    // shown.
    	    case MOVRU:
                return "MOV "+printReg(oper1(opcode))+",USP";
    	    case MOVUR:
                return "MOV USP,"+printReg(oper2(opcode));
    	    case SWAPR:
                return "SWAP "+printReg(oper1(opcode))+","+printReg(oper2(opcode));
    	    case SWAPM:
                return "SWAP "+printReg(oper1(opcode))+",["+printReg(oper2(opcode))+"]";
    	    case PUSH:
    	    case POP:
                // Row 11 is XFER, so this reads instructions[XFER][codop2].
                return instructions[11][codop2(opcode)] + " " + printReg(oper1(opcode));
    	    case PUSHC:
    	    case POPC:
                return instructions[11][codop2(opcode)];
    	}
    	return "Not Defined";
    }

    /**
     * Load with offset: the destination is in codop2 and the base in oper1, and oper2 doubled is a
     * 5-bit signed offset shown by getSignedIdent and left out when zero; oper2 3 with base R1
     * gives [R1+ 6].
     */
    protected String ldof()
    {
    	return "MOV "+printReg(codop2(opcode))+",["+printReg(oper1(opcode))+
    	    (oper2(opcode) == 0 ? "]" : getSignedIdent(2*oper2(opcode),4)+"]");
    }

    /**
     * Indexed load: the base is in oper1 and the index in oper2.
     */
    protected String ldrf()
    {
    	return "MOV "+printReg(codop2(opcode))+",["+printReg(oper1(opcode))+
    	                " + "+printReg(oper2(opcode))+"]";
    }

    /**
     * Store counterpart of ldof, with the source register from codop2 printed last.
     */
    protected String stof()
    {
    	return "MOV [" + printReg(oper1(opcode)) +
               (oper2(opcode) == 0 ? "]" : getSignedIdent(2*oper2(opcode),4)+"]")+
               "," + printReg(codop2(opcode));
    }

    protected String strf()
    {
    	return "MOV ["+printReg(oper1(opcode))+" + "+printReg(oper2(opcode))+"]"+
    	    ","+printReg(codop2(opcode));
    }

    /**
     * Group BITOP covers two-register, one-register and register-plus-4-bit-value forms; cases
     * that do not return, including CPLBIT on anything but bit 2 of RE, fall through to the
     * register-and-value form at the end.
     */
    protected String bitopf()
    {
    	switch (codop2(opcode)) {
    	    case AND:
            case OR:
            case TEST:
                return instructions[BITOP][codop2(opcode)]+
                    " "+printReg(oper1(opcode))+","+
                    printReg(oper2(opcode));
    	    case NOT:
                return instructions[BITOP][codop2(opcode)]+
                           " "+printReg(oper1(opcode));
    	    case XOR:
                // XOR of a register with itself is shown as CLR
                if (oper1(opcode) == oper2(opcode))
                    return instructions[6][7]+" "+printReg(oper1(opcode));
                return instructions[BITOP][codop2(opcode)]+
                    " "+printReg(oper1(opcode))+","+
                    printReg(oper2(opcode));
    	    case SETBIT:
                // SET on RE with a bit index up to 13 becomes the flag mnemonic, e.g. bit 2
                // (C_idx) gives SETC.
                if ((oper1(opcode) == 13) && (oper2(opcode) <= 13) )
                    return setInst[oper2(opcode)];
                else  return instructions[BITOP][codop2(opcode)]+" "+
                	printReg(oper1(opcode))+
                    ","+getIdent(oper2(opcode));
    	    case CLRBIT:
                if ((oper1(opcode) == 13) && (oper2(opcode) <= 13) )
                    return clrInst[oper2(opcode)];
                else  return instructions[BITOP][codop2(opcode)]+" "+
                    printReg(oper1(opcode))+
                    ","+getIdent(oper2(opcode));
    	    case CPLBIT:
                // Complementing bit 2 (C_idx) of RE is shown as CPLC.
                if ((oper1(opcode) == 13) && (oper2(opcode) == 2) )
                    return "CPLC";
    	}
    	return instructions[BITOP][codop2(opcode)]+" "+printReg(oper1(opcode))+
    	"," + getIdent(oper2(opcode));
    }

    /**
     * Group ARITOP: immediate and shift forms show oper2 as a 4-bit value, NEG shows one register,
     * and the rest show two registers; ADDI, SUBI and CMPI reuse the ADD, SUB and CMP text from
     * the table.
     */
    private String aritopf() {
    	switch (codop2(opcode)) {
    	    case ADDI:
            case SUBI:
            case CMPI:
            case SHRA:
            case SHLA:
                return instructions[ARITOP][codop2(opcode)]+" "+printReg(oper1(opcode))+
                    "," + getIdent(oper2(opcode));
    	    case NEG:
                return instructions[ARITOP][codop2(opcode)]+" "+printReg(oper1(opcode));
        }
        return instructions[ARITOP][codop2(opcode)]+" "+printReg(oper1(opcode))+
               "," + printReg(oper2(opcode));
    }

    /**
     * Registers 11 to 15 print as their names, matching the system register constants; any other
     * number prints as R followed by the decimal value.
     */
    protected String printReg(int number)
    {
    	switch (number) {
    	    case 11: return "RL";
    	    case 12: return "SP";
    	    case 13: return "RE";
    	    case 14: return "BTE";
    	    case 15: return "TEMP";
    	    default: return "R"+number;
    	}
    }

    protected String printAuxReg(int number)
    {
    	return auxregs[number];
    }

    // True if there is a second word after the opcode
    public static boolean hasTwoWords(int opcode)
    {
    	return false;
    }

    public static int nWords(int opcode)
    {
    	return (hasTwoWords(opcode) ? 2 : 1);
    }

    /**
     * Field extractors on the 16-bit word: for 0x5312, codop1 is 5, codop2 3, oper1 1, oper2 2,
     * oper 0x12 and longOper 0x312.
     */
    public static int codop1(int opcode)
    {
    	return (opcode >> 12) & 0xf;
    }

    public static int codop2(int opcode)
    {
    	return (opcode >> 8) & 0xf;
    }

    public static int oper1(int opcode)
    {
    	return (opcode >> 4) & 0xf;
    }

    public static int oper2(int opcode)
    {
    	return opcode & 0xf;
    }

    public static int oper(int opcode)
    {
    	return opcode & 0xff;
    }

    public static int longOper(int opcode)
    {
    	return opcode & 0xfff;
    }


}
