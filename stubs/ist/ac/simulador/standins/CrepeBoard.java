// Stand-in for the Crepe board (the ARM board at the far end of modules/Crepe's serial line),
// written for this project from the lines that Crepe and CrepeConnection send and read; it is not
// the board's firmware. It keeps PC, SSP, USP, EIS, 16 registers, 16 auxiliary registers and
// 64 KiB of memory. It executes no instruction: "step" only sets EIS to the address of the word
// stepped and moves PC to the next word.
// Run: java ist.ac.simulador.standins.CrepeBoard <device>, e.g. one end of a socat pty pair.
package ist.ac.simulador.standins;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CrepeBoard implements Runnable {

	private InputStream in;
	private OutputStream out;

	private int pc, ssp, usp, eis;
	private int[] reg = new int[16];
	private int[] auxreg = new int[16];
	private byte[] mem = new byte[0x10000];

	public CrepeBoard(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
	}

	/** Answers each command line until the line closes */
	public void run() {
		String line;
		try {
			while ((line = readLine()) != null) {
				System.out.println("Crepe << " + line);
				if (line.equals("hello")) {
					send("hello");
				} else if (line.equals("reset cpu")) {
					pc = ssp = usp = eis = 0;
					for (int i = 0; i < 16; i++)
						reg[i] = auxreg[i] = 0;
				} else if (line.equals("step")) {
					eis = pc;
					pc = (pc + 2) & 0xFFFF;
				} else if (line.equals("send cpu")) {
					send(pc + " " + ssp + " " + usp + " " + eis);
					send(join(reg));
					send(join(auxreg));
				} else if (line.startsWith("load memory\0")) {
					// "<bytes> <address>", then the bytes themselves
					String[] w = line.substring(12).split(" ");
					int n = Integer.parseInt(w[0]);
					int address = Integer.parseInt(w[1]);
					for (int i = 0; i < n; i++) {
						int b = in.read();
						if (b == -1)
							return;
						mem[(address + i) & 0xFFFF] = (byte) b;
					}
				}
			}
		} catch (IOException e) {
			System.err.println(e);
		}
	}

	private static String join(int[] v) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < v.length; i++)
			s.append(i == 0 ? "" : " ").append(v[i]);
		return s.toString();
	}

	private void send(String line) throws IOException {
		out.write((line + "\n").getBytes());
		out.flush();
	}

	/** A line without its '\n', or null at the end of the stream */
	private String readLine() throws IOException {
		StringBuffer line = new StringBuffer();
		int c;
		while ((c = in.read()) != '\n') {
			if (c == -1)
				return null;
			line.append((char) c);
		}
		return line.toString();
	}

	public static void main(String[] args) throws IOException {
		new CrepeBoard(new FileInputStream(args[0]), new FileOutputStream(args[0])).run();
	}
}
