/*
 * Drives the window of a four-floor elevator model, translating between Swing widgets and the
 * integer bit words exchanged with ModuleElevador. Button presses and door-label clicks set or
 * clear bits in the module's out state (call buttons, cabin buttons, floor sensors). Each data
 * word from the module arrives through getUpdateMsg as an updateMsg, which repaints button states,
 * the floor indicator, the direction display and the doors. Cabin travel is simulated by a chain
 * of delayed events: starting the motor hands a levelReached to the module, reaching a floor sets
 * its sensor bit and, while the motor runs, hands over a levelExit, which queues the next
 * levelReached. motorState, lastPiso and betweenPisos are shared by these events and the click
 * handlers, and delayedEvent holds the single pending event so disableEvent can cancel it on stop,
 * jump or reset.
 */
package ist.ac.simulador.guis;

import ist.ac.simulador.application.Gui;
import ist.ac.simulador.modules.ModuleElevador;
import ist.ac.simulador.nucleo.RunningEvent;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Interface para o modelo do elevador
 *
 * @see ModuleElevador class
 */
public class GuiElevador extends Gui {

    /**
     * Bits this window writes into the module's out state: hall call buttons at bits 1–6 (down
     * calls for floors 1–3, up calls for floors 0–2), cabin buttons for floors 0–3 at bits 8–11,
     * and floor sensors for floors 0–3 at bits 12–15.
     */
    private final int BC_P1_DESCER = 1 << 1;
    private final int BC_P2_DESCER = 1 << 2;
    private final int BC_P3_DESCER = 1 << 3;
    private final int BC_P0_SUBIR  = 1 << 4;
    private final int BC_P1_SUBIR  = 1 << 5;
    private final int BC_P2_SUBIR  = 1 << 6;
    private final int BE_P0        = 1 << 8;
    private final int BE_P1        = 1 << 9;
    private final int BE_P2        = 1 << 10;
    private final int BE_P3        = 1 << 11;
    private final int SENSOR_P0    = 1 << 12;
    private final int SENSOR_P1    = 1 << 13;
    private final int SENSOR_P2    = 1 << 14;
    private final int SENSOR_P3    = 1 << 15;
    /**
     * A floor's sensor bit is 1 << (piso + SENSORBASE); for floor 2 that is 1 << 14, the same
     * value as SENSOR_P2. SENSORMASK is 0xf000 and covers all four sensors, so one AND with its
     * complement clears every sensor at once.
     */
    private final int SENSORBASE   = 12;
    private final int SENSORMASK   = 0xf << SENSORBASE;

    /**
     * Layout of the data word read by updateMsg: the button-state bits sit at the same positions
     * 1–6 and 8–11 as the BC_/BE_ bits, which is why updateMsg tests the word with those names;
     * bits 12–13 carry the motor command, bits 14–15 the floor to display and bit 0 the door.
     */
    private final int L_BC_P1_DESCER = 1 << 1;
    private final int L_BC_P2_DESCER = 1 << 2;
    private final int L_BC_P3_DESCER = 1 << 3;
    private final int L_BC_P0_SUBIR  = 1 << 4;
    private final int L_BC_P1_SUBIR  = 1 << 5;
    private final int L_BC_P2_SUBIR  = 1 << 6;
    private final int L_BE_P0        = 1 << 8;
    private final int L_BE_P1        = 1 << 9;
    private final int L_BE_P2        = 1 << 10;
    private final int L_BE_P3        = 1 << 11;
    private final int MOTOR_UP       = 1 << 12;
    private final int MOTOR_DOWN     = 1 << 13;
    /**
     * MOTOR_MASK is 0x3000; a word with both motor bits set matches neither direction in updateMsg
     * and is handled like a stop.
     */
    private final int MOTOR_MASK     = (MOTOR_UP | MOTOR_DOWN);
    /**
     * Bits 14–15 hold the displayed floor: for a word containing 0x8000, (0x8000 & 0xc000) >> 14 =
     * 2, which is the index used into iconsPisos.
     */
    private final int INDICADOR_PISO_MASK = 0xc000;
    private final int INDICADOR_PISO_BASE = 14;
    /**
     * Bit 0 of the data word: set means the door of floor lastPiso must be shown open.
     */
    private final int PORTA_ABERTA = 1;

