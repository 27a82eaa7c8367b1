package ist.ac.simulador.modules.train;

import ist.ac.simulador.nucleo.Simulator;

import java.awt.Color;
import java.awt.Graphics;
import java.io.InputStreamReader;

/**
 * A crossing of two separate tracks, AB and CD, that share one element; only one of the two tracks
 * may be occupied at a time.
 */
class SimpleIntersection extends Element {
    
    //Constructor gets the points A, B, C and D
    public SimpleIntersection(Simulator sim,int id,int [] ints) {
        super(sim,id,ints);
        setPointC(ints[4],ints[5]);
        setPointD(ints[6],ints[7]);
    }
    public int[] pointC=new int[2],pointD=new int[2];                // end points of the second (CD) track
    public int[] drawElementX=new int[4], drawElementY=new int[4];  // X and Y vector polygon points 
    /**
     * Neighbour ids in order A, B, C, D; -1 means not connected.
     */
    public int[] adjacentElements={-1,-1,-1,-1};
    public boolean reserveElementAB=false,reserveElementCD=false;
    
    @Override
    public int reserveElement(int entryElement,int trainId){
        // The whole element is held by one train; the same train may reserve again, which lets its
        // other wagons pass.
        if(reserveElement==-1 || reserveElement==trainId){
            reserveElement=trainId;
        }else{
            System.out.println("Error track already had a train element on it");
            return -1;
        }
        // An entry from A or B claims track AB, and is refused while CD is held, which keeps
        // trains from crossing at the same time.
        if(entryElement==this.adjacentElements[1] || entryElement==this.adjacentElements[0]){
            if(this.reserveElementCD==false){
                reserveElementAB=true;
                
                return 0;
            }else{
                System.out.println("Error - Separating Wagons at Simple Intersection #AB or possible collision");
                return -1;
            }
        } else if(entryElement==this.adjacentElements[2] || entryElement==this.adjacentElements[3]){
            if(this.reserveElementAB==false){
                reserveElementCD=true;
                return 0;
            }else{
                System.out.println("Error - Separating Wagons at Simple Intersection #CD or possible collision");
                return -1;
            }
        } else{
            // An entry from an element that is not a neighbour falls through to -1, but the train
            // id stored above stays in place.
            System.out.println("Error - Not detecting adequate behaviour in simple intersection with id: "+this.idElement);
        }
        return -1;
    }
    
    @Override
    public int freeElement(int idTrain){//  Free the element from a train
        // Freeing an already free element also succeeds and clears both track flags.
        if(idTrain==this.reserveElement || this.reserveElement==-1){
            this.reserveElement=-1;
        }else{
            return -1;
        }
        this.reserveElementAB=false;
        this.reserveElementCD=false;
        return 0;
    }
    
    public void setPointC(int pointCX,int pointCY){
        pointC[0]=pointCX;
        pointC[1]=pointCY;
    }
    public int[] getPointC(){
        return pointC;
    }
        
    /**
     * Reads two decimal integers from the stream character by character; subtracting 48 from a
     * code makes a space -16 and a carriage return -35.
     */
    public void readPointC(InputStreamReader readConfig,int type){
        try{
            int aux1,aux2;
            int temp;
            aux1=readConfig.read();
            aux1=aux1-48;
            // Leading spaces are skipped; the first non-space character is taken as the first
            // digit.
            while(aux1==-16){   //remove spaces
                aux1=readConfig.read();
                aux1=aux1-48;
            }
            temp=aux1;
            aux1=readConfig.read();
            aux1=aux1-48;
            // X ends at the first space after its digits, and that space is consumed.
            while(aux1!=-16 && aux1!=-49){
                temp=temp*10;
                temp=temp+aux1;
                aux1=readConfig.read();
                aux1=aux1-48;
            } 
            aux1=temp;
                //End Read of X        
             aux2=readConfig.read();
             aux2=aux2-48;
             while(aux2==-16){   //remove spaces
                 aux2=readConfig.read();
                 aux2=aux2-48;
             }
             temp=aux2;
             aux2=readConfig.read();
             aux2=aux2-48;
             // Type 2 means Y is the last token on its line.
             if(type==2){   //For type 2 the token ends at a line end; a line feed after a carriage return is skipped
                while(aux2!=-35 && aux2!=-38 && aux2!=-49){
                      temp=temp*10;
                      temp=temp+aux2;
                      aux2=readConfig.read();
                      aux2=aux2-48;
                }
                 if(aux2==-35) aux2=readConfig.read();
                  
             } else{   //End of token is any type different from 2, it is always a space
                while(aux2!=-16 && aux2!=-49){
                  temp=temp*10;
                  temp=temp+aux2;
                 aux2=readConfig.read();
                 aux2=aux2-48;
                 }
                 
             }
             aux2=temp;
                 
                this.setPointC(aux1,aux2);
         }
             catch(Exception ex){
               ex.printStackTrace();
               System.out.println("error in classe Element with point A: "+ ex);
           }
    }
    
