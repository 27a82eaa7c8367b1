/*
 * Output display whose IN1 input is always 16 bits wide, whatever NBITS the configuration gives.
 */
package ist.ac.simulador.modules;

import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SInPort;

public class  ModuleOutput16  extends ModuleOutput {

    public ModuleOutput16 (String s, String config) {
		super(s, config);
    }

	@Override
	public void setPorts() throws SException {
		addPort(new SInPort("IN1", 16));
	  }

}
