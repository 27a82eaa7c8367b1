/*
 * Reads traffic-light definitions from a text file and draws each light as a pole line ending in a
 * filled circle. parseFile opens the file from disk or, failing that, from a "data/" classpath
 * resource. It skips comment and empty lines, turns each remaining line into a TrafficLight
 * through parseLine, and returns them as an array in file order. Each light starts green;
 * changeLightColor replaces that color, and draw uses whatever color was last set.
 */
package ist.ac.simulador.modules.train;

import java.awt.Color;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class TrafficLight {
	private int trafficId;
	private int[] polePosition;
	private int[] lightPosition;
	private Color lightColor;
	private Color poleColor;
	private int lightRadius;
	private int poleWidth;

	/**
	 * Parse exception that notifies an error while parsing a specific file
	 */
	public static class TrafficLightLineParseException extends Exception {
		public TrafficLightLineParseException(String reason) {
			super(reason);
		}
	}

	public TrafficLight(
		int trafficId,
		int polePositionX,
		int polePositionY,
		int lightPositionX,
		int lightPositionY) {
		super();
		this.trafficId = trafficId;
		// Positions are kept as two-element [x, y] arrays.
		this.polePosition = new int[] { polePositionX, polePositionY };
		this.lightPosition = new int[] { lightPositionX, lightPositionY };
		lightColor = Color.green;
		poleColor = Color.black;
		lightRadius = 4;
		poleWidth = 2;
	}

	public static TrafficLight parseLine(String line)
		throws TrafficLightLineParseException {
		StringTokenizer st = new StringTokenizer(line);
		ArrayList numbers = new ArrayList();
		while (st.hasMoreTokens())
			numbers.add(new Integer(st.nextToken()));

		// Exactly five integers are needed: id, pole x, pole y, light x, light y. A non-numeric
		// token fails earlier with NumberFormatException from new Integer, not with this
		// exception.
		if (numbers.size() != 5)
			throw new TrafficLightLineParseException(
				"Problem with line " + line);

		return new TrafficLight(
			((Integer) numbers.get(0)).intValue(),
			((Integer) numbers.get(1)).intValue(),
			((Integer) numbers.get(2)).intValue(),
			((Integer) numbers.get(3)).intValue(),
			((Integer) numbers.get(4)).intValue());
	}
	/**
	 * Get a BufferedReader stream for a file
	 * 
	 * @param filename The name of the file
	 * @return a BufferedReader object associated to the filename, or null if it is not found
	 */
	protected static BufferedReader getStreamFile(String filename) {
		try {
			return new BufferedReader(new FileReader(filename));
		} catch (FileNotFoundException e) {
			// Used only when no file of that name exists relative to the working directory.
			InputStream resource =
				ClassLoader.getSystemResourceAsStream("data/" + filename);
			if (resource == null)
				return null;
			return new BufferedReader(
				new InputStreamReader(
					resource));
		}
	}

	public static TrafficLight[] parseFile(String filename)
		throws FileNotFoundException, TrafficLightLineParseException {
		ArrayList lightsList = new ArrayList();
		BufferedReader stream = getStreamFile(filename);
		if (stream == null)
			throw new FileNotFoundException(filename);
		int lineNumber = 0;
		try {
			String line;
			while (! ((line = stream.readLine()) == null)) {
				// Only a fully empty line is skipped; a line of spaces reaches parseLine, gives
				// zero numbers and fails the five-number check.
				if ((line.startsWith("#")) || (line.equals("")))
					continue;
				try {
					lightsList.add(parseLine(line));
					lineNumber++;
				} catch (TrafficLightLineParseException e) {
					e.printStackTrace();
					throw new TrafficLightLineParseException(
						"Error parsing file at line " + lineNumber);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new TrafficLightLineParseException(
				"Error parsing file at line " + lineNumber);
		}
		TrafficLight[] result = new TrafficLight[lightsList.size()];
		for (int i = 0; i < lightsList.size(); i++)
			result[i] = (TrafficLight) lightsList.get(i);
		return result;
	}

	public void changeLightColor(Color color) {
		lightColor = color;
	}
	
	public void draw(Graphics gr) {
		Color previousColor = gr.getColor();
		gr.setColor(poleColor);
		gr.drawLine(
			polePosition[0],
			polePosition[1],
			lightPosition[0],
			lightPosition[1]);
		gr.setColor(lightColor);
		// fillOval takes the top-left corner of the bounding box, so subtracting the radius
		// centres the circle on lightPosition; with radius 4 the box is 8 by 8.
		gr.fillOval(
			lightPosition[0] - lightRadius,
			lightPosition[1] - lightRadius,
			lightRadius * 2,
			lightRadius * 2);
		// Restores the caller's color so later drawing is unaffected.
		gr.setColor(previousColor);
	}
}
