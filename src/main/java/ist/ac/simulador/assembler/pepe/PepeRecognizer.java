package ist.ac.simulador.assembler.pepe;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import ist.ac.simulador.assembler.InstrType;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One pass of the PEPE-16 assembler over PepeLexer's tokens, one statement per line:
 * <pre>
 *   place  n                     next bytes from address n (before any place, from 0)
 *   NOME   equ   v               constant
 *   def    NOME = código formato user instruction, see definicao
 *   rótulo:                      alone or before any statement below
 *   word   v {, v}               16-bit words
 *   string s {, s}               bytes: the characters of "..." or one value each
 *   table  n                     n words at 0
 *   instruction                  one word, as pepe.Instruction disassembles it
 * </pre>
 * Addresses count bytes and words are big-endian (even address = high byte). Words and
 * instructions start at even addresses, so a byte 0 is put before them where needed; a label takes
 * the address of the statement it stands before. Values are ["-"] (symbol | 'c' | number).
 * The first pass (no symbol table given) defines the symbols, with 0 for those not yet defined;
 * the second one, given the first's symbols, checks the ranges and fills the display tables. Both
 * lay out the same bytes.
 */
public class PepeRecognizer implements PepeTokenTypes {

	/** A contiguous piece of code from one place to the next. */
	static class Bloco {
		int inicio;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		Bloco(int inicio) {
			this.inicio = inicio;
		}
	}

	/** Operand forms of the instructions in the simples table. */
	private static final int FIXO = 0, R = 1, RR = 2, RK = 3, RRK = 4, K8 = 5, RK8 = 6, SALTO8 = 7,
			SALTO12 = 8;

	/**
	 * Mnemonic token, word with the operand fields at 0, form. RRK takes a register or a signed
	 * constant as second operand, the latter one codop2 up (ADD to ADDI); SALTO12 takes a register
	 * too, then the word is the CODE one in the fourth column. SETC, EI, DI and the like are SET or
	 * CLR on a bit of RE; INC and DEC are ADD and SUB of 1; JEQ, JNE, JB and JNB are JZ, JNZ, JC and
	 * JNC.
	 */
	private static final int[][] simples = {
		{ NOP, 0x0000, FIXO }, { RET, 0x0400, FIXO }, { RETF, 0x0500, FIXO }, { RFE, 0x0600, FIXO },
		{ PUSHC, 0xBC00, FIXO }, { POPC, 0xBD00, FIXO },
		{ SETC, 0x66D2, FIXO }, { CLRC, 0x67D2, FIXO }, { CPLC, 0x68D2, FIXO },
		{ EI, 0x66D8, FIXO }, { EI0, 0x66D9, FIXO }, { EI1, 0x66DA, FIXO }, { EI2, 0x66DB, FIXO },
		{ EI3, 0x66DC, FIXO }, { EDMA, 0x66DD, FIXO },
		{ DI, 0x67D8, FIXO }, { DI0, 0x67D9, FIXO }, { DI1, 0x67DA, FIXO }, { DI2, 0x67DB, FIXO },
		{ DI3, 0x67DC, FIXO }, { DDMA, 0x67DD, FIXO },
		{ NEG, 0x5B00, R }, { NOT, 0x6200, R }, { PUSH, 0xBA00, R }, { POP, 0xBB00, R },
		{ INC, 0x5101, R }, { DEC, 0x5401, R },
		{ ADD, 0x5000, RRK }, { SUB, 0x5300, RRK }, { CMP, 0x5600, RRK },
		{ ADDC, 0x5200, RR }, { SUBB, 0x5500, RR }, { MUL, 0x5800, RR }, { DIV, 0x5900, RR },
		{ MOD, 0x5A00, RR }, { AND, 0x6000, RR }, { OR, 0x6100, RR }, { XOR, 0x6300, RR },
		{ TEST, 0x6400, RR },
		{ SHRA, 0x5C00, RK }, { SHLA, 0x5D00, RK }, { BIT, 0x6500, RK }, { SET, 0x6600, RK },
		{ CPL, 0x6800, RK }, { SHR, 0x6900, RK }, { SHL, 0x6A00, RK }, { ROR, 0x6C00, RK },
		{ ROL, 0x6D00, RK }, { RORC, 0x6E00, RK }, { ROLC, 0x6F00, RK },
		{ SWE, 0x0100, K8 }, { MOVL, 0xC000, RK8 }, { MOVH, 0xD000, RK8 },
		{ JZ, 0x1000, SALTO8 }, { JNZ, 0x1100, SALTO8 }, { JN, 0x1200, SALTO8 },
		{ JNN, 0x1300, SALTO8 }, { JP, 0x1400, SALTO8 }, { JNP, 0x1500, SALTO8 },
		{ JC, 0x1600, SALTO8 }, { JNC, 0x1700, SALTO8 }, { JV, 0x1800, SALTO8 },
		{ JNV, 0x1900, SALTO8 }, { JA, 0x1A00, SALTO8 }, { JNA, 0x1B00, SALTO8 },
		{ JLT, 0x1C00, SALTO8 }, { JLE, 0x1D00, SALTO8 }, { JGT, 0x1E00, SALTO8 },
		{ JGE, 0x1F00, SALTO8 }, { JEQ, 0x1000, SALTO8 }, { JNE, 0x1100, SALTO8 },
		{ JB, 0x1600, SALTO8 }, { JNB, 0x1700, SALTO8 },
		{ JMP, 0x2000, SALTO12, 0x0700 }, { CALL, 0x3000, SALTO12, 0x0200 },
		{ CALLF, 0x4000, SALTO12, 0x0300 }
	};

