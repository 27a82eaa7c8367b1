package ist.ac.simulador.nucleo;

/**
 * Implementacao de uma ligacoes conectadas a Vcc.
 * 
 */
public final class SOneConnection extends SConnection{

	/**
	 * Cria uma nova ligacao, conectada a Vcc, com o identificador e tamanho dados.
	 * 
	 */
	public SOneConnection(String id, int nbits){
		super(id, nbits);
		// Starts marked modified so its constant value is applied on the first update.
		fModified = true;
	}

	/**
	 * Actualiza o valor do sinal na ligacao.
	 * 
	 */
	public void update() throws SException{
		// All bits are set high: fMaxSignalValue is used as both value and mask, at level 2.
		updateStartingWithSignal(new SSignal(2, fMaxSignalValue, fMaxSignalValue));
	}

	/**
	 * Reinicializa o valor do sinal na ligacao.
	 * 
	 */
	public void reset(){
		super.reset();
	
		// Re-queues itself only when it is not already pending, so it is never added twice.
		if ((fSimulator != null) && (!fModified)) {
			fSimulator.addModifiedElement(this);
		}
		fModified = true;
	}

}/* END CLASS SOneConnection */
