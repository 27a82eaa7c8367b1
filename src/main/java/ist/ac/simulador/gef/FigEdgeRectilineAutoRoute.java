/*
 * Draws a rectilinear connection between two port figures and computes its route as a polygon of
 * horizontal and vertical segments that steps around pixels already covered by other edges of this
 * class. layoutEdge builds the point list: the source port point, a point on the source routing
 * rectangle, the bends appended by the recursive tryRoute, then the destination routing point and
 * port point. It writes the result into the FigPoly cached in _fig. Collision checks run from
 * segOK to isSegmentoComEdge to PontoComEdge, which hit-tests the current editor one pixel at a
 * time. Dragging a handle shifts a whole segment so it stays axis-aligned, translation re-routes
 * the edge, and toString reports the connection's last signal outside design mode.
 */
package ist.ac.simulador.gef;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.tigris.gef.base.Globals;
import org.tigris.gef.graph.presentation.DefaultGraphModel;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdgePoly;
import org.tigris.gef.presentation.FigPoly;
import org.tigris.gef.presentation.Handle;

/**
 *
 * Rectilinear edge figure that routes itself around other edges.
 *
 */
public class FigEdgeRectilineAutoRoute extends FigEdgePoly
        implements MouseMotionListener, MouseListener {
    /**
     * Found lazily among the current graph model's listeners by GetEventCatcher; it stays null
     * when none is registered, and toString then returns an empty string.
     */
    protected GefEventCatcher eventcatcher;

    /**
     * Backing flag for setAutoRoute and getAutoRoute, despite its name.
     */
    protected boolean _initiallyLaidOut = false;

    /**
     * Route points handed to the four-argument constructor, together with the y array and count
     * below.
     */
    protected int[] _xpointsNew;

    protected int[] _ypointsNew;

    /**
     * -1 means no points were supplied; makeEdgeFig applies the arrays only when this count is
     * positive.
     */
    protected int _npointsNew = -1;

    /**
     * The polygon figure returned by getFig(), cached so that every routing, cleanup and move
     * method reads and writes the same point list.
     */
    protected FigPoly _fig;
    
    
    /**
     * Stored and returned unchanged by the accessors below; no other code in this class reads it.
     */
    private String clean;

    public String isClean() {
        return clean;
    }

    public void setClean(String clean) {
        this.clean = clean;
    }
    /**
     * Model object for this edge; toString reads the last signal of its connection.
     */
    EdgeRectiline edgeRect;
    /**
     * Set true by the first constructor and by setPoint, and false by newPoint.
     */
    boolean allowNewPoints;

    public EdgeRectiline getEdgeRect() {
        return edgeRect;
    }

    public boolean isAllowNewPoints() {
        return allowNewPoints;
    }

    public void setAllowNewPoints(boolean allowNewPoints) {
        this.allowNewPoints = allowNewPoints;
    }

    /**
     * Marks the edge as auto-routed and open to new points, then caches the figure created for the
     * edge.
     */
    public FigEdgeRectilineAutoRoute(EdgeRectiline as) {
        _npointsNew = -1;
        edgeRect = as;

        setAutoRoute(true);
        setAllowNewPoints(true);
        _fig = (FigPoly) getFig();
    }

    /**
     * Installs the supplied points as the polygon right away and switches auto-routing off. It
     * also looks up the event catcher, so a current editor whose graph model is a
     * DefaultGraphModel must already exist.
     */
    public FigEdgeRectilineAutoRoute(EdgeRectiline as, int[] xpointsT, int[] ypointsT, int npointsT) {
        edgeRect = as;
        _xpointsNew = xpointsT;
        _ypointsNew = ypointsT;
        _npointsNew = npointsT;
        Polygon routePoly =
                new Polygon(_xpointsNew, _ypointsNew, _npointsNew);
        _fig = (FigPoly) getFig();
        _fig.setPolygon(routePoly);
        setAutoRoute(false);
        eventcatcher = GetEventCatcher();

    }

    /**
     * Returns the first GefEventCatcher among the graph listeners, or null when the list is null,
     * empty or holds none. The cast on the model throws if the editor's graph model is not a
     * DefaultGraphModel.
     */
    protected GefEventCatcher GetEventCatcher() {
        GefEventCatcher eventcatcher = null;

        Object obj = null;
        List grapListeners = ((DefaultGraphModel) Globals.curEditor().getGraphModel()).getGraphListeners();
        if (grapListeners != null && !grapListeners.isEmpty()) {
            Iterator iter = grapListeners.iterator();
            while (iter.hasNext()) {
                obj = iter.next();
                if (obj instanceof GefEventCatcher) {
                    break;
                }
            }
            // Checked again after the loop because obj holds the last element when no match caused
            // the break.
            if (obj instanceof GefEventCatcher) {
                eventcatcher = (GefEventCatcher) obj;
            }
        }
        return eventcatcher;
    }

    /**
     * Builds the edge polygon: rectilinear, no fixed handles, unfilled and not movable. The first
     * black FigPoly is replaced by one in a generated colour.
     */
    protected Fig makeEdgeFig() {
        Random rand = new Random();
        Color color;
        FigPoly res = new FigPoly(Color.black);
        try {
            Thread.sleep(10);
        } catch (Exception e) {
        }
        // Red is fixed at 100; green and blue are each drawn from 0 to 254, since nextInt(255)
        // excludes 255.
        color = new Color(100, rand.nextInt(255), rand.nextInt(255));
        res = new FigPoly(color);
        res.setRectilinear(true);
        res.setFixedHandles(0);
        res.setFilled(false);
        res.setMovable(false);
        // only set a new polygon if points were given
        if (_npointsNew > 0) {

            // The supplied arrays are applied to the cached _fig, not to the new res, and
            // auto-routing is switched off.
            Polygon routePoly =
                    new Polygon(_xpointsNew, _ypointsNew, _npointsNew);
            _fig.setPolygon(routePoly);
            setAutoRoute(false);
        }
        return res;
    }

    public void setColor(Color c) {
        _fig.setLineColor(c);
    }

    public Color getColor() {
        return _fig.getLineColor();
    }

    public void setAutoRoute(boolean val) {
        _initiallyLaidOut = val;
    }

    public boolean getAutoRoute() {
        return _initiallyLaidOut;
    }

    /**
     * Recomputes only the two end points and keeps the interior bends. With _useNearest, each
     * port's connection point is aimed at its neighbouring bend, at index 1 and at count minus 2,
     * so the polygon needs at least two points. Otherwise the port centres are used. Afterwards it
     * blocks new points.
     */
    private void newPoint() {
        FigPoly p = _fig;
        Point srcPt, dstPt;
        Fig sourcePortFig = getSourcePortFig();
        Fig destPortFig = getDestPortFig();
        if (_useNearest) {
            srcPt = sourcePortFig.connectionPoint(p.getPoint(1));
            dstPt =
                    destPortFig.connectionPoint(
                    p.getPoint(p.getNumPoints() - 2));
        } else {
            srcPt = sourcePortFig.center();
            dstPt = destPortFig.center();
        }
        p.setEndPoints(srcPt, dstPt);
        calcBounds();
        setAllowNewPoints(false);
    }

    // Essa função calcula os pontos do edge
    protected void layoutEdge() {

        // Slots for 16 points; tryRoute stops adding bends once more than 12 are in use.
        int npoints;
        int[] xpoints;
        int[] ypoints;
        npoints = 0;
        xpoints = new int[16];
        ypoints = new int[16];
        Fig sourcePortFig = getSourcePortFig();
        Fig destPortFig = getDestPortFig();
        Point srcPt = sourcePortFig.center();
        Point dstPt = destPortFig.center();
        // Order matters: the source point is aimed at the destination centre, and the destination
        // point is then aimed at the already adjusted source point.
        if (_useNearest) {
            srcPt = sourcePortFig.connectionPoint(dstPt);
            dstPt = destPortFig.connectionPoint(srcPt);
        }
        // Routing rectangles of both nodes; they are passed to tryRoute as avoid1 and avoid2.
        Rectangle srcRR = _sourceFigNode.routingRect();
        Rectangle dstRR = _destFigNode.routingRect();

        int srcSector = _sourceFigNode.getPortSector(sourcePortFig);
        int dstSector = _destFigNode.getPortSector(destPortFig);

        // Each port point is projected onto its node's routing rectangle on the side given by the
        // port's sector, pushed outward past any other edge.
        Point srcRRPt = routingRectPoint(srcPt, srcRR, srcSector);
        Point dstRRPt = routingRectPoint(dstPt, dstRR, dstSector);

        // edge zwischen source und dest kann überlappen;
        // die doppelung der Pkte. hat kompatibilität mit tryRoute
        // -> führt zu einer überflüssigen Linie
        if (srcSector == 1 || srcSector == -1) {

            // For sectors 1 and -1 the source point is written twice in a row; the polygon keeps
            // both copies unless limpaVect is run later.
            xpoints[npoints] = srcPt.x;
            ypoints[npoints++] = srcPt.y;
        }
        xpoints[npoints] = srcPt.x;
        ypoints[npoints++] = srcPt.y;
        xpoints[npoints] = srcRRPt.x;
        ypoints[npoints++] = srcRRPt.y;
        // tryRoute continues from the last written point, srcRRPt, and returns how many points it
        // appended. Example: srcRRPt (50,100) and dstRRPt (200,300) with nothing in the way give a
        // vertical-first L, appending (50,300) and (200,300) and returning 2. The next line then
        // writes (200,300) again.
        npoints += tryRoute(dstRRPt.x, dstRRPt.y, npoints, xpoints, ypoints, srcRR, dstRR, srcSector, dstSector);
        xpoints[npoints] = dstRRPt.x;
        ypoints[npoints++] = dstRRPt.y;
        xpoints[npoints] = dstPt.x;
        ypoints[npoints++] = dstPt.y;

        Polygon routePoly = new Polygon(xpoints, ypoints, npoints);
        _fig.setPolygon(routePoly);
    }

    /**
     * retorna um ponto em p(routingRect) que corresponde ao prolongamento do
     * ponto da porta p
     */
    protected Point routingRectPoint(Point p, Rectangle r, int sector) {
        /**
         * se colocar algum ponto sobre um outro edge altera o valor dele
         * entretanto nao interfere no ponto dest
         */
        switch (sector) {
            // Sector 2 projects to the left side of r at the port's y. While that pixel hits
            // another edge, x moves left in steps of 10.
            case 2: {
                Point m2 = new Point(r.x, p.y);

                while (PontoComEdge(m2.x, m2.y)) {
                    m2.x -= 10;
                }
                return m2;
            }
            // Sector -2 uses the right side of r and steps right by 10 past other edges.
            case -2: {
                Point mm2 = new Point(r.x + r.width, p.y);

                while (PontoComEdge(mm2.x, mm2.y)) {
                    mm2.x += 10;
                }
                return mm2;
            }
            // Sector 1 uses the bottom side of r and steps upward, with y decreasing by 10.
            case 1: {
                Point m1 = new Point(p.x, r.y + r.height);

                while (PontoComEdge(m1.x, m1.y)) {
                    m1.y -= 10;
                }
                return m1;
            }
            // Sector -1 uses the top side of r and steps downward, with y increasing by 10.
            case -1: {
                Point mm1 = new Point(p.x, r.y);

                while (PontoComEdge(mm1.x, mm1.y)) {
                    mm1.y += 10;
                }
                return mm1;
            }
            // Any other sector returns the port point object itself, so the route gets no separate
            // routing point.
            default:
                System.out.println("error, undefined sector!");
                return p;
        }
    }

    /**   retorna o avanço no numero de pontos da rota;
     *    0 se o ponto não puder ser alcançado
     */
    protected int tryRoute(int x, int y, int np, int[] xs, int[] ys,
            Rectangle avoid1, Rectangle avoid2, int srcSector, int dstSector) {

        // Once more than 12 points are in use, no further points are added; 0 tells the caller
        // that nothing was appended.
        if (np > 12) {
            return 0;
        }
        // The route always continues from the last point already written at np - 1.
        int fx = xs[np - 1];
        int fy = ys[np - 1];
        if (!(fx == x || fy == y) || !segOK(fx, fy, x, y, avoid1, avoid2)) {

            // try simple L (from previous point)
            if (segOK(fx, fy, fx, y, avoid1, avoid2)
                    && segOK(fx, y, x, y, avoid1, avoid2)) {
                // Vertical-then-horizontal L with its corner at (fx,y). Because segOK rejects
                // zero-length segments, this fails whenever fx == x or fy == y.
                xs[np] = fx;
                ys[np++] = y;
                xs[np] = x;
                ys[np++] = y;
                return 2;
            }
            if (segOK(fx, fy, x, fy, avoid1, avoid2)
                    && segOK(x, fy, x, y, avoid1, avoid2)) {
                // Horizontal-then-vertical L with its corner at (x,fy).
                xs[np] = x;
                ys[np++] = fy;
                xs[np] = x;
                ys[np++] = y;
                return 2;
            }

            /* simple route: ignoriere Überlappungen (avoid1/2) */
            if (segOK(fx, fy, fx, y, avoid1, avoid2)) {
                // Only the first vertical leg is free, so it is taken and routing recurses from
                // the corner (fx,y). The + 1 counts that corner.
                xs[np] = fx;
                ys[np++] = y;
                return tryRoute(x, y, np, xs, ys, avoid1, avoid2, srcSector,
                        dstSector) + 1;
            }
            if (segOK(fx, fy, x, fy, avoid1, avoid2)) {
                // Only the horizontal leg is free, so routing recurses from the corner (x,fy).
                xs[np] = x;
                ys[np++] = fy;
                return tryRoute(x, y, np, xs, ys, avoid1, avoid2, srcSector,
                        dstSector) + 1;
            }

            // sonst versuche, einen bogen zu machen

            // too difficult, if endpoints of source and dest are on the same line
            if (fx == x || fy == y) {
                // Aligned with the target but blocked, so it gives up and appends nothing.
                return 0;
            }
            if (!segOK(fx, fy, x, fy, avoid1, avoid2)) {
                // The detour side comes from comparing ys[np], which this call has not yet
                // written, with the last point's y. A larger value sends the detour toward larger
                // y.
                int y1 = ys[np - 1];
                int y2 = ys[np];
                boolean dirPositiva;
                if (y2 > y1) {
                    dirPositiva = true;
                } else {
                    dirPositiva = false;
                }
                if (dirPositiva) {
                    // The offset grows in steps of 5 until a horizontal line from fx to x at fy +
                    // var is free of other edges. Example: fx=50, fy=100, x=200, first free at
                    // var=15, appends (50,115), (200,115) and (200,100), then recurses from
                    // (200,100). The + 3 counts those points.
                    int var = 5;
                    while (segOK(fx, fy + var, x, fy + var, avoid1, avoid2) != true) {
                        var += 5;
                    }

                    xs[np] = fx;
                    ys[np++] = fy + var;
                    xs[np] = x;
                    ys[np++] = fy + var;
                    xs[np] = x;
                    ys[np++] = fy;
                    return tryRoute(x, y, np, xs, ys, avoid1, avoid2, srcSector,
                            dstSector) + 3;
                } else {
                    // Same detour mirrored to smaller y: the line is searched at fy - var.
                    int var = 5;
                    while (segOK(fx, fy - var, x, fy - var, avoid1, avoid2) != true) {
                        var += 5;
                    }
                    xs[np] = fx;
                    ys[np++] = fy - var;
                    xs[np] = x;
                    ys[np++] = fy - var;
                    xs[np] = x;
                    ys[np++] = fy;
                    return tryRoute(x, y, np, xs, ys, avoid1, avoid2, srcSector,
                            dstSector) + 3;
                }
            } else if (!segOK(fx, fy, fx, y, avoid1, avoid2)) {
                // Mirror of the branch above for a blocked vertical leg: the vertical line at fx ±
                // var is searched, and the route returns to x = fx at height y.
                int x1 = xs[np - 1];
                int x2 = xs[np];
                boolean dirPositiva;
                if (x2 > x1) {
                    dirPositiva = true;
                } else {
                    dirPositiva = false;
                }
                if (dirPositiva) {
                    int var = 5;
                    while (segOK(fx + var, fy, fx + var, y, avoid1, avoid2) != true) {

                        var += 5;
                    }
                    xs[np] = fx + var;
                    ys[np++] = fy;
                    xs[np] = fx + var;
                    ys[np++] = y;
                    xs[np] = fx;
                    ys[np++] = y;
                    return tryRoute(x, y, np, xs, ys, avoid1, avoid2, srcSector,
                            dstSector) + 3;

                } else {
                    int var = 5;
                    while (segOK(fx - var, fy, fx - var, y, avoid1, avoid2) != true) {
                        var += 5;
                    }
                    xs[np] = fx - var;
                    ys[np++] = fy;
                    xs[np] = fx - var;
                    ys[np++] = y;
                    xs[np] = fx;
                    ys[np++] = y;
                    return tryRoute(x, y, np, xs, ys, avoid1, avoid2, srcSector,
                            dstSector) + 3;

                }
            } else {
                // No pattern applies, so nothing is appended.
                return 0;
            }
        } else {
            // Target already aligned and reachable: it is written twice but 1 is returned, so the
            // caller's next write lands on the second copy.
            xs[np] = x;
            ys[np++] = y;
            xs[np] = x;
            ys[np++] = y;
            return 1;
        }

    }

    /** suche einen pkt. aus der avoid1- oder avoid2-Ecke */
    protected Point findAvoidPt(int fx, int fy, int x, int y, Rectangle avoid1,
            Rectangle avoid2) {
        // Starts from (fx,fy). x comes from the rectangles' vertical sides and y from their
        // horizontal sides, then the point is nudged off other edges.
        Point res = new Point(fx, fy);
        boolean maisX = false;
        boolean maisY = false;

        // When the rectangles are separated horizontally, x is the left side of whichever
        // rectangle lies to the right.
        if (avoid1.x + avoid1.width < avoid2.x) {
            /* seitlich versetzte rects: (avoid1) ----- (avoid2) ---... */
            res.x = avoid2.x;
        } else if (avoid2.x + avoid2.width < avoid1.x) {
            /* seitlich versetzte rects: ---... (avoid2) ----- (avoid1) */
            res.x = avoid1.x;
            maisX = true;
        } else {
            /* else not in all cases a way exists; test some points */
            int distCantx1 = Math.abs(avoid1.x - x);
            int distCantx2 = Math.abs(avoid2.x - x);
            int distCantx3 = Math.abs(avoid1.x + avoid1.width - x);
            int distCantx4 = Math.abs(avoid2.x + avoid2.width - x);
            int minimo = Math.min(distCantx1, distCantx2);
            minimo = Math.min(minimo, distCantx3);
            minimo = Math.min(minimo, distCantx4);
            if (minimo == distCantx1) {
                res.x = avoid1.x;
            } else if (minimo == distCantx2) {
                res.x = avoid2.x;
            } else if (minimo == distCantx3) {
                res.x = avoid1.x + avoid1.width;
            } else {
                res.x = avoid2.x + avoid2.width;
            }
        }
        // y is picked the same way from top and bottom sides: for separated rectangles the lower
        // one's top, otherwise the side nearest the target y.
        if (avoid1.y + avoid1.height < avoid2.y) {
            /* versetzte rects: (avoid1) ----- (avoid2) ---... */
            res.y = avoid2.y;
            maisY = true;
        } else if (avoid2.y + avoid2.height < avoid1.y) {
            /* versetzte rects: ---... (avoid2) ----- (avoid1) */
            res.y = avoid1.y;
            maisY = false;
        } else {
            /* else not in all cases a way exists; test some points */
            int distCanty1 = Math.abs(avoid1.y - y);
            int distCanty2 = Math.abs(avoid2.y - y);
            int distCanty3 = Math.abs(avoid1.y + avoid1.height - y);
            int distCanty4 = Math.abs(avoid2.y + avoid2.height - y);
            int minimo = Math.min(distCanty1, distCanty2);
            minimo = Math.min(minimo, distCanty3);
            minimo = Math.min(minimo, distCanty4);
            if (minimo == distCanty1) {
                res.y = avoid1.y;
            } else if (minimo == distCanty2) {
                res.y = avoid2.y;
            } else if (minimo == distCanty3) {
                res.y = avoid1.y + avoid1.height;
            } else {
                res.y = avoid2.y + avoid2.height;
            }

        }

        // Moves diagonally by 5 on each axis toward (x,y) until the point is not on another edge.
        // An equal coordinate counts as not smaller, so it decreases. Example: res (40,40) with
        // target (100,40) steps to (45,35), then (50,30).
        while (PontoComEdge(res.x, res.y)) {
            if (res.x < x) {
                res.x += 5;
            } else {
                res.x -= 5;
            }
            if (res.y < y) {
                res.y += 5;
            } else {
                res.y -= 5;
            }
        }
        return res;
    }

    /**
     * Este método dados dois pontos (x1,y1) & (x2,y2) indica se o segmento
     * está livre de outros edges (true) ou não (false)
     */
    protected boolean segOK(int x1, int y1, int x2, int y2, Rectangle avoid1,
            Rectangle avoid2) {

        int xmin = Math.min(x1, x2);
        int xmax = Math.max(x1, x2);
        int ymin = Math.min(y1, y2);
        int ymax = Math.max(y1, y2);

        // filter-out zero-length segments
        if (x1 == x2 && y1 == y2) {
            return false;
        }

        // Decided entirely by the pixel walk in isSegmentoComEdge.
        if (isSegmentoComEdge(x1, y1, x2, y2) == true) {

            return false;
        }

        return true;
    }

    public boolean PontoComEdge(int x, int y) {
        // Hit-tests the current editor at one pixel. It is true only when the figure hit is a
        // different FigEdgeRectilineAutoRoute, so nodes and this edge itself never count.
        Fig figura = Globals.curEditor().hit(new Point(x, y));
        if (figura != null) {
            if (figura instanceof FigEdgeRectilineAutoRoute) {
                FigEdgeRectilineAutoRoute otherEdge = (FigEdgeRectilineAutoRoute) figura;
                if (otherEdge != this) {
                    return true;
                }
            }
        }
        return false;
    }

    // Verifica se existe um ponto do edge no segmento delimitado
    // pelos pontos recebidos
    public boolean isSegmentoComEdge(int x, int y, int x2, int y2) {
        Point pontoFinal = new Point(x2, y2);
        // Vertical segment: walks from (x,y) toward y2 one pixel at a time, and the end pixel
        // itself is not tested.
        if (x == x2) {
            Point pontoAndaY = new Point(x, y);
            boolean pontoContinuo = false;

            while (pontoAndaY.getY() != pontoFinal.getY()) {
                // After a first hit the loop re-tests the same pixel without advancing, so a hit
                // that persists returns true on the second check.
                if (PontoComEdge(pontoAndaY.x, pontoAndaY.y)) {
                    if (pontoContinuo == true) {
                        return true;
                    }
                    pontoContinuo = true;
                    continue;
                } else {
                    pontoContinuo = false;
                }

                if (y2 > y) {
                    pontoAndaY.y = (int) pontoAndaY.getY() + 1;
                } else {
                    pontoAndaY.y = (int) pontoAndaY.getY() - 1;
                }

            }
        }

        // Horizontal segment, walked the same way along x. A segment that is neither vertical nor
        // horizontal, or has zero length, returns false.
        if (y == y2) {
            Point pontoAndaX = new Point(x, y);
            boolean pontoContinuo = false;

            while (pontoAndaX.getX() != pontoFinal.getX()) {
                if (PontoComEdge(pontoAndaX.x, pontoAndaX.y)) {
                    if (pontoContinuo == true) {
                        return true;
                    }
                    pontoContinuo = true;
                    continue;
                } else {
                    pontoContinuo = false;
                }

                if (x2 > x) {
                    pontoAndaX.x = (int) pontoAndaX.getX() + 1;
                } else {
                    pontoAndaX.x = (int) pontoAndaX.getX() - 1;
                }

            }
        }

        return false;
    }

    //Remove pontos repetidos
    public void limpaVect() {
        // Drops points equal to their immediate predecessor; a point equal only to an earlier,
        // non-adjacent point is kept. Needs at least one point, since index 0 is read
        // unconditionally.
        FigPoly p = _fig;
        int Xs[];
        Xs = p.getXs();
        int contadorx = 0;
        int Ys[];
        Ys = p.getYs();
        int contadory = 0;
        int NovX[] = new int[Xs.length];
        int NovY[] = new int[Xs.length];
        int ax = Xs[0];
        NovX[0] = Xs[0];
        contadorx++;
        int ay = Ys[0];
        NovY[0] = Ys[0];
        contadory++;
        for (int i = 1; i < Xs.length; i++) {
            if (ax == Xs[i] && ay == Ys[i]) {
                continue;
            }
            ax = Xs[i];
            ay = Ys[i];
            NovX[contadorx++] = Xs[i];
            NovY[contadory++] = Ys[i];
        }
        int contador = 0;
        // Slots past the kept points stay 0, and the kept length is taken as the number of nonzero
        // x values. Example: (10,5),(10,5),(30,5) becomes (10,5),(30,5).
        for (int i = 0; i < NovX.length; i++) {
            if (NovX[i] != 0) {
                contador++;
            }
        }
        int finalX[] = new int[contador];
        int finalY[] = new int[contador];
        for (int i = 0; i < contador; i++) {
            finalX[i] = NovX[i];
            finalY[i] = NovY[i];
        }
        Polygon routePoly = new Polygon(finalX, finalY, finalX.length);
        _fig.setPolygon(routePoly);
    }

    /**
     * Moves the whole segment ending at handle h, keeping the edge rectilinear.
     */
    @Override
    public void moveVertex(Handle h, int x, int y, boolean ov) {
        // Handle 0, the source end, is ignored after auto-routing is turned off.
        setAutoRoute(false);
        int i = h.index;
        if (i == 0) {
            return;
        }
        int numP = _fig.getNumPoints();
        FigPoly p = _fig;
        int Xs[];
        Xs = p.getXs();
        int Ys[];
        Ys = p.getYs();
        // The segment runs from point i-1 to point i, and both of its ends move together so it
        // stays axis-aligned.
        int xa = Xs[i - 1];
        int ya = Ys[i - 1];
        int xb = Xs[i];
        int yb = Ys[i];

        // A vertical segment takes the new x and keeps its y values. Example: (50,100)-(50,300)
        // dragged to (80,250) becomes (80,100)-(80,300).
        if (xa == xb) { // vertical
            p.moveVertex(h, x, Ys[i], false);
            p.moveVertex(new Handle(i - 1), x, Ys[i - 1], true);
        }
        // A horizontal segment takes the new y instead. A zero-length segment matches both tests
        // and gets both updates.
        if (ya == yb) { // horizontal
            p.moveVertex(h, Xs[i], y, false);
            p.moveVertex(new Handle(i - 1), Xs[i - 1], y, true);
        }
        endTrans();
    }

    /**
     * Shared handle with index 0, for which moveVertex only switches auto-routing off.
     */
    private static Handle _TempHandle = new Handle(0);

    /**
     * Re-routes the edge instead of translating its points.
     * dx, dy: is the offset
     */
    @Override
    public void translateImpl(int dx, int dy) {
        // The edge is re-laid out from its current ports. The moveVertex call with handle 0 then
        // returns early, so dx and dy are not applied to the points.
        layoutEdge();
        moveVertex(_TempHandle, dx, dy, false);
        calcBounds();
        endTrans();
    }

    /*
     * Moves the segment at handle h and allows new points again.
     */
    @Override
    public void setPoint(Handle h, int mX, int mY) {
        // Moves the dragged segment as in moveVertex, recomputes the bounds and permits new points
        // again.
        moveVertex(h, mX, mY, false);
        calcBounds();
        setAllowNewPoints(true);
        endTrans();
    }

    //--------------------------------------------------------------------
    // we can not insert points
    @Override
    public void insertPoint(int i, int x, int y) {
    }

    @Override
    public void paint(Graphics g) {
        // When highlighted, each pair of consecutive points gets a highlight line, nPoints - 1
        // lines in all.
        super.paint(g);
        if (_highlight) {
            FigPoly f = (FigPoly) getFig();
            int nPoints = f.getNumPoints();
            int[] xs = f.getXs();
            int[] ys = f.getYs();
            for (int i = 1; i < nPoints; i++) {
                paintHighlightLine(g,
                        xs[i - 1],
                        ys[i - 1],
                        xs[i],
                        ys[i]);
            }

        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
     */
    public void mouseDragged(MouseEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
     */
    public void mouseMoved(MouseEvent e) {

    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    public void mouseClicked(MouseEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent e) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered(MouseEvent e) {
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent e) {
    }

    public String toString() {
        // The catcher is looked up again on each call while it is still null.
        if (eventcatcher == null) {
            eventcatcher = GetEventCatcher();
        }
        String signalValue = "";
        // Without a catcher, or in design mode, the result is an empty string.
        if ((eventcatcher != null) && (!eventcatcher.isModoDesign())) {
            signalValue = "Value = ";
            int lastSignal = getEdgeRect().getSConnection().getLastSignal();
            // -1 is shown as Z; any other value is shown in upper-case hex, so 255 gives "Value =
            // FF".
            if (lastSignal == -1) {
                signalValue += "Z";
            } else {
                signalValue += Integer.toHexString(lastSignal).toUpperCase();
            }
        }
        return signalValue;
    }
}
