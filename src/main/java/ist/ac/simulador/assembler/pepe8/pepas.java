package ist.ac.simulador.assembler.pepe8;

import antlr.ANTLRException;

import ist.ac.simulador.assembler.IInstruction;
import ist.ac.simulador.assembler.IParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * PEPE-8 assembler: a first pass builds the symbol table and a second pass writes the code as
 * big-endian records [address][count][count words], the format GuiRam loads.
 */
public class pepas implements IParser {

	/**
	 * Writes the code to nome minus its last 4 characters plus ".cod".
	 */
	public String parsingFile(String nome, InputStream in) {
		return parsingFile(nome, in, null);
	}

	/**
	 * Returns null on success, otherwise the error as "file:line: message". The code goes to out,
	 * or to the ".cod" file when out is null; only that file is closed here.
	 */
	public String parsingFile(String nome, InputStream in, OutputStream out) {
		PepeRecognizer parser = null;
		try {
			// Both passes read the same text, so the stream is read once.
			String texto = ler(in);
			// First pass: only its symbol table is kept.
			parser = recognizer(nome, texto);
			parser.compilationUnit();
			Object tabela = parser.getState();
			// A fresh lexer and recognizer start again from the first character for the second
			// pass.
			parser = recognizer(nome, texto);
			if (out == null)
				parser.setState(tabela);
			else
				parser.setState(tabela, out);
			parser.compilationUnit();
			return null;
		} catch (ANTLRException e) {
			return e.toString();
		} catch (NumberFormatException e) {
			// A NumberFormatException carries no line number, so only the file name is put in
			// front of it.
			return nome + ": " + e.getMessage();
		} catch (IOException e) {
			return e.toString();
		} finally {
			// Only the ".cod" file opened through setState(tabela) is closed; a stream passed in
			// by the caller stays open.
			if (parser != null && out == null)
				parser.closeOutput();
		}
	}

	private PepeRecognizer recognizer(String nome, String texto) {
		PepeRecognizer parser = new PepeRecognizer(new PepeLexer(texto, nome));
		parser.setFilename(nome);
		return parser;
	}

	private String ler(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;)
			bytes.write(buf, 0, n);
		// Decodes the bytes with the platform default charset.
		return bytes.toString();
	}

	public String getExt() {
		return ".asm";
	}

	public String getExtExplain() {
		return "PEPE-8 assembly files (*.asm)";
	}

	public IInstruction getInstruction() {
		return new Instruction();
	}
}
