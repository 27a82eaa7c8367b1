/*
 * Serializable graph node that copies the name, id and placement point of an SModule passed to
 * initialize. makePresentation creates a FigModulo for it and keeps that figure in fn.
 * Porto.canConnectTo reads fn to test locking, so presentation must exist before a port of this
 * node is connected.
 */
package ist.ac.simulador.gef;

import ist.ac.simulador.nucleo.SElement;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SPort;

import java.awt.Point;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.presentation.FigNode;

public class Modulo extends NetNode implements Serializable {
	private List listaPortos = new ArrayList();

	public List getListaPortos() {
		return listaPortos;
	}

	public void setListaPortos(List _id) {
		listaPortos = _id;
	}

	private String _nomeModulo = null;

	SModule moduloAntigo;

	FigModulo fn;

	Point localizacaoTmp;

	protected int _number;

	public String getNomeModulo() {
		return _nomeModulo;
	}

	public void setNomeModulo(String _id) {
		_nomeModulo = _id;
	}

	public SModule getModuloAntigo() {
		return moduloAntigo;
	}

	public void setModuloAntigo(SModule moduloAntigo) {
		this.moduloAntigo = moduloAntigo;
	}

	public FigModulo getFn() {
		return fn;
	}

	public void setFn(FigModulo fn) {
		this.fn = fn;
	}

	public Point getLocalizacao() {
		return localizacaoTmp;
	}

	public void setLocalizacao(Point localizacao) {
		this.localizacaoTmp = localizacao;
	}

	public String getIdModulo() {
		return idModulo;
	}

	public void setIdModulo(String _idModulo) {
		this.idModulo = _idModulo;
	}

	private String idModulo = null;

	public Modulo() {
		super();
	}

	/**
	 * Reads "SimModule" and "Coordenadas" from the table; the point is only kept in localizacaoTmp
	 * here and no figure is moved.
	 */
	public void initialize(Hashtable args) {
		moduloAntigo = (SModule) args.get("SimModule");
		setNomeModulo(moduloAntigo.getName());
		setIdModulo(moduloAntigo.getId());
		setLocalizacao((Point) args.get("Coordenadas"));
		Object[] portos = moduloAntigo.getPorts();
		for (int i = 0; i < portos.length; i++) {

			SElement port = (SElement) Array.get(portos, i);

			if (port instanceof SPort) {
			}

		}
	}

	static int _NextNumber = 1;

	public int getNumber() {
		return _number;
	}

	/**
	 * Id is the decimal text of _number; for example, 7 gives "7".
	 */
	public String getId() {
		return "" + _number;
	}

	/**
	 * Each call builds a new figure and replaces the one held in fn.
	 */
	public FigNode makePresentation(Layer lay) {
		FigModulo fn = new FigModulo(this);
		fn.setOwner(this);
		setFn(fn);
		return fn;
	}

}
