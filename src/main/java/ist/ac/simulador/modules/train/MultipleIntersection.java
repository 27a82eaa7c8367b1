package ist.ac.simulador.modules.train;

import ist.ac.simulador.nucleo.Simulator;

import java.awt.Color;
import java.awt.Graphics;

/**
 * An intersection with two route flags; each entry point can continue to one of two exits
 * depending on the flag for its pair of points, so the pairs are AB/AD and BC/CD.
 */
class MultipleIntersection extends SimpleIntersection {
    //Constructor gets the points A, B, C and D
    public MultipleIntersection(Simulator sim,int id,int [] ints) {
        super(sim,id,ints);
        // The parent constructor already set C and D from the same indices, so these calls repeat
        // that work; ints must hold at least eight values.
        setPointC(ints[4],ints[5]);
        setPointD(ints[6],ints[7]);
    }
    
    /**
     * These arrays hide the parent's fields of the same name; draw here fills its own copies.
     */
    public int[] drawElementX=new int[4], drawElementY=new int[4];  // X and Y vector polygon points 
      /**
       * routeACtoB steers trains entering at A or C (true sends them to B), routeBDtoA steers
       * trains entering at B or D (true sends them to A).
       */
      public boolean routeACtoB=false, routeBDtoA=true;   // variables to sustain the logic of the train punction
     
    
    public void setRouteACtoB(boolean ACtoB){
        routeACtoB=ACtoB;
        return;
    }
    
    public boolean getRouteACtoB(){
        return routeACtoB;
    }
    
   
    public void setRouteBDtoA(boolean BDtoA){
        routeBDtoA=BDtoA;
        return;
    }
    
    public boolean getRouteBDtoA(){
        return routeBDtoA;
    }
  
    //Function to draw the points
    @Override
    public void draw(Graphics gr,int entryElement, java.awt.Color colour) {  //draws the elements
        
        //\\AB
        if((entryElement==adjacentElements[0] && routeACtoB!=false) || (entryElement==adjacentElements[1] && routeBDtoA!=false) || (entryElement==-1)){
           
                gr.setColor(colour);
                // Equal X coordinates mean a vertical segment, so the 4-pixel-wide band is offset
                // in X instead of Y.
                if(pointB[0]!=pointA[0]){
                        // The train element is drawn for the left(CW) rails if it has horizontal direction
                        drawElementX[0]=pointA[0];
                        drawElementX[1]=pointB[0];
                        drawElementX[2]=pointB[0];
                        drawElementX[3]=pointA[0];
                        // The band is 4 pixels thick: for A at y=10 the edge points run from 8 to
                        // 12.
                        drawElementY[0]=pointA[1]-2;
                        drawElementY[1]=pointB[1]-2;
                        drawElementY[2]=pointB[1]+2;
                        drawElementY[3]=pointA[1]+2;
                }else{
                  //    The train element is drawn for the left(CW) rails if it has vertical direction (UP/DOWN)
                        drawElementX[0]=pointB[0]-2;
                        drawElementX[1]=pointA[0]-2;
                        drawElementX[2]=pointA[0]+2;
                        drawElementX[3]=pointB[0]+2;
                        drawElementY[0]=pointB[1];
                        drawElementY[1]=pointA[1];
                        drawElementY[2]=pointA[1];
                        drawElementY[3]=pointB[1];      
                }
                // The four shared arrays are overwritten by each segment, so each one must be
                // filled completely before painting.
                gr.fillPolygon(drawElementX,drawElementY,4);  // the inside of the polygon defined by points is painted in the given colour
                gr.setColor(java.awt.Color.black);
                gr.drawPolygon(drawElementX,drawElementY,4);  // the outline of the polygon is drawn in black
                // The colour is restored so the next segment starts from the caller's colour
                // rather than black.
                gr.setColor(colour);
      }
        
        
           //\\CD
             if((entryElement==adjacentElements[2] && routeACtoB!=true) || (entryElement==adjacentElements[3] && routeBDtoA!=true) || (entryElement==-1)){
           
                // CD is painted for entries at C while routeACtoB is false, or at D while
                // routeBDtoA is false; an entry of -1 paints every segment.
                gr.setColor(colour);
                if(pointD[0]!=pointC[0])// the rail element is drawn for horizontal direction
                {
                    // The train element is drawn for the left(CW) rails if it has horizontal direction
                    drawElementX[0]=pointC[0];
                    drawElementX[1]=pointD[0];         
                    drawElementX[2]=pointD[0];
                    drawElementX[3]=pointC[0];           
                    drawElementY[0]=pointC[1]-2;       
                    drawElementY[1]=pointD[1]-2;
                    drawElementY[2]=pointD[1]+2;
                    drawElementY[3]=pointC[1]+2;   
                    }
                    else{
               // The train element is drawn for the left(CW) rails if it has vertical direction (UP/DOWN)  
                        drawElementX[0]=pointD[0]-2;
                        drawElementX[1]=pointC[0]-2;
                        drawElementX[2]=pointC[0]+2;
                        drawElementX[3]=pointD[0]+2;
                        drawElementY[0]=pointD[1];
                        drawElementY[1]=pointC[1];
                        drawElementY[2]=pointC[1];
                        drawElementY[3]=pointD[1];      
                }
                gr.fillPolygon(drawElementX,drawElementY,4);  // the inside of the polygon defined by points is painted in the given colour
                gr.setColor(java.awt.Color.black);
                gr.drawPolygon(drawElementX,drawElementY,4);  // the outline of the polygon is drawn in black
                gr.setColor(colour);
        
                }
             
             
            //\\AD
            if((entryElement==adjacentElements[0] && routeACtoB!=true) || (entryElement==adjacentElements[3] && routeBDtoA!=false) || (entryElement==-1)){
           
                gr.setColor(colour);
                if(pointD[0]!=pointA[0]){//the rail element is drawn for horizontal direction
                    // The train element is drawn for the left(CW) rails if it has horizontal direction
                    drawElementX[0]=pointA[0];
                    drawElementX[1]=pointD[0];
                    drawElementX[2]=pointD[0];
                    drawElementX[3]=pointA[0];
                    drawElementY[0]=pointA[1]-2;
                    drawElementY[1]=pointD[1]-2;
                    drawElementY[2]=pointD[1]+2;
                    drawElementY[3]=pointA[1]+2;
                    }
                    else{
                    // The train element is drawn for the left(CW) rails if it has vertical direction (UP/DOWN)
                    drawElementX[0]=pointD[0]-2;
                    drawElementX[1]=pointA[0]-2;
                    drawElementX[2]=pointA[0]+2;
                    drawElementX[3]=pointD[0]+2;
                    drawElementY[0]=pointD[1];
                    drawElementY[1]=pointA[1];
                    drawElementY[2]=pointA[1];
                    drawElementY[3]=pointD[1];      
                }
                gr.fillPolygon(drawElementX,drawElementY,4);  // the inside of the polygon defined by points is painted in the given colour
                gr.setColor(java.awt.Color.black);
                gr.drawPolygon(drawElementX,drawElementY,4);  // the outline of the polygon is drawn in black
                gr.setColor(colour);
        
                }
            
             //\\BC
            if((entryElement==adjacentElements[1] && routeBDtoA!=true) || (entryElement==adjacentElements[2] && routeACtoB!=false) || (entryElement==-1)){
           
                gr.setColor(colour);
               
             
                if(pointC[0]!=pointB[0])
                {
                    // The train element is drawn for the left(CW) rails if it has horizontal direction
                    drawElementX[0]=pointB[0];
                    drawElementX[1]=pointC[0];         
                    drawElementX[2]=pointC[0];
                    drawElementX[3]=pointB[0];           
                    drawElementY[0]=pointB[1]-2;       
                    drawElementY[1]=pointC[1]-2;
                    drawElementY[2]=pointC[1]+2;
                    drawElementY[3]=pointB[1]+2;
                   
                    }
                    else{
                        // The train element is drawn for the left(CW) rails if it has vertical direction (UP/DOWN)
                        drawElementX[0]=pointC[0]-2;
                        drawElementX[1]=pointB[0]-2;
                        drawElementX[2]=pointB[0]+2;
                        drawElementX[3]=pointC[0]+2;
                        drawElementY[0]=pointC[1];
                        drawElementY[1]=pointB[1];
                        drawElementY[2]=pointB[1];
                        drawElementY[3]=pointC[1];      
                }
                gr.fillPolygon(drawElementX,drawElementY,4);  // the inside of the polygon defined by points is painted in the given colour
                gr.setColor(java.awt.Color.black);
                gr.drawPolygon(drawElementX,drawElementY,4);  // the outline of the polygon is drawn in black
                gr.setColor(colour);
        
                }               
         }
    
