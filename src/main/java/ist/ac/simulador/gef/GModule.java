/*
 * Draws a Module as a GEF node: an unfilled rounded rectangle 100 wide, a name label, and one
 * GPort per model port stacked down the left or right edge. Each added port grows the rectangle to
 * fit the longer side and moves the name label to its bottom. The overridden addFig also adds each
 * port's name label, shifted to the port's position. Each model Port is bound to its GPort both in
 * GEF and through setGPort, which GConnection uses to find anchor points.
 */
package ist.ac.simulador.gef;

import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SPort;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Vector;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigNode;
import org.tigris.gef.presentation.FigRRect;
import org.tigris.gef.presentation.FigText;

public class GModule extends FigNode implements MouseMotionListener{

	// Dimensao fixa do retangulo
	private static final int TOP_BORDER = 10;
	private static final int BOTTOM_BORDER = 20;
	private static final int PORT_BORDER = 10;
	private static final int TEXT_BORDER = 8;
	public static final int WIDTH = 100;
	
	private static Font _font = new Font("helvetica", Font.PLAIN, 12);
	private static Color _textColor = new Color(50,50,250);

	private FigRRect _graphFigure = null;
	private FigText _moduleName = null;
	private int _numLeftPorts = 0;
	private int _numRightPorts = 0;
	private Module _module = null;
	
	public GModule(Module module, int x, int y) {
		
		init(module, x, y);
	}
	
	public GModule(Module module) {
		
		init(module, 0, 0);
	}
	
	/**
	 * _module must be set before initGraphicalRepresentation, which reads its port list.
	 */
	private void init(Module module, int x, int y) {
		
		// XXX - arranjar melhor maneira de associar probabilidade (ge, module)
		_module = module;
		setOwner(_module);
		initGraphicalRepresentation(module.getSModule(), x, y);
	}
	
	public Module getModule() {
		return _module;
	}
	
	/**
	 * Rows on each side are 20 apart, starting 10 below the top, so the third left port (n=2) sits
	 * at top+50. Left ports sit 10 pixels outside the left edge and right ports start at the right
	 * edge. Other sides keep the top-left corner and are not counted.
	 */
	public void addGPort(GPort gPort) {
		
		int x = _graphFigure.getX();
		int y = _graphFigure.getY() + TOP_BORDER;
		
		switch (gPort.getSPort().getSide()) {
			
			case LEFT:
				x = x - PORT_BORDER;
				y = y + _numLeftPorts * GPort.HEIGHT + _numLeftPorts * PORT_BORDER;
				_numLeftPorts++;				
				break;
			case RIGHT:
				x = x + _graphFigure.getWidth(); 
				y = y + _numRightPorts * GPort.HEIGHT + _numRightPorts * PORT_BORDER;
				_numRightPorts++;
				break;
			default:
				break;	
		}
		
		// Actualizar a posicao do porto
		gPort.setX(x - gPort.getOffset());
		gPort.setY(y);
		addFig(gPort);
		
		// Definir o novo tamanho do modulo e actualizar o texto 'pendurado' em baixo
		int maxNumPorts = (_numLeftPorts > _numRightPorts) ? _numLeftPorts : _numRightPorts;
		// The height fits the longer side: 3 ports give 3*10 + 2*10 + 10 + 20 = 80.
		_graphFigure.setSize( WIDTH, maxNumPorts * GPort.HEIGHT + (maxNumPorts - 1) * PORT_BORDER + 
				TOP_BORDER + BOTTOM_BORDER );
		
		// Keeps the name label's bottom aligned with the rectangle's bottom as it grows.
		_moduleName.setY(_graphFigure.getY() + _graphFigure.getHeight() -  _moduleName.getHeight());
	}
	
	private void initGraphicalRepresentation(SModule sModule, int x, int y) {
		
		setResizable(false);
		
		_graphFigure = new FigRRect(x, y, WIDTH, TOP_BORDER + BOTTOM_BORDER);
		_graphFigure.setResizable(false);
		// Sem fundo: os fios ficam por tras dos modulos e veem-se ate aos portos do outro lado
		_graphFigure.setFilled(false);
		
  		addFig(_graphFigure);
  		
  		_moduleName = new FigText(x + TEXT_BORDER, y + TOP_BORDER, WIDTH, BOTTOM_BORDER, _textColor, _font);
  		_moduleName.setText(sModule.getName());
  		_moduleName.setLineWidth(0);
		addFig(_moduleName);
		
		ArrayList<Port> ports = _module.getPorts();
		for (Port port : ports) {
			
			SPort sPort = port.getSPort();
			GPort gPort = new GPort(sPort);
			addGPort(gPort);
			bindPort(port, gPort);
			port.setGPort(gPort);
		}
	}
	
	/**
	 * @see java.awt.event.MouseMotionListener#mouseDragged(MouseEvent)
	 */
	public void mouseDragged(MouseEvent e) {
		
		ArrayList<Port> ports = _module.getPorts();
		for (Port port : ports) {
			
			Vector edges = port.getEdges();
			if( edges.isEmpty() ) {
				continue;
			}
			
			Connection edge = (Connection) edges.get(0);
		}
	}

	/**
	 * @see java.awt.event.MouseMotionListener#mouseMoved(MouseEvent)
	 */
	public void mouseMoved(MouseEvent e) {
	}

	public void setName(String name) {
		
		_moduleName.setText(name);
		damage();
	}	
	
	/**
	 * The port's label holds an x,y relative to the port, so they are shifted by the port's
	 * position before the label is added. The recursive call returns after super.addFig because a
	 * FigText is not a GPort.
	 */
	public void addFig(Fig fig) {
		
		super.addFig(fig);
		
		if( !(fig instanceof GPort) ) {
			return;
		}
	
		GPort gPort = (GPort) fig;
		gPort.getGraphicPortName().setX( gPort.getX() + gPort.getGraphicPortName().getX() );
		gPort.getGraphicPortName().setY( gPort.getY() + gPort.getGraphicPortName().getY() );
		addFig(gPort.getGraphicPortName());
	}

}
