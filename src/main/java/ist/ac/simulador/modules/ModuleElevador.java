package ist.ac.simulador.modules;

import ist.ac.simulador.application.Gui;
import ist.ac.simulador.guis.GuiElevador;
import ist.ac.simulador.nucleo.Alarm;
import ist.ac.simulador.nucleo.RunningEvent;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SOutPort;

/**
 * Elevador de 4 pisos, a comandar por um circuito.
 * OUT (16 bits) tem o estado dado pela janela: botões de chamada nos bits 1 a 6, botões da
 * cabina nos bits 8 a 11, sensores dos pisos 0 a 3 nos bits 12 a 15.
 * IN (16 bits) é o comando: porta aberta no bit 0, luzes dos botões nos bits 1 a 6 e 8 a 11,
 * motor a subir no bit 12, a descer no bit 13, indicador de piso nos bits 14 e 15.
 * RTC (1 bit) oscila a 1 Hz, em tempo real, enquanto a porta está aberta.
 * Configuração "bits@tempo de viagem" (os portos têm sempre 16 bits): a cabina leva o tempo de
 * viagem de um piso ao seguinte e, a passar por um piso, deixa-o ao fim de metade desse tempo.
 */
public class ModuleElevador extends SModule {

	/**
	 * Bit 12 (up) and bit 13 (down) of IN.
	 */
	private static final int MOTOR_MASK = 3 << 12;

	/** Meio período do RTC, em milissegundos */
	private static final int MEIO_PERIODO_RTC = 500;

	private SInPort inPort;
	private SOutPort outPort;
	private SOutPort rtcPort;

	private int outState;

	/** Última palavra de IN enviada à janela */
	private int lastIn;

	/** Botão de paragem premido: a janela vê o motor parado */
	private boolean parado;

	private int rtcValue;
	private RTClockEvent rtClockEvent;

	public ModuleElevador(String name, String config) {
		super(name.equals("") ? "Elevador" : name, config);
		Gui gui = novaGui();
		try {
			gui.setBaseElement(this);
			setGUI(gui);
		} catch (Exception e) {
		}
		reset();
	}

	protected Gui novaGui() {
		return new GuiElevador();
	}

	protected RunningEvent getUpdateMsg(int data) {
		return ((GuiElevador)getGUI()).getUpdateMsg(data);
	}

	public void setPorts() throws SException {
		addPort(inPort = new SInPort("IN", 16));
		addPort(outPort = new SOutPort("OUT", 16));
		addPort(rtcPort = new SOutPort("RTC", 1));
	}

	public void update() throws SException {
		// OUT and RTC are driven before IN is read, so the early return on -1 does not skip them.
		outPort.setDelayedSignalValue(outState, 1);
		rtcPort.setDelayedSignalValue(rtcValue, 1);
		int in = inPort.getSignalValue();
		if (in == -1)
			return;
		if (parado)
			in &= ~MOTOR_MASK;
		if (in != lastIn) {
			lastIn = in;
			getUpdateMsg(in).execute();
		}
	}

	public void reset() {
		super.reset();
		// With lastIn at -1, the first word from IN that is not -1 always reaches the window.
		lastIn = -1;
		parado = false;
		// startRTClock does nothing while a timer exists, so the old one has to be stopped first.
		// This also forces RTC back to 0.
		stopRTClock();
		// a janela mostra aberta a porta do piso 0: o RTC corre até ela fechar
		startRTClock();
		// a janela volta ao piso 0 e dá o estado inicial com setOutState
		if (getGUI() != null)
			((Gui)getGUI()).reset();
	}

	public int getOutState() {
		return outState;
	}

	public void setOutState(int state) {
		outState = state;
		setModified();
	}

	/**
	 * Chegada a um piso, ao fim do tempo de viagem.
	 */
	public void setDelayedSensor(RunningEvent ev) {
		onTime(ev, delay);
	}

	/**
	 * Saída do piso por onde a cabina passa sem parar.
	 */
	public void resetDelayedSensor(RunningEvent ev) {
		// Integer half. For example delay 1000 gives 500, and delay 7 gives 3.
		onTime(ev, delay / 2);
	}

	/**
	 * Enquanto o botão de paragem está premido o motor fica parado; ao largar, o comando em IN
	 * volta a valer.
	 */
	public void stopElevator(boolean pressed) {
		parado = pressed;
		setModified();
	}

	public void startRTClock() {
		// Um só temporizador: o que já corre continua
		if (rtClockEvent != null)
			return;
		rtClockEvent = new RTClockEvent();
		// The Alarm counts real milliseconds. perform re-arms the same event, so RTC toggles every
		// 500 ms, a 1 s period.
		new Alarm(MEIO_PERIODO_RTC, rtClockEvent).start();
	}

	public void stopRTClock() {
		if (rtClockEvent != null)
			rtClockEvent.disable();
		rtClockEvent = null;
		rtcValue = 0;
		setModified();
	}

	class RTClockEvent extends RunningEvent {
		protected void perform() {
			rtcValue ^= 1;
			setModified();
			new Alarm(MEIO_PERIODO_RTC, this).start();
		}
	}
}
