/*
 * Shows the track, its traffic lights and the trains in an AWT window, and runs a background timer
 * that advances the trains. On each tick the timer calls moveTrains; when that reports movement,
 * it queues this object's run on the Swing event thread, which repaints the window. The stopSim
 * flag pauses movement without stopping the timer, and the title shows whether the simulation is
 * running or stopped. Commands for lights, switches, speeds and physics are passed on to Track and
 * TrainFactory, and closing the window disposes it and ends the timer loop.
 */
package ist.ac.simulador.modules.train;

import ist.ac.simulador.modules.ModuleTrack;
import ist.ac.simulador.nucleo.Simulator;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

public class Controller extends Frame implements Runnable {

  private Image image;

  public Simulator simulator;

  public ModuleTrack moduleTrack;
  public Track track;
  public TrainFactory trains;

	/**
	 * Created in the constructor once TrainFactory exists, since the first sleep interval comes
	 * from it.
	 */
	private TimerThread timerThread;
  	private class TimerThread extends Thread {
	  Controller controller;
	  
	  private int sleepTime;
	  private boolean stop = false;
	  
	  public TimerThread(Controller control, int sleepTime) {
	    controller = control;
	    this.sleepTime = sleepTime;
	  }
	  public void stopTimer(){
	    stop = true;
	  }
	  
	  public int getSleepTime() {
	    return sleepTime;
	  }
	  
	  public void setSleepTime(int sleepTime) {
	    this.sleepTime = sleepTime;
	  }
	  
	  /**
	   * After a placement or interrupt exception the loop keeps going, but stopSimulation makes
	   * moveTrains return false, so trains stay put until resumeSimulation.
	   */
	  public void run() {
	    while (!stop) {
	      try {
	        if (Controller.this.moveTrains()) {
	          // Only the repaint request is handed to the event thread; moving the trains happens
	          // on this timer thread.
	          SwingUtilities.invokeLater(controller);
	        }
	        Thread.sleep(sleepTime);
	      } catch (Train.VehiclePlacementException e) {
	        e.printStackTrace();
	        Controller.this.stopSimulation();
	      } catch (InterruptedException e) {
	        e.printStackTrace();
	        Controller.this.stopSimulation();
	      }
	    }
	  }
	}

  public Controller(ModuleTrack modTrack) throws Train.VehiclePlacementException {
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        setVisible(false);       // hide the Frame
        dispose();               // free the system resources
      }
    });

    // Placeholder size; it is replaced by the track's extent once the track is loaded.
    this.setSize(250,250);

    // stopSim is already false from its initializer here, so the first title shows the running
    // state.
    updateTitle();
    moduleTrack=modTrack;
    simulator=moduleTrack.getSimulator();

		track=new Track(moduleTrack);
		trains = new TrainFactory(track, this);

    timerThread = new TimerThread(this, trains.getSleepTime());
    timerThread.start();

    // Adds a 20-pixel margin so elements at the track's maximum coordinates are not clipped.
    this.setSize(track.getMaxX()+20, track.getMaxY()+20);
  }  
    
    
  public void setSleepTime(int sleepTime) {
    this.timerThread.setSleepTime(sleepTime);
  }
  private void updateTitle() {
    setTitle("Modulo de Pista "+ (stopSim ? "Parado" : "A Simular"));
  }
  boolean flag=true;
	boolean stopSim = false;

  /**
   * Only pauses movement; the timer thread keeps ticking and calling moveTrains.
   */
  public void stopSimulation() {
  	stopSim = true;
  	updateTitle();
  }
  public void resumeSimulation(){
  	stopSim = false;
  	updateTitle();
  }

  public void paint(Graphics gr) {
    track.drawTrack(gr);
    track.drawTrafficLights(gr);
    if (flag) {
      trains.draw(gr);
      flag=!flag;
    }
    trains.draw(gr);
  }
    
  public void run() {
    repaint();
  }
    
  public void changeTrafficLightToColor(int lightId, Color color) {
    track.changeTrafficLightToColor(lightId, color);
  }

  public void pullElementTowardFirstPosition(int elementId) {
		track.pullElementTowardFirst(elementId);
	}
  public void pullElementTowardLastPosition(int elementId) {
		track.pullElementTowardLast(elementId);
	}

  public void updateSpeed(int trainId, int trainSpeed, boolean reverseIntended) {
		trains.updateSpeed(trainId, trainSpeed, reverseIntended);
	}

	public boolean moveTrains() throws Train.VehiclePlacementException {
		if(!stopSim) {
			return trains.move();
		}
		return false;
	}
  /**
   * Stops the timer loop as well, so closing the window ends the background thread after its
   * current sleep.
   */
  public void dispose(){
  	super.dispose();
  	timerThread.stopTimer();
  }

	public void togglePhysics(boolean physicsOn) {
		trains.togglePhysics(physicsOn);
	}


}
