package ist.ac.simulador.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ist.ac.simulador.guis.GuiRam;
import ist.ac.simulador.guis.MicroPepe.GuiMicroPepe;
import ist.ac.simulador.modules.MicroPepe.PepeMicroCode;
import ist.ac.simulador.nucleo.SCompoundModule;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SPort;
import ist.ac.simulador.nucleo.Simulator;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * O MicroPepe, com e sem pipeline, corre um programa montado pelo assemblador do PEPE-16 até ao
 * mesmo conteúdo de memória que o ModulePepe.
 */
public class MicroPepeTest {

	/** Resultados em 600h, pilha abaixo de 0F00h, tabela de excepções em 500h */
	private static final String PROGRAMA = "\tMOVL\tR0, 0\n"
			+ "\tMOVH\tR0, 0FH\n"
			+ "\tMOV\tSP, R0\n"
			+ "\tMOVL\tR3, 0\n"
			+ "\tMOVH\tR3, 6\n"
			+ "\tMOVL\tBTE, 0\n"
			+ "\tMOVH\tBTE, 5\n"
			// ciclo: 5+4+3+2+1
			+ "\tMOVL\tR1, 0\n"
			+ "\tMOVL\tR2, 5\n"
			+ "ciclo:\tADD\tR1, R2\n"
			+ "\tSUB\tR2, 1\n"
			+ "\tJNZ\tciclo\n"
			+ "\tMOV\t[R3], R1\n"
			+ "\tADD\tR3, 2\n"
			// aritmética e bits do RE
			+ "\tMOVL\tR1, 7FH\n"
			+ "\tMOVH\tR1, 7FH\n"
			+ "\tMOVL\tR2, 1\n"
			+ "\tMOVH\tR2, 1\n"
			+ "\tADD\tR1, R2\n"
			+ "\tMOV\tR4, RE\n"
			+ "\tMOV\t[R3], R1\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R4\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOVL\tR1, -1\n"
			+ "\tADD\tR1, 1\n"
			+ "\tADDC\tR1, R2\n"
			+ "\tMOV\tR4, RE\n"
			+ "\tSUBB\tR1, R2\n"
			+ "\tMOV\tR5, RE\n"
			+ "\tNEG\tR2\n"
			+ "\tMOV\t[R3], R1\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOVL\tR0, 8\n"
			+ "\tMOV\t[R3], R4\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R5\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R2\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOVL\tR6, 7\n"
			+ "\tMOVL\tR7, 3\n"
			+ "\tMOV\tR8, R6\n"
			+ "\tMUL\tR8, R7\n"
			+ "\tMOV\tR9, R6\n"
			+ "\tDIV\tR9, R7\n"
			+ "\tMOV\tR10, R6\n"
			+ "\tMOD\tR10, R7\n"
			+ "\tMOV\t[R3], R8\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R9\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R10\n"
			+ "\tADD\tR3, 2\n"
			+ "\tCMP\tR6, R7\n"
			+ "\tMOV\tR4, RE\n"
			+ "\tCMP\tR7, -4\n"
			+ "\tMOV\tR5, RE\n"
			+ "\tMOV\t[R3], R4\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R5\n"
			+ "\tADD\tR3, 2\n"
			// lógicas, bits e deslocamentos
			+ "\tMOVL\tR1, 5AH\n"
			+ "\tMOVH\tR1, 0C3H\n"
			+ "\tMOV\tR2, R1\n"
			+ "\tAND\tR2, R6\n"
			+ "\tMOV\tR4, R1\n"
			+ "\tOR\tR4, R6\n"
			+ "\tMOV\tR5, R1\n"
			+ "\tXOR\tR5, R6\n"
			+ "\tNOT\tR1\n"
			+ "\tMOV\t[R3], R2\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R4\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R5\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R1\n"
			+ "\tADD\tR3, 2\n"
			+ "\tSET\tR1, 15\n"
			+ "\tCLR\tR1, 0\n"
			+ "\tCPL\tR1, 4\n"
			+ "\tMOV\tR2, R1\n"
			+ "\tSHR\tR2, 3\n"
			+ "\tMOV\tR4, R1\n"
			+ "\tSHRA\tR4, 2\n"
			+ "\tMOV\tR5, R1\n"
			+ "\tROR\tR5, 5\n"
			+ "\tMOV\tR7, R1\n"
			+ "\tRORC\tR7, 1\n"
			+ "\tROLC\tR7, 2\n"
			+ "\tMOV\tR8, RE\n"
			+ "\tROL\tR1, 3\n"
			+ "\tSHL\tR1, 1\n"
			+ "\tMOV\tR9, RE\n"
			+ "\tMOV\t[R3], R1\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R2\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R4\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R5\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R7\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R8\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R9\n"
			+ "\tADD\tR3, 2\n"
			+ "\tBIT\tR1, 1\n"
			+ "\tMOV\tR4, RE\n"
			+ "\tTEST\tR1, R6\n"
			+ "\tMOV\tR5, RE\n"
			+ "\tMOV\t[R3], R4\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R5\n"
			+ "\tADD\tR3, 2\n"
			// saltos condicionais: conta os que saltam em R2
			+ "\tMOVL\tR2, 0\n"
			+ "\tMOVL\tR1, -2\n"
			+ "\tCMP\tR1, 1\n"
			+ "\tJLT\tc1\n"
			+ "\tADD\tR2, 1\n"
			+ "c1:\tJGE\tc2\n"
			+ "\tADD\tR2, 2\n"
			+ "c2:\tJC\tc3\n"
			+ "\tADD\tR2, 4\n"
			+ "c3:\tJN\tc4\n"
			+ "\tADD\tR2, 1\n"
			+ "c4:\tJP\tc5\n"
			+ "\tADD\tR2, 2\n"
			+ "c5:\tJV\tc6\n"
			+ "\tADD\tR2, 3\n"
			+ "c6:\tJNV\tc7\n"
			+ "\tADD\tR2, 5\n"
			+ "c7:\tJGT\tc8\n"
			+ "\tADD\tR2, 6\n"
			+ "c8:\tMOV\t[R3], R2\n"
			+ "\tADD\tR3, 2\n"
			// rotinas, pilha e trocas
			+ "\tMOVL\tR4, -3\n"
			+ "\tCALL\trotina\n"
			+ "\tCALLF\tfolha\n"
			+ "\tMOVL\tR1, 9\n"
			+ "\tPUSH\tR1\n"
			+ "\tPUSH\tR5\n"
			+ "\tPOP\tR7\n"
			+ "\tPOP\tR8\n"
			+ "\tSWAP\tR7, R8\n"
			+ "\tMOV\t[R3], R5\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R6\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R7\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R8\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], TEMP\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\tR1, R3\n"
			+ "\tADD\tR1, 6\n"
			+ "\tMOVL\tR9, 0ABH\n"
			+ "\tSWAP\tR9, [R1]\n"
			+ "\tMOV\t[R3], R9\n"
			+ "\tADD\tR3, 2\n"
			// bytes
			+ "\tMOVL\tR1, 0F0H\n"
			+ "\tMOV\tR2, R3\n"
			+ "\tMOVB\t[R2], R1\n"
			+ "\tADD\tR2, 1\n"
			+ "\tMOVL\tR1, 12H\n"
			+ "\tMOVB\t[R2], R1\n"
			+ "\tMOVB\tR4, [R2]\n"
			+ "\tSUB\tR2, 1\n"
			+ "\tMOVB\tR5, [R2]\n"
			+ "\tMOVBS\tR6, [R2]\n"
			+ "\tMOV\t[R3], R4\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R5\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R6\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\tR7, R3\n"
			+ "\tMOV\t[R7+R0], R6\n"
			+ "\tMOV\tR8, [R3+R0]\n"
			+ "\tMOV\t[R3], R8\n"
			+ "\tADD\tR3, 2\n"
			// auxiliares, USP, salto por registo, excepção por software e PUSHC/POPC
			+ "\tMOVL\tR1, 55H\n"
			+ "\tMOV\tA5, R1\n"
			+ "\tMOV\tR2, A5\n"
			+ "\tMOV\tUSP, R1\n"
			+ "\tMOV\tR4, USP\n"
			+ "\tMOV\t[R3], R2\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R4\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOVL\tR1, 0\n"
			+ "\tMOVH\tR1, 5\n"
			+ "\tADD\tR1, R0\n"
			+ "\tADD\tR1, R0\n"
			+ "\tADD\tR1, R0\n"
			+ "\tADD\tR1, R0\n"
			+ "\tCALL\tR1\n"
			+ "\tSWE\t1\n"
			+ "\tMOV\t[R3], R6\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], TEMP\n"
			+ "\tADD\tR3, 2\n"
			+ "\tPUSHC\n"
			+ "\tMOVL\tR0, 0\n"
			+ "\tMOVL\tR5, 0\n"
			+ "\tPOPC\n"
			+ "\tMOV\t[R3], R0\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOV\t[R3], R5\n"
			+ "\tADD\tR3, 2\n"
			+ "\tMOVL\tR1, 40H\n"
			+ "\tMOVH\tR1, 5\n"
			+ "\tJMP\tR1\n"
			+ "rotina:\tMOV\tR5, R1\n"
			+ "\tSUB\tR5, R4\n"
			+ "\tRET\n"
			+ "folha:\tMOV\tR6, R5\n"
			+ "\tADD\tR6, R6\n"
			+ "\tRETF\n"
			+ "trata:\tMOVL\tR6, 77H\n"
			+ "\tRFE\n"
			+ "\tplace\t500h\n"
			+ "\tword\t0, trata\n"
			+ "\tplace\t520h\n"
			+ "\tMOVL\tR7, 66H\n"
			+ "\tMOV\t[R3], R7\n"
			+ "\tADD\tR3, 2\n"
			+ "\tRET\n"
			+ "\tplace\t540h\n"
			+ "fim:\tJMP\tfim\n";

