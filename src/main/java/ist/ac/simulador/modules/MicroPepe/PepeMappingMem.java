package ist.ac.simulador.modules.MicroPepe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * Memoria de mapeamento - MMap.<br>
 * * Mapeia os codops em microenderecos.<br>
 * 
 */
public class PepeMappingMem {
  /* Conteudo da memoria de mapeamento, um por tipo de pipeline */
  public int[][] vector;
  /* Vector dos comentarios */
  protected String[][] comment;
  // biggest address allowed in the vector
  int lastAddress = 0xFF;
  // number of bits of each data item of the vector
  final int dataBits = 8;
  // biggest "natural" size allowed in the vector
  final int maxSize = 0xFF;
  // Micro Code module to be used
  PepeMicroCode mcode;
  // Config
  protected IConfiguration config;  
  
  /**
   * Constructor da memoria de mapeamento.
   * 
   */  
  public PepeMappingMem(){
    reset();
  }

  public void setValues(IConfiguration config) {
    this.config = config;
  }  
  
  /** 
   * Iniciacao dos elementos da m. de mapeamento a zero
   * 
   */  
  public void reset(){
    // One table per pipeline type. Every access selects the row with config.pipeType(), so
    // setValues must come before any access and pipeType() must return 0 or 1.
    vector = new int[2][lastAddress+1];
    comment = new String[2][lastAddress+1];
  }
  
  /** 
   * Retorna o tamanho maximo
   * 
   * @return valor do maior endereco permitido mais um
   */  
  public int getSize(){
    return lastAddress + 1;
  }
  
  /** 
   * Retorna o valor de um certo endereco de memoria
   * 
   * @param address Endereco do valor
   * @return valor lido
   */  
  public long getValueAt(long address){
    // Addresses above 0xFF read as 0.
    if (address > lastAddress) return 0;
    return vector[config.pipeType()][(int)address];
  }
  
  /** 
   * Retorna uma string com o nome da instrucao
   * 
   * @param address Endereco da instrucao
   * @return Nome da instrucao
   */    
  public String getStringAt(long address){
    // "NOTFOUND" until load() has supplied the microcode.
    if (address > lastAddress || mcode == null) return "NOTFOUND";
    return mcode.getNamefor(vector[config.pipeType()][(int)address]);
  }
  
  /** 
   * Retorna um comentario de uma certa posicao
   * 
   * @param address Endereco do comentario
   * @return String com o comentario; "NOTFOUND" se o endereco e invalido ou nao ha microcodigo
   */    
  public String getCommentFor(long address){
    if (address > lastAddress || mcode == null) return "NOTFOUND";
    return comment[config.pipeType()][(int)address];
  }  
  
  /** 
   * Escreve um valor numa certa posicao de memoria
   * 
   * @param address Inteiro com a posicao
   * @param value Inteiro com o valor a escrever
   */   
  public void setValueAt(long address, long value){
    // Entries are 8 bits wide; larger values are dropped without writing.
    if (address > lastAddress || value > maxSize) return;
    vector[config.pipeType()][(int)address] = (int)value; 
  }
  
  /** 
   * Escreve a representacao em simbolico do nome da instrucao
   * num certo endereco.
   * 
   * @param address Inteiro com a posicao
   * @param value String com a instrucao
   */   
  public void setStringAt(long address, String value){
    if (address > lastAddress || value == null || mcode == null) return;
    // Stores the microaddress that mcode gives for the symbolic name.
    vector[config.pipeType()][(int)address] = mcode.getAdd4Field(value);    
  }
  
  /** 
   * Insere um comentario para uma certa posicao
   * 
   * @param address Inteiro com a posicao 
   * @param value String com o comentario
   */
  public void setCommentAt(long address, String value){
    if (address > lastAddress || value == null) return;
    comment[config.pipeType()][(int)address] = value;
  }
  
  /**
   * Loads the values from the file descriptor, br, to the mapping memory.
   * It uses the system mcode for the representation of the codops.
   * 
   * @param br BufferedReader com a descricao do ficheiro
   * @param mcode Descricao do microcodigo deste Micro-Pepe
   * @throws Exception se falhar alguma coisa 
   */
  public void load(PepeMicroCode mcode, BufferedReader br) throws Exception{
    String aux;
    this.mcode = mcode;
    // Reads at most 256 lines, stopping early once the reader is not ready. A ';' line still uses
    // up an address, whose entry keeps its earlier value.
    for(int address=0; address<=lastAddress && br.ready();address++) {
      aux = br.readLine();
      if (aux.trim().startsWith(";")) continue;
      int idxspace = aux.indexOf(' ');
      int idxtab = aux.indexOf('\t');
      if (idxspace != -1 || idxtab != -1){
        // Splits at the earlier of the first space or tab. The comment keeps that separator:
        // "ADD\tsoma" stores the code for "ADD" and the comment "\tsoma".
        if (idxtab == -1 || (idxspace > 0 && idxspace < idxtab)) idxtab = idxspace;
        comment[config.pipeType()][address] = aux.substring(idxtab);
        aux = aux.substring(0, idxtab);
      }
      vector[config.pipeType()][address] = mcode.getAdd4Field(aux);
    }
  }  

  /**
   * Saves the values to the file.
   * 
   * @param f File to write the vector
   * @throws Exception se falhar alguma coisa 
   */
  public void save(File f) throws Exception{
    PrintWriter out = new PrintWriter(new FileOutputStream(f));
    for(int address=0; address<=lastAddress;address++){
      // Writes all 256 entries, one per line. Needs mcode, so load() must have run first.
      out.print(mcode.getNamefor(vector[config.pipeType()][address]));
      if (comment[config.pipeType()][address] != null){
        out.println(" " + comment[config.pipeType()][address]);
      }else
        out.println();
    }
    out.close();
  }

}
