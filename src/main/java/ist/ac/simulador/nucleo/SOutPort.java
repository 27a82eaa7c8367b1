package ist.ac.simulador.nucleo;

/**
 * Classe para implementação de portos de saída.
 * Os valores possíveis são 0 , 1 e -1.
 * 
 */
public class SOutPort extends SPort {

	public SOutPort(String id, int nbits) {
		super(id, nbits);
	}
	
	public SOutPort (String id, int nbits, IPortRun portRun)
	{
		super (id,nbits,portRun);
	}

	/**
	 * An output port needs a link of at least one bit.
	 */
	public int getMinLinkBits() {
		return 1;
	}

	/**
	 * Devolve o valor que o porto conduz.
	 *
	 */
	public int getSignalValue() throws SSignalConflictException {
		return fSignalValue;
	}

	/**
	 * Define aberto para Vcc.
	 *
	 */
	 public void setPort2Vcc(){
		// Empty implementation 
	 }

	/**
	 * Define aberto para Gnd.
	 *
	 */
	 public void setPort2Gnd(){
		// Empty implementation 
	 }

	/**
	 * Define ligado para alta impedancia.
	 *
	 */
	 public void setPortFree(){
		// Empty implementation 
	 }

	/**
	 * Devolve o sinal na linha na qual este porto estiver conectado.
	 *
	 */
	public SSignal getSignal(){
		// -1 means the port is not driving, so the default SSignal is returned. Any other value is
		// mapped onto the connection's bits at level 2.
		if (fSignalValue == -1) {
			return new SSignal();
		} else {
			return new SSignal(2, getPort2ConnValue(fSignalValue), getPort2ConnMask());
		}
	}
    /**
     * Ignora o sinal recebido; um porto de saida nao e' actualizado pela ligacao.
     *
     */
    public void updateSignal(SSignal signal) throws SInsufficientPriorityException {
    }
}
