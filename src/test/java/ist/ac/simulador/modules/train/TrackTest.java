/*
 * Tests the track module by building a circuit of push-button modules that drive its CS, RD, WR,
 * RESET and ADDRESS lines, plus a tri-state buffer that drives DATA. write and read run one bus
 * cycle each by toggling those buttons, stepping the simulator about five time units between
 * edges. waitInterrupt keeps stepping until the track raises its interrupt line. Other tests check
 * that the track window reappears after every reset, and parse and draw a small track file.
 */
package ist.ac.simulador.modules.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ist.ac.simulador.modules.ModuleBufferTri;
import ist.ac.simulador.modules.ModulePushButtons;
import ist.ac.simulador.modules.ModuleTrack;
import ist.ac.simulador.nucleo.SCompoundModule;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SPort;
import ist.ac.simulador.nucleo.Simulator;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;

/**
 * A pista em 2D, comandada pelos portos do ModuleTrack. Os dados em data/: um anel de 12
 * elementos com o sensor 3 no elemento 2; o comboio 0 em 7,6 e o comboio 1 em 0,11, ambos
 * virados para o sensor pelo caminho mais curto do comboio 1.
 */
public class TrackTest {

	/**
	 * Register addresses placed on the 5-bit ADDRESS port.
	 */
	private static final int TRAINS_ID_OP = 0xC;
	private static final int TRAINS_ARG = 0xD;
	private static final int NUMBER_SENSOR_EVENTS = 0xE;
	private static final int SENSOR_READ = 0xF;

	private SCompoundModule circuit = new SCompoundModule("c", null);
	private Simulator sim = new Simulator();
	private ModuleTrack track = new ModuleTrack("", "");
	private ModulePushButtons cs, rd, wr, address, data, oe;

	private SPort port(SModule m, String id) throws SException {
		return (SPort) m.getPort(id);
	}

	private ModulePushButtons buttons(String name, int bits, SPort to) throws SException {
		// The spec string is the width followed by "@1", for example "5@1" for the address.
		ModulePushButtons b = new ModulePushButtons(name, bits + "@1");
		circuit.addModule(b);
		circuit.connect(port(b, "OUT"), to);
		return b;
	}

	private void run() throws InterruptedException {
		// Steps until the clock has advanced 5 units, waiting for idle after each step; at most
		// 1000 steps, so a stalled clock cannot loop forever.
		long t = sim.getTime() + 5;
		for (int i = 0; i < 1000 && sim.getTime() < t; i++) {
			sim.step();
			sim.waitIdle();
		}
	}

	private void circuito() throws Exception {
		// The buffer drives DATA only while EN is 1, so write enables it and read disables it,
		// letting the track drive the bus.
		ModuleBufferTri buffer = new ModuleBufferTri("", "8@1");
		circuit.addModule(track);
		circuit.addModule(buffer);
		circuit.connect(port(buffer, "OUT"), port(track, "DATA"));
		cs = buttons("CS", 1, port(track, "CS"));
		rd = buttons("RD", 1, port(track, "RD"));
		wr = buttons("WR", 1, port(track, "WR"));
		ModulePushButtons reset = buttons("RESET", 1, port(track, "RESET"));
		address = buttons("A", 5, port(track, "ADDRESS"));
		data = buttons("D", 8, port(buffer, "IN"));
		oe = buttons("OE", 1, port(buffer, "EN"));
		sim.setCircuit(circuit);
		sim.reset();
		// CS, RD and WR rest at 1; each bus cycle pulls them to 0.
		cs.setValue(1);
		rd.setValue(1);
		wr.setValue(1);
		run();
		// RESET a 1 repoe os comboios e mostra a janela da pista
		reset.setValue(1);
		run();
	}

	@After
	public void fechaJanelas() {
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (frames[i] instanceof Controller)
				frames[i].dispose();
	}

	private void write(int reg, int value) throws InterruptedException {
		// Address and data are set before CS and WR go low, and WR rises before CS, with a run
		// between each edge.
		oe.setValue(1);
		address.setValue(reg);
		data.setValue(value);
		cs.setValue(0);
		wr.setValue(0);
		run();
		wr.setValue(1);
		run();
		cs.setValue(1);
		run();
	}

