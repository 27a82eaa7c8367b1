/*
 * Holds a 256-entry table of integers at addresses 0 to 255. It can be read and written per
 * address, filled from text with one hexadecimal value per line, and saved back in the same
 * format. The base address is fixed at 0, and the setters for the data and address widths have no
 * effect.
 */
package ist.ac.simulador.modules.MicroPepe;

import ist.ac.simulador.modules.IMemDefinition;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class mappingMem implements IMemDefinition {
  public int[] vector;
  int lastAddress = 255;
  final int dataBits = 8;
  final int maxSize = 255;
  
  public mappingMem()
  {
    vector = new int[lastAddress+1];
    
  }
  public int getDataBits() {
     return 8;
  }
  public int getAddressBits() {
    // log(255)/log(2) is about 7.99, which the ceiling turns into 8 address bits.
    return (int)Math.ceil(Math.log(lastAddress)/Math.log(2));

  }
  public void setDataBits(int nbits) {
  }
  public void setAddressBits(int nbits) {
  }
  public long getValueAt(long address) {
    if(address > lastAddress)
      return 0;
    return vector[(int)address];
  }
  public void setValueAt(long address, long value) {
    // Writes with an address past 255 or a value above 255 are silently ignored.
    if((address > lastAddress) || ((value) > (maxSize)))
      return;
    vector[(int)address] = (int)value;
  }
  public void setBaseAddress(long base) {
  }
  public long getBaseAddress() {
    return 0;
  }
  public long getLastAddress() {
    return lastAddress;
  }
  public void load(BufferedReader br) throws Exception{
     int address = 0;
     String aux;

    	// Reading stops after 256 lines or when the reader is not ready, and any entries not read
    	// keep their previous values. Each line is parsed as hex, so "1F" becomes 31, and a
    	// malformed line throws NumberFormatException out of load.
    	while ((address <= lastAddress) && br.ready()){ 
    		aux = br.readLine();
    		vector[address] = (Integer.parseInt(aux,16));
    		address++;
    	} 
  
  }
  public void save(File f) throws Exception {
    int address = 0;
    PrintWriter out = new PrintWriter(new FileOutputStream(f));
    // Writes all 256 entries as lowercase hex with no padding, which is the format load reads
    // back.
    while (address <= lastAddress)
      out.println(Integer.toHexString(vector[address++]));

    out.close();
  
  }
}