	private TokenStream lexer;
	private String filename;
	/** Tokens read ahead; LT(1) is the next one. */
	private Token[] la = new Token[2];
	/** The last token consumed, where errors about a value point. */
	private Token anterior;

	private boolean gerar;
	/** Labels and equ names, String to Integer. */
	private Hashtable simbolos;
	/** def names to their InstrType. */
	private Hashtable formatos = new Hashtable();
	private Vector blocos = new Vector();
	private Bloco bloco;
	/** Byte address of the next byte. */
	private int local;
	/** Address of the statement being read. */
	private int endereco;
	/** Label tokens waiting for the address of the next statement. */
	private Vector pendentes = new Vector();
	/** The symbol named by the operands of the instruction being read, with its sign. */
	private String usado;

	private Hashtable symbolTable = new Hashtable();
	private Hashtable instrTable = new Hashtable();
	private Hashtable usageTable = new Hashtable();

	/**
	 * simbolos is null for the first pass, and the first pass's getSimbolos for the second.
	 */
	public PepeRecognizer(TokenStream lexer, String filename, Hashtable simbolos) {
		this.lexer = lexer;
		this.filename = filename;
		// gerar marks the second pass, the only one that checks ranges and fills the display
		// tables.
		this.gerar = simbolos != null;
		this.simbolos = gerar ? simbolos : new Hashtable();
	}

	public Hashtable getSimbolos() {
		return simbolos;
	}

	/** The Bloco list, in source order; the first one (from 0) may be empty. */
	public Vector getBlocos() {
		return blocos;
	}

	/** Label address (Integer) to name, as pepe.Instruction reads it. */
	public Hashtable getSymbolTable() {
		return symbolTable;
	}

	/** pepe.Instruction's keys of the def formats to their InstrType. */
	public Hashtable getInstrTable() {
		return instrTable;
	}

	/** Instruction address (Integer) to the symbol its operand names. */
	public Hashtable getUsageTable() {
		return usageTable;
	}

