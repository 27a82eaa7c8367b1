package ist.ac.simulador.application;

import ist.ac.simulador.gef.Module;
import ist.ac.simulador.gef.SimulatorGraph;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Transferência de módulos da paleta (JTree de NodeElement) para a área de
 * edição (SimulatorGraph).
 * Na árvore exporta a entrada seleccionada; no SimulatorGraph cria o módulo
 * e junta-o ao circuito da AppSimulador que contém o grafo.
 */
public class ModuleTransferHandler extends TransferHandler {

	/**
	 * Sabor dos dados transferidos: o próprio NodeElement, dentro da JVM
	 */
	public static final DataFlavor NODE_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType
			+ ";class=" + NodeElement.class.getName(), "NodeElement");

	/**
	 * Transferable com uma entrada da paleta
	 */
	static class NodeTransferable implements Transferable {
		NodeElement node;

		NodeTransferable(NodeElement node) {
			this.node = node;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { NODE_FLAVOR };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return NODE_FLAVOR.equals(flavor);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor))
				throw new UnsupportedFlavorException(flavor);
			return node;
		}
	}

	public ModuleTransferHandler() {
	}

	/**
	 * Só se copia da paleta; nada sai do grafo
	 */
	public int getSourceActions(JComponent c) {
		// Only the palette tree starts a drag. NONE for the graph means a module already placed
		// cannot be dragged out again.
		return (c instanceof JTree) ? COPY : NONE;
	}

	/**
	 * Exporta a entrada IC seleccionada na árvore (as categorias não têm classname)
	 */
	protected Transferable createTransferable(JComponent c) {
		if (!(c instanceof JTree))
			return null;
		Object sel = ((JTree) c).getLastSelectedPathComponent();
		if (!(sel instanceof DefaultMutableTreeNode))
			return null;
		Object obj = ((DefaultMutableTreeNode) sel).getUserObject();
		// Category nodes hold a NodeElement with no classname attribute, so returning null starts
		// no drag for them.
		if (!(obj instanceof NodeElement) || ((NodeElement) obj).getAttribute("classname") == null)
			return null;
		return new NodeTransferable((NodeElement) obj);
	}

	public boolean canImport(JComponent c, DataFlavor[] flavors) {
		if (!(c instanceof SimulatorGraph))
			return false;
		// One NODE_FLAVOR among the offered flavors is enough, but only a SimulatorGraph takes a
		// drop.
		for (int i = 0; i < flavors.length; i++)
			if (NODE_FLAVOR.equals(flavors[i]))
				return true;
		return false;
	}

	/**
	 * Cria o módulo a partir da entrada largada, junta-o ao grafo na posição
	 * do rato e ao circuito da aplicação
	 */
	public boolean importData(JComponent c, Transferable t) {
		if (!canImport(c, t.getTransferDataFlavors()))
			return false;
		NodeElement node;
		try {
			// With NodeTransferable this is the palette's own NodeElement, and initialize reads
			// it.
			node = (NodeElement) t.getTransferData(NODE_FLAVOR);
		} catch (Exception e) {
			// Any failure to get the data refuses the drop before a module is made, so nothing is
			// added.
			return false;
		}
		Module module = new Module();
		module.initialize(node);
		((SimulatorGraph) c).add(module);

		// Outside an AppSimulador window the module stays in the graph, but no circuit is told of
		// it.
		java.awt.Window janela = SwingUtilities.getWindowAncestor(c);
		if (janela instanceof AppSimulador)
			((AppSimulador) janela).addModule(module);
		return true;
	}
}
