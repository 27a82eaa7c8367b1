package ist.ac.simulador.confguis;

import ist.ac.simulador.modules.ModuleMUART;

/**
 * Properties dialog for a ModuleMUART: the clock dialog with its period hooks pointed at the MUART,
 * plus the internal/external clock choice. ModuleMUART.setPeriod casts its dialog to
 * GuiClockProperties to call updatePeriod(), hence the superclass.
 */
public class GuiMUARTProperties
    extends GuiClockProperties
{
    public GuiMUARTProperties()
    {
        // The superclass constructor laid out the row with the box hidden; packing again makes the
        // window fit the box now shown.
        internalClock.setVisible(true);
        pack();
    }

    @Override
    public void update()
    {
        super.update();
        // Runs after super.update(), which has already filled the name, ports and period; a true
        // clock type checks the box.
        internalClock.setSelected(((ModuleMUART) getElement()).getClockType());
    }

    @Override
    protected int getPeriod()
    {
        // Reads the MUART's own period, which is -1 while the external clock is selected.
        return ((ModuleMUART) getElement()).getPeriod();
    }

    /**
     * The module selects the internal clock only through a positive period (setClockType(true)
     * does nothing), so an unchecked box or a period of 0 or less selects the external clock.
     * External is stored as period -1, because reset() derives the clock type from the period;
     * setClockType(false) then fixes the half period that setPeriod(-1) leaves at 0.
     */
    @Override
    protected void setPeriod(int newPeriod)
    {
        ModuleMUART muart = (ModuleMUART) getElement();
        if (internalClock.isSelected() && newPeriod > 0) {
            muart.setPeriod(newPeriod);
        } else {
            muart.setPeriod(-1);
            muart.setClockType(false);
        }
    }
}