	/**
	 * Tokens are read lazily. Since the lexer repeats EOF, looking past the end is harmless.
	 */
	private Token LT(int i) throws TokenStreamException {
		for (int k = 0; k < i; k++)
			if (la[k] == null)
				la[k] = lexer.nextToken();
		return la[i - 1];
	}

	private int LA(int i) throws TokenStreamException {
		return LT(i).getType();
	}

	private void consume() throws TokenStreamException {
		anterior = LT(1);
		la[0] = la[1];
		la[1] = null;
	}

	private void match(int tipo) throws RecognitionException, TokenStreamException {
		if (LA(1) != tipo)
			throw new NoViableAltException(LT(1), filename);
		consume();
	}

	private RecognitionException erro(String msg, Token t) {
		return new RecognitionException(msg, filename, t.getLine(), t.getColumn());
	}

	public void programa() throws RecognitionException, TokenStreamException {
		novoBloco(0);
		while (LA(1) != EOF) {
			linha();
			// The last line may end without NL.
			if (LA(1) != EOF)
				match(NL);
		}
		// Labels at the end of the file take the final address.
		rotular();
	}

	private void linha() throws RecognitionException, TokenStreamException {
		switch (LA(1)) {
		case NL:
			return;
		case LITERAL_place:
			consume();
			// Labels waiting before a place take the end address of the previous block, not the
			// new place address.
			rotular();
			novoBloco(estrito());
			return;
		case LITERAL_def:
			definicao();
			return;
		case IDENT:
			// equ is tested before ':'. Its value goes through estrito, so it cannot name a
			// symbol.
			if (LA(2) == LITERAL_equ) {
				Token nome = LT(1);
				consume();
				consume();
				define(nome, estrito());
				return;
			}
			if (LA(2) == COLON) {
				pendentes.add(LT(1));
				consume();
				consume();
				// A label alone on its line waits for the next statement, so several labels can
				// share one address.
				if (LA(1) == NL || LA(1) == EOF)
					return;
			}
		}
		enunciado();
	}

	private void novoBloco(int inicio) {
		bloco = new Bloco(inicio);
		blocos.add(bloco);
		local = inicio;
	}

	/** The waiting labels get the current address. */
	private void rotular() throws RecognitionException {
		for (int i = 0; i < pendentes.size(); i++) {
			Token t = (Token) pendentes.get(i);
			define(t, local);
			if (gerar)
				symbolTable.put(new Integer(local), t.getText());
		}
		pendentes.clear();
	}

	private void define(Token nome, int valor) throws RecognitionException {
		// The second pass keeps the first pass's symbols. The layout must match so that every
		// label value still holds.
		if (gerar)
			return;
		novoNome(nome);
		simbolos.put(nome.getText(), new Integer(valor));
	}

	/** In the first pass, a name that is already a symbol or a def is an error. */
	private void novoNome(Token nome) throws RecognitionException {
		if (!gerar && (simbolos.get(nome.getText()) != null || formatos.get(nome.getText()) != null))
			throw erro("Multiple defined Symbol: " + nome.getText(), nome);
	}

	private void poeByte(int b) {
		bloco.bytes.write(b);
		local++;
	}

	private void poePalavra(int w) {
		poeByte((w >> 8) & 0xff);
		poeByte(w & 0xff);
	}

	private void enunciado() throws RecognitionException, TokenStreamException {
		// A string is byte data with no padding, so its label may get an odd address.
		if (LA(1) == LITERAL_string) {
			rotular();
			consume();
			do {
				if (LA(1) == STRING_LITERAL) {
					String s = LT(1).getText();
					consume();
					// Index 0 and length-1 are the quotes. Characters above 255 keep only their
					// low byte.
					for (int i = 1; i < s.length() - 1; i++)
						poeByte(s.charAt(i) & 0xff);
				} else
					poeByte(campo(valor(), 8));
			} while (virgula());
			return;
		}
		// Padding goes before rotular so labels name the aligned word. For example, at local 0x105
		// the word starts at 0x106.
		if ((local & 1) != 0)
			poeByte(0);
		rotular();
		// salto measures jumps from this aligned address.
		endereco = local;
		if (LA(1) == LITERAL_word) {
			consume();
			do
				poePalavra(campo(valor(), 16));
			while (virgula());
		} else if (LA(1) == LITERAL_table) {
			consume();
			for (int n = estrito(); n > 0; n--)
				poePalavra(0);
		} else {
			// Clearing usado means only a symbol named by this instruction is recorded.
			usado = null;
			poePalavra(instrucao());
			if (gerar && usado != null)
				usageTable.put(new Integer(endereco), usado);
		}
	}

