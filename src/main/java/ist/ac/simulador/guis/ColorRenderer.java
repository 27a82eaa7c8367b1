package ist.ac.simulador.guis;

import java.awt.Color;
import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Paints the rows of a code table: coloredRows[0] holds the breakpoint rows and coloredRows[1]
 * the row of the current instruction, both keyed by Integer row. The tables are read at each
 * paint, so their owner only edits them and repaints.
 */
public class ColorRenderer extends DefaultTableCellRenderer {

    private static final Color BREAKPOINT = Color.PINK;
    private static final Color CURRENT_IP = Color.YELLOW;

    /**
     * The array itself is kept, so edits by the owner are seen at the next paint. Both tables must
     * be non-null.
     */
    private Hashtable[] coloredRows;

    public ColorRenderer(Hashtable[] coloredRows) {
        this.coloredRows = coloredRows;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // The colour set for the previous cell is dropped first, so plain rows get the table's.
        setBackground(null);
        // super fills in the text and the selection or table colours, which the marks below may
        // override.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The marks win over the selection, since a click on a row also toggles its breakpoint;
        // the current instruction wins over a breakpoint on the same row.
        Integer irow = new Integer(row);
        Color mark = coloredRows[1].containsKey(irow) ? CURRENT_IP
                : coloredRows[0].containsKey(irow) ? BREAKPOINT : null;
        if (mark != null) {
            setBackground(mark);
            // The selection foreground is swapped for the table's, so the text stays readable on
            // pink or yellow.
            setForeground(table.getForeground());
        }
        return this;
    }
}
