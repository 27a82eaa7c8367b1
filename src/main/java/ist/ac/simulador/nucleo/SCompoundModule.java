package ist.ac.simulador.nucleo;

import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 * Modulo composto por modulos e pelas ligacoes entre os seus portos: o circuito.
 *
 */
public class SCompoundModule extends SModule {
	private Vector fModules;
	private DefaultListModel fConnections;
	private int fConnectionCount;

	public SCompoundModule(String name, String config) {
		super(name, config);
	}

	/**
	 * The lists are created here, so setSimulator, addModule and connect need setPorts to have run
	 * first.
	 */
	public void setPorts() throws SException {
		fModules = new Vector();
		fConnections = new DefaultListModel();
	}

	public void update() throws SException {
	}

	public void setSimulator(Simulator simulator) {
		super.setSimulator(simulator);
		for (int i = 0; i < fModules.size(); i++) {
			((SModule) fModules.get(i)).setSimulator(simulator);
		}
		for (int i = 0; i < fConnections.size(); i++) {
			getConnectionAt(i).setSimulator(simulator);
		}
	}

	public void addModule(SModule module) {
		fModules.add(module);
		// The module takes this circuit's simulator, which may still be null.
		module.setSimulator(getSimulator());
	}

	/**
	 * Retira o modulo do circuito, desligando os seus portos.
	 */
	public void removeModule(SModule module) {
		// All ports are disconnected first so no connection keeps a port of the removed module.
		// Connections left empty leave the circuit.
		Object[] ports = module.getPorts();
		for (int i = 0; i < ports.length; i++) {
			disconnect((SPort) ports[i]);
		}
		fModules.remove(module);
	}

	public Object[] getModules() {
		return fModules.toArray();
	}

	public DefaultListModel getConnections() {
		return fConnections;
	}

	public SConnection getConnectionAt(int index) {
		return (SConnection) fConnections.get(index);
	}

	private SConnection newConnection() {
		// Ids run C0, C1 and so on; the counter never goes back after a removal. Each connection
		// is MAX_WORD_SIZE (16) bits.
		SConnection c = new SConnection("C" + (fConnectionCount++), MAX_WORD_SIZE);
		c.setSimulator(getSimulator());
		fConnections.addElement(c);
		return c;
	}

	/**
	 * Poe os dois portos na mesma ligacao: cria uma, junta um porto a' ligacao do outro, ou
	 * junta as duas ligacoes numa so'.
	 */
	public SConnection connect(SPort a, SPort b) {
		SConnection ca = a.getConnection();
		SConnection cb = b.getConnection();
		// Neither port is connected, so a new connection takes a.
		if (ca == null && cb == null) {
			ca = newConnection();
			ca.addPort(a);
		} else if (ca == null) {
			ca = cb;
			ca.addPort(a);
		}
		// Both are connected to different connections. addPort takes each port out of cb, and cb's
		// segments move over, so cb can leave the list.
		if (cb != null && cb != ca) {
			Object[] ports = cb.getSubElements();
			for (int i = 0; i < ports.length; i++) {
				ca.addPort((SPort) ports[i]);
			}
			ca.getSegments().addAll(cb.getSegments());
			fConnections.removeElement(cb);
		}
		// addPort does nothing if b is already on ca, so connecting two ports on the same
		// connection changes nothing.
		ca.addPort(b);
		return ca;
	}

	/**
	 * Tira o porto da sua ligacao; uma ligacao sem portos sai do circuito.
	 */
	public void disconnect(SPort port) {
		SConnection c = port.getConnection();
		if (c != null) {
			c.removePort(port);
			// The last port leaving also drops the connection and its segments.
			if (c.getSubElements().length == 0) {
				fConnections.removeElement(c);
			}
		}
	}

	public void reset() {
		// The circuit is reset first, then its connections, then its modules.
		super.reset();
		for (int i = 0; i < fConnections.size(); i++) {
			getConnectionAt(i).reset();
		}
		for (int i = 0; i < fModules.size(); i++) {
			((SModule) fModules.get(i)).reset();
		}
	}

	/**
	 * Marca todas as ligacoes e modulos como modificados (cada um e' actualizado uma vez).
	 */
	void setAllModified() {
		for (int i = 0; i < fConnections.size(); i++) {
			// setModified queues each element only once, even if it is already marked.
			getConnectionAt(i).setModified();
		}
		for (int i = 0; i < fModules.size(); i++) {
			((SModule) fModules.get(i)).setModified();
		}
	}

	/**
	 * Escreve o circuito: o cabecalho, as ligacoes com os seus segmentos e depois os modulos,
	 * cujos portos apontam (CIn) para a posicao da ligacao na lista.
	 */
	public void save(PrintWriter w) throws SException {
		w.println("Circuit= \"" + getName() + "\" NConn= " + fConnections.size() + " NMod= " + fModules.size());
		for (int i = 0; i < fConnections.size(); i++) {
			Vector segments = getConnectionAt(i).getSegments();
			// The index i written here is what modules' CIn refers to. Any change in list order
			// changes the file.
			w.println(i + " C= \"" + getConnectionAt(i).getStrictId() + "\" NSeg= " + segments.size());
			for (int j = 0; j < segments.size(); j++) {
				w.println("   S= \"" + segments.get(j).getClass().getName() + "\"");
				((ISerializable) segments.get(j)).save(w, "     ");
			}
		}
		for (int i = 0; i < fModules.size(); i++) {
			((SModule) fModules.get(i)).save(w, fConnections, i, "");
		}
	}

	/**
	 * Le o que save escreve para este circuito, que deve estar vazio.
	 */
	public void load(StreamTokenizer in) throws Exception {
		setName(getName(in, "Circuit"));
		int nConnections = getValue(in, "NConn");
		int nModules = getValue(in, "NMod");
		for (int i = 0; i < nConnections; i++) {
			// Skips the index that save writes before C=.
			in.nextToken();
			String id = getName(in, "C");
			int nSegments = getValue(in, "NSeg");
			// The connection gets a fresh C<n> id. setId then restores the saved strict id and
			// moves the serial counter past it.
			SConnection c = newConnection();
			c.setId(id);
			for (int j = 0; j < nSegments; j++) {
				// The segment class is named in the file and needs a public no-argument
				// constructor.
				ISerializable segment = (ISerializable) Class.forName(getName(in, "S")).newInstance();
				segment.load(in);
				c.addSegment(segment);
			}
		}
		for (int i = 0; i < nModules; i++) {
			in.nextToken();
			SModule module = load(in, getName(in, "M"), this);
			// A module that load returns as null is skipped.
			if (module != null) {
				addModule(module);
			}
		}
	}
}
