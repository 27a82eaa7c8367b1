package ist.ac.simulador.guis;

import static org.junit.Assert.assertEquals;

import ist.ac.simulador.modules.ModuleBufferTri;
import ist.ac.simulador.modules.ModuleMemoryBankCsRdWr;
import ist.ac.simulador.modules.ModulePushButtons;
import ist.ac.simulador.nucleo.SCompoundModule;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SPort;
import ist.ac.simulador.nucleo.Simulator;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Um banco de memória escrito e lido pelos seus portos, e carregado de um
 * ficheiro .dat pela sua janela.
 */
public class GuiRamTest {

	private SCompoundModule circuit = new SCompoundModule("c", null);

	private Simulator sim = new Simulator();

	private SPort port(SModule m, String id) throws SException {
		return (SPort) m.getPort(id);
	}

	/**
	 * A set of buttons of the given width driving one port.
	 */
	private ModulePushButtons buttons(String name, int bits, SPort to) throws SException {
		ModulePushButtons b = new ModulePushButtons(name, bits + "@1");
		circuit.addModule(b);
		circuit.connect(port(b, "OUT"), to);
		return b;
	}

	/**
	 * Moves on at most 10 time units; the 1000-step cap ends the loop if nothing else is
	 * scheduled.
	 */
	private void run() throws InterruptedException {
		long t = sim.getTime() + 10;
		for (int i = 0; i < 1000 && sim.getTime() < t; i++) {
			sim.step();
			sim.waitIdle();
		}
	}

	@Test
	public void bancoEscritoPelosPortosLeSeDeVoltaECarregaUmDat() throws Exception {
		ModuleMemoryBankCsRdWr bank = new ModuleMemoryBankCsRdWr("", "8@2");
		ModuleBufferTri buffer = new ModuleBufferTri("", "8@1");
		circuit.addModule(bank);
		circuit.addModule(buffer);
		// Data reaches DATA_P through a tri-state buffer, so the buffer can let go before the bank
		// drives the bus on a read.
		circuit.connect(port(buffer, "OUT"), port(bank, "DATA_P"));
		ModulePushButtons address = buttons("A", 8, port(bank, "A7..A0"));
		ModulePushButtons ba = buttons("BA", 1, port(bank, "BA"));
		ModulePushButtons cs = buttons("CS", 1, port(bank, "CS"));
		ModulePushButtons rd = buttons("RD", 1, port(bank, "RD"));
		ModulePushButtons wr = buttons("WR", 1, port(bank, "WR"));
		ModulePushButtons data = buttons("D", 8, port(buffer, "IN"));
		ModulePushButtons oe = buttons("OE", 1, port(buffer, "EN"));
		sim.setCircuit(circuit);
		sim.reset();

		// escrita do byte 0x3C no endereço 4: WR sobe com CS a 0
		cs.setValue(1);
		// Every control line starts at 1; CS and RD act at 0, and the write takes place when WR
		// rises.
		rd.setValue(1);
		wr.setValue(1);
		ba.setValue(1);
		oe.setValue(1);
		address.setValue(4);
		data.setValue(0x3C);
		run();
		cs.setValue(0);
		wr.setValue(0);
		run();
		wr.setValue(1);
		run();
		// CS rises only after WR has risen, and OE goes to 0 so the buffer stops driving DATA_P
		// before the read.
		cs.setValue(1);
		oe.setValue(0);
		run();
		assertEquals(0x3C, bank.getValueAt(4));

		// leitura: o banco põe o byte em DATA_P
		cs.setValue(0);
		rd.setValue(0);
		run();
		assertEquals(0x3C, port(bank, "DATA_P").getSignalValue());

		// Reload da janela com o ficheiro do módulo
		File dat = File.createTempFile("banco", ".dat");
		dat.deleteOnExit();
		FileWriter w = new FileWriter(dat);
		// One hex address and one hex byte per line.
		w.write("10 7E\n11 81\n");
		w.close();
		bank.setConfigFileName(dat.getPath());
		((GuiRam) bank.getGUI()).reload();
		assertEquals(0x7E, bank.getValueAt(0x10));
		assertEquals(0x81, bank.getValueAt(0x11));
	}

	@Test
	public void breakpointDeMemoriaDisparaQuandoACondicaoPassaAVerdadeira() {
		ModuleMemoryBankCsRdWr bank = new ModuleMemoryBankCsRdWr("", "8@2");
		// [9] passa por estes valores; cada operador, na ordem da lista do diálogo, compara com 50h
		int[] valores = { 0x50, 0x4F, 0x50, 0x51, 0x51, 0x50 };
		// Operator order is ==, !=, >, <, >=, <=. A 1 marks only a change from false to true: >=
		// gives 101000 because the two 51s follow a 50 that already met it.
		String[] esperado = { "101001", "010100", "000100", "010000", "101000", "100001" };
		for (int sinal = 0; sinal < esperado.length; sinal++) {
			bank.setValueAt(9, 0);
			MemBreakpoint bp = new MemBreakpoint(bank, 9, 0x50, sinal);
			String visto = "";
			for (int v : valores) {
				bank.setValueAt(9, v);
				visto += bp.isActive() ? "1" : "0";
			}
			assertEquals(bp.toString(), esperado[sinal], visto);
		}
	}

	/** Code > Save Binary de um banco de 64K e Reload Binary noutro: as palavras voltam */
	@Test
	public void saveBinaryDeUmBancoDe64KLeSeDeVolta() throws Exception {
		// Address 5 and the last address, FFFFh, check both ends of a 64K bank.
		ModuleMemoryBankCsRdWr bank = new ModuleMemoryBankCsRdWr("", "16@2");
		bank.setValueAt(5, 0xAB);
		bank.setValueAt(0xFFFF, 0x12);
		File cod = File.createTempFile("banco", ".cod");
		cod.deleteOnExit();
		// Save Binary sem o diálogo de ficheiro
		Method save = GuiRam.class.getDeclaredMethod("saveBinary", File.class);
		// saveBinary(File) is private, so it is made accessible and called directly.
		save.setAccessible(true);
		save.invoke(bank.getGUI(), cod);
		ModuleMemoryBankCsRdWr copia = new ModuleMemoryBankCsRdWr("", "16@2");
		copia.setConfigFileName(cod.getPath());
		((GuiRam) copia.getGUI()).reload();
		assertEquals(0xAB, copia.getValueAt(5));
		assertEquals(0x12, copia.getValueAt(0xFFFF));
	}
}
