/*
 * Shows a Swing window for a ModuleMUART element, with four hex fields for registers 0 to 3 and a
 * state label for each of its two units. Every refresh goes through wake, which reads all four
 * registers and both unit states from the element and redraws them. Each user action first calls
 * into the element and then calls wake, so the window shows the element's new contents. Pressing
 * Enter in a field parses its text as hex and writes it to that field's register, while the RDU1
 * and RDU2 buttons ask the element to read registers 2 and 3.
 */
package ist.ac.simulador.guis;

import ist.ac.simulador.application.GException;
import ist.ac.simulador.application.Gui;
import ist.ac.simulador.modules.ModuleMUART;
import ist.ac.simulador.nucleo.SElement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class GuiMUART extends Gui{
    private JPanel jPanel3;
    private JPanel jPanel1;
    private JLabel lrcu;
    /**
     * The text fields show register values as at least two uppercase hex digits and also take hex
     * input for writes: rcu maps to register 0, rep to 1, rdu1 to 2 and rdu2 to 3.
     */
    private JTextField rcu;
    private JLabel lrep;
    private JTextField rep;
    private JButton brdu1;
    private JTextField rdu1;
    private JButton brdu2;
    private JTextField rdu2;
    private JPanel jPanel2;
    private JLabel jLabel1;
    private JLabel uart1_state;
    private JPanel jPanel4;
    private JLabel jLabel2;
    private JLabel uart2_state;
    
    /** Creates new form GuiMUART */
    public GuiMUART() {
        // The no-argument form binds this window to ModuleMUART, while the other constructor lets
        // the caller pass the element class.
        super(ModuleMUART.class);
        initComponents ();
    }
    
    public GuiMUART(Class element) {
        super(element);
        initComponents();
    }
    
    public void setBaseElement(SElement e) throws GException{
        super.setBaseElement(e);
    }
    
    /**
     * Resets the base state and then redraws from the element, so the fields match its registers
     * after the reset.
     */
    public void reset(){
        super.reset();
        wake();
    }
    
    public void wake(){
        wakeUserInterface();
    }
    
    /**
     * The element field from the base class is cast to ModuleMUART on every read, and the unit
     * states are taken for units 0 and 1.
     */
    public void wakeUserInterface(){
        rep.setText(rightJustify(Integer.toHexString(((ModuleMUART)element).readReg(1)),2));
        rcu.setText(rightJustify(Integer.toHexString(((ModuleMUART)element).readReg(0)),2));
        rdu1.setText(rightJustify(Integer.toHexString(((ModuleMUART)element).readReg(2)),2));
        rdu2.setText(rightJustify(Integer.toHexString(((ModuleMUART)element).readReg(3)),2));
        uart1_state.setText(((ModuleMUART)element).getState(0));
        uart2_state.setText(((ModuleMUART)element).getState(1));
    }
    
    /**
     * Left-pads with zeros up to width and then uppercases, e.g. toHexString(10) gives "a", which
     * becomes "0A"; text already at or over width is only uppercased, so 0x1FF shows as "1FF".
     */
    private String rightJustify(String str, int width){
        for (int i = width - str.length(); i > 0; i--){
            str = "0" + str;
        }
        return str.toUpperCase();
    }
    
    public void setParent(Object cmp) throws GException{
        super.setParent(cmp);
        // Passes this window to simulator.wakeThis only after the base setParent call has run.
        simulator.wakeThis(this);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel3 = new JPanel();
        lrcu = new JLabel();
        rcu = new JTextField();
        lrep = new JLabel();
        rep = new JTextField();
        brdu1 = new JButton();
        rdu1 = new JTextField();
        brdu2 = new JButton();
        rdu2 = new JTextField();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        uart1_state = new JLabel();
        jPanel4 = new JPanel();
        jLabel2 = new JLabel();
        uart2_state = new JLabel();
        
        // Closing the window only hides it through exitForm, so the frame and its element stay in
        // place and can be shown again.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });
        
        // With 2 rows fixed, GridLayout derives (8 + 2 - 1) / 2 = 4 columns for the eight
        // components added below, so row one holds RCU and REP and row two holds RDU1 and RDU2,
        // each label or button followed by its field.
        jPanel3.setLayout(new GridLayout(2, 1));
        
        lrcu.setHorizontalAlignment(SwingConstants.CENTER);
        lrcu.setText("RCU");
        lrcu.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        lrcu.setPreferredSize(new Dimension(30, 17));
        jPanel3.add(lrcu);
        
        rcu.setText("00");
        // Pressing Enter here writes the parsed hex value to register 0 and then redraws.
        rcu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rcuActionPerformed(evt);
            }
        });
        
        jPanel3.add(rcu);
        
        lrep.setHorizontalAlignment(SwingConstants.CENTER);
        lrep.setText("REP");
        lrep.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        lrep.setPreferredSize(new Dimension(30, 17));
        jPanel3.add(lrep);
        
        rep.setText("00");
        rep.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                repActionPerformed(evt);
            }
        });
        
        jPanel3.add(rep);
        
        brdu1.setText("RDU1");
        brdu1.setToolTipText("Press to read");
        brdu1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                brdu1ActionPerformed(evt);
            }
        });
        
        jPanel3.add(brdu1);
        
        rdu1.setText("00");
        rdu1.setToolTipText("Press <enter> to write");
        rdu1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdu1ActionPerformed(evt);
            }
        });
        
        jPanel3.add(rdu1);
        
        brdu2.setText("RDU2");
        brdu2.setToolTipText("Press to read");
        brdu2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                brdu2ActionPerformed(evt);
            }
        });
        
        jPanel3.add(brdu2);
        
        rdu2.setText("00");
        rdu2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rdu2ActionPerformed(evt);
            }
        });
        
        jPanel3.add(rdu2);
        
        getContentPane().add(jPanel3, BorderLayout.SOUTH);
        
        // The two unit panels are stacked in 2 rows, and each puts its state label at PAGE_START
        // above the "UARTn: " caption.
        jPanel1.setLayout(new GridLayout(2, 0));
        
        jPanel2.setLayout(new BorderLayout());
        
        jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel1.setText("UART1: ");
        jPanel2.add(jLabel1, BorderLayout.CENTER);
        
        jPanel2.add(uart1_state, BorderLayout.PAGE_START);
        
        jPanel1.add(jPanel2);
        
        jPanel4.setLayout(new BorderLayout());
        
        jLabel2.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel2.setText("UART2: ");
        jLabel2.setMinimumSize(new Dimension(30, 16));
        jLabel2.setPreferredSize(new Dimension(30, 16));
        jPanel4.add(jLabel2, BorderLayout.CENTER);
        
        jPanel4.add(uart2_state, BorderLayout.PAGE_START);
        
        jPanel1.add(jPanel4);
        
        getContentPane().add(jPanel1, BorderLayout.CENTER);
        
        pack();
    }
    
    /**
     * Parses the field as base 16; non-hex or empty text makes parseInt throw
     * NumberFormatException before writeData runs. Values are not limited to two digits here, so
     * "1FF" passes 511.
     */
    private void rdu2ActionPerformed(ActionEvent evt) {
        ((ModuleMUART)element).writeData(3, Integer.parseInt(rdu2.getText(), 16));
        // Redrawing also replaces the typed text with the value the element now holds.
        wake();
    }
    
    private void rdu1ActionPerformed(ActionEvent evt) {
        ((ModuleMUART)element).writeData(2, Integer.parseInt(rdu1.getText(), 16));
        wake();
    }
    
    private void rcuActionPerformed(ActionEvent evt) {
        ((ModuleMUART)element).writeData(0, Integer.parseInt(rcu.getText(), 16));
        wake();
    }
    
    private void repActionPerformed(ActionEvent evt) {
        ((ModuleMUART)element).writeData(1, Integer.parseInt(rep.getText(), 16));
        wake();
    }
    
    
    private void bResetActionPerformed(ActionEvent evt) {
    }
    
    /** Hides the window */
    private void exitForm(WindowEvent evt) {
        setVisible(false);
    }
    
    /**
     * Asks the element to read register 3 and then redraws, so any change the read makes to the
     * registers or unit states shows at once.
     */
    private void brdu2ActionPerformed(ActionEvent evt) {
        ((ModuleMUART)element).readData(3);
        wake();
    }
    
    private void brdu1ActionPerformed(ActionEvent evt) {
        ((ModuleMUART)element).readData(2);
        wake();
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main (String args[]) {
        // Opens the window with no element set through setBaseElement.
        new GuiMUART().setVisible(true);
    }
    
    
}
