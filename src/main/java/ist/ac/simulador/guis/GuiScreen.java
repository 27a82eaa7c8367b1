package ist.ac.simulador.guis;

import ist.ac.simulador.application.GException;
import ist.ac.simulador.application.Gui;
import ist.ac.simulador.modules.ModuleScreen;
import ist.ac.simulador.nucleo.RunningEvent;
import ist.ac.simulador.nucleo.SElement;

import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** class gui screen
 */
public class GuiScreen extends Gui
    {
    /**
     * The screen grid is 80 columns by 22 lines, and the text area's character offset is treated
     * as line*NCOL+col.
     */
    final int NCOL = 80;
    final int NLINE = 22;
    private int writeOffset = 0;
    private int correction = 0;
    /** Creates new form GuiScreen */
    public GuiScreen()
        {
        super(ModuleScreen.class);
        Package pack = JTextArea.class.getPackage();
        // Under a text package reporting specification "1.3", line end offsets are shifted by one,
        // so the end-of-text position is corrected.
        if ("1.3".equals(pack.getSpecificationVersion()))
            correction = -1;
        //Set the size of the window
        initComponents();
        }

    /* resets the module graphical representation
     */
    public void reset()
        {
        super.reset();
        writeOffset = 0;
        texto.setText("");
        }

    /** associates a simulation element to the GUI element
     * @param e element to be associated
     * @throws GException throws an exception in case of mis-association
     */
    public void setBaseElement(SElement e)
    throws GException
        {
        super.setBaseElement(e);
        }


    /**
     * A character or cursor command from the screen module. It is applied on the Swing event
     * thread because execute hands it to invokeLater.
     */
    class updateMsg
    extends RunningEvent
    {
    boolean controlo=false;
    int data=-1;

    public void execute() {
        SwingUtilities.invokeLater(this);
        }

    protected  void perform()
    {
        // -1 is the default value for data and marks an event that carries nothing.
        if (data==-1)
            return;
        // A control word positions the cursor: the low byte is the column and the higher bits are
        // the line. For example, 0x0305 gives line 3, column 5, so the offset is 3*80+5 = 245.
        // Positions outside 80x22 are ignored.
        if (controlo)
            {
            int col = data & 0xFF;
            if (col>=NCOL)
                return;
            int line = data>>8;
            if (line>=NLINE)
                return;
            writeOffset = line*NCOL +col;
            }
        else
            {
            try{
                int lines = texto.getLineCount();
                int end = lines ==0 ? 0: texto.getLineEndOffset(lines-1)+correction;
                // pad > 0 means the cursor is past the end of the text, so spaces are inserted up
                // to the cursor before the character. pad < 0 means the character overwrites the
                // one already at the cursor. Zero means it is appended.
                int pad = writeOffset-end;
                if (pad == 0)
                    texto.insert(String.valueOf((char)data),writeOffset);
                else if (pad > 0)
                    {
                    char filling[] = new char[pad+1];
                    Arrays.fill(filling,' ');
                    filling[pad]=(char)data;
                    texto.insert(new String(filling),end);
                    }
                else texto.replaceRange(String.valueOf((char)data),writeOffset,writeOffset+1);
                }
            catch (Exception e)
                {
                JOptionPane.showMessageDialog(null, e, "Exception", JOptionPane.ERROR_MESSAGE);
                return;
                }
            // The cursor advances only after a successful write.
            writeOffset++;
            }
        }

    public updateMsg(boolean controlo,int data)
        {
        this.controlo=controlo;
        this.data=data;
        }

    }

    public RunningEvent getUpdateMsg(boolean controlo, int data)
        {
        return (RunningEvent) new updateMsg(controlo,data);
        }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        jScrollPane1 = new javax.swing.JScrollPane();
        texto = new javax.swing.JTextArea();

        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        jScrollPane1.setPreferredSize(new java.awt.Dimension(560, 370));
        texto.setLineWrap(true);
        texto.setEditable(false);
        texto.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                textoKeyTyped(evt);
            }
        });

        jScrollPane1.setViewportView(texto);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    /**
     * Typed keys are passed to the module as the last read character; the area itself stays
     * read-only.
     */
    private void textoKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_textoKeyTyped
        ((ModuleScreen)element).setLastReadChar(evt.getKeyChar());
        }//GEN-LAST:event_textoKeyTyped

    /** Hides the window when it is closed
     * @param evt Event handler of the windows destruction
     */
    private void exitForm(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_exitForm
        setVisible(false);
        }//GEN-LAST:event_exitForm

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea texto;
    // End of variables declaration//GEN-END:variables


    /** main function for testing purposes
     * @param args the command line arguments
     */
    public static void main(String[] args)
        {
        new GuiScreen().setVisible(true);
        }

    }