	/**
	 * INT0 por flanco (activa a 1) vem de um relógio, INT1 por nível activa a 0 está ligada à massa
	 * (RCN = 0CH); a mesma rotina, nas entradas 0, 1 e 3 da tabela, guarda o RE e o PC empilhados e o
	 * RE com que corre, desliga o IE do RE empilhado e volta à instrução seguinte à do PC empilhado
	 */
	private static final String INTERRUPCOES = "\tMOVL\tR0, 0\n"
			+ "\tMOVH\tR0, 0FH\n"
			+ "\tMOV\tSP, R0\n"
			+ "\tMOVL\tR3, 0\n"
			+ "\tMOVH\tR3, 6\n"
			+ "\tMOVL\tBTE, 0\n"
			+ "\tMOVH\tBTE, 5\n"
			+ "\tMOVL\tR1, 0CH\n"
			+ "\tMOV\tA0, R1\n"
			+ "\tEI0\n"
			+ "\tEI\n"
			+ "e0:\tJMP\te0\n"
			+ "\tEI1\n"
			+ "\tEI\n"
			+ "e1:\tJMP\te1\n"
			+ "\tSWE\t3\n"
			+ "\tMOVL\tR5, 1\n"
			+ "\tMOV\tR1, RE\n"
			+ "\tMOV\t[R3], R1\n"
			+ "\tMOV\t[R3+2], R5\n"
			+ "fim:\tJMP\tfim\n"
			+ "trata:\tMOV\tR1, [SP]\n"
			+ "\tMOV\t[R3], R1\n"
			+ "\tCLR\tR1, 8\n"
			+ "\tMOV\t[SP], R1\n"
			+ "\tMOV\tR1, [SP+2]\n"
			+ "\tMOV\t[R3+2], R1\n"
			+ "\tADD\tR1, 2\n"
			+ "\tMOV\t[SP+2], R1\n"
			+ "\tMOV\tR1, RE\n"
			+ "\tMOV\t[R3+4], R1\n"
			+ "\tADD\tR3, 6\n"
			+ "\tRFE\n"
			+ "\tplace\t500h\n"
			+ "\tword\ttrata, trata, 0, trata\n";

