/*
 * Two-phase pipeline latch. write stores the input, or 0 when the reset input reads 1, and keeps
 * the old value while d_espera is nonzero; update then makes it visible. With pipelining off, get
 * bypasses the latch and returns the input.
 */
package ist.ac.simulador.modules.MicroPepe;

/**
 * PepeMicroPipelineRegister
 * 
 * Modela um registo do Pipeline: com pipeline devolve o valor memorizado, sem pipeline devolve a entrada.
 */
public class PepeMicroPipelineRegister implements IRegister, IValue {
    /**
     * Variaveis
     */
    protected int value;

    protected int in_value;

    protected IValue inval;

    protected IValue reset;

    protected IValue d_espera;

    protected IConfiguration config;

    /**
     * Constructor
     */
    public PepeMicroPipelineRegister(IValue inval, IValue limpa, IValue d_espera,
            IConfiguration config) {
        this.inval = inval;
        reset = limpa;
        this.d_espera = d_espera;
        this.config = config;

        reset();

    }

    public void reset() {
        in_value = 0;
        value = 0;
    }

    public void update() {
        // The held value is forced to 0 while pipelining is off.
        value = (config.pipeline() ? in_value : 0);
    }

    public void write() {
        if (reset.get() == 1)
            in_value = 0;
        else if (d_espera.get() == 0)
            in_value = inval.get();
    }

    public int get() {
        return (config.pipeline() ? value : inval.get());
    }
}