	private boolean virgula() throws TokenStreamException {
		if (LA(1) != COMMA)
			return false;
		consume();
		return true;
	}

	private int instrucao() throws RecognitionException, TokenStreamException {
		Token m = LT(1);
		// def names are IDENT tokens and mnemonics are keywords, so a def cannot shadow a
		// mnemonic.
		if (m.getType() == IDENT && formatos.get(m.getText()) != null) {
			consume();
			return definida((InstrType) formatos.get(m.getText()));
		}
		consume();
		int a;
		switch (m.getType()) {
		case MOV:
			return mov();
		case CLR:
			// one register: XOR with itself; two operands: clear a bit
			a = registo();
			if (!virgula())
				return 0x6300 | a << 4 | a;
			return 0x6700 | a << 4 | limite(valor(), 0, 15);
		case MOVB:
			if (LA(1) == LBRACK) {
				a = indireto();
				match(COMMA);
				// This is the store MOVB [ra], rb, with the address register in bits 4 to 7.
				return 0xB100 | a << 4 | registo();
			}
			// fall through
		case MOVBS:
			a = registo();
			match(COMMA);
			return (m.getType() == MOVB ? 0xB000 : 0xB200) | a << 4 | indireto();
		case SWAP:
			a = registo();
			match(COMMA);
			if (LA(1) == LBRACK)
				return 0xB900 | a << 4 | indireto();
			return 0xB800 | a << 4 | registo();
		}
		for (int i = 0; i < simples.length; i++)
			if (simples[i][0] == m.getType())
				return simples(simples[i]);
		throw new NoViableAltException(m, filename);
	}

	private int simples(int[] s) throws RecognitionException, TokenStreamException {
		int w = s[1], a;
		switch (s[2]) {
		case R:
			return w | registo() << 4;
		case RR:
			a = registo();
			match(COMMA);
			return w | a << 4 | registo();
		case RK:
			a = registo();
			match(COMMA);
			return w | a << 4 | limite(valor(), 0, 15);
		case RRK:
			a = registo();
			match(COMMA);
			if (numeroRegisto(LA(1)) >= 0)
				return w | a << 4 | registo();
			// The immediate form uses codop + 0x100. For example, ADD R1, -1 gives 0x5100 | 0x10 |
			// 0xF = 0x511F.
			return (w + 0x100) | a << 4 | (limite(valor(), -8, 7) & 0xf);
		case K8:
			return w | limite(valor(), 0, 255);
		case RK8:
			a = registo();
			match(COMMA);
			// The register goes in bits 8 to 11. For example, MOVL R2, 0FFh gives 0xC2FF.
			return w | a << 8 | campo(valor(), 8);
		case SALTO8:
			return w | salto(8);
		case SALTO12:
			if (numeroRegisto(LA(1)) >= 0)
				return s[3] | registo();
			return w | salto(12);
		}
		return w;
	}