       /**
        * Same as readPointC except Y always ends at a line end, and a line feed after a
        * carriage return is skipped.
        */
       public void readPointD(InputStreamReader readConfig,int type){
        try{
            int aux1,aux2;
            int temp;
            aux1=readConfig.read();
            aux1=aux1-48;
            while(aux1==-16){   //remove spaces
                aux1=readConfig.read();
                aux1=aux1-48;
            }
            temp=aux1;
            aux1=readConfig.read();
            aux1=aux1-48;
            while(aux1!=-16 && aux1!=-49){
                temp=temp*10;
                temp=temp+aux1;
                aux1=readConfig.read();
                aux1=aux1-48;
            } 
            aux1=temp;
                //End Read of X        
             aux2=readConfig.read();
             aux2=aux2-48;
             while(aux2==-16){   //remove spaces
                 aux2=readConfig.read();
                 aux2=aux2-48;
             }
             temp=aux2;
             aux2=readConfig.read();
             aux2=aux2-48;
            while(aux2!=-35 && aux2!=-38 && aux2!=-49){
                  temp=temp*10;
                  temp=temp+aux2;
                  aux2=readConfig.read();
                  aux2=aux2-48;
                }
            if(aux2==-35) aux2=readConfig.read();
            
            aux2=temp;
                 
            this.setPointD(aux1,aux2);
         }
             catch(Exception ex){
               ex.printStackTrace();
               System.out.println("error in classe Element with point A: "+ ex);
           }
    }
    public void setPointD(int pointDX,int pointDY){
        pointD[0]=pointDX;
        pointD[1]=pointDY;
    }
    public int[] getPointD(){
        return pointD;
    }
    @Override
    public int[] getAdjacentElements(){
        return adjacentElements;
    }
    @Override
    public void setAdjacentElements(int element,int point){
        // point selects the slot 0 to 3 for A to D; any other value throws
        // ArrayIndexOutOfBoundsException.
        adjacentElements[point]=element;
    }
    
    //Function to draw the points
    @Override
    public void draw(Graphics gr,int entryElement, java.awt.Color colour) {  //draws the elements
        // Only the track that was entered is painted; an entry of -1 paints both tracks.
        if((entryElement==adjacentElements[0]||(entryElement==adjacentElements[1])) || (entryElement==-1)){
           
                gr.setColor(colour);
                if(pointB[0]!=pointA[0])
                {
                        // The train element is drawn for the left(CW) rails if it has horizontal direction
                        drawElementX[0]=pointA[0];
                        drawElementX[1]=pointB[0];
                        drawElementX[2]=pointB[0];
                        drawElementX[3]=pointA[0];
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
                gr.fillPolygon(drawElementX,drawElementY,4);  // the inside of the polygon defined by points is painted in the given colour
                gr.setColor(java.awt.Color.black);
                gr.drawPolygon(drawElementX,drawElementY,4);  // the outline of the polygon is drawn in black
                gr.setColor(colour);
           }
           if((entryElement==adjacentElements[2]||(entryElement==adjacentElements[3]))||(entryElement==-1)){//Communitation Point 2 || 3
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
        }
        //gets the next element
    @Override
    public int getNextElement(int entryElement,boolean reversing,boolean ABDirection){//Return next element to the idElement
        // A train keeps to the track it entered on: A and B lead to each other, C and D lead to
        // each other, and when reversing a train is sent back to where it came from.
        if(adjacentElements[0]==entryElement && reversing==false){
            return adjacentElements[1];
        }
        else if(adjacentElements[1]==entryElement && reversing==false){
            return adjacentElements[0];
        }
        else if(adjacentElements[0]==entryElement && reversing==true){  
            return adjacentElements[0];
        }
        else if(adjacentElements[1]==entryElement && reversing==true){
            return adjacentElements[1];
        }
        else if(idElement==entryElement && reversing==true){
            return adjacentElements[0];
        }
        else if(idElement==entryElement && reversing==false){
            return adjacentElements[1];  
        }else if(adjacentElements[2]==entryElement && reversing==false){
            return adjacentElements[3];
        }
        else if(adjacentElements[3]==entryElement && reversing==false){
            return adjacentElements[2];
        }
        else if(adjacentElements[2]==entryElement && reversing==true){  
            return adjacentElements[2];
        }
        else if(adjacentElements[3]==entryElement && reversing==true){
            return adjacentElements[3];
        }
        else{
            
            System.out.println("OOPS in Element!");
            System.out.println("entryElement: " + entryElement);
            return -1;
        }
    }

}
