/*
 * Token type numbers shared by the assembly lexer and parser for keywords, registers, punctuation,
 * numeric literal forms and mnemonics; each value is distinct.
 */
package ist.ac.simulador.assembler.ist01;

public interface AsmTokenTypes
{
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int NL = 4;
	int LITERAL_orig = 5;
	int IDENT = 6;
	int LITERAL_equ = 7;
	int LITERAL_word = 8;
	int LITERAL_str = 9;
	int COMMA = 10;
	int LITERAL_tab = 11;
	int STRING_LITERAL = 12;
	int COLON = 13;
	/**
	 * R0 to R5, SP and PC take consecutive values 14 to 21.
	 */
	int R0 = 14;
	int R1 = 15;
	int R2 = 16;
	int R3 = 17;
	int R4 = 18;
	int R5 = 19;
	int SP = 20;
	int PC = 21;
	int LBRACK = 22;
	int RBRACK = 23;
	int PLUS = 24;
	int MINUS = 25;
	int CHAR_LITERAL = 26;
	int NUM_INT = 27;
	int NUM_BIN = 28;
	int NUM_OCT = 29;
	int NUM_HEX = 30;
	/**
	 * These mnemonic numbers are unrelated to Instruction's operation codes: MOVE is 31 here but
	 * 48 there, so an explicit mapping is needed.
	 */
	int MOVE = 31;
	int ADD = 32;
	int SUB = 33;
	int CMP = 34;
	int ADDC = 35;
	int SBB = 36;
	int MUL = 37;
	int IDIV = 38;
	int AND = 39;
	int OR = 40;
	int XOR = 41;
	int XCHG = 42;
	int SHL = 43;
	int SHR = 44;
	int SHLA = 45;
	int SHRA = 46;
	int ROL = 47;
	int ROR = 48;
	int ROLC = 49;
	int RORC = 50;
	int INC = 51;
	int DEC = 52;
	int POP = 53;
	int NEG = 54;
	int CMPL = 55;
	int JMP = 56;
	/**
	 * Jumps run Z, NZ, C, NC, O, NO, N, NN, unlike Instruction's TZ to TNN order, so subtracting
	 * JZ does not give a condition code.
	 */
	int JZ = 57;
	int JNZ = 58;
	int JC = 59;
	int JNC = 60;
	int JO = 61;
	int JNO = 62;
	int JN = 63;
	int JNN = 64;
	int PUSH = 65;
	int CALL = 66;
	int CZ = 67;
	int CNZ = 68;
	int CC = 69;
	int CNC = 70;
	int CO = 71;
	int CNO = 72;
	int CN = 73;
	int CNN = 74;
	int NOP = 75;
	int RET = 76;
	int IRET = 77;
	int PUSHF = 78;
	int POPF = 79;
	int STC = 80;
	int CLC = 81;
	int CMC = 82;
	int ENI = 83;
	int DSI = 84;
	int INT = 85;
	int LPAREN = 86;
	int RPAREN = 87;
	int LCURLY = 88;
	int RCURLY = 89;
	int DIV = 90;
	int STAR = 91;
	int MOD = 92;
	int DOLLAR = 93;
	int WS = 94;
	int SL_COMMENT = 95;
	int VOCAB = 96;
}
