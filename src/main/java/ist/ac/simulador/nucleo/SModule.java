package ist.ac.simulador.nucleo;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultListModel;

/**
 * Esta e' a classe base de todos os modulos utilizados. Todos os módulos implementados para o simulador
 * devem derivar desta classe.
 * 
 */
public abstract class SModule extends SElement {
	/**
	 * Pending RunningEvent objects. Each one's position here is the handle the simulator passes
	 * back to handleEvent; a fired event leaves a null, so later handles keep their positions.
	 */
	private Vector objects = new Vector();
	private int pendingEvents = 0;
	private String configurationFileName = null;
	
	/** Numero de bits dos portos */
	protected int NBITS = 16;

	/** Atraso do modulo */
	protected int delay;

	/** Configuracao do modulo */
	protected String config;

	/** Posicao X no ecra */
	protected int fPositionX = -1;

	/** Posicao Y no ecra */
	protected int fPositionY = -1;

	/**
	 * Cria um modulo com o identificador especificado e com a configuracao dada
	 * 
	 */
	public SModule(String id, String config) {
		super(0, id);

		init(config);
	}

	/**
	 * Cria um modulo com a configuracao dada.
	 * 
	 */
	public SModule(String config) {
		this("", config);
	}
	
	/**
	 * Order matters: NBITS and delay must be parsed before setPorts builds the ports, and
	 * lockConfig runs only after all ports exist. An SException is only logged, so construction
	 * never fails because of it.
	 */
	protected void init(String config) {
		try {
			this.config = config;
			parseName(config);
			setPorts();
			lockConfig();
		} catch (SException ex) {
			dbgErrorMsg(ex.toString());
		}
	}

	/**
	 * Config has the form "bits@delay", e.g. "8@5" gives NBITS 8 and delay 5; tokens after the
	 * second are ignored. A null, incomplete or non-numeric config falls back to 16 bits and delay
	 * 10.
	 */
	protected void parseName(String config) {
		if (config == null){
			NBITS = 16;
			delay = 10;
			config = NBITS + "@" + delay;
			return;
		}
			
		StringTokenizer tokens = new StringTokenizer(config, "@");
		try{
			if (!tokens.hasMoreTokens())
				throw new SModuleException("The Module '" + this.getClass().toString() + "' doesn't have the number of bits defined - using 16 bits with 10 time units of delay.");
			NBITS = Integer.parseInt(tokens.nextToken());
			if (!tokens.hasMoreTokens())
				throw new SModuleException("The Module '" + this.getClass().toString() + "' doesn't have the delay defined - using the default delay (10 time units)");
			delay = Integer.parseInt(tokens.nextToken());
		}catch(SModuleException e) {
			System.err.println(e);
			NBITS = 16;
			delay = 10;
			config = NBITS + "@" + delay;
		}catch(NumberFormatException e) {
			System.err.println("The Module '" + this.getClass().toString() + "' doesn't have the number of bits defined - using 16 bits with 10 time units of delay.");
			NBITS = 16;
			delay = 10;
			config = NBITS + "@" + delay;
		}
	}

	/**
	 * Devolve o numero de bits dos dados do modulo.
	 *
	 */
	public int getWordSize() {
		return NBITS;
	}

	/**
	 * Define o tamanho maximo dos dados do modulo.
	 * 
	 */
	public void setWordSize(int wordSize) {
		// Only 1..MAX_WORD_SIZE is accepted; other values are reported and leave NBITS unchanged.
		// The config string is rebuilt so that save writes the new size.
		if ((wordSize > 0) && (wordSize <= MAX_WORD_SIZE)) {
			NBITS = wordSize;
			config = new String(Integer.toString(NBITS) + "@" + Integer.toString(delay));
		} else {
			System.err.println("Error: The Modules can only have up to " + MAX_WORD_SIZE + " bits.");
		}
	}

	/**
	 * Define quais os portos que o modulo vai possuir
	 * 
	 */
	public abstract void setPorts() throws SException;

