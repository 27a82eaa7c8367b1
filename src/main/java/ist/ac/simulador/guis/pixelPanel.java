/*
 * Builds a white panel with a two-row grid holding one fixed-size label, 12 by 10 pixels, whose
 * icon is loaded from an image file; the constructor does all the setup, and there is no other
 * behaviour.
 */
package ist.ac.simulador.guis;

import java.awt.GridLayout;

public class pixelPanel extends javax.swing.JPanel {

    /**
     * Creates new form pixelPanel
     */
    public pixelPanel() {
        initComponents(); 
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jLabel1 = new javax.swing.JLabel();

        // With rows fixed at two and columns set to zero, the grid adds columns as components are
        // added; here it holds only the label.
        GridLayout grid= new GridLayout(2,0);

        setBackground(new java.awt.Color(255, 255, 255));
        this.setLayout(grid);

        jLabel1.setBackground(new java.awt.Color(255, 0, 51));
        jLabel1.setForeground(new java.awt.Color(255, 255, 0));
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel1.setIcon(new javax.swing.ImageIcon("/Users/someuser/Documents/pixel.tiff")); // NOI18N
        jLabel1.setAlignmentY(0.0F);

        jLabel1.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        jLabel1.setIconTextGap(0);
        jLabel1.setInheritsPopupMenu(false);
        jLabel1.setMinimumSize(new java.awt.Dimension(12, 10));
        jLabel1.setPreferredSize(new java.awt.Dimension(12, 10));
        jLabel1.setRequestFocusEnabled(false);
        add(jLabel1);
    }


    private javax.swing.JLabel jLabel1;
}
