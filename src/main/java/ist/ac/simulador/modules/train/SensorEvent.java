/*
 * Records which train tripped which sensor and whether that sensor faces forward, plus two flags
 * that SensorEventQueue.dequeue uses to hand out each event twice before dropping it.
 */
package ist.ac.simulador.modules.train;

public class SensorEvent {

	private int sensorId;
        private boolean forwardSensor;
	private int trainId;
	private boolean shouldRemove;
	private boolean wasRemoved;
	
        public SensorEvent(int trainId,boolean forwardSensor,int sensorId){
		this.trainId = trainId;
                this.forwardSensor = forwardSensor;
		this.sensorId = sensorId;
		shouldRemove = false;
	}
        
        public boolean isForwardSensor(){
            return this.forwardSensor;
        }
	
	public int getSensorId(){
		return this.sensorId;
	}
	
	public int getTrainId(){
		return this.trainId;
	}
        
        public boolean shouldRemove(){	
		return this.shouldRemove;		
	}
	
	/**
	 * Marks the event so that the next dequeue removes it from the queue.
	 */
	public void removeNextStep(){
		this.shouldRemove = true;
	}
	
	/**
	 * Called by the queue only once the event has actually left the list.
	 */
	public void removed(){
		wasRemoved = true;
	}
	
	public boolean wasRemoved(){
		return wasRemoved;
	}
	
        @Override
        public String toString()
        {
            return "Sensor event by train " + this.trainId + " forwardsensor: " + this.forwardSensor + " at sensor " + this.sensorId;
        }
}
