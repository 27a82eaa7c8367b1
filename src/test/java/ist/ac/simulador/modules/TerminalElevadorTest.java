package ist.ac.simulador.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ist.ac.simulador.application.Gui;
import ist.ac.simulador.nucleo.SCompoundModule;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SPort;
import ist.ac.simulador.nucleo.Simulator;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Terminal série ligado à MUART, ecrã de texto escrito pelos portos, e elevador comandado
 * pela palavra de entrada.
 */
public class TerminalElevadorTest {

	/**
	 * JUnit 4 builds a new test instance for each method, so every test starts with its own empty
	 * circuit.
	 */
	private SCompoundModule circuit = new SCompoundModule("c", null);

	/**
	 * Each test also gets its own simulator, which starts at time 0.
	 */
	private Simulator sim = new Simulator();

	private static SPort port(SModule m, String id) throws SException {
		return (SPort) m.getPort(id);
	}

	private ModulePushButtons buttons(String name, int bits, SPort to) throws SException {
		ModulePushButtons b = new ModulePushButtons(name, bits + "@1");
		circuit.addModule(b);
		circuit.connect(port(b, "OUT"), to);
		return b;
	}

	/** Espera que o thread do Swing trate o que as janelas já receberam */
	private static void swing() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/**
	 * Avança a simulação até ao instante t, ou até o porto p ter o valor v (p pode ser null),
	 * deixando as janelas responder a cada passo; pára também quando nada mais acontece.
	 */
	private void runUntil(long t, SPort p, int v) throws Exception {
		long last = -1;
		// The idle count resets whenever a step moves time forward. After 50 steps with no time
		// change the loop stops, so a circuit with nothing left to do cannot hang the test.
		for (int idle = 0; idle < 50 && sim.getTime() < t; idle = (sim.getTime() == last) ? idle + 1 : 0) {
			last = sim.getTime();
			sim.step();
			sim.waitIdle();
			// The Swing thread handles what this step changed in the windows before the port is
			// read.
			swing();
			// The loop returns at the first step where p holds v, so quando gets the instant the
			// value changed.
			if (p != null && p.getSignalValue() == v)
				return;
		}
	}

	private void run(long dt) throws Exception {
		runUntil(sim.getTime() + dt, null, 0);
	}

	/** Instante em que o porto p passa a ter o valor v, com dt de limite */
	private long quando(SPort p, int v, long dt) throws Exception {
		runUntil(sim.getTime() + dt, p, v);
		// If p never takes v within dt, this is simply the time reached, so callers assert the
		// value themselves.
		return sim.getTime();
	}

