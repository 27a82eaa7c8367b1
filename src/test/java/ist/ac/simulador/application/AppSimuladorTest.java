package ist.ac.simulador.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ist.ac.simulador.gef.Connection;
import ist.ac.simulador.gef.Module;
import ist.ac.simulador.gef.Port;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SOutPort;
import ist.ac.simulador.nucleo.SPort;

import java.awt.datatransfer.Transferable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A janela principal arranca; módulos largados da paleta e ligados por um fio
 * simulam-se em conjunto.
 */
public class AppSimuladorTest {

	private AppSimulador app;

	@Before
	public void abre() throws Exception {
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
		assertEquals(2, app.circuito.getModules().length);

		final Port saida = porto(and, SOutPort.class);
		final Port entrada = porto(not, SInPort.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// as entradas do AND ficam a 1 (VCC)
				for (Iterator it = and.getPorts().iterator(); it.hasNext();) {
					SPort p = ((Port) it.next()).getSPort();
					if (p instanceof SInPort)
						p.setPort2Vcc();
				}
				assertNotNull(app.graphModel.connect(saida, entrada));
				app.setModoDesign(false);
				app.runEvents();
			}
		});
		app.simulador.waitIdle();

		assertSame(saida.getSPort().getConnection(), entrada.getSPort().getConnection());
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
				app.graphModel.removeEdge(fio);
				assertNull(entrada.getSPort().getConnection());
				app.graphModel.removeNode(not);
			}
		});
		assertEquals(1, app.circuito.getModules().length);
	}

	/**
	 * Põe no editor a entrada da paleta com esse nome, com as chamadas que o
	 * arrastar da árvore e o largar no editor fazem
	 */
	private Module largaModulo(final String nome) throws Exception {
		final Module[] novo = new Module[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTree tree = app.getXTree();
				DefaultMutableTreeNode no = procura((DefaultMutableTreeNode) tree.getModel().getRoot(), nome);
				tree.setSelectionPath(new TreePath(no.getPath()));
				Transferable t = ((ModuleTransferHandler) tree.getTransferHandler()).createTransferable(tree);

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
		for (Enumeration e = raiz.depthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode no = (DefaultMutableTreeNode) e.nextElement();
			if (nome.equals(((NodeElement) no.getUserObject()).getAttribute("name")))
				return no;
		}
		throw new AssertionError("paleta sem " + nome);
	}

	private static Port porto(Module m, Class tipo) {
		for (Iterator it = m.getPorts().iterator(); it.hasNext();) {
			Port p = (Port) it.next();
			if (tipo.isInstance(p.getSPort()))
				return p;
		}
		throw new AssertionError(m.getSModule().getName() + " sem porto " + tipo.getName());
	}
}
