package ist.ac.simulador.modules.MicroPepe;

/**
 * One-bit latch, set by PepeAlu on overflow or division by zero.
 */
public interface ILatch {

    void set();

    void reset();

}
