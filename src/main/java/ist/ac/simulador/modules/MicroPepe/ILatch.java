package ist.ac.simulador.modules.MicroPepe;

/**
 * One-bit latch, set by PepeAlu on overflow or division by zero and by PepeDataCache on a word
 * access at an odd address.
 */
public interface ILatch {

    void set();

    void reset();

}
