/*
 * Output port built on SPort2 that keeps one SSignal, which starts as a default-constructed
 * SSignal, and returns that same object from getSignal.
 */
package ist.ac.simulador.nucleo;

public class SOutPort2 extends SPort2 {

  private SSignal signal=new SSignal();
  
  public SOutPort2(String name, int numberOfBits) {
    super(name, numberOfBits);
  }
  
  public SSignal getSignal() {
    return signal;
  }
  
  private void setSignal(SSignal signal) {
    this.signal=signal;
  }
  
  public void setDelayedSignal(SSignal signal, int delay) {
  }
}
