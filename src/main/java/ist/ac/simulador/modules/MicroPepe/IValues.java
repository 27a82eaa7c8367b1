/*
 * Int values read by index; PepeAlu reads its control signals this way.
 */
package ist.ac.simulador.modules.MicroPepe;

public interface IValues {

    int get(int i);

}
