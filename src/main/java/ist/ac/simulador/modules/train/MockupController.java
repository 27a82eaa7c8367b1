/*
 * Drives a train mock-up over an RXTX serial link. A constructor finds or opens a serial port and
 * pings it; on a "Pong" reply it keeps the port and sends the init command. Every request builds a
 * text command with CommandFactory, and the private send writes it through a MockupMessageBroker
 * and waits for the broker's reader thread to queue a reply, retrying on timeouts, before
 * returning the parsed result. Unsolicited event lines are queued separately by the broker and
 * read here two values per event through getTopEventInfo. Train commands address the number last
 * stored by setTrain (0 before any call), and close stops the broker and releases the port.
 */
package ist.ac.simulador.modules.train;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.NotActiveException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;

public class MockupController {
	/**
	 * Selects one of two displays; its id is sent as the first argument of the LCD write command.
	 */
	public enum LcdDisplay {
		TOP(0), BOTTOM(1);

		private int id;

		LcdDisplay(int id) {
			this.id = id;
		}

		public int getId() {
			return this.id;
		}
	}

	/**
	 * Its value picks the slider in the read command; MAXIMUM_VALUE bounds the raw one-bit reading
	 * checked in getSpeedSliderValue.
	 */
	public enum SpeedSlider {
		TOP(0), BOTTOM(1);

		private int value;

		SpeedSlider(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		static int MINIMUM_VALUE = 1;
		static int MAXIMUM_VALUE = 64;
	}

	/**
	 * Upper bound of the accepted speed range, and the divisor that scales a speed into the value
	 * sent to the mock-up.
	 */
	public static int _MAXIMUM_TRAIN_SPEED_ = 3;

	private static int MINIMUM_TRAIN_SPEED = -3;
	/**
	 * Value sent for full speed 3 or -3; it also sets the slider decoding start point, -28/7 = -4.
	 */
	private static int SPEED_MULTIPLIER = 28;

	private static int NUMBER_OF_PUSH_BUTTONS = 8;
	private static int NUMBER_OF_TOGGLE_BUTTONS = 8;
	private static int NUMBER_OF_LEDS = 8;

	/**
	 * How many times send writes a command whose reply timed out before giving up.
	 */
	private static int NUMBER_OF_TRIES = 3;

	private CommPortIdentifier portId;
	private SerialPort serialPort;

	/**
	 * Pin groups; the id is the first argument of the group pin command built in the light and
	 * track element setters.
	 */
	enum Group {
		TRAFFIC_LIGHTS(0), CROSS_ROAD_LIGHTS(1), TRACK_ELEMENTS(2), LEDS(3), PUSH_BUTTONS(
				4), TOGGLE_BUTTONS(5), SPEED_SWITCH_1(6), SPEED_SWITCH_2(7), BREADBOARD_INTERFACE(8);

		private int id;

		Group(int id) {
			this.id = id;
		}

		public int getId() {
			return this.id;
		}
	}

	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	private int train;
	private MockupMessageBroker mockupMsgBroker = null;

	/**
	 * Command names handed to CommandFactory; a port counts as the mock-up only when the ping
	 * command yields the pong text.
	 */
	private String pingStr = "Ping";
	private String pongStr = "Pong";
	private String initStr = "Aplicacoes_InterfaceRemota_Abre";

	private String writeToLcdStr = "Aplicacoes_InterfaceRemota_InsereChar";
	private String configureTrainSpeedStr = "AVRs_Comboios_ConfiguraVelocidade";
	private String configureTrainFunctionsStr = "AVRs_Comboios_ConfiguraFuncoes";
	private String stopTrainStr = "AVRs_Comboios_ParagemEmergencia";
	private String stopAllTrainsStr = "AVRs_Comboios_ParagemEmergenciaGlobal";

	private String readKeyPadStr = "Aplicacoes_InterfaceRemota_LeTeclado";
	private String readPushButtonsStr = "AVRs_Pinos_LeBotoes";
	private String readToggleButtonsStr = "AVRs_Pinos_LeAlavancas";
	private String readSpeedSlidersStr = "AVRs_Pinos_LeRotativo";
	private String writeLedsStr = "AVRs_Pinos_EscreveLEDs";
	private String writeGroupStr = "AVRs_Pinos_Grupos_ConfiguraPino";

