// Stand-in for the train mock-up (the AVR boards at the far end of MockupController's serial
// line), written for this project from the commands that modules/train/MockupController sends and
// the replies that MockupMessageBroker and CommandFactory read; it is not the mock-up's firmware.
// It keeps each train's speed and light; a moving train crosses the next sensor of a ring of 12
// (groups 0 and 1, positions 0..5) after DISTANCE / |speed| ticks of 100 ms, and that sends an
// event. Nothing is pressed on its keypad, buttons or levers, and both speed sliders are centred.
// Run: java ist.ac.simulador.standins.TrainMockup <device>, e.g. one end of a socat pty pair.
package ist.ac.simulador.standins;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class TrainMockup implements Runnable {

	private static final String EVENT = "AVRs_Avisos_ComboioDetectado";
	private static final int NTRAINS = 16;
	private static final int NSENSORS = 12;
	private static final int SENSORS_PER_GROUP = 6;
	/** Speed units between two sensors: at speed 28 a train takes 10 ticks, 1 s. */
	private static final int DISTANCE = 280;
	private static final int TICK = 100;

	private InputStream in;
	private OutputStream out;
	private Timer timer = new Timer(true);

	// Indexed by the train number on the wire, 1..NTRAINS
	private int[] speed = new int[NTRAINS + 1];
	private boolean[] light = new boolean[NTRAINS + 1];
	/** The train runs between sensor segment[t] and the next one */
	private int[] segment = new int[NTRAINS + 1];
	private int[] travelled = new int[NTRAINS + 1];

	private int keyPad = 0;
	private int pushButtons = 0;
	private int toggleButtons = 0;
	private int[] slider = new int[2];

	public TrainMockup(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
		for (int t = 1; t <= NTRAINS; t++)
			segment[t] = t % NSENSORS;
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				tick();
			}
		}, TICK, TICK);
	}

	private synchronized void tick() {
		for (int t = 1; t <= NTRAINS; t++) {
			if (speed[t] == 0)
				continue;
			travelled[t] += Math.abs(speed[t]);
			if (travelled[t] < DISTANCE)
				continue;
			travelled[t] -= DISTANCE;
			int sensor;
			if (speed[t] > 0) {
				segment[t] = (segment[t] + 1) % NSENSORS;
				sensor = segment[t];
			} else {
				sensor = segment[t];
				segment[t] = (segment[t] + NSENSORS - 1) % NSENSORS;
			}
			// going forward the front (part 0) reaches the sensor first, in reverse the tail (1)
			send(EVENT, (sensor / SENSORS_PER_GROUP) + " " + (sensor % SENSORS_PER_GROUP) + " " + t
					+ " " + (speed[t] > 0 ? 0 : 1));
		}
	}

	/** Answers each command line until the line closes */
	public void run() {
		String line;
		try {
			while ((line = readLine()) != null) {
				System.out.println("mock-up << " + line);
				answer(line);
			}
		} catch (IOException e) {
			System.err.println(e);
		}
		timer.cancel();
	}

	private synchronized void answer(String line) {
		String[] w = line.split(" ");
		String command = w[0];
		String reply = "";
		if (command.equals("Ping")) {
			reply = "Pong";
		} else if (command.equals("AVRs_Comboios_ConfiguraVelocidade")) {
			speed[Integer.parseInt(w[1])] = Integer.parseInt(w[2]);
		} else if (command.equals("AVRs_Comboios_ParagemEmergencia")) {
			speed[Integer.parseInt(w[1])] = 0;
		} else if (command.equals("AVRs_Comboios_ParagemEmergenciaGlobal")) {
			for (int t = 1; t <= NTRAINS; t++)
				speed[t] = 0;
		} else if (command.equals("AVRs_Comboios_ConfiguraFuncoes")) {
			light[Integer.parseInt(w[1])] = (Integer.parseInt(w[2]) & 16) != 0;
		} else if (command.equals("Aplicacoes_InterfaceRemota_LeTeclado")) {
			reply = Integer.toString(keyPad);
		} else if (command.equals("AVRs_Pinos_LeBotoes")) {
			reply = Integer.toString(pushButtons);
		} else if (command.equals("AVRs_Pinos_LeAlavancas")) {
			reply = Integer.toString(toggleButtons);
		} else if (command.equals("AVRs_Pinos_LeRotativo")) {
			// one bit set, 1 for -3 up to 64 for +3
			reply = Integer.toString(1 << (slider[Integer.parseInt(w[1])] + 3));
		} else if (!command.equals("Aplicacoes_InterfaceRemota_Abre")
				&& !command.equals("Aplicacoes_InterfaceRemota_InsereChar")
				&& !command.equals("AVRs_Pinos_EscreveLEDs")
				&& !command.equals("AVRs_Pinos_Grupos_ConfiguraPino")) {
			return;
		}
		send(command, reply);
	}

	/** "Command: payload\n"; CommandFactory.getResult drops the space and the newline */
	private synchronized void send(String command, String payload) {
		try {
			out.write((command + ": " + payload + "\n").getBytes());
			out.flush();
		} catch (IOException e) {
			System.err.println(e);
		}
	}

	/** A line without its '\n', or null at the end of the stream */
	private String readLine() throws IOException {
		StringBuffer line = new StringBuffer();
		int c;
		while ((c = in.read()) != '\n') {
			if (c == -1)
				return null;
			line.append((char) c);
		}
		return line.toString();
	}

	public static void main(String[] args) throws IOException {
		new TrainMockup(new FileInputStream(args[0]), new FileOutputStream(args[0])).run();
	}
}
