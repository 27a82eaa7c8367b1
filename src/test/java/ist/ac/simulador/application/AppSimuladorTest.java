/*
 * Tests the simulator's main window through the same calls its controls make. Before each test the
 * window is opened on the Swing thread, and it is disposed after. Most tests drop palette modules
 * into the editor through the drag-and-drop transfer handlers and wire ports through the graph
 * model. They then leave design mode, run the simulator from the Swing thread, wait for it to go
 * idle from the test thread and check signal values. Helpers search component trees by text or
 * type, and describe the editor as a string so a saved circuit can be compared with its reopened
 * copy.
 */
package ist.ac.simulador.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ist.ac.simulador.gef.Connection;
import ist.ac.simulador.gef.GModule;
import ist.ac.simulador.gef.Module;
import ist.ac.simulador.modules.ModuleClock;
import ist.ac.simulador.modules.ModuleOutput;
import ist.ac.simulador.gef.Port;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SOutPort;
import ist.ac.simulador.nucleo.SPort;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.tigris.gef.presentation.FigText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A janela principal arranca; módulos largados da paleta e ligados por um fio
 * simulam-se em conjunto.
 */
public class AppSimuladorTest {

	/**
	 * Created and disposed on the Swing thread for every test; the tests read its package-visible
	 * fields directly.
	 */
	private AppSimulador app;

