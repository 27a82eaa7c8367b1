package ist.ac.simulador.gef;

import ist.ac.simulador.nucleo.SConnection;
import ist.ac.simulador.nucleo.SPort;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.presentation.FigEdge;

public class Connection extends NetEdge {
  // NetEdge class gef mais proxima do requerido na ferramenta

  // na representacao da ligacao tem a informacao final
  private GConnection _gConnection = null;
  // na representacao do nucleo com a informacao dos sinais
  private SConnection _sConnection = null;

  // constroi edge na topologia
  public Connection() {
    // liga esta edge a representacao
    _gConnection = new GConnection(this);
  }

  // constroi edge com os pontos dados
  public Connection(int[] xPoints, int[] yPoints, int numPoints) {
    // liga esta edge a representacao  
    _gConnection = new GConnection(this, xPoints, yPoints, numPoints);
  }

  // esta edge e constituida por um ligacao da classe GConnection
  @Override
  public FigEdge makePresentation(Layer lay) {
    // Every call returns the same GConnection built in the constructor. The layer argument is
    // ignored.
    return _gConnection;
  }

  // id desta edge
  @Override
  public String getId() {
    // The id follows the displayed text. It is empty until an SConnection is set and changes
    // whenever the last signal value changes.
    return toString();
  }

  // devolve o objecto de representacao
  public GConnection getGConnection() {
    return _gConnection;
  }

  // devolve o objecto com a informacao dos sinais
  public SConnection getSConnection() {
    return _sConnection;
  }

  // indica o objecto com a informacao dos sinais
  public void setSConnection(SConnection sConnection) {
    _sConnection = sConnection;
  }

  /**
   * This GEF's method is overrided in order to set the connection's signal object
   *
   * @param gm the graph model
   * @param source the node0 (source) of the connection
   * @param dest the node1 (destination) of the connection
   * @return true if the connection was sucessfull
   */
  @Override
  public boolean connect(GraphModel gm, Object source, Object dest) {
    boolean parentConnectResult = super.connect(gm, source, dest);
    // The signal object is set only after the parent connect succeeds, so a failed connect leaves
    // it unchanged.
    if (parentConnectResult) {
      // preenche campo sConnection da edge
      _sConnection = ((Port) source).getSPort().getConnection();
    }
    return parentConnectResult;
  }

  // texto da ligacao
  @Override
  public String toString() {
    // inicializa buffer a devolver
    String signalValue = "";
    // se a edge ainda nao tem a informacao dos sinais devolve string vazia
    if (getSConnection() == null) {
      return signalValue;
    }
    // prefixo se a ligacao for parcial
    String preambulo = getEdgeConnection();
    signalValue += preambulo;
    // insere o valor que passou pela ligacao
    //
    // valor (ultimo) do sinal na ligacao
    int lastSignal = getSConnection().getLastSignal();
    //
    // se ligacao tri-state com drivers em tri-state serve para entender
    if (lastSignal == -1) {
      signalValue += "Z";
    } else {
      // concatena o valor na ligacao, em hexadecimal
      signalValue += getValueForSegment(lastSignal);
    }
    //
    return signalValue;  // o texto da ligacao
  }

  // valor no conector, em hexadecimal, com os bits do sinal que passam na ligacao
  public String getValueForSegment(int lastSignal) {
    // conectores associados a esta edge (ligacao)
    SPort srcPort = ((Port) (Port) getSourcePort()).getSPort();
    SPort dstPort = ((Port) (Port) getDestPort()).getSPort();
    //
    // bit mask dos bits do sinal (no conector) que passam na ligacao
    int srcMask = srcPort.getPort2ConnMask();
    int dstMask = dstPort.getPort2ConnMask();
    // Only bits marked in both port masks travel over this edge.
    int connMask = srcMask & dstMask;
    //
    // le os bits do sinal que passaram na ligacao com seu respectivo offset
    return Integer.toHexString(lastSignal & connMask).toUpperCase();
  }

