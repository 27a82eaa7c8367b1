/*
 * Tests the PEPE-16 assembler pepas on source given as lines. assemble fills cod and the
 * assembler's tables, and desmonta must come after it, since it decodes the cod records and
 * disassembles each byte pair with Instruction against those same tables. Another test assembles a
 * real file, loads its .cod into a memory bank through the bank's window, and checks bytes, blocks
 * and labels; the last checks where error messages point.
 */
package ist.ac.simulador.assembler.pepe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ist.ac.simulador.guis.GuiRam;
import ist.ac.simulador.modules.ModuleMemoryBankCsRdWr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Hashtable;

import org.junit.Test;

/**
 * O assemblador do PEPE-16: cada formato de instrução desmontado de volta por Instruction com as
 * tabelas do assemblador, o .cod carregado num banco de memória pela sua janela, e os erros.
 */
public class PepasTest {

	/**
	 * Shared by assemble and desmonta, which reads this instance's symbol, instruction and usage
	 * tables after assembling.
	 */
	private pepas assembler = new pepas();

	private ByteArrayOutputStream cod = new ByteArrayOutputStream();

	/**
	 * Returns null on success, otherwise a message that begins with p.asm and the line number, as
	 * the error test expects.
	 */
	private String assemble(String... linhas) {
		return assembler.parsingFile("p.asm", new ByteArrayInputStream(texto(linhas).getBytes()), cod);
	}

	private String texto(String... linhas) {
		StringBuilder s = new StringBuilder();
		for (String l : linhas)
			s.append(l).append("\r\n");
		return s.toString();
	}

	/** Registos [endereço][contagem][bytes], com cada par de bytes desmontado */
	private String desmonta() {
		// The .cod is read as big-endian 16-bit words; an odd trailing byte would be dropped.
		byte[] b = cod.toByteArray();
		int[] w = new int[b.length / 2];
		for (int i = 0; i < w.length; i++)
			w[i] = (b[2 * i] & 0xff) << 8 | (b[2 * i + 1] & 0xff);
		StringBuilder s = new StringBuilder();
		// Each record is an address, a byte count and one word per byte, so the next record starts
		// 2 + count words on: address 0 with count 4 spans six words.
		for (int i = 0; i < w.length; i += 2 + w[i + 1]) {
			s.append("@").append(Integer.toHexString(w[i])).append(":");
			for (int j = 0; j < w[i + 1]; j += 2) {
				Instruction inst = new Instruction();
				// Byte address of the instruction, so jump targets and labels decode against the
				// right position.
				inst.setAddress(w[i] + j);
				inst.setOpCode(w[i + 2 + j] << 8 | w[i + 3 + j]);
				inst.setSymbolTable(assembler.getSymbolTable(), assembler.getInstrTable(),
						assembler.getUsageTable());
				s.append(" ").append(inst.toString()).append(";");
			}
		}
		return s.toString();
	}

	@Test
	public void cadaFormatoMontaEDesmonta() {
		assertNull(assemble(
				"; constantes e instruções definidas antes do código",
				"N\tequ\t3",
				"\tdef\tOUT = 0E500h r,ar",
				"\tdef\tSALTA = 0F000h d12",
				"inicio:\tNOP",
				"\tswe\t20h",
				"\tCALL\tR1",
				"\tRET",
				"\tJZ\tfim",
				"\tJEQ\tinicio",
				"\tJMP\tfim",
				"\tCALLF\tinicio",
				"\tADD\tR1,R2",
				"\tSUB\tR1,N",
				"\tCMP\tR1,-1",
				"\tINC\tR5",
				"\tNEG\tR4",
				"\tSHRA\tR1,15",
				"\tDIV\tR1,R2",
				"\tXOR\tR3,R4",
				"\tNOT\tR3",
				"\tCLR\tR6",
				"\tSET\tR6,3",
				"\tSETC",
				"\tEI1",
				"\tMOV\tR1,[R2]",
				"\tMOV\tR1,[R2-2]",
				"\tMOV\t[R1-16],R5",
				"\tMOV\tR1,[R2+R3]",
				"\tMOV\t[SP+14],RL",
				"\tMOV\t[R2+R3],TEMP",
				"\tMOVB\tR1,[R2]",
				"\tMOVB\t[R1],R2",
				"\tMOVBS\tR1,[R2]",
				"\tMOV\tR1,R2",
				"\tMOV\tRCN,R1",
				"\tMOV\tR7,RCU",
				"\tMOV\tR1,USP",
				"\tMOV\tUSP,R1",
				"\tSWAP\tR1,[R2]",
				"\tPUSH\tR1",
				"\tPOPC",
				"\tMOVL\tR1,-1",
				"\tMOVH\tBTE,'A'",
				"\tOUT\tR1,RCN",
				"fim:\tSALTA\tfim"));
		// JEQ comes back as JZ and INC R5 as ADD R5,1; numbers print in hex with no prefix, so -1
		// and 15 both show as f, -16 as 10, 14 as e and 'A' as 41.
		assertEquals("@0: NOP; SWE 20; CALL R1; RET; JZ fim; JZ inicio; JMP fim; CALLF inicio;"
				+ " ADD R1,R2; SUB R1,N; CMP R1,f; ADD R5,1; NEG R4; SHRA R1,f; DIV R1,R2;"
				+ " XOR R3,R4; NOT R3; CLR R6; SET R6,3; SETC; EI1;"
				+ " MOV R1,[R2]; MOV R1,[R2- 2]; MOV [R1- 10],R5; MOV R1,[R2 + R3]; MOV [SP+ e],RL; MOV [R2 + R3],TEMP;"
				+ " MOVB R1,[R2]; MOVB [R1],R2; MOVBS R1,[R2]; MOV R1,R2; MOV RCN,R1; MOV R7,RCCD;"
				+ " MOV R1,USP; MOV USP,R1; SWAP R1,[R2]; PUSH R1; POPC; MOVL R1,ff; MOVH BTE,41;"
				+ " OUT R1,RCN; SALTA fim;", desmonta());
	}

