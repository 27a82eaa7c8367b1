package ist.ac.simulador.guis;

import ist.ac.simulador.application.GException;
import ist.ac.simulador.application.Gui;
import ist.ac.simulador.modules.ModulePixelScreen;
import ist.ac.simulador.nucleo.RunningEvent;
import ist.ac.simulador.nucleo.SElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.layout.GroupLayout;

/**
 * Window of a ModulePixelScreen. Every bit of the memory is a pixel: the screen has
 * getBytesByRow() bytes per row, each byte 8 pixels with its most significant bit on the left,
 * and as many rows as the 2^getAddressBits() bytes fill.
 */
public class GuiPixelScreen extends Gui {

    private static final int ON = Color.BLACK.getRGB();
    private static final int OFF = Color.WHITE.getRGB();
    /** Largest side, in screen pixels, of the window's initial drawing */
    private static final int MAX_SIDE = 512;

    /** One image pixel per screen pixel, drawn scaled */
    private BufferedImage image = null;
    private int bytesByRow = 1;
    private int nBytes = 0;

    /** Creates new form GuiPixelScreen */
    public GuiPixelScreen() {
        super(ModulePixelScreen.class);
        initComponents();
    }

    @Override
    public void setBaseElement(SElement e) throws GException {
        // The module builds a new window whenever its geometry changes, so the geometry is read
        // only here.
        super.setBaseElement(e);
        if (element == null) {
            return;
        }
        ModulePixelScreen module = (ModulePixelScreen) element;
        // At least 1, so the divisions by bytesByRow in the height and in drawByte never divide by
        // zero.
        bytesByRow = Math.max(1, module.getBytesByRow());
        // Size of the memory in bytes; 7 address bits give 128 bytes.
        nBytes = 1 << module.getAddressBits();
        int width = 8 * bytesByRow;
        // Rounds up so a partial last row still gets a line: 128 bytes at 2 per row give 64 rows,
        // 5 bytes at 2 per row give 3.
        int height = (nBytes + bytesByRow - 1) / bytesByRow;
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Runs after image and nBytes are set, because it draws the whole memory into the new
        // image.
        wake();
        // Whole scale from 1 to 16 that keeps the longer side within MAX_SIDE: a 16x64 image gives
        // 512 / 64 = 8, a 128x512 panel.
        int scale = Math.max(1, Math.min(16, MAX_SIDE / Math.max(width, height)));
        screen.setPreferredSize(new Dimension(width * scale, height * scale));
        screen.invalidate();
        pack();
    }

    /**
     * Clears the screen; the module has cleared its memory.
     */
    @Override
    public void reset() {
        super.reset();
        if (image != null) {
            Graphics g = image.getGraphics();
            g.setColor(new Color(OFF));
            // White everywhere, the same as a memory of zeros.
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
        }
        screen.repaint();
    }

    /**
     * Redraws the whole screen from the module memory.
     */
    @Override
    public void wake() {
        for (int address = 0; address < nBytes; address++) {
            long value = ((ModulePixelScreen) element).getValueAt(address);
            // A negative value draws as all pixels off; drawByte only looks at bits 7 to 0.
            drawByte(address, value < 0 ? 0 : (int) value, 0xFF);
        }
        screen.repaint();
    }

    /**
     * Draws the pixels of one byte selected by mask; bit 7 is the leftmost.
     */
    private void drawByte(int address, int data, int mask) {
        // Out-of-range addresses, and writes before any geometry is set, are ignored.
        if (image == null || address < 0 || address >= nBytes) {
            return;
        }
        // With 2 bytes per row, address 5 is row 2, pixels 8 to 15.
        int x = (address % bytesByRow) * 8;
        int y = address / bytesByRow;
        for (int bit = 7; bit >= 0; bit--, x++) {
            // Pixels of bits outside mask keep their colour, so only changed bits are redrawn.
            if ((mask & (1 << bit)) != 0) {
                image.setRGB(x, y, (data & (1 << bit)) != 0 ? ON : OFF);
            }
        }
    }

    /**
     * A write of one or two bytes, drawn on the Swing thread. The first byte, at address, is the
     * most significant one of data.
     */
    class updateMsg extends RunningEvent {
        private int address, data, mask, size;

        public updateMsg(int address, int data, int mask, int size) {
            this.address = address;
            this.data = data;
            this.mask = mask;
            this.size = size;
        }

        public void execute() {
            // The simulation calls execute; the image is then changed only on the Swing thread.
            SwingUtilities.invokeLater(this);
        }

        protected void perform() {
            for (int i = 0; i < size; i++) {
                // The first byte takes the high bits: for a word, address gets bits 15 to 8 and
                // address + 1 gets bits 7 to 0.
                int shift = 8 * (size - 1 - i);
                drawByte(address + i, (data >> shift) & 0xFF, (mask >> shift) & 0xFF);
            }
            screen.repaint();
        }
    }

    /**
     * @param changedMask bits of the byte that changed
     */
    public RunningEvent getUpdateByteMsg(int address, int data, int changedMask) {
        return new updateMsg(address, data, changedMask, 1);
    }

    /**
     * @param address even address of the high byte of data16; the low byte is at address + 1
     * @param changedMask16 bits of the word that changed
     */
    public RunningEvent getUpdateWordMsg(int address, int data16, int changedMask16) {
        return new updateMsg(address, data16, changedMask16, 2);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        screen = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (image != null) {
                    // The largest whole scale that fits keeps every pixel square.
                    int w = image.getWidth(), h = image.getHeight();
                    // A 16x64 image in a 300x300 panel gets min(18, 4) = 4; in a smaller panel it
                    // stays at scale 1 and is clipped.
                    int scale = Math.max(1, Math.min(getWidth() / w, getHeight() / h));
                    g.drawImage(image, 0, 0, w * scale, h * scale, null);
                }
            }
        };

        screen.setBackground(Color.LIGHT_GRAY);
        screen.setPreferredSize(new Dimension(128, 128));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(screen, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(screen, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Opens the window of a screen of 2 bytes per row and 2^7 bytes.
     *
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        ((Gui) new ModulePixelScreen("", "2x7@2").getGUI()).setVisible(true);
    }

    // Variables declaration - do not modify
    private JPanel screen;
    // End of variables declaration
}