	/**
	 * Uma palavra lida no endereço ímpar 1: a rotina da entrada 7 da tabela (D_DESALINHADO) guarda o
	 * RE e o PC empilhados e volta à instrução seguinte
	 */
	private static final String DESALINHADO = "\tMOVL\tR0, 0\n"
			+ "\tMOVH\tR0, 0FH\n"
			+ "\tMOV\tSP, R0\n"
			+ "\tMOVL\tR3, 0\n"
			+ "\tMOVH\tR3, 6\n"
			+ "\tMOVL\tBTE, 0\n"
			+ "\tMOVH\tBTE, 5\n"
			+ "\tMOVL\tR1, 1\n"
			+ "\tMOV\tR2, [R1]\n"
			+ "\tMOVL\tR5, 1\n"
			+ "\tMOV\t[R3+4], R5\n"
			+ "fim:\tJMP\tfim\n"
			+ "trata:\tMOV\tR1, [SP]\n"
			+ "\tMOV\t[R3], R1\n"
			+ "\tMOV\tR1, [SP+2]\n"
			+ "\tMOV\t[R3+2], R1\n"
			+ "\tRFE\n"
			+ "\tplace\t500h\n"
			+ "\tword\t0, 0, 0, 0, 0, 0, 0, trata\n";

	/** Escreve 0612h em 612h; sem o MOVL escreveria 0600h em 600h */
	private static final String PRIMEIRA = "\tMOVL\tR1, 12H\n"
			+ "\tMOVH\tR1, 6\n"
			+ "\tMOV\t[R1], R1\n"
			+ "fim:\tJMP\tfim\n";

