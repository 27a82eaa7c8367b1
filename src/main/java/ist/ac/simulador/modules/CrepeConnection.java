/*
 * Wraps one serial port opened through gnu.io and exchanges newline-terminated text and raw bytes
 * with the board. openConnection must succeed before any other call, because it assigns the port
 * and both streams. It configures 8 data bits, 1 stop bit, no parity, no flow control and a 5
 * second receive timeout. recvLine turns that timeout into CrepeConnectionTimeout, while send
 * errors are only printed.
 */
package ist.ac.simulador.modules;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

class CrepeConnection
{
    private ArrayList lines;
    private SerialPort sPort;
    private int baudRate;
    private String lineBuffer;
    private String comName;
    private OutputStream outputStream;
    private InputStream inputStream;
    
    public CrepeConnection(String comm, int baud)
    {
        comName=comm;
        baudRate=baud;
        lines=new ArrayList();
        lineBuffer=new String();
    }
    /**
     * Prints the name of every serial port gnu.io reports; other port types are skipped.
     */
    void listPortChoices( ) {
    CommPortIdentifier portId;
    Enumeration en = CommPortIdentifier.getPortIdentifiers();
    // iterate through the ports.
    while (en.hasMoreElements()) {
      portId = (CommPortIdentifier) en.nextElement();
      if (portId.getPortType( ) == CommPortIdentifier.PORT_SERIAL) {
          System.out.println(portId.getName( ));
      }
    }
  }
    public void openConnection() throws CrepeConnectionException
    {
        try
        {
            CommPortIdentifier portId =  CommPortIdentifier.getPortIdentifier(comName);
            // The owner string names this application to other users of the port, and 1000 is the
            // number of milliseconds to wait for the port to become free.
            sPort = (SerialPort) portId.open("ist.ac.simulador.modules.Crepe",1000);
        }
        catch(NoSuchPortException e)
        {
            throw new CrepeConnectionException(e.getMessage());
        }
        catch(PortInUseException e)
        {
            throw new CrepeConnectionException(e.getMessage());
        }
        try
        {
            sPort.setSerialPortParams(baudRate, SerialPort.DATABITS_8, 
                    SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
            sPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
            outputStream = sPort.getOutputStream();
            inputStream = sPort.getInputStream();
            // After 5000 ms without data a read stops waiting, and recvLine treats the -1 it then
            // sees as no reply.
            sPort.enableReceiveTimeout(5000);
        }
        catch(IOException e)
        {
            // The port is closed before failing so that it is not left held.
            sPort.close();
            throw new CrepeConnectionException("Error opening I/O streams");
        }
        catch(UnsupportedCommOperationException e)
        {
            sPort.close();
            System.out.println("Error"+e.getMessage());
            throw new CrepeConnectionException("Error setting port parameters");
        }
        
        
        
    }

    public String recvLine() throws CrepeConnectionTimeout {
        int newData=0;
        StringBuffer linebuffer = new StringBuffer();
        try
        {
            // read until end of line or until the receive timeout expires (-1)
            while((((char)newData)!='\n') && (newData!=-1))
            {
                // NUL bytes are dropped; the newline is kept in the buffer and later removed by
                // trim(), together with any carriage return or spaces at either end.
                newData=inputStream.read();
                if((newData!=-1) && (newData!=0))
                    linebuffer.append(((char)newData));
            }
        }
        catch(IOException ex)
        {
            System.err.println(ex);
        }

        //if no data was received
        if(newData==-1)
            throw new CrepeConnectionTimeout();
        System.out.println(linebuffer.toString().trim());
        return linebuffer.toString().trim();
    }

    public void sendLine(String line) {
        System.out.println("Sending "+line);
        try
        {
            // getBytes uses the platform default charset.
            outputStream.write((line+'\n').getBytes());
        }
        catch(IOException ex)
        {
            System.err.println(ex);
        }
    }

    public void close()
    {
        sPort.close();
    }

    public void sendData(int[] mem) throws IOException
    {
        // Each word goes out as two bytes, high byte first, and bits above 16 are dropped: 0x1234
        // sends 0x12 then 0x34.
        for(int i=0;i<mem.length;i++)
        {
           char c = (char)((mem[i] & 0xFF00) >> 8);
           outputStream.write(c);
           c = (char)(mem[i] & 0x00FF);
           outputStream.write(c);
        }
    }
}