    //gets the next element
    @Override
    public int getNextElement(int entryElement,boolean reverse,boolean ABDirection){//Return next element to the idElement
        // Checks run in order, so a reversing train is sent back to the element it came from
        // before any route flag is read.
        if(adjacentElements[0]==entryElement && reverse==true){//ABA
            return adjacentElements[0];
            
        }
        else if(adjacentElements[0]==entryElement && routeACtoB==true && reverse==false){//ABB
            return adjacentElements[1];
        }
        else if((adjacentElements[0]==entryElement && routeACtoB!=true ) && reverse==false){ //ABD
            return adjacentElements[3];
        }
        else if(adjacentElements[1]==entryElement && reverse==true){ //BAB
            return adjacentElements[1];
        }
        else if(adjacentElements[1]==entryElement && routeBDtoA==true && reverse==false){  //BAA
            return adjacentElements[0];
        }
        else if((adjacentElements[1]==entryElement && routeBDtoA!=true ) && reverse==false){  //BAC
            return adjacentElements[2];
        }
        else if(idElement==entryElement && reverse==true){
            return adjacentElements[0];
        }
        else if(idElement==entryElement && reverse==false){
            return adjacentElements[1];  
        }
        else if(adjacentElements[2]==entryElement && reverse==true){  //BCC
            return adjacentElements[2];
        }
        else if(adjacentElements[2]==entryElement && routeACtoB==true && reverse==false){  //BCB
            return adjacentElements[1];
        }
        else if((adjacentElements[2]==entryElement && routeACtoB!=true ) && reverse==false){  //BCD
            return adjacentElements[3];
        }
        else if(adjacentElements[3]==entryElement && reverse==true){ //BDD
            return adjacentElements[3];
        }
        else if(adjacentElements[3]==entryElement && routeBDtoA==true && reverse==false){  //BDA
            return adjacentElements[0];
        }
        else if((adjacentElements[3]==entryElement && routeBDtoA!=true ) && reverse==false){  //BDC
            return adjacentElements[2];
        }
        else{
            
            // An entry that matches no neighbour and is not this element gives -1, which callers
            // must treat as no path.
            System.out.println("OOPS in Element!");
            System.out.println("entryElement: " + entryElement);
            return -1;
        }
    }
}
