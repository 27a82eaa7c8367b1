package ist.ac.simulador.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ist.ac.simulador.application.AppConfig;
import ist.ac.simulador.application.Gui;
import ist.ac.simulador.application.ISimulatorOrchestrator;
import ist.ac.simulador.confguis.GuiPepeProperties;
import ist.ac.simulador.gef.GModule;
import ist.ac.simulador.gef.Module;
import ist.ac.simulador.guis.GuiLeds;
import ist.ac.simulador.nucleo.IMessager;
import ist.ac.simulador.nucleo.SCompoundModule;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SPort;
import ist.ac.simulador.nucleo.Simulator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.tigris.gef.presentation.FigText;

/**
 * O PEPE-16 pela sua janela: um programa montado e carregado na memória pelo CPU, corrido até
 * breakpoints, passo a passo, e o valor que escreve num periférico de saída; o Crepe a correr da
 * sua memória interna um programa que faz piscar leds; e as propriedades do PEPE.
 */
public class PepeTest {

	private SCompoundModule circuit = new SCompoundModule("c", null);

	private Simulator sim = new Simulator();

	/** O que a janela principal dá às janelas dos módulos: a lista de breakpoints e os comandos */
	private ISimulatorOrchestrator orquestrador = new ISimulatorOrchestrator() {
		private DefaultListModel breakpoints = new DefaultListModel();
		{
			// This runs during field initialisation. sim is declared above, so it is already set
			// here. Moving this field above sim would make the call fail.
			sim.setBreakpoints(breakpoints);
		}
		public AppConfig getConfig() {
			return null;
		}
		public IMessager getMessager() {
			return null;
		}
		public DefaultListModel getBreakPointListModel() {
			return breakpoints;
		}
		public void run() {
			sim.run();
		}
		public void step() {
			sim.step();
		}
		public void runEvents() {
			sim.runEvents();
		}
		public void stop() {
			sim.stop();
		}
		public void wakeThis(Gui e) {
		}
		public void reset() {
			sim.reset();
		}
	};

	private SPort port(SModule m, String id) throws SException {
		return (SPort) m.getPort(id);
	}

	private void connect(SModule a, String pa, SModule b, String pb) throws SException {
		circuit.connect(port(a, pa), port(b, pb));
	}

	private File programa(String texto) throws Exception {
		File asm = File.createTempFile("prog", ".asm");
		asm.deleteOnExit();
		// Re-Compile writes the .cod beside the temporary .asm, so that file is also removed on
		// exit.
		new File(asm.getPath().replace(".asm", ".cod")).deleteOnExit();
		FileWriter w = new FileWriter(asm);
		w.write(texto);
		w.close();
		return asm;
	}

	/** Re-Compile na janela do CPU: o programa dado é montado e carregado; devolve a janela */
	private Gui compila(SModule cpu, String texto) throws Exception {
		Gui gui = (Gui) cpu.getGUI();
		gui.setParent(orquestrador);
		cpu.setConfigFileName(programa(texto).getPath());
		clica(gui, "Re-Compile");
		return gui;
	}

	private static Component procura(Container c, Class tipo, String texto) {
		for (Component k : c.getComponents()) {
			// The search is depth-first and the first match wins. With a text given, the match is
			// cast to AbstractButton, so only button types may be searched by text.
			if (tipo.isInstance(k) && (texto == null || texto.equals(((AbstractButton) k).getText())))
				return k;
			if (k instanceof Container) {
				Component r = procura((Container) k, tipo, texto);
				if (r != null)
					return r;
			}
		}
		return null;
	}