	/**
	 * Assembled once for the whole class; corre tells the interrupt program apart by comparing
	 * these references.
	 */
	private static File cod, codInterrupcoes, codDesalinhado, codPrimeira;

	@BeforeClass
	public static void monta() throws Exception {
		cod = monta(PROGRAMA);
		codInterrupcoes = monta(INTERRUPCOES);
		codDesalinhado = monta(DESALINHADO);
		codPrimeira = monta(PRIMEIRA);
	}

	private static File monta(String programa) throws Exception {
		File asm = File.createTempFile("micro", ".asm");
		// parsingFile writes the .cod beside the .asm under the same base name, which is where
		// this looks.
		File cod = new File(asm.getPath().replace(".asm", ".cod"));
		asm.deleteOnExit();
		cod.deleteOnExit();
		FileWriter w = new FileWriter(asm);
		w.write(programa);
		w.close();
		FileInputStream in = new FileInputStream(asm);
		// Every CPU here takes the same configuration string; the ModulePepe's parser assembles
		// all the programs.
		assertNull(new ModulePepe("", "0@20+1+2+1+1").getParser().parsingFile(asm.getPath(), in));
		in.close();
		return cod;
	}

	private SPort port(SModule m, String id) throws SException {
		return (SPort) m.getPort(id);
	}

	/**
	 * Runs PROGRAMA.
	 */
	private ModuleMemoryBankCsRdWr corre(SModule cpu, long tempo) throws Exception {
		return corre(cpu, tempo, cod);
	}

	/** O CPU ligado no circuito a um banco de memória e a um relógio no CLOCK; devolve o banco */
	private ModuleMemoryBankCsRdWr liga(SCompoundModule circuit, SModule cpu) throws Exception {
		// A 64K bank, so the table at 500h, the results at 600h and the stack below F00h all fit.
		ModuleMemoryBankCsRdWr ram = new ModuleMemoryBankCsRdWr("", "16@2");
		ModuleClock clock = new ModuleClock("", "1@100");
		circuit.addModule(cpu);
		circuit.addModule(ram);
		circuit.addModule(clock);
		// Only the address bus is named differently on the two sides.
		String[][] fios = { { "A15-A0", "A15..A0" }, { "BA", "BA" }, { "DATA_P", "DATA_P" }, { "DATA_I", "DATA_I" },
				{ "RD", "RD" }, { "WR", "WR" } };
		for (String[] f : fios)
			circuit.connect(port(cpu, f[0]), port(ram, f[1]));
		circuit.connect(port(clock, "OUT"), port(cpu, "CLOCK"));
		// CS at 0 keeps the bank always selected; RESET at 1 lets the CPU run.
		port(ram, "CS").setPort2Gnd();
		port(cpu, "RESET").setPort2Vcc();
		return ram;
	}

	/**
	 * Corre o CPU ligado a um banco de memória com o programa até ao tempo dado; devolve o banco. Com o
	 * programa das interrupções, um relógio de período 20000 liga a INT0 e a INT1 fica na massa.
	 */
	private ModuleMemoryBankCsRdWr corre(SModule cpu, long tempo, File cod) throws Exception {
		SCompoundModule circuit = new SCompoundModule("c", null);
		ModuleMemoryBankCsRdWr ram = liga(circuit, cpu);
		// Built every time, but only added and started for the interrupt program.
		ModuleClock interrupcao = new ModuleClock("", "1@20000");
		if (cod == codInterrupcoes) {
			circuit.addModule(interrupcao);
			circuit.connect(port(interrupcao, "OUT"), port(cpu, "INT0"));
			// Held at 0, which RCN = 0CH makes an active level.
			port(cpu, "INT1").setPort2Gnd();
		}
		Simulator sim = new Simulator();
		sim.setCircuit(circuit);
		sim.reset();
		if (cod == codInterrupcoes)
			interrupcao.start();
		// Code > Reload Binary na janela do banco
		ram.setConfigFileName(cod.getPath());
		((GuiRam) ram.getGUI()).getJMenuBar().getMenu(1).getItem(1).doClick();
		// The step cap ends the loop even if simulated time stops advancing.
		for (int i = 0; i < 2000000 && sim.getTime() < tempo; i++) {
			sim.step();
			sim.waitIdle();
		}
		return ram;
	}

