/*
 * Simulates a bus-attached train-track peripheral with an 8-bit data bus, a 5-bit address bus, RD
 * and CS inputs that are active low, a WR input sampled on its rising edge, a RESET input and an
 * interrupt output. The simulator calls update, which tracks the RESET, CS, RD and WR levels and
 * then handles one access according to the address. Each access goes to the back end chosen by
 * setSimulationInterface: the GuiTrainInterface panel, the 2D Controller that owns the track and
 * its sensor event queue, or a serial MockupController. Reads drive a value onto the data bus
 * after readDelay, and writes sample it. update uses the ports made by setPorts and the GUI made
 * by setSimulator, so both must run first. In SI_2D the interrupt line follows whether any sensor
 * events are queued.
 */
package ist.ac.simulador.modules;

import ist.ac.simulador.application.GException;
import ist.ac.simulador.confguis.GuiTrackProperties;
import ist.ac.simulador.guis.GuiTrainInterface;
import ist.ac.simulador.modules.train.Controller;
import ist.ac.simulador.modules.train.MockupController;
import ist.ac.simulador.modules.train.MockupIOException;
import ist.ac.simulador.modules.train.SensorEvent;
import ist.ac.simulador.modules.train.SensorEventQueue;
import ist.ac.simulador.modules.train.Train;
import ist.ac.simulador.nucleo.SEnPort;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInOutPort;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SOutPort;
import ist.ac.simulador.nucleo.SPort;
import ist.ac.simulador.nucleo.SSignalConflictException;
import ist.ac.simulador.nucleo.Simulator;

import java.awt.Color;
import java.awt.Point;

import javax.swing.SwingUtilities;

public class ModuleTrack extends SModule {
	
	// BUSES
	private static final int DATA_BUS_SIZE = 8;
	private static final String DATA_BUS_ID = "DATA";
	private static final int ADDRESS_BUS_SIZE = 5;
	private static final String ADDRESS_BUS_ID = "ADDRESS";
	
	// SIGNALS AND INTERRUPT
	private static final String WRITE_ID = "WR";
	private static final String READ_ID = "RD";
	private static final String CHIP_SELECT_ID = "CS";
	private static final String INTERRUPT = "interrupt";
	private static final String INTERRUPT2 = "interrupt2";
	private static final String RESET_ID = "RESET";
	
	// ADDRESSES
	private static final int LCD_DISPLAY_0 = 0x0;
	private static final int LCD_DISPLAY_1 = 0x1;
	private static final int SPEED_SLIDERS = 0x2;
	private static final int BUTTON_GRID_1 = 0x3;
	private static final int BUTTON_GRID_2 = 0x4;
	private static final int ARROWS = 0x5;
	private static final int PRESS_BUTTONS = 0x6;
	private static final int TOGGLE_BUTTONS = 0x7;
	private static final int LEDS = 0x8;
	private static final int TRAFFIC_LIGHTS = 0x9;
	private static final int CROSS_ROAD_LIGHTS = 0xA;
	private static final int ELEMENTS = 0xB;
	private static final int TRAINS_ID_OP = 0xC;
	private static final int TRAINS_ARG = 0xD;
	private static final int NUMBER_SENSOR_EVENTS = 0xE;
	private static final int SENSOR_READ = 0xF;
	