	private static JTextArea texto(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JTextArea)
				return (JTextArea) k;
			// The search is depth-first and returns the first JTextArea found in any nested
			// container.
			if (k instanceof Container && texto((Container) k) != null)
				return texto((Container) k);
		}
		return null;
	}

	/** Uma tecla batida na janela do módulo */
	private static void tecla(Gui gui, final char c) throws Exception {
		final JTextArea t = texto(gui.getContentPane());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The key event goes straight to the first key listener of the text area, on the
				// Swing thread.
				t.getKeyListeners()[0].keyTyped(new KeyEvent(t, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			}
		});
	}

	/** Escreve num registo da MUART pelos seus portos: CS e WR descem e WR sobe */
	private void write(ModulePushButtons cs, ModulePushButtons wr, ModulePushButtons address,
			ModulePushButtons data, int reg, int value) throws Exception {
		// Address and data are set before CS and WR fall, so both are steady when WR rises.
		address.setValue(reg);
		data.setValue(value);
		cs.setValue(0);
		wr.setValue(0);
		run(5);
		wr.setValue(1);
		run(5);
		cs.setValue(1);
		run(5);
	}

	@Test
	public void terminalEMuartTrocamCaracteres() throws Exception {
		ModuleMUART muart = new ModuleMUART("", "8@2");
		// RCU 0x22: 2 ciclos de 2 instantes por bit
		ModuleScreenTxRx terminal = new ModuleScreenTxRx("", "8@4");
		circuit.addModule(muart);
		circuit.addModule(terminal);
		ModulePushButtons cs = buttons("CS", 1, port(muart, "CS"));
		ModulePushButtons wr = buttons("WR", 1, port(muart, "WR"));
		ModulePushButtons address = buttons("A", 4, port(muart, "A0-3"));
		ModulePushButtons data = buttons("D", 8, port(muart, "Data"));
		circuit.connect(port(terminal, "TX"), port(muart, "RX1"));
		circuit.connect(port(muart, "TX1"), port(terminal, "RX"));
		sim.setCircuit(circuit);
		sim.reset();
		// CS and WR rest at 1 before the first write, so the first fall to 0 is seen as an edge.
		cs.setValue(1);
		wr.setValue(1);
		run(5);
		write(cs, wr, address, data, ModuleMUART.RCU, 0x22);

		// duas teclas seguidas: a segunda trama segue-se à primeira, que fica por ler (SRX1)
		tecla((Gui) terminal.getGUI(), 'A');
		// The second key is typed before the first frame has been read.
		tecla((Gui) terminal.getGUI(), 'B');
		run(150);
		assertEquals('B', muart.readReg(ModuleMUART.RDU1));
		int rep = muart.readReg(ModuleMUART.REP);
		assertTrue((rep & ModuleMUART.ERX1) != 0 && (rep & ModuleMUART.SRX1) != 0);

		// um byte com o bit 7 a 1, e a TX1 vista desde que WR sobe
		address.setValue(ModuleMUART.RDU1);
		data.setValue(0xE9);
		cs.setValue(0);
		wr.setValue(0);
		run(5);
		wr.setValue(1);
		StringBuilder linha = new StringBuilder();
		// TX1 is sampled once per instant, 100 samples from the instant WR rises, which is more
		// than the 44-sample frame.
		for (long bit = sim.getTime(); linha.length() < 100; bit++) {
			runUntil(bit, null, 0);
			linha.append(port(muart, "TX1").getSignalValue());
		}
		cs.setValue(1);
		// start bit, 0xE9 do bit menos significativo, dois stop bits, com 4 instantes por bit
		String trama = "0000" + "1111" + "0000" + "0000" + "1111" + "0000" + "1111" + "1111" + "1111"
				+ "11111111";
		// The test needs indexOf > 0, so at least one sample must come before the start bit.
		assertTrue(linha.toString(), linha.indexOf(trama) > 0);
		// The terminal must show U+00E9, which means bit 7 of the byte was kept.
		assertEquals("\u00e9", texto(((Gui) terminal.getGUI()).getContentPane()).getText());
	}

	private void pulso(ModulePushButtons wr) throws Exception {
		run(5);
		wr.setValue(0);
		run(5);
		wr.setValue(1);
		run(5);
	}

	@Test
	public void ecraEscritoPelosPortosETeclaNaSaida() throws Exception {
		ModuleScreen screen = new ModuleScreen("", "16@1");
		circuit.addModule(screen);
		ModulePushButtons data = buttons("D", 16, port(screen, "DATA"));
		ModulePushButtons a0 = buttons("A0", 1, port(screen, "A0"));
		ModulePushButtons wr = buttons("WR", 1, port(screen, "WR"));
		sim.setCircuit(circuit);
		sim.reset();
		// WR em repouso a 1; escreve-se no fim de cada impulso a 0
		wr.setValue(1);
		run(5);
		// cursor na linha 1, coluna 2, e depois um caracter nessa posição
		a0.setValue(1);
		data.setValue(0x0102);
		pulso(wr);
		a0.setValue(0);
		data.setValue('X');
		pulso(wr);
		// The expected text is 82 spaces and then X: row 1, column 2 with 80-column rows is 1*80 +
		// 2.
		char[] linha = new char[80 + 2];
		Arrays.fill(linha, ' ');
		assertEquals(new String(linha) + "X", texto(((Gui) screen.getGUI()).getContentPane()).getText());

		tecla((Gui) screen.getGUI(), 'k');
		run(5);
		assertEquals('k', port(screen, "OUT").getSignalValue());
	}

	private static final int PORTA_ABERTA = 1;
	/**
	 * MOTOR_UP and SENSOR_P0 share bit 12, but one is a command on IN and the other a sensor on
	 * OUT.
	 */
	private static final int MOTOR_UP = 1 << 12;
	private static final int SENSOR_P0 = 1 << 12;
	private static final int SENSOR_P1 = 1 << 13;
	private static final int SENSOR_P2 = 1 << 14;
	private static final int MOTOR_DOWN = 1 << 13;

	/** O elevador no circuito com botões de comando no IN, depois do reset; devolve os botões */
	private ModulePushButtons comando(SModule elevador) throws Exception {
		circuit.addModule(elevador);
		ModulePushButtons comando = buttons("C", 16, port(elevador, "IN"));
		sim.setCircuit(circuit);
		sim.reset();
		run(5);
		return comando;
	}

	/** Um clique na imagem de um piso da janela (o campo do JLabel) */
	private static void clique(final Gui gui, String label) throws Exception {
		// The label is read by its private field name, so renaming the field in the Gui makes this
		// throw NoSuchFieldException.
		Field f = gui.getClass().getDeclaredField(label);
		f.setAccessible(true);
		final JLabel l = (JLabel) f.get(gui);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				MouseEvent e = new MouseEvent(l, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false);
				for (MouseListener m : l.getMouseListeners())
					m.mouseClicked(e);
			}
		});
	}

	/** Pára entre os pisos 0 e 1, é posta no piso 2 por um clique, e desce: chega ao piso 1 */
	private void cabinaPostaNoPiso2DesceAoPiso1(SModule elevador) throws Exception {
		ModulePushButtons comando = comando(elevador);
		SPort out = port(elevador, "OUT");
		comando.setValue(MOTOR_UP);
		// OUT drops to 0 once the cabin leaves floor 0. Stopping the motor then leaves the cabin
		// between floors.
		quando(out, 0, 10);
		comando.setValue(0);
		run(5);
		clique((Gui) elevador.getGUI(), "jLabel11");
		run(5);
		assertEquals(SENSOR_P2, out.getSignalValue());
		comando.setValue(MOTOR_DOWN);
		long partida = quando(out, 0, 10);
		long chegada = quando(out, SENSOR_P1, 1000);
		assertEquals(SENSOR_P1, out.getSignalValue());
		// A full 100-instant trip from floor 2 to floor 1 shows that the click put the cabin
		// exactly at floor 2.
		assertEquals(100, chegada - partida);
	}

	@Test
	public void cliqueNumPisoTiraACabinaDeEntrePisos() throws Exception {
		cabinaPostaNoPiso2DesceAoPiso1(new ModuleElevador("", "16@100"));
	}

	@Test
	public void cliqueNumPisoTiraACabinaDeEntrePisosNoElevador1() throws Exception {
		cabinaPostaNoPiso2DesceAoPiso1(new ModuleElevador1("", "16@100"));
	}

	@Test
	public void motorLevaACabinaAoPisoSeguinteEParaNele() throws Exception {
		ModuleElevador elevador = new ModuleElevador("", "16@100");
		ModulePushButtons comando = comando(elevador);
		SPort out = port(elevador, "OUT");
		assertEquals(SENSOR_P0, out.getSignalValue());
		comando.setValue(MOTOR_UP);
		long partida = quando(out, 0, 10);
		assertEquals(0, out.getSignalValue());
		// um tempo de viagem até ao sensor do piso 1
		long chegada = quando(out, SENSOR_P1, 1000);
		assertEquals(SENSOR_P1, out.getSignalValue());
		assertEquals(100, chegada - partida);
		// com o motor parado a cabina fica no piso 1
		comando.setValue(0);
		run(1000);
		assertEquals(SENSOR_P1, out.getSignalValue());
	}

	@Test
	public void portaAbertaFazOscilarORTC() throws Exception {
		ModuleElevador elevador = new ModuleElevador("", "16@100");
		ModulePushButtons comando = comando(elevador);
		comando.setValue(PORTA_ABERTA);
		run(5);
		// meio segundo a 0, depois a 1
		Thread.sleep(700);
		run(5);
		assertEquals(1, port(elevador, "RTC").getSignalValue());
		comando.setValue(0);
		run(5);
		assertEquals(0, port(elevador, "RTC").getSignalValue());
	}

	@Test
	public void botaoDeParagemSuspendeAViagem() throws Exception {
		ModuleElevador1 elevador = new ModuleElevador1("", "16@100");
		ModulePushButtons comando = comando(elevador);
		SPort out = port(elevador, "OUT");
		comando.setValue(MOTOR_UP);
		quando(out, 0, 10);
		// The stop button is pressed while the motor command is still up.
		elevador.stopElevator(true);
		run(1000);
		assertEquals(0, out.getSignalValue());
		// ao largar o botão o motor volta a valer: piso 1, sai dele a meio tempo de viagem, piso 2
		elevador.stopElevator(false);
		long p1 = quando(out, SENSOR_P1, 1000);
		assertEquals(SENSOR_P1, out.getSignalValue());
		long p2 = quando(out, SENSOR_P2, 1000);
		assertEquals(SENSOR_P2, out.getSignalValue());
		assertEquals(50 + 100, p2 - p1);
	}
}
