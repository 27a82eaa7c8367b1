package ist.ac.simulador.modules.train;

import java.io.IOException;
import java.io.InputStream;
import java.io.NotActiveException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads newline-terminated lines on its own thread. Lines that start with the event string are
 * queued as events and all other lines are queued as replies.
 */
public class MockupMessageBroker implements Runnable {

	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	private String eventString = null;
	private boolean running = true;
	private boolean readFirstByte = false;
	private List<String> replyMsgs = null;
	private List<String> eventMsgs = null;

	private IOException readException = null;
	private String messageBuffer = null;

	private static int TIMEOUT = 1000;

	public MockupMessageBroker(InputStream in, OutputStream out,
			String eventString) {
		inputStream = in;
		outputStream = out;
		this.eventString = eventString;
		// Both lists are shared with the reader thread, so each is a synchronized list.
		replyMsgs = Collections.synchronizedList(new ArrayList<String>());
		eventMsgs = Collections.synchronizedList(new ArrayList<String>());

		/* Start this broker's thread */
		new Thread(this).start();
	}

	public void run() {
		String s;
		int eventStringLength = eventString.length();

		// A read error is stored and reported by the next receive(), and the loop keeps running.
		while (running) {
			try {
				s = read();
				if (s.length() == 0) {
					break;
				}
				if (s.length() >= eventStringLength
						&& s.substring(0, eventStringLength).equals(eventString)) {
					eventMsgs.add(s);
				} else {
					replyMsgs.add(s);
				}
			} catch (IOException e) {
				readException = e;
			}
		}
	}

	public void send(String s) throws IOException {
		System.out.println(">>> " + s);
		outputStream.write(s.getBytes());
	}

	/**
	 * Returns one line ending in '\n', or a partial line when the stream ends or the broker is
	 * stopped. Bytes read past the first newline are kept in messageBuffer for the next call.
	 */
	private String read() throws IOException {
		byte[] buf = new byte[128];
		String s = new String(), bufStr = null;
		String[] messageBufferSplit = null, bufStrSplit = null;
		int length;

		/*
		 * If this serial port has some saved bytes, read from there first
		 */
		if (messageBuffer != null) {
			// split drops trailing empty strings, so a buffer of only newlines gives a length of
			// 0.
			messageBufferSplit = messageBuffer.split("\n");

			if (messageBufferSplit.length == 0) {
				s += '\n';
			} else {
				s += messageBufferSplit[0];

				if ((messageBuffer.length() > messageBufferSplit[0].length())
						&& (messageBuffer.charAt(messageBufferSplit[0].length()) == '\n')) {
					s += '\n';
				}
			}

			if (messageBufferSplit.length > 1) {
				/* If there were more messages in the buffer string */
				messageBuffer = messageBuffer.substring(
						messageBufferSplit[0].length() + 1,
						messageBuffer.length());
			} else {
				/* If there were no more messages in the buffer string */
				messageBuffer = null;
			}

		}

		if (s.length() > 0) {
			if (s.charAt(s.length() - 1) == '\n') {
				System.out.println("\n=>" + s + "<=\n");
				return s;
			}
		}

		/*
		 * If the serial port doesn't have any saved bytes (nor a buffer),
		 * wait for them to arrive
		 */
		while (((length = inputStream.read(buf)) > -1) && running) {
			/*
			 * If no bytes were received
			 */
			if (length == 0) {
				continue;
			}

			bufStr = new String(buf, 0, length);

			bufStrSplit = bufStr.split("\n");

			if (bufStrSplit.length == 0) {
				s += '\n';
			} else {
				s += bufStrSplit[0];

				if ((bufStr.length() > bufStrSplit[0].length())
						&& (bufStr.charAt(bufStrSplit[0].length()) == '\n')) {
					s += '\n';
				}
			}

			// Only the text after the first newline is kept here; any earlier buffer has already
			// been fully used.
			if (bufStrSplit.length > 1) {
				/* If there were more messages in the buffer string */
				messageBuffer = bufStr.substring(
						bufStrSplit[0].length() + 1, bufStr.length());
			}

			System.out.print(s);
			/*
			 * The command is terminated by '\n'. When a '\n' is first read,
			 * that means that we have already received the complete
			 * command.
			 */
			if (s.length() > 0) {
				if (s.charAt(s.length() - 1) == '\n') {
					break;
				}
			}
			System.out.print("-|-");
		}

		System.out.println("\n=>" + s + "<=\n");
		return s;
	}

	/**
	 * Busy-waits for a reply for up to TIMEOUT milliseconds, then throws NotActiveException, which
	 * send treats as a retry.
	 */
	public String receive() throws IOException, NotActiveException {
		String s;

		if (readException != null) {
			throw readException;
		}

		long timeout = System.currentTimeMillis() + TIMEOUT;
		while (replyMsgs.isEmpty() == true) {
			Thread.yield();
			if (timeout < System.currentTimeMillis()) {
				throw new NotActiveException("Timeout");
			}
		}

		s = replyMsgs.remove(0);
		System.out.println("<<< " + s);
		return s;
	}

	public int getNumberOfEvents() {
		return eventMsgs.size();
	}

	public String getTopEvent() {
		if (eventMsgs.isEmpty()) {
			return null;
		}

		return eventMsgs.get(0);
	}

	public String removeTopEvent() {
		if (eventMsgs.isEmpty()) {
			return null;
		}

		return eventMsgs.remove(0);
	}

	public void stop() {
		running = false;
	}

	public void reset() {
		eventMsgs.clear();
		replyMsgs.clear();
	}
}
