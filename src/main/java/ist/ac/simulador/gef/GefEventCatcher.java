/*
 * Receives GEF graph, mouse, key, mode and selection events from the editor and forwards them to
 * the AppSimulador given at construction. A boolean flag, switched by setModoDesign, picks between
 * design mode (figures unlocked, editing toolbar buttons enabled, double-click opens the
 * properties panel) and the other mode (figures locked, those buttons disabled, double-click opens
 * the module's GUI, hovering a port refreshes its value). Edge events keep each Port's edge list
 * and the application's wiring in step with the graph model. Node removal resets and removes the
 * matching SModule. Every handler goes through Globals.curEditor(), so an editor must be current
 * when events arrive.
 */
package ist.ac.simulador.gef;

import ist.ac.simulador.application.AppSimulador;
import ist.ac.simulador.nucleo.SModule;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;

import javax.swing.JButton;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.tigris.gef.base.CmdDeleteFromModel;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.Globals;
import org.tigris.gef.event.GraphSelectionEvent;
import org.tigris.gef.event.GraphSelectionListener;
import org.tigris.gef.event.ModeChangeEvent;
import org.tigris.gef.event.ModeChangeListener;
import org.tigris.gef.graph.GraphEvent;
import org.tigris.gef.graph.GraphListener;
import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;