	/**
	 * MOV between registers, to and from aux registers and USP, and word loads and stores:
	 * [r], [r + v] or [r - v] with an even byte offset from -16 to 14, and [r + r].
	 */
	private int mov() throws RecognitionException, TokenStreamException {
		int a, b, i;
		if (LA(1) == LBRACK) {
			consume();
			b = registo();
			i = indice();
			match(COMMA);
			// This is a store. The 0x10 flag from indice picks the [r + r] form. For example, MOV
			// [R1 + 4], R2 gives 0x9212.
			return ((i & 0x10) != 0 ? 0xA000 : 0x9000) | registo() << 8 | b << 4 | (i & 0xf);
		}
		if (LA(1) == USP) {
			consume();
			match(COMMA);
			return 0xB700 | registo();
		}
		if (numeroAuxiliar(LT(1)) >= 0) {
			a = auxiliar();
			match(COMMA);
			return 0xB400 | a << 4 | registo();
		}
		a = registo();
		match(COMMA);
		if (LA(1) == LBRACK) {
			consume();
			b = registo();
			i = indice();
			// This is a load: 0x8000 for [r + r], 0x7000 for an offset.
			return ((i & 0x10) != 0 ? 0x8000 : 0x7000) | a << 8 | b << 4 | (i & 0xf);
		}
		if (LA(1) == USP) {
			consume();
			return 0xB600 | a << 4;
		}
		if (numeroAuxiliar(LT(1)) >= 0)
			return 0xB500 | a << 4 | auxiliar();
		return 0xB300 | a << 4 | registo();
	}

	/**
	 * The rest of [r...] up to the ']': 0x10 plus the index register, or the offset field. The
	 * offset names no symbol in the usage table, since pepe.Instruction finds an offset's symbol
	 * in the symbol table, which holds labels only.
	 */
	private int indice() throws RecognitionException, TokenStreamException {
		int i = 0;
		// The second lookahead token tells [r + r] from [r + v].
		if (LA(1) == PLUS && numeroRegisto(LA(2)) >= 0) {
			consume();
			i = 0x10 | registo();
		} else if (LA(1) == PLUS || LA(1) == MINUS) {
			if (LA(1) == PLUS)
				consume();
			// usado is restored so an offset's symbol never reaches the usage table.
			String u = usado;
			int v = valor();
			usado = u;
			// The offset is in bytes but stored halved in 4 bits. For example, -4 is stored as
			// 0xE.
			if (gerar && ((v & 1) != 0 || v < -16 || v > 14))
				throw erro("Offset out of bounds: " + v, anterior);
			i = (v >> 1) & 0xf;
		}
		match(RBRACK);
		return i;
	}

	private int indireto() throws RecognitionException, TokenStreamException {
		match(LBRACK);
		int r = registo();
		match(RBRACK);
		return r;
	}

	/** Register number of a token, -1 if it is not one. */
	private static int numeroRegisto(int tipo) {
		// This relies on R0 to R10 having consecutive token codes.
		if (tipo >= R0 && tipo <= R10)
			return tipo - R0;
		switch (tipo) {
		case R11: case RL: return 11;
		case R12: case SP: return 12;
		case R13: case RE: return 13;
		case R14: case BTE: return 14;
		case R15: case TEMP: return 15;
		}
		return -1;
	}

	private int registo() throws RecognitionException, TokenStreamException {
		int r = numeroRegisto(LA(1));
		if (r < 0)
			throw new NoViableAltException(LT(1), filename);
		consume();
		return r;
	}

	/** Aux register number by the names of Instruction and InstructionCrepe, -1 if none. */
	private static int numeroAuxiliar(Token t) {
		// Only tokens numbered A0 to A15 are tried. The upper-cased text is then compared with
		// both name tables.
		if (t.getType() < A0 || t.getType() > A15)
			return -1;
		String nome = t.getText().toUpperCase();
		for (int i = 0; i < 16; i++)
			if (nome.equals("A" + i) || nome.equals(Instruction.auxregs[i])
					|| nome.equals(InstructionCrepe.crepeAuxRegs[i]))
				return i;
		return -1;
	}

	private int auxiliar() throws RecognitionException, TokenStreamException {
		int a = numeroAuxiliar(LT(1));
		if (a < 0)
			throw new NoViableAltException(LT(1), filename);
		consume();
		return a;
	}

