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

	/**
	 * Every port lookup in these tests goes through this cast. A name the module does not have
	 * surfaces as an SException or a failed cast.
	 */
	private static SPort port(SModule m, String id) throws SException {
		return (SPort) m.getPort(id);
	}

	private static Simulator start(SCompoundModule circuit) {
		Simulator sim = new Simulator();
		sim.setCircuit(circuit);
		// Reset comes after setCircuit so that every module added above starts from its reset
		// state before the first step.
		sim.reset();
		return sim;
	}

	/** Avança a simulação até ao instante t, ou até não haver acontecimentos */
	private static void runUntil(Simulator sim, long t) throws InterruptedException {
		// The 10000-step cap ends the loop when no events are left and the time stops advancing.
		// Each step is waited on before the time is read again.
		for (int i = 0; i < 10000 && sim.getTime() < t; i++) {
			sim.step();
			sim.waitIdle();
		}
	}

	/** Um contador, a contar para cima, com o relógio no CLOCK; devolve o contador */
	private static ModuleCounter contador(SCompoundModule circuit, ModuleClock clock, String definicao)
			throws SException {
		ModuleCounter counter = new ModuleCounter("", definicao);
		circuit.addModule(clock);
		circuit.addModule(counter);
		circuit.connect(port(clock, "OUT"), port(counter, "CLOCK"));
		port(counter, "EN").setPort2Vcc();
		// EN and UP high count up on every clock edge. PL low keeps DATA from being loaded, unlike
		// the output register in PepeTest, which has PL high.
		port(counter, "UP").setPort2Vcc();
		port(counter, "PL").setPort2Gnd();
		return counter;
	}

	@Test
	public void clockDrivesCounter() throws Exception {
		SCompoundModule circuit = new SCompoundModule("c", null);
		ModuleClock clock = new ModuleClock("", "1@10");
		ModuleCounter counter = contador(circuit, clock, "4@1");
		Simulator sim = start(circuit);
		clock.start();
		// Rising edges fall at 5, 15, ..., 95, which makes ten edges. The first one leaves Z, so
		// the count is 9.
		runUntil(sim, 100);
		// flancos ascendentes em 5, 15, ..., 95; o de 5 parte de Z e não conta
		assertEquals(9, port(counter, "OUT").getSignalValue());
		// o Stop da janela: o ciclo em curso termina (1 em 105, 0 em 110) e a contagem pára
		clock.stopRunning();
		// After stopRunning the cycle in progress still ends: 1 at 105 gives the tenth count, then
		// 0 at 110. No later edge follows.
		runUntil(sim, 200);
		assertEquals(10, port(counter, "OUT").getSignalValue());
		assertEquals(0, port(clock, "OUT").getSignalValue());
		// o Pulse seguinte dá um flanco
		clock.oneShot();
		// A single oneShot gives exactly one rising edge: 10 becomes 11.
		runUntil(sim, 300);
		assertEquals(11, port(counter, "OUT").getSignalValue());
	}

	@Test
	public void clockStartedDuringRunCounts() throws Exception {
		SCompoundModule circuit = new SCompoundModule("c", null);
		ModuleClock clock = new ModuleClock("", "1@100");
		ModuleCounter counter = contador(circuit, clock, "16@1");
		// a lâmpada passa por zero em cada instante: o tempo da simulação não pára
		circuit.addModule(new ModuleLightTriac("", "1@1"));
		// Without the lamp the event queue would empty and run would go idle, so the clock started
		// later would never be simulated.
		Simulator sim = start(circuit);
		sim.run();
		Thread.sleep(100);
		// como o Start da janela, fora do thread do simulador
		clock.start();
		Thread.sleep(200);
		// The simulator is stopped and waited on before the port is read, so the value is not read
		// mid-step.
		sim.stop();
		sim.waitIdle();
		assertTrue(port(counter, "OUT").getSignalValue() > 0);
	}

	@Test
	public void nandOfWordsInvertsEveryBit() throws Exception {
		SCompoundModule circuit = new SCompoundModule("c", null);
		ModuleNAND nand = new ModuleNAND("", "2x4@1");
		circuit.addModule(nand);
		port(nand, "IN0").setPort2Vcc();
		// With both inputs tied to Vcc every bit of both words is 1, so every output bit must be
		// 0.
		port(nand, "IN1").setPort2Vcc();
		Simulator sim = start(circuit);
		runUntil(sim, 1);
		assertEquals(0, port(nand, "OUT").getSignalValue());
	}

	/** ULA de 8 bits, A, B e CULA dados por entradas: SUB, SHRA e ROLC, com C, V, N e Z nos bits do estado */
	@Test
	public void ulaSubtraiDeslocaERodaComFlagsNosBitsDoEstado() throws Exception {
		SCompoundModule circuit = new SCompoundModule("c", null);
		ModuleULA ula = new ModuleULA("", "8@3");
		ModuleInputTri a = new ModuleInputTri("A", "8@1");
		ModuleInputTri b = new ModuleInputTri("B", "8@1");
		ModuleInputTri cula = new ModuleInputTri("CULA", "5@1");
		circuit.addModule(ula);
		circuit.addModule(a);
		circuit.addModule(b);
		circuit.addModule(cula);
		circuit.connect(port(a, "OUT"), port(ula, "BUSA"));
		circuit.connect(port(b, "OUT"), port(ula, "BUSB"));
		circuit.connect(port(cula, "OUT"), port(ula, "CULA"));
		// Carry-in is held at 0. That is why ROLC of 80h yields 00h, with only the old bit 7 going
		// into C.
		port(ula, "CARRYin").setPort2Gnd();
		Simulator sim = start(circuit);
		// {A, B, CULA, BUSOUT, estado}; estado: V=1, N=2, C=4, Z=8
		int[][] casos = { { 0x80, 1, 0x01, 0x7F, 0x01 }, // SUB: 80h - 1, V sem borrow
				{ 5, 6, 0x01, 0xFF, 0x06 }, // SUB: 5 - 6, borrow e N
				{ 0x81, 0, 0x12, 0xC0, 0x02 }, // SHRA: o sinal fica
				{ 0x80, 0, 0x17, 0x00, 0x0C } }; // ROLC: o bit 7 vai para C, resultado 0
		// Expected status values are sums of the flag bits. 80h - 1 = 7Fh overflows, giving V = 1.
		// 5 - 6 = FFh, giving C + N = 4 + 2 = 6. ROLC giving 0 with a carry out gives C + Z = 4 +
		// 8 = 0Ch.
		long t = 0;
		for (int[] caso : casos) {
			a.setValue(caso[0]);
			b.setValue(caso[1]);
			cula.setValue(caso[2]);
			// Each case gets 20 more time units, well past the 1 + 3 delay through the inputs and
			// the ULA, so the outputs have settled before they are checked.
			t += 20;
			runUntil(sim, t);
			assertEquals(caso[3], port(ula, "BUSOUT").getSignalValue());
			assertEquals(caso[4], port(ula, "estado").getSignalValue());
		}
	}
}
