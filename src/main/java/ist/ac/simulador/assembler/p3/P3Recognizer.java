/*
 * Assembles P3 assembly source into a binary object file by running the same grammar over it
 * twice. In the first pass (generate false) the rule methods only walk the source. They advance
 * currentAddress exactly as the code will fill memory, and store every label, constant and
 * per-block end and first-instruction address in table; names used as values read as 0. setState
 * then hands that table to the parser, turns generate on and sets the output, and the same walk
 * resolves labels and writes each block header, the label list and the encoded words through the
 * out overloads. Both passes must advance currentAddress identically, or the addresses stored in
 * the first pass will not match the words written in the second.
 */
package ist.ac.simulador.assembler.p3;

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

/**
 * Rule methods follow ANTLR's LL(k) scheme: LA(n) peeks at the type of the nth upcoming token,
 * LT(n) returns that token, and match consumes it or throws. Every semantic action is guarded by
 * inputState.guessing==0, so nothing is stored, counted or written while a syntactic predicate is
 * only trying an alternative.
 */
public class P3Recognizer extends antlr.LLkParser       implements P3TokenTypes
{
	/**
	 * False during the first pass, so every out overload writes nothing and putLabel is called;
	 * setState makes it true for the output pass, where putLabel is skipped and names are looked
	 * up with getLabel instead.
	 */
	boolean generate=false;
	/**
	 * Destination of the binary output; written only while generate is true, and closed by
	 * closeOutput.
	 */
	OutputStream outStream=null;
	/**
	 * currentAddress is the word address of the next emitted item, set by each orig and advanced
	 * by every instruction and data directive. startCodeAddress holds the address of the first
	 * instruction line of the current block, with -1 meaning none seen yet.
	 */
	int currentAddress=0,startCodeAddress=-1;
	/**
	 * Maps label names to Symbol entries; filled in the first pass and carried to the output pass
	 * through getState and setState.
	 */
	Hashtable table=new Hashtable();

	/**
	 * Returns the live table rather than a copy, so the symbols collected by a first parse can be
	 * handed to setState for the output pass.
	 */
	public Object getState() {
		return table;
	}

	/**
	 * Prepares the output pass: adopts the first-pass table, resets the address counter and
	 * switches output on to the given stream. It must be called before compilationUnit for that
	 * pass, because once generate is true putLabel is skipped and every name must already be in
	 * the table.
	 */
	public void setState(Object newTable, OutputStream stream) {
		table=(Hashtable)newTable;
		currentAddress=0;
		generate=true;
		outStream=stream;
	}

	/**
	 * Names the output after the source by dropping its last four characters and adding .cod, so
	 * prog.as3 becomes prog.cod. A path that cannot be opened surfaces as a TokenStreamIOException
	 * wrapping the FileNotFoundException.
	 */
	public void setState(Object newTable) throws TokenStreamIOException{
		try{
			setState(newTable, new FileOutputStream(new File(getFilename().substring(0,getFilename().length()-4)+".cod")));
		} catch (FileNotFoundException e){
			throw new TokenStreamIOException(e);
		}
	}

	/**
	 * Closes the stream if one was set; an IOException on close is ignored.
	 */
	public void closeOutput(){
		try{
			if (outStream!=null) outStream.close();
		} catch (IOException e){
		}
	}


	/**
	 * Table entry pairing a value with its kind; every putLabel call in this parser stores an
	 * Integer, so dumpLabels and getLabel callers can cast obj to Integer.
	 */
	private class Symbol{

		/**
		 * Kinds set by pseudoinst and instline: WORD, STR and TAB for the matching directives, EQU
		 * for equ constants and ADDR for colon labels; dumpLabels writes every kind except EQU and
		 * INTERNAL.
		 */
		public static final int WORD = 0;
		public static final int EQU = 1;
		public static final int TAB = 2;
		public static final int STR = 3;
		public static final int ADDR = 4;
		public static final int INTERNAL = 5; /* This is for internal use only. 
						         It will not appear in the COD file*/

		public Object obj;
		public int type;
		public Symbol(Object obj, int type){
			this.obj=obj; this.type=type;
		}
		/**
		 * Boxes an address so every stored value is an Integer.
		 */
		public Symbol(int obj, int type){
			this.obj=new Integer(obj); this.type=type;
		}
	}


	/**
	 * Adds a symbol, rejecting a name already present with a RecognitionException at the line of
	 * the last consumed token; a repeated label, or a label reusing an equ name, fails here.
	 * Called only in the first pass.
	 */
	void putLabel(String label, Object obj, int type)throws RecognitionException,TokenStreamException {
		if (table.get(label)!=null) throw new RecognitionException("Multiple defined Symbol: "+label, getFilename(), LT(0).getLine());
		table.put(label, new Symbol(obj, type));
	}
	/**
	 * Same duplicate check for int values, which Symbol boxes.
	 */
	void putLabel(String label, int obj, int type)throws RecognitionException,TokenStreamException {
		if (table.get(label)!=null) throw new RecognitionException("Multiple defined Symbol: "+label, getFilename(), LT(0).getLine());
		table.put(label, new Symbol(obj, type));
	}

	/**
	 * Returns the stored value or throws a RecognitionException naming the symbol. It runs in the
	 * output pass, so a name defined nowhere in the source is reported here rather than in the
	 * first pass; codeBlock also reads the internal block entries through it.
	 */
	Object getLabel(String label)throws RecognitionException,TokenStreamException {
		Object tmp=table.get(label);
		if (tmp!=null) return ((Symbol)tmp).obj;
		throw new RecognitionException("Undefined Symbol: "+label, getFilename(), LT(0).getLine());
	}

	/* Dump all address labels (everything but EQU and INTERNAL) onto the output file */