	/** Word offset of the target from the next instruction, in bits bits. */
	private int salto(int bits) throws RecognitionException, TokenStreamException {
		// The offset counts from the next instruction. For example, endereco 0x100 and target
		// 0x108 give d = 6, which is 3 words.
		int d = valor() - (endereco + 2);
		// Shift binds looser than minus, so 1 << bits - 1 is 2^(bits-1). With 8 bits the word
		// offset must lie in -128..127.
		if (gerar && ((d & 1) != 0 || d >> 1 < -(1 << bits - 1) || d >> 1 >= 1 << bits - 1))
			throw erro("Jump out of range", anterior);
		return (d >> 1) & ((1 << bits) - 1);
	}

	/** v in bits bits, signed or not. */
	private int campo(int v, int bits) throws RecognitionException {
		// Signed or unsigned values are both accepted. With 8 bits that is -128..255, and -1
		// becomes 0xFF.
		return limite(v, -(1 << bits - 1), (1 << bits) - 1) & ((1 << bits) - 1);
	}

	private int limite(int v, int min, int max) throws RecognitionException {
		// The first pass never checks, since symbols not yet defined read as 0 there.
		if (gerar && (v < min || v > max))
			throw erro("Constant out of bounds: " + v, anterior);
		return v;
	}

	/** ["-"] (number | 'c') */
	private int estrito() throws RecognitionException, TokenStreamException {
		boolean menos = LA(1) == MINUS;
		if (menos)
			consume();
		Token t = LT(1);
		int v;
		if (t.getType() == CHAR_LITERAL)
			v = t.getText().charAt(1);
		else
			v = numero(t);
		consume();
		return menos ? -v : v;
	}

	/** ["-"] (symbol | number | 'c'); a symbol is kept in usado. */
	private int valor() throws RecognitionException, TokenStreamException {
		// The second lookahead token tells "-NOME" from "-5".
		if (LA(1) != IDENT && !(LA(1) == MINUS && LA(2) == IDENT))
			return estrito();
		boolean menos = LA(1) == MINUS;
		if (menos)
			consume();
		Token t = LT(1);
		consume();
		Integer v = (Integer) simbolos.get(t.getText());
		// Sizes come only from place, table and equ, which use estrito. So a forward symbol read
		// as 0 in the first pass never moves an address.
		if (v == null && gerar)
			throw erro("Undefined Symbol: " + t.getText(), t);
		usado = (menos ? "-" : "") + t.getText();
		int n = v == null ? 0 : v.intValue();
		return menos ? -n : n;
	}

	private int numero(Token t) throws RecognitionException {
		String s = t.getText();
		try {
			switch (t.getType()) {
			case NUM_INT:
				// Lexer lower-cases number text, so the suffixes are lower case here. Overflow
				// falls into the invalid-number error.
				return Integer.parseInt(s.endsWith("d") ? s.substring(0, s.length() - 1) : s);
			case NUM_BIN:
				return Integer.parseInt(s.substring(0, s.length() - 1), 2);
			case NUM_OCT:
				return Integer.parseInt(s.substring(0, s.length() - 1), 8);
			case NUM_HEX:
				return Integer.parseInt(s.substring(0, s.length() - 1), 16);
			}
		} catch (NumberFormatException e) {
			throw erro("invalid number: " + s, t);
		}
		// This is reached when estrito finds a token that is not a number.
		throw new NoViableAltException(t, filename);
	}