    /**
     * Out state sent to the module on reset; MOTOR_UP is 1 << 12, the same bit as SENSOR_P0, so
     * reset publishes a word with only the floor 0 sensor bit set.
     */
    private int estadoBotoes;
    /**
     * NOPISO (0) while stopped, otherwise MOTOR_UP or MOTOR_DOWN. updateMsg only starts a trip
     * when this is NOPISO, so repeated motor words during a trip schedule nothing new.
     */
    private int motorState;
    /**
     * Index 0–3 of the floor last reached; it indexes portas, and levelExit clears this floor's
     * sensor bit when the cabin leaves it.
     */
    private int lastPiso;
    /**
     * Values of betweenPisos: ACIMA means the cabin is above lastPiso between floors, ABAIXO below
     * it, and NOPISO (0) that it stands at lastPiso.
     */
    private final int ACIMA = 1;
    private final int ABAIXO = -1;
    private final int NOPISO = 0;
    /**
     * Lets a reversal in mid-travel head back to lastPiso instead of on to the next floor, and
     * lets the top and bottom checks tell a cabin at floor 3 or 0 from one just beyond it.
     */
    private int betweenPisos;

    /**
     * One icon per floor index, loaded in the constructor; an entry stays null when its resource
     * is not found.
     */
    private Icon[] iconsPisos;
    /**
     * Door labels by floor index; an enabled label is drawn as an open door, a disabled one shows
     * its disabled icon as a closed door.
     */
    private JLabel[] portas;

    /**
     * The levelReached or levelExit last handed to the module, kept so disableEvent can cancel it;
     * null when nothing is pending.
     */
    private RunningEvent delayedEvent = null;
    
    /** Creates new form GuiElevador */
    public GuiElevador() {
	super(ModuleElevador.class);
        // Widgets must exist before reset writes to them, so initComponents runs first and reset
        // runs last.
        initComponents();
	estadoBotoes = MOTOR_UP; // starts at level 0
	iconsPisos = new Icon[4];
	// Icons are looked up through the system class loader; a missing file leaves its slot null
	// instead of throwing.
	java.net.URL iconURL = ClassLoader.getSystemResource("images/number2_00.gif");
	if(iconURL != null)
	    iconsPisos[0] = new ImageIcon(iconURL);
	iconURL = ClassLoader.getSystemResource("images/number2_01.gif");
	if(iconURL != null)
	    iconsPisos[1] = new ImageIcon(iconURL);
	iconURL = ClassLoader.getSystemResource("images/number2_02.gif");
	if(iconURL != null)
	    iconsPisos[2] = new ImageIcon(iconURL);
	iconURL = ClassLoader.getSystemResource("images/number2_03.gif");
	if(iconURL != null)
	    iconsPisos[3] = new ImageIcon(iconURL);
	// Floor index to door label: floor 0 is jLabel14, 1 is jLabel13, 2 is jLabel11 and 3 is
	// jLabel12, matching the number labels on their panels.
	portas = new JLabel[4];
	portas[0] = jLabel14;
	portas[1] = jLabel13;
	portas[2] = jLabel11;
	portas[3] = jLabel12;
	// Puts widgets and state into the starting position: cabin stopped at floor 0 with its door
	// open.
	reset();
    }

    /**
     * Returns to the start: cabin stopped at floor 0 with its door shown open, no call or cabin
     * button lit, indicator at 0, direction hidden, then republishes estadoBotoes to the module.
     */
    public void reset(){
	super.reset();
	// Cancelling first keeps a pending levelReached or levelExit from firing after the state below
	// has been rewritten.
	disableEvent();
	estadoBotoes = MOTOR_UP;
	motorState = 0;
	lastPiso = NOPISO;
	betweenPisos = NOPISO;
	
	//reset da GUI
	jButton2.setSelected(false);
	jButton4.setSelected(false);
	jButton5.setSelected(false);
	jButton7.setSelected(false);
	jButton8.setSelected(false);
	jButton10.setSelected(false);
	jLabel11.setEnabled(false);
	jLabel12.setEnabled(false);
	jLabel13.setEnabled(false);
	// Only floor 0's door is enabled, matching lastPiso = 0.
	jLabel14.setEnabled(true);
	jLabel5.setEnabled(false);
	// NOPISO is 0, so this shows the floor 0 icon.
	jLabel6.setIcon(iconsPisos[NOPISO]);
	jButton11.setEnabled(false);
	// reset dos botoes do painel
	jButton16.setBackground(Color.lightGray);
	jButton15.setBackground(Color.lightGray);
	jButton14.setBackground(Color.lightGray);
	jButton13.setBackground(Color.lightGray);
	// element may still be null while the constructor runs, so the out state is only sent once a
	// module is attached.
	if(element != null)
	    ((ModuleElevador)element).setOutState(estadoBotoes);
    }

