/*
 * Clocked element with separate write and update steps; PepeAlu implements it with an empty write.
 */
package ist.ac.simulador.modules.MicroPepe;

public interface IRegister {

    void write();

    void update();

}
