package ist.ac.simulador.guis;

import ist.ac.simulador.application.GException;
import ist.ac.simulador.application.Gui;
import ist.ac.simulador.modules.ModuleScreenTxRx;
import ist.ac.simulador.nucleo.RunningEvent;
import ist.ac.simulador.nucleo.SElement;

import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** class used to represent a screen txrx
 */
public class GuiScreenTxRx extends Gui
    {
    /**
     * The screen grid is 80 columns by 22 lines, and writeOffset is a character offset into the
     * text area.
     */
    final int NCOL = 80;
    final int NLINE = 22;
    private int writeOffset = 0;
    private int correction = 0;

    /** Creates new form GuiScreenTxRx */
    public GuiScreenTxRx()
        {
        super(ModuleScreenTxRx.class);
        Package pack = JTextArea.class.getPackage();
        // Under a text package reporting specification "1.3", line end offsets are shifted by one,
        // so the end-of-text position is corrected.
        if ("1.3".equals(pack.getSpecificationVersion()))
            correction = -1;
        //Set the size of the window
        initComponents();
        }

    /* reset the module graphical representation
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
     * A received character for display. It has no control form: every value except -1 is written
     * at the cursor and the cursor then advances.
     */
    class updateMsg
    extends RunningEvent
    {
    int data=-1;

    public void execute() {
        // Text area updates must run on the Swing event thread, so the event is queued there
        // rather than run directly.
        SwingUtilities.invokeLater(this);
        }

    protected  void perform()
        {
        if (data==-1)
            return;
        try{
            int lines = texto.getLineCount();
            int end = lines ==0 ? 0: texto.getLineEndOffset(lines-1)+correction;
            // pad > 0 means the cursor is past the end of the text, so spaces are inserted up to
            // the cursor first. pad < 0 overwrites the character at the cursor. Zero appends.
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
        writeOffset++;
        }


    public updateMsg(int data)
        {
        this.data=data;
        }

    }

    public RunningEvent getUpdateMsg(int data)
        {
        return (RunningEvent) new updateMsg(data);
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
     * Each typed key is sent to the module as a transmitted character instead of being shown
     * locally.
     */
    private void textoKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_textoKeyTyped
        ((ModuleScreenTxRx)element).sendChar(evt.getKeyChar());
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

    }
