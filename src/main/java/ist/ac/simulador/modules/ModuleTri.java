package ist.ac.simulador.modules;

import ist.ac.simulador.nucleo.SEnPort;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.STristateOutPort;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Modulo com saidas tristate que aplica uma operacao aos bits de entrada.
 * Esta implementacao e dinamica, ou seja, suporta um numero qualquer de entradas e saidas e com diferentes dimensoes de expressao
 */
public abstract class ModuleTri extends SModule {
	protected STristateOutPort outPort[];
	protected SEnPort enPort;
	protected SInPort inPort[];
	protected int nBits;
	
	// atraso da nova saida
	protected int delay = 3;

	int inputFormat[], inputMask[];	
	int outputFormat[], outputMask[];	

  public ModuleTri (String label, String info) {
    super(label, info);
  }
	/**
	 * Parsing do nome do modulo.
	 * @param info parametros do modulo
	 */
	protected void parseName(String info) {
	  // Info format is "<bits> [input widths] [output widths]", with widths separated by '|'. Each
	  // list is stored reversed, so the last width listed belongs to port 0, the least significant
	  // field. For example, "16 4|4|8" gives IN0 8 bits and IN1 and IN2 4 bits each. Without a
	  // list, a single port of nBits is made.
	  nBits=16;
		try {
			StringTokenizer st = new StringTokenizer(info);
			if (st.hasMoreTokens ()) {
				this.nBits = Integer.parseInt(st.nextToken());
			}
			if (st.hasMoreTokens()) {
				Vector _wordFormat = new Vector();
				StringTokenizer stwformat = new StringTokenizer(st.nextToken(),"|");
				while (stwformat.hasMoreTokens()) {
					_wordFormat.add(0,Integer.valueOf(stwformat.nextToken()));
				}
				inputFormat = new int[_wordFormat.size()];
				for (int i = 0; i<inputFormat.length; i++) inputFormat[i] = ((Integer)_wordFormat.elementAt(i)).intValue();
			} else {
				inputFormat = new int[1];
				inputFormat[0] = nBits;
			}
			if (st.hasMoreTokens()) {
				Vector _wordFormat = new Vector();
				StringTokenizer stwformat = new StringTokenizer(st.nextToken(),"|");
				while (stwformat.hasMoreTokens()) {
					_wordFormat.add(0,Integer.valueOf(stwformat.nextToken()));
				}
				outputFormat = new int[_wordFormat.size()];
				for (int i = 0; i<outputFormat.length; i++) outputFormat[i] = ((Integer)_wordFormat.elementAt(i)).intValue();
			} else {
				outputFormat = new int[1];
				outputFormat[0] = nBits;
			}
		} catch(NumberFormatException e) {
			// Any non-numeric token discards the whole name and falls back to one 16-bit input and
			// one 16-bit output.
			nBits=16;
			inputFormat=new int[1]; inputFormat[0]=nBits;
			outputFormat=new int[1]; outputFormat[0]=nBits;
		}
	}
	/**
	 * Acode este metodo para indicar o tipo de operacao efectuado
	 * @param data bits de entrada do modulo
	 * @return bits de saida do modulo
	 */
	protected abstract long operation(long data);
	
	public void setPorts() throws SException {
		inputMask = new int[inputFormat.length];
		outputMask = new int[outputFormat.length];
		for (int i = 0; i<inputFormat.length; i++) {
			// Mask of the low w bits; for example, width 4 gives 0xF.
			inputMask[i] = (1 << inputFormat[i]) - 1;
		}
		for (int i = 0; i<outputFormat.length; i++) {
			outputMask[i] = (1 << outputFormat[i]) - 1;
		}
		
		inPort = new SInPort[inputFormat.length];
		outPort = new STristateOutPort[outputFormat.length];
		
		addPort(enPort = new SEnPort("En", 1));
	
		for (int i = 0; i<inputFormat.length; i++) {
			addPort(inPort[i] = new SInPort("IN" + i, inputFormat[i]));
		}

		for (int i = 0; i<outputFormat.length; i++) {
			addPort(outPort[i] = new STristateOutPort("OUT" + i, outputFormat[i]));
			// Outputs start in high impedance until En is raised.
			outPort[i].setModeTristate(2);
		}
	}
	/**
	 * Implementacao da funcao desempenhada por este modulo
	 */
	public void update() throws SException {
		// En at 0 floats every output and disables the module.
		int i;
		/* tristate definition */
		if (this.enPort.getSignalValue() == 0) {
			for (i = 0; i < this.outPort.length; i++)
				this.outPort[i].setModeTristate(2);
			setEnable(false);
		} else {
			setEnable(true);

			long input = 0;
			// Ports are packed from the last down, so IN0 ends in the lowest bits. Each shift uses
			// the width of the port being added.
			for (i = this.inPort.length-1; i >= 0 ; i--) {
				input <<= this.inputFormat[i];
				input |= this.inPort[i].getSignalValue();
			}

			long data = operation(input);

			// Results are sliced from the low end. For example, with widths 8 and 8, 0x1234 drives
			// OUT0 with 0x34 and OUT1 with 0x12.
			for (i = 0; i < this.outPort.length; i++) {
				this.outPort[i].setModeActive();
				this.outPort[i].setDelayedSignalValue((int)(data & this.outputMask[i]), delay);
				data >>= this.outputFormat[i];
			}
		}
	}
	
	public void reset(){
		super.reset();
		int i;
		// A reset leaves outputs floating, as after setPorts.
		for (i = 0; i < outPort.length; i++)
			outPort[i].setModeTristate(2);
	}
}
