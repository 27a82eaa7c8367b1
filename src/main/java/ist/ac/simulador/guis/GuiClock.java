package ist.ac.simulador.guis;

import ist.ac.simulador.application.Gui;
import ist.ac.simulador.modules.ModuleClock;
import ist.ac.simulador.nucleo.RunningEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Window of a ModuleClock: Start (continuous), Pulse (one cycle) and Stop, with the period and
 * the number of cycles done.
 */
public class GuiClock extends Gui {

    /**
     * True while a refresh is queued on the Swing thread. A fast clock calls updateCycles once
     * per cycle; the refreshes are coalesced so the event queue is not flooded.
     */
    private final AtomicBoolean refreshPending = new AtomicBoolean(false);

    /** Creates new form GuiClock */
    public GuiClock() {
        super(ModuleClock.class);
        initComponents();
    }

    /** Called by the module at the end of every cycle. */
    public void updateCycles() {
        refresh();
    }

    /** Called by the module when its period changes (and on reset). */
    public void updatePeriod() {
        refresh();
    }

    /** Called by the module when it stops. */
    public void update() {
        refresh();
    }

    /**
     * Queues one refresh of the window, unless one is already queued. Safe from any thread.
     */
    private void refresh() {
        // Only the caller that flips the flag from false to true queues a refresh. Calls made
        // while one is pending do nothing, because that pending refresh will read the newer state
        // anyway.
        if (refreshPending.compareAndSet(false, true)) {
            new updateMsg().execute();
        }
    }

    /**
     * Refresh of the window on the Swing thread; it reads the module state when it runs, so it
     * always shows the latest values.
     */
    class updateMsg extends RunningEvent {
        public void execute() {
            // execute does not run the event here; it queues it on the Swing thread.
            SwingUtilities.invokeLater(this);
        }

        protected void perform() {
            // The flag is cleared before the state is read. A change made while wake runs then
            // queues a fresh refresh instead of being lost.
            refreshPending.set(false);
            wake();
        }
    }

    /**
     * Shows the module state: period, cycles, and which buttons apply. Must run on the Swing
     * thread.
     */
    public void wake() {
        // element is null when the window is not bound to a module, as in main.
        ModuleClock clock = (ModuleClock) element;
        if (clock == null) {
            return;
        }
        period.setText(Integer.toString(clock.getPeriod()));
        cycles.setText(Integer.toString(clock.getCycles()));
        startButton.setEnabled(!clock.getRunning());
        // Pulse is off while a cycle is under way, and Stop stays on until that cycle ends, even
        // after running has stopped.
        pulseButton.setEnabled(!clock.getClocking());
        stopButton.setEnabled(clock.getRunning() || clock.getClocking());
    }

    /**
     * The clock schedules its edges on the simulator time, so the buttons only act once the
     * module belongs to a simulation.
     */
    private ModuleClock getClock() {
        // Returns null after a beep when there is no module or no simulator, and each button then
        // ignores the click.
        if (element == null || element.getSimulator() == null) {
            getToolkit().beep();
            return null;
        }
        return (ModuleClock) element;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        startButton = new JButton();
        pulseButton = new JButton();
        stopButton = new JButton();
        periodLabel = new JLabel();
        period = new JTextField();
        cyclesLabel = new JLabel();
        cycles = new JTextField();

        // The window is fixed in size, so it keeps the size computed by pack.
        setResizable(false);

        startButton.setText("Start");
        startButton.setToolTipText("Generate clock cycles continuously");
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ModuleClock clock = getClock();
                if (clock != null) {
                    clock.start();
                    // Refreshing here updates the buttons at once instead of waiting for the end
                    // of the first cycle.
                    refresh();
                }
            }
        });

        pulseButton.setText("Pulse");
        pulseButton.setToolTipText("Generate a single clock cycle");
        pulseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ModuleClock clock = getClock();
                if (clock != null) {
                    clock.oneShot();
                    refresh();
                }
            }
        });

        stopButton.setText("Stop");
        stopButton.setToolTipText("Stop generating clock cycles");
        // Stop starts disabled; from then on wake sets it from the clock state.
        stopButton.setEnabled(false);
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ModuleClock clock = getClock();
                if (clock != null) {
                    // the cycle under way finishes at 0; it also refreshes us.
                    clock.stopRunning();
                }
            }
        });

        periodLabel.setText("Period");
        period.setEditable(false);
        period.setHorizontalAlignment(JTextField.RIGHT);
        period.setColumns(8);

        cyclesLabel.setText("Cycles");
        cycles.setEditable(false);
        cycles.setHorizontalAlignment(JTextField.RIGHT);
        cycles.setColumns(8);
        // Cycles shows 0 until the first refresh reads the module.
        cycles.setText("0");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(startButton)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pulseButton)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(stopButton))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(periodLabel)
                            .add(cyclesLabel))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(period, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(cycles, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // The three buttons share one width, that of the widest.
        layout.linkSize(new java.awt.Component[] {startButton, pulseButton, stopButton}, GroupLayout.HORIZONTAL);
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(startButton)
                    .add(pulseButton)
                    .add(stopButton))
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(periodLabel)
                    .add(period, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(cyclesLabel)
                    .add(cycles, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // This opens a window with no module, so wake returns early and every button only beeps.
        new GuiClock().setVisible(true);
    }

    // Variables declaration - do not modify
    private JButton startButton;
    private JButton pulseButton;
    private JButton stopButton;
    private JLabel periodLabel;
    private JTextField period;
    private JLabel cyclesLabel;
    private JTextField cycles;
    // End of variables declaration
}