	/**
	 * Adiciona um porto a lista de portos do modulo
	 * 
	 */
	protected void addPort(ILink p) throws SDuplicateElementException {
		// Ports are registered under their id and a null port is ignored. Input ports default to
		// the left side and every other port to the right.
		if (p != null) {
			fRegistry.addElement((SElement) p);
			((SPort) p).setModule(this);
			if (SInPort.class.isInstance(p)) {
				((SPort) p).setSide(SPort.Side.LEFT);
			}
			else {
				((SPort) p).setSide(SPort.Side.RIGHT);
			}
		} /* else nao sei o que fazer */
	}

	/**
	 * Adiciona um porto, definindo o seu lado, a lista de portos do modulo.
	 * 
	 */	
	protected void addPort(ILink p, SPort.Side s) throws SDuplicateElementException {
		// The side given here replaces the default chosen by addPort(p).
		addPort(p);
		((SPort) p).setSide(s);
	}
	
	/**
	 * Adiciona um porto, definindo o seu lado e formato, a lista de portos do modulo.
	 * 
	 */	
	protected void addPort(ILink p, SPort.Side s, SPort.Format f) throws SDuplicateElementException {
		addPort(p);
		((SPort) p).setSide(s);
		((SPort) p).setFormat(f);
	}

	/**
	 * Adiciona um porto, definindo o seu formato, a lista de portos do modulo.
	 * 
	 */	
	protected void addPort(ILink p, SPort.Format f) throws SDuplicateElementException {
		addPort(p);
		((SPort) p).setFormat(f);
	}

	/**
	 * Remove um porto da lista de portos do modulo
	 * 
	 */
	protected void removePort(ILink p) throws SUnknownElementException {
		if (p != null) {
			fRegistry.removeElement(p.getId());
			p.setModule(null);
		} /* else nao sei o que fazer */
	}

	/**
	 * Devolve o numero de portos do modulo.
	 *
	 */
	public int getPortCount() {
		return fRegistry.getElementCount();
	}
	/**
	 * Orders ports by name, so getPorts and the saved file list them in a stable order.
	 */
	public class comparePort implements Comparator {
		public int compare (Object o1, Object o2) {
			if (o1.equals(o2))
				return 0;
				return (((SPort) o1).getName()).compareTo(((SPort) o2).getName());
		}
	}
	/**
	 * Devolve todos os portos do modulo.
	 * 
	 */
	public Object[] getPorts() {
		Object[] ports = fRegistry.getConfig();
		Arrays.sort (ports, new comparePort());		
		return ports;
	}

	/**
	 * Devolve o porto com o identificador dado.
	 * 
	 */
	public ILink getPort(String id) throws SUnknownElementException {
		return (ILink) fRegistry.getElement(id);
	}

	/**
	 * Reinicia o modulo.
	 * 
	 */
	public void reset() {
		super.reset();
		// Events still pending are dropped with the old list, and from the simulator's queue.
		if (fSimulator != null) fSimulator.removeEvents(this);
		objects = new Vector();
		pendingEvents = 0;
	}

	/**
	 * Define a posicao do modulo.
	 * 
	 */
	public void setPosition(int X, int Y) {
		fPositionX = X;
		fPositionY = Y;
	}

	/**
	 * Devolve a posicao do modulo em X.
	 * 
	 */
	public int getPositionX() {
		return fPositionX;
	}

	/**
	 * Devolve a posicao do modulo em Y.
	 * 
	 */
	public int getPositionY() {
		return fPositionY;
	}

	/**
	 * Devolve o valor do sinal nas ligacoes do porto especificado.
	 * 
	 */
	protected int getSignalValueFromPort(String id) throws SUnknownElementException, SSignalConflictException {
		SPort p = (SPort) fRegistry.getElement(id);

		if (p!=null) {
			return p.getSignalValue();
		} else {
			throw(new SUnknownElementException());
		}
	}

	/**
	 * Devolve o valor do sinal nas ligacoes do porto especificado.
	 * 
	 */
	protected int getSignalValueFromPort(SPort p) throws SUnknownElementException, SSignalConflictException {
		if (p!=null) {
			return p.getSignalValue();
		} else {
			throw(new SUnknownElementException());
		}
	}

	/**
	 * Enviar para as ligacoes do porto especificado o valor dado, apos o atraso especificado.
	 * 
	 */
	protected void sendDelayedSignalValueToPort(String id, int signalValue, int delay) throws SUnknownElementException, SSignalConflictException {
		SPort p = (SPort) getPort(id);

		if (p != null) {
			p.setDelayedSignalValue(signalValue, delay);
		} else {
			throw(new SUnknownElementException());
		}
	}

