/*
 * Serializable port attached to a NetNode, holding a name, bit count, connecting bit, a side
 * character defaulting to 'W' and an optional SPort. New edges default to EdgeRectiline.
 * canConnectTo refuses the port itself and any port whose parent Modulo's figure is locked.
 */
package ist.ac.simulador.gef;

import ist.ac.simulador.nucleo.SPort;

import java.io.Serializable;

import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.graph.presentation.NetPort;

public class Porto extends NetPort implements Serializable {

	private String idPorto = null;

	private int _numBits = 1;

	public int getNumBits() {
		return _numBits;
	}

	public void setNumBits(int _numBits) {
		this._numBits = _numBits;
	}

	private int _bitLigacao = 1;

	public int getBitLigacao() {
		return _bitLigacao;
	}

	public void setBitLigacao(int bitLigacao) {
		_bitLigacao = bitLigacao;
	}

	private String _nome = "";

	public String getNome() {
		return _nome;
	}

	public void setNome(String _strnome) {
		this._nome = _strnome;
	}

	private char localizacao = 'W';
	private SPort _sPort;

	public char getLocalizacao() {
		return localizacao;
	}

	public void setLocalizacao(char localizacao) {
		this.localizacao = localizacao;
	}
	
	
	public SPort getSPort(){
		return _sPort;
	}
	
	public void setSPort(SPort _sPort){
		this._sPort = _sPort;
	}

	public Porto(NetNode parent, String nome) {
		super(parent);
		setNome(nome);
		setLocalizacao('W');
	}

	public Porto(NetNode parent, String nome, char localizacao) {
		super(parent);
		setNome(nome);
		setLocalizacao(localizacao);
	}
	
	/**
	 * The name comes from the SPort, so a non-null SPort is required here.
	 */
	public Porto(NetNode parent, SPort porto, char localizacao) {
		super(parent);
		setSPort(porto);
		setNome(getSPort().getName());
		setLocalizacao(localizacao);
	}

	protected Class defaultEdgeClass(NetPort otherPort) {

		try {
			return Class.forName("ist.ac.simulador.gef.EdgeRectiline");

		} catch (ClassNotFoundException ignore) {

			return null;

		}
	}

	/**
	 * Both checks always run and either one makes the result false. The parent must be a Modulo
	 * whose fn was set by makePresentation.
	 */
	public boolean canConnectTo(GraphModel gm, Object anotherPort) {

		boolean retorno = true;
		if (anotherPort == this)
			retorno = false;

		Modulo modulo = (Modulo) getParent();
		System.out.println(modulo.getClass().toString());
		if (modulo.fn.getLocked()) {
			retorno = false;
		}

		return retorno;

	}

}
