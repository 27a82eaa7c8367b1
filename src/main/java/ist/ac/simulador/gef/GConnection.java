/*
 * A polyline GEF edge for a Connection, routed from the source port's anchor through the user's
 * bend points to the destination port's anchor. Dragging an inner vertex moves it, or deletes it
 * when it already lies within 6 pixels of a neighbour; the end vertices cannot be dragged.
 * toString builds the wire label from the simulator connection. The label is an optional
 * description of which port bits are joined, followed by the last signal in upper-case hex, masked
 * to the bits both ports share, or Z when none is recorded. layoutEdge does nothing.
 */
package ist.ac.simulador.gef;

import ist.ac.simulador.nucleo.SPort;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;

import org.tigris.gef.presentation.FigEdgePoly;
import org.tigris.gef.presentation.Handle;

public class GConnection extends FigEdgePoly {

	private Connection _connection = null;

	public GConnection(Connection connection) {

		_connection = connection;
	}
	
	public GConnection(Connection connection, int[] xPoints, int[] yPoints, int numPoints) {

		this(connection);
		Polygon points = new Polygon(xPoints, yPoints, numPoints);
		setPolygon(points);
	}
	
	public Connection getConnection()
	{
		return _connection;
	}
	
	/* (non-Javadoc)
	 * @see org.tigris.gef.presentation.FigEdge#layoutEdge()
	 */
	protected void layoutEdge() {
		//Do Nothing
	}
	
public 	void moveVertex(Handle h, int x, int y, boolean ov){

		// End vertices are left alone because computeRouteImpl always resets them to the port
		// anchors.
		if (h.index==0 || h.index==this.getNumPoints()-1){
		//do nothing
		} else{
			Point[] points = this.getPoints();
			// The test uses the vertex's current position, not the new x,y. A vertex at (4,0)
			// beside (0,0) is 4 pixels away, so it is removed instead of moved.
			if (points[h.index].distance(points[h.index-1])<6 || points[h.index].distance(points[h.index+1])<6){
				Point[] newPoints = new Point[points.length-1];
				int i = 0;
				int j=0;
				
				// All points except h.index are copied: when j reaches it, i is decremented and
				// then incremented again, so i stays while j skips ahead. Four points with index 1
				// removed give [p0,p2,p3].
				while (i!=points.length-1 ){
					if (j==h.index){
						i--;
					}
					else{
						newPoints[i]=points[j];
					}
					i++;
					j++;
				}
				this.setPoints(newPoints);
	
			}else{
				points[h.index].x=x;
				points[h.index].y=y;
				this.setPoints(points);
			}
		}
		}
		
		public 	void computeRouteImpl(){
			Polygon points = new Polygon();
			Port srcPort = (Port) _connection.getSourcePort();
			Port destPort = (Port) _connection.getDestPort();
			Point srcAnchorPoint = srcPort.getGPort().getAnchorPoint();
			Point destAnchorPoint = destPort.getGPort().getAnchorPoint();
	
			points.addPoint(srcAnchorPoint.x, srcAnchorPoint.y);
			// Interior bend points of the current polygon are kept; only the two endpoints are
			// refreshed from the anchors.
			if (getNumPoints() > 2)
			{   	
				for (int i=1; i != getNumPoints() - 1; i++ ){
			    		points.addPoint(getPoint(i).x, getPoint(i).y);
			    	}
			}
			points.addPoint(destAnchorPoint.x, destAnchorPoint.y);
			
			// A first segment within 5 pixels of horizontal is made exactly horizontal, otherwise
			// one within 5 of vertical is made vertical. An anchor at y=100 with a next point at
			// y=103 moves that point to 100. With no bend points, the point moved is the
			// destination anchor itself.
			if (Math.abs(points.ypoints[0] - points.ypoints[1])<6){
			    	points.ypoints[1]=points.ypoints[0];
			    }else if (Math.abs(points.xpoints[0] - points.xpoints[1])<6){
			    points.xpoints[1]=points.xpoints[0];
			    }
			
	
			// The same snapping applies at the destination end, moving the point before the last
			// one.
			if (Math.abs(points.ypoints[points.npoints-1] - points.ypoints[points.npoints-2])<6){
				points.ypoints[points.npoints-2]=points.ypoints[points.npoints-1];
			}else if (Math.abs(points.xpoints[points.npoints-1] - points.xpoints[points.npoints-2])<6){
				points.xpoints[points.npoints-2]=points.xpoints[points.npoints-1];
		    }
			
			setPolygon(points);
		}
		
		public void setColor(Color color)
		{
			setLineColor(color);
		}
		