	/**
	 * Enviar para as ligacoes do porto especificado o valor dado, apos o atraso especificado.
	 * 
	 */
	protected void sendDelayedSignalValueToPort(SPort p, int signalValue, int delay) throws SUnknownElementException, SSignalConflictException {
		if (p != null) {
			p.setDelayedSignalValue(signalValue, delay);
		} else {
			throw(new SUnknownElementException());
		}
	}

	/**
	 * Adiciona o evento para a classe do modulo como evento temporizado e apos o atraso especificado.
	 * 
	 */
	protected synchronized void onTime(RunningEvent object, int delay) {
		if (fSimulator == null) {
			return;
		}

		// The event's index in objects becomes its handle in the simulator queue. Without a
		// simulator the event is never stored or scheduled.
		objects.add(object);
		pendingEvents++;
		fSimulator.addEvent(delay, objects.size() - 1, this);
	}

	/**
	 * Devolve uma String com o nome e tamanho dos bits do modulo.
	 * 
	 */
	public String toString() {
		return "M<" + getName() + ", " + getWordSize() + ">";
	}

	/**
	 * Escapes all the '\' from the string passed as parameter, replacing them by '/'
	 *
	 */
	private String escapeString(String str){
		String aux;
		// Backslashes become '/' because the tokenizer treats a backslash inside a quoted string
		// as an escape when the file is read back.
		aux = str.replace('\\','/');
		return aux;
	}
	
	public String getConfigFileName(){
		return configurationFileName;
	}

	public void setConfigFileName(String configFileName) {
		configurationFileName = configFileName;
	}

