package ist.ac.simulador.modules;

import ist.ac.simulador.confguis.GuiRTClockProperties;
import ist.ac.simulador.guis.GuiClock;
import ist.ac.simulador.nucleo.Alarm;
import ist.ac.simulador.nucleo.RunningEvent;
import ist.ac.simulador.nucleo.SSignalConflictException;

/**
 * Módulo Relógio de tempo real: como o ModuleClock, mas o período é medido
 * em milissegundos de tempo real. Cada meio período um Alarm agenda no
 * simulador o flanco seguinte.
 */
public class ModuleRTClock extends ModuleClock {
    /**
     * Evento do alarme, corre na thread do Alarm
     */
    private RTClockEvent rtClockEvent;
    /**
     * Evento do simulador que muda a saída
     */
    private EdgeEvent edgeEvent;
    /**
     * Nível posto na saída pelo último flanco
     */
    private int level;
    /**
     * True enquanto um alarme está a correr ou um flanco está agendado
     */
    private boolean pending;
    /**
     * Número de ciclos efectuados
     */
    private int rtCycles;

    /**
     * Cria uma nova instância de ModuleRTClock.
     */
    public ModuleRTClock(String name, String config) {
        super(name.equals("") ? "RTClock" : name, config);

        GuiRTClockProperties configGui = new GuiRTClockProperties();
        configGui.setElement(this);
        setConfigGui(configGui);
    }

    @Override
    public void reset() {
        super.reset();
        // Um alarme ainda a correr já não agenda nada
        if (rtClockEvent != null) {
            rtClockEvent.disable();
        }
        // New events are created so that the disabled event of an old alarm is never re-armed.
        rtClockEvent = new RTClockEvent();
        edgeEvent = new EdgeEvent();
        pending = false;
        rtCycles = 0;
    }

    /**
     * start e oneShot acordam o relógio: se nenhum ciclo está em curso, o
     * nível 1 sai já.
     */
    @Override
    public void update() throws SSignalConflictException {
        // pending stops a second cycle from starting while one is already running.
        if (getClocking() && !pending) {
            edge(1);
        }
    }

    /**
     * Põe o nível na saída e arma o alarme de meio período.
     */
    private void edge(int value) throws SSignalConflictException {
        level = value;
        outPort.forceDelayedSignalValue(value, 0);
        pending = true;
        // The Alarm waits halfPeriod real milliseconds. Its event then schedules EdgeEvent in the
        // simulator one time unit later.
        new Alarm(halfPeriod, rtClockEvent).start();
    }

    /**
     * Define o período do sinal; ModuleClock.setPeriod supõe a janela
     * de configuração do ModuleClock.
     *
     * @param period Período em milissegundos.
     */
    @Override
    public void setPeriod(int period) {
        if (period > 0) {
            delay = period;
            config = Integer.toString(getWordSize()) + "@" + Integer.toString(delay);
            // Integer half, so the cycle lasts 2 * halfPeriod. For example period 5 gives
            // halfPeriod 2 and 4 ms cycles.
            halfPeriod = delay / 2;
            ((GuiClock) getGUI()).updatePeriod();
        }
    }

    @Override
    public int getCycles() {
        return rtCycles;
    }

    class RTClockEvent extends RunningEvent {
        @Override
        protected void perform() {
            onTime(edgeEvent, 1);
        }
    }

    /**
     * Fim de meio período: depois do nível 1 vem o 0; no fim do ciclo o
     * relógio recomeça se está a correr, senão pára.
     */
    class EdgeEvent extends RunningEvent {
        @Override
        protected void perform() {
            // Cleared first, because edge sets it again. If the clock stops here, pending stays
            // false and a later update can restart it.
            pending = false;
            try {
                if (level == 1) {
                    edge(0);
                } else {
                    // A cycle is counted at the end of its level 0.
                    rtCycles++;
                    ((GuiClock) getGUI()).updateCycles();
                    if (getRunning()) {
                        edge(1);
                    } else {
                        stop();
                    }
                }
            } catch (SSignalConflictException e) {
            }
        }
    }
}
