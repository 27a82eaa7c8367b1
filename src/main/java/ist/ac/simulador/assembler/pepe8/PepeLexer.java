package ist.ac.simulador.assembler.pepe8;

import ist.ac.simulador.assembler.Lexer;

import java.util.Hashtable;

/**
 * Token source for PepeRecognizer, with the Pepe8TokenTypes codes; see Lexer.
 */
public class PepeLexer extends Lexer implements Pepe8TokenTypes {

	/**
	 * Keyword (lower case) to token type, taken from the quoted names in _tokenNames.
	 */
	private static Hashtable literals = new Hashtable();

	static {
		for (int i = 0; i < PepeRecognizer._tokenNames.length; i++) {
			String nome = PepeRecognizer._tokenNames[i];
			// Only quoted names become keywords, stored without their quotes; the array index is
			// the token type.
			if (nome.startsWith("\""))
				literals.put(nome.substring(1, nome.length() - 1), new Integer(i));
		}
	}

	public PepeLexer(String texto, String filename) {
		// Each character of ":[]-" maps to the token type at the same position, so the two lists
		// must stay in step.
		super(texto, filename, literals, ":[]-", new int[] { COLON, LBRACK, RBRACK, MINUS }, NL, IDENT,
				CHAR_LITERAL, -1, new int[] { NUM_INT, NUM_BIN, NUM_OCT, NUM_HEX });
	}
}
