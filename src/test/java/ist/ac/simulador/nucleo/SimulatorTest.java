/*
 * Tests the simulator core on small circuits held in a compound module: gate delays, an ALU
 * addition, two drivers on one net, net merging, and the order of scheduled events. Each test
 * builds modules, ties inputs to Vcc or Gnd and connects ports. It then hands the circuit to a
 * Simulator through start, which sets and resets it before any step or run. runEvents and step are
 * each followed by waitIdle, so the asserts read settled port values.
 */
package ist.ac.simulador.nucleo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ist.ac.simulador.modules.ModuleAND;
import ist.ac.simulador.modules.ModuleNOT;
import ist.ac.simulador.modules.ModuleULA;

import java.util.Vector;

import org.junit.Test;

public class SimulatorTest {

	private static SPort port(SModule m, String id) throws SException {
		return (SPort) m.getPort(id);
	}

	private static Simulator start(SCompoundModule circuit) {
		Simulator sim = new Simulator();
		sim.setCircuit(circuit);
		sim.reset();
		return sim;
	}

	private static void runEvents(Simulator sim) throws InterruptedException {
		sim.runEvents();
		sim.waitIdle();
	}

	private static SCompoundModule andNot() throws SException {
		SCompoundModule circuit = new SCompoundModule("c", null);
		ModuleAND and = new ModuleAND("", "2x1@5");
		ModuleNOT not = new ModuleNOT("", "1x1@3");
		circuit.addModule(and);
		circuit.addModule(not);
		port(and, "IN0").setPort2Gnd();
		port(and, "IN1").setPort2Vcc();
		circuit.connect(port(and, "OUT"), port(not, "IN0"));
		return circuit;
	}

	@Test
	public void gatesAnswerAfterTheirDelays() throws Exception {
		SCompoundModule circuit = andNot();
		SModule not = (SModule) circuit.getModules()[1];
		// Each step moves to the next event time, and the asserts trace it: 0, then 3, then 5,
		// where the AND result 0 (Gnd and Vcc) reaches the NOT; the NOT's output 1 follows at 5 +
		// 3 = 8.
		Simulator sim = start(circuit);
		sim.step();
		sim.waitIdle();
		assertEquals(0, sim.getTime());
		// The NOT input reads -1 until the AND has produced a value.
		assertEquals(-1, port(not, "IN0").getSignalValue());
		sim.step();
		sim.waitIdle();
		assertEquals(3, sim.getTime());
		sim.step();
		sim.waitIdle();
		assertEquals(5, sim.getTime());
		assertEquals(0, port(not, "IN0").getSignalValue());
		assertTrue(port(not, "IN0").isChanged());
		runEvents(sim);
		assertEquals(8, sim.getTime());
		assertEquals(1, port(not, "OUT").getSignalValue());
	}

	@Test
	public void ulaAddSetsCarryAndNegative() throws Exception {
		SCompoundModule circuit = new SCompoundModule("c", null);
		ModuleULA ula = new ModuleULA("", "8@3");
		circuit.addModule(ula);
		port(ula, "BUSA").setPort2Vcc();
		port(ula, "BUSB").setPort2Vcc();
		port(ula, "CARRYin").setPort2Gnd();
		port(ula, "CULA").setPort2Gnd();
		// 0xFF + 0xFF with carry-in 0 gives 0x1FE: the low 8 bits are 0xFE, and the status is
		// expected to hold 0x04 | 0x02.
		runEvents(start(circuit));
		assertEquals(0xFE, port(ula, "BUSOUT").getSignalValue());
		assertEquals(0x04 | 0x02, port(ula, "estado").getSignalValue());
	}

	@Test
	public void twoStrongDriversThatDisagreeConflict() throws Exception {
		SCompoundModule circuit = new SCompoundModule("c", null);
		ModuleNOT one = new ModuleNOT("", "1x1@2");
		ModuleNOT zero = new ModuleNOT("", "1x1@2");
		ModuleNOT reader = new ModuleNOT("", "1x1@2");
		circuit.addModule(one);
		circuit.addModule(zero);
		circuit.addModule(reader);
		port(one, "IN0").setPort2Gnd();
		port(zero, "IN0").setPort2Vcc();
		SConnection net = circuit.connect(port(one, "OUT"), port(reader, "IN0"));
		// A second output wired to the same input joins the existing net instead of making a new
		// one.
		assertTrue(net == circuit.connect(port(zero, "OUT"), port(reader, "IN0")));
		runEvents(start(circuit));
		try {
			port(reader, "IN0").getSignalValue();
			fail("conflict not reported");
		} catch (SSignalConflictException e) {
		}
		// With the Vcc-fed NOT removed, only the Gnd-fed NOT drives the net, so it reads 1; the
		// net keeps that value as its last signal.
		circuit.disconnect(port(zero, "OUT"));
		runEvents(circuit.getSimulator());
		assertEquals(1, port(reader, "IN0").getSignalValue());
		assertEquals(1, net.getLastSignal());
	}

	@Test
	public void separateNetsAreJoinedByOneWire() throws Exception {
		SCompoundModule circuit = new SCompoundModule("c", null);
		ModuleNOT a = new ModuleNOT("", "1x1@2");
		ModuleNOT b = new ModuleNOT("", "1x1@2");
		ModuleNOT c = new ModuleNOT("", "1x1@2");
		circuit.addModule(a);
		circuit.addModule(b);
		circuit.addModule(c);
		circuit.connect(port(a, "OUT"), port(b, "IN0"));
		circuit.connect(port(c, "IN0"), port(a, "IN0"));
		assertEquals(2, circuit.getConnections().size());
		// One port from each net merges them: 2 connections become 1 holding a.OUT, b.IN0, c.IN0
		// and a.IN0.
		SConnection joined = circuit.connect(port(b, "IN0"), port(c, "IN0"));
		assertEquals(1, circuit.getConnections().size());
		assertEquals(4, joined.getSubElements().length);
	}

	@Test
	public void pendingEventsFireInOrderAndResetDropsThem() throws Exception {
		final Vector fired = new Vector();
		final SModule m = new SModule("m", "1@1") {
			public void setPorts() {
			}

			public void update() {
			}

			void schedule(final String name, int delay) {
				onTime(new RunningEvent() {
					protected void perform() {
						fired.add(name + "@" + getSimulator().getTime());
					}
				}, delay);
			}
		};
		SCompoundModule circuit = new SCompoundModule("c", null);
		circuit.addModule(m);
		Simulator sim = start(circuit);
		// schedule exists only on the anonymous subclass, so it is reached by reflection.
		java.lang.reflect.Method schedule = m.getClass().getDeclaredMethod("schedule", String.class, int.class);
		schedule.setAccessible(true);
		schedule.invoke(m, "a", 2);
		schedule.invoke(m, "b", 4);
		schedule.invoke(m, "c", 3);
		runEvents(sim);
		// Events fire by due time, not by the order they were scheduled.
		assertEquals("[a@2, c@3, b@4]", fired.toString());
		schedule.invoke(m, "d", 5);
		// The module's reset drops the pending event d, so fired stays at 3 entries.
		m.reset();
		runEvents(sim);
		assertEquals(3, fired.size());
	}
}