   	/**
   	 * Writes one module line, e.g. 3 M= "pkg.Cls" Name= "a" NPorts= 2 Conf= "8@5" X= 10 Y= 20. It
   	 * is followed by the private properties and then one P= line per port in name order. Conf, CF,
   	 * X and Y are optional, and load reads them in this same order.
   	 */
   	protected void save(PrintWriter w, DefaultListModel fConnections, int id, String tab) throws SUnknownElementException{
   		int j,k;
		w.print(tab + id + " M= \"" + escapeString(getClass().getName()) + "\" Name= \"" + escapeString(getName()) + "\" NPorts= "+(int)this.getPortCount());
		if ((config != null) && (config != ""))
			w.print(" Conf= \"" + config + "\"");
		if (getConfigFileName()!= null)
			w.print(" CF= \"" + normalizeFilename(getConfigFileName()) + "\"");
		if (fPositionX != -1)
			w.print(" X= "+fPositionX);
		if (fPositionY != -1)
			w.print(" Y= "+fPositionY);
		w.println();
		savePrivateProperties(w); 
		Object[] sp = getPorts();
		for (j=0;j<sp.length;j++){
			SConnection conn = ((SPort) sp[j]).getConnection();
			// CIn is the connection's index in fConnections, or -1 for an unconnected port. A
			// connection missing from the list throws SUnknownElementException.
			k = -1;
			if (conn != null){
				k = getIndexOf(conn, fConnections);
			}
			w.print(tab + "     P= \""+escapeString(((SPort) sp[j]).getName())+
					"\" CIn= "+(int) k+
					" NBit= "+(int)((SPort) sp[j]).getBits()+
					" StBit= "+(int)((SPort) sp[j]).getStartBit()+
					" StConnBit= "+(int)((SPort) sp[j]).getStartConnectionBit()+
					" PId= \""+((SPort) sp[j]).getStrictId()+ "\""+
					" Fixed= "+((SPort) sp[j]).getFixedValue());
			// Repeat is written only when it differs from 1, which is the value load assumes when
			// it is absent.
			if (((SPort) sp[j]).getRepeat() == 1) w.println("");
			else  w.println(" Repeat= " + ((SPort) sp[j]).getRepeat());
		}
	}
	/**
	 * Reads what save writes, starting at Name. Each optional field that is absent has its token
	 * pushed back so the next field can try it. The class needs a public (String, String)
	 * constructor; any failure leaves module null, but the port lines are still consumed so the
	 * stream stays in step.
	 */
	protected static SModule load(StreamTokenizer in, String classname, SCompoundModule parent) throws Exception{
        SModule module=null;
		Object[] ports;
		String portname;
        String id= getName(in, "Name");
		int connIndex;
		int nports = getValue(in ,"NPorts");
        SPort port;
		String configFile = null;	
		String config = null;	
		int posX = -1;
		int posY = -1;
		int nBits = 0, startBit = 0, startConnectionBit = 0;
		int fixedValue = -1;
		int repeatValue = 1;
		String pId;
		
		try{
			config = getName(in, "Conf");
		}catch(SParserException e) {
			in.pushBack();
			config = "";
		}
		try{
			configFile = getName(in, "CF");
		}catch(SParserException e) {
			in.pushBack();
		}
		try{
			posX = getValue(in, "X");
		}catch(SParserException e) {
			in.pushBack();
		}
		try{
			posY = getValue(in, "Y");
		}catch(SParserException e) {
			in.pushBack();
		}
		
        try{
            Class objClass = Class.forName(classname);
			Constructor classConst = objClass.getConstructor(new Class[]{String.class, String.class});
            module = (SModule) classConst.newInstance(new Object[]{id, config});
        }
        catch (Exception e){
            System.err.println("WARNING: Class not found: "+classname);
			module = null;
        } 
        if (module != null) {
            module.setConfigFileName(configFile);
			// Private properties sit between the module line and the port lines, mirroring save.
			module.loadPrivateProperties(in);
            module.setPosition(posX, posY);
            // The ports exist here because the constructor ran setPorts.
            ports=module.getPorts();
        }else{
            ports=null;
        }
        for (int j=0;j<nports;j++){
            portname=getName(in ,"P");
			connIndex = getValue(in ,"CIn");			
            if (ports==null){
                port=null;
            } else{
                port=findPort(ports, portname);
            }
            // For an unknown port the optional fields are still read and discarded, which keeps
            // the tokenizer aligned for the next port.
            if (port == null){
                System.err.println("WARNING: Port "+portname+" not found in class "+ classname);
                try{
					nBits = getValue(in, "NBit");
				}catch(SParserException e) {
					in.pushBack();
				}
                try{
					startBit = getValue(in, "StBit");
				}catch(SParserException e) {
					in.pushBack();
				}
                try{
					startConnectionBit = getValue(in, "StConnBit");
				}catch(SParserException e) {
					in.pushBack();
				}
                try{
					pId = getName(in, "PId");
				}catch(SParserException e) {
					in.pushBack();
				}
                try{
					fixedValue = getValue(in, "Fixed");
				}catch(SParserException e) {
					in.pushBack();
				}
                try{
					repeatValue = getValue(in, "Repeat");
				}catch(SParserException e) {
					in.pushBack();
				}
            }else{ if (connIndex>=0){
                // The index refers to the parent's connection list, so that connection must
                // already be loaded.
                parent.getConnectionAt(connIndex).addPort(port);
            }
				try{
					nBits = getValue(in, "NBit");
					port.setBits(nBits);
				}catch(SParserException e) {
					in.pushBack();
				}
                try{
					startBit = getValue(in, "StBit");
					port.setStartBit(startBit);
				}catch(SParserException e) {
					in.pushBack();
				}
                try{
					startBit = getValue(in, "StConnBit");
					port.setStartConnectionBit(startBit);
				}catch(SParserException e) {
					in.pushBack();
				}
                try{
					pId = getName(in, "PId");
					port.setId(pId);
				}catch(SParserException e) {
					in.pushBack();
				}
                try{
					fixedValue = getValue(in, "Fixed");
					port.setFixedValue(fixedValue);
				}catch(SParserException e) {
					in.pushBack();
				}
                try{
					repeatValue = getValue(in, "Repeat");
					port.setRepeat(repeatValue);
				}catch(SParserException e) {
					in.pushBack();
				}
			}				
        }
        return module;
	}
	protected void loadPrivateProperties(StreamTokenizer in) throws Exception{
	}
	protected void savePrivateProperties(PrintWriter w){
	}
	protected static SPort findPort(Object[] ports, String name) throws Exception{
		int i;
		for (i=0;i<ports.length;i++){
			if (((SPort)ports[i]).getName().equals(name)){
				return (SPort)ports[i];
			}
		}
		return null;
	}