	private int read(int reg) throws Exception {
		// OE at 0 releases DATA so the track can drive it.
		oe.setValue(0);
		address.setValue(reg);
		cs.setValue(0);
		rd.setValue(0);
		run();
		// DATA is sampled while RD and CS are still low.
		int value = port(track, "DATA").getSignalValue();
		rd.setValue(1);
		cs.setValue(1);
		run();
		return value;
	}

	/** Corre o simulador ate' a interrupcao subir, com o relogio dos comboios a andar */
	private void waitInterrupt() throws Exception {
		// Up to 500 steps, with 10 ms sleeps between them so the trains' clock can advance; the
		// assertion fails if the interrupt never rises.
		for (int i = 0; i < 500 && port(track, "interrupt").getSignalValue() != 1; i++) {
			Thread.sleep(10);
			sim.step();
			sim.waitIdle();
		}
		assertEquals(1, port(track, "interrupt").getSignalValue());
	}

	@Test
	public void velocidadeLevaComboioAoSensorEOEventoLeSePeloBarramento() throws Exception {
		circuito();
		// 0x10 selects train 1 and 0x00 selects train 0, so the train number sits in bits 4 and
		// up.
		write(TRAINS_ID_OP, 0x10); // comboio 1, mudar a velocidade
		write(TRAINS_ARG, 3);
		waitInterrupt();
		// Speed 0 stops the train before the events are read.
		write(TRAINS_ARG, 0);
		assertTrue(read(NUMBER_SENSOR_EVENTS) >= 1);
		// cada evento le-se duas vezes: comboio << 1 com o bit 0 a 0 (a frente), depois o sensor
		assertEquals(1 << 1, read(SENSOR_READ));
		assertEquals(3, read(SENSOR_READ));
	}

	@Test
	public void emMarchaAtrasACaudaPassaPrimeiroNoSensor() throws Exception {
		circuito();
		write(TRAINS_ID_OP, 0x00); // comboio 0
		// Sets bit 7 together with speed 3 for reverse running, in which the first read has bit 0
		// set for the tail.
		write(TRAINS_ARG, 0x80 | 3);
		waitInterrupt();
		write(TRAINS_ARG, 0);
		assertEquals((0 << 1) | 1, read(SENSOR_READ));
		assertEquals(3, read(SENSOR_READ));
	}

	private static boolean janelaDaPistaVisivel() {
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (frames[i] instanceof Controller && frames[i].isVisible())
				return true;
		return false;
	}

	@Test
	public void comRESETSempreA1AJanelaDaPistaVoltaAAparecerDepoisDeCadaReset() throws Exception {
		circuit.addModule(track);
		// RESET is tied to VCC, so it stays at 1 across every reset.
		port(track, "RESET").setPort2Vcc();
		sim.setCircuit(circuit);
		sim.reset();
		run();
		assertTrue(janelaDaPistaVisivel());
		// The second reset must bring the window back as well.
		sim.reset();
		run();
		assertTrue(janelaDaPistaVisivel());
	}

	@Test
	public void pistaComCruzamentoSimplesEMultiploCarregaSeEDesenhaSe() throws Exception {
		File ficheiro = File.createTempFile("pista", ".txt");
		ficheiro.deleteOnExit();
		FileWriter escrita = new FileWriter(ficheiro);
		escrita.write("100 100 1\n0 1 10 0 10 20 0 10 20 10\n1 4 50 0 50 20 40 10 60 10\n");
		escrita.close();
		Track pista = new Track(track);
		pista.parseFile(ficheiro.getPath());
		// Element 0 must parse as a simple intersection and element 1 as a multiple one.
		assertTrue(pista.wholeTrack[0] instanceof SimpleIntersection);
		assertTrue(pista.wholeTrack[1] instanceof MultipleIntersection);
		// Drawing onto a 100x100 image only has to finish without throwing.
		pista.drawTrack(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
	}
}