	/** Um click num botão da janela, na thread do Swing, e espera que o simulador pare */
	private void clica(final Gui gui, final String botao) throws Exception {
		// The button is clicked on the Swing thread. waitIdle then lets the simulator finish
		// whatever the click started before the test reads state.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((AbstractButton) procura(gui.getContentPane(), AbstractButton.class, botao)).doClick();
			}
		});
		sim.waitIdle();
	}

	/** Um click na linha do código com o endereço dado marca ou desmarca um breakpoint */
	private void breakpoint(final Gui gui, final int endereco) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTable codigo = (JTable) procura(gui.getContentPane(), JTable.class, null);
				int linha = 0;
				// Column 0 shows each address in hex. There is no row limit, so the address must
				// be in the listing.
				while (Integer.parseInt(codigo.getValueAt(linha, 0).toString(), 16) != endereco)
					linha++;
				codigo.setRowSelectionInterval(linha, linha);
				// A single click just inside the row toggles the breakpoint, so clicking an
				// address that already has one removes it. The click does not wait for the
				// simulator.
				codigo.dispatchEvent(new MouseEvent(codigo, MouseEvent.MOUSE_CLICKED, 0, 0, 5,
						codigo.getCellRect(linha, 0, true).y + 2, 1, false));
			}
		});
	}

	@Test(timeout = 60000)
	public void programaCompiladoNaJanelaCarregaCorreParaDaPassosEEscreveNaSaida() throws Exception {
		ModulePepe pepe = new ModulePepe("", "0@20+1+2+1+1");
		ModuleMemoryBankCsRdWr ram = ligaAMemoria(pepe);
		// o periférico de saída: um registo (contador com carregamento paralelo) que guarda o byte
		// baixo de cada escrita, e o Output que o mostra
		ModuleCounter registo = new ModuleCounter("", "8@1");
		ModuleOutput saida = new ModuleOutput("", "8@1");
		circuit.addModule(registo);
		circuit.addModule(saida);
		connect(pepe, "WR", registo, "CLOCK");
		connect(pepe, "DATA_I", registo, "DATA");
		connect(registo, "OUT", saida, "IN1");
		port(registo, "PL").setPort2Vcc();
		// PL high makes each WR edge load DATA_I, keeping the low byte of every write.
		port(registo, "EN").setPort2Vcc();
		sim.setCircuit(circuit);
		sim.reset();

		// 4+3+2+1 em 108h (deslocamento de 4 palavras) e, lido de volta, em 100h
		// Re-Compile monta o ficheiro do módulo e o PEPE escreve o código na memória pelo bus
		final Gui gui = compila(pepe, "\tMOVL\tR3, 0\n"
				+ "\tMOVH\tR3, 1\n"
				+ "\tMOVL\tR1, 0\n"
				+ "\tMOVL\tR2, 4\n"
				+ "ciclo:\tADD\tR1, R2\n"
				+ "\tSUB\tR2, 1\n"
				+ "\tJNZ\tciclo\n"
				+ "guarda:\tMOV\t[R3+8], R1\n"
				+ "\tMOV\tR4, [R3+8]\n"
				+ "\tMOV\t[R3], R4\n"
				+ "fim:\tJMP\tfim\n");
		assertFalse(pepe.isWritingCode());
		assertEquals(0, orquestrador.getBreakPointListModel().size());
		assertEquals(0xC3, ram.getValueAt(0));
		assertEquals(0xFF, ram.getValueAt(0x15));

		// At two bytes per instruction, guarda is at 0Eh and fim at 14h.
		breakpoint(gui, 0x0E);
		breakpoint(gui, 0x14);
		clica(gui, "Start");
		assertEquals(0x0E, pepe.getIP());
		// R1 already holds 4+3+2+1 = 10, but the store at guarda has not run yet.
		assertEquals(10, pepe.getREG(1));
		assertEquals(0, ram.getValueAt(0x109));

		clica(gui, "Step");
		assertEquals(0x10, pepe.getIP());
		// R3 + 8 = 108h. The word's low byte lands at the odd address 109h.
		assertEquals(10, ram.getValueAt(0x109));

		clica(gui, "Start");
		assertEquals(0x14, pepe.getIP());
		assertEquals(10, ram.getValueAt(0x101));
		// This empty task runs after the display updates already queued on the Swing thread, so
		// the Output field is current. 10 is shown in hex as "a".
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertEquals("a", ((JTextField) procura(((Gui) saida.getGUI()).getContentPane(),
				JTextField.class, null)).getText());

		// Reset recomeça do endereço 0 com o código e os breakpoints que a janela tem; sem o
		// breakpoint em fim, só o Stop pára o ciclo
		clica(gui, "Reset");
		assertEquals(0, pepe.getIP());
		clica(gui, "Start");
		assertEquals(0x0E, pepe.getIP());
		// Reset kept both breakpoints, so Start stopped at 0Eh again. This click removes the one
		// at fim.
		breakpoint(gui, 0x14);
		SwingUtilities.invokeAndWait(new Runnable() {
			// Start is clicked without waitIdle because with no breakpoint left the program never
			// stops by itself.
			public void run() {
				((AbstractButton) procura(gui.getContentPane(), AbstractButton.class, "Start")).doClick();
			}
		});
		Thread.sleep(200);
		clica(gui, "Stop");
		// no ciclo em fim, a meio ou não da busca do JMP
		assertEquals(0x14, pepe.getIP() & ~3);
	}

	@Test(timeout = 60000)
	public void crepeCorreDaMemoriaInternaEPiscaOsLeds() throws Exception {
		ModuleCrepe crepe = new ModuleCrepe("", "16@1");
		ModuleLeds leds = new ModuleLeds("", "8@1");
		circuit.addModule(crepe);
		circuit.addModule(leds);
		connect(crepe, "PA", leds, "IN");
		sim.setCircuit(circuit);
		sim.reset();

		// PA como saída (RCP = 3) e o bit 0 a trocar
		compila(crepe, "\tMOVL\tR1, 3\n"
				+ "\tMOV\tRCP, R1\n"
				+ "\tMOVL\tR3, 1\n"
				+ "\tMOVL\tR2, 0\n"
				+ "ciclo:\tXOR\tR2, R3\n"
				+ "\tMOV\tRPA, R2\n"
				+ "\tJMP\tciclo\n");
		assertEquals(0xC1, crepe.getValueAt(0));

		String[] esperado = { "00000000", "00000001", "00000000", "00000001" };
		int visto = 0;
		// The patterns must be seen in order, though not on consecutive steps. The loop gives up
		// after 20000 steps.
		for (int i = 0; i < 20000 && visto < esperado.length; i++) {
			sim.step();
			sim.waitIdle();
			if (leds(leds).equals(esperado[visto]))
				visto++;
		}
		assertEquals(esperado.length, visto);
	}

	@Test(timeout = 60000)
	public void crepeLeEEscreveComDeslocamentoPositivoENegativoComoOPepe() throws Exception {
		ModuleCrepe crepe = new ModuleCrepe("", "16@1");
		circuit.addModule(crepe);
		sim.setCircuit(circuit);
		sim.reset();

		// os deslocamentos +10 e -12 (campos 5 e Ah) são os que o bit 3 do campo já dobrado trocava
		compila(crepe, "\tMOVL\tR3, 0\n"
				+ "\tMOVH\tR3, 1\n"
				+ "\tMOVL\tR1, 5Ah\n"
				+ "\tMOV\t[R3+10], R1\n"
				+ "\tMOV\tR2, [R3+10]\n"
				+ "\tMOV\t[R3-12], R2\n"
				+ "\tMOV\tR4, [R3-12]\n"
				+ "\tMOV\t[R3], R4\n"
				+ "fim:\tJMP\tfim\n");
		correAte(crepe, 0x10);
		// a memória que o PEPE deixa com o mesmo programa: 10Ah, F4h e 100h com 005Ah
		assertEquals(0x5A, crepe.getValueAt(0x10B));
		assertEquals(0x5A, crepe.getValueAt(0xF5));
		assertEquals(0x5A, crepe.getValueAt(0x101));
	}

	/** Leds da janela, do bit mais significativo para o 0: Z, 0 ou 1 */
	private static String leds(ModuleLeds m) throws Exception {
		final StringBuilder s = new StringBuilder();
		final Container c = ((GuiLeds) m.getGUI()).getContentPane();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				junta(c, s);
			}
		});
		return s.toString();
	}

	private static void junta(Container c, StringBuilder s) {
		for (Component k : c.getComponents()) {
			if (k instanceof JRadioButton) {
				JRadioButton led = (JRadioButton) k;
				// A disabled led stands for Z.
				s.append(!led.isEnabled() ? 'Z' : led.isSelected() ? '1' : '0');
			} else if (k instanceof Container) {
				junta((Container) k, s);
			}
		}
	}

	@Test
	public void propriedadesMudamONomeNoEditorEACacheFicaAoGuardarEAbrir() throws Exception {
		ModulePepe pepe = new ModulePepe("", "0@20+1+2+1+1");
		circuit.addModule(pepe);
		Module no = new Module();
		Hashtable args = new Hashtable();
		args.put("SimModule", pepe);
		args.put("Coordenadas", new Point(10, 10));
		// Initialising the editor Module with these two keys creates the GModule whose name label
		// is checked below.
		no.initialize(args);

		GuiPepeProperties dialogo = (GuiPepeProperties) pepe.getConfigGui();
		dialogo.setVisible(true);
		// Fields are found by the text they show. The name field shows "Pepe", and the cache size
		// field shows "0". If two fields show the same text, the first one found is used.
		campo(dialogo, "Pepe").setText("Pepe1");
		campo(dialogo, "0").setText("16");
		((AbstractButton) procura(dialogo.getContentPane(), AbstractButton.class, "Ok")).doClick();
		dialogo.dispose();
		// The name label is private to GModule and is read by reflection.
		Field nome = GModule.class.getDeclaredField("_moduleName");
		nome.setAccessible(true);
		assertEquals("Pepe1", ((FigText) nome.get(no.getGModule())).getText());

		StringWriter texto = new StringWriter();
		// The circuit is saved to text and loaded into a new circuit. This checks that the name
		// and cache size survive the file format.
		circuit.save(new PrintWriter(texto));
		SCompoundModule aberto = new SCompoundModule("c", null);
		aberto.load(new StreamTokenizer(new StringReader(texto.toString())));
		ModulePepe lido = (ModulePepe) aberto.getModules()[0];
		assertEquals(16, lido.getCacheSize());
		assertEquals("Pepe1", lido.getName());
	}

	@Test
	public void propriedadesComUmTempoQueNaoEInteiroNaoMudamNadaEODialogoFicaAberto() throws Exception {
		ModulePepe pepe = new ModulePepe("", "0@20+1+2+1+1");
		circuit.addModule(pepe);
		GuiPepeProperties dialogo = (GuiPepeProperties) pepe.getConfigGui();
		dialogo.setVisible(true);
		campo(dialogo, "0").setText("16");
		// A non-integer time makes Ok reject the whole dialog. The cache size set to 16 just above
		// must stay 0.
		campo(dialogo, "2").setText("x");
		((AbstractButton) procura(dialogo.getContentPane(), AbstractButton.class, "Ok")).doClick();
		boolean aberto = dialogo.isVisible();
		dialogo.dispose();
		assertEquals(0, pepe.getCacheSize());
		assertTrue(aberto);
	}

	/** O campo de texto do diálogo que mostra o texto dado */
	private static JTextField campo(Container c, String texto) {
		for (Component k : c.getComponents()) {
			if (k instanceof JTextField && texto.equals(((JTextField) k).getText()))
				return (JTextField) k;
			if (k instanceof Container) {
				JTextField r = campo((Container) k, texto);
				if (r != null)
					return r;
			}
		}
		return null;
	}

	/** O PEPE no circuito ligado a um banco de memória de 64K sempre seleccionado; devolve o banco */
	private ModuleMemoryBankCsRdWr ligaAMemoria(ModulePepe pepe) throws Exception {
		ModuleMemoryBankCsRdWr ram = new ModuleMemoryBankCsRdWr("", "16@2");
		circuit.addModule(pepe);
		circuit.addModule(ram);
		connect(pepe, "A15-A0", ram, "A15..A0");
		connect(pepe, "BA", ram, "BA");
		connect(pepe, "DATA_P", ram, "DATA_P");
		connect(pepe, "DATA_I", ram, "DATA_I");
		connect(pepe, "RD", ram, "RD");
		connect(pepe, "WR", ram, "WR");
		port(ram, "CS").setPort2Gnd();
		port(pepe, "RESET").setPort2Vcc();
		return ram;
	}

	/** PEPE ligado a um banco de memória: compila o texto e corre até ao breakpoint em fim */
	private ModuleMemoryBankCsRdWr correPepe(ModulePepe pepe, String texto, int fim) throws Exception {
		ModuleMemoryBankCsRdWr ram = ligaAMemoria(pepe);
		sim.setCircuit(circuit);
		sim.reset();
		Gui gui = compila(pepe, texto);
		breakpoint(gui, fim);
		clica(gui, "Start");
		// 12 instructions of 2 bytes put fim at 18h.
		assertEquals(fim, pepe.getIP());
		return ram;
	}

	@Test(timeout = 60000)
	public void somaAoSPGuardaSPIndexadoEOBorrowDe8000hMenos1() throws Exception {
		ModulePepe pepe = new ModulePepe("", "0@20+1+2+1+1");
		ModuleMemoryBankCsRdWr ram = correPepe(pepe, "\tMOVL\tR0, 0\n"
				+ "\tMOVH\tR0, 10H\n"
				+ "\tMOV\tSP, R0\n"
				+ "\tMOVL\tR1, 2\n"
				+ "\tADD\tSP, R1\n"
				+ "\tMOVL\tR3, 0\n"
				+ "\tMOVH\tR3, 1\n"
				+ "\tMOVL\tR4, 2\n"
				+ "\tMOV\t[R3+R4], SP\n"
				+ "\tMOVL\tR5, 0\n"
				+ "\tMOVH\tR5, 80H\n"
				+ "\tSUB\tR5, 1\n"
				+ "fim:\tJMP\tfim\n", 0x18);
		// SP = 1000h + 2, guardado em 102h; 8000h - 1 = 7FFFh sem borrow (C = 0) e com V
		assertEquals(0x1002, pepe.getSP());
		assertEquals(0x10, ram.getValueAt(0x102));
		// The SP value 1002h is stored high byte first: 10h at 102h, then 02h at 103h.
		assertEquals(0x02, ram.getValueAt(0x103));
		assertEquals(0x7FFF, pepe.getREG(5));
		assertEquals(0, pepe.getFlags() & ModulePepe.fC);
	}

	/** Corre o Crepe até o PC chegar a fim */
	private void correCrepe(ModuleCrepe crepe, String texto, int fim) throws Exception {
		circuit.addModule(crepe);
		sim.setCircuit(circuit);
		sim.reset();
		compila(crepe, texto);
		correAte(crepe, fim);
		assertEquals(fim, crepe.getIP());
	}

	/** Passos do simulador até o PC do Crepe chegar a fim */
	private void correAte(ModuleCrepe crepe, int fim) throws Exception {
		// The PC is polled after each finished step. The loop gives up after 20000 steps without
		// failing here, so callers check the PC afterwards.
		for (int i = 0; i < 20000 && crepe.getIP() != fim; i++) {
			sim.step();
			sim.waitIdle();
		}
	}

	@Test(timeout = 60000)
	public void crepeSWESaltaParaARotinaDaTabelaEOBorrowDe8000hMenos1() throws Exception {
		ModuleCrepe crepe = new ModuleCrepe("", "16@1");
		// a entrada 3 da tabela em 200h tem a rotina em 40h
		correCrepe(crepe, "\tMOVL\tR0, 0\n"
				+ "\tMOVH\tR0, 10H\n"
				+ "\tMOV\tSP, R0\n"
				+ "\tMOVL\tR6, 0\n"
				+ "\tMOVH\tR6, 80H\n"
				+ "\tSUB\tR6, 1\n"
				+ "\tMOV\tR7, RE\n"
				+ "\tMOVL\tR1, 0\n"
				+ "\tMOVH\tR1, 2\n"
				+ "\tMOV\tBTE, R1\n"
				+ "\tMOVL\tR2, 40H\n"
				+ "\tMOV\t[R1+6], R2\n"
				+ "\tSWE\t3\n"
				+ "fim:\tJMP\tfim\n"
				+ "\tPLACE\t40H\n"
				+ "rotina:\tMOVL\tR5, 5AH\n"
				+ "espera:\tJMP\tespera\n", 0x42);
		assertEquals(0x5A, crepe.getREG(5));
		assertEquals(0x7FFF, crepe.getREG(6));
		// R7 holds RE copied right after the SUB, so its C bit is the borrow of 8000h - 1, which
		// must be 0.
		assertEquals(0, crepe.getREG(7) & ModuleCrepe.fC);
	}
}