		public String toString() {
			String signalValue = "";
			
			if( getConnection().getSConnection() == null ) {
				return signalValue;
			}
			
		    String preambulo = getEdgeConnection();
		    signalValue += preambulo;
		    
		    int lastSignal = getConnection().getSConnection().getLastSignal();
		    // -1 means no signal has been recorded, shown as Z.
		    if (lastSignal == -1)
		    	signalValue += "Z";
		    else
		    	signalValue += getValueForSegment(lastSignal);
		    
			return signalValue;
		}	
		
		public String getValueForSegment(int lastSignal) {

			Connection thisConn = this.getConnection();
			SPort srcPort = ((Port)thisConn.getSourcePort()).getSPort();
			SPort dstPort = ((Port)thisConn.getDestPort()).getSPort();

			int srcMask = srcPort.getPort2ConnMask();
			int dstMask = dstPort.getPort2ConnMask();
			
			// Only bits that both ports map onto the connection are shown: masks 0x0F and 0x3C
			// give 0x0C, so a last signal of 0xFF prints "C".
			int connMask = (srcMask & dstMask);
			
			return Integer.toHexString(lastSignal & connMask).toUpperCase();
		}

		/**
		 * Obtem uma string que descreve a ligacao entre os portos da edge.
		 */
		public String getEdgeConnection() {	
			Connection thisConn = this.getConnection();
			SPort srcPort = ((Port)thisConn.getSourcePort()).getSPort();
			SPort dstPort = ((Port)thisConn.getDestPort()).getSPort();
			// A plain link has both ports starting at bit 0, equal widths and no repetition. It
			// needs no description, so the label is only the value.
			if((srcPort.getStartBit()==0) && (srcPort.getStartConnectionBit()==0)  
					&& (dstPort.getStartBit()==0) && (dstPort.getStartConnectionBit()==0) 
					&& (srcPort.getBits()==dstPort.getBits()) && (srcPort.getRepeat()==1) && (dstPort.getRepeat()==1)) {
				return "";
			}

			int srcMask = srcPort.getPort2ConnMask();
			int dstMask = dstPort.getPort2ConnMask();
			int connMask = (srcMask & dstMask);
			
			String edgeConnDesc = " ";
			// Ports of the same module are named by port, otherwise by module, giving for example
			// " A(0..3)<-> B(4..7)==" before the value.
			if(srcPort.getModule().equals(dstPort.getModule())) {
				edgeConnDesc += srcPort.getName() + printBits(srcPort, connMask) + "<-> " +
				        dstPort.getName() + printBits(dstPort, connMask) + "==";
			} else {
				edgeConnDesc += srcPort.getModule().getName() + printBits(srcPort, connMask) + "<-> " +
				        dstPort.getModule().getName() + printBits(dstPort, connMask) + "==";
			}
			return edgeConnDesc;
		}
		
		/**
		 * Retorna uma string com a indicacao de quais os bits do porto representados na edge
		 */
		String printBits(SPort port, int connMask) {

			// The connection mask is passed through the port's getConn2PortValue, and the lowest
			// and highest set bits of the result give the printed range.
			int mask = port.getConn2PortValue(connMask);
			int startBit = getFirstBit(mask);
			int lastBit = getLastBit(mask);    
			int r = port.getRepeat();
			
			if (r == 1) {
				return "(" + startBit + ".." + lastBit + ")";
			}
			
			if (r > 1) {
				return " " + port.getRepeat() + "x(" + startBit +".."+lastBit+")";
			}
			
			//r < 1
			int bitTotal = port.getBits() - startBit;
			int bitSlot = lastBit - startBit + 1;
			String toReturn;
			if(bitSlot == 1) {
				toReturn = "(i),";
			} else {
				toReturn = "(i..i+"+bitSlot+"),";
			}
			
			if(r < -2) {
				return toReturn + " i=" + startBit + "," + (startBit + bitSlot) + ".." + bitTotal;
			}
			
			//-2 <= r <= 0
			return toReturn + " i=" + startBit + "," + (bitTotal);
		}      
		
		/**
		 * Obtem o primeiro bit ativo numa mascara.
		 */
		int getFirstBit(int mask) {
			// Shifts right and tests bit 0 at each step; a zero mask returns 32.
			for (int i = 0; i < 32; i++) {
				if ((mask&0x01) != 0 ) {
					return i;
				}
				mask = mask >> 1;
			}
			return 32;
		}

		/**
		 * Obtem o ultimo bit ativo numa mascara.
		 */
		int getLastBit(int mask) {
			// Returns the bit before the first clear bit that follows a set bit, so only the
			// lowest run of set bits counts: 0b0110 gives 2 and 0b1011 gives 1. A zero mask gives
			// 0.
			boolean start = false;
			for (int i = 0; i < 32; i++) {
				if ((mask&0x01) != 0 ) {
					start = true;
				}
				if(start && ((mask&0x01)==0))
					return (i-1);
				mask = mask >> 1;
			}
			// Os bits ativos chegam ao bit 31
			return start ? 31 : 0;
		}    
			

}
