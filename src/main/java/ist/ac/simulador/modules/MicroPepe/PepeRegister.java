package ist.ac.simulador.modules.MicroPepe;

/**
 * PepeRegister
 * 
 * Modela um registo simples: memoriza a entrada em write e apresenta-a depois de update.
 */
public class PepeRegister implements IRegister, IValue {
    /**
     * Variaveis
     */
    protected int value;

    protected int in_value;

    protected IValue inval;

    /**
     * Construtor
     */
    public PepeRegister(IValue inval) {
        this.inval = inval; // valor de entrada
    }

    /**
     * Two-phase step: write samples the input and update makes it visible, so every register takes
     * its input from the same cycle.
     */
    public void update() {
        value = in_value;
    }

    public void write() {
        in_value = inval.get();
    }

    /**
     * metodos
     */
    public int get() {
        return value;
    }
}
