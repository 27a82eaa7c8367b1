/*
 * One int value that a consumer pulls through get() when it needs it.
 */
package ist.ac.simulador.modules.MicroPepe;

public interface IValue {

    int get();

}
