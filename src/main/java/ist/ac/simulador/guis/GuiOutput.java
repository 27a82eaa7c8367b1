/*
 * Shows the current value of a ModuleOutput element in a read-only hex field. wake copies the
 * element's value into the field. getUpdateInterface hands out a RunningEvent whose execute queues
 * it on the Swing event thread with invokeLater, and its perform step calls wake.
 */
package ist.ac.simulador.guis;

import ist.ac.simulador.application.GException;
import ist.ac.simulador.application.Gui;
import ist.ac.simulador.modules.ModuleOutput;
import ist.ac.simulador.nucleo.RunningEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class GuiOutput extends Gui{
    private JLabel jLabel1;
    private JTextField tfValue;
    
    public GuiOutput() {
        super(ModuleOutput.class);
        initComponents ();
    }
    
    public void setParent(Object cmp) throws GException{
        super.setParent(cmp);
    }
    
    public void reset(){
        super.reset();
        // Clears the field, so it shows no value until the next wake.
        tfValue.setText("");
    }
    
    public void wake(){
        // Gives lowercase hex without padding, e.g. 255 shows "ff" and -1 shows "ffffffff".
        tfValue.setText(Integer.toHexString(((ModuleOutput)element).getValue()));
    }
    
    /**
     * execute defers through invokeLater, so the event is run later on the event dispatch thread
     * rather than by the caller.
     */
    class updateValue extends RunningEvent{
        public void execute(){
            SwingUtilities.invokeLater(this);
        }
        protected void perform(){
            wake();
        }
    }
    
    public RunningEvent getUpdateInterface(){
        // Each call makes a new event, so each queued refresh is a separate object.
        return new updateValue();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jLabel1 = new JLabel();
        tfValue = new JTextField();

        getContentPane().setLayout(new FlowLayout());

        // The window cannot be resized, and pack sizes it around the label and the 80 by 21 field.
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });

        jLabel1.setText("Value ");
        getContentPane().add(jLabel1);

        // The field is read-only, so only wake and reset change its text.
        tfValue.setEditable(false);
        tfValue.setHorizontalAlignment(SwingConstants.TRAILING);
        tfValue.setDisabledTextColor(Color.white);
        tfValue.setPreferredSize(new Dimension(80, 21));
        getContentPane().add(tfValue);

        pack();
    }
    
    /** Hides the window */
    private void exitForm(WindowEvent evt) {
        setVisible(false);
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main (String args[]) {
        new GuiOutput().setVisible(true);
    }
    
}
