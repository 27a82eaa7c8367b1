/*
 * Bounded first-in, first-out list of sensor events, locked on the queue itself for every
 * operation.
 */
package ist.ac.simulador.modules.train;

import java.util.ArrayList;

public class SensorEventQueue {
	
	private ArrayList events;
	private int size;
	
	public SensorEventQueue(int size){
		this.size = size;
		events = new ArrayList();
	}
	
	public synchronized void queueEvent(SensorEvent event){
		// When full, the oldest event is dropped to make room.
		if (events.size() == size){
			events.remove(0);
		}
		events.add(event);
	}
	
	public synchronized SensorEvent dequeue(){
		if (!hasElements())
			return null;
		SensorEvent event = (SensorEvent) events.get(0);
		// The head is returned on two calls in a row: the first marks it, the second removes it.
		if (event.shouldRemove()){
			events.remove(0);
			event.removed();
		}else{
			event.removeNextStep();
		}
		return event;
	}
	
	public synchronized boolean hasElements(){
		return events.size() > 0;
	}
	
	public synchronized int getNumberOfEvents(){
		return events.size();
	}

}