	@Test
	public void dadosESimbolosCarregamNoBancoPelaJanela() throws Exception {
		File asm = File.createTempFile("prog", ".asm");
		File codFile = new File(asm.getPath().replace(".asm", ".cod"));
		asm.deleteOnExit();
		codFile.deleteOnExit();
		FileWriter w = new FileWriter(asm);
		w.write(texto(
				"N\tequ\t-1",
				"\tplace\t10h",
				"dados:\tstring\t\"AB\", 'c'",
				"valor:\tword\tdados, N",
				"\ttable\t1",
				"\tplace\t40h",
				"inicio:\tMOVL\tR1,valor",
				"\tJMP\tinicio"));
		w.close();
		assertNull(assembler.parsingFile(asm.getPath(), new FileInputStream(asm)));

		// Code > Reload Binary na janela de um banco de bytes, como o que o PEPE lê por DATA_P e DATA_I
		ModuleMemoryBankCsRdWr bank = new ModuleMemoryBankCsRdWr("", "8@2");
		bank.setConfigFileName(codFile.getPath());
		((GuiRam) bank.getGUI()).getJMenuBar().getMenu(1).getItem(1).doClick();
		// "AB" and 'c' give 41 42 63, a zero pads valor to 14h, then dados gives 00 10, N gives FF
		// FF and the table word is zero.
		int[] esperado = { 0x41, 0x42, 0x63, 0, 0x00, 0x10, 0xFF, 0xFF, 0, 0 };
		for (int i = 0; i < esperado.length; i++)
			assertEquals(esperado[i], bank.getValueAt(0x10 + i));
		// MOVL R1,valor carries valor's address 14h in its low byte; JMP inicio carries FE, a
		// signed -2 displacement.
		assertEquals(0xC1, bank.getValueAt(0x40));
		assertEquals(0x14, bank.getValueAt(0x41));
		assertEquals(0x2F, bank.getValueAt(0x42));
		assertEquals(0xFE, bank.getValueAt(0x43));

		// o que as janelas do PEPE recebem: blocos de palavras e os rótulos (não os equ)
		assertEquals(2, assembler.getNBlocks());
		assertEquals(0x10, assembler.getBlockAddress(0));
		assertArrayEquals(new int[] { 0x4142, 0x6300, 0x0010, 0xFFFF, 0 }, assembler.getBlockCode(0));
		assertArrayEquals(new int[] { 0xC114, 0x2FFE }, assembler.getBlockCode(1));
		// Keys are Integer addresses, and equals needs exactly these three labels.
		Hashtable simbolos = new Hashtable();
		simbolos.put(0x10, "dados");
		simbolos.put(0x14, "valor");
		simbolos.put(0x40, "inicio");
		assertEquals(simbolos, assembler.getSymbolTable());
	}

	@Test
	public void errosVoltamComFicheiroELinha() {
		// do analisador, da segunda passagem e do analisador léxico
		assertTrue(assemble("nop", "mov r1,[r2", "nop").startsWith("p.asm:2:"));
		assertTrue(assemble("nop", "", "jmp longe").startsWith("p.asm:3:"));
		assertTrue(assemble("x: nop", "x: nop").startsWith("p.asm:2:"));
		assertTrue(assemble("nop", "movl r1, 12x").startsWith("p.asm:2:"));
		// 8 is out of bounds for ADD's constant, while 3 and -1 pass in the first test.
		assertTrue(assemble("add r1, 8").contains("out of bounds"));
		// An offset of 3 is rejected, although 14 and -16 pass in the first test.
		assertTrue(assemble("mov r1,[r2+3]").contains("out of bounds"));
		// Placing the label at 200h puts it out of range for the conditional jump.
		assertTrue(assemble("jz longe", "place 200h", "longe: nop").contains("out of range"));
	}
}
