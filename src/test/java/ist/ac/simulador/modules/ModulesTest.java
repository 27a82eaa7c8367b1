package ist.ac.simulador.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ist.ac.simulador.nucleo.SCompoundModule;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SPort;
import ist.ac.simulador.nucleo.Simulator;

import org.junit.Test;

/**
 * Módulos ligados num circuito e simulados, como o editor os junta.
 */
public class ModulesTest {

	private static SPort port(SModule m, String id) throws SException {
		return (SPort) m.getPort(id);
	}

	private static Simulator start(SCompoundModule circuit) {
		Simulator sim = new Simulator();
		sim.setCircuit(circuit);
		sim.reset();
		return sim;
	}

	/** Avança a simulação até ao instante t, ou até não haver acontecimentos */
	private static void runUntil(Simulator sim, long t) throws InterruptedException {
		for (int i = 0; i < 10000 && sim.getTime() < t; i++) {
			sim.step();
			sim.waitIdle();
		}
	}

	@Test
	public void clockDrivesCounter() throws Exception {
		SCompoundModule circuit = new SCompoundModule("c", null);
		ModuleClock clock = new ModuleClock("", "1@10");
		ModuleCounter counter = new ModuleCounter("", "4@1");
		circuit.addModule(clock);
		circuit.addModule(counter);
		circuit.connect(port(clock, "OUT"), port(counter, "CLOCK"));
		port(counter, "EN").setPort2Vcc();
		port(counter, "UP").setPort2Vcc();
		port(counter, "PL").setPort2Gnd();
		Simulator sim = start(circuit);
		clock.start();
		runUntil(sim, 100);
		// flancos ascendentes em 5, 15, ..., 95; o de 5 parte de Z e não conta
		assertEquals(9, port(counter, "OUT").getSignalValue());
		// o nível já agendado para 105 ainda chega; depois a contagem pára
		clock.stop();
		runUntil(sim, 200);
		assertEquals(10, port(counter, "OUT").getSignalValue());
	}

	@Test
	public void nandOfWordsInvertsEveryBit() throws Exception {
		SCompoundModule circuit = new SCompoundModule("c", null);
		ModuleNAND nand = new ModuleNAND("", "2x4@1");
		circuit.addModule(nand);
		port(nand, "IN0").setPort2Vcc();
		port(nand, "IN1").setPort2Vcc();
		Simulator sim = start(circuit);
		runUntil(sim, 1);
		assertEquals(0, port(nand, "OUT").getSignalValue());
	}

	/**
	 * Escreve num registo da MUART pelos seus portos: CS e WR descem e WR sobe
	 */
	private static void write(Simulator sim, ModulePushButtons cs, ModulePushButtons wr,
			ModulePushButtons address, ModulePushButtons data, int reg, int value)
			throws InterruptedException {
		address.setValue(reg);
		data.setValue(value);
		cs.setValue(0);
		wr.setValue(0);
		runUntil(sim, sim.getTime() + 5);
		wr.setValue(1);
		runUntil(sim, sim.getTime() + 5);
		cs.setValue(1);
		runUntil(sim, sim.getTime() + 5);
	}

	@Test
	public void muartSendsByteAsFrame() throws Exception {
		SCompoundModule circuit = new SCompoundModule("c", null);
		ModuleMUART muart = new ModuleMUART("", "8@2");
		ModulePushButtons cs = new ModulePushButtons("CS", "1@1");
		ModulePushButtons wr = new ModulePushButtons("WR", "1@1");
		ModulePushButtons address = new ModulePushButtons("A", "4@1");
		ModulePushButtons data = new ModulePushButtons("D", "8@1");
		circuit.addModule(muart);
		circuit.addModule(cs);
		circuit.addModule(wr);
		circuit.addModule(address);
		circuit.addModule(data);
		circuit.connect(port(cs, "OUT"), port(muart, "CS"));
		circuit.connect(port(wr, "OUT"), port(muart, "WR"));
		circuit.connect(port(address, "OUT"), port(muart, "A0-3"));
		circuit.connect(port(data, "OUT"), port(muart, "Data"));
		// UART 1 emite para UART 2
		circuit.connect(port(muart, "TX1"), port(muart, "RX2"));
		Simulator sim = start(circuit);
		cs.setValue(1);
		wr.setValue(1);
		runUntil(sim, 5);
		// um bit por cada dois ciclos do relógio interno, nas duas UART
		write(sim, cs, wr, address, data, ModuleMUART.RCU, 0x22);
		write(sim, cs, wr, address, data, ModuleMUART.RDU1, 0xA5);
		StringBuilder line = new StringBuilder();
		long bit = sim.getTime();
		while (line.length() < 200) {
			runUntil(sim, bit);
			line.append(port(muart, "TX1").getSignalValue());
			bit += 1;
		}
		// start bit, 0xA5 do bit menos significativo, dois stop bits, com 4 instantes por bit
		String frame = "0000" + "1111" + "0000" + "1111" + "0000" + "0000" + "1111" + "0000" + "1111"
				+ "11111111";
		assertTrue(line.toString(), line.indexOf(frame) > 0);
		assertEquals(0xA5, muart.readReg(ModuleMUART.RDU2));
		assertTrue((muart.readReg(ModuleMUART.REP) & ModuleMUART.ERX2) != 0);
	}
}
