/*
 * Reads and writes one value chosen by set, way and field, and reports how big the cache is in
 * each of those three indexes.
 */
package ist.ac.simulador.modules.MicroPepe;

public interface ICache {

    public int getVal(int set, int way, int field);

    public int getVias();

    public int getConjuntos();

    public int getFields();

    public void setVal(int set, int way, int field, int value);

}
