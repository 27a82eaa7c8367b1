package ist.ac.simulador.assembler.pepe;

import antlr.ANTLRException;

import ist.ac.simulador.assembler.IInstruction;
import ist.ac.simulador.assembler.IParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * PEPE-16 assembler: a first pass builds the symbol table and a second pass lays out the code (see
 * PepeRecognizer), written as big-endian records [address][count][count values], the format
 * GuiRam loads. PEPE memory banks hold a byte per address, so addresses and counts are in bytes
 * and each value is one byte. After a successful assembly the code and the tables that
 * pepe.Instruction shows it with stay here for the CPU windows.
 */
public class pepas implements IParser {

	/** The non-empty blocks of the last successful assembly. */
	private Vector blocos = new Vector();
	private Hashtable symbolTable = new Hashtable();
	private Hashtable instrTable = new Hashtable();
	private Hashtable usageTable = new Hashtable();

	/**
	 * Writes the code to nome minus its last 4 characters plus ".cod".
	 */
	public String parsingFile(String nome, InputStream in) {
		return parsingFile(nome, in, null);
	}

	/**
	 * Returns null on success, otherwise the error as "file:line:column: message". The code goes
	 * to out, or to the ".cod" file when out is null; nothing is written on an error.
	 */
	public String parsingFile(String nome, InputStream in, OutputStream out) {
		try {
			// Both passes read the same text, so the stream is read once.
			String texto = ler(in);
			PepeRecognizer parser = new PepeRecognizer(new PepeLexer(texto, nome), nome, null);
			parser.programa();
			parser = new PepeRecognizer(new PepeLexer(texto, nome), nome, parser.getSimbolos());
			parser.programa();
			// The previous code and tables are replaced only after both passes succeed, so an
			// error leaves them as they were.
			blocos.clear();
			for (int i = 0; i < parser.getBlocos().size(); i++) {
				PepeRecognizer.Bloco b = (PepeRecognizer.Bloco) parser.getBlocos().get(i);
				// Blocks with no bytes, such as the one from 0 when the file opens with place, are
				// left out.
				if (b.bytes.size() > 0)
					blocos.add(b);
			}
			symbolTable = parser.getSymbolTable();
			instrTable = parser.getInstrTable();
			usageTable = parser.getUsageTable();
			if (out != null)
				escreve(out);
			else {
				// nome must have at least 4 characters. For example, "prog.asm" writes "prog.cod".
				out = new FileOutputStream(nome.substring(0, nome.length() - 4) + ".cod");
				try {
					escreve(out);
				} finally {
					out.close();
				}
			}
			return null;
		} catch (ANTLRException e) {
			return e.toString();
		} catch (IOException e) {
			return e.toString();
		}
	}

	private void escreve(OutputStream out) throws IOException {
		DataOutputStream dados = new DataOutputStream(out);
		for (int i = 0; i < blocos.size(); i++) {
			PepeRecognizer.Bloco b = (PepeRecognizer.Bloco) blocos.get(i);
			byte[] bytes = b.bytes.toByteArray();
			// Address and count take 16 bits each. For example, place 100h followed by 3 bytes
			// starts the record 0100 0003.
			dados.writeShort(b.inicio);
			dados.writeShort(bytes.length);
			for (int j = 0; j < bytes.length; j++)
				dados.writeShort(bytes[j] & 0xff);
		}
		dados.flush();
	}

	private String ler(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;)
			bytes.write(buf, 0, n);
		// The text is decoded with the platform's default charset.
		return bytes.toString();
	}

	/** Number of blocks of code (one per place that was followed by code). */
	public int getNBlocks() {
		return blocos.size();
	}

	/** Byte address of block i, made even. */
	public int getBlockAddress(int i) {
		// An odd start is rounded down, and getBlockCode then leaves the first word's high byte 0.
		return ((PepeRecognizer.Bloco) blocos.get(i)).inicio & ~1;
	}

	/**
	 * The 16-bit words of block i from getBlockAddress(i), as IPepe.writeThisCode and
	 * CpuCodeModel.update take them; an odd start or end is filled with a byte 0.
	 */
	public int[] getBlockCode(int i) {
		PepeRecognizer.Bloco b = (PepeRecognizer.Bloco) blocos.get(i);
		byte[] bytes = b.bytes.toByteArray();
		int desvio = b.inicio & 1;
		// For example, inicio 0x101 and bytes b0, b1, b2 give desvio 1 and two words: 0x00b0, then
		// b1 in the high byte with b2.
		int[] palavras = new int[(desvio + bytes.length + 1) / 2];
		for (int j = 0; j < bytes.length; j++)
			palavras[(desvio + j) / 2] |= (bytes[j] & 0xff) << ((desvio + j) % 2 == 0 ? 8 : 0);
		return palavras;
	}

	/** Label address (Integer) to name. */
	public Hashtable getSymbolTable() {
		return symbolTable;
	}

	/** The def formats, keyed as pepe.Instruction looks them up; never null. */
	public Hashtable getInstrTable() {
		return instrTable;
	}

	/** Instruction address (Integer) to the symbol its operand names. */
	public Hashtable getUsageTable() {
		return usageTable;
	}

	public String getExt() {
		return ".asm";
	}

	public String getExtExplain() {
		return "PEPE assembly files (*.asm)";
	}

	public IInstruction getInstruction() {
		return new Instruction();
	}
}
