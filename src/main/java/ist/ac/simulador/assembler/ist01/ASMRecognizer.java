/*
 * Assembles the source in two passes over the same token stream, and every pass follows the same
 * path: compilationUnit reads blocks that each begin with "orig"; pseudoinst and instline handle
 * the lines inside; the operand rules build an ASMCodopStruct that instruction encodes. In the
 * first pass generate is false: labels and per-block end and start addresses go into table,
 * identifiers evaluate to 0, and the out methods write nothing. The second parser must receive
 * that table through setState, which turns generate on. It then parses again, resolving labels
 * from the table and writing a header byte, then each block's base address, word count, start
 * address, symbol list and code. currentAddress counts 16-bit words and must advance identically
 * in both passes, so the addresses stored in pass one match the words emitted in pass two.
 */
package ist.ac.simulador.assembler.ist01;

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
import java.util.Enumeration;
import java.util.Hashtable;

public class ASMRecognizer extends LLkParser       implements AsmTokenTypes
 {

/**
 * False for the symbol-collecting pass; every out method and every getLabel lookup in
 * positiveivalue is gated on it.
 */
boolean generate=false;

OutputStream outStream;
/**
 * Word address of the next emitted item, reset to each block's orig value and advanced by every
 * word, str, tab and instruction.
 */
int currentAddress=0;
/**
 * Address of the first instruction line in the current block; -1 means none has been seen yet.
 */
int startCodeAddress=-1;

/**
 * Returns the symbol table so that it can be passed to setState on a second parser for the output
 * pass.
 */
public Object getState() {
	return table;
}

/**
 * Switches this parser into output mode with a table from an earlier pass; currentAddress restarts
 * at 0 so that the second pass counts from the same point as the first.
 */
public void setState(Object table, OutputStream o) {
	this.table=(Hashtable)table;
	currentAddress=0;
	generate=true;
	this.outStream=o;
}

/**
 * Derives the output name by dropping the last four characters of the source name, e.g. "prog.asm"
 * becomes "prog.cod"; an open failure is rethrown as a TokenStreamIOException.
 */
public void setState(Object table) throws TokenStreamIOException {
	try {
		setState(table,
			 new FileOutputStream(new File(getFilename().substring(0, getFilename().length()-4)+".cod")));
	} catch (FileNotFoundException e) {
		throw new TokenStreamIOException(e);
	}
}



/**
 * Maps each label name to a Symbol; filled only in the first pass and read in the second.
 */
Hashtable table = new Hashtable();

/**
 * Table entry holding an Integer value or address in obj plus a type tag; dumpLabels uses the tag
 * to choose which entries go into the output.
 */
private class Symbol {
	public Object obj;
	public int type;

	/**
	 * WORD, STR, TAB and ADDR label addresses are written out by dumpLabels, while EQU constants
	 * and INTERNAL block bookkeeping are not.
	 */
	public static final int WORD = 0;
	public static final int EQU  = 1;
	public static final int TAB  = 2;
	public static final int STR  = 3;
	public static final int ADDR = 4;
	public static final int INTERNAL = 5;

	public Symbol(Object o, int t) { obj=o; type=t; }
	/**
	 * Boxes an int address so the entry can be cast back to Integer by dumpLabels and getLabel.
	 */
	public Symbol(int o, int t) { obj=new Integer(o); type=t; }
}

/**
 * Rejects a second definition of any name, reporting the line of the last consumed token; every
 * caller guards this with !generate, because the table already holds all names during the output
 * pass.
 */
void putLabel(String lbl, Object add, int t) throws RecognitionException,TokenStreamException {
	if (table.get(lbl) != null)
		throw new RecognitionException("Multiple defined Symbol: "+lbl,getFilename(),LT(0).getLine());
	table.put(lbl,new Symbol(add,t));
}

void putLabel(String lbl, int add, int t) throws RecognitionException,TokenStreamException {
	if (table.get(lbl) != null)
		throw new RecognitionException("Multiple defined Symbol: "+lbl,getFilename(),LT(0).getLine());
	table.put(lbl,new Symbol(add,t));
}

/**
 * Returns the stored value or address; an unknown name raises "Undefined Symbol" at the last
 * consumed token's line, which only happens in the output pass.
 */
Object getLabel(String lbl) throws RecognitionException,TokenStreamException {
	Object tmp = table.get(lbl);
	if (tmp !=null)
		return ((Symbol)tmp).obj;
	throw new RecognitionException("Undefined Symbol: "+lbl,getFilename(),LT(0).getLine());
}

/**
 * Writes a count word followed, for each exported symbol, by its address word, its name length
 * word and one word per name character.
 */
void dumpLabels() throws TokenStreamIOException {
	Enumeration E = table.elements();
	int count=0;
	while (E.hasMoreElements()) {
		Symbol sym = (Symbol)E.nextElement();
		if (sym.type==Symbol.EQU || sym.type==Symbol.INTERNAL) continue;
 		count++;
	}
	// The count must come first, so the table is walked once just to count entries that are not
	// EQU or INTERNAL.
	out(count);
	E=table.elements();
	// Values and keys are read from two enumerations advanced in lockstep, which relies on both
	// walking the unchanged table in the same order.
	Enumeration En=table.keys();
	while (E.hasMoreElements()) {
		Symbol sym = (Symbol)E.nextElement();
		Object O = En.nextElement();
		if (sym.type==Symbol.EQU || sym.type==Symbol.INTERNAL) continue;
		// E.g. label "ab" at 10h writes 0010h, 0002h, 0061h, 0062h as little-endian word pairs.
		out((Integer)sym.obj);
		char[] symbol = O.toString().toCharArray();
		out(symbol.length);
		out(symbol);
	}
}

/**
 * Writes the value as one 16-bit word, low byte first; bits above 16 are dropped.
 */
void out(Integer cod) throws TokenStreamIOException  {
	try {
	if (generate) {
		int c = ((Integer)cod).intValue();
		outStream.write(c & 0xFF);
		outStream.write((c>>>8) & 0xFF);
	}
	} catch (IOException e) {
		throw new TokenStreamIOException(e);
	}
}

/**
 * Single-byte form, used only for the header byte written at the start of the output.
 */
void out(byte cod) throws TokenStreamIOException  {
	try {
	if (generate) {
		outStream.write(cod & 0xFF);
	}
	} catch (IOException e) {
		throw new TokenStreamIOException(e);
	}
}

/**
 * Low byte then high byte, e.g. 0x1234 is written as 0x34, 0x12; a negative displacement such as
 * -2 becomes 0xFE, 0xFF.
 */
void out(int cod) throws TokenStreamIOException  {
	try {
	if (generate) {
		outStream.write(cod & 0xFF);
		outStream.write((cod>>>8) & 0xFF);
	}
	} catch (IOException e) {
		throw new TokenStreamIOException(e);
	}
}

/**
 * Each array element becomes one little-endian word, as used for str data.
 */
void out(int[] cod) throws TokenStreamIOException {
	try {
	if (generate) {
		for( int i=0;i<cod.length;i++) {
			outStream.write(cod[i] & 0xFF);
			outStream.write((cod[i]>>>8) & 0xFF);
		}
	}
	} catch (IOException e) {
		throw new TokenStreamIOException(e);
	}
}

/**
 * Each character takes a full 16-bit word, matching how str literals are stored.
 */
void out(char[] cod) throws TokenStreamIOException {
	try {
	if (generate) {
		for( int i=0;i<cod.length;i++) {
			outStream.write(cod[i] & 0xFF);
			outStream.write((cod[i]>>>8) & 0xFF);
		}
	}
	} catch (IOException e) {
		throw new TokenStreamIOException(e);
	}
}

/**
 * k is the number of lookahead tokens the ANTLR base parser keeps; tokenNames lets error messages
 * show readable token names.
 */
protected ASMRecognizer(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

/**
 * Three tokens of lookahead are needed, e.g. codeBlock looks at NL, the next token and a third to
 * pick a directive or an instruction line.
 */
public ASMRecognizer(TokenBuffer tokenBuf) {
  this(tokenBuf,3);
}

protected ASMRecognizer(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public ASMRecognizer(TokenStream lexer) {
  this(lexer,3);
}

public ASMRecognizer(ParserSharedInputState state) {
  super(state,3);
  tokenNames = _tokenNames;
}

/**
 * Top rule: optional blank lines, at least one orig block, more blocks while the next token is
 * "orig", then end of input; i numbers the blocks so that each pass pairs the same block with the
 * same internal labels.
 */
public final void compilationUnit() throws RecognitionException, TokenStreamException {
		
		
		
		int i=0;
		
		{ // ( ... )*
		loop3:
		do {
			if ((LA(1)==NL)) {
				match(NL);
			}
			else {
				break loop3;
			}
			
		} while (true);
		}
		
		if( (inputState.guessing==0) ) {
			// The header byte appears once, ahead of all blocks, and only in the output pass.
			if (generate) out((byte)2);
			startCodeAddress=-1;
		}
		
		// The first block is mandatory, so the source must start with "orig" after any blank
		// lines.
		codeBlock(i);
		if( (inputState.guessing==0) ) {
			if (!generate) {
				// Records the block's end address; in the output pass codeBlock subtracts its base
				// from this to get the block length.
				putLabel("___codeBlock___"+i,currentAddress,Symbol.INTERNAL);
				// A block with no instruction line takes its end address as its start, so the
				// start label always exists for the output pass.
				if (startCodeAddress==-1) startCodeAddress=currentAddress;
				putLabel("___codeBlockStart___"+i,startCodeAddress,Symbol.INTERNAL);
			}
			i++;
		}
		{ // ( ... )*
		loop6:
		do {
			// token 5 is "orig"
			if ((LA(1)==5)) {
				// Each later block starts with no instruction seen, so its start address is found
				// afresh.
				if( (inputState.guessing==0) ) {
					startCodeAddress=-1;
				}
				
				codeBlock(i);
				if( (inputState.guessing==0) ) {
					if (!generate) {
						putLabel("___codeBlock___"+i,currentAddress,Symbol.INTERNAL);
						if (startCodeAddress==-1) startCodeAddress=currentAddress;
						putLabel("___codeBlockStart___"+i,startCodeAddress,Symbol.INTERNAL);
					}
					i++;
				}
			}
			else {
				break loop6;
			}
			
		} while (true);
		}
		// Anything left after the last block that is not end of input is a syntax error.
		match(Token.EOF_TYPE);
	}
	
/**
 *	Statements.
 */
	public final void codeBlock(
		final int  i 
	) throws RecognitionException, TokenStreamException {
		
		Integer baseAdd;
		
		// Each block opens with "orig" and a numeric base address; a label cannot be used here,
		// because numero accepts only number tokens.
		match(5);
		baseAdd=numero();
		if( (inputState.guessing==0) ) {
			
			// Addresses in the block count up from its base, e.g. "orig 100h" starts at 256.
			currentAddress=baseAdd.intValue();
			if (generate) {
				out(baseAdd);
				// Block length in words, e.g. base 256 with end 259 recorded in pass one gives 3;
				// this lookup is why both passes must number blocks identically.
				out(((Integer)getLabel("___codeBlock___"+i)).intValue()-currentAddress);
				out(((Integer)getLabel("___codeBlockStart___"+i)).intValue());
				// The full exported symbol list is repeated after the header of every block.
				dumpLabels();
			}
			
		}
		{ // ( ... )*
		loop9:
		do {
			// Each iteration handles one line: an identifier followed by a directive keyword is a
			// pseudo-instruction, an instruction-start token is an instruction line, and an empty
			// line is skipped; any other token ends the block.
			if ((LA(1)==NL) && (LA(2)==IDENT) && (_tokenSet_0.member(LA(3)))) {
				{
				{
				match(NL);
				pseudoinst();
				}
				}
			}
			else if ((LA(1)==NL) && (_tokenSet_1.member(LA(2))) && (_tokenSet_2.member(LA(3)))) {
				{
				{
				match(NL);
				
				if( (inputState.guessing==0) ) {
					// Only instruction lines set the start address, so leading data directives are
					// skipped, e.g. "orig 0", "x word 5", then an instruction gives start 1.
					if (startCodeAddress==-1) startCodeAddress=currentAddress;
				}
				
				instline();
				}
				}
			}
			else if ((LA(1)==NL) && (LA(2)==Token.EOF_TYPE || LA(2)==NL || LA(2)==5)) {
				// Blank lines are consumed only when followed by end of input, another blank line
				// or "orig", so the block loop stops cleanly before the next block.
				match(NL);
			}
			else {
				break loop9;
			}
			
		} while (true);
		}
	}
	
	/**
	 * Converts a number token to an Integer using its base suffix; any other token is a syntax
	 * error.
	 */
	public final Integer  numero() throws RecognitionException, TokenStreamException {
		Integer val=null;		
		
		Token  Int = null;
		Token  Bin = null;
		Token  Oct = null;
		Token  Hex = null;
		
		String num;
		
		switch ( LA(1)) {
		case NUM_INT:
		{
			Int = LT(1);
			match(NUM_INT);
			if( (inputState.guessing==0) ) {
				// A lowercase trailing d is cut at its last occurrence before decimal parsing,
				// e.g. "42d" gives 42; plain digits are parsed as they are.
				if ( Int.getText().lastIndexOf('d') < 0 ) val=Integer.valueOf(Int.getText(),10);
				else {
						num=((String)Int.getText()).toLowerCase();
						val=Integer.valueOf(num.substring(0,num.lastIndexOf('d')),10);
				}
			}
			break;
		}
		case NUM_BIN:
		{
			Bin = LT(1);
			match(NUM_BIN);
			if( (inputState.guessing==0) ) {
				num=((String)Bin.getText()).toLowerCase();
				// The text is lowercased and cut at the last b, then parsed in base 2, e.g. "101b"
				// gives 5.
				val=Integer.valueOf(num.substring(0,num.lastIndexOf('b')),2);
			}
			break;
		}
		case NUM_OCT:
		{
			Oct = LT(1);
			match(NUM_OCT);
			if( (inputState.guessing==0) ) {
				num=((String)Oct.getText()).toLowerCase();
				val=Integer.valueOf(num.substring(0,num.lastIndexOf('o')),8);
			}
			break;
		}
		case NUM_HEX:
		{
			Hex = LT(1);
			match(NUM_HEX);
			if( (inputState.guessing==0) ) {
				num=((String)Hex.getText()).toLowerCase();
				// E.g. "1Fh" lowercases to "1fh", is cut to "1f" and parses to 31.
				val=Integer.valueOf(num.substring(0,num.lastIndexOf('h')),16);
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return val;
	}
	
	/**
	 * Directives, all of the form "label keyword operand": equ defines a constant, while word, str
	 * and tab place data at currentAddress and advance it.
	 */
	public final void pseudoinst() throws RecognitionException, TokenStreamException {
		
		Token  lbl = null;
		Token  lblw = null;
		Token  lbls = null;
		Token  lblt = null;
		Integer value;
		
		
		// tokens 7, 8, 9 and 11 are "equ", "word", "str" and "tab"
		if ((LA(1)==IDENT) && (LA(2)==7)) {
			lbl = LT(1);
			match(IDENT);
			match(7);
			value=strictivalue();
			if( (inputState.guessing==0) ) {
				// Constants take no space and are recorded only once; their value comes from
				// strictivalue, so it never depends on a label.
				if (!generate) {
					putLabel(lbl.getText(),value,Symbol.EQU);
				}
			}
		}
		else if ((LA(1)==IDENT) && (LA(2)==8)) {
			lblw = LT(1);
			match(IDENT);
			match(8);
			value=ivalue();
			if( (inputState.guessing==0) ) {
				if (!generate)
					putLabel(lblw.getText(),currentAddress,Symbol.WORD);
				// One word is reserved in both passes; in the first pass the value is 0 when it
				// names a label, but only the address count matters then.
				currentAddress++;
				out(value);
			}
		}
		else if ((LA(1)==IDENT) && (LA(2)==9)) {
			
			int buf[];
			
			lbls = LT(1);
			match(IDENT);
			match(9);
			buf=streq();
			if( (inputState.guessing==0) ) {
				if (!generate)
					putLabel(lbls.getText(),currentAddress,Symbol.STR);
				// The label marks the first item; each item advances by its own length, e.g. str
				// "ab", 0 takes 3 words.
				currentAddress+=buf.length;
				out(buf);
			}
			{ // ( ... )*
			loop17:
			do {
				// Further comma-separated items continue the same data without new labels.
				if ((LA(1)==COMMA)) {
					match(COMMA);
					buf=streq();
					if( (inputState.guessing==0) ) {
						currentAddress+=buf.length;
						out(buf);
					}
				}
				else {
					break loop17;
				}
				
			} while (true);
			}
		}
		else if ((LA(1)==IDENT) && (LA(2)==11)) {
			lblt = LT(1);
			match(IDENT);
			match(11);
			value=strictivalue();
			if( (inputState.guessing==0) ) {
				if (!generate) {
					putLabel(lblt.getText(),currentAddress,Symbol.TAB);
				} else {
					// The table's words are written as zeros only in the output pass, e.g. "t tab
					// 3" writes three zero words and advances the address by 3 in both passes.
					for(int i=0; i<value.intValue(); i++) {
						out(0);
					}
				}
				currentAddress+=value.intValue();
			}
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
	}
	
	/**
	 * An instruction line is either "label:" with an optional instruction or a bare instruction;
	 * tokens 31 to 85 are the mnemonics from move to int.
	 */
	public final void instline() throws RecognitionException, TokenStreamException {
		
		Token  lbl = null;
		
		switch ( LA(1)) {
		case IDENT:
		{
			lbl = LT(1);
			match(IDENT);
			match(COLON);
			if( (inputState.guessing==0) ) {
				// The label takes the address of the instruction that follows it on the same line.
				if (!generate) putLabel(lbl.getText(),currentAddress,Symbol.ADDR);
			}
			{
			switch ( LA(1)) {
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
			case 69:
			case 70:
			case 71:
			case 72:
			case 73:
			case 74:
			case 75:
			case 76:
			case 77:
			case 78:
			case 79:
			case 80:
			case 81:
			case 82:
			case 83:
			case 84:
			case 85:
			{
				instruction();
				break;
			}
			// A label alone on a line is allowed when the line is followed by a newline, "orig" or
			// end of input, and it then marks the next address.
			case NL:
			case 5:
			case Token.EOF_TYPE:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			break;
		}
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 64:
		case 65:
		case 66:
		case 67:
		case 68:
		case 69:
		case 70:
		case 71:
		case 72:
		case 73:
		case 74:
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		case 85:
		{
			instruction();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
/**
 *	Expressions.
 */
	public final Integer  strictivalue() throws RecognitionException, TokenStreamException {
		// Accepts only a character literal or a number, never a label, so callers get a value
		// already known in the first pass.
		Integer ival=null;		
		
		Token  ch = null;
		
		switch ( LA(1)) {
		case CHAR_LITERAL:
		{
			ch = LT(1);
			match(CHAR_LITERAL);
			if( (inputState.guessing==0) ) {
				// The token text includes its quotes, so index 1 is the character itself, e.g. 'A'
				// gives 65.
				int x=ch.getText().charAt(1);
				ival = new Integer(x);
			}
			break;
		}
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		{
			ival=numero();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return ival;
	}
	
	/**
	 * General value: a number, character or label, optionally preceded by a minus sign.
	 */
	public final Integer  ivalue() throws RecognitionException, TokenStreamException {
		Integer ival=null;		
		
		switch ( LA(1)) {
		case IDENT:
		case CHAR_LITERAL:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		{
			ival=positiveivalue();
			break;
		}
		case MINUS:
		{
			match(MINUS);
			ival=positiveivalue();
			if( (inputState.guessing==0) ) {
				// Negation is applied after evaluation, e.g. "-10h" gives -16, and a label in the
				// first pass stays 0.
				ival= new Integer(-ival.intValue());
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return ival;
	}
	
	/**
	 * Returns the words of one str item: a single value becomes a one-element array, and a string
	 * literal becomes one word per character.
	 */
	public final int[]  streq() throws RecognitionException, TokenStreamException {
		int buf[]=null;		
		
		Token  stlt = null;
		
		switch ( LA(1)) {
		case IDENT:
		case MINUS:
		case CHAR_LITERAL:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		{
			Integer val;
			
			val=ivalue();
			if( (inputState.guessing==0) ) {
				buf = new int[] { val.intValue() };
			}
			break;
		}
		case STRING_LITERAL:
		{
			stlt = LT(1);
			match(STRING_LITERAL);
			if( (inputState.guessing==0) ) {
				// The two quote characters are excluded, e.g. "ab" has text length 4 and yields
				// {97, 98}.
				buf = new int[stlt.getText().length()-2];
				for (int i=0; i<buf.length; i++)
					buf[i]=stlt.getText().charAt(i+1);
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return buf;
	}
	
/**
 *	Executable Instructions.
 */
	public final void instruction() throws RecognitionException, TokenStreamException {
		
		// Each branch reads the mnemonic's operation code, then parses the operand form that
		// mnemonic allows, emits the encoded word, then an extra value word when the struct has
		// one, and advances currentAddress by the struct's word count.
		int codop;
		ASMCodopStruct st;
		
		switch ( LA(1)) {
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		{
			codop=twoarginst();
			st = twoargs();
			if( (inputState.guessing==0) ) {
				out(st.makeCodop(codop));
				// The extra word carries an immediate, displacement or direct address, and
				// wordCount must include it so that both passes agree on addresses.
				if (st.hasIValue()) out(st.value);
				currentAddress+=st.wordCount();
			}
			break;
		}
		case 42:
		{
			// xchg has its own operand rule, which offers no immediate form.
			codop=twoarginst2dst();
			st = twoargs2dst();
			if( (inputState.guessing==0) ) {
				out(st.makeCodop(codop));
				if (st.hasIValue()) out(st.value);
				currentAddress+=st.wordCount();
			}
			break;
		}
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		{
			// Shift and rotate forms take a register or memory operand plus a count.
			codop=onearginstext();
			st=oneargext();
			if( (inputState.guessing==0) ) {
				out(st.makeCodop(codop));
				if (st.hasIValue()) out(st.value);
				currentAddress+=st.wordCount();
			}
			break;
		}
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		{
			// inc, dec, pop, neg and cmpl take a single register or memory operand.
			codop=onearginst();
			st=onearg();
			if( (inputState.guessing==0) ) {
				out(st.makeCodop(codop));
				if (st.hasIValue()) out(st.value);
				currentAddress+=st.wordCount();
			}
			break;
		}
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 64:
		case 65:
		case 66:
		case 67:
		case 68:
		case 69:
		case 70:
		case 71:
		case 72:
		case 73:
		case 74:
		{
			// Jumps, calls and push also accept a plain value besides a register or memory
			// operand.
			codop=onearginstsrc();
			st=oneargsrc();
			if( (inputState.guessing==0) ) {
				out(st.makeCodop(codop));
				if (st.hasIValue()) out(st.value);
				currentAddress+=st.wordCount();
			}
			break;
		}
		case 75:
		case 76:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
		// Operandless instructions are one fixed word built from a default struct.
		codop=zeroarginst();
		if( (inputState.guessing==0) ) {
			st = new ASMCodopStruct();
			out(st.makeCodop(codop));
			currentAddress+=1;
		}
		break;
		case 85:
		{
			// int takes a value that is packed into the single word, so no extra word is written
			// and the address advances by exactly 1.
			codop=zeroarginstext();
			st=zeroargext();
			if( (inputState.guessing==0) ) {
				out(st.makeCodop(codop));
				currentAddress+=1;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
/**
 *	Two arguments.
 */
	public final int  twoarginst() throws RecognitionException, TokenStreamException {
		// Maps move (31) through xor (41) to fixed operation codes; the value 0x34 is absent
		// because twoarginst2dst assigns it to xchg.
		int codop=0x0;		
		
		
		switch ( LA(1)) {
		case 31:
		{
			match(31);
			if( (inputState.guessing==0) ) {
				codop=0x30;
			}
			break;
		}
		case 32:
		{
			match(32);
			if( (inputState.guessing==0) ) {
				codop=0x31;
			}
			break;
		}
		case 33:
		{
			match(33);
			if( (inputState.guessing==0) ) {
				codop=0x32;
			}
			break;
		}
		case 34:
		{
			match(34);
			if( (inputState.guessing==0) ) {
				codop=0x33;
			}
			break;
		}
		case 35:
		{
			match(35);
			if( (inputState.guessing==0) ) {
				codop=0x35;
			}
			break;
		}
		case 36:
		{
			match(36);
			if( (inputState.guessing==0) ) {
				codop=0x36;
			}
			break;
		}
		case 37:
		{
			match(37);
			if( (inputState.guessing==0) ) {
				codop=0x37;
			}
			break;
		}
		case 38:
		{
			match(38);
			if( (inputState.guessing==0) ) {
				codop=0x38;
			}
			break;
		}
		case 39:
		{
			match(39);
			if( (inputState.guessing==0) ) {
				codop=0x39;
			}
			break;
		}
		case 40:
		{
			match(40);
			if( (inputState.guessing==0) ) {
				codop=0x3A;
			}
			break;
		}
		case 41:
		{
			match(41);
			if( (inputState.guessing==0) ) {
				codop=0x3B;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return codop;
	}
	
	/**
	 * Picks between "reg, value" (immediate) and the register and memory forms that twoargs2dst
	 * handles.
	 */
	public final ASMCodopStruct  twoargs() throws RecognitionException, TokenStreamException {
		ASMCodopStruct st=null;
		
		
		boolean synPredMatched6 = false;
		// The three-token check cannot separate "r1, 5" from "r1, r2", so a trial parse of
		// register, comma, value decides, with actions suppressed while guessing is above zero.
		if (((LA(1) >= 14 && LA(1) <= 21) && (LA(2)==COMMA) && (_tokenSet_3.member(LA(3))))) {
			int _m6 = mark();
			synPredMatched6 = true;
			inputState.guessing++;
			try {
				{
				registo();
				match(COMMA);
				ivalue();
				}
			}
			catch (RecognitionException pe) {
				synPredMatched6 = false;
			}
			// The trial consumed tokens, so the input is rewound to the mark before the real parse
			// runs; e.g. "r1, r2" fails at the second register and falls through.
			rewind(_m6);
			inputState.guessing--;
		}
		if ( synPredMatched6 ) {
			{
			int reg;
			Integer value;
			
			reg=registo();
			match(COMMA);
			value=ivalue();
			if( (inputState.guessing==0) ) {
				// Immediate form: the register in the first position, mode 0, and the value
				// emitted later as an extra word.
				st = new ASMCodopStruct(reg,0,(byte)0,value,false);
			}
			}
		}
		else if (((LA(1) >= 14 && LA(1) <= LBRACK)) && (_tokenSet_4.member(LA(2))) && (_tokenSet_5.member(LA(3)))) {
			st=twoargs2dst();
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		return st;
	}
	
	/**
	 * Only xchg reaches this rule, always with operation code 0x34.
	 */
	public final int  twoarginst2dst() throws RecognitionException, TokenStreamException {
		int codop=0x0;		
		
		
		match(42);
		if( (inputState.guessing==0) ) {
			codop=0x34;
		}
		return codop;
	}
	
	/**
	 * Register-to-register, register with memory, or memory with register; no immediate operand is
	 * accepted here.
	 */
	public final ASMCodopStruct  twoargs2dst() throws RecognitionException, TokenStreamException {
		ASMCodopStruct st=null;
		
		
		if (((LA(1) >= 14 && LA(1) <= 21)) && (LA(2)==COMMA) && ((LA(3) >= 14 && LA(3) <= 21))) {
			{
			int reg,regAdd;
			
			reg=registo();
			match(COMMA);
			regAdd=registo();
			if( (inputState.guessing==0) ) {
				// Mode 7 holds the second register directly in the operand struct.
				st = new ASMCodopStruct(reg,regAdd,(byte)7,false);
			}
			}
		}
		else if (((LA(1) >= 14 && LA(1) <= 21)) && (LA(2)==COMMA) && (LA(3)==LBRACK)) {
			{
			int reg;
			
			reg=registo();
			match(COMMA);
			st=address();
			if( (inputState.guessing==0) ) {
				// address builds the memory part, and the register is filled in afterwards.
				st.reg=reg;
			}
			}
		}
		else if ((LA(1)==LBRACK)) {
			{
			int reg;
			
			st=address();
			match(COMMA);
			reg=registo();
			if( (inputState.guessing==0) ) {
				st.reg=reg;
				// Only the memory-first order sets dst to 0, which keeps the two operand orders
				// distinct in the encoding.
				st.dst=0;
			}
			}
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		return st;
	}
	
/**
 *	One argument.
 */
	public final int  onearginst() throws RecognitionException, TokenStreamException {
		// Maps inc (51), dec (52), pop (53), neg (54) and cmpl (55) to their operation codes.
		int codop=0x0;		
		
		
		switch ( LA(1)) {
		case 51:
		{
			match(51);
			if( (inputState.guessing==0) ) {
				codop=0x11;
			}
			break;
		}
		case 52:
		{
			match(52);
			if( (inputState.guessing==0) ) {
				codop=0x12;
			}
			break;
		}
		case 53:
		{
			match(53);
			if( (inputState.guessing==0) ) {
				codop=0x1A;
			}
			break;
		}
		case 54:
		{
			match(54);
			if( (inputState.guessing==0) ) {
				codop=0x1D;
			}
			break;
		}
		case 55:
		{
			match(55);
			if( (inputState.guessing==0) ) {
				codop=0x1E;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return codop;
	}
	
	/**
	 * The single operand is a register (mode 7) or a bracketed memory operand; both set the
	 * one-operand flag.
	 */
	public final ASMCodopStruct  onearg() throws RecognitionException, TokenStreamException {
		ASMCodopStruct st=null;
		
		
		switch ( LA(1)) {
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		{
			{
			int regAdd;
			
			regAdd=registo();
			if( (inputState.guessing==0) ) {
				st = new ASMCodopStruct(0,regAdd,(byte)7,true);
			}
			}
			break;
		}
		case LBRACK:
		{
			st=address();
			if( (inputState.guessing==0) ) {
				// address does not know it is the only operand, so the flag is set here.
				st.oneOper=true;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return st;
	}
	
	public final int  onearginstsrc() throws RecognitionException, TokenStreamException {
		// Maps jmp (56) through cnn (74), including push and call, to operation codes; several
		// codes exceed 8 bits, and makeCodop receives them unchanged.
		int codop=0x0;		
		
		
		switch ( LA(1)) {
		case 56:
		{
			match(56);
			if( (inputState.guessing==0) ) {
				codop=0x10;
			}
			break;
		}
		case 57:
		{
			match(57);
			if( (inputState.guessing==0) ) {
				codop=0x4019;
			}
			break;
		}
		case 58:
		{
			match(58);
			if( (inputState.guessing==0) ) {
				codop=0x4119;
			}
			break;
		}
		case 59:
		{
			match(59);
			if( (inputState.guessing==0) ) {
				codop=0x4059;
			}
			break;
		}
		case 60:
		{
			match(60);
			if( (inputState.guessing==0) ) {
				codop=0x4159;
			}
			break;
		}
		case 61:
		{
			match(61);
			if( (inputState.guessing==0) ) {
				codop=0x4099;
			}
			break;
		}
		case 62:
		{
			match(62);
			if( (inputState.guessing==0) ) {
				codop=0x4199;
			}
			break;
		}
		case 63:
		{
			match(63);
			if( (inputState.guessing==0) ) {
				codop=0x40D9;
			}
			break;
		}
		case 64:
		{
			match(64);
			if( (inputState.guessing==0) ) {
				codop=0x41D9;
			}
			break;
		}
		case 65:
		{
			match(65);
			if( (inputState.guessing==0) ) {
				codop=0x1B;
			}
			break;
		}
		case 66:
		{
			match(66);
			if( (inputState.guessing==0) ) {
				codop=0x1C;
			}
			break;
		}
		case 67:
		{
			match(67);
			if( (inputState.guessing==0) ) {
				codop=0x401F;
			}
			break;
		}
		case 68:
		{
			match(68);
			if( (inputState.guessing==0) ) {
				codop=0x411F;
			}
			break;
		}
		case 69:
		{
			match(69);
			if( (inputState.guessing==0) ) {
				codop=0x405F;
			}
			break;
		}
		case 70:
		{
			match(70);
			if( (inputState.guessing==0) ) {
				codop=0x415F;
			}
			break;
		}
		case 71:
		{
			match(71);
			if( (inputState.guessing==0) ) {
				codop=0x409F;
			}
			break;
		}
		case 72:
		{
			match(72);
			if( (inputState.guessing==0) ) {
				codop=0x419F;
			}
			break;
		}
		case 73:
		{
			match(73);
			if( (inputState.guessing==0) ) {
				codop=0x40DF;
			}
			break;
		}
		case 74:
		{
			match(74);
			if( (inputState.guessing==0) ) {
				codop=0x41DF;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return codop;
	}
	
	/**
	 * A leading value token selects the immediate form, and registers or brackets defer to onearg.
	 */
	public final ASMCodopStruct  oneargsrc() throws RecognitionException, TokenStreamException {
		ASMCodopStruct st=null;
		
		
		switch ( LA(1)) {
		case MINUS:
		case IDENT:
		case CHAR_LITERAL:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		{
			{
			Integer value;
			
			value=ivalue();
			if( (inputState.guessing==0) ) {
				// Immediate operand in mode 0, written as an extra word after the instruction
				// word.
				st = new ASMCodopStruct(0,0,(byte)0,value,true);
			}
			}
			break;
		}
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case LBRACK:
		{
			st=onearg();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return st;
	}
	
/**
 *	One argument with extended Codop.
 */
	public final int  onearginstext() throws RecognitionException, TokenStreamException {
		// Maps shl (43) through rorc (50) to operation codes that all have bit 15 set.
		int codop=0x0;		
		
		
		switch ( LA(1)) {
		case 43:
		{
			match(43);
			if( (inputState.guessing==0) ) {
				codop=0x8013;
			}
			break;
		}
		case 44:
		{
			match(44);
			if( (inputState.guessing==0) ) {
				codop=0x8014;
			}
			break;
		}
		case 45:
		{
			match(45);
			if( (inputState.guessing==0) ) {
				codop=0x8020;
			}
			break;
		}
		case 46:
		{
			match(46);
			if( (inputState.guessing==0) ) {
				codop=0x8021;
			}
			break;
		}
		case 47:
		{
			match(47);
			if( (inputState.guessing==0) ) {
				codop=0x8015;
			}
			break;
		}
		case 48:
		{
			match(48);
			if( (inputState.guessing==0) ) {
				codop=0x8016;
			}
			break;
		}
		case 49:
		{
			match(49);
			if( (inputState.guessing==0) ) {
				codop=0x8017;
			}
			break;
		}
		case 50:
		{
			match(50);
			if( (inputState.guessing==0) ) {
				codop=0x8018;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return codop;
	}
	
	/**
	 * Parses "reg, count" or "[mem], count"; the count goes into the struct's reg field rather
	 * than becoming an extra word.
	 */
	public final ASMCodopStruct  oneargext() throws RecognitionException, TokenStreamException {
		ASMCodopStruct st=null;
		
		
		switch ( LA(1)) {
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		{
			{
			int reg;
			Integer value;
			
			reg=registo();
			match(COMMA);
			value=ivalue();
			if( (inputState.guessing==0) ) {
				// The count takes the first constructor position, where twoargs puts the register,
				// and the register takes the second, as in register mode 7.
				st = new ASMCodopStruct(value.intValue(),reg,(byte)7,null,true);
			}
			}
			break;
		}
		case LBRACK:
		{
			st=address();
			match(COMMA);
			Integer value;
			
			value=ivalue();
			if( (inputState.guessing==0) ) {
				// For the memory form the count likewise overwrites reg in the struct from
				// address.
				st.reg=value.intValue();
				st.oneOper=true;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return st;
	}
	
/**
 *	Zero arguments.
 */
	public final int  zeroarginst() throws RecognitionException, TokenStreamException {
		// Maps nop (75) through dsi (84) to operation codes; 0x08 is left out here, and
		// zeroarginstext assigns 0x8008 to int.
		int codop=0x0;		
		
		
		switch ( LA(1)) {
		case 75:
		{
			match(75);
			if( (inputState.guessing==0) ) {
				codop=0x00;
			}
			break;
		}
		case 76:
		{
			match(76);
			if( (inputState.guessing==0) ) {
				codop=0x01;
			}
			break;
		}
		case 77:
		{
			match(77);
			if( (inputState.guessing==0) ) {
				codop=0x02;
			}
			break;
		}
		case 78:
		{
			match(78);
			if( (inputState.guessing==0) ) {
				codop=0x03;
			}
			break;
		}
		case 79:
		{
			match(79);
			if( (inputState.guessing==0) ) {
				codop=0x04;
			}
			break;
		}
		case 80:
		{
			match(80);
			if( (inputState.guessing==0) ) {
				codop=0x05;
			}
			break;
		}
		case 81:
		{
			match(81);
			if( (inputState.guessing==0) ) {
				codop=0x06;
			}
			break;
		}
		case 82:
		{
			match(82);
			if( (inputState.guessing==0) ) {
				codop=0x07;
			}
			break;
		}
		case 83:
		{
			match(83);
			if( (inputState.guessing==0) ) {
				codop=0x09;
			}
			break;
		}
		case 84:
		{
			match(84);
			if( (inputState.guessing==0) ) {
				codop=0x0A;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return codop;
	}
	
	public final int  zeroarginstext() throws RecognitionException, TokenStreamException {
		// Only int reaches this rule, always with operation code 0x8008.
		int codop=0x0;		
		
		
		match(85);
		if( (inputState.guessing==0) ) {
			codop=0x8008;
		}
		return codop;
	}
	
	public final ASMCodopStruct  zeroargext() throws RecognitionException, TokenStreamException {
		// The value is placed in the reg field with mode 0 and no extra word, so int always
		// occupies one word.
		ASMCodopStruct st=null;
		
		
		{
		Integer value;
		
		value=ivalue();
		if( (inputState.guessing==0) ) {
			st = new ASMCodopStruct(value.intValue(),0,(byte)0,null,true);
		}
		}
		return st;
	}
	
/**
 *	Generic.
 */
	public final int  registo() throws RecognitionException, TokenStreamException {
		// Maps r0 to r5, sp and pc (tokens 14 to 21) to register numbers 0 to 7.
		int regnum=0;		
		
		
		switch ( LA(1)) {
		case 14:
		{
			match(14);
			if( (inputState.guessing==0) ) {
				regnum=0;
			}
			break;
		}
		case 15:
		{
			match(15);
			if( (inputState.guessing==0) ) {
				regnum=1;
			}
			break;
		}
		case 16:
		{
			match(16);
			if( (inputState.guessing==0) ) {
				regnum=2;
			}
			break;
		}
		case 17:
		{
			match(17);
			if( (inputState.guessing==0) ) {
				regnum=3;
			}
			break;
		}
		case 18:
		{
			match(18);
			if( (inputState.guessing==0) ) {
				regnum=4;
			}
			break;
		}
		case 19:
		{
			match(19);
			if( (inputState.guessing==0) ) {
				regnum=5;
			}
			break;
		}
		case 20:
		{
			match(20);
			if( (inputState.guessing==0) ) {
				regnum=6;
			}
			break;
		}
		case 21:
		{
			match(21);
			if( (inputState.guessing==0) ) {
				regnum=7;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return regnum;
	}
	
	public final ASMCodopStruct  address() throws RecognitionException, TokenStreamException {
		// Memory operand in brackets; the struct from memadd is returned unchanged.
		ASMCodopStruct st=null;
		
		
		match(LBRACK);
		st=memadd();
		match(RBRACK);
		return st;
	}
	
/**
 *	Memory addressing.
 */
	public final ASMCodopStruct  memadd() throws RecognitionException, TokenStreamException {
		// Plain operands come from direct, and a second bracket pair adds one level of indirection
		// by adjusting the mode.
		ASMCodopStruct st=null;
		
		
		switch ( LA(1)) {
		case MINUS:
		case IDENT:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case CHAR_LITERAL:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		{
			st=direct();
			break;
		}
		case LBRACK:
		{
			match(LBRACK);
			st=direct();
			match(RBRACK);
			if( (inputState.guessing==0) ) {
				// With double brackets, [[r1]] turns mode 6 into 5, [[r1+2]] turns mode 3 into 4,
				// and [[10h]] turns mode 1 into 2.
				if (st.mode==6) st.mode--;
				else st.mode++;
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return st;
	}
	
	public final ASMCodopStruct  direct() throws RecognitionException, TokenStreamException {
		// Builds the operand inside brackets: a bare value gives mode 1 with the value as an
		// address word, and a register may carry a signed displacement.
		ASMCodopStruct st=null;
		
		Integer value=null;  boolean minus=false; 
		
		switch ( LA(1)) {
		case MINUS:
		case IDENT:
		case CHAR_LITERAL:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		{
			value=ivalue();
			if( (inputState.guessing==0) ) {
				st = new ASMCodopStruct(0,0,(byte)1,value,false);
			}
			break;
		}
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		{
			{
			int regAdd;
			
			regAdd=registo();
			{
			switch ( LA(1)) {
			case PLUS:
			case MINUS:
			{
				{
				switch ( LA(1)) {
				case PLUS:
				{
					match(PLUS);
					break;
				}
				case MINUS:
				{
					match(MINUS);
					if( (inputState.guessing==0) ) {
						// The sign is remembered separately because ivalue parses only the
						// magnitude that follows it here.
						minus=true;
					}
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				value=ivalue();
				break;
			}
			case RBRACK:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			if( (inputState.guessing==0) ) {
					// E.g. [r1-2] negates the parsed 2 to -2, which is later written as the extra
					// word FFFEh.
					if (minus==true) value= new Integer(-value.intValue());
					// mode 3 with a displacement, mode 6 for the bare register
					st = new ASMCodopStruct(0,regAdd,(byte)(value!=null ? 3 : 6),value,false);
				}
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return st;
	}
	
	public final Integer  positiveivalue() throws RecognitionException, TokenStreamException {
		// Value without a leading minus: a label or a literal.
		Integer ival=null;		
		
		Token  lbl = null;
		
		switch ( LA(1)) {
		case IDENT:
		{
			lbl = LT(1);
			match(IDENT);
			if( (inputState.guessing==0) ) {
				// Labels resolve only in the output pass, and the first pass uses 0, so forward
				// references work because instruction sizes do not depend on the value.
				if (generate) ival=(Integer)getLabel(lbl.getText());
				else ival=new Integer(0);
			}
			break;
		}
		case CHAR_LITERAL:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		{
			ival=strictivalue();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return ival;
	}
	
	
	/**
	 * Readable token names indexed by token type, used in error messages; e.g. index 5 is "orig",
	 * 14 is "r0" and 31 is "move", matching the numbers in the switch cases.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"NL",
		"\"orig\"",
		"IDENT",
		"\"equ\"",
		"\"word\"",
		"\"str\"",
		"COMMA",
		"\"tab\"",
		"STRING_LITERAL",
		"COLON",
		"\"r0\"",
		"\"r1\"",
		"\"r2\"",
		"\"r3\"",
		"\"r4\"",
		"\"r5\"",
		"\"sp\"",
		"\"pc\"",
		"LBRACK",
		"RBRACK",
		"PLUS",
		"MINUS",
		"CHAR_LITERAL",
		"NUM_INT",
		"NUM_BIN",
		"NUM_OCT",
		"NUM_HEX",
		"\"move\"",
		"\"add\"",
		"\"sub\"",
		"\"cmp\"",
		"\"addc\"",
		"\"sbb\"",
		"\"mul\"",
		"\"div\"",
		"\"and\"",
		"\"or\"",
		"\"xor\"",
		"\"xchg\"",
		"\"shl\"",
		"\"shr\"",
		"\"shla\"",
		"\"shra\"",
		"\"rol\"",
		"\"ror\"",
		"\"rolc\"",
		"\"rorc\"",
		"\"inc\"",
		"\"dec\"",
		"\"pop\"",
		"\"neg\"",
		"\"cmpl\"",
		"\"jmp\"",
		"\"jz\"",
		"\"jnz\"",
		"\"jc\"",
		"\"jnc\"",
		"\"jo\"",
		"\"jno\"",
		"\"jn\"",
		"\"jnn\"",
		"\"push\"",
		"\"call\"",
		"\"cz\"",
		"\"cnz\"",
		"\"cc\"",
		"\"cnc\"",
		"\"co\"",
		"\"cno\"",
		"\"cn\"",
		"\"cnn\"",
		"\"nop\"",
		"\"ret\"",
		"\"iret\"",
		"\"pushf\"",
		"\"popf\"",
		"\"stc\"",
		"\"clc\"",
		"\"cmc\"",
		"\"eni\"",
		"\"dsi\"",
		"\"int\"",
		"LPAREN",
		"RPAREN",
		"LCURLY",
		"RCURLY",
		"DIV",
		"STAR",
		"MOD",
		"DOLLAR",
		"WS",
		"SL_COMMENT",
		"VOCAB"
	};
	
	/**
	 * Lookahead token sets used by codeBlock's line choice and twoargs' operand choice; each long
	 * holds membership bits for 64 token types.
	 */
	private static final long[] _tokenSet_0_data_ = { 2944L, 0L };
	public static final BitSet _tokenSet_0 = new BitSet(_tokenSet_0_data_);
	private static final long[] _tokenSet_1_data_ = { -2147483584L, 4194303L, 0L, 0L };
	public static final BitSet _tokenSet_1 = new BitSet(_tokenSet_1_data_);
	private static final long[] _tokenSet_2_data_ = { 2122309746L, 0L };
	public static final BitSet _tokenSet_2 = new BitSet(_tokenSet_2_data_);
	private static final long[] _tokenSet_3_data_ = { 2113929280L, 0L };
	public static final BitSet _tokenSet_3 = new BitSet(_tokenSet_3_data_);
	private static final long[] _tokenSet_4_data_ = { 2122302528L, 0L };
	public static final BitSet _tokenSet_4 = new BitSet(_tokenSet_4_data_);
	private static final long[] _tokenSet_5_data_ = { 2147467328L, 0L };
	public static final BitSet _tokenSet_5 = new BitSet(_tokenSet_5_data_);
	
	}
