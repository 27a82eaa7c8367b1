package ist.ac.simulador.modules.train;

import java.awt.Color;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The track's trains, read from the trains file (in the working directory, else under data/ on
 * the classpath). Lines starting with # and blank lines are skipped; the first other line holds
 * the timer tick in ms, and each following line one train: id frontElement numberOfWagons
 * direction (AB or BA) colour (e.g. 0xFF0000).
 */
class TrainFactory {

	/** Name of the file containing the trains' data. */
	public String trainsFile = "trains.txt";

	private int sleepTime;

	private ArrayList trains = new ArrayList();

	public TrainFactory(Track track, Controller controller) throws Train.VehiclePlacementException {
		BufferedReader stream = Track.getStreamFile(trainsFile);
		// With no file, no trains are built and construction fails.
		if (stream == null)
			throw new Train.VehiclePlacementException("File " + trainsFile + " not found");
		try {
			String line = nextLine(stream);
			sleepTime = Integer.parseInt(line.trim());
			while ((line = nextLine(stream)) != null) {
				StringTokenizer st = new StringTokenizer(line);
				// Exactly five tokens are required. A missing colour or an extra word stops
				// reading.
				if (st.countTokens() != 5)
					throw new Train.VehiclePlacementException("Error while parsing train line: " + line);
				int id = Integer.parseInt(st.nextToken());
				int head = Integer.parseInt(st.nextToken());
				int wagons = Integer.parseInt(st.nextToken());
				// Any word other than AB, in any case, means BA.
				boolean ABDirection = st.nextToken().equalsIgnoreCase("AB");
				// Color.decode takes hex in 0x or # form, decimal or octal. Anything else throws
				// NumberFormatException.
				Color colour = Color.decode(st.nextToken());
				// Each Train reserves its elements. A train overlapping an earlier one in the file
				// throws, and reading stops there.
				trains.add(new Train(track, id, colour, head, wagons, ABDirection));
			}
			stream.close();
		} catch (IOException e) {
			// On a read error the trains built so far are kept.
			e.printStackTrace();
		}
	}

	/** Next line that is neither a comment line (starts with '#') nor blank, or null */
	private String nextLine(BufferedReader stream) throws IOException {
		String line;
		// Only a # in the first column marks a comment line.
		while ((line = stream.readLine()) != null
				&& (line.startsWith("#") || line.trim().length() == 0))
			;
		return line;
	}

	public int getSleepTime() {
		return sleepTime;
	}

	/**
	 * These methods share the factory's lock, so drawing never sees a train halfway through a
	 * move.
	 */
	public synchronized void draw(Graphics gr) {
		for (int i = 0; i < trains.size(); i++)
			((Train) trains.get(i)).draw(gr);
	}

	public synchronized void updateSpeed(int trainId, int speed, boolean reverse) {
		// Every train with this id is updated, not only the first.
		for (int i = 0; i < trains.size(); i++)
			if (((Train) trains.get(i)).getTrainId() == trainId)
				((Train) trains.get(i)).updateSpeed(speed, reverse);
	}

	/**
	 * One timer tick for every train. Returns true if any moved to another element.
	 */
	public synchronized boolean move() throws Train.VehiclePlacementException {
		boolean moved = false;
		for (int i = 0; i < trains.size(); i++)
			moved |= ((Train) trains.get(i)).move();
		return moved;
	}

	public synchronized void togglePhysics(boolean physicsOn) {
		for (int i = 0; i < trains.size(); i++)
			((Train) trains.get(i)).togglePhysics(physicsOn);
	}
}