	@Test(timeout = 300000)
	public void mesmoProgramaDaAMesmaMemoriaQueOPepeComESemPipeline() throws Exception {
		// Both MicroPepe runs get twice the time of the ModulePepe run.
		ModuleMemoryBankCsRdWr pepe = corre(new ModulePepe("", "0@20+1+2+1+1"), 200000);
		ModuleMicroPepe normal = new ModuleMicroPepe("", "0@20+1+2+1+1");
		ModuleMemoryBankCsRdWr semPipeline = corre(normal, 400000);
		ModuleMicroPepe comPipeline = new ModuleMicroPepe("", "0@20+1+2+1+1");
		// The pipeline is set before the run, so it is on from reset.
		comPipeline.mpRB.setPipeline();
		ModuleMemoryBankCsRdWr pipeline = corre(comPipeline, 400000);
		StringBuilder esperado = new StringBuilder(), sem = new StringBuilder(), com = new StringBuilder();
		// Dumps the results at 600h–67Fh and the stack just below F00h in rows of 16, so a
		// mismatch points to its address.
		for (int a = 0x600; a < 0x680; a++) {
			esperado.append(Long.toHexString(pepe.getValueAt(a))).append(a % 16 == 15 ? "\n" : " ");
			sem.append(Long.toHexString(semPipeline.getValueAt(a))).append(a % 16 == 15 ? "\n" : " ");
			com.append(Long.toHexString(pipeline.getValueAt(a))).append(a % 16 == 15 ? "\n" : " ");
		}
		for (int a = 0xEE0; a < 0xF00; a++) {
			esperado.append(Long.toHexString(pepe.getValueAt(a))).append(a % 16 == 15 ? "\n" : " ");
			sem.append(Long.toHexString(semPipeline.getValueAt(a))).append(a % 16 == 15 ? "\n" : " ");
			com.append(Long.toHexString(pipeline.getValueAt(a))).append(a % 16 == 15 ? "\n" : " ");
		}
		// All three dumps are printed so a failure can be compared by eye.
		System.out.println(esperado + "\n" + sem + "\n" + com);
		// 540h is fim, so both MicroPepe runs reached the end of PROGRAMA.
		assertEquals(0x540, normal.getEIS());
		assertEquals(0x540, comPipeline.getEIS());
		assertEquals(esperado.toString(), sem.toString());
		assertEquals(esperado.toString(), com.toString());
	}

	/**
	 * Interrupções por flanco e por nível (polaridade e tipo no RCN) entram pela tabela em BTE com o
	 * RE e o PC na pilha, RFE repõe-nos, e SWE entra pela mesma tabela; como no ModulePepe
	 */
	@Test(timeout = 300000)
	public void interrupcoesESWEEntramPelaTabelaERFEVoltaComoNoPepe() throws Exception {
		comoNoPepe(codInterrupcoes, 100000);
	}

	/** Uma palavra lida num endereço ímpar entra pela tabela em BTE com o RE e o PC na pilha, como no ModulePepe */
	@Test(timeout = 300000)
	public void palavraLidaEmEnderecoImparEntraNaExcepcaoComoNoPepe() throws Exception {
		comoNoPepe(codDesalinhado, 50000);
	}

	/**
	 * O programa corre no ModulePepe até ao tempo dado e no MicroPepe, sem e com pipeline, até ao
	 * dobro; os três deixam a mesma memória
	 */
	private void comoNoPepe(File cod, long tempo) throws Exception {
		String esperado = memoria(corre(new ModulePepe("", "0@20+1+2+1+1"), tempo, cod));
		ModuleMicroPepe comPipeline = new ModuleMicroPepe("", "0@20+1+2+1+1");
		comPipeline.mpRB.setPipeline();
		// Twice the ModulePepe time, as in the first test.
		String sem = memoria(corre(new ModuleMicroPepe("", "0@20+1+2+1+1"), 2 * tempo, cod));
		String com = memoria(corre(comPipeline, 2 * tempo, cod));
		System.out.println(esperado + "\n" + sem + "\n" + com);
		assertEquals(esperado, sem);
		assertEquals(esperado, com);
	}

