/*
 * A Swing window for a memory module (IMemDefinition) that shows its contents in tabs and moves
 * them to and from files. A hex word view is always shown, and a "Code" tab is added in front of
 * it when getCPU finds a CPU on the data port. The File menu reads and writes text files of hex
 * "address data" pairs (.dat) and opens a fill dialog. The Code menu reads and writes binary
 * records of a big-endian 16-bit address, a 16-bit word count and that many 16-bit words (.cod).
 * setBaseElement must run before the tab-building methods, since they all cast element; every load
 * ends with wake() so the views show the new contents.
 */
package ist.ac.simulador.guis;

import ist.ac.simulador.application.GException;
import ist.ac.simulador.application.Gui;
import ist.ac.simulador.application.ISimulatorOrchestrator;
import ist.ac.simulador.modules.ICpuCisc;
import ist.ac.simulador.modules.IMemDefinition;
import ist.ac.simulador.nucleo.SConnection;
import ist.ac.simulador.nucleo.SElement;
import ist.ac.simulador.nucleo.SModule;
import ist.ac.simulador.nucleo.SPort;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;

/** class gui to memories
 */
public class GuiRam extends Gui
    {

	private int maxword = 0;
    private AbstractTableModel memModel;
    /**
     * Rebuilt by each setParent call, so it always refers to the current simulator.
     */
    private HexDump pWordPanel;
    /**
     * Stays null unless getCPU found a CPU; once built it is reused across setParent calls rather
     * than rebuilt.
     */
    private GuiMemCode pCodePanel;
    private HexDump pBytePanel;

    /** Creates new form GuiRam */
    public GuiRam()
        {
        super(IMemDefinition.class);
        initComponents();
        }

    /** defines the module graphical representation
     */
    public void setParent(Object cmp)
    throws GException
        {
        super.setParent(cmp);
        // Removing all tabs discards earlier views, so the word view is rebuilt from scratch on
        // each call.
        simulator.wakeThis(this);
        tpMainPane.removeAll();
        // The word view is always inserted at index 0 first, so the code tab added next ends up in
        // front of it. A code panel from an earlier call is put back with its listing.
        addWordPanel();
        if (pCodePanel != null)
            tpMainPane.insertTab("Code",null,pCodePanel,"Memory view for simulation purposes",0);
        addCodePanel();
        // The code panel may already have been built in setBaseElement, whose constructor call
        // receives no simulator, so the simulator is handed to it here.
        if (pCodePanel != null)
            pCodePanel.setSimulator(simulator);
        }

    /** resets the module graphical representation
     */
    public void reset()
        {
        super.reset();
        // Only the code panel keeps its own state to clear; the hex views just reread memory when
        // woken.
        if (pCodePanel != null)
            pCodePanel.reset();
        }

    /** reload the code into memory if it is possible
     */
    protected void reload()
        {
        // Reuses the last file loaded or saved through the menus, since each successful menu
        // action stores its path as the module's config file name.
        String fileName = ((SModule)element).getConfigFileName();
        if (fileName == null)
            return;
        File f = new File(fileName);
        // A relative or moved path is retried by file name alone in the directory of the current
        // architecture file; for example, "prog.cod" with CurrentArch "/work/arch.xml" becomes
        // "/work/prog.cod".
        if (!f.exists()) //if not exists at the current directory
        {
            ISimulatorOrchestrator sim = getSimulation();
            // A circuit never saved nor opened has no "CurrentArch", hence no directory to try.
            if (sim == null || sim.getConfig().get("AppConfig","CurrentArch") == null)
                return;
            File farch = new File(sim.getConfig().get("AppConfig","CurrentArch"));
            fileName = farch.getParent()+File.separator+f.getName();
            f = new File(fileName);
            if (!f.exists()) //if not exists at the diagram's directory
                return;
        }
        // Files not ending in ".dat" go to the code panel's own reload when that panel exists; the
        // binary-then-text fallback below runs only without it.
        if (!fileName.endsWith(".dat") && pCodePanel != null)
            {
            pCodePanel.reload(f);
            return;
            }
        // Each branch tries the likely format first and the other on any exception; only the
        // second failure is shown, and words already written by the failed first attempt are not
        // undone.
        if (fileName.endsWith(".dat"))
            {
                //Try ASCII format
            try
                {
                load(new FileReader(fileName));
                }
            catch(Exception e)
                {
                try
                    {
                    loadBinary(new File(fileName));
                    }
                catch(Exception e2)
                    {
                    JOptionPane.showMessageDialog(null, e2, "Exception", JOptionPane.ERROR_MESSAGE);
                    return;
                    }
                }
            }
        else
            {
                //Try BINARY format
            try
                {
                loadBinary(new File(fileName));
                }
            catch(Exception e)
                {
                try
                    {
                    load(new FileReader(fileName));
                    }
                catch(Exception e2)
                    {
                    JOptionPane.showMessageDialog(null, e2, "Exception", JOptionPane.ERROR_MESSAGE);
                    return;
                    }
                }
            }
        }

    /**
     * Follows the "DATA_P" port to its connection and returns the first CPU module attached there.
     * Returns null when that CPU has a debug interface, when none is found, or when any lookup
     * throws, so the code view is only offered for a plain CPU.
     */
    private ICpuCisc getCPU(SModule element)
        {
        try
        {
            SPort dataPort = (SPort) element.getPort("DATA_P");
            SConnection dataConn = dataPort.getConnection();
            Object[] ports = dataConn.getSubElements();
            for (int i=0;i<ports.length;i++)
                {
                // A connection's sub-elements are checked by class first, because entries that are
                // not ports have no module to follow.
                if (SPort.class.isAssignableFrom(ports[i].getClass()))
                    {
                    SModule cpu = ((SPort)ports[i]).getModule();
                    if (ICpuCisc.class.isAssignableFrom(cpu.getClass()))
                        {
                        if (((ICpuCisc)cpu).hasDebgInterface())
                            return null;
                        else
                            return (ICpuCisc) cpu;
                        }
                    }
                }
        }
        catch (Exception e){}
        return null;
        }

    /**
     * Builds the code tab at most once: later calls return at once, and nothing is added when
     * getCPU gives null, for example for a CPU with a debug interface.
     */
    private void addCodePanel()
        {
        ICpuCisc cpu = null;
        if (pCodePanel != null)
            return;
        if ((cpu = getCPU((SModule)element)) != null)
            {
            pCodePanel = new GuiMemCode((IMemDefinition) element, cpu);
            tpMainPane.insertTab("Code",null,pCodePanel,"Memory view for simulation purposes",0);
            pack();
            }
        }

    private void addBytePanel()
        {
        if (pBytePanel != null)
            return;
        int wordbits = ((IMemDefinition)element).getDataBits();
        if (wordbits % 8 != 0)
            return;
        wordbits /= 8;
        while((wordbits & 1) == 0)
            wordbits >>= 1;
        if ((wordbits & ~1) != 0)
            return;
        pBytePanel = new HexDump((IMemDefinition)element, simulator, true);

        tpMainPane.insertTab("HexByteDump",null,pBytePanel,"Memory byte view",0);
        pack();
        }

    private void addWordPanel()
        {
        // Each call makes a new word view and puts it at tab index 0, so any tab inserted
        // afterwards at index 0 appears before it.
        pWordPanel = new HexDump((IMemDefinition)element, simulator);
        tpMainPane.insertTab("HexDump",null,pWordPanel, "Memory view", 0);
        pack();
        }


    /** associates a simulation element to the GUI element
     * @param e element to be associated
     * @throws GException throws an exception in case of mis-association
     */
    public void setBaseElement(SElement e) throws GException
        {
        super.setBaseElement(e);
        maxword = (int)Math.pow(2,((IMemDefinition)element).getDataBits())-1;
        // The code tab is created as soon as the element is known, so the reset that follows also
        // clears the new panel.
        addCodePanel();
        reset();
        }

    /** wakes the module
     */
    public void wake()
        {
        // Each view present is told to redraw; load and loadBinary call this after writing memory
        // because their writes go straight to the element.
        if (pCodePanel != null)
            pCodePanel.wake();
        if (pBytePanel != null)
            pBytePanel.wake();
        if (pWordPanel != null)
            pWordPanel.wake();
        }

    /**
     * Builds a tabbed pane at the top of the window, a File menu for text data (Load, Save, Fill)
     * and a Code menu for binary code (Load Binary, Reload Binary, Save Binary); closing the
     * window only hides it.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jMenuBar2 = new javax.swing.JMenuBar();
        jMenu2 = new javax.swing.JMenu();
        tpMainPane = new javax.swing.JTabbedPane();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        jMenuItem1 = new javax.swing.JMenuItem();
        jMenuItem11 = new javax.swing.JMenuItem();
        jMenuItem2 = new javax.swing.JMenuItem();
        jMenu3 = new javax.swing.JMenu();
        jMenuItem3 = new javax.swing.JMenuItem();
        jMenuItem4 = new javax.swing.JMenuItem();
        jMenuItem5 = new javax.swing.JMenuItem();

        jMenu2.setText("Menu");
        jMenuBar2.add(jMenu2);

        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        getContentPane().add(tpMainPane, java.awt.BorderLayout.NORTH);

        jMenu1.setText("File");
        jMenuItem1.setText("Load");
        jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });

        jMenu1.add(jMenuItem1);

        jMenuItem11.setText("Save");
        jMenuItem11.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem11ActionPerformed(evt);
            }
        });

        jMenu1.add(jMenuItem11);

        jMenuItem2.setText("Fill");
        jMenuItem2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });

        jMenu1.add(jMenuItem2);

        jMenuBar1.add(jMenu1);

        jMenu3.setText("Code");
        jMenuItem3.setText("Load Binary");
        jMenuItem3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                evLoadBinary(evt);
            }
        });

        jMenu3.add(jMenuItem3);

        jMenuItem4.setText("Reload Binary");
        jMenuItem4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                evReload(evt);
            }
        });

        jMenu3.add(jMenuItem4);

        jMenuItem5.setText("Save Binary");
        jMenuItem5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                evSaveBinary(evt);
            }
        });

        jMenu3.add(jMenuItem5);

        jMenuBar1.add(jMenu3);

        setJMenuBar(jMenuBar1);

        pack();
    }//GEN-END:initComponents

    private void evReload(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_evReload
        // Runs the same lookup as described in reload, so it does nothing when no file was ever
        // loaded or saved.
        reload();
}//GEN-LAST:event_evReload

    private void evSaveBinary(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_evSaveBinary
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FilterCfg(".cod","code files"));
        int returnVal = chooser.showSaveDialog(this);

        if (returnVal != JFileChooser.APPROVE_OPTION)
            return;
        try
            {
            String filename = chooser.getSelectedFile().getPath();
            // A missing ".cod" suffix is added, so that the file filter shows the file later and
            // reload routes it away from the text-first branch.
            if (!filename.endsWith(".cod"))
                filename+=".cod";
            // The config file name is set only after the write succeeds, because an exception
            // skips the next statement.
            saveBinary(new File(filename));
            ((SModule)element).setConfigFileName(filename);
            }
        catch(Exception e)
            {
            JOptionPane.showMessageDialog(null, e, "Exception", JOptionPane.ERROR_MESSAGE);
            }
}//GEN-LAST:event_evSaveBinary

    private void evLoadBinary(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_evLoadBinary
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FilterCfg(".cod","code files"));
        int returnVal = chooser.showOpenDialog(this);

        if (returnVal != JFileChooser.APPROVE_OPTION)
            return;
        try
            {
            String fileName = chooser.getSelectedFile().getPath();
            // The path is kept as given, with no suffix added, so a later reload of a non-".dat"
            // name uses the code panel or the binary-first order.
            loadBinary(new File(fileName));
            ((SModule)element).setConfigFileName(fileName);
            }
        catch(Exception e)
            {
            JOptionPane.showMessageDialog(null, e, "Exception", JOptionPane.ERROR_MESSAGE);
            }
}//GEN-LAST:event_evLoadBinary

    private void jMenuItem2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem2ActionPerformed
        // The dialog is created non-modal, so this handler returns while it is still open.
        DialogFillMem diag = new DialogFillMem(this,false,(IMemDefinition)element);
        diag.setVisible(true);

    }//GEN-LAST:event_jMenuItem2ActionPerformed

    private void jMenuItem11ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem11ActionPerformed

        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FilterCfg(".dat","data files"));
        int returnVal = chooser.showSaveDialog(this);

        if (returnVal != JFileChooser.APPROVE_OPTION)
            return;
        try
            {
            String filename = chooser.getSelectedFile().getPath();
            // Adding ".dat" makes reload later try this file as text first, the format save
            // writes.
            if (!filename.endsWith(".dat"))
                filename+=".dat";
            save(new File(filename));
            ((SModule)element).setConfigFileName(filename);
            }
        catch(Exception e)
            {
            JOptionPane.showMessageDialog(null, e, "Exception", JOptionPane.ERROR_MESSAGE);
            }
    }//GEN-LAST:event_jMenuItem11ActionPerformed

    private class  FilterCfg extends FileFilter
            {
            private String extension;
            private String description;
            public FilterCfg(String ext, String desc)
                {
                extension = ext;
                description = desc;
                }

            public boolean accept(File file)
                {
                // Directories are accepted so the chooser can still navigate; other files match by
                // a case-sensitive suffix test.
                if (file.isDirectory())
                    return true;
                if (file.getName().endsWith(extension))
                    return true;
                return false;
                }

            public String getDescription()
                {
                return description;
                }
            }


        private void load(FileReader f)
            throws IOException
                {
                // Reads until the reader reports no more ready input; each non-blank line holds a
                // hex address and optionally a hex value, and a line with only an address is
                // skipped.
                BufferedReader in = new BufferedReader(f);
                while (in.ready())
                    {
                    StringTokenizer st = new StringTokenizer(in.readLine());
                    if (st.hasMoreTokens()) //discards empty lines
                        {
                        // A token that is not hex throws NumberFormatException out of the loop,
                        // leaving earlier lines already written and the reader not closed.
                        int address = Integer.parseInt(st.nextToken(),16);
                        if(st.hasMoreTokens())
                            {
                            int data = Integer.parseInt(st.nextToken(),16);
                            ((IMemDefinition)element).setValueAt(address,data);
                            }
                        }
                    }
                f.close();
                wake();
                }

        private int convert(byte[] buffer)
            {
            int value = 0;
            // Bytes are combined most significant first: {0x12, 0x34} gives 0x1234; masking with
            // 0xff stops a negative byte such as 0x9A from sign-extending.
            for (int i=0;i<buffer.length;i++)
                value += (buffer[i] & 0xff) << (8*(buffer.length-i-1)); //Big-Endian bytes to integer
            return value;
            }

        private void writeto(FileOutputStream out, int cod)
        throws IOException
            {
                // Only the low 16 bits of cod are written, high byte first: 0x1234 becomes 0x12
                // then 0x34.
                out.write((cod >>> 8) & 0xff); //Write High Byte
                out.write(cod & 0xff);
            }

        private void loadBinary(File file)
            throws IOException
                {
                byte[] addressBuf = new byte[2]; //Address
                byte[] countBuf = new byte[2]; //Count of code/data words
                byte[] buf = new byte[2]; //A code/data word

                FileInputStream f = new FileInputStream(file);
                int address, count;
                // Each pass reads one record header; for example the bytes 00 10 00 02 12 34 56 78
                // store 0x1234 at address 0x10 and 0x5678 at 0x11.
                while (f.available() >= 4) //4 at least because address and count are needed
                    {
                    f.read(addressBuf);
                    f.read(countBuf);

                    address = convert(addressBuf);
                    count = convert(countBuf);
                    // A record whose count exceeds the remaining data stops early at the last
                    // whole word; the outer loop then tries to read another header from whatever
                    // bytes remain.
                    for (int i=0;f.available()>=2 && i<count;i++) //Test for 2 bytes available -- 1 code/data word
                        {
                        f.read(buf);
                        ((IMemDefinition)element).setValueAt(address+i, convert(buf));
                        }
                    }
                f.close();
                wake();
                }

        private void saveBinary(File file)
            throws IOException
                {
                byte[] addressBuf = new byte[2]; //Address
                byte[] countBuf = new byte[2]; //Count of code/data words
                byte[] buf = new byte[2]; //A code/data word

                FileOutputStream f = new FileOutputStream(file);
                int data=0;

                // Memory is written as records of at most 0xFFFF words: with 16 address bits, max
                // is 65536, giving one record at 0 with 65535 words and a second at 0xFFFF with 1
                // word.
                int max = 1<<((IMemDefinition)element).getAddressBits();
                for(int start=0;start<max;start+=0xFFFF)
                    {
                    int count = Math.min(0xFFFF, max-start);
                    writeto(f,start);
                    writeto(f,count);
                    for(int i=start;i<start+count;i++)
                        {
                        // Each word goes through writeto, so only its low 16 bits reach the file.
                        data = (int)((IMemDefinition)element).getValueAt(i);
                        writeto(f,data);
                        }
                    }
                f.close();
                }

            private void jMenuItem1ActionPerformed(java.awt.event.ActionEvent evt)
                {//GEN-FIRST:event_jMenuItem1ActionPerformed
                JFileChooser chooser = new JFileChooser();
                chooser.setFileFilter(new FilterCfg(".dat","data files"));
                int returnVal = chooser.showOpenDialog(this);

                if (returnVal != JFileChooser.APPROVE_OPTION)
                    return;
                try
                    {
                    // The file is loaded before its name is stored, so a failed load leaves the
                    // previous config file name in place.
                    String fileName = chooser.getSelectedFile().getPath();
                    FileReader f = new FileReader(fileName);
                    System.out.println(f.getEncoding());
                    load(f);
                    ((SModule)element).setConfigFileName(fileName);
                    }
                catch(Exception e)
                    {
                    JOptionPane.showMessageDialog(null, e, "Exception", JOptionPane.ERROR_MESSAGE);
                    }
    }//GEN-LAST:event_jMenuItem1ActionPerformed

            private void save(File f)
                throws IOException
                    {
                    PrintWriter out = new PrintWriter(new FileOutputStream(f));
                    // Every address of the module is written, offset by its base address, one line
                    // each in unpadded lowercase hex: base 0x8000 with value 0x1f at offset 0
                    // gives "8000 1f", which load reads back.
                    long max = 1<<((IMemDefinition)element).getAddressBits();
                        long base = ((IMemDefinition)element).getBaseAddress();
                        for (long address=0; address < max; address++)
                            {
                                long data = ((IMemDefinition)element).getValueAt(base+address);
                                out.println(Long.toHexString(base + address) + " " + Long.toHexString(data));
                            }
                        out.close();
                    }

            /** Hides the window when it is closed
             * @param evt Event handler of the windows destruction
             */
            private void exitForm(java.awt.event.WindowEvent evt)
            {//GEN-FIRST:event_exitForm
                setVisible(false);
            }//GEN-LAST:event_exitForm

            // Variables declaration - do not modify//GEN-BEGIN:variables
            private javax.swing.JMenu jMenu1;
            private javax.swing.JMenu jMenu2;
            private javax.swing.JMenu jMenu3;
            private javax.swing.JMenuBar jMenuBar1;
            private javax.swing.JMenuBar jMenuBar2;
            private javax.swing.JMenuItem jMenuItem1;
            private javax.swing.JMenuItem jMenuItem11;
            private javax.swing.JMenuItem jMenuItem2;
            private javax.swing.JMenuItem jMenuItem3;
            private javax.swing.JMenuItem jMenuItem4;
            private javax.swing.JMenuItem jMenuItem5;
            private javax.swing.JTabbedPane tpMainPane;
            // End of variables declaration//GEN-END:variables


            /** main function for testing purposes
             * @param args the command line arguments
             */
            public static void main(String[] args)
                {
                new GuiRam().setVisible(true);
                }

    }
