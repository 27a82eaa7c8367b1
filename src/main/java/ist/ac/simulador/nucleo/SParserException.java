package ist.ac.simulador.nucleo;

/* subclass for handling parser exceptions */
public class SParserException extends SException {
	/**
	 * Thrown by SModule's getName and getValue, with the tokenizer's state as the message.
	 */
	public SParserException(){
		super();
	}
	public SParserException(String msg){
		super(msg);
	}
}