	/** Os resultados em 600h e o topo da pilha */
	private static String memoria(ModuleMemoryBankCsRdWr ram) {
		StringBuilder s = new StringBuilder();
		// Only 600h–61Fh and EF0h–EFFh, enough for the shorter programs' results and the top of
		// the stack.
		for (int a = 0x600; a < 0x620; a++)
			s.append(Long.toHexString(ram.getValueAt(a))).append(a % 16 == 15 ? "\n" : " ");
		for (int a = 0xEF0; a < 0xF00; a++)
			s.append(Long.toHexString(ram.getValueAt(a))).append(a % 16 == 15 ? "\n" : " ");
		return s.toString();
	}

	/**
	 * Compile na janela do CPU: o código vai para a memória pelo bus, logo depois do reset e com o CPU
	 * parado a meio de uma busca (RD a 0), no PEPE e no MicroPepe
	 */
	@Test(timeout = 60000)
	public void codigoEscritoPeloCpuChegaAMemoria() throws Exception {
		// Both CPU kinds are driven through IPepe.
		for (SModule cpu : new SModule[] { new ModulePepe("", "0@20+1+2+1+1"), new ModuleMicroPepe("", "0@20+1+2+1+1") }) {
			SCompoundModule circuit = new SCompoundModule("c", null);
			ModuleMemoryBankCsRdWr ram = liga(circuit, cpu);
			Simulator sim = new Simulator();
			sim.setCircuit(circuit);
			sim.reset();
			// The first write comes right after reset; the second waits until RD is 0, in the
			// middle of a fetch.
			assertEquals("12 34 56 78", carrega(sim, (IPepe) cpu, ram, 0x1234, 0x5678));
			for (int i = 0; i < 100000 && port(cpu, "RD").getSignalValue() != 0; i++) {
				sim.step();
				sim.waitIdle();
			}
			assertEquals(cpu.getName(), "9a bc de f0", carrega(sim, (IPepe) cpu, ram, 0x9ABC, 0xDEF0));
		}
	}

	/**
	 * Reset na janela do MicroPepe parado a meio da busca em 2: Start corre o programa desde a primeira
	 * instrução, com e sem pipeline
	 */
	@Test(timeout = 60000)
	public void resetAMeioDeUmaBuscaRecomecaNaPrimeiraInstrucao() throws Exception {
		for (boolean pipeline : new boolean[] { false, true }) {
			ModuleMicroPepe cpu = new ModuleMicroPepe("", "0@20+1+2+1+1");
			if (pipeline)
				cpu.mpRB.setPipeline();
			SCompoundModule circuit = new SCompoundModule("c", null);
			ModuleMemoryBankCsRdWr ram = liga(circuit, cpu);
			Simulator sim = new Simulator();
			sim.setCircuit(circuit);
			sim.reset();
			ram.setConfigFileName(codPrimeira.getPath());
			((GuiRam) ram.getGUI()).getJMenuBar().getMenu(1).getItem(1).doClick();
			// Stops while the CPU reads address 2, the fetch of the MOVH that follows the MOVL at
			// 0.
			for (int i = 0; i < 100000 && (port(cpu, "RD").getSignalValue() != 0 || port(cpu, "A15-A0").getSignalValue() != 2); i++) {
				sim.step();
				sim.waitIdle();
			}
			// Reset from the window while that bus read is still pending.
			cpu.reset();
			for (int i = 0; i < 100000 && sim.getTime() < 20000; i++) {
				sim.step();
				sim.waitIdle();
			}
			// 0612h at 612h, high byte first, with 600h still 0, shows execution restarted at the
			// MOVL at address 0.
			assertEquals("pipeline " + pipeline, "6 12 0 0", Long.toHexString(ram.getValueAt(0x612)) + " "
					+ Long.toHexString(ram.getValueAt(0x613)) + " " + Long.toHexString(ram.getValueAt(0x600)) + " "
					+ Long.toHexString(ram.getValueAt(0x601)));
		}
	}

