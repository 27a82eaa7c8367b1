/*
 * Overrides getInstruction so that each call yields a new InstructionCrepe decoder.
 */
package ist.ac.simulador.assembler.pepe;

import ist.ac.simulador.assembler.IInstruction;

public class crepas extends pepas {

	@Override
	public IInstruction getInstruction() {
		return new InstructionCrepe();
	}

}
