/*
 * Models a track switch joining a common end A to two branch ends B and C. dirAB picks which
 * branch is set. It keeps three neighbour ids: index 0 at A, 1 at B and 2 at C. A reservation
 * holds one train and also records which branch that train uses, so wagons of the same train
 * cannot take both branches at once. Drawing, next-element lookup and reversing all follow the set
 * branch or the reserved branch, and pullTowardFirst or pullTowardLast set the switch.
 */
package ist.ac.simulador.modules.train;

import ist.ac.simulador.nucleo.Simulator;

import java.awt.Color;
import java.awt.Graphics;

class DoubleRouter extends Element {

  /**
   * values must hold at least six entries: indices 0 to 3 give A and B through the superclass, and
   * indices 4 and 5 give C. With six entries the superclass's five-entry sensor case is not taken.
   */
  public DoubleRouter(Simulator sim, int id, int[] values) {
    super(sim, id, values);
    setPointC(values[4], values[5]);
  }

  public int[] pointC = new int[2];

  /**
   * These arrays hide the superclass fields of the same name; methods declared here use these, and
   * methods inherited unchanged use the superclass's arrays.
   */
  public int[] drawElementX = new int[4];
  public int[] drawElementY = new int[4];

  /**
   * Three slots, unlike the superclass's two; the get and set methods here are overridden so they
   * reach this array.
   */
  public int[] adjacentElements = {-1,-1,-1};

  boolean dirAB = false;

  /*Variable for element collision*/
  public int reserveElement = -1;
  public boolean reserveElementAB = false;
  public boolean reserveElementAC = false;

  /**
   * Returns 0 on success and -1 on conflict. Entering from B claims the AB branch and entering
   * from C claims AC. Any other entry uses the current switch setting. Example: train 3 enters
   * from adjacentElements[1], so reserveElement becomes 3 and AB is flagged; a later wagon of
   * train 3 coming from adjacentElements[2] finds AB flagged and gets -1.
   */
  public int reserveElement(int entryElement, int trainId) {
    if ((reserveElement == -1) || (reserveElement == trainId)) {
      reserveElement = trainId;
      if (entryElement == adjacentElements[1]) {
        if (!reserveElementAC) {
          reserveElementAB = true;
          return 0;
        } else {
          simulator.dbgErrorMsg("DoubleRouterAC id: " + idElement + " - Error separating train wagons");
          return -1;
        }
      }
      else if (entryElement == adjacentElements[2]) {
        if (!reserveElementAB) {
          reserveElementAC = true;
          return 0;
        } else {
          simulator.dbgErrorMsg("DoubleRouterAB id: " + idElement + " - Error separating train wagons");
          return -1;
        }
      }
      else if (dirAB == true) {
        if (!reserveElementAC) {
          reserveElementAB = true;
          return 0;
        } else {
          simulator.dbgErrorMsg("DoubleRouterAC id: " + idElement + " - Error separating train wagons");
          return -1;
        }
      } else {
        if (!reserveElementAB) {
          reserveElementAC = true;
          return 0;
        } else {
          simulator.dbgErrorMsg("DoubleRouterAB id: " + idElement + " - Error separating train wagons");
          return -1;
        }
      }

    } else {
      simulator.dbgErrorMsg("DoubleRouter id: " + idElement + " - Error track already had a train element on i");
      return -1;
    }
  }

  /**
   * Clears the owner and both branch flags only if the caller owns the switch or it is already
   * free; another train's call returns -1 and changes nothing.
   */
  public int freeElement(int idTrain) {
    if ((idTrain == reserveElement) || (reserveElement == -1)) {
      reserveElement = -1;
      reserveElementAB = false;
      reserveElementAC = false;
      return 0;
    } else {
      return -1;
    }
  }

  public void setStateAtoB(boolean AtoB){
    dirAB=AtoB;
  }

  public boolean getStateAtoB(){
    return dirAB;
  }

  public void setPointC(int pointCX, int pointCY){
    pointC[0] = pointCX;
    pointC[1] = pointCY;
  }

  public int[] getPointC(){
    return pointC;
  }

  public int [] getAdjacentElements(){
    return(adjacentElements);
  }

  public void setAdjacentElements(int element, int point){
    adjacentElements[point] = element;
  }

