package ist.ac.simulador.assembler;

import antlr.CommonToken;
import antlr.NoViableAltForCharException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.TokenStreamRecognitionException;

import java.util.Hashtable;

/**
 * Token source shared by the assemblers' recognizers; each assembler gives its own token codes.
 * NL is a token; blanks and ';' comments up to the end of the line are skipped. Keywords match in
 * any case, but IDENT keeps the text as written. Past the end it keeps returning EOF, since the
 * recognizers look several tokens ahead.
 */
public class Lexer implements TokenStream {

	/** Keyword (lower case) to token type */
	private Hashtable literals;
	/** Single characters and their tokens, at the same index */
	private String sinais;
	private int[] tiposSinais;
	private int nl, ident, charLiteral;
	/** Token of a "..." string, or -1 where the assembler has none */
	private int stringLiteral;
	/** Tokens of the decimal, binary, octal and hexadecimal numbers */
	private int[] numeros;

	private String texto;
	private String filename;
	private int pos = 0;
	private int linha = 1;
	/** Position in texto of the first character of the current line, for the columns. */
	private int inicioLinha = 0;

	protected Lexer(String texto, String filename, Hashtable literals, String sinais, int[] tiposSinais,
			int nl, int ident, int charLiteral, int stringLiteral, int[] numeros) {
		this.texto = texto;
		this.filename = filename;
		this.literals = literals;
		this.sinais = sinais;
		this.tiposSinais = tiposSinais;
		this.nl = nl;
		this.ident = ident;
		this.charLiteral = charLiteral;
		this.stringLiteral = stringLiteral;
		this.numeros = numeros;
	}

	private boolean ha(int i) {
		return i < texto.length();
	}

	public Token nextToken() throws TokenStreamException {
		while (ha(pos)) {
			char c = texto.charAt(pos);
			// The comment stops at the '\n' without taking it, so the line still ends in an NL
			// token.
			if (c == ';')
				while (ha(pos) && texto.charAt(pos) != '\n') pos++;
			else if (c == ' ' || c == '\t' || c == '\r' || c == '\f')
				pos++;
			else
				break;
		}
		int inicio = pos;
		// Columns are 1-based, so the first character after a newline gets column 1.
		int coluna = pos - inicioLinha + 1;
		int tipo;
		if (!ha(pos)) {
			// pos is not moved, so every later call returns EOF again.
			tipo = Token.EOF_TYPE;
		} else {
			char c = texto.charAt(pos++);
			if (c == '\n')
				tipo = nl;
			else if (sinais.indexOf(c) >= 0)
				tipo = tiposSinais[sinais.indexOf(c)];
			else if (c == '\'' && ha(pos + 1) && texto.charAt(pos) != '\n' && texto.charAt(pos + 1) == '\'') {
				// The quotes stay in the text: the recognizer takes charAt(1).
				pos += 2;
				tipo = charLiteral;
			} else if (c == '"' && stringLiteral >= 0) {
				// The quotes stay in the text; there are no escapes.
				while (ha(pos) && texto.charAt(pos) != '"' && texto.charAt(pos) != '\n')
					pos++;
				// A string cut off by the end of the line or of the text is reported at the column
				// of its opening quote.
				if (!ha(pos) || texto.charAt(pos) != '"')
					throw new TokenStreamRecognitionException(new RecognitionException(
							"unterminated string", filename, linha, coluna));
				pos++;
				tipo = stringLiteral;
			} else if (Character.isLetter(c) || c == '_') {
				while (ha(pos) && (Character.isLetterOrDigit(texto.charAt(pos)) || texto.charAt(pos) == '_'))
					pos++;
				// The keyword lookup ignores case, while the token keeps the text as written.
				Integer literal = (Integer) literals.get(texto.substring(inicio, pos).toLowerCase());
				tipo = literal == null ? ident : literal.intValue();
			} else if (Character.isDigit(c)) {
				// The whole word is read first, then the suffix decides: 12d is decimal, 12dh hex.
				while (ha(pos) && Character.isLetterOrDigit(texto.charAt(pos)))
					pos++;
				String num = texto.substring(inicio, pos).toLowerCase();
				// A hex number must start with a digit, so "0ffh" is a number while "ffh" reads as
				// an IDENT.
				if (num.matches("[0-9]+d?"))
					tipo = numeros[0];
				else if (num.matches("[01]+b"))
					tipo = numeros[1];
				else if (num.matches("[0-7]+o"))
					tipo = numeros[2];
				else if (num.matches("[0-9][0-9a-f]*h"))
					tipo = numeros[3];
				else
					throw new TokenStreamRecognitionException(new RecognitionException(
							"invalid number: " + num, filename, linha, coluna));
				// The recognizers only strip a lower-case suffix, so the text goes lower-cased.
				return token(tipo, num, coluna);
			} else
				throw new TokenStreamRecognitionException(
						new NoViableAltForCharException(c, filename, linha, coluna));
		}
		// NL reads as \n, so "found '\n'" stays on one line in the error dialog.
		Token t = token(tipo, tipo == nl ? "\\n" : texto.substring(inicio, pos), coluna);
		// The line counters move only after the token is built, so an NL carries the line it ends.
		if (tipo == nl) {
			linha++;
			// The next line starts just past the '\n'.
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
