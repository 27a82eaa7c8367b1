package ist.ac.simulador.confguis;

import ist.ac.simulador.gef.Module;
import ist.ac.simulador.gef.Port;
import ist.ac.simulador.nucleo.SElement;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SPort;

import javax.swing.JFrame;

/**
 * Base das janelas de configuração de um elemento do simulador (módulo ou
 * porto). Cada janela lê o elemento em update(), que corre sempre que a janela
 * é mostrada.
 */
public abstract class ConfigGui extends JFrame {

	/**
	 * Elemento do simulador configurado por esta janela
	 */
	private SElement element = null;

	public ConfigGui() {
		super();
	}

	public void setElement(SElement element) {
		this.element = element;
	}

	public SElement getElement() {
		return element;
	}

	/**
	 * Actualiza os campos da janela a partir do elemento
	 */
	public abstract void update();

	/**
	 * Ao mostrar a janela, os campos são lidos do elemento e cada porto do
	 * módulo recebe a sua janela de configuração
	 */
	@Override
	public void setVisible(boolean b) {
		if (b && element != null) {
			if (element instanceof SModule) {
				Object[] ports = ((SModule) element).getPorts();
				// Ports still without a dialog get a GuiPortProperties, which the subclasses' port
				// lists later open through getConfigGui().
				for (int i = 0; i != ports.length; i++) {
					SPort port = (SPort) ports[i];
					if (port.getConfigGui() == null) {
						GuiPortProperties portGui = new GuiPortProperties();
						portGui.setElement(port);
						port.setConfigGui(portGui);
					}
				}
			}
			// Runs before super.setVisible, so the fields already hold the element's values when
			// the window appears.
			update();
		}
		super.setVisible(b);
	}

	/**
	 * Leva o nome do módulo à sua figura no editor. A figura é alcançada pelos
	 * portos do módulo, cuja representação gráfica pertence ao nó do editor.
	 */
	protected void syncWithGraphicalRepresentation() {
		// Only a module's name is carried to a figure.
		if (!(element instanceof SModule))
			return;
		Object[] ports = ((SModule) element).getPorts();
		for (int i = 0; i != ports.length; i++) {
			Object port = ((SPort) ports[i]).getGUI();
			if (port instanceof Port) {
				Module module = (Module) ((Port) port).getParent();
				if (module.getGModule() != null)
					module.getGModule().setName(element.getName());
				// Stops at the first port that has a graphical Port; if no port has one, the
				// figure keeps its old name.
				return;
			}
		}
	}
}
