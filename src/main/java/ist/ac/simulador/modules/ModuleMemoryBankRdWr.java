/*
 * Memory bank enabled only by the RD and WR strobes, without a chip select. A write is stored when
 * WR changes while both strobes are high, as long as the bank is not driving the data bus. RD low
 * drives the addressed data after the read delay.
 */
package ist.ac.simulador.modules;

import ist.ac.simulador.nucleo.SEnPort;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SPort;

/**
 * Memory Bank module with only read and write control signals.
 */
public class ModuleMemoryBankRdWr
    extends ModuleMemoryBankCsRdWr {


    public ModuleMemoryBankRdWr(String name, String config) {
        super(name, config);
    }

    @Override
    protected void setControlPorts() throws SException {
        // No CS port is created, so chipSelect stays unassigned; this update never reads it.
        addPort(nRead = new SEnPort("RD", 1), SPort.Format.CIRCLE);
        addPort(nWrite = new SEnPort("WR", 1), SPort.Format.CIRCLE);
    }

	@Override
	public void update() {
		try {
			if (nRead.getSignalValue() == 1 && nWrite.getSignalValue() == 1) {  //disabled, but pre-charge data bus 
				if (nWrite.isChanged() && (dataBus[0].isOutput() == false)){
					writeData();
				}
				setDataBusWriting();
				setEnable(false);
			}
			else {
				setEnable(true);
				if (nRead.getSignalValue() == 0) {
					readData();
				}
				else {
					// WR low with RD high: the buses become inputs so the external value can be
					// sampled.
					setDataBusWriting();
				}
			}
		}
		catch (SException ex) {
			dbgErrorMsg("MemBank: " + ex.toString());
		}
	}
}
