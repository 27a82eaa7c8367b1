/*
 * Reuses ModuleElevador's ports, clock and stop logic unchanged, swapping in the GuiElevador1
 * window through the two hooks the base class calls.
 */
package ist.ac.simulador.modules;

import ist.ac.simulador.application.Gui;
import ist.ac.simulador.guis.GuiElevador1;
import ist.ac.simulador.nucleo.RunningEvent;

/**
 * O elevador da ModuleElevador, com a janela GuiElevador1.
 */
public class ModuleElevador1 extends ModuleElevador {

	public ModuleElevador1(String name, String config) {
		super(name, config);
	}

	/**
	 * Runs from the base constructor before this class's constructor body, so it must not depend
	 * on subclass fields.
	 */
	protected Gui novaGui() {
		return new GuiElevador1();
	}

	protected RunningEvent getUpdateMsg(int data) {
		return ((GuiElevador1)getGUI()).getUpdateMsg(data);
	}
}