	/**
	 * def NOME = código item... declares the instruction NOME: código is its whole word with the
	 * operand fields at 0, and the items are the operands in the order of their fields, from the
	 * high bits down: r (register), ar (aux register), c4, c8, c12 (constant of that many bits),
	 * d4, d8, d12 (jump, as a word offset from the next instruction), and single characters that
	 * must appear as they are, e.g. "def OUT = 0E500h r,ar" for "OUT R1,A2". The fixed high
	 * nibbles left by the fields make its key in the instruction table.
	 */
	private void definicao() throws RecognitionException, TokenStreamException {
		consume();
		Token nome = LT(1);
		match(IDENT);
		match(EQUAL);
		int codigo = estrito();
		Token tCodigo = anterior;
		Vector itens = new Vector();
		int nibbles = 0;
		while (LA(1) != NL && LA(1) != EOF) {
			Token t = LT(1);
			String s = t.getText().toLowerCase();
			int item;
			if (t.getType() == LITERAL_r || t.getType() == LITERAL_ar) {
				item = t.getType() == LITERAL_r ? InstrType.REG : InstrType.AREG;
				nibbles++;
			} else if (t.getType() == IDENT && s.matches("[cd](4|8|12)")) {
				int n = Integer.parseInt(s.substring(1)) / 4;
				// This relies on CTX, LCTX and XLCTX being consecutive, and D_CTX and the rest
				// likewise: c4 gives CTX, c8 gives CTX+1, c12 gives CTX+2.
				item = (s.charAt(0) == 'c' ? InstrType.CTX : InstrType.D_CTX) + n - 1;
				nibbles += n;
			} else if (s.length() == 1 && !Character.isLetterOrDigit(s.charAt(0)))
				item = s.charAt(0);
			else
				throw new NoViableAltException(t, filename);
			itens.add(new Integer(item));
			consume();
		}
		int bits = 4 * nibbles;
		// Fields take at most 3 of the 4 nibbles, and their bits in código must be 0. For "0E500h
		// r,ar", bits is 8 and 0xE500 & 0xFF is 0.
		if (nibbles > 3 || codigo < 0 || codigo > 0xffff || (codigo & ((1 << bits) - 1)) != 0)
			throw erro("Invalid code for the format: " + Integer.toHexString(codigo), tCodigo);
		// The name is checked only once the format is valid.
		novoNome(nome);
		InstrType formato = new InstrType(nome.getText());
		// The first item is 3 - nibbles, the count of fixed nibbles minus one, and definida
		// derives bits from it. For OUT that gives 1, then 0xE5.
		formato.push(3 - nibbles, codigo >> bits);
		for (int i = 0; i < itens.size(); i++)
			formato.push(((Integer) itens.get(i)).intValue());
		formatos.put(nome.getText(), formato);
		// For OUT the key is 0xE5 << 4 | 1 = 0xE51.
		instrTable.put(new Integer((codigo >> bits) << 4 | (3 - nibbles)), formato);
	}

	/** The operands of a def instruction, by its format. */
	private int definida(InstrType formato) throws RecognitionException, TokenStreamException {
		// The same format is read at every use, so it is rewound first.
		formato.popreset();
		int tipo = formato.pop();
		int bits = 16 - 4 * (tipo + 1);
		int w = formato.pop() << bits;
		for (int item; (item = formato.pop()) != -1;) {
			switch (item) {
			case InstrType.REG:
				w |= registo() << (bits -= 4);
				break;
			case InstrType.AREG:
				w |= auxiliar() << (bits -= 4);
				break;
			case InstrType.CTX:
			case InstrType.LCTX:
			case InstrType.XLCTX:
				int n = 4 * (item - InstrType.CTX + 1);
				w |= campo(valor(), n) << (bits -= n);
				break;
			case InstrType.D_CTX:
			case InstrType.D_LCTX:
			case InstrType.D_XLCTX:
				n = 4 * (item - InstrType.D_CTX + 1);
				w |= salto(n) << (bits -= n);
				break;
			default:
				// Any other item is a literal character that must match the next token's text,
				// such as ','.
				if (!LT(1).getText().equals(String.valueOf((char) item)))
					throw new NoViableAltException(LT(1), filename);
				consume();
			}
		}
		return w;
	}
}
