/*
 * Exception type for a failure caused by insufficient priority; it may be created with or without
 * a message.
 */
package ist.ac.simulador.nucleo;

public final class SInsufficientPriorityException
extends SException {

    public SInsufficientPriorityException() {
        super();
    }

    public SInsufficientPriorityException(String msg) {
        super(msg);
    }
}
