/*
 * Graph edge whose rectilinear figure is either routed automatically or drawn from stored points;
 * a point count of -1 selects automatic routing.
 */
package ist.ac.simulador.gef;

import ist.ac.simulador.nucleo.SConnection;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.presentation.FigEdge;

public class EdgeRectiline extends NetEdge {

  private int[] _xpoints;
  private int[] _ypoints;
  private int _npoints;
  /**
   * Stays null until setSConnection is called.
   */
  SConnection slig = null;
  private FigEdgeRectilineAutoRoute edg;

  public EdgeRectiline() {
    _npoints = -1;
  }

  public EdgeRectiline(int[] x, int[] y, int n) {
    _xpoints = x;
    _ypoints = y;
    _npoints = n;
  }

  public SConnection getSConnection() {
    return slig;
  }

  public void setSConnection(SConnection s) {
    slig = s;
  }

  @Override
  public String getId() {
    return this.toString();
  }

  // a proxima apresentacao volta a ser encaminhada automaticamente
  public FigEdgeRectilineAutoRoute getFigEdg() {
    // Resetting the count makes the next makePresentation auto-route instead of reusing the stored
    // points.
    _npoints = -1;
    return edg;
  }

  @Override
  public FigEdge makePresentation(Layer lay) {
    // -1 comes from the no-argument constructor or from getFigEdg.
    if (this._npoints == -1) {
      edg = new FigEdgeRectilineAutoRoute(this);
    } else {
      edg = new FigEdgeRectilineAutoRoute(this, _xpoints, _ypoints, _npoints);
    }
    return edg;
  }
}
