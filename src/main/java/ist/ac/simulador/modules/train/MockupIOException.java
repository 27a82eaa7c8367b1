/*
 * Carries a message for mock-up I/O failures, prefixed with "Mockup IO Error: " except in the
 * no-argument form, and returns it from toString.
 */
package ist.ac.simulador.modules.train;

import ist.ac.simulador.nucleo.SException;

public class MockupIOException extends SException {
	private static String prefix = "Mockup IO Error: ";
	private String msg = null;

	public MockupIOException() {
		msg = "Mockup IO Error.";
	}

	public MockupIOException(String s) {
		msg = prefix + s;
	}

	public MockupIOException(Exception e) {
		msg = prefix + e.toString();
	}

	public String toString() {
		return msg;
	}

}
