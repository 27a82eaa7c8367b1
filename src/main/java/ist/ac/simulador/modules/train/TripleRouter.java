package ist.ac.simulador.modules.train;

/**
 * Three-way switch: entry A, exits B, C and D. Track does not build it from the track file yet;
 * only points C and D and the BtoC state are used.
 */
class TripleRouter extends Element {

  public int[] pointC = new int[2];
  public int[] pointD = new int[2];

  /**
   * Set by setStateBtoC; false until then.
   */
  boolean dirBC = false;

  public int[] getPointC(){
    return pointC;
  }

  public int[] getPointD(){
    return pointD;
  }

  public void setStateBtoC(boolean BtoC){
    dirBC = BtoC;
  }
}
