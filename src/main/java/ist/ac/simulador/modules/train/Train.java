package ist.ac.simulador.modules.train;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A train: wagons on consecutive track elements, front to back. Each wagon holds one element
 * reserved by the train; the front reserves the next element and the tail frees the one it
 * leaves. A sensor element gives an event when the front (forward) or the tail passes it.
 */
public class Train {

	/**
	 * Speed at which a train moves one element per timer tick.
	 */
	public static int topSimulatorSpeed = 6;

	/**
	 * A train that does not fit on the track: an element held by another train, or the track's end.
	 */
	public static class VehiclePlacementException extends Exception {
		public VehiclePlacementException(String reason) {
			super(reason);
		}
	}

	private Track track;
	private int trainId;
	private Color colour;

	/** Elements held by the wagons, front to back */
	private int[] wagons;

	/** Element behind the tail, where it came from */
	private int behind;

	/** Current and requested speed; negative means reversing */
	private int speed = 0;
	private int targetSpeed = 0;
	/** Distance run inside the element; an element is topSimulatorSpeed long */
	private int progress = 0;
	/** With physics on, the speed changes by one unit per tick */
	private boolean physics = false;

	/**
	 * Places the train with its front on headElement, facing the element's point B if
	 * ABDirection, else point A, and the other wagons behind it.
	 */
	public Train(Track track, int trainId, Color colour, int headElement, int numberOfWagons,
			boolean ABDirection) throws VehiclePlacementException {
		this.track = track;
		this.trainId = trainId;
		this.colour = colour;
		wagons = new int[numberOfWagons];
		wagons[0] = headElement;
		reserve(headElement, headElement);
		// With the element itself as entry, the opposite direction gives the element behind
		behind = track.nextElement(headElement, headElement, false, !ABDirection);
		// Each further wagon takes the element behind the one before it and reserves it with that
		// wagon's element as entry. Behind then moves one more element back.
		for (int i = 1; i < numberOfWagons; i++) {
			wagons[i] = behind;
			reserve(behind, wagons[i - 1]);
			behind = track.nextElement(wagons[i], wagons[i - 1], false, true);
		}
	}

	private void reserve(int element, int entryElement) throws VehiclePlacementException {
		// The index is checked before reserveElement is called, so wholeTrack is only read in
		// range. A -1 from reserveElement is reported as a collision.
		if (element < 0 || element >= track.wholeTrack.length)
			throw new VehiclePlacementException("Train " + trainId + ": off the track");
		if (track.reserveElement(element, entryElement, trainId) == -1)
			throw new VehiclePlacementException("Train " + trainId + ": collision on element " + element);
	}

	public int getTrainId() {
		return trainId;
	}

	public void updateSpeed(int speed, boolean reverse) {
		// Reversing is a negative target. For example, speed 3 in reverse gives -3.
		targetSpeed = reverse ? -speed : speed;
		if (!physics)
			this.speed = targetSpeed;
	}

	public void togglePhysics(boolean physicsOn) {
		physics = physicsOn;
		if (!physics)
			speed = targetSpeed;
	}

	/**
	 * One timer tick. Returns true if the train moved to another element.
	 */
	public boolean move() throws VehiclePlacementException {
		// With physics off, speed already equals the target here. With physics on it steps one
		// unit per tick, so going from 0 to 6 takes six ticks.
		if (speed < targetSpeed)
			speed++;
		else if (speed > targetSpeed)
			speed--;
		// With topSimulatorSpeed 6 and speed 4, progress runs 4, 8 (move, 2 left), 6 (move, 0
		// left). A speed above 6 can move several elements in one tick.
		progress += Math.abs(speed);
		boolean moved = false;
		while (progress >= topSimulatorSpeed) {
			progress -= topSimulatorSpeed;
			if (speed > 0)
				forward();
			else
				backward();
			moved = true;
		}
		return moved;
	}

	/**
	 * The front enters the next element and the tail leaves its own.
	 */
	private void forward() throws VehiclePlacementException {
		int last = wagons.length - 1;
		// A one-wagon train has no wagons[1], so the element behind serves as the entry.
		int next = track.nextElement(wagons[0], (last > 0) ? wagons[1] : behind, false, true);
		reserve(next, wagons[0]);
		// When the front enters the element the tail holds, that element stays reserved instead of
		// being freed.
		if (next != wagons[last])
			track.freeElement(wagons[last], trainId);
		behind = wagons[last];
		// Shifts every wagon one place back; the old tail value drops off the end.
		System.arraycopy(wagons, 0, wagons, 1, last);
		wagons[0] = next;
		// The front reports a forward event on the element it entered; the tail reports on its new
		// element.
		sensor(wagons[0], true);
		sensor(wagons[last], false);
	}

	/**
	 * The tail backs onto the element behind and the front leaves its own.
	 */
	private void backward() throws VehiclePlacementException {
		int last = wagons.length - 1;
		int back = track.nextElement(wagons[last], behind, true, true);
		reserve(back, wagons[last]);
		// As in forward(): if the element backed onto is the front's own, it is not freed.
		if (back != wagons[0])
			track.freeElement(wagons[0], trainId);
		behind = track.nextElement(back, wagons[last], false, true);
		// Shifts every wagon one place forward; the old front value drops off.
		System.arraycopy(wagons, 1, wagons, 0, last);
		wagons[last] = back;
		sensor(wagons[last], false);
		sensor(wagons[0], true);
	}

	private void sensor(int element, boolean forward) {
		int sensorId = track.elementGetSensorId(element);
		// -1 means the element has no sensor.
		if (sensorId != -1)
			track.newEvent(trainId, sensorId, forward);
	}

	public void draw(Graphics gr) {
		for (int i = 0; i < wagons.length; i++)
			track.drawWagon(gr, wagons[i], colour, (i + 1 < wagons.length) ? wagons[i + 1] : behind);
	}
}
