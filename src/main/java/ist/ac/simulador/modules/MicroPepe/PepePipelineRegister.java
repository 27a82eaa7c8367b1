/*
 * Two-phase pipeline latch: write stores the input only when espera reads 0, or 0 when reset reads
 * 1, and update publishes it, or 0 when pipelining is off. get returns the stored value with
 * pipelining on and the live input otherwise, so the register then acts as a plain wire.
 */
package ist.ac.simulador.modules.MicroPepe;

/**
 * PepePipelineRegister
 * 
 * Modela um registo do Pipeline: com pipeline devolve o valor memorizado, sem pipeline devolve a entrada.
 */
public class PepePipelineRegister implements IRegister, IValue {
    /**
     * Variaveis
     */
    protected int value;

    protected int in_value;

    protected IValue inval;

    protected IValue reset;

    protected IValue espera;

    protected IValues control;

    protected IConfiguration config;

    /**
     * Constructor
     */
    public PepePipelineRegister(IValue inval, IValue reset, IValue espera,
            IValues control, IConfiguration config) {
        this.inval = inval;
        this.reset = reset;
        this.espera = espera;
        this.control = control;
        this.config = config;

        reset();
    }

    public void reset() {
        in_value = 0;
        value = 0;
    }

    public void update() {
        value = (config.pipeline() ? in_value : 0);
    }

    public void write() {
        if (reset.get() == 1)
            in_value = 0;
        else {
            int x;
            if ((x = espera.get()) == 0)
                in_value = inval.get();
        }
    }

    public int get() {
        return (config.pipeline() ? value : inval.get());
    }
}