	void dumpLabels()throws TokenStreamIOException {
		// Writes a count word, then for each label its address word, its name length in characters
		// and the name with each character as a 16-bit word. The count is taken in a separate walk
		// because it precedes the entries. Every block header calls this, so the whole list is
		// repeated per block.
		Enumeration addresses=table.elements();
		int count=0;
	
// Count how many will be dumped.
		
		while (addresses.hasMoreElements()){
			Symbol sym=((Symbol)addresses.nextElement());
			if (sym.type!=Symbol.EQU && sym.type!=Symbol.INTERNAL) count++;
		}
		out(count);
		// keys() and elements() are walked in step to pair each Symbol with its name, which
		// depends on both enumerations visiting entries in the same order with the table unchanged
		// in between.
		addresses=table.elements();
		Enumeration symbols=table.keys();
// Dump the table.
		while (addresses.hasMoreElements()){
			Symbol sym=((Symbol)addresses.nextElement());
			Object label=symbols.nextElement();
			if (sym.type!=Symbol.EQU && sym.type!=Symbol.INTERNAL) {
				// Example: a label loop at 0010h is written as the words 0010h, 4, then one word
				// each for l, o, o and p.
				out((Integer)sym.obj);
				char symbol[]=label.toString().toCharArray();
				out(symbol.length);
				out(symbol);
			}
		}
	}


	/**
	 * Every int-valued overload writes the low 16 bits little-endian, low byte first, so 1234h
	 * becomes the bytes 34h, 12h and higher bits are dropped. Nothing is written while generate is
	 * false, and I/O errors are rethrown as TokenStreamIOException.
	 */
	void out(Integer cod) throws TokenStreamIOException { //Binary output
		try {
			if (generate){
				int c=cod.intValue();
				outStream.write(c&0xff);
				outStream.write((c>>>8)&0xff);
			}
		} catch (IOException e){
			throw new TokenStreamIOException(e);
		}
	}

	/**
	 * Single byte, used for the marker that opens the file.
	 */
	void out(byte cod) throws TokenStreamIOException { //Binary output
		try {
			if (generate){
				outStream.write(cod&0xff);
			}
		} catch (IOException e){
			throw new TokenStreamIOException(e);
		}
	}

	void out(int cod) throws TokenStreamIOException { //Binary output
		try {
			if (generate){
				outStream.write(cod&0xff);
				outStream.write((cod>>>8)&0xff);
			}
		} catch (IOException e){
			throw new TokenStreamIOException(e);
		}
	}

	/**
	 * Each element becomes one 16-bit word; used for str data, where every character or value
	 * fills one word.
	 */
	void out(int cod[]) throws TokenStreamIOException { //Binary output words
		try {
			if (generate){
				for (int i=0;i<cod.length;i++){
					outStream.write(cod[i]&0xff);
					outStream.write((cod[i]>>>8)&0xff);
				}
			}
		} catch (IOException e){
			throw new TokenStreamIOException(e);
		}
	}

