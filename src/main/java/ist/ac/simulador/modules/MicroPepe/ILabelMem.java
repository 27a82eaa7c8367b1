/*
 * Label memory, indexed by label number, that can be loaded and saved as a whole.
 */
package ist.ac.simulador.modules.MicroPepe;

public interface ILabelMem {

    void loadLabel() throws Exception;

    void saveLabel() throws Exception;

    int getLabelMem(int lb);

    int setLabelMem(int lb, int value);

}
