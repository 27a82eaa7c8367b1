// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.graph.presentation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

import org.tigris.gef.base.Editor;
import org.tigris.gef.graph.GraphModel;

/**
 * The drawing surface: a Swing panel that paints the figures of its Editor's active layer and
 * passes the mouse to the Editor. Coordinates on the panel are diagram coordinates.
 */
public class JGraph extends JPanel {

	private static final long serialVersionUID = 1L;

	private final Editor editor;

	public JGraph() {
		this(new DefaultGraphModel());
	}

	public JGraph(GraphModel gm) {
		super(null);
		setBackground(Color.white);
		setFocusable(true);
		editor = new Editor(gm, this);
	}

	public Editor getEditor() {
		return editor;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		editor.paint(g);
	}

	/** Large enough for every figure, so that a scroll pane can reach them all. */
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		Rectangle r = editor.getLayerManager().getActiveLayer().getBounds();
		return new Dimension(Math.max(600, r.x + r.width + 50), Math.max(400, r.y + r.height + 50));
	}
}
