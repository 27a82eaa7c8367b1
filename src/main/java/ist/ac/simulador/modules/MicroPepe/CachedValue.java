/*
 * Remembers the int that eval() produces: get() computes it only while result is negative and
 * returns the stored value after that, and reset() puts back -1 so the next get() evaluates again.
 */
package ist.ac.simulador.modules.MicroPepe;

public abstract class CachedValue implements IValue {

    int result;

    {
        result = -1;
    }

    public void reset() {
        result = -1;
    }

    public int get() {
        if (result < 0)
            result = eval();
        return result;
    }

    protected abstract int eval();

}
