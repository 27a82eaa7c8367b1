package ist.ac.simulador.gef;

import ist.ac.simulador.application.ModuleTransferHandler;

import java.awt.Point;

import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.DefaultGraphModel;
import org.tigris.gef.graph.presentation.JGraph;

/**
 * <p/> A SimulatorGraph is responsible with adding modules to the editor
 * canvas.<br/> When a module is added, it adds the module as a node in the
 * graph model and places the module's figure at the mouse position.<br/>
 * An example of use:
 * 
 * <pre>
 * 	SimulatorGraph simulatorGraph = new SimulatorGraph(graph);
 * 	simulatorGraph.add(module);
 * 	simulatorGraph.add(module2);
 * 	simulatorGraph.add(moduleX);
 * </pre>
 * 
 */
public class SimulatorGraph extends JGraph {

	public SimulatorGraph() {
		super();
		init();
	}

	public SimulatorGraph(GraphModel graphModel) {
		super(graphModel);
		init();
	}

	/**
	 * Installs the transfer handler that accepts modules dropped onto the canvas.
	 */
	private void init() {
		setTransferHandler(new ModuleTransferHandler());
	}

	/**
	 * The module is added to the model before it is positioned, so its GModule must already exist.
	 * getMousePosition returns null when the pointer is outside the component, which makes this
	 * throw NullPointerException.
	 */
	public void add(Module module) {
		((DefaultGraphModel) getEditor().getGraphModel()).addNode(module);
		Point mouse = this.getMousePosition();
		if (mouse == null) mouse = module.getGModule().getLocation();
		module.getGModule().setX((int)mouse.getX());
		module.getGModule().setY((int)mouse.getY());
	}

	
	/**
	 * Removes every edge and node from the graph model (so the listeners hear of each), then
	 * everything left in the editor's layers.
	 */
	public void clear() {
		DefaultGraphModel gm = (DefaultGraphModel) getEditor().getGraphModel();
		for (Object edge : gm.getEdges())
			gm.removeEdge(edge);
		for (Object node : gm.getNodes())
			gm.removeNode(node);
		getEditor().getLayerManager().removeAll();
	}

	
}