	// CONSTANTS
	//	Traffic Light
	private static final int TRAFFIC_LIGHT_GRAY = 0x0;
	/**
	 * States held in the 2-bit field of a TRAFFIC_LIGHTS write; the cross-road case reuses GRAY
	 * and RED for its 1-bit state.
	 */
	private static final int TRAFFIC_LIGHT_RED = 0x1;
	private static final int TRAFFIC_LIGHT_GREEN = 0x2;
	private static final int TRAFFIC_LIGHT_YELLOW = 0x3;
	//	Elements
	private static final int ELEMENTS_PULL_TO_FIRST = 0x1;
	/**
	 * Low two bits of an ELEMENTS write; in SI_2D the values 0 and 3 move nothing.
	 */
	private static final int ELEMENTS_PULL_TO_LAST = 0x2;
	//	Trains
	private static final int TRAINS_OP_CHANGE_SPEED = 0x0;
	/**
	 * Low nibble latched by a TRAINS_ID_OP write and acted on by a later TRAINS_ARG write.
	 */
	private static final int TRAINS_OP_CHANGE_LIGHT = 0x1;
	private static final int TRAINS_OP_CHANGE_PHYSICS = 0xF;
	
	
	private Controller trainController;
	/**
	 * Delays passed to setDelayedSignalValue for the interrupt line and for a value driven by a
	 * read.
	 */
	private int interruptDelay = 1;
	private int readDelay = 1;
	/**
	 * Latched by TRAINS_ID_OP and kept across accesses, so several TRAINS_ARG writes can reuse one
	 * train and operation.
	 */
	private int trainOperation;
	private int trainId;
	
	private static final String moduleNamePreamble = "TrackInterface";
	
	/**
	 * Starts at 1 so that the first RD low seen counts as a new read.
	 */
	private int lastReadingValue = 1;
	private int lastWritingValue;
	private SensorEventQueue sensorEventQueue;
	/**
	 * Starts at 0, so the first update with RESET high rebuilds the controller window through
	 * reset(false).
	 */
	private int lastResetValue;
	
	
	SInOutPort dataPort;
	SInPort addressPort;
	SInPort rdPort;
	SInPort wrPort;
	SEnPort csPort;
	SEnPort resetPort;
	SOutPort interruptPort;
	
	private GuiTrainInterface gui;
	
	/**
	 * The port set on a constant only hands the chosen port to the next setSimulationInterface
	 * call; each ModuleTrack keeps the port it opened.
	 */
	public enum SimulationInterface {
		SI_2D,
		SI_3D,
		SI_MOCKUP_COMPLETE,
		SI_MOCKUP_PARTIAL;
		
		public void setPort(String port) {
			this.port = port;
		}
		
		public String getPort() {
			return port;
		}
		private String port = null;
	};

	/**
	 * Defaults to SI_2D, the only interface for which setSimulator builds the track controller.
	 */
	private SimulationInterface simulationInterface = SimulationInterface.SI_2D;
	private MockupController mockupController = null;
	/** Serial port of this module's mock-up; null is auto-detect */
	private String port = null;
	
    public ModuleTrack(String moduleName, String label) {
    	// An empty name is replaced by "Train Track".
    	super(moduleName.equals("") ? "Train Track" : moduleName , label);
    	
    	GuiTrackProperties configGui = new GuiTrackProperties();
    	configGui.setElement(this);
    	setConfigGui(configGui);
	}
    
    /**
     * Nao tem configuracao do nome
     */
    protected void parseName(String moduleName) {
    	// The width is fixed at 16 bits, whatever the name holds.
    	NBITS = 16;
    }
    
