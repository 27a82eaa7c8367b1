package ist.ac.simulador.assembler.pepe8;

import antlr.CommonToken;
import antlr.NoViableAltForCharException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamRecognitionException;

import java.util.Hashtable;

/**
 * Token source for PepeRecognizer. NL is a token; blanks and ';' comments up to the end of the
 * line are skipped. Keywords match in any case, but IDENT keeps the text as written. Past the end
 * it keeps returning EOF, since the recognizer looks several tokens ahead.
 */
public class PepeLexer implements TokenStream, Pepe8TokenTypes {

	/**
	 * Keyword (lower case) to token type, taken from the quoted names in _tokenNames.
	 */
	private static Hashtable literals = new Hashtable();

	static {
		for (int i = 0; i < PepeRecognizer._tokenNames.length; i++) {
			String nome = PepeRecognizer._tokenNames[i];
			if (nome.startsWith("\""))
				literals.put(nome.substring(1, nome.length() - 1), new Integer(i));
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
			else if (c == ':')
				tipo = COLON;
			else if (c == '[')
				tipo = LBRACK;
			else if (c == ']')
				tipo = RBRACK;
			else if (c == '-')
				tipo = MINUS;
			else if (c == '\'' && ha(pos + 1) && texto.charAt(pos) != '\n' && texto.charAt(pos + 1) == '\'') {
				// The quotes stay in the text: the recognizer takes charAt(1).
				pos += 2;
				tipo = CHAR_LITERAL;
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
				// The recognizer only strips a lower-case suffix, so the text goes lower-cased.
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
