/*
 * Two-pass assembler for a small instruction set, built on an ANTLR parser with seven tokens of
 * lookahead. On the first pass (generate false) it parses the source and counts one address per
 * instruction. It fills table with labels, equ constants and forward-reference placeholders, plus
 * each block's end and start addresses. setState hands the same table back with an output stream
 * and switches generation on. A second parse then writes, for each block, a header holding the
 * base address and word count, followed by one 16-bit word per instruction; closeOutput closes the
 * stream afterwards.
 */
package ist.ac.simulador.assembler.pepe8;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.collections.impl.BitSet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

public class PepeRecognizer extends LLkParser
		implements Pepe8TokenTypes {

	/**
	 * False on the first pass. After setState it is true: symbols are then only read, and out
	 * writes bytes.
	 */
	boolean generate= false;
	OutputStream outStream = null;
	/**
	 * Address of the next instruction word; each instruction advances it by one.
	 */
	int currentAddress= 0;
	/**
	 * Numbers the generated names given to labels passed as null.
	 */
	int labelCounter=0;
	/**
	 * Address of the first instruction in the current block, or -1 until one is parsed.
	 */
	int startCodeAddress= -1;
	/**
	 * Maps symbol names to Symbol entries; it is the state carried from the first pass to the
	 * second through getState and setState.
	 */
	Hashtable table= new Hashtable();
	Integer auxOperator;


	public Object getState()
	{return table;}

	public void setState(Object newTable,OutputStream newOutStream)
	{
	// Resetting the address and switching on generation makes the next parse emit code, using the
	// table built on the first pass.
	table=(Hashtable)newTable;
	currentAddress= 0;
	generate= true;
	outStream= newOutStream;
	}
	
	public void setState(Object newTable)
	throws TokenStreamIOException
	{
		try {
		// The output name drops the last four characters of the source name and appends .cod, so
		// prog.asm becomes prog.cod. A file that cannot be opened is reported as a
		// TokenStreamIOException.
		setState(newTable,
				new FileOutputStream(new File(
						getFilename().substring(0,getFilename().length()-4)+".cod")));
		return;}
		catch (FileNotFoundException e) {throw new TokenStreamIOException(e);}
	}
	
	public void closeOutput() {
		// An IOException on close is ignored.
		try{if(outStream != null) 
			outStream.close();}
		catch(IOException ie) {return ;};
	}

	/**
	 * Table entry: obj holds the value (an Integer in every call shown), and type tells which kind
	 * of definition produced it.
	 */
	private class Symbol
	{
	public static final int ADDR= 1;
	public static final int EQU= 2;
	public static final int INTERNAL= 3;
	/**
	 * A forward reference not yet defined; it must differ from INTERNAL so that the second pass
	 * can tell a symbol never defined from the block symbols.
	 */
	public static final int DUMMY= 4;
	public Object obj;
	public int type;
	/**
	 * Only ADDR (1) is below 2, so constants, internal entries and placeholders all report false.
	 */
	public boolean usesMem()
	{return type<2;}
	public Symbol(Object obj,int type)
		{this.obj= obj; this.type= type;}
	public Symbol(int obj,int type)
		{this.obj= new Integer(obj); this.type= type;}
	public void rewrite(Object obj,int type)
		{this.obj= obj; this.type= type;}
	public void rewrite(int obj,int type)
		{this.obj= new Integer(obj); this.type= type;}
	}

	/**
	 * Defines a symbol. A null label gets a fresh name such as _$_0_$_, so unnamed definitions
	 * never collide with each other. The error line comes from LT(0), the last matched token.
	 */
	void putLabel(String label, Object obj, int type)
	throws RecognitionException,TokenStreamException
	{
	Symbol sym;
	if(label==null) label=("_$_"+(labelCounter++)+"_$_");			
	// An existing entry can only be replaced if it is DUMMY; any other type means a duplicate
	// definition.
	if((sym=(Symbol)table.get(label))!=null)
		if(sym.type!=Symbol.DUMMY)	
		throw new RecognitionException(
			"Multiple defined Symbol: "+label,
			getFilename(),LT(0).getLine());
		else  sym.rewrite(obj,type);
	else table.put(label , new Symbol(obj,type));
	}

	/**
	 * Same rules as the Object overload; the value is wrapped in an Integer.
	 */
	void putLabel(String label, int obj, int type)
	throws RecognitionException,TokenStreamException
	{
	Symbol sym;
	if(label==null) label=("_$_"+(labelCounter++)+"_$_");			
	if((sym=(Symbol)table.get(label))!=null)
		if(sym.type!=Symbol.DUMMY)	
		throw new RecognitionException(
			"Multiple defined Symbol: "+label,
			getFilename(),LT(0).getLine());
		else  sym.rewrite(obj,type);
	else table.put(label , new Symbol(obj,type));
	}

	/**
	 * Unlike the other two overloads, this one refuses any existing entry, including a DUMMY
	 * placeholder.
	 */
	void putLabel(String label, Symbol newsym)
	throws RecognitionException,TokenStreamException
	{
	Symbol sym;
	if(label==null) label=("_$_"+(labelCounter++)+"_$_");			
	if((sym=(Symbol)table.get(label))!=null)
		throw new RecognitionException(
			"Multiple defined Symbol: "+label,
			getFilename(),LT(0).getLine());
	else table.put(label , newsym);
	}

	Object getLabel(String label)
	throws RecognitionException,TokenStreamException	
	{return getLabel(label,(Symbol)null);}

	/**
	 * When type is given, its type field receives the kind of the symbol found, or DUMMY for a new
	 * forward reference, so the caller learns what the value stands for.
	 */
	Object getLabel(String label,Symbol type)
	throws RecognitionException,TokenStreamException
		{
		Object tmp;
		// On the first pass a forward reference is recorded as a DUMMY placeholder worth 128. The
		// real definition rewrites it later; the second pass reports it as undefined if it is
		// missing or still DUMMY.
		if((tmp=table.get(label))==null || generate && ((Symbol)tmp).type==Symbol.DUMMY)
			if(!generate){
			if(type!=null) type.type=Symbol.DUMMY;
			table.put(label, new Symbol(128,Symbol.DUMMY));
			return new Integer(128);}
			else throw new RecognitionException(
				"Undefined Symbol: "+label,
				getFilename(),LT(0).getLine());
		else{
		if(type!=null) type.type=((Symbol)tmp).type;
		return ((Symbol)tmp).obj;}
		}

	/**
	 * Writes the low 16 bits of cod high byte first: 0x0412 gives 0x04 then 0x12. Nothing is
	 * written on the first pass.
	 */
	void out(int cod)
	throws TokenStreamIOException{
	try{
	if(generate)
		{outStream.write((cod >>> 8)&0xff);
		outStream.write(cod &0xff);};}
	catch(IOException ie){throw new TokenStreamIOException(ie);};}

	/**
	 * Packs the opcode into the high byte and the operand's low byte into the low byte. out(ADDa,
	 * 0x12) writes 0x0412, and an operand of -1 becomes 0xff.
	 */
	void out(int op1, int op2)
	throws TokenStreamIOException{if(generate) out((op1 << 8) | (op2&0xff));}

	/**
	 * Emits each char as a separate 16-bit word.
	 */
	void out(char[] cod) throws TokenStreamIOException{
	if(generate) for(int i=0;i<cod.length;i++) out((int)cod[i]);}

/**
 * Setting tokenNames lets ANTLR error messages show readable token names.
 */
protected PepeRecognizer(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

public PepeRecognizer(TokenBuffer tokenBuf) {
  this(tokenBuf,7);
}

protected PepeRecognizer(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

/** Create a new recognizer for the specified token stream.
 *  Use default lookahead = 7.
 */
public PepeRecognizer(TokenStream lexer) {
  this(lexer,7);
}

public PepeRecognizer(ParserSharedInputState state) {
  super(state,7);
  tokenNames = _tokenNames;
}

	/**
	 * Grammar: leading equ lines and blank lines, then a first block, then any number of place
	 * blocks, then EOF. The first block either starts with place or begins at address 0. Its index
	 * i is 0 in either form, and both passes number blocks the same way, so each header finds the
	 * entries recorded here.
	 */
	public final void compilationUnit() throws RecognitionException, TokenStreamException {
		
		
		int i=0;
		{
		_loop16:
		do {
			if ((LA(1)==IDENT) && (LA(2)==LITERAL_equ)) {
				constantLine();
				match(NL);
			}
			else if ((LA(1)==NL)) {
				match(NL);
			}
			else {
				break _loop16;
			}
		} while (true);
		}
		
		// Reset so the first block's start address comes from its own first instruction.
		startCodeAddress = -1;
		
		{
		switch ( LA(1)) {
		case LITERAL_place:
		{
			codeBlock(i);
			break;
		}
		case IDENT:
		case LITERAL_ld:
		case LITERAL_st:
		case LITERAL_add:
		case LITERAL_sub:
		case LITERAL_and:
		case LITERAL_or:
		case LITERAL_jmp:
		case LITERAL_jz:
		case LITERAL_jn:
		case LITERAL_nop:
		{
			firstCodeBlock();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		
		// Recorded only on the first pass, because defining them again on the second would be
		// rejected as a duplicate. For a block at 10h with three instructions, ___codeBlock___0 is
		// 13h and ___codeBlockStart___0 is 10h. A block with no instructions gets its end address
		// as its start.
		if(!generate) {
		putLabel("___codeBlock___"+i, currentAddress, Symbol.INTERNAL);
		
		if(startCodeAddress==-1) startCodeAddress= currentAddress;
		
		putLabel("___codeBlockStart___"+i, startCodeAddress, Symbol.INTERNAL);}
		
		
		
		
		i++;
		{
		_loop21:
		do {
			if ((LA(1)==LITERAL_place)) {
				codeBlock(i);
				if(!generate) {
				putLabel("___codeBlock___"+i, currentAddress, Symbol.INTERNAL);
				
				if(startCodeAddress==-1) startCodeAddress= currentAddress;
				
				putLabel("___codeBlockStart___"+i, startCodeAddress, Symbol.INTERNAL);}
				
				
				
				
				
				i++;
			}
			else {
				break _loop21;
			}
			
		} while (true);
		}
		match(Token.EOF_TYPE);
	}
	
	/**
	 * Takes only a literal value, so an equ can never name another symbol or be a forward
	 * reference; the constant is entered on the first pass only.
	 */
	public final void constantLine() throws RecognitionException, TokenStreamException {
		
		Token  lbl = null;
		
			lbl = LT(1);
		
		
		match(IDENT);
		match(LITERAL_equ);
		
		Integer value;
		
		
		value=strictivalue();
		
		if(!generate)
		   putLabel(lbl.getText(), value, Symbol.EQU);
		
	}
	/*
	 * Code placed without a "place" directive starts at address 0.
	 */
	
	public final void firstCodeBlock() throws RecognitionException, TokenStreamException {
		
		
		
		
		// An implicit block's header is base 0 followed by its end address, which equals its word
		// count because it starts at 0.
		currentAddress=0;
		if(generate){
			out(0);
			out(((Integer)getLabel("___codeBlock___0")).intValue());};
		
		instLabelLine();
		{
		_loop12:
		do {
			// A newline followed by the start of another line continues the block. One followed by
			// EOF, another newline or place only consumes a blank line. Anything else ends the
			// loop.
			if ((LA(1)==NL) && (_tokenSet_0.member(LA(2)))) {
				match(NL);
				instline();
			}
			else if ((LA(1)==NL) && (LA(2) == EOF || LA(2) == NL || LA(2) == LITERAL_place)) {
				match(NL);
			}
			
			else {
				break _loop12;
			}
			
		} while (true);
		}
	}
	
	public final void codeBlock(int i) throws RecognitionException, TokenStreamException {
		
		
		Integer baseAdd;
		
		match(LITERAL_place);
		baseAdd=numero();
		// Each place block has its own start address, taken from its first instruction.
		startCodeAddress = -1;
		
		currentAddress= baseAdd.intValue();
		if(generate){
		// Header: base address, then the word count, which is the end address recorded on the
		// first pass minus the base. For place 20h with five instructions this writes 0020h and
		// 0005h.
		out(currentAddress);
		out(((Integer)getLabel("___codeBlock___"+i)).intValue()-currentAddress);}
		{
		_loop10:
		do {
			// Instructions begin on the line after the place operand, since every line here must
			// follow a newline.
			if ((LA(1)==NL) && (_tokenSet_0.member(LA(2)))) {
				match(NL);
				instline();
			}
			else if ((LA(1)==NL) && (LA(2) == EOF || LA(2) == NL || LA(2) == LITERAL_place)) {
				match(NL);
			}
			
			else {
				break _loop10;
			}
			
		} while (true);
		}
	}
	
	public final void instLabelLine() throws RecognitionException, TokenStreamException {
		
		Token  lbl = null;
		
		switch ( LA(1)) {
		case IDENT:
		{
			lbl = LT(1);
			match(IDENT);
			match(COLON);
			// The label takes the address before the instruction on its line is counted, so a
			// label alone on a line names the next instruction's address.
			if(!generate) putLabel(lbl.getText(), currentAddress, Symbol.ADDR);
			
			switch ( LA(1)) {
			case LITERAL_ld:
			case LITERAL_st:
			case LITERAL_add:
			case LITERAL_sub:
			case LITERAL_and:
			case LITERAL_or:
			case LITERAL_jmp:
			case LITERAL_jz:
			case LITERAL_jn:
			case LITERAL_nop:
			{
				generalinstruction();
				break;
			}
			case EOF:
			case NL:
			case LITERAL_place:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			break;
		}
		case LITERAL_ld:
		case LITERAL_st:
		case LITERAL_add:
		case LITERAL_sub:
		case LITERAL_and:
		case LITERAL_or:
		case LITERAL_jmp:
		case LITERAL_jz:
		case LITERAL_jn:
		case LITERAL_nop:
		{
			generalinstruction();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	public final void instline() throws RecognitionException, TokenStreamException {
		
		
		// The label-or-instruction form is tested before the equ form.
		if (((_tokenSet_0.member(LA(1))) && (_tokenSet_1.member(LA(2))))&&(true)) {
			instLabelLine();
		}
		else if ((LA(1)==IDENT) && (LA(2)==LITERAL_equ)) {
			constantLine();
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
	}
	
	public final Integer  numero() throws RecognitionException, TokenStreamException {
		Integer val;
		
		Token  Int = null;
		Token  Bin = null;
		Token  Oct = null;
		Token  Hex = null;
		val = null; String num;
		
		switch ( LA(1)) {
		case NUM_INT:
		{
			
				Int = LT(1);
			
			match(NUM_INT);
			
			// NUM_INT takes an optional d suffix, so 25d gives 25. The other radixes need their
			// suffix: 101b gives 5, 17o gives 15 and 1fh gives 31. Integer.valueOf throws
			// NumberFormatException for a value beyond int range.
			if(Int.getText().lastIndexOf('d')<0)
				val = Integer.valueOf(Int.getText(),10);
			else {num=Int.getText().toLowerCase();
			      val = Integer.valueOf(num.substring(0,num.lastIndexOf('d')),10);}
			
			break;
		}
		case NUM_BIN:
		{
			
			Bin = LT(1);
			
			match(NUM_BIN);
			
			// Lowercasing first lets an upper-case suffix such as 101B be found as well.
			num=Bin.getText().toLowerCase();
			val = Integer.valueOf(num.substring(0,num.lastIndexOf('b')),2);
			
			break;
		}
		case NUM_OCT:
		{
			
			Oct = LT(1);
			
			match(NUM_OCT);
			
			num=Oct.getText().toLowerCase();
			val = Integer.valueOf(num.substring(0,num.lastIndexOf('o')),8);
			
			break;
		}
		case NUM_HEX:
		{
			
			Hex = LT(1);
			
			match(NUM_HEX);
			
			num=Hex.getText().toLowerCase();
			val = Integer.valueOf(num.substring(0,num.lastIndexOf('h')),16);
			
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return val;
	}
	
	public final void generalinstruction() throws RecognitionException, TokenStreamException {
		
		
		
		
		instruction();
		
		// Every instruction is one word, so the address moves on by one; the block's start is
		// fixed at its first instruction.
		if(startCodeAddress == -1) startCodeAddress= currentAddress;
		
		currentAddress++;
		
		
		
		
		
	}
	
	public final Integer  strictivalue() throws RecognitionException, TokenStreamException {
		Integer num;
		
		Token  ch = null;
		num = null;
		
		switch ( LA(1)) {
		case CHAR_LITERAL:
		{
			
				ch = LT(1);
			
			match(CHAR_LITERAL);
			
			  // charAt(1) is the character after the opening quote, so 'A' gives 65.
			  char c= ch.getText().charAt(1);
			  int x = (int)c;
			  num = new Integer(x);
			
			break;
		}
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		{
			
			num=numero();
			
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return num;
	}
	
	public final void instruction() throws RecognitionException, TokenStreamException {
		
		
		
		Integer op1= new Integer(0);
		
		
		// Operands are checked only against an upper bound of 255. A negative value passes, and
		// out keeps only its low byte. On the first pass a forward reference yields 128, which
		// also passes.
		switch ( LA(1)) {
		case LITERAL_nop:
		{
			match(LITERAL_nop);
			;
			// op1 stays 0 here, so this check cannot fail and the operand byte is 0.
			if(op1.intValue() > 255) throw new RecognitionException("Constant out of bounds ", getFilename(), LT(0).getLine());
			out(Instruction.NOP,0);
			break;
		}
		case LITERAL_jmp:
		{
			match(LITERAL_jmp);
			op1=ivalue();
			if(op1.intValue() > 255) throw new RecognitionException("Constant out of bounds ", getFilename(), LT(0).getLine());
			out(Instruction.JMP,op1.intValue());
			break;
		}
		case LITERAL_jz:
		{
			match(LITERAL_jz);
			op1=ivalue();
			if(op1.intValue() > 255) throw new RecognitionException("Constant out of bounds ", getFilename(), LT(0).getLine());
			out(Instruction.JZ,op1.intValue());
			break;
		}
		case LITERAL_jn:
		{
			match(LITERAL_jn);
			op1=ivalue();
			if(op1.intValue() > 255) throw new RecognitionException("Constant out of bounds ", getFilename(), LT(0).getLine());
			out(Instruction.JN,op1.intValue());
			break;
		}
		// st accepts only a bracketed address.
		case LITERAL_st:
		{
			match(LITERAL_st);
			match(LBRACK);
			op1=ivalue();
			match(RBRACK);
			if(op1.intValue() > 255) throw new RecognitionException("Constant out of bounds ", getFilename(), LT(0).getLine());
			out(Instruction.ST,op1.intValue());
			break;
		}
		default:
			// ld, add, sub, and and or choose their opcode from the second token. LBRACK selects
			// the bracketed opcode (LDa, ADDa and so on); a token that can start a value selects
			// the plain one.
			if ((LA(1)==LITERAL_ld) && (_tokenSet_2.member(LA(2)))) {
				match(LITERAL_ld);
				op1=ivalue();
				if(op1.intValue()>255) throw new RecognitionException("Constant out of bounds ", getFilename(), LT(0).getLine());
				out(Instruction.LD,op1.intValue());
			}
			else if ((LA(1)==LITERAL_ld) && (LA(2)==LBRACK)) {
				match(LITERAL_ld);
				match(LBRACK);
				op1=ivalue();
				match(RBRACK);
				if(op1.intValue()>255) throw new RecognitionException("Constant out of bounds ", getFilename(), LT(0).getLine());
				out(Instruction.LDa,op1.intValue());
			}
			else if ((LA(1)==LITERAL_add) && (_tokenSet_2.member(LA(2)))) {
				match(LITERAL_add);
				op1=ivalue();
				if(op1.intValue()>255) throw new RecognitionException("Constant out of bounds ", getFilename(), LT(0).getLine());
				out(Instruction.ADD,op1.intValue());
			}
			else if ((LA(1)==LITERAL_add) && (LA(2)==LBRACK)) {
				match(LITERAL_add);
				match(LBRACK);
				op1=ivalue();
				match(RBRACK);
				if(op1.intValue()>255) throw new RecognitionException("Constant out of bounds ", getFilename(), LT(0).getLine());
				out(Instruction.ADDa,op1.intValue());
			}
			else if ((LA(1)==LITERAL_sub) && (_tokenSet_2.member(LA(2)))) {
				match(LITERAL_sub);
				op1=ivalue();
				if(op1.intValue()>255) throw new RecognitionException("Constant out of bounds ", getFilename(), LT(0).getLine());
				out(Instruction.SUB,op1.intValue());
			}
			else if ((LA(1)==LITERAL_sub) && (LA(2)==LBRACK)) {
				match(LITERAL_sub);
				match(LBRACK);
				op1=ivalue();
				match(RBRACK);
				if(op1.intValue()>255) throw new RecognitionException("Constant out of bounds ", getFilename(), LT(0).getLine());
				out(Instruction.SUBa,op1.intValue());
			}
			else if ((LA(1)==LITERAL_and) && (_tokenSet_2.member(LA(2)))) {
				match(LITERAL_and);
				op1=ivalue();
				if(op1.intValue()>255) throw new RecognitionException("Constant out of bounds ", getFilename(), LT(0).getLine());
				out(Instruction.AND,op1.intValue());
			}
			else if ((LA(1)==LITERAL_and) && (LA(2)==LBRACK)) {
				match(LITERAL_and);
				match(LBRACK);
				op1=ivalue();
				match(RBRACK);
				if(op1.intValue()>255) throw new RecognitionException("Constant out of bounds ", getFilename(), LT(0).getLine());
				out(Instruction.ANDa,op1.intValue());
			}
			else if ((LA(1)==LITERAL_or) && (_tokenSet_2.member(LA(2)))) {
				match(LITERAL_or);
				op1=ivalue();
				if(op1.intValue()>255) throw new RecognitionException("Constant out of bounds ", getFilename(), LT(0).getLine());
				out(Instruction.OR,op1.intValue());
			}
			else if ((LA(1)==LITERAL_or) && (LA(2)==LBRACK)) {
				match(LITERAL_or);
				match(LBRACK);
				op1=ivalue();
				match(RBRACK);
				if(op1.intValue()>255) throw new RecognitionException("Constant out of bounds ", getFilename(), LT(0).getLine());
				out(Instruction.ORa,op1.intValue());
			}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * Passes no Symbol, so the kind of a referenced symbol is not reported back.
	 */
	public final Integer  ivalue() throws RecognitionException, TokenStreamException {
		Integer num;
		
		num=ivaluestar(null);
		return num;
	}
	
	public final Integer  positiveivalue() throws RecognitionException, TokenStreamException {
		Integer num;
		
		num=positiveivaluestar(null);
		return num;
	}
	
	/**
	 * An identifier yields the stored object cast to Integer; every entry stored by the code shown
	 * holds an Integer.
	 */
	public final Integer  positiveivaluestar(
		Symbol  type
	) throws RecognitionException, TokenStreamException {
		Integer num;
		
		Token  lbl = null;
		num = null;
		
		switch ( LA(1)) {
		case IDENT:
		{
			
				lbl = LT(1);
			
			match(IDENT);
			
			num=(Integer)getLabel(lbl.getText(),type);
			
			break;
		}
		case CHAR_LITERAL:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		{
			num=strictivalue();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return num;
	}
	
	/**
	 * A single leading minus negates the value: -5 gives -5, and -X with X equ 3 gives -3.
	 */
	public final Integer  ivaluestar(
		Symbol  type
	) throws RecognitionException, TokenStreamException {
		Integer num;
		
		num = null;
		
		switch ( LA(1)) {
		case MINUS:
		{
			match(MINUS);
			num=positiveivaluestar(type);
			num= new Integer(0 - num.intValue());
			break;
		}
		case IDENT:
		case CHAR_LITERAL:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		{
			num=positiveivaluestar(type);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return num;
	}
	
	
	/**
	 * Indexed by token type, so position n names the token whose Pepe8TokenTypes value is n; ANTLR
	 * uses it in error messages.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"NL",
		"\"place\"",
		"IDENT",
		"COLON",
		"\"equ\"",
		"\"ld\"",
		"LBRACK",
		"RBRACK",
		"\"st\"",
		"\"add\"",
		"\"sub\"",
		"\"and\"",
		"\"or\"",
		"\"jmp\"",
		"\"jz\"",
		"\"jn\"",
		"\"nop\"",
		"CHAR_LITERAL",
		"MINUS",
		"NUM_INT",
		"NUM_BIN",
		"NUM_OCT",
		"NUM_HEX",
		"LETTER",
		"DOT",
		"LPAREN",
		"RPAREN",
		"LCURLY",
		"RCURLY",
		"COMMA",
		"DIV",
		"STAR",
		"MOD",
		"DOLLAR",
		"PLUS",
		"WS",
		"SL_COMMENT",
		"STRING_LITERAL",
		"VOCAB"
	};
	
	/**
	 * Each set holds token types as bit positions and is tested with member(LA(n)) in the
	 * lookahead checks above.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 2093632L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 132121842L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 132120640L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	
	}
