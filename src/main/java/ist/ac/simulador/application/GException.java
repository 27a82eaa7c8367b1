package ist.ac.simulador.application;

/**
 * Excepções as classes que fazem a gestão das Guis
 *
 */
public class GException extends java.lang.Exception {

    public GException() {
    }

    public GException(String msg) {
        // Every message gets the prefix "GUI: ", for example "GUI: Parent / Gui mismatch".
        super("GUI: " + msg);
    }
}
