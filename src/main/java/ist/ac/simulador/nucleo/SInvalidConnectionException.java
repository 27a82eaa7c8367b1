/*
 * Exception type for an invalid connection; it may be created with or without a message.
 */
package ist.ac.simulador.nucleo;

public final class SInvalidConnectionException
extends SException {

    public SInvalidConnectionException() {
        super();
    }

    public SInvalidConnectionException(String msg) {
        super(msg);
    }
}
