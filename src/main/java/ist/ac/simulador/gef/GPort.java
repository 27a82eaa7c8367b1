/*
 * Group figure for one simulator port: a 10x10 circle or square, chosen by the port's format, and
 * a name label. The port registers itself with its SPort. The label is not added to the group;
 * GModule.addFig adds it to the module after offsetting it by the port's position.
 */
package ist.ac.simulador.gef;

import ist.ac.simulador.nucleo.SPort;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigCircle;
import org.tigris.gef.presentation.FigGroup;
import org.tigris.gef.presentation.FigRect;
import org.tigris.gef.presentation.FigText;

public class GPort extends FigGroup {
	
	public static final int WIDTH = 10;
	public static final int HEIGHT = 10;
	
	private Fig _graphFigure = null;
	private FigText _portName = null;
	private static Color _textColor = new Color(0, 0, 0);
	private static Font _font = new Font("helvetica", Font.PLAIN, 10);
	
	private SPort _sPort = null;
	
	public GPort(SPort sPort) {
		
		init(sPort);		
	}
	
	private void init(SPort sPort) {
		
		_sPort = sPort;
		_sPort.setGPort(this);
		if( _sPort.getFormat() == SPort.Format.CIRCLE ) {
			// The shape is drawn 2 pixels down from the group's origin.
			_graphFigure = new FigCircle(0, 2, WIDTH, HEIGHT, false);
		} else {
			_graphFigure = new FigRect(0, 2, WIDTH, HEIGHT, false);
		}
		
		// The label starts at zero size and its width comes from the text; a name wider than 66
		// pixels is cut to its first five characters plus "...".
		_portName = new FigText(0, 0, 0, 0, _textColor, _font);
  		_portName.setLineWidth(0);
  		_portName.setLeftMargin(5);
  		_portName.setRightMargin(5);
  		_portName.setText(_sPort.getName());
  		// XXX - melhorar
  		if( _portName.getWidth() > 66) {
  			_portName.setText(_sPort.getName().substring(0, 5) + "...");
  		}
  		
  		// Left-side labels start just right of the box at x=11; other labels end at the box's left
  		// edge.
  		if( _sPort.getSide() == SPort.Side.LEFT ) {
  			_portName.setX(_graphFigure.getX() + WIDTH + 1);
  		} else {
  			_portName.setX(_graphFigure.getX() - _portName.getWidth());
  		}
  		
		addFig(_graphFigure);
	}
	
	public FigText getGraphicPortName() {
		return _portName;
	}
	
	public SPort getSPort() {
		return _sPort;
	}
	
	public int getOffset() {
		
		return 0;
	}
	
	/**
	 * The centre of the shape, its location plus (5,5), which GConnection uses as a route
	 * endpoint.
	 */
	public Point getAnchorPoint() {
		
		Point anchorPoint = _graphFigure.getLocation();
		anchorPoint.x += WIDTH / 2;
		anchorPoint.y += HEIGHT / 2;
		return anchorPoint;
	}
	
	public void setColor(Color color) {
		
		_graphFigure.setFillColor(color);
		damage();
	}
}
