// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.presentation;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/** A figure made of other figures; its bounds are the union of theirs, and moving it moves them. */
public class FigGroup extends Fig {

	private final List<Fig> figs = new ArrayList<Fig>();

	public FigGroup() {
	}

	public void addFig(Fig fig) {
		figs.add(fig);
		fig.setGroup(this);
		damage();
	}

	/** The topmost member figure that touches r, or null. */
	public Fig hitFig(Rectangle r) {
		for (int i = figs.size() - 1; i >= 0; i--) {
			if (figs.get(i).hit(r))
				return figs.get(i);
		}
		return null;
	}

	public boolean hit(Rectangle r) {
		return hitFig(r) != null;
	}

	public Rectangle getBounds() {
		if (figs.isEmpty())
			return new Rectangle(_x, _y, 0, 0);
		Rectangle r = figs.get(0).getBounds();
		for (Fig f : figs)
			r.add(f.getBounds());
		return r;
	}

	public void translateImpl(int dx, int dy) {
		_x += dx;
		_y += dy;
		for (Fig f : figs)
			f.translateImpl(dx, dy);
	}

	public void paint(Graphics g) {
		for (Fig f : figs)
			f.paint(g);
	}
}
