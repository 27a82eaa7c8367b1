/*
 * Signals that no reply arrived before the serial receive timeout expired.
 */
package ist.ac.simulador.modules;

class CrepeConnectionTimeout extends CrepeConnectionException {

    public CrepeConnectionTimeout() {
        super("");
    }
    public CrepeConnectionTimeout(String msg) {
        super(msg);
    }
}