    /**
     * Carries one data word from the module and applies all of it to the window in one pass: call
     * buttons, cabin-button colours, floor indicator, motor start or stop, and door state.
     */
    class updateMsg extends RunningEvent{
	int data;
	public void execute(){
	    // Queues the event itself with SwingUtilities.invokeLater, so the widget and state changes
	    // run on the Swing event thread rather than in the caller's thread.
	    SwingUtilities.invokeLater(this);
	}

	protected void perform(){
	    // Down calls for floors 1–3 and up calls for floors 0–2 show selected exactly while their
	    // bit is set.
	    jButton8.setSelected((data & BC_P1_DESCER) != 0 );
	    jButton5.setSelected((data & BC_P2_DESCER) != 0 );
	    jButton2.setSelected((data & BC_P3_DESCER) != 0 );
	    jButton10.setSelected((data & BC_P0_SUBIR) != 0 );
	    jButton7.setSelected((data & BC_P1_SUBIR) != 0 );
	    jButton4.setSelected((data & BC_P2_SUBIR) != 0 );
	    // Cabin buttons turn yellow while their bit is set and return to light gray when it
	    // clears.
	    if((data & BE_P0) == 0)
		jButton16.setBackground(Color.lightGray);
	    else
		jButton16.setBackground(Color.yellow);
	    if((data & BE_P1) == 0)
		jButton15.setBackground(Color.lightGray);
	    else
		jButton15.setBackground(Color.yellow);
	    if((data & BE_P2) == 0)
		jButton14.setBackground(Color.lightGray);
	    else
		jButton14.setBackground(Color.yellow);
	    if((data & BE_P3) == 0)
		jButton13.setBackground(Color.lightGray);
	    else
		jButton13.setBackground(Color.yellow);
	    int npiso = (data & INDICADOR_PISO_MASK) >> INDICADOR_PISO_BASE;
	    jLabel6.setIcon(iconsPisos[npiso]);
	    // Motor starts are edge-triggered on motorState: only the first up word after a stop
	    // starts a trip.
	    if((data & MOTOR_MASK) == MOTOR_UP){ // up
		if(motorState == NOPISO){
		    // At floor 3 and not below it there is no floor above, so only a warning is reported
		    // and motorState stays NOPISO; each further up word repeats the warning.
		    if(lastPiso > 2 && betweenPisos != ABAIXO){ // bateu no topo
			reportMsg("O Elevador bateu no topo");
		    } else { // arranque para cima
			jButton11.setSelected(true);
			// The direction button is enabled and selected for up; the down branch enables it
			// deselected.
			jButton11.setEnabled(true);
			motorState = MOTOR_UP;
			int nextPiso;
			// If the cabin was between lastPiso and the floor below, going up returns to lastPiso;
			// otherwise it heads for lastPiso + 1. Example: lastPiso 1 at the floor gives nextPiso
			// 2 and betweenPisos ACIMA.
			if(betweenPisos == ABAIXO)
			    nextPiso = lastPiso;
			else{
			    nextPiso = lastPiso + 1;
			    betweenPisos = ACIMA;
			}
			// Lights the between-floors label, clears every sensor bit because the cabin has left
			// its floor, then hands the module a levelReached for the target and keeps it in
			// delayedEvent.
			jLabel5.setEnabled(true);
			((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() & (~SENSORMASK));
			((ModuleElevador)element).setDelayedSensor(delayedEvent = new levelReached(nextPiso));
		    }
		}
	    } else if((data & MOTOR_MASK) == MOTOR_DOWN){ // down
		if(motorState == NOPISO){
		    // Mirror of the up case: at floor 0 and not above it there is no floor below, so only
		    // a warning is reported.
		    if(lastPiso < 1 && betweenPisos != ACIMA){ // bateu no fundo
			reportMsg("O Elevador bateu no fundo");
		    } else { // arranque para baixo
			jButton11.setSelected(false);
			jButton11.setEnabled(true);
			motorState = MOTOR_DOWN;
			int nextPiso;
			// Reversing from above lastPiso returns to lastPiso; otherwise the target is lastPiso
			// - 1, for example lastPiso 3 gives 2 with betweenPisos ABAIXO.
			if(betweenPisos == ACIMA)
			    nextPiso = lastPiso;
			else{
			    nextPiso = lastPiso - 1;
			    betweenPisos = ABAIXO;
			}
			jLabel5.setEnabled(true);
			((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() & (~SENSORMASK));
			((ModuleElevador)element).setDelayedSensor(delayedEvent = new levelReached(nextPiso));
		    }
		}
	    } else if(motorState != NOPISO){// paragem
		// Any other motor value (neither bit, or both) while moving ends the trip: the direction
		// display is hidden and the pending sensor event is cancelled, so the cabin stays where it
		// is, possibly between floors.
		jButton11.setEnabled(false);
		disableEvent();
		motorState = NOPISO;
	    }
	    // Door changes are found by comparing bit 0 with the label of floor lastPiso; opening
	    // starts the module's real-time clock and closing stops it, each only on an actual change.
	    boolean lastDoorState = portas[lastPiso].isEnabled();
	    if(lastDoorState && (data & PORTA_ABERTA) == 0){  // porta fechou
		portas[lastPiso].setEnabled(false);
		((ModuleElevador)element).stopRTClock();
	    } else if(!lastDoorState && (data & PORTA_ABERTA) != 0 ){ // porta abriu
		portas[lastPiso].setEnabled(true);
		((ModuleElevador)element).startRTClock();
	    }
	    // Checked on every word: a door bit set while betweenPisos is not NOPISO raises the danger
	    // message.
	    if(betweenPisos != NOPISO && (data & PORTA_ABERTA) != 0 )
		reportMsg("PERIGO !!! Porta do piso aberta sem o elevador no piso");
	}
	
	public updateMsg(int data){
	    this.data = data;
	}
    }

    /**
     * Fires when the cabin reaches floor piso: records it, leaves the between-floors state and
     * sets that floor's sensor bit, e.g. piso 3 sets 1 << 15, which is SENSOR_P3.
     */
    class levelReached extends RunningEvent{
	int piso;

	public levelReached(int piso){
	    this.piso = piso;
	}
	
	public void execute(){
	    SwingUtilities.invokeLater(this);
	}

	protected void perform(){
	    lastPiso = piso;
	    betweenPisos = NOPISO;
	    jLabel5.setEnabled(false);
	    int sensores = ((ModuleElevador)element).getOutState() | (1 << (piso + SENSORBASE));
	    ((ModuleElevador)element).setOutState(sensores);
	    // With the motor still running the cabin passes this floor, so a levelExit is handed over
	    // through resetDelayedSensor to clear the sensor and continue the trip.
	    if(motorState != NOPISO)
		((ModuleElevador)element).resetDelayedSensor(delayedEvent = new levelExit());
	}
    }

    /**
     * Fires when the cabin moves away from lastPiso: picks the next floor in the current
     * direction, queues a levelReached for it, and clears lastPiso's sensor bit.
     */
    class levelExit extends RunningEvent{
	public void execute(){
	    SwingUtilities.invokeLater(this);
	}

	protected void perform(){
	    if(motorState == MOTOR_UP){
		// Leaving floor 3 upward has nowhere to go, so only a warning is reported and no further
		// event is queued; motorState stays MOTOR_UP.
		if(lastPiso > 2){ // bateu no topo
		    reportMsg("O Elevador bateu no topo");
		} else {
		    betweenPisos = ACIMA;
		    jLabel5.setEnabled(true);
		    ((ModuleElevador)element).setDelayedSensor(delayedEvent = new levelReached(lastPiso + 1));
		}
	    } else if(motorState == MOTOR_DOWN){
		// Likewise, leaving floor 0 downward only reports a warning and queues nothing.
		if(lastPiso < 1){ // bateu no fundo
		    reportMsg("O Elevador bateu no fundo");
		} else { 
		    betweenPisos = ABAIXO;
		    jLabel5.setEnabled(true);
		    ((ModuleElevador)element).setDelayedSensor(delayedEvent = new levelReached(lastPiso - 1));
		}
	    }
	    // Cleared in every branch, the warning ones included; e.g. lastPiso 1 clears 1 << 13,
	    // which is SENSOR_P1.
	    int sensores = ((ModuleElevador)element).getOutState() & (~(1 << (lastPiso + SENSORBASE)));
	    ((ModuleElevador)element).setOutState(sensores);
	}

    }
    
    /**
     * Wraps a module data word in an updateMsg; nothing on screen changes until that event is
     * executed and its queued work runs.
     */
    public RunningEvent getUpdateMsg(int data){
	return new updateMsg(data);
    }
    
    /**
     * Cancels the pending sensor event, if any, and forgets it; a second call with nothing pending
     * does nothing.
     */
    public void disableEvent(){
	if(delayedEvent == null)
	    return;
	delayedEvent.disable();
	delayedEvent = null;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the FormEditor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel8 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jButton2 = new javax.swing.JButton();
        jLabel12 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jButton4 = new javax.swing.JButton();
        jButton5 = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();
        jButton7 = new javax.swing.JButton();
        jButton8 = new javax.swing.JButton();
        jLabel3 = new javax.swing.JLabel();
        jLabel13 = new javax.swing.JLabel();
        jPanel6 = new javax.swing.JPanel();
        jButton10 = new javax.swing.JButton();
        jLabel4 = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();
        jPanel7 = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        jPanel9 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jLabel6 = new javax.swing.JLabel();
        jButton11 = new javax.swing.JButton();
        jButton17 = new javax.swing.JButton();
        jButton13 = new javax.swing.JButton();
        jButton14 = new javax.swing.JButton();
        jButton15 = new javax.swing.JButton();
        jButton16 = new javax.swing.JButton();

        // Closing the window only hides it, through exitForm.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        jPanel8.setLayout(new java.awt.BorderLayout());

        // Four rows filled in add order, so the floor panels appear top to bottom as 3, 2, 1, 0.
        jPanel5.setLayout(new java.awt.GridLayout(4, 1));

        jPanel5.setPreferredSize(new java.awt.Dimension(140, 340));
        // AbsoluteLayout from the NetBeans awtextra library places each child at the fixed
        // position given in its AbsoluteConstraints.
        jPanel3.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel3.setMaximumSize(new java.awt.Dimension(132, 85));
        jLabel1.setFont(new java.awt.Font("Dialog", 1, 14));
        jLabel1.setText("3");
        jLabel1.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.RAISED));
        jPanel3.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(120, 10, -1, -1));

