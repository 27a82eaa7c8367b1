package ist.ac.simulador.guis;

import ist.ac.simulador.application.GException;
import ist.ac.simulador.modules.IMemDefinition;
import ist.ac.simulador.modules.ModuleCrepe;

/**
 * Janela do ModuleCrepe: a do PEPE-16, com os registos auxiliares do microcontrolador (portos,
 * temporizadores e UART, pelos nomes de InstructionCrepe) e a sua memória interna.
 */
public class GuiCrepe extends GuiPepe {

	private HexDump memPanel = null;

	public GuiCrepe() {
		super(ModuleCrepe.class);
		// The clock source of the Crepe is chosen in its RCN register (bits 8 and 9).
		this.cbClock.setVisible(false);
	}

	@Override
	public void setParent(Object parent) throws GException {
		super.setParent(parent);
		// The memory view needs the simulator for its breakpoints, so it is made once here.
		if(this.memPanel == null) {
			// The element is cast to IMemDefinition, so the module this window shows must
			// implement it as well as IPepe.
			this.memPanel = new HexDump((IMemDefinition) this.element, this.simulator);
			this.addPane("Memory", this.memPanel);
		}
	}

	@Override
	public void wake() {
		super.wake();
		// Before setParent there is no memory view, so only the registers are refreshed.
		if(this.memPanel != null) {
			this.memPanel.wake();
		}
	}

	/**
	 * Reading RDU1 or RDU2 through getAuxReg takes the received byte, so the window peeks.
	 */
	@Override
	protected int getAuxReg(int i) {
		return ((ModuleCrepe) this.element).peekAuxReg(i);
	}
}
