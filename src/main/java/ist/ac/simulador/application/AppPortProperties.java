/*
 * Grid editor for every port of one SModule. Each row has the port name, three integer fields (bit
 * count, start bit of the port, start bit on the connection) and a FixedTo choice. The constructor
 * copies the current port values into the rows, and OK parses every field before writing any of
 * them back to the ports. The ports array and the fields and fixed arrays use the same index, so
 * row i always refers to ports[i]. Only input ports get the GND and VCC choices.
 */
package ist.ac.simulador.application;

/**
 * Apresentação da janela para mostrar e editar as propriedades
 * dos portos e ligações entre modulos
 *
 */
public class AppPortProperties extends javax.swing.JFrame {

    /**
     * Número de portos
     */
    int nports;

    /**
     * Portos existentes
     */
    Object[] ports;

    /**
     * Caixas de inputs para editar as propriedades contidas na tabela
     */
    javax.swing.JTextField[][] fields;

    /**
     * ListBox para definir como devem ser ligados os portos, se activos, ligados a GND ou VCC
     */
    javax.swing.JComboBox[] fixed;

    /**
     * Criar a tabela
     * @param module Módulo em que estão contido os portos
     */
    public AppPortProperties(ist.ac.simulador.nucleo.SModule module) {

        // The arrays are sized from this count, so the port list must not change while the window
        // is open.
        nports = module.getPortCount();

        ports = module.getPorts();

        // Column 0 holds the bit count, column 1 the port's start bit and column 2 the start bit
        // on the connection; OK reads them in that order.
        fields = new javax.swing.JTextField[nports][3];
        fixed = new javax.swing.JComboBox[nports];

        // initComponents must run first, because it creates jPanel1 and the header row that
        // setRows and the loop below add to.
        initComponents();

        ((java.awt.GridLayout)jPanel1.getLayout()).setRows(nports+1);

        for (int i=0; i< nports;i++) {

            javax.swing.JLabel nomeDoPorto = new javax.swing.JLabel(((ist.ac.simulador.nucleo.SPort)ports[i]).getName());

            fields[i][0] = new javax.swing.JTextField(String.valueOf(((ist.ac.simulador.nucleo.SPort)ports[i]).getBits()));

            fields[i][1] = new javax.swing.JTextField(String.valueOf(((ist.ac.simulador.nucleo.SPort)ports[i]).getStartBit()));

            fields[i][2] = new javax.swing.JTextField(String.valueOf(((ist.ac.simulador.nucleo.SPort)ports[i]).getStartConnectionBit()));


            // The check uses the port's runtime class, so subclasses of SInPort also get the GND
            // and VCC choices.
            if ( ist.ac.simulador.nucleo.SInPort.class.isAssignableFrom ( ports[i].getClass() ) ) {

                fixed[i] = new javax.swing.JComboBox(new String[] {"", "GND", "VCC"});

                // Besides selecting the matching entry, each case applies that same state to the
                // port again, so opening the window already sets the port.
                switch (((ist.ac.simulador.nucleo.SPort)ports[i]).getFixedValue()) {

                    // A fixed value of -1 means the port is not tied to GND or VCC.
                    case -1:
                        fixed[i].setSelectedIndex(0);
                        ((ist.ac.simulador.nucleo.SPort)ports[i]).setPortFree();
                        break;

                    case 0:
                        fixed[i].setSelectedIndex(1);
                        ((ist.ac.simulador.nucleo.SPort)ports[i]).setPort2Gnd();
                        break;

                    // Any value other than -1 or 0, for example 1, is shown and applied as VCC.
                    default:
                        fixed[i].setSelectedIndex(2);
                        ((ist.ac.simulador.nucleo.SPort)ports[i]).setPort2Vcc();
                        break;
                }

            } else {
                // Other ports get a single empty entry at index 0, which OK treats as free.
                fixed[i] = new javax.swing.JComboBox(new String[] {""});
            }

            nomeDoPorto.setPreferredSize(new java.awt.Dimension(49, 20));
            fields[i][0].setPreferredSize(new java.awt.Dimension(29, 20));
            fields[i][1].setPreferredSize(new java.awt.Dimension(29, 20));
            fields[i][2].setPreferredSize(new java.awt.Dimension(29, 20));
            fixed[i].setPreferredSize(new java.awt.Dimension(49, 20));

            // Each row adds five components in this order, matching the five header labels; this
            // is what keeps the grid cells aligned.
            jPanel1.add(nomeDoPorto);
            jPanel1.add(fields[i][0]);
            jPanel1.add(fields[i][1]);
            jPanel1.add(fields[i][2]);
            jPanel1.add(fixed[i]);
        }

        // pack runs again because the rows were added after the pack in initComponents.
        pack();
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel1 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();

        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        // Because the row count is not zero, GridLayout ignores the 3 here and works out the
        // columns. For example, 2 ports give 3 rows and 15 components, so 5 columns.
        jPanel1.setLayout(new java.awt.GridLayout(2, 3));

        jLabel2.setText("Porto");
        jLabel2.setPreferredSize(new java.awt.Dimension(31, 20));
        jPanel1.add(jLabel2);

        jLabel3.setText("Nº bits");
        jLabel3.setPreferredSize(new java.awt.Dimension(36, 20));
        jPanel1.add(jLabel3);

        jLabel1.setText("1º Bit do Porto");
        jLabel1.setPreferredSize(new java.awt.Dimension(29, 20));
        jPanel1.add(jLabel1);

        jLabel4.setText("1º Bit da Ligação");
        jLabel4.setPreferredSize(new java.awt.Dimension(29, 20));
        jPanel1.add(jLabel4);

        jLabel5.setText("FixedTo");
        jLabel5.setPreferredSize(new java.awt.Dimension(29, 20));
        jPanel1.add(jLabel5);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        jButton1.setText("OK");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                OkActionPerformed(evt);
            }
        });

        jPanel2.add(jButton1);

        jButton2.setText("Cancel");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jPanel2.add(jButton2);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pack();
    }//GEN-END:initComponents

    /**
     * Cancel leaves every port as the constructor left it, including any fixed state that was
     * applied again there.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed

        setVisible(false);

        dispose();

    }//GEN-LAST:event_jButton2ActionPerformed

    private void OkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_OkActionPerformed

        // Every field is read before any port is changed: text that is not a whole number, in any
        // row, changes no port, beeps and leaves the window open.
        int[][] valores = new int[nports][3];
        try {
            for (int i=0;i<nports;i++)
                for (int j=0;j<3;j++)
                    valores[i][j] = Integer.parseInt(fields[i][j].getText());
        } catch (NumberFormatException e) {
            java.awt.Toolkit.getDefaultToolkit().beep();
            return;
        }

        // Reached only when every field parsed. The bits, start bit and connection start bit are
        // written to each port without checking their range.
        for (int i=0;i<nports;i++) {

            ((ist.ac.simulador.nucleo.SPort)ports[i]).setBits(valores[i][0]);

            ((ist.ac.simulador.nucleo.SPort)ports[i]).setStartBit(valores[i][1]);

            ((ist.ac.simulador.nucleo.SPort)ports[i]).setStartConnectionBit(valores[i][2]);

            // Index 1 ties the port to GND and index 2 to VCC. Any other index, including the
            // single entry of a non-input port, makes the port free.
            switch (fixed[i].getSelectedIndex()) {
                case 1:
                    ((ist.ac.simulador.nucleo.SPort)ports[i]).setPort2Gnd();
                    break;
                case 2:
                    ((ist.ac.simulador.nucleo.SPort)ports[i]).setPort2Vcc();
                    break;
                default:
                    ((ist.ac.simulador.nucleo.SPort)ports[i]).setPortFree();
                    break;
            }
        }

        // The window closes only after all ports have been updated.
        setVisible(false);

        dispose();

    }//GEN-LAST:event_OkActionPerformed

    /** Fechar a janela */
    private void exitForm(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_exitForm

        // Closing the window behaves like Cancel.
        setVisible(false);

        dispose();

    }//GEN-LAST:event_exitForm

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    // End of variables declaration//GEN-END:variables

}