  // devolve a string com a identificacao dos bits que passam na ligacao
  public String getEdgeConnection() {
    // conectores associados a esta edge (ligacao)
    SPort srcPort = ((Port) (Port) getSourcePort()).getSPort();
    SPort dstPort = ((Port) (Port) getDestPort()).getSPort();
    //
    // devolve string vazia se o modulo associado ao conector nao estiver caracterizado
    if (srcPort.getStartBit() == 0 && srcPort.getStartConnectionBit() == 0
            && dstPort.getStartBit() == 0 && dstPort.getStartConnectionBit() == 0
            // parte-se do principio que os bits que passam na ligacao sao iguais nos dois conectores
            // e que o numero de bits do conector vai corresponder a regiao valida de bits
            && srcPort.getBits() == dstPort.getBits()
            && srcPort.getRepeat() == 1 && dstPort.getRepeat() == 1) {
      // totalmente ajustado, nao restringe bits nem se repete
      return "";
    }
    // prefixo de identificacao dos bits que passam na ligacao
    // bit mask dos bits do sinal (no conector) que passam na ligacao
    int srcMask = srcPort.getPort2ConnMask();
    int dstMask = dstPort.getPort2ConnMask();
    int connMask = srcMask & dstMask;
    String edgeConnDesc = " ";
    // Port names are enough within one module. Across modules, the module names tell the two ends
    // apart.
    if (srcPort.getModule().equals(dstPort.getModule())) {
      // dentro do mesmo modulo
      edgeConnDesc += srcPort.getName() + printBits(srcPort, connMask)
              + "<-> " + dstPort.getName() + printBits(dstPort, connMask) + "==";
    } else {
      // modulos diferentes, usa os nomes dos modulos
      edgeConnDesc += srcPort.getModule().getName() + printBits(srcPort, connMask)
              + "<-> " + dstPort.getModule().getName() + printBits(dstPort, connMask) + "==";
    }
    return edgeConnDesc;
  }

  // escreve a mensagem curta relativa aos bits dos sinais para ligacao parcial
  String printBits(SPort port, int connMask) {
    // elimina offset
    int mask = port.getConn2PortValue(connMask);
    // localiza posicao dos primeiros bits do sinal
    int startBit = getFirstBit(mask);
    // localiza posicao dos ultimos bits do sinal
    int lastBit = getLastBit(mask);
    int r = port.getRepeat();
    // sem repeticao
    if (r == 1) {
      return "(" + startBit + ".." + lastBit + ")";
    }
    // especificou r vezes o sinal
    if (r > 1) {
      return " " + port.getRepeat() + "x(" + startBit + ".." + lastBit + ")";
    }
    // repeticao sem numero fixo: indica a base i e a largura de cada bloco
    int bitTotal = port.getBits() - startBit;
    // Width of the lowest block of the shared mask. For example, connMask 0xF0 gives bitSlot 4,
    // printed as "(i..i+4)".
    int bitSlot = getLastBit(connMask) - getFirstBit(connMask) + 1;
    String toReturn;
    if (bitSlot == 1) {
      // um so bit
      toReturn = "(i),";
    } else {
      // mais do que um bit
      toReturn = "(i..i+" + bitSlot + "),";
    }
    // A repeat below -2 also prints the second block start. A repeat of 0, -1 or -2 prints only
    // the first start and the total.
    if (r < -2) {
      return toReturn + " i=" + startBit + "," + (startBit + bitSlot) + ".." + bitTotal;
    }
    return toReturn + " i=" + startBit + "," + bitTotal;
  }

  // menor bit que passa na ligacao (32 se nenhum)
    int getFirstBit(int mask) {
        // Scans bits 0 to 31 from the low end. A zero mask never matches, so 32 is returned;
        // callers then print 32 as the start bit.
        for (int i = 0; i < 32; i++) {
            if ((mask & 1) != 0) {
                return i;
            }
            mask >>= 1;
        }
        return 32;  // nao deveria acontecer
    }
    
  // devolve o maior bit do primeiro bloco de bits a um (0 se nenhum)
    int getLastBit(int mask) {
        boolean start = false; // ja encontrou um bit a um
        for (int i = 0; i < 32; i++) {
            // "uno" de bit
            if ((mask & 1) != 0) {
                start = true;
            }
            // "zero" seguido de "uno" de bit
            if (start && (mask & 1) == 0) {
                return i - 1;
            }
            mask >>= 1;
        }
        // o bloco de bits a um chega ao bit 31
        return start ? 31 : 0;
    }

}