  /**
   * Each branch is filled when the train enters from its branch end or from A while that branch is
   * set; entryElement -1 fills both. A white centre line then marks the set route.
   */
  public void draw(Graphics gr, int entryElement, Color colour) {

    if (((entryElement == adjacentElements[0]) && (dirAB == true)) || (entryElement == adjacentElements[1]) || (entryElement == -1)) {
      gr.setColor(colour);

      // A branch whose end has the same x as A is drawn as a vertical band, and any other as a
      // horizontal band, 3 pixels each side of the centre line.
      if (pointB[0] != pointA[0]) { //horizontal element
        drawElementX[0] = pointA[0];
        drawElementX[1] = pointB[0];
        drawElementX[2] = pointB[0];
        drawElementX[3] = pointA[0];

        drawElementY[0] = pointA[1]-3;
        drawElementY[1] = pointB[1]-3;
        drawElementY[2] = pointB[1]+3;
        drawElementY[3] = pointA[1]+3;
      } else {  //vertical element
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
    }

    if (((entryElement == adjacentElements[0]) && (dirAB == false)) || (entryElement == adjacentElements[2]) || (entryElement == -1)) {
      gr.setColor(colour);

      if (pointC[0] != pointA[0]) { //horizontal element
        drawElementX[0] = pointA[0];
        drawElementX[1] = pointC[0];
        drawElementX[2] = pointC[0];
        drawElementX[3] = pointA[0];

        drawElementY[0] = pointA[1]-3;
        drawElementY[1] = pointC[1]-3;
        drawElementY[2] = pointC[1]+3;
        drawElementY[3] = pointA[1]+3;
      } else {  //vertical element
        drawElementX[0] = pointC[0]-3;
        drawElementX[1] = pointA[0]-3;
        drawElementX[2] = pointA[0]+3;
        drawElementX[3] = pointC[0]+3;

        drawElementY[0] = pointC[1];
        drawElementY[1] = pointA[1];
        drawElementY[2] = pointA[1];
        drawElementY[3] = pointC[1];
      }

      gr.fillPolygon(drawElementX, drawElementY, 4);
      gr.setColor(Color.black);

      gr.drawPolygon(drawElementX, drawElementY, 4);
    }
    // The white line follows dirAB, not the reservation, so it shows the switch position even
    // while a train is on it.
    if (dirAB == false) {
      gr.setColor(Color.white);
      gr.drawLine(pointA[0],
                  pointA[1],
                  pointC[0],
                  pointC[1]);
    } else {
      gr.setColor(Color.white);
      gr.drawLine(pointA[0],
                  pointA[1],
                  pointB[0],
                  pointB[1]);
    }
    gr.setColor(colour);
  }

  /**
   * Returns -1 and logs an error when not reversing and the entry id matches no neighbour and is
   * not this switch.
   */
  public int getNextElement(int entryElement, boolean reversing, boolean ABDirection) {

	  // Reversing out of A sends the train back to A. Reversing from a branch prefers the reserved
	  // branch, so a train sits on the branch it claimed even if the switch has since been moved.
	  if (reversing) {
	    if (entryElement == adjacentElements[0]) {
	      return adjacentElements[0];
	    } else {
			  if (reserveElement == -1) {
					if(dirAB) {
	      		return adjacentElements[1]; //adjacent element AB
					} else {
						return adjacentElements[2]; //adjacent element AC
					}
			  } else {
	        if (reserveElementAB) {
	          return adjacentElements[1]; //adjacent element AB
	        } else {
	          return adjacentElements[2]; //adjacent element AC
	        }
			  }
	    }
	  } else {
	    if ((entryElement == adjacentElements[0])) {
	      if (dirAB) {
	        return adjacentElements[1]; //adjacent element AB
	      } else {
	        return adjacentElements[2]; //adjacent element AC
	      }
	    } else if ((entryElement == adjacentElements[1]) || (entryElement == adjacentElements[2])) {
	      return adjacentElements[0]; //adjacente element A
	    } else if (entryElement == idElement) {
	      if (ABDirection) {
	        if (dirAB) {
	          return adjacentElements[1]; //adjacent element AB
	        } else {
	          return adjacentElements[2]; //adjacent element AC
	        }
	      } else {
	        return adjacentElements[0]; //adjacente element A
	      }
	    } else {
	      simulator.dbgErrorMsg("OOPS in Element id: " + idElement + " the entryElement was: " + entryElement);
	      return -1;
	    }
	  }
  }

  /**
   * Overrides the superclass no-op: first means branch B and last means branch C.
   */
  public void pullTowardFirst() {
		this.setStateAtoB(true);
	}
  public void pullTowardLast() {
		this.setStateAtoB(false);
	}
}
