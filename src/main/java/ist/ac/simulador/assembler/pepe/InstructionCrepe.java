/*
 * Decodes exactly like Instruction, but printAuxReg names auxiliary registers 0 to 15 from its own
 * table.
 */
package ist.ac.simulador.assembler.pepe;

public class InstructionCrepe extends Instruction {
	
	protected static final String[] crepeAuxRegs = {
		"RCN", "RCU", "RCT", "RCP", "REP", "RVT1", "RT1", "RVT2", "RT2",
		"RDU1", "RDU2", "RPA", "RPB", "RPC", "RPD", "A15"
	};

	@Override
	protected String printAuxReg(int number) {
		return crepeAuxRegs[ number ];
	}
	
}
