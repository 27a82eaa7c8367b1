package ist.ac.simulador.guis.MicroPepe;

import ist.ac.simulador.modules.MicroPepe.PepeMappingMem;

import javax.swing.table.AbstractTableModel;

/**
 * Modelo da tabela da ROM de mapeamento: uma linha por codop (os 8 bits altos da instrução), com a
 * microrotina para onde o codop é mapeado e o comentário da linha.
 */
public class MappingMemModel extends AbstractTableModel {

    private static final String[] COLUNAS = { "Codop", "Microrotina", "Comentário" };

    protected PepeMappingMem mapMem;

    public MappingMemModel(PepeMappingMem mapMem) {
        this.mapMem = mapMem;
    }

    public int getRowCount() {
        return mapMem.getSize();
    }

    public int getColumnCount() {
        return COLUNAS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUNAS[column];
    }

    public Object getValueAt(int row, int column) {
        switch (column) {
        case 0:
            // Two hex digits for the first 256 codops: row 10 shows "0A", row 31 shows "1F".
            return (row < 0x10 ? "0" : "") + Integer.toHexString(row).toUpperCase();
        case 1:
            return mapMem.getStringAt(row);
        }
        String comentario = mapMem.getCommentFor(row);
        // A row with no comment shows an empty cell.
        return comentario == null ? "" : comentario.trim();
    }
}