	/**
	 * Each char becomes one 16-bit little-endian word; used for label names in dumpLabels.
	 */
	void out(char cod[]) throws TokenStreamIOException { //Binary output chars
		try {
			if (generate){
				for (int i=0;i<cod.length;i++){
					outStream.write(cod[i]&0xff);
					outStream.write((cod[i]>>>8)&0xff);
				}
			}
		} catch (IOException e){
			throw new TokenStreamIOException(e);
		}
	}



/**
 * k is the lookahead depth; the public constructors pass 3, which the prediction tests using LA(3)
 * need, and tokenNames is set so tokens can be reported by name.
 */
protected P3Recognizer(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

public P3Recognizer(TokenBuffer tokenBuf) {
  this(tokenBuf,3);
}

protected P3Recognizer(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public P3Recognizer(TokenStream lexer) {
  this(lexer,3);
}

public P3Recognizer(ParserSharedInputState state) {
  super(state,3);
  tokenNames = _tokenNames;
}

	/**
	 * Start rule. It skips leading blank lines, writes byte 2 in the output pass, parses one
	 * mandatory block and further blocks while the next token is orig, and then requires end of
	 * file. After each block the first pass stores the block's end address and first-instruction
	 * address under internal names indexed by block number, which codeBlock reads back in the
	 * output pass to write the block header.
	 */
	public final void compilationUnit() throws RecognitionException, TokenStreamException {
		
		
			int numBlocks=0;
		
		
		{
		_loop3:
		do {
			if ((LA(1)==NL)) {
				match(NL);
			}
			else {
				break _loop3;
			}
			
		} while (true);
		}
		
		// Byte 2 is the first byte of the output file; startCodeAddress is reset so the block's
		// first instruction line can be detected.
		if (inputState.guessing==0) {
			if (generate) out ((byte)2);
			startCodeAddress=-1;
		}
		codeBlock(numBlocks);
		if (inputState.guessing==0) {
			if (!generate) {
				// The end address counts every word in the block, so the header length is end
				// minus base: orig 100h followed by three words stores 103h, giving length 3.
				putLabel("___codeBlock___"+numBlocks,currentAddress,Symbol.INTERNAL);
				
								// If there was no instructions in the block
								// startCodeAddress is set to the current
								// Address.
								// This allowse ORIG with no instruction
				if (startCodeAddress==-1) startCodeAddress=currentAddress;
				putLabel("___codeBlockStart___"+numBlocks,startCodeAddress,
							       Symbol.INTERNAL);
				
			}
			// numBlocks advances in both passes, so block n in the output pass finds the entries
			// stored for block n in the first.
			numBlocks++;
		}
		{
		_loop6:
		do {
			// Each further block must begin with orig; any other token ends the loop, leaving EOF
			// to be matched.
			if ((LA(1)==5)) { // "orig"
				if (inputState.guessing==0) {
					startCodeAddress=-1;
				}
				codeBlock(numBlocks);
				if (inputState.guessing==0) {
					if (!generate) {
						putLabel("___codeBlock___"+numBlocks,currentAddress,Symbol.INTERNAL);
						
						if (startCodeAddress==-1) startCodeAddress=currentAddress;
						putLabel("___codeBlockStart___"+numBlocks,startCodeAddress,
						Symbol.INTERNAL);
						
					}
					numBlocks++;
				}
			}
			else {
				break _loop6;
			}
			
		} while (true);
		}
		match(Token.EOF_TYPE);
	}
	
	/**
	 * Parses orig and its base address, then lines that each start with a newline. In the output
	 * pass the header comes before any line: base address, length (stored end minus base), the
	 * stored first-instruction address as an absolute address, and the label list. The numBlocks
	 * argument must equal the index compilationUnit uses when storing the internal entries.
	 */
	public final void codeBlock(
		int numBlocks
	) throws RecognitionException, TokenStreamException {
		
		
			Integer baseAdd;
		
		
		match(5); // "orig"
		baseAdd=numero();
		if (inputState.guessing==0) {
			// Every address in the block counts from the orig value, in both passes.
			currentAddress=baseAdd.intValue();
					if (generate) {
						out (baseAdd); // The start address of block
						out (((Integer)getLabel("___codeBlock___"+numBlocks))
							.intValue()-currentAddress);
					// Length of Block
						out (((Integer)getLabel("___codeBlockStart___"+numBlocks))
							.intValue()); // Start of code offset
						dumpLabels();
					}
		}
		{
		_loop9:
		do {
			// A newline, an identifier and then a token from _tokenSet_0 are taken as a data or
			// constant directive; these lines never set startCodeAddress.
			if ((LA(1)==NL) && (LA(2)==IDENT) && (_tokenSet_0.member(LA(3)))) {
				match(NL);
				pseudoinst();
			}
			else if ((LA(1)==NL) && (_tokenSet_1.member(LA(2))) && (_tokenSet_2.member(LA(3)))) {
				match(NL);
				if (inputState.guessing==0) {
					// The first line handled by instline, even one holding only a label, fixes
					// startCodeAddress; directives parsed earlier do not count as code start.
					if (startCodeAddress==-1) startCodeAddress=currentAddress;
				}
				instline();
			}
			else if ((LA(1)==NL) && (LA(2)==EOF || LA(2)==NL || LA(2)==5)) {
				// Blank line, consumed only when end of file, another newline or orig follows, so
				// the next test or the caller can act on that token.
				match(NL);
			}
			else {
				break _loop9;
			}
			
		} while (true);
		}
	}
	
	/**
	 * Converts a numeric literal to its value, choosing the radix from the token type and cutting
	 * the text at the suffix letter: 101b gives 5, 17o gives 15, 1Fh gives 31. Text is lowercased
	 * first, so upper-case suffixes work; Integer.valueOf throws NumberFormatException on text it
	 * cannot parse.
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
			if (inputState.guessing==0) {
				// The d suffix is looked for without regard to case and stripped before
				// Integer.valueOf.
				if (Int.getText().toLowerCase().lastIndexOf('d')<0)
							val= Integer.valueOf(Int.getText(),10);
				else {
					// Example: 25D is lowercased to 25d, cut at the d to 25, and parsed as 25.
					num=Int.getText().toLowerCase();
					val=Integer.valueOf(num.substring(0,
						num.lastIndexOf('d')),10);
				}
			}
			break;
		}
		case NUM_BIN:
		{
			Bin = LT(1);
			match(NUM_BIN);
			if (inputState.guessing==0) {
				num=Bin.getText().toLowerCase();
				val=Integer.valueOf(num.substring(0,
					num.lastIndexOf('b')),2);
			}
			break;
		}
		case NUM_OCT:
		{
			Oct = LT(1);
			match(NUM_OCT);
			if (inputState.guessing==0) {
				num=Oct.getText().toLowerCase();
				val=Integer.valueOf(num.substring(0,
					num.lastIndexOf('o')),8);
			}
			break;
		}
		case NUM_HEX:
		{
			Hex = LT(1);
			match(NUM_HEX);
			if (inputState.guessing==0) {
				num=Hex.getText().toLowerCase();
				val=Integer.valueOf(num.substring(0,
					num.lastIndexOf('h')),16);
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
	 * Parses a named directive: name equ value, name word value, name str item{,item} or name tab
	 * count. The first pass records the name, equ with the value itself and the others with
	 * currentAddress taken before the advance, so the name points at the directive's first word.
	 * Both passes then advance currentAddress by the words the directive occupies.
	 */
	public final void pseudoinst() throws RecognitionException, TokenStreamException {
		
		Token  lbl = null;
		Token  lblw = null;
		Token  lbls = null;
		Token  lblt = null;
		
		if ((LA(1)==IDENT) && (LA(2)==7)) { // "equ"
			lbl = LT(1);
			match(IDENT);
			match(7);
			// equ takes only a literal number or character, never another name, so its value is
			// known in the first pass.
			Integer value=strictivalue();
			if (inputState.guessing==0) { if (!generate) putLabel(lbl.getText(),value,Symbol.EQU);
			}
		}
		else if ((LA(1)==IDENT) && (LA(2)==8)) { // "word"
			lblw = LT(1);
			match(IDENT);
			match(8);
			// word also takes a name; in the first pass it reads as 0, and only the one-word size
			// matters.
			Integer value=ivalue();
			if (inputState.guessing==0) { if (!generate) putLabel(lblw.getText(),currentAddress,Symbol.WORD); 
						currentAddress++;
						out(value);
			}
		}
		else if ((LA(1)==IDENT) && (LA(2)==9)) { // "str"
			lbls = LT(1);
			match(IDENT);
			match(9);
			int buf[]=streq();
			if (inputState.guessing==0) { if (!generate) putLabel(lbls.getText(),currentAddress,Symbol.STR);
			
					// Each string character or single value takes one word: str "AB",0 advances
					// currentAddress by 3.
					currentAddress+=buf.length;
					out(buf);
			}
			{
			_loop21:
			do {
				if ((LA(1)==COMMA)) {
					match(COMMA);
					buf=streq();
					if (inputState.guessing==0) { currentAddress+=buf.length;
					out(buf);
					}
				}
				else {
					break _loop21;
				}
				
			} while (true);
			}
		}
		else if ((LA(1)==IDENT) && (LA(2)==11)) { // "tab"
			lblt = LT(1);
			match(IDENT);
			match(11);
			// The count must be a literal, so the reserved size is known in the first pass; tab 4
			// reserves four words, written as zeros in the output pass.
			Integer value=strictivalue();
			if (inputState.guessing==0) { if (!generate) { putLabel(lblt.getText(),currentAddress,Symbol.TAB); 
				} else {
					for(int i=0;i<value.intValue();i++) 	 
						out(0);
				}
					currentAddress+=value.intValue();
			}
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
	}
	
	/**
	 * Parses an instruction line: an optional label with a colon, then an optional instruction.
	 * The label records currentAddress before the instruction advances it, so it names the
	 * instruction's own address; a label alone on its line names the address of whatever comes
	 * next.
	 */
	public final void instline() throws RecognitionException, TokenStreamException {
		
		Token  lbl = null;
		
		if ((LA(1)==IDENT) && (LA(2)==COLON)) {
			lbl = LT(1);
			match(IDENT);
			match(COLON);
			if (inputState.guessing==0) { if (!generate) putLabel(lbl.getText(),currentAddress,Symbol.ADDR); 
			}
			{
			switch ( LA(1)) {
			case IDENT:
			case 15: case 16: case 17: case 18: // r0..r7
			case 19: case 20: case 21: case 22:
			case LBRACK:
			case MINUS:
			case CHAR_LITERAL:
			case NUM_INT:
			case NUM_BIN:
			case NUM_OCT:
			case NUM_HEX:
			case 34: case 35: case 36: case 37: case 38: // instruction mnemonics
			case 39: case 40: case 41: case 42: case 43:
			case 44: case 45: case 46: case 47: case 48:
			case 49: case 50: case 51: case 52: case 53:
			case 54: case 55: case 56: case 57: case 58:
			case 59: case 60: case 61: case 62: case 63:
			case 64: case 65: case 66: case 67: case 68:
			case 69: case 70: case 71: case 72: case 73:
			case 74: case 75:
			{
				instruction();
				break;
			}
			// A label with nothing after it is accepted when the line ends, the file ends or a new
			// block starts.
			case EOF:
			case NL:
			case 5: // "orig"
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
		}
		else if ((_tokenSet_1.member(LA(1))) && (_tokenSet_3.member(LA(2)))) {
			instruction();
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
	}
	
	/**
	 * Returns a literal value: a character literal gives the code of the character after its
	 * opening quote, so 'A' gives 65, and numbers go through numero. Names are not accepted, so
	 * the result never depends on the table.
	 */
	public final Integer  strictivalue() throws RecognitionException, TokenStreamException {
		Integer num=null;
		
		Token  ch = null;
		
		switch ( LA(1)) {
		case CHAR_LITERAL:
		{
			ch = LT(1);
			match(CHAR_LITERAL);
			if (inputState.guessing==0) { char c=((Character)ch.getText().charAt(1)).charValue();
									num=new Integer((int)c);
			}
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
	
	/**
	 * Adds an optional leading minus to positiveivalue and negates the result: -10h gives -16. The
	 * negation is guarded because num is null while guessing.
	 */
	public final Integer  ivalue() throws RecognitionException, TokenStreamException {
		Integer num=null;
		
		
		switch ( LA(1)) {
		case IDENT:
		case CHAR_LITERAL:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		{
			num=positiveivalue();
			break;
		}
		case MINUS:
		{
			match(MINUS);
			num=positiveivalue();
			if (inputState.guessing==0) { num=new Integer(-num.intValue());
			}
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
	 * Returns the words of one str item: a one-element array for a value, or one element per
	 * character of a string literal with the surrounding quotes dropped, so "Hi" gives {72, 105}
	 * and an empty literal gives an empty array. While guessing, buf stays null.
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
			Integer val=ivalue();
			if (inputState.guessing==0) { buf=new int[1]; buf[0]=val.intValue();
			}
			break;
		}
		case STRING_LITERAL:
		{
			stlt = LT(1);
			match(STRING_LITERAL);
			if (inputState.guessing==0) { buf=new int[stlt.getText().length()-2];
								for (int i=0;i<buf.length;i++) { buf[i]=stlt.getText().charAt(i+1);
								}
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
	 * Dispatches on the first token to a mnemonic rule and an operand rule. In the output pass it
	 * writes the word from P3CodopStruct.makeCodop, then the extra value word when hasIValue
	 * reports one, and advances currentAddress by wordCount. The same advance runs in the first
	 * pass, when names read as 0, so the stored labels agree with the output only if each
	 * instruction has the same size in both passes.
	 */
	public final void instruction() throws RecognitionException, TokenStreamException {
		
		
			int codop;
			P3CodopStruct st;
			Integer cond=null;
		
		
		// Operand tokens share this branch with push: onearginstimmed returns 0 for them without
		// consuming anything, and oneargimmed then reads the operand.
		switch ( LA(1)) {
		case IDENT:
		case 15: case 16: case 17: case 18: // r0..r7
		case 19: case 20: case 21: case 22:
		case LBRACK:
		case MINUS:
		case CHAR_LITERAL:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		case 62: // "push"
		{
			codop=onearginstimmed();
			st=oneargimmed();
			if (inputState.guessing==0) {
				out(st.makeCodop(codop));
					if (st.hasIValue()) out(st.value);
					currentAddress+=st.wordCount();
			}
			break;
		}
		case 34: case 35: case 36: case 37: case 38: // mov .. mvbh
		case 39: case 40: case 41: case 42: case 43:
		case 44: case 45: case 46:
		{
			codop=twoarginst();
			st=twoargs();
			if (inputState.guessing==0) {
				out(st.makeCodop(codop));
					if (st.hasIValue()) out(st.value);
					currentAddress+=st.wordCount();
			}
			break;
		}
		case 47: case 48: // xch, div
		{
			codop=twoarginst2dst();
			st=twoargs2dst();
			if (inputState.guessing==0) {
				out(st.makeCodop(codop));
					if (st.hasIValue()) out(st.value);
					currentAddress+=st.wordCount();
			}
			break;
		}
		case 49: case 50: case 51: case 52: // shifts and rotates
		case 53: case 54: case 55: case 56:
		{
			codop=onearginstwconst();
			st=oneargwconst();
			if (inputState.guessing==0) {
				out(st.makeCodop(codop));
					if (st.hasIValue()) out(st.value);
					currentAddress+=st.wordCount();
			}
			break;
		}
		case 57: case 58: case 59: case 60: case 61: // inc, dec, pop, neg, com
		{
			codop=onearginst();
			st=onearg();
			if (inputState.guessing==0) {
				out(st.makeCodop(codop));
					if (st.hasIValue()) out(st.value);
					currentAddress+=st.wordCount();
			}
			break;
		}
		case 63: case 64: // jmp, call
		{
			codop=salto();
			{
			switch ( LA(1)) {
			case DOT:
			{
				match(DOT);
				cond=condicao();
				break;
			}
			case IDENT:
			case 15: case 16: case 17: case 18:
			case 19: case 20: case 21: case 22:
			case LBRACK:
			case MINUS:
			case CHAR_LITERAL:
			case NUM_INT:
			case NUM_BIN:
			case NUM_OCT:
			case NUM_HEX:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			st=oneargimmed();
			if (inputState.guessing==0) {
				// A condition sets bit 0 of the opcode, so jmp 32h becomes 33h, and the condition
				// code goes to makeCodop beside it, with 0 when there is no condition.
				if (cond!=null) codop|=1;
					out(st.makeCodop(codop,(cond!=null) ? cond.intValue() : 0)); 
					if (st.hasIValue()) out(st.value);
					currentAddress+=st.wordCount();
			}
			break;
		}
		case 65: // br
		{
			codop=saltorelativo();
			{
			switch ( LA(1)) {
			case DOT:
			{
				match(DOT);
				cond=condicao();
				break;
			}
			case IDENT:
			case MINUS:
			case CHAR_LITERAL:
			case NUM_INT:
			case NUM_BIN:
			case NUM_OCT:
			case NUM_HEX:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			Integer value=ivalue();
			if (inputState.guessing==0) {
				// The offset is relative to the address of the br word itself: a target of 10h at
				// 20h gives -16, stored as -16 & 3Fh = 30h. The range -32..31 is checked only in
				// the output pass, because targets read as 0 in the first.
				int offset=value.intValue()-currentAddress;
						if (generate && (offset<-32 || offset>31)) throw new RecognitionException("Relative jump to far ", getFilename(), LT(0).getLine());
						if (cond!=null) codop|=1;
						// Only the 6-bit offset goes into the fifth constructor argument; no value
						// word follows.
						st=new P3CodopStruct(0,0,0,false,new Integer(offset & 0x3f),null);
						out(st.makeCodop(codop,(cond!=null) ? cond.intValue() : 0)); 
						currentAddress+=st.wordCount();
			}
			break;
		}
		case 66: case 67: case 68: case 69: // nop .. dsi
		case 70: case 71: case 72: case 73:
		{
			codop=zeroarginst();
			// Fixed one-word instructions; the default P3CodopStruct carries no operand.
			if (inputState.guessing==0) { st=new P3CodopStruct(); out(st.makeCodop(codop)); currentAddress++;
			}
			break;
		}
		case 74: case 75: // int, retn
		{
			codop=zeroarginstwconst();
			st=zeroargconst();
			if (inputState.guessing==0) {
				// int and retn always add exactly one word; their constant is held in the struct
				// rather than in a following word.
				out(st.makeCodop(codop)); currentAddress++;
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
	 * Maps the two-operand mnemonic to its opcode; the result stays 0 while guessing.
	 */
	public final int  twoarginst() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		switch ( LA(1)) {
		case 34: // mov
		{
			match(34);
			if (inputState.guessing==0) { codop=0x2b;
			}
			break;
		}
		case 35: // add
		{
			match(35);
			if (inputState.guessing==0) { codop=0x21;
			}
			break;
		}
		case 36: // sub
		{
			match(36);
			if (inputState.guessing==0) { codop=0x23;
			}
			break;
		}
		case 37: // cmp
		{
			match(37);
			if (inputState.guessing==0) { codop=0x20;
			}
			break;
		}
		case 38: // addc
		{
			match(38);
			if (inputState.guessing==0) { codop=0x22;
			}
			break;
		}
		case 39: // subb
		{
			match(39);
			if (inputState.guessing==0) { codop=0x24;
			}
			break;
		}
		case 40: // mul
		{
			match(40);
			if (inputState.guessing==0) { codop=0x25;
			}
			break;
		}
		case 41: // and
		{
			match(41);
			if (inputState.guessing==0) { codop=0x28;
			}
			break;
		}
		case 42: // or
		{
			match(42);
			if (inputState.guessing==0) { codop=0x29;
			}
			break;
		}
		case 43: // xor
		{
			match(43);
			if (inputState.guessing==0) { codop=0x2a;
			}
			break;
		}
		case 44: // test
		{
			match(44);
			if (inputState.guessing==0) { codop=0x27;
			}
			break;
		}
		case 45: // mvbl
		{
			match(45);
			if (inputState.guessing==0) { codop=0x2d;
			}
			break;
		}
		case 46: // mvbh
		{
			match(46);
			if (inputState.guessing==0) { codop=0x2c;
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
	 * Parses operands of the two-operand mnemonics. The register, comma, value form is tried first
	 * as a syntactic predicate: the position is marked, the tokens are parsed with guessing raised
	 * so no action runs, and the position is rewound. Only if that trial succeeds are the tokens
	 * parsed again for real as an immediate source (first constructor argument 2, value last);
	 * otherwise the forms of twoargs2dst are parsed.
	 */
	public final P3CodopStruct  twoargs() throws RecognitionException, TokenStreamException {
		P3CodopStruct st=null;
		
		
		boolean synPredMatched20=false;
		// first token r0..r7
		if (((LA(1) >= 15 && LA(1) <= 22) && (LA(2)==COMMA) && (_tokenSet_4.member(LA(3))))) {
			int _m20 = mark();
			synPredMatched20 = true;
			inputState.guessing++;
			try {
				{
				registo();
				match(COMMA);
				ivalue();
				}
			}
			catch (RecognitionException pe) {
				synPredMatched20 = false;
			}
			// rewind restores the position whether the trial succeeded or threw, so either
			// alternative starts again from the register.
			rewind(_m20);
			inputState.guessing--;
		}
		if ( synPredMatched20 ) {
			int reg=registo();
			match(COMMA);
			Integer value=ivalue();
			if (inputState.guessing==0) {
				st=new P3CodopStruct(2,0,reg,true,null,value);
			}
		}
		else if (((LA(1) >= 15 && LA(1) <= LBRACK)) && (_tokenSet_5.member(LA(2))) && (_tokenSet_6.member(LA(3)))) {
			st=twoargs2dst();
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		return st;
	}
	
	public final int  twoarginst2dst() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		switch ( LA(1)) {
		case 47: // xch
		{
			match(47);
			if (inputState.guessing==0) { codop=0x2e;
			}
			break;
		}
		case 48: // div
		{
			match(48);
			if (inputState.guessing==0) { codop=0x26;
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
	 * Parses operand pairs without an immediate: sp or pc then a register, memory then a register,
	 * a register then r0..r7, sp or pc, and a register then memory. Register pairs use first
	 * argument 0; memory forms come from address, with the plain register written into st.reg
	 * afterwards. regModIsSource ends up false for the sp/pc-first and memory-first forms and true
	 * for the register-first forms.
	 */
	public final P3CodopStruct  twoargs2dst() throws RecognitionException, TokenStreamException {
		P3CodopStruct st=null;
		
		
		int reg,regMod;
		
		
		switch ( LA(1)) {
		case 23: // sp
		case 24: // pc
		{
			regMod=sporpc();
			match(COMMA);
			reg=registo();
			if (inputState.guessing==0) {
				st=new P3CodopStruct(0,regMod,reg,false,null,null);
			}
			break;
		}
		case LBRACK:
		{
			st=address();
			match(COMMA);
			reg=registo();
			if (inputState.guessing==0) { st.reg=reg; st.regModIsSource=false;
			}
			break;
		}
		default:
			// r0..r7 followed by a register, sp or pc
			if (((LA(1) >= 15 && LA(1) <= 22)) && (LA(2)==COMMA) && ((LA(3) >= 15 && LA(3) <= 24))) {
				reg=registo();
				match(COMMA);
				regMod=registoplus();
				if (inputState.guessing==0) {
					st=new P3CodopStruct(0,regMod,reg,true,null,null);
				}
			}
			else if (((LA(1) >= 15 && LA(1) <= 22)) && (LA(2)==COMMA) && (LA(3)==LBRACK)) {
				reg=registo();
				match(COMMA);
				st=address();
				if (inputState.guessing==0) {
					st.reg=reg;
				}
			}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return st;
	}
	
	/**
	 * Opcode for the single-operand mnemonics; onearg reads the operand.
	 */
	public final int  onearginst() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		switch ( LA(1)) {
		case 57: // inc
		{
			match(57);
			if (inputState.guessing==0) { codop=0x11;
			}
			break;
		}
		case 58: // dec
		{
			match(58);
			if (inputState.guessing==0) { codop=0x12;
			}
			break;
		}
		case 59: // pop
		{
			match(59);
			if (inputState.guessing==0) { codop=0x15;
			}
			break;
		}
		case 60: // neg
		{
			match(60);
			if (inputState.guessing==0) { codop=0x10;
			}
			break;
		}
		case 61: // com
		{
			match(61);
			if (inputState.guessing==0) { codop=0x13;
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
	 * Single operand: a register gives a struct with first argument 0 and the register in the
	 * second, and a bracketed form comes from address.
	 */
	public final P3CodopStruct  onearg() throws RecognitionException, TokenStreamException {
		P3CodopStruct st=null;
		
		
		switch ( LA(1)) {
		case 15: case 16: case 17: case 18: // r0..r7
		case 19: case 20: case 21: case 22:
		{
			int regMod=registo();
			if (inputState.guessing==0) { st=new P3CodopStruct(0,regMod,0,false,null,null); }
			break;
		}
		case LBRACK:
		{
			st=address();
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
	 * Only push consumes a token and yields 14h; each listed operand token returns 0 and consumes
	 * nothing.
	 */
	public final int  onearginstimmed() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		switch ( LA(1)) {
		case IDENT:
		case 15: case 16: case 17: case 18: // r0..r7
		case 19: case 20: case 21: case 22:
		case LBRACK:
		case MINUS:
		case CHAR_LITERAL:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		{
			break;
		}
		case 62: // push
		{
			match(62);
			if (inputState.guessing==0) { codop=0x14;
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
	 * Like onearg, but also accepts a value, stored as an immediate with first argument 2.
	 */
	public final P3CodopStruct  oneargimmed() throws RecognitionException, TokenStreamException {
		P3CodopStruct st=null;
		
		
		switch ( LA(1)) {
		case IDENT:
		case MINUS:
		case CHAR_LITERAL:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		{
			Integer value=ivalue();
			if (inputState.guessing==0) { st=new P3CodopStruct(2,0,0,true,null,value);
			}
			break;
		}
		case 15: case 16: case 17: case 18: // r0..r7
		case 19: case 20: case 21: case 22:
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
	 * Opcode for shift and rotate mnemonics, whose count is read by oneargwconst.
	 */
	public final int  onearginstwconst() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		switch ( LA(1)) {
		case 49: // shl
		{
			match(49);
			if (inputState.guessing==0) { codop=0x19;
			}
			break;
		}
		case 50: // shr
		{
			match(50);
			if (inputState.guessing==0) { codop=0x18;
			}
			break;
		}
		case 51: // shla
		{
			match(51);
			if (inputState.guessing==0) { codop=0x1b;
			}
			break;
		}
		case 52: // shra
		{
			match(52);
			if (inputState.guessing==0) { codop=0x1a;
			}
			break;
		}
		case 53: // rol
		{
			match(53);
			if (inputState.guessing==0) { codop=0x1d;
			}
			break;
		}
		case 54: // ror
		{
			match(54);
			if (inputState.guessing==0) { codop=0x1c;
			}
			break;
		}
		case 55: // rolc
		{
			match(55);
			if (inputState.guessing==0) { codop=0x1f;
			}
			break;
		}
		case 56: // rorc
		{
			match(56);
			if (inputState.guessing==0) { codop=0x1e;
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
	 * Shift or rotate operand: a register or memory form, a comma, then the count, which goes into
	 * the struct's mutable field; regModIsSource is false in both forms.
	 */
	public final P3CodopStruct  oneargwconst() throws RecognitionException, TokenStreamException {
		P3CodopStruct st=null;
		
		
		switch ( LA(1)) {
		case 15: case 16: case 17: case 18: // r0..r7
		case 19: case 20: case 21: case 22:
		{
			int regMod=registo();
			match(COMMA);
			Integer value=ivalue();
			if (inputState.guessing==0) {
				st=new P3CodopStruct(0,regMod,0,false,value,null);
			}
			break;
		}
		case LBRACK:
		{
			st=address();
			match(COMMA);
			Integer value=ivalue();
			if (inputState.guessing==0) {
				st.mutable=value; st.regModIsSource=false;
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
	 * Opcodes for instructions with no operand.
	 */
	public final int  zeroarginst() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		switch ( LA(1)) {
		case 66: // nop
		{
			match(66);
			if (inputState.guessing==0) { codop=0x00;
			}
			break;
		}
		case 67: // ret
		{
			match(67);
			if (inputState.guessing==0) { codop=0x06;
			}
			break;
		}
		case 68: // rti
		{
			match(68);
			if (inputState.guessing==0) { codop=0x07;
			}
			break;
		}
		case 69: // stc
		{
			match(69);
			if (inputState.guessing==0) { codop=0x03;
			}
			break;
		}
		case 70: // clc
		{
			match(70);
			if (inputState.guessing==0) { codop=0x04;
			}
			break;
		}
		case 71: // cmc
		{
			match(71);
			if (inputState.guessing==0) { codop=0x05;
			}
			break;
		}
		case 72: // eni
		{
			match(72);
			if (inputState.guessing==0) { codop=0x01;
			}
			break;
		}
		case 73: // dsi
		{
			match(73);
			if (inputState.guessing==0) { codop=0x02;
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
	 * Opcodes for int and retn, which take a constant.
	 */
	public final int  zeroarginstwconst() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		switch ( LA(1)) {
		case 74: // int
		{
			match(74);
			if (inputState.guessing==0) { codop=0x08;
			}
			break;
		}
		case 75: // retn
		{
			match(75);
			if (inputState.guessing==0) { codop=0x09;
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
	 * Reads the constant of int or retn into the fifth constructor argument; any value form, names
	 * included, is accepted.
	 */
	public final P3CodopStruct  zeroargconst() throws RecognitionException, TokenStreamException {
		P3CodopStruct st=null;
		
		
		Integer value=ivalue();
		if (inputState.guessing==0) {
			st=new P3CodopStruct(0,0,0,false,value,null);
		}
		return st;
	}
	
	/**
	 * jmp gives 32h and call 34h, with bit 0 clear so instruction can set it for a conditional
	 * form.
	 */
	public final int  salto() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		switch ( LA(1)) {
		case 63: // jmp
		{
			match(63);
			if (inputState.guessing==0) { codop=0x32;
			}
			break;
		}
		case 64: // call
		{
			match(64);
			if (inputState.guessing==0) { codop=0x34;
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
	 * Maps a condition suffix to codes 0 through 0Bh in token order; the code goes to makeCodop
	 * with the jump opcode.
	 */
	public final Integer  condicao() throws RecognitionException, TokenStreamException {
		Integer cond=null;
		
		
		switch ( LA(1)) {
		case 76: // z
		{
			match(76);
			if (inputState.guessing==0) { cond=new Integer(0x00);
			}
			break;
		}
		case 77: // nz
		{
			match(77);
			if (inputState.guessing==0) { cond=new Integer(0x01);
			}
			break;
		}
		case 78: // c
		{
			match(78);
			if (inputState.guessing==0) { cond=new Integer(0x02);
			}
			break;
		}
		case 79: // nc
		{
			match(79);
			if (inputState.guessing==0) { cond=new Integer(0x03);
			}
			break;
		}
		case 80: // n
		{
			match(80);
			if (inputState.guessing==0) { cond=new Integer(0x04);
			}
			break;
		}
		case 81: // nn
		{
			match(81);
			if (inputState.guessing==0) { cond=new Integer(0x05);
			}
			break;
		}
		case 82: // o
		{
			match(82);
			if (inputState.guessing==0) { cond=new Integer(0x06);
			}
			break;
		}
		case 83: // no
		{
			match(83);
			if (inputState.guessing==0) { cond=new Integer(0x07);
			}
			break;
		}
		case 84: // p
		{
			match(84);
			if (inputState.guessing==0) { cond=new Integer(0x08);
			}
			break;
		}
		case 85: // np
		{
			match(85);
			if (inputState.guessing==0) { cond=new Integer(0x09);
			}
			break;
		}
		case 86: // i
		{
			match(86);
			if (inputState.guessing==0) { cond=new Integer(0x0A);
			}
			break;
		}
		case 87: // ni
		{
			match(87);
			if (inputState.guessing==0) { cond=new Integer(0x0B);
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return cond;
	}
	
	/**
	 * br always gives 30h; a condition sets bit 0 later, in instruction.
	 */
	public final int  saltorelativo() throws RecognitionException, TokenStreamException {
		int codop=0;
		
		
		match(65); // br
		if (inputState.guessing==0) { codop=0x30;
		}
		return codop;
	}
	
	/**
	 * Register number 0..7 for r0..r7, used both as the mode register and as the plain register of
	 * a struct.
	 */
	public final int  registo() throws RecognitionException, TokenStreamException {
		int regnum=0;
		
		
		switch ( LA(1)) {
		case 15: // r0
		{
			match(15);
			if (inputState.guessing==0) { regnum=0x00;
			}
			break;
		}
		case 16: // r1
		{
			match(16);
			if (inputState.guessing==0) { regnum=0x01;
			}
			break;
		}
		case 17: // r2
		{
			match(17);
			if (inputState.guessing==0) { regnum=0x02;
			}
			break;
		}
		case 18: // r3
		{
			match(18);
			if (inputState.guessing==0) { regnum=0x03;
			}
			break;
		}
		case 19: // r4
		{
			match(19);
			if (inputState.guessing==0) { regnum=0x04;
			}
			break;
		}
		case 20: // r5
		{
			match(20);
			if (inputState.guessing==0) { regnum=0x05;
			}
			break;
		}
		case 21: // r6
		{
			match(21);
			if (inputState.guessing==0) { regnum=0x06;
			}
			break;
		}
		case 22: // r7
		{
			match(22);
			if (inputState.guessing==0) { regnum=0x07;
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
	
	/**
	 * Accepts r0..r7, giving 0..7, or sp and pc, giving 0Eh and 0Fh.
	 */
	public final int  registoplus() throws RecognitionException, TokenStreamException {
		int regnum;
		
		
		switch ( LA(1)) {
		case 15: case 16: case 17: case 18: // r0..r7
		case 19: case 20: case 21: case 22:
		{
			regnum=registo();
			break;
		}
		case 23: // sp
		case 24: // pc
		{
			regnum=sporpc();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return regnum;
	}
	
	/**
	 * sp gives 0Eh and pc gives 0Fh, outside the 0..7 range of registo.
	 */
	public final int  sporpc() throws RecognitionException, TokenStreamException {
		int regnum=0;
		
		
		switch ( LA(1)) {
		case 23: // sp
		{
			match(23);
			if (inputState.guessing==0) { regnum=0xe;
			}
			break;
		}
		case 24: // pc
		{
			match(24);
			if (inputState.guessing==0) { regnum=0xf;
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
	
	/**
	 * Bracketed memory operand; the brackets are matched here and the contents parsed by memadd.
	 */
	public final P3CodopStruct  address() throws RecognitionException, TokenStreamException {
		P3CodopStruct st=null;
		
		
		match(LBRACK);
		st=memadd();
		match(RBRACK);
		return st;
	}
	
	/**
	 * Builds the struct for the contents of brackets: a value alone gives first argument 3 with no
	 * mode register, a register alone gives 1, and a register with +value or -value gives 3 with
	 * the register and the signed offset, so [r1-4] stores -4. The boolean is true in every form;
	 * some callers set it false afterwards.
	 */
	public final P3CodopStruct  memadd() throws RecognitionException, TokenStreamException {
		P3CodopStruct st=null;
		
		
		Integer value=null;
		int regMod;
		boolean minus=false;
		
		
		switch ( LA(1)) {
		case IDENT:
		case MINUS:
		case CHAR_LITERAL:
		case NUM_INT:
		case NUM_BIN:
		case NUM_OCT:
		case NUM_HEX:
		{
			value=ivalue();
			if (inputState.guessing==0) {
				st=new P3CodopStruct(3,0,0,true,null,value);
			}
			break;
		}
		case 15: case 16: case 17: case 18: // r0..r7
		case 19: case 20: case 21: case 22:
		case 23: // sp
		case 24: // pc
		{
			regMod=registoplus();
			{
			switch ( LA(1)) {
			case RBRACK:
			{
				break;
			}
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
					if (inputState.guessing==0) { minus=true;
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
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			if (inputState.guessing==0) {
				// value is still null when no offset followed, which is what selects form 1; the
				// sign is applied only when an offset was parsed.
				if (minus) value=new Integer(-value.intValue());
					st=new P3CodopStruct((value!=null) ? 3:1,regMod,0,true,null,value);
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
	 * Returns a value that may be a name. In the output pass a name is resolved through getLabel;
	 * in the first pass it reads as 0, so names defined later in the source can be used before
	 * their definition.
	 */
	public final Integer  positiveivalue() throws RecognitionException, TokenStreamException {
		Integer num=null;
		
		Token  lbl = null;
		
		switch ( LA(1)) {
		case IDENT:
		{
			lbl = LT(1);
			match(IDENT);
			if (inputState.guessing==0) { if (generate)
											num=(Integer)getLabel(lbl.getText());
									else
											num=new Integer(0);
			}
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
	 * Display names indexed by token type, for example entry 5 is "orig" and entries 15 to 22 are
	 * r0 to r7; the numeric cases in the rule methods use these same indexes, and the parser base
	 * reads them through tokenNames when naming tokens.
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
		"DOT",
		"\"r0\"",
		"\"r1\"",
		"\"r2\"",
		"\"r3\"",
		"\"r4\"",
		"\"r5\"",
		"\"r6\"",
		"\"r7\"",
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
		"\"mov\"",
		"\"add\"",
		"\"sub\"",
		"\"cmp\"",
		"\"addc\"",
		"\"subb\"",
		"\"mul\"",
		"\"and\"",
		"\"or\"",
		"\"xor\"",
		"\"test\"",
		"\"mvbl\"",
		"\"mvbh\"",
		"\"xch\"",
		"\"div\"",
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
		"\"com\"",
		"\"push\"",
		"\"jmp\"",
		"\"call\"",
		"\"br\"",
		"\"nop\"",
		"\"ret\"",
		"\"rti\"",
		"\"stc\"",
		"\"clc\"",
		"\"cmc\"",
		"\"eni\"",
		"\"dsi\"",
		"\"int\"",
		"\"retn\"",
		"\"z\"",
		"\"nz\"",
		"\"c\"",
		"\"nc\"",
		"\"n\"",
		"\"nn\"",
		"\"o\"",
		"\"no\"",
		"\"p\"",
		"\"np\"",
		"\"i\"",
		"\"ni\"",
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
	 * Lookahead sets used by the prediction tests in codeBlock, instline and twoargs; bit n of the
	 * packed longs marks token type n as a member.
	 */
	private static final long[] _tokenSet_0_data_ = { 2944L, 0L};
	public static final BitSet _tokenSet_0 = new BitSet(_tokenSet_0_data_);
	private static final long[] _tokenSet_1_data_ = { -226525120L, 4095L, 0L, 0L};
	public static final BitSet _tokenSet_1 = new BitSet(_tokenSet_1_data_);
	private static final long[] _tokenSet_2_data_ = { 16978534514L, 0L};
	public static final BitSet _tokenSet_2 = new BitSet(_tokenSet_2_data_);
	private static final long[] _tokenSet_3_data_ = { 16978526322L, 0L};
	public static final BitSet _tokenSet_3 = new BitSet(_tokenSet_3_data_);
	private static final long[] _tokenSet_4_data_ = { 16911433792L, 0L};
	public static final BitSet _tokenSet_4 = new BitSet(_tokenSet_4_data_);
	private static final long[] _tokenSet_5_data_ = { 16944956480L, 0L};
	public static final BitSet _tokenSet_5 = new BitSet(_tokenSet_5_data_);
	private static final long[] _tokenSet_6_data_ = { 17179836480L, 0L};
	public static final BitSet _tokenSet_6 = new BitSet(_tokenSet_6_data_);
	
}