	@Before
	public void abre() throws Exception {
		// invokeAndWait makes sure the window exists and is visible before the test body starts.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				app = new AppSimulador();
				app.setVisible(true);
			}
		});
	}

	@After
	public void fecha() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				app.dispose();
			}
		});
	}

	@Test
	public void aSaidaDoANDChegaAEntradaDoNOT() throws Exception {
		final Module and = largaModulo("AND");
		final Module not = largaModulo("NOT");
		// Each drop adds exactly one simulated module, so two drops give two.
		assertEquals(2, app.circuito.getModules().length);

		final Port saida = porto(and, SOutPort.class);
		final Port entrada = porto(not, SInPort.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// as entradas do AND ficam a 1 (VCC)
				for (Iterator it = and.getPorts().iterator(); it.hasNext();) {
					// Only input ports are tied to VCC; the output is left for the AND to drive.
					SPort p = ((Port) it.next()).getSPort();
					if (p instanceof SInPort)
						p.setPort2Vcc();
				}
				// The test requires the graph model to accept the wire, so connect must not return
				// null.
				assertNotNull(app.graphModel.connect(saida, entrada));
				// Leaving design mode comes before runEvents so the pending events are processed
				// as a simulation.
				app.setModoDesign(false);
				app.runEvents();
			}
		});
		// waitIdle runs outside the Swing thread, after invokeAndWait returns, so the event thread
		// is never blocked while the simulator finishes.
		app.simulador.waitIdle();

		// Both ports must share one simulator connection, showing that the graph edge also created
		// a simulation wire.
		assertSame(saida.getSPort().getConnection(), entrada.getSPort().getConnection());
		// With both AND inputs at 1 the AND outputs 1, and the NOT input sees that 1.
		assertEquals(1, entrada.getSPort().getSignalValue());
	}

	@Test
	public void apagarFiosEModulosTiraOsDoCircuito() throws Exception {
		final Module and = largaModulo("AND");
		final Module not = largaModulo("NOT");
		final Port saida = porto(and, SOutPort.class);
		final Port entrada = porto(not, SInPort.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Connection fio = (Connection) app.graphModel.connect(saida, entrada);
				assertNotNull(fio.getSConnection());
				// Removing the edge must also detach the simulation wire from the port.
				app.graphModel.removeEdge(fio);
				assertNull(entrada.getSPort().getConnection());
				app.graphModel.removeNode(not);
			}
		});
		// Removing the NOT node leaves only the AND in the circuit.
		assertEquals(1, app.circuito.getModules().length);
	}

	@Test(timeout = 20000)
	public void circuitoGuardadoEAbertoFicaIgualEDaAMesmaSaida() throws Exception {
		final Module and = largaModulo("AND");
		final Module not = largaModulo("NOT");
		final File f = File.createTempFile("circuito", ".cir");
		f.deleteOnExit();
		// A two-slot array lets the anonymous Runnables, which can only capture final locals,
		// store the descriptions taken before saving and after reopening.
		final String[] descricao = new String[2];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ligaANDaNOT(and, not);
				Connection fio = (Connection) app.graphModel.getEdges().get(0);
				// A bend point is inserted at index 1, so the file must keep wire points for the
				// two descriptions to match.
				fio.getGConnection().insertPoint(1, 220, 160);
				descricao[0] = descreve();
				assertTrue(app.guarda(f));
				// Saving records the file path under AppConfig/CurrentArch.
				assertEquals(f.getPath(), app.getConfig().get("AppConfig", "CurrentArch"));
			}
		});
		// The AND with inputs at 1 gives 1, so the NOT gives 0.
		assertEquals(0, saidaDoNOT());

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Returns to design mode before opening, since saidaDoNOT left execution mode on.
				app.setModoDesign(true);
				assertTrue(app.abre(f));
				descricao[1] = descreve();
				// The title must not end with an asterisk right after the file is opened.
				assertFalse(app.getTitle().endsWith("*"));
			}
		});
		assertEquals(descricao[0], descricao[1]);
		assertEquals(0, saidaDoNOT());
	}

	@Test(timeout = 20000)
	public void breakpointNoValorDoFioParaORun() throws Exception {
		final Module and = largaModulo("AND");
		final Module not = largaModulo("NOT");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ligaANDaNOT(and, not);
				// um click a meio do fio selecciona-o
				Point[] p = ((Connection) app.graphModel.getEdges().get(0)).getGConnection().getPoints();
				// Clicks the midpoint of the wire's first segment; for example, points (40,60) and
				// (320,210) give (180,135).
				clica((p[0].x + p[1].x) / 2, (p[0].y + p[1].y) / 2);
				// The breakpoint triggers when the selected wire's value is EQUAL to 1.
				app.cbComparacao.setSelectedIndex(ValueBreakpoint.EQUAL);
				app.tfValor.setText("1");
				app.bAdicionaBreakpoint.doClick();
				assertEquals(1, app.getBreakPointListModel().size());
				app.setModoDesign(false);
				app.run();
			}
		});
		app.simulador.waitIdle();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The run must stop at instant 5, and the message must name the breakpoint that is
				// stored in the list.
				assertEquals(5, app.simulador.getTime());
				assertTrue(app.taMensagens.getText().contains(
						"Paragem no instante 5: " + app.getBreakPointListModel().get(0)));
				app.lBreakpoints.setSelectedIndex(0);
				app.bRemoveBreakpoint.doClick();
				assertEquals(0, app.getBreakPointListModel().size());
			}
		});
	}

	@Test(timeout = 20000)
	public void opcoesEditamAConfiguracaoDaAplicacao() throws Exception {
		// invokeLater is used so the test thread is not held while the click opens the dialog; the
		// dialog is then found by polling.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				app.miConfiguracao.doClick();
			}
		});
		Window dialogo = null;
		// Polls every 50 ms until an AppConfigDlg is showing; the 20 s test timeout bounds this
		// loop.
		while (dialogo == null) {
			Thread.sleep(50);
			Window[] janelas = Window.getWindows();
			for (int i = 0; i < janelas.length; i++)
				if (janelas[i] instanceof AppConfigDlg && janelas[i].isShowing())
					dialogo = janelas[i];
		}
		assertSame(app, dialogo.getOwner());
		final Container conteudo = (Container) dialogo;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The field is found by the RootPath value it currently shows, taking the first
				// match in depth-first order.
				JTextField raiz = (JTextField) procura(conteudo, app.getConfig().get("AppConfig", "RootPath"));
				raiz.setText("/tmp/simulador");
				((AbstractButton) procura(conteudo, "OK")).doClick();
			}
		});
		assertEquals("/tmp/simulador", app.getConfig().get("AppConfig", "RootPath"));
	}

	@Test(timeout = 20000)
	public void dialogoDoModuloMudaNomeELarguraNoEditor() throws Exception {
		final Module add = largaModulo("ADD");
		// IN0 is looked up before the dialog changes the module.
		final SPort in0 = (SPort) add.getSModule().getPort("IN0");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				app.showPropertiesPanel(add.getSModule());
				Container dialogo = (Container) add.getSModule().getConfigGui();
				assertTrue(dialogo.isShowing());
				((JTextField) procura(dialogo, "ADD")).setText("Somador");
				// The combo compares items with equals, so the width must be given as an Integer.
				procuraCombo(dialogo).setSelectedItem(new Integer(4));
				((AbstractButton) procura(dialogo, "Ok")).doClick();
				assertFalse(dialogo.isShowing());
				// a janela de um porto liga a entrada a VCC
				Container porto = (Container) in0.getConfigGui();
				// The port dialog is shown explicitly before it is used.
				porto.setVisible(true);
				procuraCombo(porto).setSelectedItem("VCC");
				((AbstractButton) procura(porto, "Ok")).doClick();
			}
		});
		// With 4 bits, VCC on IN0 reads 15, which is 2^4 - 1, all four bits set.
		assertEquals(15, in0.getSignalValue());
		assertEquals("Somador", add.getSModule().getName());
		assertEquals(4, in0.getBits());
		assertEquals(4, ((SPort) add.getSModule().getPort("OUT")).getBits());
		// Reflection reads GModule's private _moduleName figure to check that the editor label
		// follows the rename.
		Field texto = GModule.class.getDeclaredField("_moduleName");
		texto.setAccessible(true);
		assertEquals("Somador", ((FigText) texto.get(add.getGModule())).getText());
	}

	@Test(timeout = 20000)
	public void propriedadesDosPortosComTextoQueNaoENumeroNaoMudamNenhumPorto() throws Exception {
		final Module ula = largaModulo("ULA");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// a ULA nao tem janela de configuracao: abre a dos portos
				app.showPropertiesPanel(ula.getSModule());
				Window[] janelas = Window.getWindows();
				int abertas = 0;
				for (int i = 0; i < janelas.length; i++)
					if (janelas[i] instanceof AppPortProperties && janelas[i].isShowing()) {
						abertas++;
						AppPortProperties portos = (AppPortProperties) janelas[i];
						// Row 0 gets a valid width and row 1 gets "x". Because the window stays
						// open after OK and BUSA keeps 16 bits, the valid row is not applied
						// either.
						portos.fields[0][0].setText("8");
						portos.fields[1][0].setText("x");
						((AbstractButton) procura(portos, "OK")).doClick();
						assertTrue(portos.isShowing());
						portos.dispose();
					}
				// Exactly one port window must have opened.
				assertEquals(1, abertas);
			}
		});
		assertEquals(16, ((SPort) ula.getSModule().getPort("BUSA")).getBits());
	}

	@Test(timeout = 20000)
	public void botaoPremidoNaJanelaChegaASaida() throws Exception {
		final Module botoes = largaModulo("PushButtons");
		final Module saida = largaModulo("Output");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				assertNotNull(app.graphModel.connect(porto(botoes, SOutPort.class), porto(saida, SInPort.class)));
				app.setModoDesign(false);
				app.showGui(botoes.getSModule());
				Container janela = (Container) botoes.getSModule().getGUI();
				assertTrue(janela.isShowing());
				// os botões estão da esquerda (bit 7) para a direita (bit 0)
				List lista = new java.util.ArrayList();
				botoesDe(janela, lista);
				assertEquals(8, lista.size());
				// Of 8 buttons ordered from bit 7 down to bit 0, index 5 is bit 2 (7 - 5), so
				// pressing it should give 4 (1 << 2).
				Component bit2 = (Component) lista.get(5);
				// A synthetic left-button press is sent straight to the button component.
				bit2.dispatchEvent(new MouseEvent(bit2, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						InputEvent.BUTTON1_DOWN_MASK, 1, 1, 1, false, MouseEvent.BUTTON1));
				app.runEvents();
			}
		});
		app.simulador.waitIdle();
		assertEquals(4, ((ModuleOutput) saida.getSModule()).getValue());
	}

	/**
	 * Collects JButtons depth-first in component order; buttons are added but not searched inside.
	 */
	private static void botoesDe(Container c, List lista) {
		Component[] filhos = c.getComponents();
		for (int i = 0; i < filhos.length; i++) {
			if (filhos[i] instanceof JButton)
				lista.add(filhos[i]);
			else if (filhos[i] instanceof Container)
				botoesDe((Container) filhos[i], lista);
		}
	}

	/**
	 * Returns the first JComboBox found depth-first, or null.
	 */
	private static JComboBox procuraCombo(Container c) {
		Component[] filhos = c.getComponents();
		for (int i = 0; i < filhos.length; i++) {
			if (filhos[i] instanceof JComboBox)
				return (JComboBox) filhos[i];
			if (filhos[i] instanceof Container) {
				JComboBox achado = procuraCombo((Container) filhos[i]);
				if (achado != null)
					return achado;
			}
		}
		return null;
	}

	@Test(timeout = 20000)
	public void relogioRapidoNaoEncheAsJanelas() throws Exception {
		final Module relogio = largaModulo("Clock");
		final Module saida = largaModulo("Output");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				assertNotNull(app.graphModel.connect(porto(relogio, SOutPort.class), porto(saida, SInPort.class)));
				app.setModoDesign(false);
				((ModuleClock) relogio.getSModule()).start();
				app.run();
			}
		});
		// Lets the clock run for about 2 s of real time.
		Thread.sleep(2000);
		// a thread do Swing responde logo ao Stop
		long antes = System.currentTimeMillis();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				app.stop();
			}
		});
		// Stop must get through the Swing thread in under 2 s, showing that the clock's updates
		// did not flood the event queue.
		assertTrue(System.currentTimeMillis() - antes < 2000);
		app.simulador.waitIdle();
		// The simulation must have advanced past 1000 time units during the run.
		assertTrue(app.simulador.getTime() > 1000);
	}

	@Test
	public void paginasDeAjudaExistemEAsLigacoesEntreElasTambem() throws Exception {
		// Holds the URL strings of pages already read.
		Set vistas = new HashSet();
		visita(ClassLoader.getSystemResource("help/index.html"), vistas);
		assertTrue(vistas.contains(ClassLoader.getSystemResource("help/modulos.html").toString()));
		assertTrue(vistas.contains(ClassLoader.getSystemResource("help/circuitos.html").toString()));
	}

	/** Lê a página e as que ela liga; falha se alguma não existir */
	private static void visita(URL pagina, Set vistas) throws Exception {
		assertNotNull(pagina);
		// add returns false for a page already seen, which stops cycles between pages that link to
		// each other.
		if (!vistas.add(pagina.toString()))
			return;
		InputStream in = pagina.openStream();
		// The \A delimiter matches only at the start of the input, so next() returns the whole
		// page.
		String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// Captures each href up to a quote or '#', so "page.html#x" gives "page.html". A link made
		// only of a fragment does not match, because at least one character is needed.
		Matcher m = Pattern.compile("href=\"([^\"#]+)").matcher(html);
		while (m.find())
			visita(new URL(pagina, m.group(1)), vistas);
	}

	/**
	 * Põe os módulos em sítios diferentes, as entradas do AND a 1 (VCC) e um fio
	 * da saída do AND à entrada do NOT
	 */
	private void ligaANDaNOT(Module and, Module not) {
		// Fixed, distinct positions keep the modules apart; descreve includes them in the
		// description.
		and.getGModule().setLocation(new Point(40, 50));
		not.getGModule().setLocation(new Point(330, 200));
		for (Iterator it = and.getPorts().iterator(); it.hasNext();) {
			SPort p = ((Port) it.next()).getSPort();
			if (p instanceof SInPort)
				p.setPort2Vcc();
		}
		assertNotNull(app.graphModel.connect(porto(and, SOutPort.class), porto(not, SInPort.class)));
	}

	/** Corre o circuito em modo de execução; devolve a saída do NOT */
	private int saidaDoNOT() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				app.setModoDesign(false);
				app.runEvents();
			}
		});
		app.simulador.waitIdle();
		for (Iterator it = app.graphModel.getNodes().iterator(); it.hasNext();) {
			Module m = (Module) it.next();
			if (m.getSModule().getName().equals("NOT"))
				return porto(m, SOutPort.class).getSPort().getSignalValue();
		}
		throw new AssertionError("circuito sem NOT");
	}

	/** Módulos (classe, nome, posição, portos e suas ligações) e fios (portos e pontos) do editor */
	private String descreve() {
		// Connections are reported by their index in this list rather than by identity, so
		// descriptions of a circuit and its reopened copy can match; an unconnected port gives -1.
		List ligacoes = Arrays.asList(app.circuito.getConnections().toArray());
		StringBuffer sb = new StringBuffer();
		for (Iterator it = app.graphModel.getNodes().iterator(); it.hasNext();) {
			Module m = (Module) it.next();
			sb.append(m.getSModule().getClass().getName() + " " + m.getSModule().getName() + " "
					+ m.getGModule().getLocation() + "\n");
			for (Iterator ip = m.getPorts().iterator(); ip.hasNext();) {
				SPort p = ((Port) ip.next()).getSPort();
				sb.append("  " + p.getName() + " bits=" + p.getBits() + " fixo=" + p.getFixedValue()
						+ " ligacao=" + ligacoes.indexOf(p.getConnection()) + " id=" + p.getStrictId() + "\n");
			}
		}
		for (Iterator it = app.graphModel.getEdges().iterator(); it.hasNext();) {
			Connection c = (Connection) it.next();
			sb.append(((Port) c.getSourcePort()).getSPort() + " - " + ((Port) c.getDestPort()).getSPort()
					+ " " + Arrays.asList(c.getGConnection().getPoints()) + "\n");
		}
		return sb.toString();
	}

	/** Carrega e larga o botão do rato nesse ponto do editor */
	private void clica(int x, int y) {
		// Press, release and click are all sent at the same point of the editor.
		int[] tipos = { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED };
		for (int i = 0; i < tipos.length; i++)
			app.simulatorGraph.dispatchEvent(new MouseEvent(app.simulatorGraph, tipos[i], System.currentTimeMillis(),
					InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/** O componente com esse texto (botão ou campo) dentro de c, ou null */
	private static Component procura(Container c, String texto) {
		// Searches depth-first and returns the first button or text field whose text equals the
		// given text.
		Component[] filhos = c.getComponents();
		for (int i = 0; i < filhos.length; i++) {
			if ((filhos[i] instanceof AbstractButton && texto.equals(((AbstractButton) filhos[i]).getText()))
					|| (filhos[i] instanceof JTextField && texto.equals(((JTextField) filhos[i]).getText())))
				return filhos[i];
			if (filhos[i] instanceof Container) {
				Component achado = procura((Container) filhos[i], texto);
				if (achado != null)
					return achado;
			}
		}
		return null;
	}

	/**
	 * Põe no editor a entrada da paleta com esse nome, com as chamadas que o
	 * arrastar da árvore e o largar no editor fazem
	 */
	private Module largaModulo(final String nome) throws Exception {
		// A one-slot array carries the new module out of the Runnable.
		final Module[] novo = new Module[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTree tree = app.getXTree();
				DefaultMutableTreeNode no = procura((DefaultMutableTreeNode) tree.getModel().getRoot(), nome);
				tree.setSelectionPath(new TreePath(no.getPath()));
				// Builds the Transferable that dragging the selected palette node would export.
				Transferable t = ((ModuleTransferHandler) tree.getTransferHandler()).createTransferable(tree);

				// The dropped module is the one node left after removing the nodes that existed
				// before the import.
				List antes = app.graphModel.getNodes();
				assertTrue(app.simulatorGraph.getTransferHandler().importData(app.simulatorGraph, t));
				List depois = app.graphModel.getNodes();
				depois.removeAll(antes);
				assertEquals(1, depois.size());
				novo[0] = (Module) depois.get(0);
			}
		});
		return novo[0];
	}

	private static DefaultMutableTreeNode procura(DefaultMutableTreeNode raiz, String nome) {
		// Walks the palette depth-first and returns the first node whose NodeElement "name"
		// attribute matches.
		for (Enumeration e = raiz.depthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode no = (DefaultMutableTreeNode) e.nextElement();
			if (nome.equals(((NodeElement) no.getUserObject()).getAttribute("name")))
				return no;
		}
		throw new AssertionError("paleta sem " + nome);
	}

	/**
	 * Returns the first port, in getPorts order, whose simulator port is of the given class.
	 */
	private static Port porto(Module m, Class tipo) {
		for (Iterator it = m.getPorts().iterator(); it.hasNext();) {
			Port p = (Port) it.next();
			if (tipo.isInstance(p.getSPort()))
				return p;
		}
		throw new AssertionError(m.getSModule().getName() + " sem porto " + tipo.getName());
	}
}