	/**
	 * Prefix the broker uses to sort incoming lines into events rather than replies, and the
	 * command name used to parse those events.
	 */
	private String eventStr = "AVRs_Avisos_ComboioDetectado";
	/**
	 * Toggled by getTopEventInfo so that each queued event is read in two calls; reset sets it
	 * back to false.
	 */
	private boolean readFirstByteOfEvent = false;

	/**
	 * Tries each serial port in turn; isTrainInterface leaves a port open only when it answers the
	 * ping, and closes it otherwise.
	 */
	public MockupController() throws MockupIOException {
		/* Try to find the Train Mock-Up */
		try {
			@SuppressWarnings("unchecked")
			Enumeration<CommPortIdentifier> portList = CommPortIdentifier
					.getPortIdentifiers();

			System.out.println("Searching for ports..");
			while (portList.hasMoreElements()) {
				portId = portList.nextElement();
				System.out.println("Found Port: " + portId.getName());
				if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
					if (isTrainInterface(portId)) {
						System.out.println("Found Train Mock-Up!");
						// Leaving the loop here keeps the answering port and its broker open for
						// the rest of the object's life.
						break;
					}
				}
			}
		} catch (LinkageError t) {
			throw new MockupIOException(
					"Can't find RXTXcomm's dlls. You need to install them in order "
							+ "to use the Mock-Up.");
		}

		// Both streams are non-null only if a port passed the ping, because close clears them for
		// every rejected port; this also covers finding no serial ports at all.
		if (outputStream == null || inputStream == null) {
			throw new MockupIOException(
					"Couldn't find Train Mock-Up connected to any of the Serial Ports. Check "
							+ "if the cables are connected and if no other application is using the "
							+ "Serial Port.");
		}

		// The init command is sent only once a port is confirmed.
		this.init();
	}

	/**
	 * Opens only the named port, and fails with a specific message when it is missing, not serial,
	 * or not answering; a port already in use gets the last of these messages.
	 */
	public MockupController(String portName) throws MockupIOException {
		/* Try to find the Train Mock-Up */
		try {
			CommPortIdentifier commPort = CommPortIdentifier
					.getPortIdentifier(portName);
			if (commPort.getPortType() != CommPortIdentifier.PORT_SERIAL) {
				throw new MockupIOException("The Port '" + portName
						+ "' isn't a Serial Port. The Train "
						+ "Mock-Up must be connected to a Serial Port.");
			}

			if (!isTrainInterface(commPort)) {
				throw new MockupIOException("The Serial Port '" + portName
						+ "' doesn't seem to be connected "
						+ "to the Train Mock-Up. Check if the cables are connected.");
			} else {
				System.out.println("Found Train Mock-Up!");
			}
		} catch (NoSuchPortException e) {
			throw new MockupIOException("Couldn't find Serial Port '"
					+ portName + "'.");
		} catch (LinkageError t) {
			throw new MockupIOException(
					"Can't find RXTXcomm's dlls. You need to install them in order "
							+ "to use the Mock-Up.");
		}

		this.init();
	}

	/**
	 * Lists serial port names without opening any. With no serial ports the result is a one-slot
	 * array holding null, because toArray reuses the given array and writes null after the last
	 * element.
	 */
	public static String[] getSerialPortNames() throws MockupIOException {
		ArrayList<String> serialPortNames = new ArrayList<String>();

		try {
			@SuppressWarnings("unchecked")
			Enumeration<CommPortIdentifier> portList = CommPortIdentifier
					.getPortIdentifiers();
			CommPortIdentifier portId = null;

			while (portList.hasMoreElements()) {
				portId = portList.nextElement();
				if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
					serialPortNames.add(portId.getName());
				}
			}
		} catch (LinkageError t) {
			throw new MockupIOException(
					"Can't find RXTXcomm's dlls. You need to install them in order "
							+ "to use the Mock-Up.");
		}

