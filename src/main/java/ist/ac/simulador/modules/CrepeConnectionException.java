/*
 * Signals a serial link failure with the board; the no-argument form uses an empty message.
 */
package ist.ac.simulador.modules;

import ist.ac.simulador.nucleo.SException;

class CrepeConnectionException extends SException{
    public CrepeConnectionException() {
        super("");
    }
    public CrepeConnectionException(String msg) {
        super(msg);
    }
}
