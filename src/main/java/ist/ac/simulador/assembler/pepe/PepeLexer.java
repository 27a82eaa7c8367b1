package ist.ac.simulador.assembler.pepe;

import antlr.CommonToken;
import antlr.NoViableAltForCharException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamRecognitionException;

import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * Token source for PepeRecognizer, with the PepeTokenTypes codes. NL is a token; blanks and ';'
 * comments up to the end of the line are skipped. Keywords (directives, mnemonics, registers) match
 * in any case, but IDENT keeps the text as written. Past the end it keeps returning EOF.
 */
public class PepeLexer implements TokenStream, PepeTokenTypes {

	/**
	 * Keyword (lower case) to token type: the LITERAL_ names without their prefix, the mnemonic
	 * and register names, and "div" and "mod", which share the DIV and MOD tokens with '/' and
	 * '%'.
	 */
	private static Hashtable literals = new Hashtable();

	/** Single characters and their tokens, at the same index. */
	private static final String sinais = ":,[]+-.(){}/*%$@~^`!?><\\=";
	private static final int[] tiposSinais = { COLON, COMMA, LBRACK, RBRACK, PLUS, MINUS, DOT,
			LPAREN, RPAREN, LCURLY, RCURLY, DIV, STAR, MOD, DOLLAR, AT, TIL, CIRCUM, GRAVE, EXCLAM,
			INTERR, BIG, LESS, SLASH, EQUAL };

	static {
		Field[] campos = PepeTokenTypes.class.getFields();
		for (int i = 0; i < campos.length; i++) {
			String nome = campos[i].getName();
			int tipo;
			try {
				tipo = campos[i].getInt(null);
			} catch (IllegalAccessException e) {
				continue;
			}
			if (nome.startsWith("LITERAL_"))
				literals.put(nome.substring(8), new Integer(tipo));
			else if ((tipo >= SWE && tipo <= TEMP) || tipo == JB || tipo == JNB || tipo == DIV || tipo == MOD)
				literals.put(nome.toLowerCase(), new Integer(tipo));
		}
	}

	private String texto;
	private String filename;
	private int pos = 0;
	private int linha = 1;
	/** Position in texto of the first character of the current line, for the columns. */
	private int inicioLinha = 0;

	public PepeLexer(String texto, String filename) {
		this.texto = texto;
		this.filename = filename;
	}

	private boolean ha(int i) {
		return i < texto.length();
	}

	public Token nextToken() throws TokenStreamException {
		while (ha(pos)) {
			char c = texto.charAt(pos);
			if (c == ';')
				while (ha(pos) && texto.charAt(pos) != '\n') pos++;
			else if (c == ' ' || c == '\t' || c == '\r' || c == '\f')
				pos++;
			else
				break;
		}
		int inicio = pos;
		int coluna = pos - inicioLinha + 1;
		int tipo;
		if (!ha(pos)) {
			tipo = Token.EOF_TYPE;
		} else {
			char c = texto.charAt(pos++);
			if (c == '\n')
				tipo = NL;
			else if (sinais.indexOf(c) >= 0)
				tipo = tiposSinais[sinais.indexOf(c)];
			else if (c == '\'' && ha(pos + 1) && texto.charAt(pos) != '\n' && texto.charAt(pos + 1) == '\'') {
				// The quotes stay in the text: the recognizer takes charAt(1).
				pos += 2;
				tipo = CHAR_LITERAL;
			} else if (c == '"') {
				// The quotes stay in the text; there are no escapes.
				while (ha(pos) && texto.charAt(pos) != '"' && texto.charAt(pos) != '\n')
					pos++;
				if (!ha(pos) || texto.charAt(pos) != '"')
					throw new TokenStreamRecognitionException(new RecognitionException(
							"unterminated string", filename, linha, coluna));
				pos++;
				tipo = STRING_LITERAL;
			} else if (Character.isLetter(c) || c == '_') {
				while (ha(pos) && (Character.isLetterOrDigit(texto.charAt(pos)) || texto.charAt(pos) == '_'))
					pos++;
				Integer literal = (Integer) literals.get(texto.substring(inicio, pos).toLowerCase());
				tipo = literal == null ? IDENT : literal.intValue();
			} else if (Character.isDigit(c)) {
				// The whole word is read first, then the suffix decides: 12d is decimal, 12dh hex.
				while (ha(pos) && Character.isLetterOrDigit(texto.charAt(pos)))
					pos++;
				String num = texto.substring(inicio, pos).toLowerCase();
				if (num.matches("[0-9]+d?"))
					tipo = NUM_INT;
				else if (num.matches("[01]+b"))
					tipo = NUM_BIN;
				else if (num.matches("[0-7]+o"))
					tipo = NUM_OCT;
				else if (num.matches("[0-9][0-9a-f]*h"))
					tipo = NUM_HEX;
				else
					throw new TokenStreamRecognitionException(new RecognitionException(
							"invalid number: " + num, filename, linha, coluna));
				return token(tipo, num, coluna);
			} else
				throw new TokenStreamRecognitionException(
						new NoViableAltForCharException(c, filename, linha, coluna));
		}
		// NL reads as \n, so "found '\n'" stays on one line in the error dialog.
		Token t = token(tipo, tipo == NL ? "\\n" : texto.substring(inicio, pos), coluna);
		if (tipo == NL) {
			linha++;
			inicioLinha = pos;
		}
		return t;
	}

	private Token token(int tipo, String text, int coluna) {
		Token t = new CommonToken(tipo, text);
		t.setLine(linha);
		t.setColumn(coluna);
		return t;
	}
}
