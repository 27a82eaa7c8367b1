/*
 * Draws a Modulo as a fixed-size GEF node. The node has a locked body rectangle and, for each west
 * or east port, a small rectangle with an editable blue label, plus a red module-name label under
 * the body. The constructor stacks west and east ports in separate columns and makes the body as
 * tall as the taller column. setOwner then pairs model ports with port rectangles by list position
 * and moves the node to the module's stored location. Dragging the node re-routes every
 * rectilinear edge on its ports, and the module name round-trips through a text="..." private-data
 * string.
 */
package ist.ac.simulador.gef;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.tigris.gef.base.Editor;
import org.tigris.gef.base.Globals;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigNode;
import org.tigris.gef.presentation.FigRect;
import org.tigris.gef.presentation.FigText;

public class FigModulo extends FigNode implements MouseMotionListener{

	/**
	 * Port rectangles in the order their ports appear in the module's list, with ports that are
	 * neither 'W' nor 'E' skipped; setOwner pairs them with model ports by this index.
	 */
	ArrayList figurasPortos = new ArrayList();
	/**
	 * Port labels, with the module name label appended at the end of construction; all are added
	 * to the node after the rectangles.
	 */
	ArrayList txtBox = new ArrayList();
	/**
	 * Name used by getPrivateData and replaced by setPrivateData; setName changes only the visible
	 * label, not this field.
	 */
	String nome;
	FigText moduleName;

	static double numeroMagico = 1.6;
	/**
	 * Layout sizes in pixels, truncated to int where used: port rows start 20 below the top and
	 * are 20 apart, so 8-pixel-high ports leave 12-pixel gaps.
	 */
	static double larguraPorto = 10;
	static double alturaPorto = 8;
	static double larguraCaixa = 115;
	static double alturaPrimeiroPorto = 20;
	static double incrementoYContactos = 20;
	static double alturaCaixaTxt = 10;
	static double larguraCaixaTxt = 30;

	Modulo _mod;

	public Modulo getModulo() {
		return _mod;
	}

	public void setModulo(Modulo mod) {
		_mod = mod;
	}

	public FigModulo(Modulo mod) {

		nome = mod.getNomeModulo();
		setModulo(mod);
		setResizable(false);
		setHighlight(false);

		List Portos = mod.getListaPortos();

		//Cria uma fonte para a lable dos portos ;
		Font f = new Font("Monospaced", Font.PLAIN, 10);

		// no final guardar na variavel o Y que tiver maior valor
		double yOeste = alturaPrimeiroPorto;
		double yEste = alturaPrimeiroPorto;
		int lengthTxtEste = 0;
		int lengthTxtOeste = 0;

		// Percorre cada porto do modulo e atribui-lhe uma figura

		for (int i = 0; i < Portos.size(); i++) {

			Porto port = (Porto) Portos.get(i);

			// Se a loacalizacao do porto for oeste ou
			//seja a entrada se colado a figura
			if (port.getLocalizacao() == 'W') {

				// West rectangles sit at x=1 on the left edge. Their label starts just right of
				// the box and 7 pixels higher; the third west port, for example, gets y = 20 +
				// 2*20 = 60.
				Fig ima = new FigRect(1, (int) yOeste, (int) larguraPorto, (int) alturaPorto,
						Color.black, Color.white);

				FigText txt = new FigText((int) larguraPorto, (int) yOeste - 7, (int) larguraCaixaTxt,
						(int) alturaCaixaTxt, Color.black, f);

				// Only west labels get the "R" prefix.
				txt.setText("R" + port.getNome());
				txt.setLineWidth(0);
				txt.setEditable(true);
				txt.setJustification(2);
				txt.setTextColor(Color.BLUE);
				txt.setFilled(false);

				yOeste += incrementoYContactos;
				figurasPortos.add(ima);
				txtBox.add(txt);
			}

			//Se a loacalizacao do porto for este ou
			//seja a saida se colado a figura
			if (port.getLocalizacao() == 'E') {
				// The east rectangle starts at x=114, one pixel inside the body's right edge at
				// 115.
				Fig ima = new FigRect((int) larguraCaixa - 1, (int) yEste, (int) larguraPorto,
						(int) alturaPorto, Color.black, Color.white);

				// The label is moved left by about 6 pixels per character so its text ends near
				// the port box; a 3-character name starts at 115 - 18 - 10 = 87.
				FigText txt = new FigText(
						(int) (larguraCaixa - port.getNome().length() * 6 - larguraPorto), (int) yEste - 7,
						(int) larguraCaixaTxt, (int) alturaCaixaTxt, Color.black, f);

				txt.setText(port.getNome());
				txt.setLineWidth(0);
				txt.setJustification(2);
				txt.setTextColor(Color.BLUE);
				txt.setFilled(false);
				txt.setEditable(true);
				yEste += incrementoYContactos;

				figurasPortos.add(ima);
				txtBox.add(txt);
			}

		}
		Fig ima; 
		/*
		 * Cria afigura para o corpo do modulo esta , esta de acordo com o Y mais
		 * comprido
		 */
		if (yOeste > yEste) {
			// The body spans x 10..115 and has the height of the longer port column. With 3 west
			// and 1 east ports, yOeste is 80 and yEste 40, so the body is 80 high and the name
			// sits at y=80 just below it. A tie takes the else branch with the same height.
			ima = new FigRect((int) larguraPorto, 0, (int) (larguraCaixa - larguraPorto), (int) yOeste,
					false, Color.black, Color.white);
			ima.setResizable(false);
			moduleName = new FigText((int) larguraPorto + 1, (int) yOeste, (int) larguraCaixa,
					(int) alturaCaixaTxt, Color.red, f);
		} else {
			ima = new FigRect((int) larguraPorto, 0, (int) (larguraCaixa - larguraPorto), (int) yEste,
					false, Color.black, Color.white);
			ima.setResizable(false);
			moduleName = new FigText((int) larguraPorto + 1, (int) yEste, (int) larguraCaixa,
					(int) alturaCaixaTxt, Color.red, f);
		}

		moduleName.setText(mod.getNomeModulo());
		moduleName.setLineWidth(0);
		moduleName.setFilled(false);

		// The body is added first, so the port rectangles and labels added after it lie over it.
		ima.setLocked(true);
		this.addFig((FigRect) ima);
		txtBox.add(moduleName);

		int iterFiguras = 0;
		while (iterFiguras < figurasPortos.size()) {

			
			this.addFig((FigRect) figurasPortos.get(iterFiguras));
			iterFiguras++;
		}
		int iterTxtBox = 0;
		while (iterTxtBox < txtBox.size()) {
			this.addFig((FigText) txtBox.get(iterTxtBox));
			iterTxtBox++;
		}
	}

