/*
 * Dialog that writes one value into every address of a memory module over an inclusive range, with
 * all three values typed in hexadecimal. The constructor builds the form and prefills the range
 * with the memory's base and last addresses and the fill value with 0. Pressing Ok parses the
 * fields, writes the value word by word through the memory definition, wakes the owning window and
 * closes. Cancel or the window's close button just dispose of it.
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DialogFillMem extends JDialog {
    IMemDefinition element;

    /** Creates new form DialogFillMem */
    public DialogFillMem(Frame parent, boolean modal,IMemDefinition element) {
        super(parent, modal);
        // element must be stored before initComponents, because the form reads its base and last
        // addresses to prefill the From and To fields.
        this.element=element;
        initComponents();
    }
    
    public void fill(int from,int to,int with) {
        
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        fromField = new JTextField();
        jLabel11 = new JLabel();
        toField = new JTextField();
        jLabel12 = new JLabel();
        withField = new JTextField();
        jPanel2 = new JPanel();
        jButton1 = new JButton();
        jButton2 = new JButton();

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jLabel1.setText("From:");
        jPanel1.add(jLabel1);

        fromField.setHorizontalAlignment(11);
        // Long.toHexString gives lowercase hex with no prefix, which Integer.parseInt with radix
        // 16 reads back unchanged; text typed with a 0x prefix does not parse.
        fromField.setText(Long.toHexString(element.getBaseAddress()));
        fromField.setMinimumSize(new Dimension(40, 20));
        fromField.setPreferredSize(new Dimension(60, 20));
        jPanel1.add(fromField);

        jLabel11.setText("  To:");
        jPanel1.add(jLabel11);

        toField.setHorizontalAlignment(11);
        toField.setText(Long.toHexString(element.getLastAddress()));
        toField.setMinimumSize(new Dimension(40, 20));
        toField.setPreferredSize(new Dimension(60, 20));
        jPanel1.add(toField);

        jLabel12.setText("  With:");
        jPanel1.add(jLabel12);

        withField.setHorizontalAlignment(11);
        withField.setText("0");
        withField.setMinimumSize(new Dimension(40, 20));
        withField.setPreferredSize(new Dimension(60, 20));
        jPanel1.add(withField);

        getContentPane().add(jPanel1, BorderLayout.NORTH);

        jButton1.setText("Ok");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jPanel2.add(jButton1);

        jButton2.setText("Cancel");
        jButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jPanel2.add(jButton2);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pack();
    }

    private void jButton2ActionPerformed(ActionEvent evt) {
        setVisible(false);
        dispose();
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        // Any exception here, such as a field that is not valid hexadecimal, is caught silently,
        // so the dialog stays open for the user to correct the input.
        try {
            // All three fields are read in hexadecimal: From 10, To 1F and With FF write FF into
            // the sixteen addresses 0x10 to 0x1F.
            int vFrom = Integer.parseInt(fromField.getText(),16);
            int vTo = Integer.parseInt(toField.getText(),16);
            int vWith = Integer.parseInt(withField.getText(),16);
            
            // The range includes both ends. If From is greater than To, the loop writes nothing
            // but the dialog still closes.
            for(int i=vFrom;i<=vTo;i++)
                element.setValueAt(i,vWith);
            // The contents window is the owner; its views show the filled values at once.
            ((GuiRam)getOwner()).wake();
            
            // Reached only when parsing, writing and the owner cast all succeed. The owner must be
            // a GuiRam, or the cast throws after the values have already been written.
            setVisible(false);
            dispose();
        } catch(Exception e) {
            
        }
    }
    
    private void closeDialog(WindowEvent evt) {
        setVisible(false);
        dispose();
    }
    
    private JTextField toField;
    private JPanel jPanel2;
    private JPanel jPanel1;
    private JButton jButton2;
    private JButton jButton1;
    private JTextField fromField;
    private JTextField withField;
    private JLabel jLabel12;
    private JLabel jLabel11;
    private JLabel jLabel1;
    
}
