/*
 * Modal dialog that edits four directory settings held in an AppConfig: root, modules, compound
 * modules and GUIs. When the dialog is built, each text field is filled from the config under
 * class "AppConfig". Each Browse button opens a directory chooser that starts at the field's
 * current text and writes the chosen path back to that field. Only OK copies the four texts into
 * the config. Cancel and the window close button drop the edits. The config is either a new one
 * with defaults or one passed in by the caller, who then sees the changes.
 */
package ist.ac.simulador.application;

/**
 * Apresentação da janela com as confiurações do simulador
 *
 */
public class AppConfigDlg extends javax.swing.JDialog {

    /**
     * Configuração actual
     */
    private AppConfig cAppConfig = null;

    /**
     * Criar uma janela com as configurações
     *
     * @param parent Objecto pai que invocou a janela (Serve para bloquear
     * dialog's)
     * @param modal Especificar se o dialogo é "modal dialog"
     */
    public AppConfigDlg(java.awt.Frame parent, boolean modal) {
        // The modal flag is passed through, so if it is false the caller's setVisible returns at
        // once.
        super(parent, modal);
        // A new AppConfig fills the fields with its home-based defaults. OK then writes into this
        // private object, which only this dialog holds.
        cAppConfig = new AppConfig();
        initComponents();
    }

    /**
     * Criar uma janela com as configurações já definidas
     *
     * @param parent Objecto pai que invocou a janela (Serve para bloquear
     * dialog's)
     * @param cAppConfig Configurações do simulador actuais
     */
    public AppConfigDlg(java.awt.Frame parent, AppConfig cAppConfig) {
        // This constructor is always modal, so the caller's setVisible(true) blocks until OK,
        // Cancel or the window close button disposes the dialog.
        super(parent, true);
        // The caller's own instance is kept, so the values written on OK are visible to the caller
        // after the dialog closes.
        this.cAppConfig = cAppConfig;
        // The config must be assigned before initComponents, because initComponents reads it to
        // fill the text fields.
        initComponents();
    }

    /**
     * Usado para fechar uma janela
     */
    private void closesDialog() {
        // OK, Cancel and the window close handler all end here, so the dialog is released on every
        // exit path.
        setVisible(false);
        dispose();
    }