	/** O CPU escreve as duas palavras no endereço 0; devolve os bytes que a memória guardou */
	private static String carrega(Simulator sim, IPepe cpu, ModuleMemoryBankCsRdWr ram, int w0, int w1)
			throws Exception {
		// Both words go to address 0 high byte first, so 1234h is stored as 12 34.
		cpu.writeThisCode(new int[] { w0, w1 }, 0);
		// Steps until the CPU reports that the write is finished.
		for (int i = 0; i < 100000 && cpu.isWritingCode(); i++) {
			sim.step();
			sim.waitIdle();
		}
		return Long.toHexString(ram.getValueAt(0)) + " " + Long.toHexString(ram.getValueAt(1)) + " "
				+ Long.toHexString(ram.getValueAt(2)) + " " + Long.toHexString(ram.getValueAt(3));
	}

	/** A janela mostra o microcódigo e a ROM de mapeamento do modo escolhido */
	@Test(timeout = 60000)
	public void janelaMostraMicrocodigoEMapeamentoDeCadaModo() throws Exception {
		final ModuleMicroPepe cpu = new ModuleMicroPepe("", "0@20+1+2+1+1");
		// Reset before the GUI is read.
		cpu.reset();
		final GuiMicroPepe gui = (GuiMicroPepe) cpu.getGUI();
		final String[] visto = new String[4];
		// wake and the table reads run on the Swing thread, and this waits for them before
		// asserting.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				gui.wake();
				// Row 0 of the microcode and row 50h of the mapping ROM, read before and after the
				// pipeline is turned on.
				visto[0] = tabela(gui, 0).getValueAt(0, 1) + " " + tabela(gui, 1).getValueAt(0x50, 1);
				((JCheckBox) procura(gui.getContentPane(), JCheckBox.class, "Pipeline (reinicia o processador)")).doClick();
				visto[1] = tabela(gui, 0).getValueAt(0, 1) + " " + tabela(gui, 1).getValueAt(0x50, 1);
			}
		});
		// Only the microcode at 0 changes with the pipeline, from m_BSC1 to m_NOP; row 50h of the
		// ROM stays ADD.
		assertEquals("m_BSC1 ADD", visto[0]);
		assertEquals("m_NOP ADD", visto[1]);
		// Clicking the checkbox alone turned the pipeline on.
		assertEquals(true, cpu.mpRB.pipeline());
	}

	/** A n-ésima tabela das abas acrescentadas pelo MicroPepe: 0 o microcódigo, 1 a ROM */
	private static JTable tabela(GuiMicroPepe gui, int n) {
		java.util.List<JTable> tabelas = new java.util.ArrayList<JTable>();
		junta(gui.getContentPane(), tabelas);
		// The last two JTables found, in component order, are the microcode and the ROM.
		return tabelas.get(tabelas.size() - 2 + n);
	}

	private static void junta(Container c, java.util.List<JTable> tabelas) {
		for (Component k : c.getComponents()) {
			if (k instanceof JTable)
				tabelas.add((JTable) k);
			if (k instanceof Container)
				junta((Container) k, tabelas);
		}
	}

	private static Component procura(Container c, Class tipo, String texto) {
		for (Component k : c.getComponents()) {
			// Casts to AbstractButton, so tipo must be a button class.
			if (tipo.isInstance(k) && texto.equals(((AbstractButton) k).getText()))
				return k;
			if (k instanceof Container) {
				Component r = procura((Container) k, tipo, texto);
				if (r != null)
					return r;
			}
		}
		// Returns null when no such button exists.
		return null;
	}

	/**
	 * Results go to 600h–609h, one word per check.
	 */
	private static final String EMPRESTIMO = "\tMOVL\tR0, 0\n\tMOVH\tR0, 0FH\n\tMOV\tSP, R0\n\tMOVL\tR3, 0\n\tMOVH\tR3, 6\n"
			+ "\tMOVL\tR1, 0\n\tMOVH\tR1, 80H\n\tSUB\tR1, 1\n\tMOV\tR2, RE\n\tMOV\t[R3], R2\n"
			+ "\tMOVL\tR1, 0\n\tMOVH\tR1, 80H\n\tMOV\tR4, R1\n\tCMP\tR1, R4\n\tMOV\tR2, RE\n\tMOV\t[R3+2], R2\n"
			+ "\tMOVL\tR1, 0\n\tMOVH\tR1, 80H\n\tNEG\tR1\n\tMOV\tR2, RE\n\tMOV\t[R3+4], R2\n"
			+ "\tMOVL\tR5, 0\n\tMOVL\tR1, 0\n\tMOVH\tR1, 80H\n\tCMP\tR1, 1\n\tJC\ts1\n\tADD\tR5, 1\n"
			+ "s1:\tMOV\t[R3+6], R5\n\tMOVL\tR6, 0\n\tMOVL\tR7, 0\n\tSUBB\tR6, R7\n\tMOV\t[R3+8], R6\n"
			+ "fim:\tJMP\tfim\n";

	/** SUB 8000h-1, CMP de dois valores iguais com o bit 15, NEG 8000h, JC e SUBB: C só com empréstimo */
	@Test(timeout = 300000)
	public void subtracaoSemEmprestimoDeixaCAZero() throws Exception {
		// Assembled here because only this test uses it.
		File c = monta(EMPRESTIMO);
		ModuleMicroPepe cpu = new ModuleMicroPepe("", "0@20+1+2+1+1");
		// The first five words are RE after SUB 8000h-1 (0008h), after CMP of equal values (0001h)
		// and after NEG 8000h (000Eh); then R5 = 1, meaning JC did not jump after CMP 8000h,1;
		// then SUBB of 0 and 0, which gives 0. substring(0, 20) keeps ten single-digit bytes with
		// their spaces.
		assertEquals("0 8 0 1 0 e 0 1 0 0 ", memoria(corre(cpu, 100000, c)).substring(0, 20));
	}

	/**
	 * R1 is 7FFEh and RE is set to 40h; MOV R8, R1 does not overflow. Entry 4 of the table at 500h
	 * is trata, which counts its runs in [600h]; [602h] = 1 marks the end reached.
	 */
	private static final String TV_SEM_EXCESSO = "\tMOVL\tR0, 0\n\tMOVH\tR0, 0FH\n\tMOV\tSP, R0\n\tMOVL\tR3, 0\n\tMOVH\tR3, 6\n"
			+ "\tMOVL\tBTE, 0\n\tMOVH\tBTE, 5\n\tMOVL\tR1, 0FEH\n\tMOVH\tR1, 7FH\n\tMOV\tR8, R1\n"
			+ "\tMOVL\tR7, 40H\n\tMOV\tRE, R7\n\tMOVL\tR5, 1\n\tMOV\t[R3+2], R5\n"
			+ "fim:\tJMP\tfim\n"
			+ "trata:\tMOV\tR6, [R3]\n\tADD\tR6, 1\n\tMOV\t[R3], R6\n\tRFE\n"
			+ "\tplace\t500h\n\tword\t0, 0, 0, 0, trata\n";

	/** Com TV ligado no RE, só uma instrução que transborda entra na excepção de excesso */
	@Test(timeout = 300000)
	public void comTVLigadoSemExcessoNaoHaExcepcaoComoNoPepe() throws Exception {
		// 50000 for the ModulePepe, twice that for the MicroPepe.
		comoNoPepe(monta(TV_SEM_EXCESSO), 50000);
	}

	/** O microcódigo com pipeline guardado e lido de novo fica igual */
	@Test(timeout = 60000)
	public void microcodigoComPipelineGuardadoEReabertoFicaIgual() throws Exception {
		ModuleMicroPepe cpu = new ModuleMicroPepe("", "0@20+1+2+1+1");
		cpu.reset();
		// Set after reset, so the saved microcode is the pipeline version.
		cpu.mpRB.setPipeline();
		PepeMicroCode mc = cpu.mpCtl.mcode;
		int[][][] antes = campos(mc);
		File f = File.createTempFile("micro", ".mic");
		f.deleteOnExit();
		mc.save(f);
		// Read back into the same microcode object; antes holds the values copied out before the
		// save.
		mc.load(new BufferedReader(new FileReader(f)));
		assertArrayEquals(antes, campos(mc));
	}

	/** Os campos do microcódigo, por endereço, família e campo */
	private static int[][][] campos(PepeMicroCode mc) {
		// One entry per microcode address, with 2 families of 16 fields each.
		int[][][] campos = new int[PepeMicroCode.getSize()][2][16];
		for (int a = 0; a < campos.length; a++)
			for (int fa = 0; fa < 2; fa++)
				for (int fi = 0; fi < 16; fi++)
					campos[a][fa][fi] = mc.getIntValue(a, fa, fi);
		return campos;
	}
}
