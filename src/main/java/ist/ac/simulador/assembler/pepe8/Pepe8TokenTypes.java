/*
 * Numbers the token kinds that PepeRecognizer matches. Each value is both the index of that
 * token's name in PepeRecognizer._tokenNames (NL is 4, named "NL") and its bit position in the
 * recognizer's lookahead BitSets.
 */
package ist.ac.simulador.assembler.pepe8;

public interface Pepe8TokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int NL = 4;
	int LITERAL_place = 5;
	int IDENT = 6;
	int COLON = 7;
	int LITERAL_equ = 8;
	int LITERAL_ld = 9;
	int LBRACK = 10;
	int RBRACK = 11;
	int LITERAL_st = 12;
	int LITERAL_add = 13;
	int LITERAL_sub = 14;
	int LITERAL_and = 15;
	int LITERAL_or = 16;
	int LITERAL_jmp = 17;
	int LITERAL_jz = 18;
	int LITERAL_jn = 19;
	int LITERAL_nop = 20;
	int CHAR_LITERAL = 21;
	int MINUS = 22;
	int NUM_INT = 23;
	int NUM_BIN = 24;
	int NUM_OCT = 25;
	int NUM_HEX = 26;
	int LETTER = 27;
	int DOT = 28;
	int LPAREN = 29;
	int RPAREN = 30;
	int LCURLY = 31;
	int RCURLY = 32;
	int COMMA = 33;
	int DIV = 34;
	int STAR = 35;
	int MOD = 36;
	int DOLLAR = 37;
	int PLUS = 38;
	int WS = 39;
	int SL_COMMENT = 40;
	int STRING_LITERAL = 41;
	int VOCAB = 42;
}