public class GefEventCatcher implements GraphListener, MouseListener, MouseMotionListener, ModeChangeListener,
		GraphSelectionListener, KeyListener {
	/**
	 * Starts as true, so a new catcher is in design mode until setModoDesign(false) is called.
	 */
	boolean modoDesign = true;


	public boolean isModoDesign() {
		return modoDesign;
	}
	public Point getPontoCoordenada() {
		return pontoCoordenada;
	}

	/**
	 * Moves the existing Point in place instead of replacing it, so a Point already obtained from
	 * getPontoCoordenada follows later moves.
	 */
	public void setPontoCoordenada(int x, int y) {
		pontoCoordenada.setLocation(x, y);
	}

	/**
	 * Last pointer position, written by mouseMoved on every move and, through it, on every drag.
	 */
	Point pontoCoordenada = new Point(0, 0);

	AppSimulador _refAppSim;

	/**
	 * The flag is stored first, but locking and toolbar changes run only when an AppSimulador
	 * reference is set. Nodes are cast to Module and edges to Connection, so the graph model must
	 * hold only those types.
	 */
	public void setModoDesign(boolean modoDesign) {
		this.modoDesign = modoDesign;
		if (this.getRefAppSim() != null) {
			if (modoDesign) {
				Iterator iter = (Globals.curEditor().getGraphModel().getNodes()
						.iterator());
				while (iter.hasNext()) {
					Module module = (Module)iter.next();
					module.getGModule().setLocked(false);
				}
				
				// Scans every toolbar component; only JButtons named as in the list are enabled,
				// and all other components keep their state.
				Object[] Cp = _refAppSim.getToolBarGef().getComponents();
				int compr = Cp.length;
				for (int i = 0; i < compr; i++) {
					if (Cp[i] instanceof JButton) {
						JButton btn = (JButton) Cp[i];
						if ((btn.getName() == "Delete")
								|| (btn.getName() == "New")
								|| (btn.getName() == "Open")
								|| (btn.getName() == "Save")
								|| (btn.getName() == "Forward")
								|| (btn.getName() == "Backward")
								|| (btn.getName() == "ToFront")
								|| (btn.getName() == "ToBack")) {
							btn.setEnabled(true);
						}
					}
				}
				
				// Connection figures are unlocked as well, so wires become editable together with
				// modules.
				Iterator it = (Globals.curEditor().getGraphModel().getEdges().iterator());
				while (it.hasNext())
					((Connection) it.next()).getGConnection().setLocked(false);
			}

			// Mirror of the design branch: locks each module figure so the layout cannot be
			// changed while not designing.
			if (!modoDesign) {
				Iterator iter = (Globals.curEditor().getGraphModel().getNodes()
						.iterator());
				while (iter.hasNext()) {
					Module module = (Module)iter.next();
					module.getGModule().setLocked(true);
				}
				
				// Disables the same named buttons that the design branch enables.
				Object[] Cp = _refAppSim.getToolBarGef().getComponents();
				int compr = Cp.length;
				for (int i = 0; i < compr; i++) {
					if (Cp[i] instanceof JButton) {
						JButton btn = (JButton) Cp[i];
						if ((btn.getName() == "Delete")
								|| (btn.getName() == "New")
								|| (btn.getName() == "Open")
								|| (btn.getName() == "Save")
								|| (btn.getName() == "Forward")
								|| (btn.getName() == "Backward")
								|| (btn.getName() == "ToFront")
								|| (btn.getName() == "ToBack")) {
							btn.setEnabled(false);
						}
					}
				}
				
				
				// Locks each connection figure too, matching the module figures locked above.
				Iterator it = (Globals.curEditor().getGraphModel().getEdges().iterator());
				while (it.hasNext())
					((Connection) it.next()).getGConnection().setLocked(true);
			}
		}
	}

	public AppSimulador getRefAppSim() {
		return _refAppSim;
	}

	public void setRefAppSim(AppSimulador refAppSim) {
		_refAppSim = refAppSim;
	}

	private static Log LOG = LogFactory.getLog(GefEventCatcher.class);

	public GefEventCatcher(AppSimulador refAppSim) {
		setRefAppSim(refAppSim);
	}

	public void mouseClicked(MouseEvent e) {
		if (LOG.isDebugEnabled())
			LOG.debug("## Mouse clicked Event");
		Globals.someFrame().addNotify();

		// Only double clicks act, and the figure under the pointer decides. A GModule opens the
		// properties panel in design mode and its GUI otherwise; a GConnection does nothing.
		if (e.getClickCount() == 2) {
			System.out.println("Apanhou 2 Clicks");
			Editor ce = Globals.curEditor();
			Fig fig = ce.hit(e.getX(), e.getY());
			if (fig instanceof GModule) {
				System.out.println("Apanhou Duplo Click num GModule");
				GModule gModule = (GModule) fig;
				SModule sModule = gModule.getModule().getSModule();
				if (isModoDesign())
					getRefAppSim().showPropertiesPanel(sModule);
				else
					getRefAppSim().showGui(sModule);
			} else if (fig instanceof GConnection) {

			}

		}

	}

	public void mousePressed(MouseEvent e) {
		if (LOG.isDebugEnabled())
			LOG.debug("## Mouse pressed Event");
		if (isModoDesign()) {
			Fig fig = Globals.curEditor().hit(e.getX(), e.getY());
			if (fig instanceof GModule) {
				Object obj = ((GModule) fig).hitFig(new Rectangle(e.getX(), e
						.getY(), 0, 0));
				if (obj instanceof GPort) {
				}
			}
		}
	}

	/**
	 * On release over a GModule, calls that figure's mouseDragged with null, so no event data
	 * reaches it. This runs in either mode.
	 */
	public void mouseReleased(MouseEvent e) {
		if (LOG.isDebugEnabled())
			LOG.debug("## Mouse released Event");

		Editor ce2 = Globals.curEditor();
		Object obj = ce2.hit(e.getPoint());
		if (obj instanceof GModule) {
			LOG.debug("Estou a largar numa GModule");

			((GModule) obj).mouseDragged(null);
		}
	}

	public void mouseEntered(MouseEvent e) {
		if (LOG.isDebugEnabled())
			LOG.debug("## Mouse Entered Event");
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Runs mouseMoved first so port values and the stored coordinate follow the drag. It then
	 * marks the application dirty only in design mode with a non-empty selection, and repaints the
	 * whole editor.
	 */
	public void mouseDragged(MouseEvent e) {
		if (LOG.isDebugEnabled())
			LOG.debug("## Mouse Dragged Event");
		mouseMoved(e);
		// moving the selection in design mode changes the circuit that Save writes
		if (isModoDesign() && !Globals.curEditor().getSelections().isEmpty())
			getRefAppSim().makeDirty();

		Globals.curEditor().damageAll();
	}

	/**
	 * Inside a GModule, a zero-size rectangle at the pointer tests for a port. Outside design
	 * mode, hovering a port asks the application to refresh that port's value. The editor repaints
	 * only when the pointer is over a GModule, but the coordinate is recorded on every move.
	 */
	public void mouseMoved(MouseEvent e) {
		if (LOG.isDebugEnabled())
			LOG.debug("## Mouse Moved Event");
		Editor editor = Globals.curEditor();
		Object obj = editor.hit(e.getPoint());
		if (obj instanceof GModule) {
			if (LOG.isDebugEnabled())
				LOG.debug("Esta numa FIGURA");
			Object obj2 = ((GModule) obj).hitFig(new Rectangle(e.getX(), e
					.getY(), 0, 0));
			if (obj2 instanceof GPort) {
				if (LOG.isDebugEnabled())
					LOG.debug("Esta num Porto");

				if (!isModoDesign())
					getRefAppSim().updatePortValue(
							((GPort) obj2).getSPort());
				editor.damageAll();
			} else
				editor.damageAll();
		}
		setPontoCoordenada((int)e.getPoint().getX(), (int)e.getPoint().getY());
	}

	public void keyTyped(KeyEvent e) {
		if (LOG.isDebugEnabled())
			LOG.debug("## Key Typed Event");
	}

	/**
	 * Backspace and Delete both run GEF's delete-from-model command, so either key deletes from
	 * the model.
	 */
	public void keyPressed(KeyEvent e) {
		if (LOG.isDebugEnabled())
			LOG.debug("## Key Pressed Event");
		if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE
				|| e.getKeyCode() == KeyEvent.VK_DELETE) {
			CmdDeleteFromModel del = new CmdDeleteFromModel();
			del.doIt();
		}
	}

	public void keyReleased(KeyEvent e) {
		if (LOG.isDebugEnabled())
			LOG.debug("## Key Released Event");
	}

	/**
	 * A new node clears the selection in the application's XTree, when that tree exists.
	 */
	public void nodeAdded(GraphEvent e) {
		if (LOG.isDebugEnabled())
			LOG.debug("## Node Added Event");
		if (getRefAppSim().getXTree() != null) {
			getRefAppSim().getXTree().clearSelection();
		}

	}

	/**
	 * The event argument must be a Connection that is also a NetEdge. The edge is added to both
	 * its source and destination Port before the application wires it and is marked dirty.
	 */
	public void edgeAdded(GraphEvent e) {
		if (LOG.isDebugEnabled())
			LOG.debug("## Edge Added Event");
		Object obj = (Object) e.getArg();

		((Port) ((Connection) obj).getDestPort()).addEdge((NetEdge) obj);
		((Port) ((Connection) obj).getSourcePort()).addEdge((NetEdge) obj);
		
		
		
		// Looks up the new edge's figure through the editor's edge renderer in the active layer,
		// then reorders it with code 1 within that layer.
		FigEdge qwer = Globals.curEditor().getGraphEdgeRenderer().getFigEdgeFor(Globals.curEditor().getGraphModel(), Globals.curEditor().getLayerManager().getActiveLayer(), obj, null);
		qwer.reorder(1, Globals.curEditor().getLayerManager().getActiveLayer());
		
		getRefAppSim().connectWire((Connection) obj);
		getRefAppSim().makeDirty();

	}

	/**
	 * Finds the GModule for the removed node through the node renderer. Its SModule is reset
	 * before the application removes it.
	 */
	public void nodeRemoved(GraphEvent e) {
		if (LOG.isDebugEnabled())
			LOG.debug("## Node Removed Event");
		GModule gModule = (GModule) Globals
				.curEditor()
				.getGraphNodeRenderer()
				.getFigNodeFor(Globals.curEditor().getGraphModel(),
						Globals.curEditor().getLayerManager().getActiveLayer(),
						e.getArg(), null);

		gModule.getModule().getSModule().reset();
		getRefAppSim().removeModule(gModule.getModule().getSModule());
	}

	/**
	 * Reverses edgeAdded: the edge leaves both Ports' edge lists and the application disconnects
	 * the wire.
	 */
	public void edgeRemoved(GraphEvent e) {
		if (LOG.isDebugEnabled())
			LOG.debug("## Edge Removed Event");
		Object obj = (Object) e.getArg();
		((Port) ((Connection) obj).getDestPort()).removeEdge((NetEdge) obj);
		((Port) ((Connection) obj).getSourcePort()).removeEdge((NetEdge) obj);
		getRefAppSim().disconnectWire((Connection) obj);
	}

	public void graphChanged(GraphEvent e) {
		if (LOG.isDebugEnabled())
			LOG.debug("## Graph Changed Event");
		Globals.curEditor().damageAll();
	}

	public void modeChange(ModeChangeEvent mce) {
		if (LOG.isDebugEnabled())
			LOG.debug("## Mode Changed Event");
		System.out.println(mce.getModes());
	}

	/**
	 * Only the first selected element matters. For example, a null or empty selection, or one led
	 * by a module, sends null so no connection value is shown.
	 */
	public void selectionChanged(GraphSelectionEvent gse) {
		if (LOG.isDebugEnabled())
			LOG.debug("## Graph Selection Changed");
		System.out.println(gse.getSelections());
		
		Object selected = (gse.getSelections() != null && gse.getSelections().size() > 0) ?  gse.getSelections().firstElement(): null;
		
		if(selected != null && selected  instanceof GConnection){
			getRefAppSim().updateConnectionValue(((GConnection)selected).getConnection().getSConnection());
		} else {
			getRefAppSim().updateConnectionValue( null);
		}
	}
}
