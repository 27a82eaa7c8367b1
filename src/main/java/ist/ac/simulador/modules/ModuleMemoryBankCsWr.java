/*
 * Memory bank driven only by CS and WR, reusing the base storage, buses and byte/word read and
 * write routines. A write is stored when CS rises while WR is low, or when WR changes to high
 * while CS is low. In both cases the bank must not be driving the data bus. With CS low and WR
 * high the bank drives the addressed data.
 */
package ist.ac.simulador.modules;

import ist.ac.simulador.nucleo.SEnPort;
import ist.ac.simulador.nucleo.SException;
import ist.ac.simulador.nucleo.SPort;

/**
 * Memory Bank module with only chip select and write control signals.
 */
public class ModuleMemoryBankCsWr
    extends ModuleMemoryBankCsRdWr {

    /**
	 * Constructor of the memory bank component.
	 */
    public ModuleMemoryBankCsWr(String name, String config) {
        super(name, config);
    }

    @Override
    protected void setControlPorts() throws SException {
        // No RD port is created, so nRead stays unassigned; this update never reads it.
        addPort(nWrite = new SEnPort("WR", 1), SPort.Format.CIRCLE);
        addPort(chipSelect = new SEnPort("CS", 1), SPort.Format.CIRCLE);
    }

	@Override
	public void update() {
		try {
			if (chipSelect.getSignalValue() == 1){  //disabled, but pre-charge data bus 
				// CS just changed to high while WR is low: the end of the CS pulse stores the bus
				// value.
				if ((chipSelect.isChanged()) && (nWrite.getSignalValue() == 0) && (dataBus[0].isOutput() == false)){
					writeData();
				}
				setDataBusWriting();
				setEnable(false);
			}
			else {
				setEnable(true);
				if (nWrite.getSignalValue() == 1) {
					// A WR pulse that just ended is stored first, so the read right after returns
					// the new value.
					if (nWrite.isChanged() && (dataBus[0].isOutput() == false)){
						writeData();
					}
					readData();
				}
				else {
					setDataBusWriting();
				}
			}
		}
		catch (SException ex) {
			dbgErrorMsg("MemBank: " + ex.toString());
		}
	}
}
