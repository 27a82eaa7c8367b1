/*
 * Adds three tabs to the PEPE-16 window once the base element is set: a microcode table, the
 * mapping ROM view (PepeRoms) and a pipeline panel with a mode checkbox and read-only register
 * fields. setBaseElement builds these tabs and stores the module in cpu. wake refreshes all of
 * them from cpu. wake skips its own refresh while cpu is still null.
 */
package ist.ac.simulador.guis.MicroPepe;

import ist.ac.simulador.application.GException;
import ist.ac.simulador.guis.GuiPepe;
import ist.ac.simulador.modules.MicroPepe.PepeMicroCode;
import ist.ac.simulador.modules.ModuleMicroPepe;
import ist.ac.simulador.nucleo.SElement;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * Janela do MicroPepe: a do PEPE-16 (GuiPepe) mais o microcódigo com o micro-PC, a ROM de
 * mapeamento (PepeRoms) e os registos do pipeline, com a escolha do modo com ou sem pipeline.
 */
public class GuiMicroPepe extends GuiPepe {

    /** Registos do pipeline mostrados, pela ordem das etiquetas */
    private static final String[] REGISTOS = { "MPC", "RMI: RI", "RMI: PC", "ROP: BARR_A", "ROP: BARR_B",
            "ROP: IND_C", "ROP: MPC", "RSA: SAIDA_ALU", "RSA: FLAGS", "RSA: IND_C", "RSA: MPC", "REM" };

    protected ModuleMicroPepe cpu;

    protected AbstractTableModel microModel;

    protected PepeRoms roms;

    private JTable tMicro;

    private JCheckBox cbPipeline;

    /**
     * One field per entry of REGISTOS, at the same index as its label and as its value in the
     * array built by wake.
     */
    private JTextField[] tfPipe = new JTextField[REGISTOS.length];

    public GuiMicroPepe() {
        super(ModuleMicroPepe.class);
    }

    @Override
    public void setBaseElement(SElement base) throws GException {
        super.setBaseElement(base);
        // The cast comes after super.setBaseElement, and cpu is used later by the checkbox
        // listener, the table model and wake.
        cpu = (ModuleMicroPepe) base;

        microModel = new MicroCodeModel();
        tMicro = new JTable(microModel);
        tMicro.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        addPane("Microcódigo", new JScrollPane(tMicro));

        addPane("ROM de mapeamento", roms = new PepeRoms(cpu));

        JPanel pipe = new JPanel(new BorderLayout());
        cbPipeline = new JCheckBox("Pipeline (reinicia o processador)");
        cbPipeline.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Switching the pipeline mode and resetting the processor always happen together,
                // so a run never carries state from one mode into the other.
                if (cbPipeline.isSelected())
                    cpu.mpRB.setPipeline();
                else
                    cpu.mpRB.resetPipeline();
                resetCpu();
            }
        });
        pipe.add(cbPipeline, BorderLayout.NORTH);
        JPanel campos = new JPanel(new GridLayout(0, 2));
        for (int i = 0; i < REGISTOS.length; i++) {
            campos.add(new JLabel(REGISTOS[i]));
            // Four zeros match the four-digit width that wake writes into every field.
            campos.add(tfPipe[i] = new JTextField("0000"));
            tfPipe[i].setEditable(false);
        }
        pipe.add(campos, BorderLayout.CENTER);
        addPane("Pipeline", pipe);
    }

    @Override
    public void wake() {
        super.wake();
        if (cpu == null)
            return;
        cbPipeline.setSelected(cpu.mpRB.pipeline());
        // The order of this array must follow REGISTOS: for example, index 7 is rsa_saida_alu,
        // shown under "RSA: SAIDA_ALU".
        int[] v = { cpu.getMPC(), cpu.rmi_ri.get(), cpu.rmi_add.get(), cpu.rop_barr_a.get(), cpu.rop_barr_b.get(),
                cpu.rop_ind_c.get(), cpu.rop_mpc.get(), cpu.rsa_saida_alu.get(), cpu.rsa_flags.get(),
                cpu.rsa_ind_c.get(), cpu.rsa_mpc.get(), cpu.mpWR.getREM().get() };
        for (int i = 0; i < v.length; i++)
            tfPipe[i].setText(hex(v[i], 4));
        // Re-reads every row, then selects and scrolls to the row of the current micro-PC.
        microModel.fireTableDataChanged();
        tMicro.getSelectionModel().setSelectionInterval(cpu.getMPC(), cpu.getMPC());
        tMicro.scrollRectToVisible(tMicro.getCellRect(cpu.getMPC(), 0, true));
        roms.wake();
    }

    /** Hexadecimal em maiúsculas com zeros à esquerda até width dígitos */
    protected static String hex(int value, int width) {
        // Pads only, never truncates. For example, hex(10, 2) gives "a", then "A", then "0A",
        // while -1 gives all eight digits, FFFFFFFF.
        String text = Integer.toHexString(value).toUpperCase();
        while (text.length() < width)
            text = "0" + text;
        return text;
    }

    /**
     * Uma linha por microendereço: o endereço, o nome, a RTL e o valor de cada campo das duas
     * famílias.
     */
    protected class MicroCodeModel extends AbstractTableModel {

        public int getRowCount() {
            return PepeMicroCode.getSize();
        }

        public int getColumnCount() {
            // Three fixed columns come first, then the fields of family 0, then those of family 1.
            return 3 + PepeMicroCode.getNFields(0) + PepeMicroCode.getNFields(1);
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
            case 0:
                return "MPC";
            case 1:
                return "Nome";
            case 2:
                return "RTL";
            }
            // Maps a field column to its family and its index within that family. For example, if
            // family 0 has 5 fields, column 8 becomes 5, which is family 1, field 0.
            column -= 3;
            int family = column < PepeMicroCode.getNFields(0) ? 0 : 1;
            return PepeMicroCode.getFieldName(column - family * PepeMicroCode.getNFields(0), family);
        }

        public Object getValueAt(int row, int column) {
            // The microcode is read from cpu on each call, so the table always shows the module's
            // current contents.
            PepeMicroCode mcode = cpu.getMicrocode();
            switch (column) {
            case 0:
                return hex(row, 2);
            case 1:
                return mcode.getNamefor(row);
            case 2:
                return mcode.getRTLfor(row);
            }
            column -= 3;
            int family = column < PepeMicroCode.getNFields(0) ? 0 : 1;
            return mcode.getStringValue(row, column - family * PepeMicroCode.getNFields(0), family);
        }
    }
}
