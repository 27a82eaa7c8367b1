package ist.ac.simulador.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ist.ac.simulador.guis.GuiLeds;
import ist.ac.simulador.guis.GuiLightTriac;
import ist.ac.simulador.nucleo.SCompoundModule;
import ist.ac.simulador.nucleo.SElement;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SPort;
import ist.ac.simulador.nucleo.Simulator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Dispositivos de entrada e saída (leds, entrada de três estados, lâmpada com
 * triac, relógio de tempo real) ligados num circuito e simulados.
 */
public class DevicesTest {

	private SCompoundModule circuit = new SCompoundModule("c", null);

	private Simulator sim = new Simulator();

	private static SPort port(SModule m, String id) throws SException {
		return (SPort) m.getPort(id);
	}

	private SModule add(SModule m) {
		circuit.addModule(m);
		return m;
	}

	private void start() {
		sim.setCircuit(circuit);
		sim.reset();
	}

	/** Avança a simulação até ao instante t, ou até não haver acontecimentos */
	private void runUntil(long t) throws InterruptedException {
		for (int i = 0; i < 10000 && sim.getTime() < t; i++) {
			sim.step();
			sim.waitIdle();
		}
	}

	/** Espera que a janela trate o que os módulos lhe mandaram */
	private static void flushSwing() throws Exception {
		// An empty task run through invokeAndWait returns only after the GUI updates queued before
		// it.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/** Leds da janela, do bit mais significativo para o 0: Z, 0 ou 1 */
	private static String leds(ModuleLeds m) throws Exception {
		flushSwing();
		StringBuilder s = new StringBuilder();
		collect(((GuiLeds) m.getGUI()).getContentPane(), s);
		return s.toString();
	}

	private static void collect(Container c, StringBuilder s) {
		for (Component k : c.getComponents()) {
			if (k instanceof JRadioButton) {
				JRadioButton led = (JRadioButton) k;
				// A disabled led means Z.
				s.append(!led.isEnabled() ? 'Z' : led.isSelected() ? '1' : '0');
			} else if (k instanceof Container) {
				collect((Container) k, s);
			}
		}
	}

	@Test
	public void ledsShowDrivenBitsAndZ() throws Exception {
		ModuleLeds leds = (ModuleLeds) add(new ModuleLeds("", "8@1"));
		ModuleInputTri low = (ModuleInputTri) add(new ModuleInputTri("L", "4@1"));
		ModuleInputTri high = (ModuleInputTri) add(new ModuleInputTri("H", "4@1"));
		// cada entrada conduz metade da ligação
		port(high, "OUT").setStartConnectionBit(4);
		// Both 4-bit inputs join the 8-bit led net. Because high starts at bit 4, low = 5 reads
		// 00000101, most significant bit first.
		circuit.connect(port(low, "OUT"), port(leds, "IN"));
		circuit.connect(port(high, "OUT"), port(leds, "IN"));
		start();
		runUntil(5);
		// No value has been set yet, so both inputs are still Z.
		assertEquals("ZZZZZZZZ", leds(leds));
		low.setValue(0x5);
		high.setValue(0);
		runUntil(10);
		assertEquals("00000101", leds(leds));
		// os bits altos passam a Z sem o valor lido mudar
		high.setTristate(true);
		runUntil(15);
		assertEquals("ZZZZ0101", leds(leds));
	}

	@Test
	public void inputSwitchedToZLeavesNetToAnotherDriver() throws Exception {
		ModuleInputTri a = (ModuleInputTri) add(new ModuleInputTri("A", "8@1"));
		ModuleInputTri b = (ModuleInputTri) add(new ModuleInputTri("B", "8@1"));
		ModuleOutput out = (ModuleOutput) add(new ModuleOutput("", "8@1"));
		circuit.connect(port(a, "OUT"), port(out, "IN1"));
		circuit.connect(port(b, "OUT"), port(out, "IN1"));
		start();
		runUntil(5);
		// With both drivers at Z, the net reads SElement.Z, not 0.
		assertEquals(SElement.Z, port(out, "IN1").getSignalValue());
		a.setValue(0x12);
		runUntil(10);
		assertEquals(0x12, port(out, "IN1").getSignalValue());
		a.setTristate(true);
		runUntil(15);
		assertEquals(SElement.Z, port(out, "IN1").getSignalValue());
		// com A ainda a conduzir haveria conflito
		b.setValue(0x34);
		runUntil(20);
		assertEquals(0x34, port(out, "IN1").getSignalValue());
	}

	private static Color lamp(ModuleLightTriac m) throws Exception {
		flushSwing();
		return ((GuiLightTriac) m.getGUI()).getContentPane().getComponent(0).getBackground();
	}

	@Test
	public void lampLevelFollowsFiringTime() throws Exception {
		// meio período de 100; o disparo chega 30 depois de o botão mudar
		ModuleLightTriac lamp = (ModuleLightTriac) add(new ModuleLightTriac("", "1@100"));
		ModulePushButtons trig = (ModulePushButtons) add(new ModulePushButtons("T", "1@30"));
		circuit.connect(port(trig, "OUT"), port(lamp, "TRIG"));
		start();
		// ZC stays 0 through the first half period.
		runUntil(100);
		assertEquals(0, port(lamp, "ZC").getSignalValue());
		trig.setValue(1);
		// TRIG rises at 130, 30 into the half period that starts at 100. The button goes back to 0
		// at 130, so TRIG falls at 160.
		runUntil(130);
		trig.setValue(0);
		runUntil(200);
		// disparo a 30% do meio período: nível 9 - 3 = 6
		assertEquals(1, port(lamp, "ZC").getSignalValue());
		// Level 6 shows red. A half period with no firing shows black, and firing at its start
		// shows white.
		assertEquals(Color.red, lamp(lamp));
		// Nothing fires between 200 and 300, so the lamp goes dark.
		runUntil(300);
		assertEquals(Color.black, lamp(lamp));
		// TRIG fica a 1: no meio período seguinte o triac dispara logo no início
		trig.setValue(1);
		runUntil(500);
		assertEquals(Color.white, lamp(lamp));
	}

	@Test
	public void rtClockTicksInWallTime() throws Exception {
		// período de 100 ms
		ModuleRTClock clock = (ModuleRTClock) add(new ModuleRTClock("", "1@100"));
		// A 4-bit counter holds up to 15, above the 10 allowed below.
		ModuleCounter counter = (ModuleCounter) add(new ModuleCounter("", "4@1"));
		circuit.connect(port(clock, "OUT"), port(counter, "CLOCK"));
		// EN, UP and PL are tied to fixed levels, so only CLOCK changes the count.
		port(counter, "EN").setPort2Vcc();
		port(counter, "UP").setPort2Vcc();
		port(counter, "PL").setPort2Gnd();
		start();
		// sim.run keeps going in the background while the clock ticks in real time.
		sim.run();
		clock.start();
		// One second at 100 ms a period gives at most 10 rising edges; the lower bound leaves room
		// for thread scheduling.
		Thread.sleep(1000);
		clock.stop();
		// Gives the last edges time to reach the counter before the simulator stops.
		Thread.sleep(300);
		sim.stop();
		sim.waitIdle();
		// flancos ascendentes a cada 100 ms; o primeiro parte de Z e não conta
		int count = port(counter, "OUT").getSignalValue();
		assertTrue("contagem " + count, count >= 4 && count <= 10);
		// cada flanco custa um instante de simulação, não meio período
		assertTrue("instante " + sim.getTime(), sim.getTime() < 100);
	}
}
