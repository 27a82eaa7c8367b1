package ist.ac.simulador.modules;

import ist.ac.simulador.guis.GuiScreenTxRx;
import ist.ac.simulador.nucleo.RunningEvent;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SOutPort;

import java.util.Vector;

/**
 * Terminal série: ecrã e teclado ligados por TX e RX.
 * A trama é a da UART da ModuleMUART: bit de início a 0, 8 bits de dados do menos significativo
 * para o mais significativo, dois bits de paragem a 1; TX em repouso está a 1.
 * Configuração "bits@tempo de bit"; o tempo de bit tem de ser o da MUART ligada, isto é, o
 * período do seu relógio vezes o nibble do RCU (16 quando o nibble é 0): "8@160" serve uma
 * MUART "8@10" com o RCU a 0.
 */
public class ModuleScreenTxRx extends SModule {

	private SOutPort tx;
	private SInPort rx;

	/** Caracteres teclados à espera de envio; a janela acrescenta, o simulador retira */
	private Vector porEnviar;
	private boolean aEnviar;
	private boolean aReceber;
	private boolean firstTime;

	public ModuleScreenTxRx(String name, String config) {
		super(name.equals("") ? "Terminal" : name, config);
		GuiScreenTxRx gui = new GuiScreenTxRx();
		try {
			gui.setBaseElement(this);
			setGUI(gui);
		} catch (Exception e) {
		}
		reset();
	}

	public void setPorts() throws SException {
		addPort(tx = new SOutPort("TX", 1));
		addPort(rx = new SInPort("RX", 1));
	}

	public void update() throws SException {
		if (firstTime) {
			firstTime = false;
			// TX is set to its idle level 1 once after each reset.
			tx.setDelayedSignalValue(1, 0);
		}
		// RX a 0 fora de uma trama é o bit de início; o primeiro bit de dados é lido a meio, um
		// tempo de bit e meio depois
		if (!aReceber && rx.getSignalValue() == 0) {
			aReceber = true;
			// For example delay 160 gives 240, the middle of data bit 0.
			onTime(new Recepcao(), delay + delay / 2);
		}
		if (!aEnviar && !porEnviar.isEmpty()) {
			// One character is sent per frame. FimEnvio allows the next one to go.
			int c = ((Integer)porEnviar.remove(0)).intValue();
			aEnviar = true;
			tx.setDelayedSignalValue(0, 0);
			for (int i = 0; i < 8; i++)
				tx.setDelayedSignalValue((c >> i) & 1, (i + 1) * delay);
			tx.setDelayedSignalValue(1, 9 * delay);
			// The frame takes 11 bit times: 1 start bit, 8 data bits and 2 stop bits.
			onTime(new FimEnvio(), 11 * delay);
		}
	}

	/**
	 * Chamado pela janela, no thread do Swing, quando se tecla um caracter.
	 */
	public void sendChar(char c) {
		// Only the low 8 bits of the character are queued.
		porEnviar.add(Integer.valueOf(c & 0xFF));
		setModified();
	}

	public void reset() {
		super.reset();
		// A new queue drops any characters still waiting to be sent.
		porEnviar = new Vector();
		aEnviar = false;
		aReceber = false;
		firstTime = true;
		if (getGUI() != null)
			((GuiScreenTxRx)getGUI()).reset();
	}

	/**
	 * Fim dos dois bits de paragem: pode seguir o caracter seguinte.
	 */
	class FimEnvio extends RunningEvent {
		protected void perform() {
			aEnviar = false;
			setModified();
		}
	}

	/**
	 * Lê os 8 bits de dados a meio dos seus tempos; a meio do primeiro bit de paragem o
	 * caracter vai para a janela e espera-se o bit de início seguinte.
	 */
	class Recepcao extends RunningEvent {
		int bits = 0;
		int valor = 0;

		protected void perform() {
			// After 8 bits this run falls in the middle of the first stop bit. aReceber goes false
			// so that the next 0 starts a new frame.
			if (bits == 8) {
				aReceber = false;
				((GuiScreenTxRx)getGUI()).getUpdateMsg(valor).execute();
				return;
			}
			try {
				// Bits arrive least significant first, so bit n goes to position n.
				valor |= (rx.getSignalValue() & 1) << bits;
			} catch (SException ex) {
				dbgErrorMsg(ex.toString());
			}
			bits++;
			onTime(this, delay);
		}
	}
}