    private void initComponents() {
        jPanel4 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        tfRootPath = new javax.swing.JTextField();
        bBrowseRP = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        tfModulesPath = new javax.swing.JTextField();
        bBrowseMP = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        tfCompoundModules = new javax.swing.JTextField();
        bBrowseCMP = new javax.swing.JButton();
        jPanel6 = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        tfGUIsPath = new javax.swing.JTextField();
        bBrowseGUI = new javax.swing.JButton();
        jPanel5 = new javax.swing.JPanel();
        bOK = new javax.swing.JButton();
        bCancel = new javax.swing.JButton();

        // A window close goes through closeDialog to closesDialog, the same path as Cancel, and
        // does not save the fields.
        setTitle("Simulator Configuration");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel4.setLayout(new java.awt.BorderLayout());

        jPanel1.setLayout(new java.awt.BorderLayout());

        jLabel1.setText("Root Path");
        jPanel1.add(jLabel1, java.awt.BorderLayout.WEST);

        // The class and name join into the key "AppConfig:RootPath", the key AppConfig seeds. A
        // missing key returns null, which setText shows as an empty field.
        tfRootPath.setText(cAppConfig.get("AppConfig", "RootPath"));
        jPanel1.add(tfRootPath, java.awt.BorderLayout.CENTER);

        bBrowseRP.setText("Browse");
        bBrowseRP.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bBrowseRPActionPerformed(evt);
            }
        });

        jPanel1.add(bBrowseRP, java.awt.BorderLayout.EAST);

        // jPanel4 stacks the first three rows with BorderLayout NORTH, CENTER and SOUTH, so it can
        // hold only these three rows.
        jPanel4.add(jPanel1, java.awt.BorderLayout.NORTH);

        jPanel2.setLayout(new java.awt.BorderLayout());

        jLabel2.setText("Modules Path");
        jPanel2.add(jLabel2, java.awt.BorderLayout.WEST);

        tfModulesPath.setText(cAppConfig.get("AppConfig", "ModulesPath"));
        jPanel2.add(tfModulesPath, java.awt.BorderLayout.CENTER);

        bBrowseMP.setText("Browse");
        bBrowseMP.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bBrowseMPActionPerformed(evt);
            }
        });

        jPanel2.add(bBrowseMP, java.awt.BorderLayout.EAST);

        jPanel4.add(jPanel2, java.awt.BorderLayout.CENTER);

        jPanel3.setLayout(new java.awt.BorderLayout());

        jLabel3.setText("Comp. Mod. Path");
        jPanel3.add(jLabel3, java.awt.BorderLayout.WEST);

        tfCompoundModules.setText(cAppConfig.get("AppConfig", "CompoundModulesPath"));
        jPanel3.add(tfCompoundModules, java.awt.BorderLayout.CENTER);

        bBrowseCMP.setText("Browse");
        bBrowseCMP.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bBrowseCMPActionPerformed(evt);
            }
        });

        jPanel3.add(bBrowseCMP, java.awt.BorderLayout.EAST);

        jPanel4.add(jPanel3, java.awt.BorderLayout.SOUTH);

        // The three path rows sit at the top of the dialog, the GUIs row in the middle and the
        // buttons at the bottom.
        getContentPane().add(jPanel4, java.awt.BorderLayout.NORTH);

        jPanel6.setLayout(new java.awt.BorderLayout());

        jPanel7.setLayout(new java.awt.BorderLayout());

        jLabel4.setText("GUis Path");
        jPanel7.add(jLabel4, java.awt.BorderLayout.WEST);

        tfGUIsPath.setText(cAppConfig.get("AppConfig", "GUIsPath"));
        jPanel7.add(tfGUIsPath, java.awt.BorderLayout.CENTER);

        bBrowseGUI.setText("Browse");
        bBrowseGUI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bBrowseGUIActionPerformed(evt);
            }
        });

        jPanel7.add(bBrowseGUI, java.awt.BorderLayout.EAST);

        jPanel6.add(jPanel7, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel6, java.awt.BorderLayout.CENTER);

        bOK.setText("OK");
        bOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bOKActionPerformed(evt);
            }
        });

        jPanel5.add(bOK);

        bCancel.setText("Cancel");
        bCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bCancelActionPerformed(evt);
            }
        });

        jPanel5.add(bCancel);

        getContentPane().add(jPanel5, java.awt.BorderLayout.SOUTH);

        // pack sizes the dialog to the preferred sizes of the labels, fields and buttons.
        pack();
    }

    private void bBrowseGUIActionPerformed(java.awt.event.ActionEvent evt) {

        // The chooser opens at the field's current text. If that text is not an existing
        // directory, JFileChooser falls back to its default directory.
        javax.swing.JFileChooser chooser = new javax.swing.JFileChooser(tfGUIsPath.getText());

        // DIRECTORIES_ONLY is a static constant read through the instance, so the user can pick
        // folders but not files.
        chooser.setFileSelectionMode(chooser.DIRECTORIES_ONLY);

        int returnVal = chooser.showDialog(this, "Choose Directory");

        // Only an approved choice replaces the field. Cancelling the chooser or closing it leaves
        // the typed text as it was.
        if (returnVal == chooser.APPROVE_OPTION) {
            tfGUIsPath.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    private void bCancelActionPerformed(java.awt.event.ActionEvent evt) {

        // The text fields are not read, so the config keeps the values it had before the dialog
        // opened.
        closesDialog();

    }

    private void bOKActionPerformed(java.awt.event.ActionEvent evt) {

        // The four texts are stored as typed, with no check that they exist or are directories. An
        // empty field stores an empty string.
        cAppConfig.set("AppConfig", "RootPath", tfRootPath.getText());

        cAppConfig.set("AppConfig", "ModulesPath", tfModulesPath.getText());

        cAppConfig.set("AppConfig", "CompoundModulesPath", tfCompoundModules.getText());

        cAppConfig.set("AppConfig", "GUIsPath", tfGUIsPath.getText());

        closesDialog();
    }

    private void bBrowseCMPActionPerformed(java.awt.event.ActionEvent evt) {

        // Works the same way as the GUIs chooser, but for the compound modules field.
        javax.swing.JFileChooser chooser = new javax.swing.JFileChooser(tfCompoundModules.getText());

        chooser.setFileSelectionMode(chooser.DIRECTORIES_ONLY);

        int returnVal = chooser.showDialog(this, "Choose Directory");

        if (returnVal == chooser.APPROVE_OPTION) {
            tfCompoundModules.setText(chooser.getSelectedFile().getAbsolutePath());
        }

    }

    private void bBrowseMPActionPerformed(java.awt.event.ActionEvent evt) {

        // Works the same way as the GUIs chooser, but for the modules field.
        javax.swing.JFileChooser chooser = new javax.swing.JFileChooser(tfModulesPath.getText());

        chooser.setFileSelectionMode(chooser.DIRECTORIES_ONLY);

        int returnVal = chooser.showDialog(this, "Choose Directory");

        if (returnVal == chooser.APPROVE_OPTION) {
            tfModulesPath.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    private void bBrowseRPActionPerformed(java.awt.event.ActionEvent evt) {

        // Works the same way as the GUIs chooser, but for the root path field.
        javax.swing.JFileChooser chooser = new javax.swing.JFileChooser(tfRootPath.getText());

        chooser.setFileSelectionMode(chooser.DIRECTORIES_ONLY);

        int returnVal = chooser.showDialog(this, "Choose Directory");

        if (returnVal == chooser.APPROVE_OPTION) {
            tfRootPath.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * Closing the window behaves like Cancel.
     */
    private void closeDialog(java.awt.event.WindowEvent evt) {

        closesDialog();

    }
    /**
     * These components are created in initComponents and only used from that method and the button
     * handlers.
     */
    private javax.swing.JButton bBrowseCMP;
    private javax.swing.JButton bBrowseGUI;
    private javax.swing.JButton bBrowseMP;
    private javax.swing.JButton bBrowseRP;
    private javax.swing.JButton bCancel;
    private javax.swing.JButton bOK;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JTextField tfCompoundModules;
    private javax.swing.JTextField tfGUIsPath;
    private javax.swing.JTextField tfModulesPath;
    private javax.swing.JTextField tfRootPath;
}
