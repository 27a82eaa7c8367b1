package ist.ac.simulador.modules.train;

import ist.ac.simulador.modules.ModuleTrack;
import ist.ac.simulador.nucleo.Simulator;

import java.awt.Color;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class Track {
	/**
	 * Contains all track elements, single way and double way.
	 */
	public Element wholeTrack[];

	/** Name of the file containing the track elements' data. */
	public String trackFile = "buildTrack.txt";
	public String trafficLightsFilePath = "trafficLights.txt";
	
	private TrafficLight[] trafficLightList;

	public Simulator simulator;

	/** The module who has the track */
	public ModuleTrack moduleTrack;

	/** The window maximum X size */
	private int maxX;

	/** The window maximum Y size */
	private int maxY;

	/** Double Router Type Id */
	private static final int DOUBLE_ROUTER = 2;
	
	/** Single Element Type Id */
	private static final int ELEMENT = 0;

	/** Top element Type Id */
	private static final int ELEMENT_TOP = 5;
	
	/** Simple Intersection Type Id */
	private static final int SIMPLE_INTERSECTION = 1;

	/** Triple Router Type Id */
	private static final int TRIPLE_ROUTER = 3;
	
	/** Multiple Intersection Type Id */
	private static final int MULTIPLE_INTERSECTION = 4;

	/** The Queue of sensor events produced by trains */
	public SensorEventQueue sensorEventQueue;

	/**
	 * Parse exception that notifies an error while parsing a specific file
	 */
	public static class TrackParseException extends Exception {
		public TrackParseException(String arg0) {
			super(arg0);
		}
    	}

	/**
	 * 
	 * @param line
	 *            String to parse
	 * @throws TrackParseException
	 *             if error on parse
	 * @return Element Element created
	 */
	public Element parseLine(String line) throws TrackParseException {
		StringTokenizer st = new StringTokenizer(line);
		int id = Integer.parseInt(st.nextToken());
		int type = Integer.parseInt(st.nextToken());

		ArrayList intList = new ArrayList();
		String token;
		while (st.hasMoreTokens()) {
			token = st.nextToken();
			// The "sensor" keyword is dropped, case-insensitively, and the token after it is kept
			// as an int. For example, "3 0 10 20 30 40 sensor 2" gives ints [10,20,30,40,2].
			if (token.compareToIgnoreCase("sensor") == 0) {
				token = st.nextToken();
			}
			// A non-numeric token throws NumberFormatException, not TrackParseException.
			intList.add(new Integer(token));
			
		}
		int[] ints = new int[intList.size()];

		for (int i = 0; i < intList.size(); i++)
			ints[i] = ((Integer) intList.get(i)).intValue();

		Element element = null;
		// Type 3, the triple router, is not built here: it reaches the default branch and is
		// rejected.
		switch (type) {
			case ELEMENT :
				// Four ints are the two points. A fifth is the sensor id.
				if ((ints.length == 4)||(ints.length == 5))
					element = new Element(simulator, id, ints);
				else
					throw new TrackParseException(
						"Error while parsing element line :"
							+ line
							+"\nShould have 4 points and an optional sensor keyword and sensor id");
				break;
			case DOUBLE_ROUTER :
				// A DoubleRouter needs six ints.
				if (ints.length == 6)
					element = new DoubleRouter(
						simulator,
						id,
						ints);
				else
					throw new TrackParseException(
						"Error while parsing double router line :"
							+ line
							+"\nShould have 4 points");
				break;
			case SIMPLE_INTERSECTION :
				// Eight ints are the points A, B, C and D.
				if (ints.length == 8)
					element = new SimpleIntersection(simulator, id, ints);
				else
					throw new TrackParseException(
						"Error while parsing simple intersection line :"
							+ line
							+"\nShould have 4 points");
				break;
			case MULTIPLE_INTERSECTION :
				if (ints.length == 8)
					element = new MultipleIntersection(simulator, id, ints);
				else
					throw new TrackParseException(
						"Error while parsing multiple intersection line :"
							+ line
							+"\nShould have 4 points");
				break;
			case ELEMENT_TOP :
				if (ints.length == 2)
					element = new TopElement(simulator, id, ints);
				else
					throw new TrackParseException(
						"Error while parsing top element line :"
							+ line
							+"\nShould have 2 points");
				break;
			default :
				throw new TrackParseException(
					"Error while parsing element line. Element type id "
						+ type
						+ " unknown");
		}
		return element;
	}

	/**
		 * Get a BufferedReader stream for a file
		 * 
		 * @param filename The name of the file
		 * @return a BufferedReader object associated to the filename, or null if it is not found
		 */
	protected static BufferedReader getStreamFile(String filename) {
		// The absolute path is printed so that a missing file can be traced to the working
		// directory.
		File f = new File(filename);
		String x = f.getAbsolutePath();
		System.out.println("Openning file: " + x);
	
		try {
			// The working-directory file is tried first. Otherwise the file is loaded from the
			// classpath under "data/".
			return new BufferedReader(new FileReader(filename));
		} catch (FileNotFoundException e) {
			InputStream resource =
				ClassLoader.getSystemResourceAsStream("data/" + filename);
			if (resource == null)
				return null;
			return new BufferedReader(
				new InputStreamReader(
					resource));
		}
	}
	/**
	 * Read track data file and create Element/DoubleRouter objects to be used
	 * on simulation
	 * 
	 * @param fileName
	 *            The filename to parse. The syntax should be (linenumber
	 *            itemtype Nr4 Nr5)+ Note: If line starts wit # its ignored
	 *            itemtype - 0 Element (XY,XY,XY,XY,[sensor],[trainid]) 1 Simple Intersection
	 *            (XY,XY,XY,XY,XY,XY,XY,XY) 2 Double Router (XY,XY,XY,XY,XY,XY) 3 Triple
	 *            Router (XY,XY,XY,XY,XY,XY] 4 Multiple Intersection
	 *            (XY,XY,XY,XY,XY,XY,XY,XY) 5 Top element (XY,XY)
	 *            (XY,XY,XY,XY,XY,XY)
	 * @throws TrackParseException
	 *             Error on parse this file
	 */
	public void parseFile(String fileName) throws TrackParseException {
		// create the main array
		HashMap elementMap = new HashMap(); // as the line number is the same
		// that the line index
		int maxElementId = -1;
		BufferedReader stream = getStreamFile(fileName);
		if (stream == null)
			throw new TrackParseException("File " + fileName + " not found");

		try {
            /* read first non comment line. This has the window maxX e maxY */
			String line = eatUnwantedLines(stream);
            StringTokenizer st = new StringTokenizer(line);
			maxX = Integer.parseInt(st.nextToken());
			maxY = Integer.parseInt(st.nextToken());

            /* and now trainCount value */
			sensorEventQueue = new SensorEventQueue( Integer.parseInt(st.nextToken()) );

            /* now read all other lines */
            while ((line = eatUnwantedLines(stream)) != null) {
                Element element = parseLine(line);
                if (element.getElementId() > maxElementId)
                    maxElementId = element.getElementId();
                // Elements are keyed by their own id, not by line order. A repeated id replaces
                // the earlier element.
                elementMap.put(new Integer(element.getElementId()), element);
            }
			stream.close();
		} catch (FileNotFoundException e) {
			throw new TrackParseException("File " + fileName + " not found");
		} catch (IOException e) {
			// A read error is only printed. The array is still built from whatever lines were
			// read.
			e.printStackTrace();
		}

		// The array size is the highest id plus one, so any missing id leaves a null slot. With no
		// element lines the array is empty.
		wholeTrack = new Element[maxElementId + 1];
		for (Iterator i = elementMap.keySet().iterator();i.hasNext();) {
			Integer index = (Integer)i.next();
			wholeTrack[index.intValue()] = (Element)elementMap.get(index);
		}
	}
    /** Get next line that is neither a comment line (starts with '#') nor blank */
    private String eatUnwantedLines(BufferedReader stream) throws IOException {
        String line;
        // This skips lines that start with '#' and lines made only of whitespace. It returns null
        // at end of stream. A '#' after leading spaces is not treated as a comment.
        while (! ((line = stream.readLine()) == null ||
                  (!line.startsWith("#") &&
                   new StringTokenizer(line).hasMoreTokens()) ))
            ;
        return line;
    }

	/**
	 * Create a new track
	 */
	public Track(ModuleTrack modTrack) {
		System.out.println("File: "+trackFile);
		moduleTrack = modTrack;
		simulator = moduleTrack.getSimulator();
		try {
            // Traffic lights are read first. If they fail, the track is never parsed and
            // wholeTrack stays null.
            trafficLightList = TrafficLight.parseFile(trafficLightsFilePath);
			parseFile(trackFile);
			// Adjacencies can only be checked once wholeTrack is fully built.
			checkAdjacencies(); // check the correctness of the track file
            
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			simulator.dbgErrorMsg(
				"File not found in classe Track: " + e);
		} catch (TrafficLight.TrafficLightLineParseException e) {
            e.printStackTrace();
			simulator.dbgErrorMsg(
				"Error parsing traffic lights in classe Track: "+e);
        } catch (TrackParseException e) {
			e.printStackTrace();
			simulator.dbgErrorMsg(
				"Error parsing track in classe Track: " + e);
		}
	}




	/**
	 * Is called on startup and checks if all points are either source or sink
	 * of a connection
	 */
	private void checkAdjacencies() {
		//Estrutura para verificar as adjacencias da pista
		HashMap adjacencyXMap = new HashMap();
		// The adjacency maps go from x coordinate to a map from y to the int[4] entry for that
		// point. Anchors are numbered 0 to 3 for points A to D.
		HashMap adjacencyYMap = new HashMap(); //adjacencyYMap->array[id_connected, pointOfConnection]
		Element tempElement; //temporary storage
		Class tempClass;
		int[] adjacencyArray; //temporary storage

		//Point Variables
		Integer
			keyDx = null,
			keyDy = new Integer(-1),
			keyCx = null,
			keyCy = null,
			keyBx = null,
			keyBy = null;
		Integer
			keyAx = null,
			keyAy = null;

		int[] keyA, keyB, keyC, keyD;
		adjacencyArray = new int[4];
		adjacencyArray[0] = -1;
		// Each adjacency entry holds four slots: first element index, its anchor, second element
		// index, its anchor. -1 marks an empty slot.
		adjacencyArray[1] = -1;
		adjacencyArray[2] = -1;
		adjacencyArray[3] = -1;
		// Every slot from 0 to the highest id is dereferenced, so element ids in the track file
		// are expected to run from 0 with no gaps.
		for (int i = 0; i != wholeTrack.length; i++) {
			tempClass = wholeTrack[i].getClass();
			/**Verifica::PontoA*/
			keyA = wholeTrack[i].getPointA();
			keyAx = new Integer(keyA[0]);
			keyAy = new Integer(keyA[1]);
			if (adjacencyXMap.containsKey(keyAx)) { //existe esta cordenada em X?
				adjacencyYMap = (HashMap)adjacencyXMap.get(keyAx); //kx sim pega tudo Y
				if (adjacencyYMap.containsKey(keyAy)) { //existe esta cordenada em Y?
					adjacencyArray = (int[])adjacencyYMap.get(keyAy); //kx sim ent retorna com quem o id conecta e que ponto
					// A point may join at most two elements. A third one is only reported and is
					// left unlinked.
					if (adjacencyArray[2] != -1) { //verifica se ja existe 2 conexoes
						simulator.dbgErrorMsg("ERROR - Point connects to more than 2 track elements, keyAx: " + keyAx + " keyAy: " + keyAy);
					} else {
						// The link is set on both sides. For example, if element 3's point B is at
						// (10,20) and element 7's point A is there too, the entry becomes
						// [3,1,7,0], element 7 gets 3 on anchor 0, and element 3 gets 7 on anchor
						// 1.
						wholeTrack[i].setAdjacentElements(adjacencyArray[0], 0); //liga o [0] elemento no ANCHOR A dele
						wholeTrack[adjacencyArray[0]].setAdjacentElements(i, adjacencyArray[1]); //liga o [0] elemento no ANCHOR correspondendte

						//Atualiza as estruturas
						adjacencyArray[2] = i;
						adjacencyArray[3] = 0;
						adjacencyYMap.put(keyAy, adjacencyArray);
						adjacencyXMap.put(keyAx, adjacencyYMap);
					}
				} else { //kx n~ao Y, add
					adjacencyArray = new int[4];
					adjacencyArray[0] = i;
					adjacencyArray[1] = 0;
					adjacencyArray[2] = -1;
					adjacencyArray[3] = -1;

					adjacencyYMap.put(keyAy, adjacencyArray);
					adjacencyXMap.put(keyAx, adjacencyYMap);
				}
			} else { //kx nao Y, add
				adjacencyYMap = new HashMap();
				adjacencyArray = new int[4];
				adjacencyArray[0] = i;
				adjacencyArray[1] = 0;
				adjacencyArray[2] = -1;
				adjacencyArray[3] = -1;

				adjacencyYMap.put(keyAy, adjacencyArray);
				adjacencyXMap.put(keyAx, adjacencyYMap);
			}

			// A TopElement contributes only point A, so its other points are never matched.
			if(!tempClass.equals(TopElement.class)){ //não comparamos os pontos se for elemento TOP
				/**Verifica::PontoB*/
				keyB = wholeTrack[i].getPointB();
				keyBx = new Integer(keyB[0]);
				keyBy = new Integer(keyB[1]);
				if (adjacencyXMap.containsKey(keyBx)) { //existe esta cordenada em X?
					adjacencyYMap = (HashMap)adjacencyXMap.get(keyBx); //kx sim pega tudo Y
					if (adjacencyYMap.containsKey(keyBy)) { //existe esta cordenada em Y?
						adjacencyArray = (int[])adjacencyYMap.get(keyBy); //kx sim ent retorna com quem o id conecta e que ponto
						if (adjacencyArray[2] != -1) { //verifica se ja existe 2 conexoes
							simulator.dbgErrorMsg("ERROR - Point connects to more than 2 track elements, keyBx: " + keyBx + " keyBy: " + keyBy);
						} else {
							wholeTrack[i].setAdjacentElements(adjacencyArray[0], 1); //liga o [0] elemento no ANCHOR B dele
							wholeTrack[adjacencyArray[0]].setAdjacentElements(i, adjacencyArray[1]); //liga o [0] elemento no ANCHOR correspondendte

							//Atualiza as estruturas
							adjacencyArray[2] = i;
							adjacencyArray[3] = 1;

							adjacencyYMap.put(keyBy, adjacencyArray);
							adjacencyXMap.put(keyBx, adjacencyYMap);
						}
					} else { //kx n~ao Y, add
						adjacencyArray = new int[4];
						adjacencyArray[0] = i;
						adjacencyArray[1] = 1;
						adjacencyArray[2] = -1;
						adjacencyArray[3] = -1;

						adjacencyYMap.put(keyBy, adjacencyArray);
						adjacencyXMap.put(keyBx, adjacencyYMap);
					}
				} else { //kx nao Y, add
					adjacencyYMap = new HashMap();
					adjacencyArray = new int[4];
					adjacencyArray[0] = i;
					adjacencyArray[1] = 1;
					adjacencyArray[2] = -1;
					adjacencyArray[3] = -1;

					adjacencyYMap.put(keyBy, adjacencyArray);
					adjacencyXMap.put(keyBx, adjacencyYMap);
				}

				/**Verifica::PontoC*/
				if (tempClass.equals(SimpleIntersection.class)
					|| tempClass.equals(DoubleRouter.class)
					|| tempClass.equals(MultipleIntersection.class)
					|| tempClass.equals(TripleRouter.class)) {
					if (tempClass.equals(SimpleIntersection.class)) {
						tempElement = wholeTrack[i];
						keyC = ((SimpleIntersection) tempElement).getPointC();
					} else if (tempClass.equals(DoubleRouter.class)) {
						tempElement = wholeTrack[i];
						keyC = ((DoubleRouter) tempElement).getPointC();
					} else if (tempClass.equals(MultipleIntersection.class)) {
						tempElement = wholeTrack[i];
						keyC =
							((MultipleIntersection) tempElement).getPointC();
					} else {
						tempElement = wholeTrack[i];
						keyC = ((TripleRouter) tempElement).getPointC();
					}


					keyCx = new Integer(keyC[0]);
					keyCy = new Integer(keyC[1]);

					if (adjacencyXMap.containsKey(keyCx)) {
						adjacencyYMap = (HashMap)adjacencyXMap.get(keyCx);
						if (adjacencyYMap.containsKey(keyCy)) {
							adjacencyArray = (int[])adjacencyYMap.get(keyCy);
							if (adjacencyArray[2] != -1) {
								simulator.dbgErrorMsg("ERROR - Point connects to more than 2 track elements, keyCx: " + keyCx + " keyCy: " + keyCy);
							} else {
								wholeTrack[i].setAdjacentElements(adjacencyArray[0], 2);
								wholeTrack[adjacencyArray[0]].setAdjacentElements(i, adjacencyArray[1]);

								adjacencyArray[2] = i;
								adjacencyArray[3] = 2;

								adjacencyYMap.put(keyCy, adjacencyArray);
								adjacencyXMap.put(keyCx, adjacencyYMap);
							}
						} else { //kx n~ao Y, add
							adjacencyArray = new int[4];
							adjacencyArray[0] = i;
							adjacencyArray[1] = 2;
							adjacencyArray[2] = -1;
							adjacencyArray[3] = -1;

							adjacencyYMap.put(keyCy, adjacencyArray);
							adjacencyXMap.put(keyCx, adjacencyYMap);
						}
					} else { //kx nao Y, add
						adjacencyYMap = new HashMap();
						adjacencyArray = new int[4];
						adjacencyArray[0] = i;
						adjacencyArray[1] = 2;
						adjacencyArray[2] = -1;
						adjacencyArray[3] = -1;

						adjacencyYMap.put(keyCy, adjacencyArray);
						adjacencyXMap.put(keyCx, adjacencyYMap);
					}

				}

				/**Verifica::PontoD*/
				if (tempClass.equals(SimpleIntersection.class)
					|| tempClass.equals(TripleRouter.class)
					|| tempClass.equals(MultipleIntersection.class)) {
					if (tempClass.equals(SimpleIntersection.class)) {
						tempElement = wholeTrack[i];
						keyD = ((SimpleIntersection) tempElement).getPointD();
					} else if (tempClass.equals(MultipleIntersection.class)) {
						tempElement = wholeTrack[i];
						keyD =
							((MultipleIntersection) tempElement).getPointD();
					} else {
						tempElement = wholeTrack[i];
						keyD = ((TripleRouter) tempElement).getPointD();
					}

					keyDx = new Integer(keyD[0]);
					keyDy = new Integer(keyD[1]);

					if (adjacencyXMap.containsKey(keyDx)) {
						adjacencyYMap = (HashMap)adjacencyXMap.get(keyDx);
						if (adjacencyYMap.containsKey(keyDy)) {
							adjacencyArray = (int[])adjacencyYMap.get(keyDy);
							if (adjacencyArray[2] != -1) {
								simulator.dbgErrorMsg("ERROR - Point connects to more than 2 track elements, keyDx: " + keyDx + " keyDy: " + keyDy);
							} else {
								wholeTrack[i].setAdjacentElements(adjacencyArray[0], 3);
								wholeTrack[adjacencyArray[0]].setAdjacentElements(i, adjacencyArray[1]);

								adjacencyArray[2] = i;
								adjacencyArray[3] = 3;
								adjacencyYMap.put(keyDy, adjacencyArray);
								adjacencyXMap.put(keyDx, adjacencyYMap);
							}
						} else { //kx n~ao Y, add
							adjacencyArray = new int[4];
							adjacencyArray[0] = i;
							adjacencyArray[1] = 3;
							adjacencyArray[2] = -1;
							adjacencyArray[3] = -1;

							adjacencyYMap.put(keyDy, adjacencyArray);
							adjacencyXMap.put(keyDx, adjacencyYMap);
						}
					} else { //kx nao Y, add
						adjacencyYMap = new HashMap();
						adjacencyArray = new int[4];
						adjacencyArray[0] = i;
						adjacencyArray[1] = 3;
						adjacencyArray[2] = -1;
						adjacencyArray[3] = -1;

						adjacencyYMap.put(keyDy, adjacencyArray);
						adjacencyXMap.put(keyDx, adjacencyYMap);
					}
				}
			}
		}
		
	}

	public void drawTrack(Graphics gr) {
		for (int i = 0; i != wholeTrack.length; i++) {
			// This passes entry -1 and black for every element, unlike drawWagon, which passes a
			// train's entry anchor and colour.
			wholeTrack[i].draw(gr, -1, Color.black);
		}
	}

	public void drawTrafficLights(Graphics gr) {
        for (int i = 0; i < trafficLightList.length; i++) {
            trafficLightList[i].draw(gr);
        }
    }

	/**
	 *Paint train on selected element
	 *@param gr The graphics to paint the train
	 *@param wagon The element where train is
	 *@param colour The train's colour
	 *@param entryElement The entry for train in element
	 */
	public void drawWagon(
		Graphics gr,
		int wagon,
		Color colour,
		int entryElement) {
		wholeTrack[wagon].draw(gr, entryElement, colour);
	}

	/**
	 * Changes the double router state
	 * 
	 * @param routerElement
	 *            Router Element
	 * @param dirAB
	 *            Defines the element entry direction to be changed
	 */
	public void changeRouterStateAtoB(int routerElement, boolean dirAB) {
		((DoubleRouter) wholeTrack[routerElement]).setStateAtoB(dirAB);
	}

	/**
	 * Changes the triple router state
	 * 
	 * @param routerElement
	 *            Router Element
	 * @param dirBC
	 *            Defines the element entry direction to be changed
	 */
	public void changeRouterStateBtoC(int routerElement, boolean dirBC) {
		((TripleRouter) wholeTrack[routerElement]).setStateBtoC(dirBC);

	}

	/**
	 * Retrieves the next element in sequence
	 * 
	 * @see ist.ac.simulador.modules.train.Element#getNextElement(int,boolean,boolean)
	 * @param presentElement
	 *            The actual element that contains the train and will return the
	 *            next
	 * @param entryElement
	 *            The element's anchor by where the train entered
	 * @param reversing
	 *            Defines the train direction
	 * @return int The element id where the train should go
	 */
	public int nextElement(
			int presentElement,
			int entryElement,
			boolean reversing,
			boolean ABDirection) {
		return (wholeTrack[presentElement].getNextElement(entryElement, reversing, ABDirection));
	}

	/**
	 * Try to reserve a element to move
	 * 
	 * @param element
	 *            Element Element that we ant to reserve
	 * @param entryElement
	 *            Int Anchor where train entered the element
	 * @param trainId
	 *            Int Id of the train (garantir exclusao)
	 * @return int The exit anchor
	 */
	public int reserveElement(int element, int entryElement, int trainId) {
		// This returns the exit anchor chosen by the element for this train.
		return (wholeTrack[element].reserveElement(entryElement, trainId));
	}

	/**
	 * Frees the element
	 * @param element The element to be freed up
	 * @param idTrain The train key
	 */
	public int freeElement(int element, int idTrain) {
		return (wholeTrack[element].freeElement(idTrain));
	}

	/**
	 * Pulls this element toward first anchor
	 * 
	 * @param element
	 *            Element to pull
	 */
	public void pullElementTowardFirst(int element) {
			wholeTrack[element].pullTowardFirst();
	}

	/**
	 * Pulls this element toward last anchor
	 * 
	 * @param element
	 *            Element to pull
	 */
	public void pullElementTowardLast(int element) {
			wholeTrack[element].pullTowardLast();
	}
    /**
     * Change the color of a trafficLight
     *
     * @param lightId Traffic light to change color
     * @param color The new color of the traffic light
     */
    public void changeTrafficLightToColor(int lightId, Color color) {
        // Ids outside the list are ignored. The index is the light's position in the file, not its
        // trafficId.
        if (lightId >= 0 && lightId < trafficLightList.length ) {
            trafficLightList[lightId].changeLightColor(color);
        }
    }
	/**
	 * @return Returns the maxX.
	 */
	public int getMaxX() {
		return maxX;
	}

	/**
	 * @return Returns the maxY.
	 */
	public int getMaxY() {
		return maxY;
	}

	/**
	 * Find out if this element is sensorized
	 * @param element The element to verify
	 * @return int the sensor number
	 */
	public int elementGetSensorId(int element) {
		return wholeTrack[element].getSensorId();
	}
	
	/**
	 * Queues a newEvent from train and crossing a trigger anchor on its way
	 * 
	 * @param trainId
	 *            Id of the train sending the event
	 * @param sensorId
	 *            Id of the sensor
	 * @param forwardSensor
	 *            True - is forward; False - is backward
	 */
	public void newEvent(
		int trainId,
		int sensorId,
		boolean forwardSensor) {

		// The event is queued before the interrupt is raised, so the module finds it in the queue
		// when it reacts.
		sensorEventQueue.queueEvent(new SensorEvent(trainId, forwardSensor, sensorId));

		moduleTrack.updateInterrupt();
	}
}
