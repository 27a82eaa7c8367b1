package ist.ac.simulador.nucleo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ist.ac.simulador.modules.ModuleAND;
import ist.ac.simulador.modules.ModuleNOT;
import ist.ac.simulador.modules.ModuleULA;

import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import javax.swing.DefaultListModel;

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
		Simulator sim = start(circuit);
		sim.step();
		sim.waitIdle();
		assertEquals(0, sim.getTime());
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
		assertTrue(net == circuit.connect(port(zero, "OUT"), port(reader, "IN0")));
		runEvents(start(circuit));
		try {
			port(reader, "IN0").getSignalValue();
			fail("conflict not reported");
		} catch (SSignalConflictException e) {
		}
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
		SConnection joined = circuit.connect(port(b, "IN0"), port(c, "IN0"));
		assertEquals(1, circuit.getConnections().size());
		assertEquals(4, joined.getSubElements().length);
	}

	@Test
	public void savedCircuitLoadsAndRunsTheSame() throws Exception {
		SCompoundModule circuit = andNot();
		((SModule) circuit.getModules()[0]).setPosition(10, 20);
		StringWriter text = new StringWriter();
		circuit.save(new PrintWriter(text, true));

		SCompoundModule loaded = new SCompoundModule("", null);
		loaded.load(new StreamTokenizer(new StringReader(text.toString())));
		Object[] modules = loaded.getModules();
		assertEquals(2, modules.length);
		SModule and = (SModule) modules[0];
		SModule not = (SModule) modules[1];
		assertTrue(and instanceof ModuleAND);
		assertEquals("AND", and.getName());
		assertEquals(10, and.getPositionX());
		assertEquals(1, loaded.getConnections().size());
		assertTrue(port(and, "OUT").getConnection() == port(not, "IN0").getConnection());
		assertEquals(port(and, "OUT").getStrictId(), ((SPort) circuit.getConnectionAt(0).getSubElements()[0]).getStrictId());
		runEvents(start(loaded));
		assertEquals(1, port(not, "OUT").getSignalValue());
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
		java.lang.reflect.Method schedule = m.getClass().getDeclaredMethod("schedule", String.class, int.class);
		schedule.setAccessible(true);
		schedule.invoke(m, "a", 2);
		schedule.invoke(m, "b", 4);
		schedule.invoke(m, "c", 3);
		runEvents(sim);
		assertEquals("[a@2, c@3, b@4]", fired.toString());
		schedule.invoke(m, "d", 5);
		m.reset();
		runEvents(sim);
		assertEquals(3, fired.size());
	}

	@Test
	public void activeBreakpointStopsARun() throws Exception {
		SCompoundModule circuit = andNot();
		final SModule not = (SModule) circuit.getModules()[1];
		Simulator sim = start(circuit);
		DefaultListModel breakpoints = new DefaultListModel();
		breakpoints.addElement(new IBreakpoint() {
			public boolean isActive() {
				try {
					return port(not, "IN0").getSignalValue() == 0;
				} catch (SException e) {
					return false;
				}
			}
		});
		sim.setBreakpoints(breakpoints);
		sim.run();
		sim.waitIdle();
		assertEquals(5, sim.getTime());
	}
}
