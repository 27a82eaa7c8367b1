/*
 * Represents one straight piece of track from point A to point B, with a neighbour id at each end
 * and an optional sensor id. At most one train may hold it at a time; reserveElement and
 * freeElement return 0 on success and -1 when another train owns it. getNextElement gives the
 * neighbour a train reaches next from its entry side, and draw paints the segment as a
 * 6-pixel-wide band. DoubleRouter extends it with a third end and a switch position.
 */
package ist.ac.simulador.modules.train;

import ist.ac.simulador.nucleo.Simulator;

import java.awt.Color;
import java.awt.Graphics;

class Element {

  public int idElement;

  public int[] pointA = new int[2];
  public int[] pointB = new int[2];

  public int[] drawElementX = new int[4];
  public int[] drawElementY = new int[4];

  /**
   * Index 0 is the neighbour at A and index 1 the one at B; -1 means no neighbour is set.
   */
  public int[] adjacentElements = {-1,-1};

  /*Variable for element collision*/
  public int reserveElement = -1;
  Simulator simulator;

  /**
   * Stays -1 unless the constructor gets a fifth value.
   */
  private int sensorId = -1;

  protected Element(){
  }

  /**
   * values holds A's x and y, then B's x and y; an array of exactly five entries also sets the
   * sensor id, and other lengths leave it at -1.
   */
  public Element(Simulator sim, int id, int[] values) {
    this.simulator = sim;
    this.setElementId(id);
    this.setPointA(values[0],values[1]);
    this.setPointB(values[2],values[3]);

    if (values.length == 5) {
      this.setSensorId(values[4]);
    }
  }

  /**
   * The same train may reserve again without error, which lets several wagons of one train occupy
   * the element.
   */
  public int reserveElement(int entryElement, int trainId) {
    if ((reserveElement == -1) || (reserveElement == trainId)) {/*element is Free*/
      reserveElement = trainId;
      reserveElement = trainId;
      return 0;
    } else {
      simulator.dbgErrorMsg("Element id: " + idElement + " -  COLLISION: Error element already had a train wagon on it");
      return -1;
    }
  }

  public int freeElement(int idTrain) {
    if ((idTrain == reserveElement) || (reserveElement == -1)) {
      reserveElement = -1;
      return 0;
    } else {
      return -1;
    }
  }

  public void setElementId(int number){
    idElement=number;
  }

  public int getElementId(){
    return idElement;
  }

  public void setPointA(int pointAX, int pointAY){
    pointA[0]=pointAX;
    pointA[1]=pointAY;
  }

  public int[] getPointA(){
    return pointA;
  }

  public void setPointB(int pointBX, int pointBY){
    pointB[0]=pointBX;
    pointB[1]=pointBY;
  }

  public int[] getPointB(){
    return pointB;
  }

  public int [] getAdjacentElements(){
    return(adjacentElements);
  }

  int mark=0;

  public void setAdjacentElements(int element, int point){
    adjacentElements[point] = element;
  }

  /**
   * entryElement is not used here; a plain segment is always drawn whole. Example: A=(10,20),
   * B=(50,20) gives the polygon (10,17), (50,17), (50,23), (10,23).
   */
  public void draw(Graphics gr, int entryElement, Color colour) {
    if (pointB[0] != pointA[0]) { //horizontal element
      gr.setColor(colour);
      drawElementX[0] = pointA[0];
      drawElementX[1] = pointB[0];
      drawElementX[2] = pointB[0];
      drawElementX[3] = pointA[0];
      drawElementY[0] = pointA[1]-3;
      drawElementY[1] = pointB[1]-3;
      drawElementY[2] = pointB[1]+3;
      drawElementY[3] = pointA[1]+3;
    } else {  //vertical element
      gr.setColor(colour);
      drawElementX[0] = pointB[0]-3;
      drawElementX[1] = pointA[0]-3;
      drawElementX[2] = pointA[0]+3;
      drawElementX[3] = pointB[0]+3;
      drawElementY[0] = pointB[1];
      drawElementY[1] = pointA[1];
      drawElementY[2] = pointA[1];
      drawElementY[3] = pointB[1];
    }
    gr.fillPolygon(drawElementX, drawElementY, 4);
    gr.setColor(Color.black);
    gr.drawPolygon(drawElementX, drawElementY, 4);
    gr.setColor(colour);

  }

	/**
	 * Example with neighbours {4,7}: entering from 4 gives 7, entering from 7 gives 4, and while
	 * reversing entering from 4 gives back 4.
	 */
	public int getNextElement(int entryElement, boolean reversing, boolean ABDirection) {
		if (!reversing) {
	  	if (adjacentElements[0] == entryElement) {
	      return adjacentElements[1];//adjacente element B
	    } else if (adjacentElements[1] == entryElement) {
	      return adjacentElements[0];//adjacente element A
	    } else if (entryElement==idElement) {
	      if(ABDirection) {
	        return adjacentElements[1]; //adjacente element B
	      } else {
	        return adjacentElements[0]; //adjacente element A
	      }
	    } else {
	      simulator.dbgErrorMsg("Error whilst getting next element in element id: " + idElement);
	      return -1;
	    }
	  } else {
      // When reversing, the train heads back to the element it came from, whatever the neighbours
      // are.
      return entryElement;
    }
  }

	/**
	 * A plain segment has no switch, so both pull methods do nothing; DoubleRouter overrides them.
	 */
	public void pullTowardFirst() {
		//do nothing
	}
	public void pullTowardLast() {
		//do nothing
	}

  public void setSensorId(int id) {
    sensorId = id;
  }

  public int getSensorId() {
    return sensorId;
  }
}
