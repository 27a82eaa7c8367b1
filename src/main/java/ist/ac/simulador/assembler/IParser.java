/*
 * Assembler front-end contract: parse a named stream, optionally writing output, and describe its
 * file extension.
 */
package ist.ac.simulador.assembler;

import java.io.InputStream;
import java.io.OutputStream;

public interface IParser {


  String parsingFile(String nome, InputStream in);
  String parsingFile(String nome, InputStream in, OutputStream out) ;


  String getExt();

  String getExtExplain();

  IInstruction getInstruction();
}
