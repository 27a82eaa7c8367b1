package ist.ac.simulador.modules.train;

import ist.ac.simulador.nucleo.Simulator;

import java.awt.Color;
import java.awt.Graphics;

/**
 * A dead end that has only point A; no train can pass it.
 */
class TopElement extends Element {//Top element is a barricade with only point A
    
    //Constructor gets the start point
    public TopElement(Simulator sim,int id,int [] ints) {
       // The parent constructor is not called, so only the simulator, id and point A are set here.
       simulator = sim;
       setElementId(id);      
       setPointA(ints[0],ints[1]);
    }
    /**
     * This field hides the parent's idElement, so code that works on a TopElement reference reads
     * this copy.
     */
    public int idElement;
    public int[] drawElementX=new int[4], drawElementY=new int[4];
    public int[] adjacentElements={-1};
    
    
    @Override
    public void setPointB(int pointBX,int pointBY){
        simulator.dbgErrorMsg("Top element does not possess point B");
        return;
    }
   
    
    @Override
    public int[] getPointB(){
        simulator.dbgErrorMsg("Top element does not possess point B");
        // A placeholder point is returned so callers do not fail.
        return new int[]{0,0};
    }
    
    //Function to draw the points
    @Override
    public void draw(Graphics gr,int entryElement,java.awt.Color colour) {  //draws the elements
        // With a train entering, only a message is printed and nothing is drawn; -1 draws the
        // barrier as a black 6-by-6 square centred on A.
        if(entryElement!=-1){
            System.out.println("Top Element Reached - Train hit the Barricade");
        }else{
            gr.setColor(Color.black); // the rail element is drawn in black
            drawElementX[0]=pointA[0]-3;       
            drawElementX[1]=pointA[0]-3;
            drawElementX[2]=pointA[0]+3;
            drawElementX[3]=pointA[0]+3;
            drawElementY[0]=pointA[1]-3;
            drawElementY[1]=pointA[1]+3;
            drawElementY[2]=pointA[1]+3;
            drawElementY[3]=pointA[1]-3;
            gr.fillPolygon(drawElementX,drawElementY,4);
        }
        
    }
    /**
     * This takes two arguments, so it overloads the parent's three-argument getNextElement and is
     * not called through it; it always returns -1.
     */
    public int getNextElement(int entryElement,boolean reverse){//Return next element to the idElement
        System.out.println("Top Element Reached - Train hit the Barricade");
        return -1;
        
    }
    
}
