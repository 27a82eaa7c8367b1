package ist.ac.simulador.assembler.pepe;

import ist.ac.simulador.assembler.Lexer;

import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * Token source for PepeRecognizer, with the PepeTokenTypes codes; see Lexer. Keywords are the
 * directives, mnemonics and registers.
 */
public class PepeLexer extends Lexer implements PepeTokenTypes {

	/**
	 * Keyword (lower case) to token type: the LITERAL_ names without their prefix, the mnemonic
	 * and register names, and "div" and "mod", which share the DIV and MOD tokens with '/' and
	 * '%'.
	 */
	private static Hashtable literals = new Hashtable();

	/** Single characters and their tokens, at the same index. */
	private static final String sinais = ":,[]+-.(){}/*%$@~^`!?><\\=";
	/**
	 * This must stay index-aligned with sinais: '/' gives DIV, '%' gives MOD and '\\' gives SLASH.
	 */
	private static final int[] tiposSinais = { COLON, COMMA, LBRACK, RBRACK, PLUS, MINUS, DOT,
			LPAREN, RPAREN, LCURLY, RCURLY, DIV, STAR, MOD, DOLLAR, AT, TIL, CIRCUM, GRAVE, EXCLAM,
			INTERR, BIG, LESS, SLASH, EQUAL };

	static {
		// Keywords come from the public constants of PepeTokenTypes, so a new LITERAL_ constant
		// becomes a keyword with no change here.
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

	public PepeLexer(String texto, String filename) {
		super(texto, filename, literals, sinais, tiposSinais, NL, IDENT, CHAR_LITERAL, STRING_LITERAL,
				new int[] { NUM_INT, NUM_BIN, NUM_OCT, NUM_HEX });
	}
}
