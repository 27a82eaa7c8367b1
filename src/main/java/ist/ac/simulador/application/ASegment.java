package ist.ac.simulador.application;

import ist.ac.simulador.nucleo.ILink;
import ist.ac.simulador.nucleo.ISerializable;
import ist.ac.simulador.nucleo.SConnection;
import ist.ac.simulador.nucleo.SElement;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SParserException;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Usada para registar a topologia de ligação entre os módulos
 *
 */
public class ASegment implements ISerializable {

    /**
     * Usado para guardar a coordenada X de cada ponto (utilizado para guardar
     * na topologia e na GUI)
     */
    public int[] x;

    /**
     * Usado para guardar a coordenada Y de cada ponto (utilizado para guardar
     * na topologia e na GUI)
     */
    public int[] y;

    /**
     * Usado para guardar o número de pontos de um segmento
     */
    public int npoints = 0;

    /**
     * Usado para guardar a porta de origem de um segmento
     */
    public ILink lOrig = null;

    /**
     * Usado para guardar a porta destino de um segmento
     */
    public ILink lDest = null;

    /**
     * Nome da porta de origem
     */
    protected String idOrig = null;

    /**
     * Nome da porta de destino
     */
    protected String idDest = null;

    /**
     * Ligação a que pertence o segmento
     */
    protected SConnection sconn = null;

    /**
     * Criar um novo segmento
     */
    public ASegment() {
    }

    /**
     * Criar um novo segmento
     *
     * @param in Stream com o conteudo do ficheiro passado como parâmetro
     * @throws SParserException Ocorreu um erro ao tentar ler de um stream,
     * aquando da interpretação do ficheiro
     * @throws IOException Ocorreu um erro ao tentar ler de um stream
     */
    public ASegment(java.io.StreamTokenizer in)
            throws SParserException, IOException {
        // A segment read from a stream holds only the port names; lOrig and lDest stay null until
        // rebuildLinks runs.
        load(in);
    }

    /**
     * Criar um novo segmento
     *
     * @param lOrig Objecto de origem do segmento
     * @param lDest Objecto de destino do segmento
     * @param x Coordenados X dos vários pontos do segmento
     * @param y Coordenados Y dos vários pontos do segmento
     */
    public ASegment(ILink lOrig, ILink lDest, int[] x, int[] y) {
        this.lOrig = lOrig;
        this.lDest = lDest;
        this.x = x;
        this.y = y;
        // npoints follows x, so y must be at least as long as x or save will index past its end.
        npoints = x.length;
    }

    /**
     * Método que define a ligação a que um segmento pertence, usado para
     * reconstruir as ligações
     *
     * @param sconn Ligação criada
     */
    public void setConnection(SConnection sconn) {
        // This must be called before save or rebuildLinks on a loaded segment, because they read
        // ports from sconn.
        this.sconn = sconn;

    }

    /**
     * Método usado para guardar o segmento
     *
     * @param w Buffer para onde se escreve
     * @param tab Quantia de tabulaçãso iniciais
     */
    public void save(PrintWriter w, String tab) {
        // Links are resolved lazily, so a loaded segment can be saved without having been drawn.
        if (lOrig == null || lDest == null) {
            rebuildLinks();
        }

        // O Literal "Po" identifica a porta de origem

        w.println(tab + "Po= " + "\"" + lOrig.getStrictId() + "\""
                        + " Pd= " + "\"" + lDest.getStrictId() + "\""
                        + " Np= " + npoints);

        // Writes one line per point. For example, two points give Po= "a" Pd= "b" Np= 2 followed
        // by two lines of the form X= 10 Y= 20.
        for (int i = 0; i < npoints; i++) {
            w.println(tab + "  "
                            + "X= " + x[i] + " Y= " + y[i]);
        } // end for

    }

    /**
     * Método responsável por efectuar o parsing de um segmento
     *
     * @param in Stream com o conteudo do ficheiro
     * @throws SParserException Ocorreu um erro ao tentar ler de um stream,
     * aquando da interpretação do ficheiro
     * @throws IOException Ocorreu um erro ao tentar ler de um stream
     */
    public void load(java.io.StreamTokenizer in)
            throws SParserException, IOException {

        // O Literal "Po" identifica a porta de origem
        idOrig = SModule.getName(in, "Po");

        // O Literal "Pd" identifica a porta de destino
        idDest = SModule.getName(in, "Pd");

        // O Literal "Np" identifica o número de pontos
        npoints = SModule.getValue(in, "Np");

        // The arrays are sized from Np. Zero gives empty arrays, and a negative count throws
        // NegativeArraySizeException.
        x = new int[npoints];
        y = new int[npoints];

        for (int i = 0; i < npoints; i++) {
            x[i] = SModule.getValue(in, "X");
            y[i] = SModule.getValue(in, "Y");
        } // end for

    }

    /**
     * Método usado para reconstruir as ligações a partir da topologia guardada
     */
    public void rebuildLinks() {
        // Links that were already set, by the four-argument constructor or an earlier call, are
        // kept.
        if (lOrig != null && lDest != null) {
            return;
        }

        Object[] ports = sconn.getSubElements();

        for (int i = 0; i < ports.length; i++) {
            // If several ports share an id, the last one wins. If none matches, the field stays
            // null.
            if (((SElement) ports[i]).getStrictId().equals(idOrig)) {
                lOrig = (ILink) ports[i];
            }
            if (((SElement) ports[i]).getStrictId().equals(idDest)) {
                lDest = (ILink) ports[i];
            }

        } // fim do for
    }
}
