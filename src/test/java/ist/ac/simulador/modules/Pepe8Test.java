/*
 * Wires a PEPE-8 CPU to a clock, an instruction PROM and a data RAM, then checks two paths through
 * them. The first test assembles a summing program, loads the resulting .cod into the PROM through
 * its window's private reload method, and steps the simulator to time 8000 before reading RAM and
 * IP. The second fills three PROM words and has the CPU copy the whole PROM into an array while
 * the simulator steps.
 */
package ist.ac.simulador.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import ist.ac.simulador.guis.GuiRam;
import ist.ac.simulador.nucleo.SCompoundModule;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SPort;
import ist.ac.simulador.nucleo.Simulator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * O PEPE-8 com a PROM de instruções e a RAM de dados: um programa montado para .cod, carregado na
 * PROM pela sua janela e corrido pelo relógio.
 */
public class Pepe8Test {

	/**
	 * JUnit builds a new instance for each test, so each test gets its own empty circuit.
	 */
	private SCompoundModule circuit = new SCompoundModule("c", null);

	private SPort port(SModule m, String id) throws SException {
		return (SPort) m.getPort(id);
	}

	private void connect(SModule a, String pa, SModule b, String pb) throws SException {
		circuit.connect(port(a, pa), port(b, pb));
	}

	@Test
	public void programaMontadoCarregadoECorridoSomaNaRam() throws Exception {
		ModulePepe8 pepe = new ModulePepe8("", "8@2");
		ModuleClock clock = new ModuleClock("", "1@100");
		ModulePROM prom = new ModulePROM("", "8x12@5");
		ModuleMemoryTwoDataBusCsWr ram = new ModuleMemoryTwoDataBusCsWr("", "8@5");
		circuit.addModule(pepe);
		circuit.addModule(clock);
		circuit.addModule(prom);
		circuit.addModule(ram);
		connect(clock, "OUT", pepe, "Clock");
		connect(pepe, "Addr_inst", prom, "ADDRESS");
		connect(prom, "DATA", pepe, "Inst");
		connect(pepe, "Addr_data", ram, "A7..A0");
		connect(pepe, "DataOut", ram, "DATA_IN");
		connect(ram, "DATA_OUT", pepe, "DataIn");
		connect(pepe, "WR", ram, "WR");
		port(pepe, "Reset").setPort2Vcc();
		port(ram, "CS").setPort2Gnd();

		// 4+3+2+1 em [20h]
		File asm = File.createTempFile("soma", ".asm");
		// The PROM is later pointed at this path, so the assembled output is expected to sit
		// beside the .asm with the same base name.
		File cod = new File(asm.getPath().replace(".asm", ".cod"));
		asm.deleteOnExit();
		cod.deleteOnExit();
		FileWriter w = new FileWriter(asm);
		w.write("n equ 4\n"
				+ "       ld 0\n"
				+ "       st [20h]\n"
				+ "       ld n\n"
				+ "       st [21h]\n"
				+ "ciclo: ld [20h]   ; soma\n"
				+ "       add [21h]\n"
				+ "       st [20h]\n"
				+ "       ld [21h]\n"
				+ "       sub 1\n"
				+ "       st [21h]\n"
				+ "       jz fim\n"
				+ "       jmp ciclo\n"
				+ "fim:   jmp fim\n");
		w.close();
		// como GuiPepe8.compile, e depois Reload Binary na janela da PROM
		FileInputStream in = new FileInputStream(asm);
		// A null result from the parser is taken as a clean assembly.
		assertNull(pepe.getParser().parsingFile(asm.toString(), in));
		in.close();
		prom.setConfigFileName(cod.getPath());
		// reload is private in GuiRam, so reflection calls it on the PROM's window, standing in
		// for the Reload Binary button.
		Method reload = GuiRam.class.getDeclaredMethod("reload");
		reload.setAccessible(true);
		reload.invoke(prom.getGUI());
		// Address 3 holds the fourth instruction, st [21h], which shows the .cod reached the PROM.
		assertEquals(0x221, prom.getValueAt(3));

		Simulator sim = new Simulator();
		sim.setCircuit(circuit);
		sim.reset();
		clock.start();
		// The step cap stops the loop even if simulated time never reaches 8000.
		for (int i = 0; i < 100000 && sim.getTime() < 8000; i++) {
			sim.step();
			sim.waitIdle();
		}
		// [21h] counts 4, 3, 2, 1 down to 0, so [20h] ends at 10, and IP 12 is the address of fim.
		assertEquals(10, ram.getValueAt(0x20));
		assertEquals(0, ram.getValueAt(0x21));
		assertEquals(12, pepe.getIP());
	}

	/** Parse na janela do PEPE-8: o código lido da PROM, de 0 a FFh, inclui a palavra em FFh */
	@Test
	public void codigoLidoDaPROMIncluiOUltimoEndereco() throws Exception {
		ModulePepe8 pepe = new ModulePepe8("", "8@2");
		ModulePROM prom = new ModulePROM("", "8x12@5");
		circuit.addModule(pepe);
		circuit.addModule(prom);
		connect(pepe, "Addr_inst", prom, "ADDRESS");
		connect(prom, "DATA", pepe, "Inst");
		port(pepe, "Reset").setPort2Vcc();
		prom.setValueAt(0, 0x123);
		prom.setValueAt(0xFE, 0x456);
		prom.setValueAt(0xFF, 0x789);
		Simulator sim = new Simulator();
		sim.setCircuit(circuit);
		sim.reset();
		int[] mem = new int[256];
		// The copy runs only as the simulator steps, and isWritingCode stays true until it ends.
		pepe.writeThisCode(mem, 0);
		for (int i = 0; i < 100000 && pepe.isWritingCode(); i++) {
			sim.step();
			sim.waitIdle();
		}
		assertFalse(pepe.isWritingCode());
		assertEquals(0x123, mem[0]);
		assertEquals(0x456, mem[0xFE]);
		assertEquals(0x789, mem[0xFF]);
		assertEquals(0, pepe.getIP());
	}
}
