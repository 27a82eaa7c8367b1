/*
 * Dialog that builds a conditional breakpoint on one memory address: it shows the address as a
 * label, and the user picks a comparison operator and types a hexadecimal value. Pressing Enter in
 * the value field creates a MemBreakpoint from the memory, address, value and operator index. It
 * then appends the breakpoint to the caller's list model and closes the dialog.
 */
package ist.ac.simulador.guis;

import ist.ac.simulador.modules.IMemDefinition;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for adding a breakpoint on a memory position
 */
public class GUIMemBreakpoint extends JDialog {
    
    IMemDefinition element;
    long address;
    /**
     * List model owned by the caller; adding to it notifies any list that displays it, so the new
     * breakpoint appears with no further calls.
     */
    private DefaultListModel fBreakpoints = null;
   
    /** Creates new form GUIMemBreakpoint */
    public GUIMemBreakpoint(Frame parent, boolean modal,DefaultListModel fBreakpoints,IMemDefinition element,long address) {
        super(parent, modal);
        initComponents();
        // Must run after initComponents, which creates the label with placeholder text. The
        // address is shown in lowercase hex inside brackets, so 0x1A3 appears as [1a3].
        MemText.setText("["+Long.toHexString(address)+"]");
        this.element=element;
        this.address=address;
        this.fBreakpoints=fBreakpoints;
        
    }
    
    private String rightJustify(String str,int width) {
        for (int i=width-str.length();i>0;i--)
            str="0"+str;
        
        return str.toUpperCase();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        compValue = new JTextField();
        jPanel1 = new JPanel();
        MemText = new JLabel();
        compSign = new JComboBox<>();
        setTitle("Break when");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        compValue.setText("0");
        compValue.setPreferredSize(new Dimension(100, 21));
        compValue.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                compValueActionPerformed(evt);
            }
        });

        getContentPane().add(compValue, BorderLayout.CENTER);

        MemText.setText("[0000]");
        jPanel1.add(MemText);

        // The operator is passed on as its position in this array, 0 for "==" through 5 for "<=".
        // Reordering or inserting entries therefore changes which comparison MemBreakpoint
        // receives.
        compSign.setModel(new DefaultComboBoxModel<>(new String[] { "==", "!=", ">", "<", ">=", "<=" }));
        jPanel1.add(compSign);

        getContentPane().add(jPanel1, BorderLayout.WEST);

        pack();
    }
    
    private void compValueActionPerformed(ActionEvent evt) {

        // Long.parseLong with radix 16 throws NumberFormatException on text that is not hex.
        // Nothing catches it here, so no breakpoint is added and the dialog stays open.
        fBreakpoints.addElement(new MemBreakpoint(element,address,Long.parseLong(compValue.getText(),16),compSign.getSelectedIndex()));
        setVisible(false);
        dispose();
        
    }
    
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    public static void main(String args[]) {
        
    }
    private JLabel MemText;
    private JComboBox compSign;
    private JTextField compValue;
    private JPanel jPanel1;
}