	public void setName(String name) {
		moduleName.setText(name);
	}

	public String getName() {
		return moduleName.getText();
	}

	/**
	 * Produces text="name", which setPrivateData splits back into the name.
	 */
	public String getPrivateData() {
		return "text=\"" + nome + "\"";
	}

	/**
	 * Owners that are not a Modulo are only passed to the superclass. The i-th port of the owner
	 * is bound to the i-th rectangle, so the owner's port list must match the one the constructor
	 * laid out.
	 */
	public void setOwner(Object own) {
		super.setOwner(own);
		if (!(own instanceof Modulo)) {
			return;
		}
		Modulo gate = (Modulo) own;

		List portos = gate.getListaPortos();
		for (int i = 0; i < portos.size(); i++) {
			bindPort(portos.get(i), (FigRect) figurasPortos.get(i));
		}
		// An x of -1 marks a module with no saved position; the figure then keeps its current
		// place.
		if (getModulo().getLocalizacao().getX() != -1) {
			setLocation(getModulo().getLocalizacao());
		}
	}
	public void setPrivateData(String data) {
		// Splitting on =, quotes and space turns text="ALU" into the tokens text and ALU; a name
		// with a space keeps only its first word.
		StringTokenizer tokenizer = new StringTokenizer(data, "=\"' ");
		while (tokenizer.hasMoreTokens()) {
			String tok = tokenizer.nextToken();
			if (tok.equals("text")) {
				String s = tokenizer.nextToken();
				nome = s;
			}
		}
	}

	/**
	 * @see java.awt.event.MouseMotionListener#mouseDragged(MouseEvent)
	 */
	public void mouseDragged(MouseEvent e) {

		Editor editor = Globals.curEditor();

		Object fig = editor.hit(e.getPoint());

		// Re-routing happens only when the editor's hit test at the pointer returns this node.
		if (fig == this) {
			ArrayList ListaEdges = new ArrayList();
			//Por cada Porto deste Modulo recalcula a rota de todos os seus edges
			Iterator p = this.getModulo().getListaPortos().iterator();

			while (p.hasNext()) {

				Porto porto = (Porto) p.next();
				Iterator edg = porto.getEdges().iterator();

				while (edg.hasNext()) {

					// Every edge of a port is cast to EdgeRectiline. Auto-routing is switched on
					// before computeRoute so that the route is rebuilt from the ports' new
					// positions.
					EdgeRectiline edgrect = (EdgeRectiline) edg.next();

					edgrect.getFigEdg().setAutoRoute(true);
					edgrect.getFigEdg().computeRoute();
				}
			}
		}
	}

	/**
	 * @see java.awt.event.MouseMotionListener#mouseMoved(MouseEvent)
	 */
	public void mouseMoved(MouseEvent e) {}

}