        // Call buttons show a second icon while selected, which updateMsg drives from the module's
        // data word.
        jButton2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/arrw04b.gif")));
        jButton2.setPreferredSize(new java.awt.Dimension(19, 22));
        jButton2.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/images/arrw08a.gif")));
        // Press and release, not clicks, drive the request bit, so it stays set only while the
        // button is held down.
        jButton2.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jButton2MousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jButton2MouseReleased(evt);
            }
        });

        jPanel3.add(jButton2, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 20, -1));

        jLabel12.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel12.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/elevator1a.gif")));
        jLabel12.setAlignmentX(0.5F);
        jLabel12.setBorder(new javax.swing.border.EtchedBorder());
        // The disabled icon is how a closed door looks; updateMsg and the door click handlers
        // toggle enabled to open and close it.
        jLabel12.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/images/elevator1b.gif")));
        jLabel12.setMinimumSize(new java.awt.Dimension(40, 40));
        jLabel12.setEnabled(false);
        // Clicking a door label moves the cabin straight to that floor.
        jLabel12.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel12MouseClicked(evt);
            }
        });

        jPanel3.add(jLabel12, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 5, 80, 80));

        jPanel5.add(jPanel3);

        jPanel2.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel2.setMaximumSize(new java.awt.Dimension(132, 85));
        jButton4.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/arrw04c.gif")));
        jButton4.setPreferredSize(new java.awt.Dimension(19, 22));
        jButton4.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/images/arrw08b.gif")));
        jButton4.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jButton4MousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jButton4MouseReleased(evt);
            }
        });

        jPanel2.add(jButton4, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, 20, -1));

        jButton5.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/arrw04b.gif")));
        jButton5.setPreferredSize(new java.awt.Dimension(19, 22));
        jButton5.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/images/arrw08a.gif")));
        jButton5.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jButton5MousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jButton5MouseReleased(evt);
            }
        });

        jPanel2.add(jButton5, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 20, -1));

        jLabel2.setFont(new java.awt.Font("Dialog", 1, 14));
        jLabel2.setText("2");
        jLabel2.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.RAISED));
        jPanel2.add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(120, 10, -1, -1));

        jLabel11.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel11.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/elevator1a.gif")));
        jLabel11.setAlignmentX(0.5F);
        jLabel11.setBorder(new javax.swing.border.EtchedBorder());
        jLabel11.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/images/elevator1b.gif")));
        jLabel11.setMinimumSize(new java.awt.Dimension(40, 40));
        jLabel11.setEnabled(false);
        jLabel11.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel11MouseClicked(evt);
            }
        });

        jPanel2.add(jLabel11, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 5, 80, 80));

        jPanel5.add(jPanel2);

        jPanel4.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel4.setMaximumSize(new java.awt.Dimension(132, 85));
        jButton7.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/arrw04c.gif")));
        jButton7.setPreferredSize(new java.awt.Dimension(19, 22));
        jButton7.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/images/arrw08b.gif")));
        jButton7.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jButton7MousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jButton7MouseReleased(evt);
            }
        });

        jPanel4.add(jButton7, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 30, 20, -1));

        jButton8.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/arrw04b.gif")));
        jButton8.setPreferredSize(new java.awt.Dimension(19, 22));
        jButton8.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/images/arrw08a.gif")));
        jButton8.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jButton8MousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jButton8MouseReleased(evt);
            }
        });

        jPanel4.add(jButton8, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 50, 20, -1));

        jLabel3.setFont(new java.awt.Font("Dialog", 1, 14));
        jLabel3.setText("1");
        jLabel3.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.RAISED));
        jPanel4.add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(120, 10, -1, -1));

        jLabel13.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel13.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/elevator1a.gif")));
        jLabel13.setAlignmentX(0.5F);
        jLabel13.setBorder(new javax.swing.border.EtchedBorder());
        jLabel13.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/images/elevator1b.gif")));
        jLabel13.setMinimumSize(new java.awt.Dimension(40, 40));
        jLabel13.setEnabled(false);
        jLabel13.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel13MouseClicked(evt);
            }
        });

        jPanel4.add(jLabel13, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 5, 80, 80));

        jPanel5.add(jPanel4);

        jPanel6.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel6.setMaximumSize(new java.awt.Dimension(132, 85));
        jButton10.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/arrw04c.gif")));
        jButton10.setPreferredSize(new java.awt.Dimension(19, 22));
        jButton10.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/images/arrw08b.gif")));
        jButton10.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jButton10MousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jButton10MouseReleased(evt);
            }
        });

        jPanel6.add(jButton10, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, 20, -1));

        jLabel4.setFont(new java.awt.Font("Dialog", 1, 14));
        jLabel4.setText("0");
        jLabel4.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.RAISED));
        jPanel6.add(jLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(120, 10, -1, -1));

        jLabel14.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel14.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/elevator1a.gif")));
        jLabel14.setAlignmentX(0.5F);
        jLabel14.setBorder(new javax.swing.border.EtchedBorder());
        jLabel14.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/images/elevator1b.gif")));
        jLabel14.setMinimumSize(new java.awt.Dimension(40, 40));
        // Unlike the other doors, floor 0's label starts enabled, i.e. open.
        jLabel14.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel14MouseClicked(evt);
            }
        });

        jPanel6.add(jLabel14, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 5, 80, 80));

        jPanel5.add(jPanel6);

        jPanel8.add(jPanel5, java.awt.BorderLayout.NORTH);

        jPanel7.setMinimumSize(new java.awt.Dimension(50, 34));
        jPanel7.setPreferredSize(new java.awt.Dimension(50, 34));
        jLabel5.setFont(new java.awt.Font("Dialog", 0, 18));
        jLabel5.setForeground(java.awt.Color.red);
        // Lit while the cabin is between floors and dimmed when a floor is reached.
        jLabel5.setText("Entre Pisos");
        jLabel5.setBorder(new javax.swing.border.EtchedBorder());
        jLabel5.setEnabled(false);
        jPanel7.add(jLabel5);

        jPanel8.add(jPanel7, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel8, java.awt.BorderLayout.WEST);

        jPanel9.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel9.setBackground(new java.awt.Color(51, 0, 51));
        jPanel9.setPreferredSize(new java.awt.Dimension(80, 260));
        // Seven rows: floor display, direction, stop, then cabin buttons 3 down to 0.
        jPanel1.setLayout(new java.awt.GridLayout(7, 1));

        jPanel1.setMaximumSize(new java.awt.Dimension(200, 85));
        jPanel1.setPreferredSize(new java.awt.Dimension(50, 250));
        jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/number2_00.gif")));
        jLabel6.setMinimumSize(new java.awt.Dimension(40, 40));
        jLabel6.setPreferredSize(new java.awt.Dimension(40, 40));
        jPanel1.add(jLabel6);

        jButton11.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/arrw08a-big.gif")));
        // Blank disabled icons make the direction display empty whenever it is disabled.
        jButton11.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/images/blank.gif")));
        jButton11.setDisabledSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/images/blank.gif")));
        jButton11.setMinimumSize(new java.awt.Dimension(40, 40));
        jButton11.setPreferredSize(new java.awt.Dimension(40, 40));
        jButton11.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/images/arrw08b-big.gif")));
        jButton11.setEnabled(false);
        jPanel1.add(jButton11);

        // Stop button: pressing calls stopElevator(true) and releasing calls stopElevator(false).
        jButton17.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/stop1.gif")));
        jButton17.setMinimumSize(new java.awt.Dimension(40, 40));
        jButton17.setPreferredSize(new java.awt.Dimension(40, 40));
        jButton17.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jButton17MousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jButton17MouseReleased(evt);
            }
        });

        jPanel1.add(jButton17);

        jButton13.setBackground(java.awt.Color.lightGray);
        jButton13.setFont(new java.awt.Font("SansSerif", 0, 24));
        jButton13.setText("3");
        jButton13.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jButton13MousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jButton13MouseReleased(evt);
            }
        });

        jPanel1.add(jButton13);

        jButton14.setFont(new java.awt.Font("SansSerif", 0, 24));
        jButton14.setText("2");
        jButton14.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jButton14MousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jButton14MouseReleased(evt);
            }
        });

        jPanel1.add(jButton14);

        jButton15.setFont(new java.awt.Font("SansSerif", 0, 24));
        jButton15.setText("1");
        jButton15.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jButton15MousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jButton15MouseReleased(evt);
            }
        });

        jPanel1.add(jButton15);

        jButton16.setBackground(java.awt.Color.lightGray);
        jButton16.setFont(new java.awt.Font("SansSerif", 0, 24));
        jButton16.setText("0");
        jButton16.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton16ActionPerformed(evt);
            }
        });
        jButton16.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jButton16MousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jButton16MouseReleased(evt);
            }
        });

        jPanel1.add(jButton16);

        jPanel9.add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 30, -1, -1));

        getContentPane().add(jPanel9, java.awt.BorderLayout.EAST);

        // Sizes the window from the preferred sizes set above.
        pack();
    }//GEN-END:initComponents

    /**
     * Passes false on release, after true was passed on press.
     */
    private void jButton17MouseReleased (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).stopElevator(false);
    }
    
    private void jButton17MousePressed (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).stopElevator(true);
    }
    
    /**
     * Jumps the cabin to floor 3: a running trip is stopped and its pending event cancelled, an
     * open door moves to floor 3, and the sensor bits are rewritten so only SENSOR_P3 is set.
     */
    private void jLabel12MouseClicked (java.awt.event.MouseEvent evt) {
	// if elevator is moving jump to the clicked piso
	if(motorState != NOPISO){ // Stop de Emergencia
	    jButton11.setEnabled(false);
	    disableEvent();
	    motorState = NOPISO;
	}
	// e only one door is open at a time, so close the last and open the cliked
	if(lastPiso != 3 && portas[lastPiso].isEnabled()){
	    // Reached only when another floor is current and its door is open; a closed door stays
	    // closed and no door opens.
	    portas[3].setEnabled(true);
	    portas[lastPiso].setEnabled(false);
	}
	lastPiso = 3;
	betweenPisos = NOPISO;
	jLabel5.setEnabled(false);
	// All four sensor bits are cleared first so the previous floor's sensor does not stay set next
	// to the new one.
	int sensores = ((ModuleElevador)element).getOutState() & (~SENSORMASK);
	sensores |= SENSOR_P3;
	((ModuleElevador)element).setOutState(sensores);
    }
    
    /**
     * Same jump as for floor 3, here to floor 2 with SENSOR_P2.
     */
    private void jLabel11MouseClicked (java.awt.event.MouseEvent evt) {
	// if elevator is moving jump to the clicked piso
	if(motorState != NOPISO){ // Stop de Emergencia
	    jButton11.setEnabled(false);
	    disableEvent();
	    motorState = NOPISO;
	}
	// e only one door is open at a time, so close the last and open the cliked
	if(lastPiso != 2 && portas[lastPiso].isEnabled()){
	    portas[2].setEnabled(true);
	    portas[lastPiso].setEnabled(false);
	}
	lastPiso = 2;
	betweenPisos = NOPISO;
	jLabel5.setEnabled(false);
	int sensores = ((ModuleElevador)element).getOutState() & (~SENSORMASK);
	sensores |= SENSOR_P2;
	((ModuleElevador)element).setOutState(sensores);
    }
    
    /**
     * Same jump, here to floor 1 with SENSOR_P1.
     */
    private void jLabel13MouseClicked (java.awt.event.MouseEvent evt) {
	// if elevator is moving jump to the clicked piso
	if(motorState != NOPISO){ // Stop de Emergencia
	    jButton11.setEnabled(false);
	    disableEvent();
	    motorState = NOPISO;
	}
	// e only one door is open at a time, so close the last and open the cliked
	if(lastPiso != 1 && portas[lastPiso].isEnabled()){
	    portas[1].setEnabled(true);
	    portas[lastPiso].setEnabled(false);
	}
	lastPiso = 1;
	betweenPisos = NOPISO;
	jLabel5.setEnabled(false);
	int sensores = ((ModuleElevador)element).getOutState() & (~SENSORMASK);
	sensores |= SENSOR_P1;
	((ModuleElevador)element).setOutState(sensores);
    }
    
    /**
     * Same jump, here to floor 0 with SENSOR_P0.
     */
    private void jLabel14MouseClicked (java.awt.event.MouseEvent evt) {
	// if elevator is moving jump to the clicked piso
	if(motorState != NOPISO){ // Stop de Emergencia
	    jButton11.setEnabled(false);
	    disableEvent();
	    motorState = NOPISO;
	}
	// e only one door is open at a time, so close the last and open the cliked
	if(lastPiso != 0 && portas[lastPiso].isEnabled()){
	    // With lastPiso already 0 this is skipped and the door is left as it is.
	    portas[0].setEnabled(true);
	    portas[lastPiso].setEnabled(false);
	}
	lastPiso = 0;
	betweenPisos = NOPISO;
	jLabel5.setEnabled(false);
	int sensores = ((ModuleElevador)element).getOutState() & (~SENSORMASK);
	sensores |= SENSOR_P0;
	((ModuleElevador)element).setOutState(sensores);
    }
    
    /**
     * Cabin buttons are momentary: press ORs the bit into the module's out state and release ANDs
     * it out, leaving all other bits untouched. jButton13 to jButton16 are floors 3 to 0.
     */
    private void jButton13MouseReleased (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() & (~BE_P3));
    }
    
    private void jButton13MousePressed (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() | BE_P3);
    }
    
    private void jButton14MouseReleased (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() & (~BE_P2));
    }
    
    private void jButton14MousePressed (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() | BE_P2);
    }
    
    private void jButton15MouseReleased (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() & (~BE_P1));
    }
    
    private void jButton15MousePressed (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() | BE_P1);
    }
    
    private void jButton16MouseReleased (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() & (~BE_P0));
    }
    
    private void jButton16MousePressed (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() | BE_P0);
    }
    
    /**
     * Call buttons follow the same pattern: jButton2 is floor 3 down, jButton4/5 floor 2 up/down,
     * jButton7/8 floor 1 up/down, jButton10 floor 0 up.
     */
    private void jButton2MouseReleased (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() & (~BC_P3_DESCER));
    }
    
    private void jButton2MousePressed (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() | BC_P3_DESCER);
    }
    
    private void jButton4MouseReleased (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() & (~BC_P2_SUBIR));
    }
    
    private void jButton4MousePressed (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() | BC_P2_SUBIR);
    }
    
    private void jButton5MouseReleased (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() & (~BC_P2_DESCER));
    }
    
    private void jButton5MousePressed (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() | BC_P2_DESCER);
    }
    
    private void jButton7MouseReleased (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() & (~BC_P1_SUBIR));
    }
    
    private void jButton7MousePressed (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() | BC_P1_SUBIR);
    }
    
    private void jButton8MouseReleased (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() & (~BC_P1_DESCER));
    }
    
    private void jButton8MousePressed (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() | BC_P1_DESCER);
    }
    
    private void jButton10MouseReleased (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() & (~BC_P0_SUBIR));
    }
    
    private void jButton10MousePressed (java.awt.event.MouseEvent evt) {
	((ModuleElevador)element).setOutState(((ModuleElevador)element).getOutState() | BC_P0_SUBIR);
    }
    
    private void jButton16ActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton16ActionPerformed
    }//GEN-LAST:event_jButton16ActionPerformed
    
    /** Hides the form */
    private void exitForm(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_exitForm
        // Hides instead of disposing, so the same window can be shown again.
        setVisible(false);
    }//GEN-LAST:event_exitForm
    
    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // Creates one window and shows it directly.
        new GuiElevador().setVisible(true);
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButton10;
    /**
     * Direction display: selected for up, deselected for down, disabled while stopped.
     */
    private javax.swing.JButton jButton11;
    private javax.swing.JButton jButton13;
    private javax.swing.JButton jButton14;
    private javax.swing.JButton jButton15;
    private javax.swing.JButton jButton16;
    private javax.swing.JButton jButton17;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton4;
    private javax.swing.JButton jButton5;
    private javax.swing.JButton jButton7;
    private javax.swing.JButton jButton8;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    /**
     * The between-floors indicator.
     */
    private javax.swing.JLabel jLabel5;
    /**
     * Floor number display, set from bits 14–15 of the data word.
     */
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JPanel jPanel9;
    // End of variables declaration//GEN-END:variables
    
}