    public void setSimulationInterface(SimulationInterface simulationInterface) throws MockupIOException {
    	// Choosing the interface and port already in use returns at once, so an open mockup
    	// connection is not closed and reopened.
    	if(this.simulationInterface == simulationInterface && java.util.Objects.equals(port, simulationInterface.getPort()))
    		return;
    	
    	// Any previous mockup connection is closed before another is opened, since both may use the
    	// same serial port. Until the new one is open the module falls back to SI_2D. For SI_2D and
    	// SI_3D, mockupController stays null.
    	if(mockupController != null) {
    		mockupController.close();
    		mockupController = null;
    		this.simulationInterface = SimulationInterface.SI_2D;
    	}
    	
    	// Both mockup modes open a MockupController on the port set on the constant, or by
    	// auto-detect when it is null. If opening throws, the method exits before
    	// simulationInterface and port are updated.
    	if( simulationInterface == SimulationInterface.SI_MOCKUP_COMPLETE || simulationInterface ==  SimulationInterface.SI_MOCKUP_PARTIAL) {
    		if(simulationInterface.getPort() == null) {
    			mockupController = new MockupController();
    		} else {
    			mockupController = new MockupController(simulationInterface.getPort());
    		}
    	}
    	this.simulationInterface = simulationInterface;
    	port = simulationInterface.getPort();
    	
    	// SI_2D needs a track controller. It is built here only once a simulator is attached,
    	// because setSimulator builds it otherwise. Switching to another interface keeps any
    	// controller that already exists.
    	if(simulationInterface == SimulationInterface.SI_2D && trainController == null && getSimulator() != null) {
    		try {
    			trainController = new Controller(this);
    		} catch (Train.VehiclePlacementException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    public SimulationInterface getSimulationInterface() {
    	return this.simulationInterface;
    }
    
    public String getPort() {
    	return port;
    }
    
    /**
     * Associa o simulador ao modulo e cria o controlador e a interface grafica.
     */
	public void setSimulator(Simulator _simulator) {
		// The simulator is attached before the controller and GUI are built, matching the
		// getSimulator() check in setSimulationInterface.
		super.setSimulator(_simulator);

		try {
			// Only SI_2D gets a controller here, while the GUI is built for every interface. A
			// placement exception skips the GUI lines, so gui stays unset.
			if(simulationInterface == SimulationInterface.SI_2D) {
				trainController = new Controller(this);
			}
			gui = new GuiTrainInterface();
			gui.setBaseElement(this);
			setGUI(gui);
			
		} catch (Train.VehiclePlacementException e1) {
			e1.printStackTrace();
		} catch (GException e) {
			e.printStackTrace();
		}
	}
       
    /**
     * Define as portas do modulo
     */
	public void setPorts() throws SException {
		// The four 1-bit control inputs use the circle format, while the data bus is the only
		// bidirectional port.
		addPort(dataPort = new SInOutPort(DATA_BUS_ID, DATA_BUS_SIZE));
		addPort(addressPort = new SInPort(ADDRESS_BUS_ID, ADDRESS_BUS_SIZE));
        addPort(wrPort = new SInPort(WRITE_ID, 1),SPort.Format.CIRCLE);
        addPort(rdPort = new SInPort(READ_ID, 1),SPort.Format.CIRCLE);
        addPort(interruptPort = new SOutPort(INTERRUPT, 1));
        addPort(resetPort = new SEnPort(RESET_ID, 1), SPort.Format.CIRCLE);
        addPort(csPort = new SEnPort(CHIP_SELECT_ID, 1),SPort.Format.CIRCLE);
	}


    /**
     * Efectua o processo do modulo
     * Nota: esta funcao so deve ser chamada pelo simulador.
     * Caso este modulo deva ser processado deve chamar a funcao setModified()
     */
	public void update() throws SException {
		
		// While RESET is 0 the module ignores the bus. When RESET rises, from 0 or at the first
		// update, reset(false) rebuilds the controller window and that update does nothing else.
		int resetValue = resetPort.getSignalValue();
		if(resetValue == 0) {
			lastResetValue = resetValue;
			return;
		} else if (lastResetValue != 1) {
			lastResetValue = resetValue;
			this.reset(false);
			return;
		} else {
			lastResetValue = resetValue;
		}
		int writeValue = wrPort.getSignalValue();
		// CS is active low. While the module is deselected it releases the data bus when CS has
		// just changed. It also copies WR, so a WR rise seen while deselected is never counted,
		// and it forgets RD, so the next read after selection counts as new.
		boolean isSelected = csPort.getSignalValue() == 0;
		
		if(!isSelected) {
			if(csPort.isChanged())
				dataPort.setModeInput(2);
			lastWritingValue = writeValue;
			lastReadingValue = 1;
			setEnable(false);
			return;
		} else {
			setEnable(true);
		}
		boolean isReading = rdPort.getSignalValue() == 0;
		
		// The data bus is driven only while RD is low, and RD going high returns it to input mode.
		if(rdPort.isChanged()) {
			if(isReading) {
				dataPort.setModeOutput();
			} else {
				dataPort.setModeInput(2);
			}
		}
		// A write counts once per 0 to 1 transition of WR, and a read once per access: RD low
		// after RD high or after a deselect. The bus this module drives wakes it again during the
		// same access, and a second SENSOR_READ would consume the next half of the event.
		boolean isWriting = writeValue == 1 && lastWritingValue == 0;
		lastWritingValue = writeValue;
		boolean isNewRead = isReading && lastReadingValue != 0;
		lastReadingValue = rdPort.getSignalValue();
		
		// An access needs exactly one of RD low or a WR rising edge. For example, RD low while WR
		// rises, or neither of them, does nothing.
		if(!(isReading ^ isWriting)) {
			// Ready/Halt Condition
			return;
		}
		if(isReading && !isNewRead)
			return;
		
		int address = addressPort.getSignalValue();
		int data = 0;
		// On a write the bus is forced to input before sampling, so data is what the other side
		// drives. On a read, data stays 0.
		if(isWriting) {
			// Store data on the data port
			dataPort.setModeInput(2);
			data = dataPort.getSignalValue();
		}
		
		int instruction;
		int elementId;
		int trainSpeed;
		boolean reverseIntended;
		boolean physicsOn;
		int value = 0;
		boolean display_changed = false;

		// Addresses 0x10 to 0x1F reach the default case and only refresh the interrupt. A case
		// that returns early, on the wrong direction or on an empty sensor queue, also skips
		// updateInterrupt.
		switch(address) {
			// LCD DISPLAYS
			case LCD_DISPLAY_0:
			case LCD_DISPLAY_1:
				if(isReading)
					return;
				// Gives 0 or 1 because LCD_DISPLAY_0 is 0.
				int selectedDisplay = address - LCD_DISPLAY_0;
				switch(simulationInterface) {
					case SI_MOCKUP_COMPLETE:
						if(selectedDisplay == 0)
							mockupController.writeToLcd(MockupController.LcdDisplay.TOP, (char) data);
						else
							mockupController.writeToLcd(MockupController.LcdDisplay.BOTTOM, (char) data);
						break;
					// Covers SI_2D, SI_3D and SI_MOCKUP_PARTIAL; a 0 byte clears the display
					// instead of writing a character.
					default:
						if(data == 0)
							gui.clearLcd(selectedDisplay);
						else
							gui.writeCharOnLcd(selectedDisplay, (char) data);
				}
				break;
			// SPEED SLIDERS
			case SPEED_SLIDERS:
				if(isWriting) { // SET SLIDERS
					switch(simulationInterface) {
						default:
							// Write format: bits 5-4 hold the first magnitude with its sign at bit
							// 7, and bits 1-0 hold the second magnitude with its sign at bit 3.
							// For example, 0xA3 gives first -2 and second 3. This default covers
							// SI_2D and SI_MOCKUP_PARTIAL.
							int firstSliderValue = (data & 0x30) >> 4;
							if( (data & 0x80) != 0 ) firstSliderValue *= -1;
							int secondSliderValue = data & 0x03;
							if( (data & 0x08) != 0 ) secondSliderValue *= -1;
							gui.setSliderValue(0, firstSliderValue);
							gui.setSliderValue(1, secondSliderValue);
							break;
						case SI_3D:
							break;
						case SI_MOCKUP_COMPLETE:
							break;
					}
				} else { // READ SLIDERS
					int firstSliderValue = 0;
					int secondSliderValue = 0;
					switch(simulationInterface) {
						// SI_2D and SI_MOCKUP_PARTIAL read the GUI sliders. SI_3D leaves both at
						// 0, so a read returns 0.
						default:
							firstSliderValue = gui.getSliderValue(0);
							secondSliderValue = gui.getSliderValue(1);
							break;
						case SI_3D:
							break;
						case SI_MOCKUP_COMPLETE:
							firstSliderValue = mockupController.getSpeedSliderValue(MockupController.SpeedSlider.TOP);
							secondSliderValue = mockupController.getSpeedSliderValue(MockupController.SpeedSlider.BOTTOM);
							break;
					}
					// Slider Value Conversion
					// [0;7] ~ [0; -7] to [0;0x7] and [0, 0xF]
					value += Math.abs(firstSliderValue);
					if(firstSliderValue < 0)
						value += 0x8;
					value <<= 4;
					value += Math.abs(secondSliderValue);
					if(secondSliderValue < 0)
						value += 0x8;
					writeValueToDatabus(value);
				}
				break;
			// BUTTON PAD 1
			case BUTTON_GRID_1:
				if(isWriting) return;
				switch(simulationInterface) {
					case SI_MOCKUP_COMPLETE:
						// The mockup keypad word holds grid 1 in bits 7-0, grid 2 in bits 15-8 and
						// five arrow bits in bits 20-16. Each address returns its own slice
						// shifted down to bit 0.
						writeValueToDatabus((mockupController.getKeyPadValue() & 0x00FF));
						break;
					default:
						writeValueToDatabus(gui.getButtonPadLowerByteValue());
				}
				break;
			// BUTTON PAD 2
			case BUTTON_GRID_2:
				if(isWriting) return;
				switch(simulationInterface) {
					case SI_MOCKUP_COMPLETE:
						writeValueToDatabus((mockupController.getKeyPadValue() & 0xFF00) >> 8);
						break;
					default:
						writeValueToDatabus(gui.getButtonPadUpperByteValue());
				}
				break;
			// ARROWS
			case ARROWS:
				if(isWriting) return;
				switch(simulationInterface) {
					case SI_MOCKUP_COMPLETE:
						writeValueToDatabus((mockupController.getKeyPadValue() & 0x1F0000) >> 16);
						break;
					default:
						writeValueToDatabus(gui.getDirectionalPadValue());
				}
				break;
			// PRESS BUTTONS
			case PRESS_BUTTONS:
				if(isWriting) return;
				switch(simulationInterface) {
					case SI_MOCKUP_COMPLETE:
						writeValueToDatabus(mockupController.getPushButtonsValue());
						break;
					default:
						writeValueToDatabus(gui.getPushButtonsValue());
				}
				break;
			// TOGGLE BUTTONS
			case TOGGLE_BUTTONS:
				if(isWriting) return;
				switch(simulationInterface) {
					case SI_MOCKUP_COMPLETE:
						writeValueToDatabus(mockupController.getToggleButtonsValue());
						break;
					default:
						writeValueToDatabus(gui.getToggleButtonsValue());
				}
				break;
			// LEDS
			case LEDS:
				if(isReading) return;
				switch(simulationInterface) {
					case SI_MOCKUP_COMPLETE:
						mockupController.setLedsValue(data);
						break;
					default:
						gui.setLedsValue(data);
				}
				break;
			// TRAFFIC LIGHTS
			case TRAFFIC_LIGHTS:
				if(isReading) return;
				// Value format: TLID << 2 + TL_STATE
				// TLID = [0~63]		TL_STATE = [0~3]
				int lightId =  (data & 0xFC) >> 2;
				int newState =	(data & 0x03);
				System.out.println("Settings traffic light " + lightId + " to " + newState);
				// SI_2D paints through the controller and marks the display for a repaint, SI_3D
				// ignores the write, and both mockup modes forward the id and the raw state.
				switch(simulationInterface) {
					case SI_2D:
						switch(newState) {
							case TRAFFIC_LIGHT_GRAY:
								trainController.changeTrafficLightToColor(lightId, Color.gray);
								break;
							case TRAFFIC_LIGHT_RED:
								trainController.changeTrafficLightToColor(lightId, Color.red);
								break;
							case TRAFFIC_LIGHT_GREEN:
								trainController.changeTrafficLightToColor(lightId, Color.green);
								break;
							case TRAFFIC_LIGHT_YELLOW:
								trainController.changeTrafficLightToColor(lightId, Color.yellow);
								break;
						}
						display_changed = true;
						break;
					case SI_3D:
						break;
					default:
						mockupController.setTrafficLight(lightId, newState);
						break;
				}
				break;
				
			case CROSS_ROAD_LIGHTS:
				if(isReading) return;
				// Value format: TLID << 1 + TL_STATE
				// TLID = [0~127]		TL_STATE = [0~1]
				int crossRoadSignalId =  (data & 0xFE) >> 1;
				int crossRoadSignalNewState =	(data & 0x01);
				switch(simulationInterface) {
					case SI_2D:
						// In the controller, cross-road signals share the traffic-light ids from 8
						// upward, so signal 2 becomes id 10. State 1 paints it red and 0 paints it
						// gray.
						crossRoadSignalId += 8;
						switch(crossRoadSignalNewState) {
							case TRAFFIC_LIGHT_GRAY:
								trainController.changeTrafficLightToColor(crossRoadSignalId, Color.gray);
								break;
							case TRAFFIC_LIGHT_RED:
								trainController.changeTrafficLightToColor(crossRoadSignalId, Color.red);
								break;
						}
						display_changed = true;
						break;
					case SI_3D:
						break;
					default:
						mockupController.setCrossRoadLight(crossRoadSignalId, crossRoadSignalNewState);
						break;
				}
				break;
			// ELEMENTS
			case ELEMENTS:
				if(isReading) return;
				// Value format: EID << 2 + INSTRUCTION
				// EID = [0~63]		INSTRUCTION = [0~3]
				elementId = (data & 0xFC) >> 2;				
				instruction = data & 0x03;
				// In SI_2D, instructions 0 and 3 move nothing but still request a repaint; the
				// mockup gets the raw instruction.
				switch(simulationInterface) {
					case SI_2D:
						switch(instruction) {
							case ELEMENTS_PULL_TO_FIRST:
								trainController.pullElementTowardFirstPosition(elementId);
								break;
							case ELEMENTS_PULL_TO_LAST:
								trainController.pullElementTowardLastPosition(elementId);
								break;
						}
						display_changed = true;
						break;
					case SI_3D:
						break;
					default:
						mockupController.setTrackElement(elementId, instruction);
						break;
				}
				break;
			case TRAINS_ID_OP:
				if(isReading) return;
				// Only latches trainId from the high nibble and the operation from the low nibble;
				// nothing acts until a later TRAINS_ARG write.
				trainId =  (data & 0xF0) >> 4;
				instruction =	data & 0x0F;
				trainOperation = instruction;
				break;
			case TRAINS_ARG:
				if(isReading) return;
				// One byte is read three ways: speed in bits 6-0, direction in bit 7, and bit 0 as
				// the physics or light flag, which is also the lowest bit of the speed.
				trainSpeed =  data & 0x7F;
				reverseIntended = (data & 0x80) != 0;
				physicsOn = (data & 0x01) != 0;
				switch(trainOperation) {
					case TRAINS_OP_CHANGE_SPEED:
						switch(simulationInterface) {
							case SI_2D:
								// Maps the mockup range up to _MAXIMUM_TRAIN_SPEED_ onto the
								// simulator's top speed. Multiplying before the integer division
								// keeps small speeds from rounding down to 0.
								trainController.updateSpeed(trainId, trainSpeed * Train.topSimulatorSpeed / MockupController._MAXIMUM_TRAIN_SPEED_, reverseIntended);
								break;
							case SI_3D:
								break;
							default:
								mockupController.setTrain(trainId);
								// The mockup takes one signed speed, which is negative when bit 7
								// is set.
								mockupController.setTrainSpeed( ((data & 0x80) == 0) ? trainSpeed : -trainSpeed);
								break;
						}
						break;
					case TRAINS_OP_CHANGE_LIGHT:
						switch(simulationInterface) {
							case SI_2D:
								break;
							case SI_3D:
								break;
							default:
								boolean turnOnLight = (data & 0x01) != 0;
								mockupController.setTrain(trainId);
								mockupController.setTrainLight(turnOnLight);
								break;
						}
						break;
					case TRAINS_OP_CHANGE_PHYSICS:
						// Goes to the track controller whatever the interface.
						trainController.togglePhysics(physicsOn);
						break;
					default:
				}
				break;
			case NUMBER_SENSOR_EVENTS:
				if(isWriting) return;
				switch(simulationInterface) {
					case SI_2D:
						// Reports how many sensor events are queued without removing any.
						writeValueToDatabus(trainController.track.sensorEventQueue.getNumberOfEvents());
						break;
					case SI_3D:
						break;
					default:
						writeValueToDatabus(mockupController.getNumberOfEvents());
						break;
				}
				break;
			case SENSOR_READ:
				if(isWriting) return;
				switch(simulationInterface) {
					case SI_2D:
						// With an empty queue the read drives no new value and the interrupt is
						// not refreshed.
						if(!trainController.track.sensorEventQueue.hasElements()) {
							return;
						}
						SensorEvent event = trainController.track.sensorEventQueue.dequeue();
						System.out.println("Reading event " + event.toString());
						// A removed event returns the sensor id. Any other event returns trainId
						// << 1 with bit 0 set for a non-forward sensor, so train 3 on a
						// non-forward sensor gives 7.
						if(event.wasRemoved()) {
							value = event.getSensorId();
							System.out.println("Sensor nº: " + value);
						} else {
							value = event.getTrainId() << 1;
							System.out.println("Comboio nº: " + (value >> 1));
							value |= event.isForwardSensor() ? 0 : 1;  
							System.out.println("Evento: " + value + "\n");
						}
						writeValueToDatabus(value);
						break;
					case SI_3D:
						break;
					default:
						// An empty mockup event count drives no new value.
						if(mockupController.getNumberOfEvents() == 0)
							return;
						writeValueToDatabus(mockupController.getTopEventInfo());
						break;
				}
				break;
			default:
				break;
		}
		// The interrupt is refreshed after every access that gets this far, so a read that
		// dequeues the last event lowers the line.
		updateInterrupt();
		// The Controller runs as a Runnable on the Swing event thread to redraw after a light or
		// element change.
		if(display_changed)
			SwingUtilities.invokeLater(trainController);
	}
	
	/**
	 * Only SI_2D drives the interrupt: high while sensor events are queued and low otherwise, each
	 * after interruptDelay. Other interfaces leave the line untouched.
	 */
	public void updateInterrupt() {
		if(simulationInterface == SimulationInterface.SI_2D) {
			try {
				if(trainController.track.sensorEventQueue.hasElements())
					interruptPort.setDelayedSignalValue(1, interruptDelay);
				else
					interruptPort.setDelayedSignalValue(0, interruptDelay);
			} catch (SSignalConflictException e) {
				e.printStackTrace();
				getSimulator().dbgErrorMsg("Signal Conflict Exception: " + e);
			}
		}
	}
	
	/**
	 * Turns the bus to output and schedules the value readDelay later; the RD handling in update
	 * puts the bus back to input.
	 */
	private void writeValueToDatabus(int value) throws SException {
		dataPort.setModeOutput();
		dataPort.setDelayedSignalValue(value, readDelay);
	}
	
	/**
	 * The simulator's reset passes true, which also resets the base module and leaves the window's
	 * visibility to Controller.
	 */
	public void reset() {
		reset(true);
		lastWritingValue = Z;
		// RESET already high at the first update after a reset then shows the rebuilt window again.
		lastResetValue = 0;
	}
	
	/**
	 * Rebuilds the track controller, and with it the sensor event queue, at the old window
	 * position. The RESET pin path passes false, which skips the base reset and shows the window.
	 * The module ends disabled until the next selected access.
	 */
	public void reset(boolean resetGui) {
		if(resetGui)
			super.reset();
		if( trainController != null ) {
			Point location = trainController.getLocation();
			trainController.dispose();
    		try {
				trainController = new Controller(this);
			} catch (Train.VehiclePlacementException e) {
				e.printStackTrace();
			}
    		trainController.setLocation(location);
    		if(!resetGui) {
    			trainController.setVisible(true);
    		}
		}
		setEnable(false);
	}

	/**
	 * Adds synchronization on the module instance around the base call, so concurrent callers run
	 * it one at a time.
	 */
	public synchronized void setModified()
	{		
		super.setModified();
	}
}
