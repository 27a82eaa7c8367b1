/*
 * Tests the PEPE-8 assembler pepas. assemble writes .cod records into cod, and desmonta decodes
 * each record of address, word count and words, disassembling every word on its own with
 * Instruction; with no address or tables set, labels come back as hex numbers. The error test
 * checks that messages carry the file and line.
 */
package ist.ac.simulador.assembler.pepe8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * O assemblador do PEPE-8: código gerado nos registos que o GuiRam carrega, e desmontado de volta
 * por Instruction.
 */
public class PepasTest {

	private ByteArrayOutputStream cod = new ByteArrayOutputStream();

	/**
	 * A fresh pepas on each call, but cod keeps growing, so desmonta sees every record written
	 * during the test.
	 */
	private String assemble(String... linhas) {
		StringBuilder s = new StringBuilder();
		for (String l : linhas)
			s.append(l).append("\r\n");
		return new pepas().parsingFile("p.asm", new ByteArrayInputStream(s.toString().getBytes()), cod);
	}

	/** Registos [endereço][contagem][palavras], com cada palavra desmontada */
	private String desmonta() {
		byte[] b = cod.toByteArray();
		int[] w = new int[b.length / 2];
		for (int i = 0; i < w.length; i++)
			w[i] = (b[2 * i] & 0xff) << 8 | (b[2 * i + 1] & 0xff);
		StringBuilder s = new StringBuilder();
		// Here the count is in words: a record at 20h holding one word spans three.
		for (int i = 0; i < w.length; i += 2 + w[i + 1]) {
			s.append("@").append(Integer.toHexString(w[i])).append(":");
			for (int j = 0; j < w[i + 1]; j++) {
				Instruction inst = new Instruction();
				inst.setOpCode(w[i + 2 + j]);
				s.append(" ").append(inst.toString().trim()).append(";");
			}
		}
		return s.toString();
	}

	@Test
	public void todasAsFormasMontamEDesmontam() {
		assertNull(assemble(
				"; constantes antes do código",
				"N\tequ\t7",
				"C\tEQU\t'A'",
				"",
				"\tplace\t0",
				"inicio:\tld\tN\t; imediato",
				"\tLD\t[dados]",
				"\tst\t[dados]",
				"\tadd\t12D",
				"\tAdd\t[1dh]",
				"\tsub\t101b",
				"\tsub\t[17o]",
				"\tand\t-1",
				"\tand\t[dados]",
				"\tor\tC",
				"\tor\t[dados]",
				"\tjmp\tfim",
				"\tjz\tinicio",
				"\tjn\tfim",
				"\tNOP",
				"\tplace\t20h",
				"dados:",
				"fim:\tjmp\tfim"));
		// Suffixes D, h, b and o give c, 1d, 5 and f; dados and fim share address 20h, so
		// references to either print 20.
		assertEquals("@0: LD 7; LD [20]; ST [20]; ADD c; ADD [1d]; SUB 5; SUB [f]; AND ff;"
				+ " AND [20]; OR 41; OR [20]; JMP 20; JZ 0; JN 20; NOP;"
				+ "@20: JMP 20;", desmonta());
	}

	@Test
	public void errosVoltamComFicheiroELinha() {
		// do analisador, da segunda passagem e do analisador léxico
		assertTrue(assemble("ld 1", "ld [2", "nop").startsWith("p.asm:2:"));
		assertTrue(assemble("nop", "", "jmp longe").startsWith("p.asm:3:"));
		assertTrue(assemble("nop", "ld 12x").startsWith("p.asm:2:"));
		// 256 is one past ff, the largest value accepted in the first test.
		assertTrue(assemble("ld 256").contains("out of bounds"));
	}
}
