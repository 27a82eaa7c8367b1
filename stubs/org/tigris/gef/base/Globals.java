// Stand-in for the GEF editor library (org.tigris.gef), written for this project from the calls
// that ist.ac.simulador.gef makes; it is not the library itself.
package org.tigris.gef.base;

import java.awt.Frame;

/** The current editor: the one created or pressed on most recently. */
public class Globals {

	private static Editor curEditor;

	private static Frame someFrame;

	private Globals() {
	}

	public static Editor curEditor() {
		return curEditor;
	}

	static void setCurEditor(Editor editor) {
		curEditor = editor;
	}

	/** A hidden frame, made on first use and never shown (it needs a display). */
	public static synchronized Frame someFrame() {
		if (someFrame == null)
			someFrame = new Frame();
		return someFrame;
	}
}