		return serialPortNames.toArray(new String[1]);
	}

	/**
	 * Opens and configures the port, then checks that it answers "Ping" with "Pong". A port that
	 * doesn't answer is closed again, with the broker's reader thread.
	 */
	private boolean isTrainInterface(CommPortIdentifier portId)
			throws MockupIOException {
		configureInterface(portId);

		// configureInterface leaves the streams unset when the port is in use, so nothing was
		// opened and nothing needs closing.
		if (outputStream == null) {
			return false;
		}

		isAlive();

		if (isAlive() == false) {
			close();
			return false;
		}

		return true;
	}

	/**
	 * Opens the port with a 2000 ms timeout and sets 38400 baud, 8 data bits, 1 stop bit and no
	 * parity. It takes both streams and only then starts a broker, whose reader thread begins
	 * consuming the input stream at once.
	 */
	private void configureInterface(CommPortIdentifier portId)
			throws MockupIOException {
		try {
			/* Open the port */
			serialPort = (SerialPort) portId.open(this.getClass().getName(),
					2000);
		} catch (PortInUseException e) {
			System.err.println("Serial Port '" + portId.getName()
					+ "' is already in use.");
			return;
		}

		try {
			/* Configure the port's parameters */
			serialPort.setSerialPortParams(38400, SerialPort.DATABITS_8,
					SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			// A read returns after at most 100 ms, so that close() can stop the broker's reader.
			serialPort.enableReceiveTimeout(100);
		} catch (UnsupportedCommOperationException e) {
			throw new MockupIOException("Couldn't configure Serial Port '"
					+ serialPort.getName() + "'.");
		}

		try {
			/* Get the input stream */
			inputStream = serialPort.getInputStream();
		} catch (IOException e) {
			throw new MockupIOException("Couldn't get Serial Port '"
					+ portId.getName() + "'s Input Stream.");
		}

		try {
			/* Get the output stream */
			outputStream = serialPort.getOutputStream();
		} catch (IOException e) {
			throw new MockupIOException("Couldn't get Serial Port '"
					+ portId.getName() + "'s Output Stream.");
		}

		mockupMsgBroker = new MockupMessageBroker(inputStream, outputStream,
				eventStr);
	}

	private void init() throws MockupIOException {
		System.out.println("Initializing Mock-Up Application...");
		send(initStr);
	}

	/**
	 * Clears the streams first so a later null check sees the port as gone, then asks the broker's
	 * reader to stop and closes the port; the broker must exist, so call this only after
	 * configureInterface succeeded.
	 */
	public void close() {
		inputStream = null;
		outputStream = null;
		mockupMsgBroker.stop();
		mockupMsgBroker = null;
		serialPort.close();
	}

	/**
	 * The character goes as its decimal code, so 'A' on the bottom display becomes the arguments
	 * "1 65".
	 */
	public void writeToLcd(LcdDisplay lcd, char c) throws MockupIOException {
		send(writeToLcdStr, lcd.getId() + " " + Integer.toString(c));
	}

	/**
	 * Stores the one-based number the mock-up uses, so index 0 is sent as 1; getTopEventInfo
	 * subtracts one again.
	 */
	public void setTrain(int train) {
		this.train = train + 1;
	}

	/**
	 * Zero sends the emergency stop for the current train instead of a speed. Other speeds in
	 * -3..3 are scaled by 28/3, with integer division truncating toward zero: 2 gives 56/3 = 18,
	 * -1 gives -9 and 3 gives 28.
	 */
	public void setTrainSpeed(int speed) throws MockupIOException {
		if (speed == 0) {
			send(stopTrainStr, Integer.toString(this.train));
		} else if (speed > _MAXIMUM_TRAIN_SPEED_
				|| speed < MINIMUM_TRAIN_SPEED) {
			throw new MockupIOException(
					"Received an invalid train speed ("
							+ speed
							+ "). Train speed must "
							+ "be between "
							+ MINIMUM_TRAIN_SPEED
							+ " and "
							+ _MAXIMUM_TRAIN_SPEED_
							+ ".");
		} else {
			send(configureTrainSpeedStr, this.train
					+ " "
					+ Integer.toString(speed * SPEED_MULTIPLIER
							/ _MAXIMUM_TRAIN_SPEED_));
		}
	}

	public void setTrainLight(boolean on) throws MockupIOException {
		if (on) {
			send(configureTrainFunctionsStr, this.train + " 16");
		} else {
			send(configureTrainFunctionsStr, this.train + " 0");
		}
	}

	private void stopAllTrains() throws MockupIOException {
		send(stopAllTrainsStr);
	}

	/**
	 * Returns true only if the ping's parsed reply equals the pong text. A failed send leaves
	 * result null, which also counts as no answer, and both failures are only logged.
	 */
	private boolean isAlive() {
		String result = null;

		try {
			result = send(pingStr);
		} catch (MockupIOException e) {
			System.err.println("Couldn't ping Serial Port '"
					+ serialPort.getName() + "'.");
		}

		try {
			if (pongStr.equals(result) == false) {
				/* Something unexpected (or nothing) has been sent. */
				throw new MockupIOException();
			} else {
				/* Everything seems to be OK. */
				return true;
			}
		} catch (MockupIOException e) {
			System.err.println("Couldn't read pong from Serial Port '"
					+ serialPort.getName() + "' - Read '" + result + "'.");
		}

		return false;
	}

	/**
	 * Puts event reading back to its first half, drops every queued reply and event, then
	 * emergency-stops all trains; the stop command's reply arrives after the clear, so it is still
	 * received.
	 */
	public void reset() throws MockupIOException {
		readFirstByteOfEvent = false;
		mockupMsgBroker.reset();
		stopAllTrains();
	}

	/**
	 * Replies are parsed with Integer.parseInt, so a non-numeric reply escapes as
	 * NumberFormatException rather than MockupIOException.
	 */
	public int getKeyPadValue() throws MockupIOException {
		return Integer.parseInt(send(readKeyPadStr));
	}

	public int getPushButtonsValue() throws MockupIOException {
		return Integer.parseInt(send(readPushButtonsStr));
	}

	public int getToggleButtonsValue() throws MockupIOException {
		return Integer.parseInt(send(readToggleButtonsStr));
	}

	/**
	 * Accepts only a reading with exactly one bit set within 1..64. (slidersValue - 1 &
	 * slidersValue) parses as ((slidersValue - 1) & slidersValue), which is zero only for powers
	 * of two: 8 & 7 = 0, but 12 & 11 = 8.
	 */
	public int getSpeedSliderValue(SpeedSlider speedSlider)
			throws MockupIOException {
		int result, slidersValue;

		slidersValue = Integer.parseInt(send(readSpeedSlidersStr,
				Integer.toString(speedSlider.getValue())));

		// Zero means no bit is set, and it is reported apart from other invalid readings.
		if (slidersValue == 0) {
			throw new MockupIOException(
					"Couldn't get Speed Slider '"
							+ speedSlider.getValue()
							+ "' value."
							+ "Make sure that the Speed Slider exists and that it's physical connection.");
		} else if (slidersValue > SpeedSlider.MAXIMUM_VALUE
				|| (slidersValue - 1 & slidersValue) != 0) {
			throw new MockupIOException(
					"Speed Slider sent an invalid value. Please check if it is correctly connected.");
		} else {
			// The result starts at -28/7 = -4 and is raised by one for each bit position up to the set
			// bit, so 1 gives -3 and 64 gives 3.
			result = -SPEED_MULTIPLIER / 7;

			// With 8, four shifts clear the value, so -4 + 4 = 0.
			while (slidersValue != 0) {
				result++;
				slidersValue >>= 1;
			}
		}

		return result;
	}

	public void setLedsValue(int value) throws MockupIOException {
		send(writeLedsStr, Integer.toString(value));
	}

	/**
	 * Each light uses two consecutive pins, 2n and 2n+1, with bit 0 set in both values. Bit 0 of
	 * color becomes bit 1 of the first pin's value, and bit 1 of color stays bit 1 of the
	 * second's. For color 1 the values are 3 and 1; for color 2 they are 1 and 3.
	 */
	public void setTrafficLight(int trafficLightNumber, int color)
			throws MockupIOException {

		send(writeGroupStr, Group.TRAFFIC_LIGHTS.getId() + " "
				+ (2 * trafficLightNumber) + " "
				+ (((color & 1) << 1) | 1) + " 0");
		send(writeGroupStr, Group.TRAFFIC_LIGHTS.getId() + " "
				+ (2 * trafficLightNumber + 1) + " " + ((color & 2) | 1)
				+ " 0");
	}

	/**
	 * The value moves up one bit with bit 0 set, so 0 sends 1 and 1 sends 3.
	 */
	public void setCrossRoadLight(int crossRoadLightNumber, int value)
			throws MockupIOException {
		send(writeGroupStr, Group.CROSS_ROAD_LIGHTS.getId() + " "
				+ crossRoadLightNumber + " " + ((value << 1) | 1)
				+ " 0");
	}

	/**
	 * Value 1 drives pin 2n and value 2 drives pin 2n+1, both with 35 and 500 as the last
	 * arguments; any other value sends nothing.
	 */
	public void setTrackElement(int trackElementNumber, int value)
			throws MockupIOException {
		if (value == 1) {
			send(writeGroupStr, Group.TRACK_ELEMENTS.getId() + " "
					+ (2 * trackElementNumber) + " " + 35
					+ " 500");
		} else if (value == 2) {
			send(writeGroupStr, Group.TRACK_ELEMENTS.getId() + " "
					+ (2 * trackElementNumber + 1) + " " + 35
					+ " 500");
		}
	}

	/**
	 * Counts events queued by the broker, including one whose first half was already read, since
	 * the first call only peeks.
	 */
	public int getNumberOfEvents() {
		return mockupMsgBroker.getNumberOfEvents();
	}

	/**
	 * Reads each event in two calls. The first peeks at the oldest event and returns (train << 1)
	 * | trainPart; the second removes that same event and returns the sensor. New events are
	 * appended behind it, so they don't split a pair.
	 */
	public int getTopEventInfo() throws MockupIOException {
		String result = null;

		try {
			if (readFirstByteOfEvent) {
				result = CommandFactory.getResult(eventStr,
						mockupMsgBroker.removeTopEvent());
			} else {
				result = CommandFactory.getResult(eventStr,
						mockupMsgBroker.getTopEvent());
			}
		} catch (CommandException e) {
			throw new MockupIOException(e.toString());
		}
		// Fields 0 and 1 combine into the sensor, field 2 is the one-based train and field 3 the
		// train part; "2 3 1 0" gives sensor 2*6 + 3 = 15, train 0 and first value (0 << 1) | 0 =
		// 0.
		String[] eventInfo = result.split(" ");
		int train = Integer.parseInt(eventInfo[2]) - 1;
		int trainPart = Integer.parseInt(eventInfo[3]);
		int sensor = Integer.parseInt(eventInfo[0]) * 6
				+ Integer.parseInt(eventInfo[1]);

		// Flipping only after a successful parse means a failure keeps the same half for the next
		// call.
		readFirstByteOfEvent = !readFirstByteOfEvent;

		if (readFirstByteOfEvent) {
			return (train << 1) | trainPart;
		} else {
			return sensor;
		}
	}

	/**
	 * Makes up to NUMBER_OF_TRIES attempts, each writing the command and waiting for the broker's
	 * next reply. Only a reply timeout is retried; a write error or a stored read error fails at
	 * once. The reply is then passed to CommandFactory.getResult, and its CommandException becomes
	 * a MockupIOException.
	 */
	private String send(String command, String arguments)
			throws MockupIOException {
		/* The response that will be received */
		String response = null;
		/* The result */
		String result = null;
		/*
		 * The number of times that the MockupIO will re-try to send the
		 * command
		 */
		int numberOfTries = NUMBER_OF_TRIES;

		/* Try to send the command 'numberOfTries' times */
		try {
			while (numberOfTries != 0) {
				numberOfTries--;
				// NotActiveException is an IOException, so it must be caught before the general
				// IOException handler for it to be retried.
				try {
					mockupMsgBroker.send(CommandFactory.create(command,
							arguments));
					response = mockupMsgBroker.receive();
					break;
				} catch (NotActiveException e) {
					if (numberOfTries == 0) {
						/*
						 * The Train Mock-Up didn't reply after
						 * 'NUMBER_OF_TRIES' tries, so give up.
						 */
						throw new MockupIOException(
								"Mock-Up didn't reply after "
										+ NUMBER_OF_TRIES
										+ " tries. "
										+ "Please check your connection to it.");
					}
				} catch (IOException e) {
					/*
					 * Couldn't write on the Serial Port. System error.
					 */
					throw new MockupIOException("Couldn't write on Serial Port '"
							+ serialPort.getName() + "'.");
				}
			}

			result = CommandFactory.getResult(command, response);
		} catch (CommandException e) {
			// The quoted response drops its final character, normally the newline that ends a
			// line.
			throw new MockupIOException("Received wrong response. Command "
					+ "was '" + CommandFactory.create(command, arguments)
					+ "' - Response was '"
					+ response.substring(0, response.length() - 1) + "'.");
		}

		return result;
	}

	/**
	 * Sends a command without arguments, passing null to CommandFactory.create.
	 */
	private String send(String command) throws MockupIOException {
		return send(command, null);
	}

}
