package ist.ac.simulador.modules;

import ist.ac.simulador.application.GException;
import ist.ac.simulador.confguis.GuiClockProperties;
import ist.ac.simulador.guis.GuiClock;
import ist.ac.simulador.nucleo.SDuplicateElementException;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SOutPort;
import ist.ac.simulador.nucleo.SSignalConflictException;

/**
 * Módulo Sinal de Relógio.
 */
public class ModuleClock extends SModule {
    /**
     * Número de ciclos efectuados
     */
    private int cycles;
    /**
     * Meio período do sinal
     */
    protected int halfPeriod;
    /**
     * True se o relógio está a gerar sinais, de forma contínua
     */
    private boolean running;
    /**
     * True se o relógio está a gerar um sinal
     */
    private boolean clocking;
    /**
     * Valor da próxima alteração
     */
    private int value;
    /**
     * Tempo da próxima alteração
     */
    private long nextUpdateTime;
    protected SOutPort outPort;

    /**
     * Cria uma nova instância de ModuleClock.
     */
    public ModuleClock(String name, String config) {
        super(name.equals("") ? "Clock" : name, config);

        GuiClock gui = new GuiClock();

        try {
            gui.setBaseElement(this);
        } catch (GException ge) {
        }
        setGUI(gui);
        GuiClockProperties configGui = new GuiClockProperties();
        configGui.setElement(this);
        setConfigGui(configGui);
        reset();
    }

    /**
     * Repões a configuração inicial do relógio.
     */
    @Override
    public void reset() {
        // Re-derives halfPeriod and config from the current delay, e.g. 1000 gives halfPeriod 500.
        setPeriod(delay);
        cycles = 0;
        clocking = false;
        running = false;
        nextUpdateTime = 0;
        super.reset();
        outPort.setStrongAwarness(true); // clock is always awared
    }

    @Override
    public void setPorts() throws SDuplicateElementException {
        addPort(outPort = new SOutPort("OUT", 1));
    }

    @Override
    public void update() throws SSignalConflictException {
        // Acts only at the exact scheduled instant while clocking. Calls at any other time change
        // nothing.
        if (!clocking || fSimulator.getTime() != nextUpdateTime) {
            return;
        }

        // The level lands halfPeriod after now. With halfPeriod 500 and a start at 2000, 1 appears
        // at 2500 and 0 at 3000.
        outPort.forceDelayedSignalValue(value,
                (int) (nextUpdateTime - fSimulator.getTime()) + halfPeriod);

        // After the high level is scheduled, the next call schedules the low one. After the low
        // level, a cycle is counted and the clock re-arms or stops.
        if (value == 1) {
            value = 0;
            nextUpdateTime += halfPeriod;
        } else {
            cycles++;
            ((GuiClock)getGUI()).updateCycles();
            if (running) {
                clock();
                nextUpdateTime += halfPeriod;
            } else {
                stop();
            }
        }
    }

    /**
     * Define o período do sinal.
     *
     * @param period Período em píco-segundos.
     */
    public void setPeriod(int period) {
        // Non-positive periods are ignored. Integer halving makes an odd period such as 1001 run
        // as 2×500.
        if (period > 0) {
            delay = period;
            // Stored as "<wordSize>@<period>", e.g. "1@1000".
            config = new String(Integer.toString(getWordSize()) + "@" +
                    Integer.toString(delay));
            halfPeriod = delay / 2;
            ((GuiClock)getGUI()).updatePeriod();
            ((GuiClockProperties)getConfigGui()).updatePeriod();
        }
    }

    /**
     * Obtém o período do sinal.
     *
     * @return Período em píco-segundos.
     */
    public int getPeriod() {
        return delay;
    }

    /**
     * Obtém o número de ciclos efectuados.
     *
     * @return Número de ciclos.
     */
    public int getCycles() {
        return cycles;
    }

    /**
     * Obtém o estado de execução do relógio.
     *
     * @return true se o relógio está a gerar sinais de forma contínua.
     */
    public boolean getRunning() {
        return running;
    }

    /**
     * Obtém o estado de sinal do relógio.
     *
     * @return true se o relógio está a gerar um sinal.
     */
    public boolean getClocking() {
        return clocking;
    }

    private void clock() {
        clocking = true;
        value = 1;
        // The next edge is never scheduled in the past. If the old schedule has lapsed, it
        // restarts from now.
        if (nextUpdateTime < fSimulator.getTime()) {
            nextUpdateTime = fSimulator.getTime();
        }
    }

    /**
     * Gera um único sinal.
     */
    public void oneShot() {
        // A pulse already in progress is left to finish rather than restarted.
        if (clocking) { // running or stopped, clocking signal must finish
            return;
        }
        // Called from the window's thread: the simulator may not move on between the time read
        // in clock() and the update setModified() asks for, just as when it is stopped.
        synchronized (fSimulator) {
            clock();
            setModified();
        }
    }

    /**
     * Gera sinais de forma contínua a partir deste instante.
     */
    public void start() {
        if (running) {
            return;
        }
        // running is set before oneShot(), so the end of each cycle re-arms instead of stopping.
        // If a one-shot is already in progress, it simply continues as a run.
        running = true;
        oneShot();
    }

    /**
     * Pára a geração contínua, a pedido da janela: o ciclo em curso termina a 0, e no seu fim
     * update() chama stop().
     */
    public void stopRunning() {
        running = false;
        ((GuiClock)getGUI()).update();
    }

    /**
     * Pára a geração de sinais.
     */
    public void stop() { // to be called only by update()
        running = false;
        clocking = false;
        nextUpdateTime = fSimulator.getTime();
        // -1 marks that no level is pending.
        value = -1;
         
        ((GuiClock)getGUI()).update();
    }
}
