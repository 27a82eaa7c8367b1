/*
 * Implements IMessager by queuing log and error lines onto the Swing event thread, so callers on
 * any thread reach the text area or list model chosen by the constructor.
 */
package ist.ac.simulador.application;

import ist.ac.simulador.nucleo.IMessager;

import javax.swing.DefaultListModel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ThreadSafeMessager implements IMessager {
	DefaultListModel fMsgListModel = null;
	JTextArea fText = null;


	public ThreadSafeMessager(DefaultListModel fMsgListModel) {
		this.fMsgListModel = fMsgListModel;
	}

	public ThreadSafeMessager(JTextArea fText) {
		this.fText = fText;
	}

	/**
	 * The text area wins if set, then the list model, then standard error; invokeLater keeps
	 * messages in call order.
	 */
	private void dbgGenericMsg(final String msg) {
		class SendMsg implements Runnable {  // inner class runnable
			public void run() {
				if (fText != null) {
					fText.append(msg +"\n");
				}
				else
					if (fMsgListModel != null)
						fMsgListModel.addElement(msg);
					else
						System.err.println(msg);
			}
		}
		SendMsg sendMsg = new SendMsg();  // runs later on the Swing event thread
		SwingUtilities.invokeLater(sendMsg);
	}

	public void dbgMsg(String msg) {
		dbgGenericMsg("LOG: "+msg);
	}

	public void dbgErrorMsg(String msg) {
		dbgGenericMsg("ERROR: "+msg);
	}
  
}