	protected String normalizeFilename(String s){
		int index;
		int fromindex = 0;
		String result = "";
		// Doubles every separator so it survives the tokenizer's escape handling; e.g. with '\' as
		// the separator, a\b is written as a\\b.
		while ((index = s.indexOf(File.separatorChar,fromindex)) != -1){
			result = result + 
					 s.substring(fromindex,index+1) + 
					 File.separator;
			fromindex = index + 1;
		}//while
		result = result + s.substring(fromindex);
		return result;
	}

	/**
	 * Matches with equals. When obj is absent this throws SUnknownElementException and never
	 * returns -1.
	 */
	protected int getIndexOf(Object obj, DefaultListModel lm) throws SUnknownElementException{
		int i;
		for(i = 0; i< lm.getSize() ; i++){
			if(lm.elementAt(i).equals(obj)){
				return i;
			}
		}
        throw new SUnknownElementException();
	}

	/**
	 * Expects label= "text", where the '=' is optional, and returns the text. When the first token
	 * is not the label, the caller can pushBack that token and try another field.
	 */
	public static String getName(StreamTokenizer in, String label) throws SParserException, IOException{
		if ((in.nextToken() != StreamTokenizer.TT_WORD) || (!in.sval.equals(label))){
			String x = in.sval;
			throw(new SParserException(in.toString()));
		}
		if ((in.nextToken()) == '=')
			in.nextToken();
		if (in.ttype != '"')
			throw(new SParserException(in.toString()));
		else
			return in.sval;
	}
	/**
	 * Same as getName but for label= number. The number is truncated to int, e.g. 3.7 gives 3.
	 */
	public static int getValue(StreamTokenizer in, String label) throws SParserException, IOException{
		if ((in.nextToken() != StreamTokenizer.TT_WORD) || (!in.sval.equals(label)))
			throw(new SParserException(in.toString()));
		if ((in.nextToken()) == '=')
			in.nextToken();
		if (in.ttype != StreamTokenizer.TT_NUMBER)
			throw(new SParserException(in.toString()));
		else
			return (int)in.nval;
	}	
	/**
	 * label is the index of the matched name in the labels array; only one of nval and sval is
	 * set.
	 */
	protected static class Pair{
		public int label;
		public int nval;
		public String sval;
		public Pair(int label, int nval){
			this.label = label;
			this.nval = nval;
		}
		public Pair(int label, String sval){
			this.label = label;
			this.sval = sval;
		}
	}
	/**
	 * Accepts any one of labels, e.g. labels {"X","Y"} with input Y= 4 gives Pair(1, 4).
	 */
	public static Pair getValue(StreamTokenizer in, String[] labels) throws SParserException, IOException{
		int i;
		if ((in.nextToken() != StreamTokenizer.TT_WORD))
			throw(new SParserException(in.toString()));
		for (i=0;(i<labels.length)&&
				  (!in.sval.equals(labels[i]));){
			i++;
		}
		if ((i == labels.length) || !in.sval.equals(labels[i]))
			throw(new SParserException(in.toString()));
		if ((in.nextToken()) == '=')
			in.nextToken();
		if (in.ttype != StreamTokenizer.TT_NUMBER)
			throw(new SParserException(in.toString()));
		else
			return new Pair(i, (int)in.nval);
	}
	public static Pair getName(StreamTokenizer in, String[] labels) throws SParserException, IOException {
		int i;
		if ((in.nextToken() != StreamTokenizer.TT_WORD))
			throw(new SParserException(in.toString()));
		for (i=0;(i<labels.length)&&(!in.sval.equals(labels[i]));){
			i++;
		}
		if ((i == labels.length) || !in.sval.equals(labels[i]))
			throw(new SParserException(in.toString()));
		if ((in.nextToken()) == '=')
			in.nextToken();
		if (in.ttype != '"')
			throw(new SParserException(in.toString()));
		else
			return new Pair(i, in.sval);
	}
	/**
	 * Executa a funcao especificada em um evento do modulo.
	 * 
	 */
	public void handleEvent(int objIndex) {
		// The event is removed before it runs, so each scheduled event executes once.
		RunningEvent object;
		synchronized (this) {
			object = (RunningEvent) objects.set(objIndex, null);
			if (--pendingEvents == 0) objects.clear();
		}
		object.execute();
	}
}
