package ist.ac.simulador.modules;

import ist.ac.simulador.application.GException;
import ist.ac.simulador.guis.GuiLightTriac;
import ist.ac.simulador.nucleo.RunningEvent;
import ist.ac.simulador.nucleo.SDuplicateElementException;
import ist.ac.simulador.nucleo.SInPort;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SOutPort;
import ist.ac.simulador.nucleo.SSignalConflictException;

/**
 * Módulo Lâmpada controlada por um triac. A rede tem meio período igual ao
 * atraso do módulo; a saída ZC muda de nível em cada passagem por zero. O
 * triac dispara quando a entrada TRIG está a 1 e conduz até à passagem por
 * zero seguinte. O brilho de cada meio período (0 a 9) é tanto maior quanto
 * mais cedo o triac disparou: 9 - 10 * atraso do disparo / meio período, ou 0
 * se não disparou.
 */
public class ModuleLightTriac extends SModule {
    private SOutPort zcPort;
    private SInPort trigPort;
    /**
     * Nível actual de ZC
     */
    private int zc;
    /**
     * Instante da última passagem por zero
     */
    private long halfStart;
    /**
     * True se o triac já disparou neste meio período
     */
    private boolean fired;
    /**
     * Instante do disparo
     */
    private long fireTime;
    /**
     * Brilho mostrado na janela
     */
    private int level;
    private CrossingEvent crossing;

    /**
     * Cria uma nova instância de ModuleLightTriac.
     */
    public ModuleLightTriac(String name, String config) {
        super(name.equals("") ? "LightTriac" : name, config);

        GuiLightTriac gui = new GuiLightTriac();

        try {
            gui.setBaseElement(this);
        } catch (GException ge) {
        }
        setGUI(gui);
        reset();
    }

    @Override
    public void setPorts() throws SDuplicateElementException {
        addPort(zcPort = new SOutPort("ZC", 1));
        addPort(trigPort = new SInPort("TRIG", 1));
    }

    /**
     * Dispara o triac quando TRIG está a 1, uma vez por meio período.
     */
    @Override
    public void update() throws SSignalConflictException {
        // fired stays true until the next zero crossing, so a TRIG held at 1 fires only once per
        // half period.
        if (!fired && trigPort.getSignalValue() == 1) {
            fired = true;
            fireTime = fSimulator.getTime();
        }
    }

    /**
     * Lâmpada apagada; a primeira passagem por zero é no instante 0.
     */
    @Override
    public void reset() {
        super.reset();
        zc = 0;
        fired = false;
        level = 0;
        ((GuiLightTriac) getGUI()).getUpdateMsg(level).execute();
        crossing = new CrossingEvent();
        // The first crossing at time 0 sets halfStart before any firing is measured.
        onTime(crossing, 0);
    }

    /**
     * Passagem por zero: mostra o brilho do meio período que acabou, muda ZC e
     * desliga o triac.
     */
    class CrossingEvent extends RunningEvent {
        @Override
        protected void perform() {
            // Uses long arithmetic, cast after dividing. For example delay 100 and a firing 25
            // after the crossing give 9 - 250/100 = 7. A firing at 0 gives 9, and one at 99 gives
            // 0, the same as not firing.
            int newLevel = fired ? 9 - (int) ((fireTime - halfStart) * 10 / delay) : 0;

            if (newLevel != level) {
                level = newLevel;
                ((GuiLightTriac) getGUI()).getUpdateMsg(level).execute();
            }
            zc = 1 - zc;
            try {
                // A delay of 0 makes ZC change at the crossing instant itself.
                zcPort.setDelayedSignalValue(zc, 0);
            } catch (SSignalConflictException e) {
            }
            halfStart = fSimulator.getTime();
            fired = false;
            // Com TRIG ainda a 1 o triac dispara já no novo meio período
            setModified();
            // The module's delay is the half period of the mains.
            onTime(this, delay);
        }
    }
}
