/*
 * Draws a four-floor elevator shaft and car panel in Swing and links it to a ModuleElevador1
 * through two bit words. Button presses and floor sensors are written into the module's out state,
 * and the module's own word comes back through getUpdateMsg as an updateMsg that redraws the
 * lamps, the floor digit and the door. Car motion is simulated with timed events: a motor command
 * clears the sensors and schedules a levelReached, which sets the new floor's sensor. While the
 * motor still runs, levelReached schedules a levelExit, which clears that sensor and schedules the
 * next levelReached. The fields motorState, lastPiso, betweenPisos and delayedEvent are shared by
 * these events, the floor-click handlers, reset and clear, and each event's execute hands the
 * event to SwingUtilities.invokeLater rather than acting at once.
 */
package ist.ac.simulador.guis;

import ist.ac.simulador.application.Gui;
import ist.ac.simulador.modules.ModuleElevador1;
import ist.ac.simulador.nucleo.RunningEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Window for the ModuleElevador1 module, with a west column of floor rows and an east car panel
 * holding the digit, direction arrow, stop button and floor buttons.
 */
public
class GuiElevador1 extends Gui
{
	/**
	 * Two bit layouts share these constants. The first group are bits this window sets in the
	 * module's out state: hall call buttons at bits 1 to 6, car floor buttons at 8 to 11, and one
	 * sensor per floor at 12 to 15, so floor n's sensor is 1 << (n + SENSORBASE); floor 2 gives
	 * bit 14, SENSOR_P2. The second group decodes the word given to updateMsg: lamps at the same
	 * positions 1 to 11, motor direction in bits 12 and 13, a two-bit floor number in bits 14 and
	 * 15, and the door in bit 0.
	 */
	private final int 
	//outputs
	//BOTOES BAIXO CHAMA
	BC_P1_DESCER		= (1 << 1), 
	BC_P2_DESCER		= (1 << 2), 
	BC_P3_DESCER		= (1 << 3),
	BC_P0_SUBIR		= (1 << 4), 
	BC_P1_SUBIR		= (1 << 5), 
	BC_P2_SUBIR		= (1 << 6), 
	BE_P0			= (1 << 8),  
	BE_P1			= (1 << 9),  
	BE_P2			= (1 << 10), 
	BE_P3			= (1 << 11),
	//Sensores de presenca
	SENSOR_P0		= (1 << 12), 
	SENSOR_P1		= (1 << 13), 
	SENSOR_P2		= (1 << 14), 
	SENSOR_P3		= (1 << 15),
	SENSORBASE		= 12,
	SENSORMASK		= (0xf<<SENSORBASE),
	
	//inputs
	//LEDS BAIXO CHAMA		
	L_BC_P1_DESCER		= (1 << 1), 
	L_BC_P2_DESCER		= (1 << 2), 
	L_BC_P3_DESCER		= (1 << 3), 
	L_BC_P0_SUBIR		= (1 << 4), 
	L_BC_P1_SUBIR		= (1 << 5), 
	L_BC_P2_SUBIR		= (1 << 6),
	L_BE_P0			= (1 << 8),  
	L_BE_P1			= (1 << 9),  
	L_BE_P2			= (1 << 10), 
	L_BE_P3			= (1 << 11),
	MOTOR_UP		= (1 << 12), 
	MOTOR_DOWN		= (1 << 13), 
	MOTOR_MASK		= (MOTOR_UP | MOTOR_DOWN),
	INDICADOR_PISO_MASK 	= (0x3 << 14),
	INDICADOR_PISO_BASE 	= 14,
	PORTA_ABERTA = 1;
	
	//variable to hold bottoes state
	private int     estadoBotoes;
	/**
	 * 0 when stopped, otherwise MOTOR_UP or MOTOR_DOWN, used here only as markers; both start
	 * branches in updateMsg require it to be 0.
	 */
	private int 	motorState;
	/**
	 * Floor the car last stood at, from 0 to 3. While the car is between floors it still holds the
	 * floor it left, and it indexes portas and the sensor shift, so the top and bottom checks must
	 * keep it in that range.
	 */
	private int 	lastPiso;
	/**
	 * Zero doubles as floor 0: the click handlers write NOPISO+1 to NOPISO+3 for floors 1 to 3.
	 */
	private final int NOPISO = 0;
        private final int     ACIMA = 1,
                              ABAIXO= -1;
        
	/**
	 * ACIMA means the car is between lastPiso and the floor above, ABAIXO between lastPiso and the
	 * floor below; updateMsg uses it to choose the next floor when the motor restarts after
	 * stopping between floors.
	 */
	private int 	betweenPisos;    // NOPISO, ACIMA or ABAIXO
	/**
	 * Digit images for the floor display, indexed by floor number. When getSystemResource finds no
	 * image, that entry stays null and setIcon(null) then shows no digit.
	 */
	private Icon[] 	iconsPisos;
	/**
	 * Car pictures per floor, index equal to floor. Their enabled flag is what updateMsg reads and
	 * writes as that floor's door being open.
	 */
	private JLabel[] portas;
	
	/**
	 * The single pending timed event, either a levelReached or a levelExit. Each new schedule
	 * overwrites it, and disableEvent cancels it so that a stop or a jump cannot later move the
	 * car.
	 */
	private RunningEvent delayedEvent = null;
	    
	/** Creates new form GuiElevador1 */
	public GuiElevador1()
	{
		// Passes the module class to Gui, then builds the widgets before any code below refers to
		// them.
		super(ist.ac.simulador.modules.ModuleElevador1.class);
		initComponents();
		// Only floor 0's sensor is set: the car starts at the bottom.
		estadoBotoes = SENSOR_P0;
		
		iconsPisos = new Icon[4];
		URL iconURL = ClassLoader.getSystemResource("images/number2_00.gif");
		if (iconURL != null)
			iconsPisos[0]= new ImageIcon(iconURL);
		iconURL = ClassLoader.getSystemResource("images/number2_01.gif");
		if (iconURL != null)
			iconsPisos[1]= new ImageIcon(iconURL);
		iconURL = ClassLoader.getSystemResource("images/number2_02.gif");
		if (iconURL != null)
			iconsPisos[2]= new ImageIcon(iconURL);
		iconURL = ClassLoader.getSystemResource("images/number2_03.gif");
		if (iconURL != null)
			iconsPisos[3]= new ImageIcon(iconURL);
		
		// The order follows floor numbers, not widget numbers: jLabel14 is floor 0 and jLabel12
		// floor 3, matching the rows initComponents stacks from floor 3 at the top down to floor
		// 0.
		portas = new JLabel[4];
		portas[0] = jLabel14;
		portas[1] = jLabel13;
		portas[2] = jLabel11;
		portas[3] = jLabel12;
		
		// reset reads iconsPisos and portas, so it can only run after both are filled.
		reset();
	}
    
	/**
	 * Returns the view and the simulation to a stopped car at floor 0 and republishes the sensor
	 * word. Unlike clear, it also calls Gui's reset and makes the floor lamps opaque.
	 */
	public void reset()
	{
		super.reset();
		// Cancels any pending levelReached or levelExit so it cannot act on the fresh state.
		disableEvent();

		estadoBotoes = SENSOR_P0;
		motorState = 0;
		lastPiso = NOPISO;
		betweenPisos = NOPISO;

		jButton2.setSelected(false); //L_BC_P3_DESCER
		jButton4.setSelected(false); //L_BC_P2_SUBIR
		jButton5.setSelected(false); //L_BC_P2_DESCER
		jButton7.setSelected(false); //L_BC_P1_SUBIR
		jButton8.setSelected(false); //L_BC_P1_DESCER
		jButton10.setSelected(false); //L_BC_P0_SUBIR
		
		jLabel11.setEnabled(false); // SENSOR_P2
		jLabel12.setEnabled(false); // SENSOR_P3
		jLabel13.setEnabled(false); // SENSOR_P1
		// Because this label stays enabled, updateMsg reads floor 0's door as open; the first
		// update with bit 0 clear disables it and calls stopRTClock.
		jLabel14.setEnabled(true);  // SENSOR_P0
		jLabel5.setEnabled(false);  // Entre Pisos
		jLabel6.setIcon(iconsPisos[0]); // Numero piso
		
		// A disabled arrow shows the blank icon, which marks an idle motor.
		jButton11.setEnabled(false);
		
		jButton16.setBackground(Color.lightGray);
		jButton15.setBackground(Color.lightGray);
		jButton14.setBackground(Color.lightGray);
		jButton13.setBackground(Color.lightGray);
		// setOpaque(true) makes the lightGray and yellow backgrounds, which serve as the lamps,
		// actually paint.
		jButton16.setOpaque(true);
		jButton15.setOpaque(true);
		jButton14.setOpaque(true);
		jButton13.setOpaque(true);

		
		// element may be null; then only the view is reset. setOutState replaces the whole word,
		// so any held button bits are dropped.
		if (element != null)
			((ModuleElevador1)element).setOutState(estadoBotoes);
	}

	/**
	 * Same state and widget reset as reset, without calling Gui's reset or setting opacity; it
	 * also writes SENSOR_P0 as the module's entire out state.
	 */
	public void clear()
	{
		disableEvent();

		estadoBotoes = SENSOR_P0;
		motorState = 0;
		lastPiso = NOPISO;
		betweenPisos = NOPISO;
		    
		jButton2.setSelected(false); //L_BC_P3_DESCER
		jButton4.setSelected(false); //L_BC_P2_SUBIR
		jButton5.setSelected(false); //L_BC_P2_DESCER
		jButton7.setSelected(false); //L_BC_P1_SUBIR
		jButton8.setSelected(false); //L_BC_P1_DESCER
		jButton10.setSelected(false); //L_BC_P0_SUBIR
		
		jLabel11.setEnabled(false); // SENSOR_P2
		jLabel12.setEnabled(false); // SENSOR_P3
		jLabel13.setEnabled(false); // SENSOR_P1
		jLabel14.setEnabled(true);  // SENSOR_P0
		jLabel5.setEnabled(false);  // Entre Pisos
		jLabel6.setIcon(iconsPisos[0]); // Numero piso
		
		jButton11.setEnabled(false);
		
		jButton16.setBackground(Color.lightGray);
		jButton15.setBackground(Color.lightGray);
		jButton14.setBackground(Color.lightGray);
		jButton13.setBackground(Color.lightGray);

		if (element != null)
			((ModuleElevador1)element).setOutState(estadoBotoes);
	}

	/**
	 * Carries one word from the module and applies it to the view: call and floor lamps, floor
	 * digit, motor start or stop, and door.
	 */
	class updateMsg extends RunningEvent
	{
		int data;
		    
		public void execute()
		{
			// Queues this event on the Swing event thread instead of working in the caller's
			// thread.
			SwingUtilities.invokeLater(this);
		}
		    
		/**
		 * Lamps go first, then the motor, then the door, so the door check sees a betweenPisos the
		 * motor branch may just have set; a start with the door open is reported at once.
		 */
		protected void perform()
		{
			//atualizar botoes
			jButton8.setSelected((data & L_BC_P1_DESCER) != 0);
			// Each call button's selected state mirrors its lamp bit, at the same positions its
			// presses set in the out state.
			jButton5.setSelected((data & L_BC_P2_DESCER) != 0);
			jButton2.setSelected((data & L_BC_P3_DESCER) != 0);
			
			jButton10.setSelected((data & L_BC_P0_SUBIR) != 0);
			jButton7.setSelected((data & L_BC_P1_SUBIR ) != 0);
			jButton4.setSelected((data & L_BC_P2_SUBIR ) != 0);
			    
			//Atualizar leds entre de pisos
			if ((data & L_BE_P0) == 0) 
				jButton16.setBackground (Color.lightGray);
			else 	
				jButton16.setBackground (Color.yellow);
			// Floor lamps are drawn as background colours: yellow when the lamp bit is set,
			// lightGray otherwise.
			if ((data & L_BE_P1 ) == 0) 
				jButton15.setBackground (Color.lightGray);
			else
				jButton15.setBackground (Color.yellow);
			if ((data & L_BE_P2 ) == 0) 
				jButton14.setBackground (Color.lightGray);
			else
				jButton14.setBackground (Color.yellow);
			if ((data & L_BE_P3 ) == 0)
				jButton13.setBackground (Color.lightGray);
			else
				jButton13.setBackground (Color.yellow);
			    
			// Bits 14 and 15 give a floor from 0 to 3, so the index always fits the four-entry
			// iconsPisos; for example, data 0x8000 masks to 0x8000 and shifts down to 2.
			int npiso = (data & INDICADOR_PISO_MASK) >> INDICADOR_PISO_BASE;
			jLabel6.setIcon(iconsPisos[npiso]);
			    
			// The test compares the whole mask, so a word with both motor bits set falls through
			// to the stop branch, as does a word with neither.
			if ((data & MOTOR_MASK) == MOTOR_UP)
			{
				// comando para o motor subir
				{
					// A start is taken only from a stopped motor. Repeated words in the same
					// direction change nothing while the car moves, and reversing needs a stop
					// word first.
					if (motorState == 0)
					{
						// At floor 3 an upward command is refused unless the car stopped between
						// floors on its way down, since floor 3 is then still above it.
						if (lastPiso > 2 && betweenPisos != ABAIXO)
							reportMsg("O Elevador bateu no topo");
						else
						{
							// Selected shows the upward icon, and enabling replaces the blank
							// disabled icon.
							jButton11.setSelected(true);
							jButton11.setEnabled(true);
							motorState = MOTOR_UP;
							int nextPiso;
							// Stopped between lastPiso and the floor below, so the next floor up
							// is lastPiso itself. For example, lastPiso 2 with ABAIXO gives
							// nextPiso 2, while lastPiso 2 with NOPISO gives 3 and sets ACIMA.
							if (betweenPisos == ABAIXO)
								nextPiso = lastPiso;
							else
							{
								nextPiso = lastPiso + 1;
								betweenPisos = ACIMA;
							}
							// All four sensor bits are cleared as the car leaves, then the module
							// is asked to schedule levelReached. The event is kept in delayedEvent
							// so that a stop can cancel it.
							jLabel5.setEnabled(true);
							((ModuleElevador1)element).
								setOutState(((ModuleElevador1)element).
									    getOutState() & ~SENSORMASK);
							((ModuleElevador1)element).
								setDelayedSensor(delayedEvent = 
										 new levelReached(nextPiso));
						}
					}
				}
			}
			else if ((data & MOTOR_MASK) == MOTOR_DOWN)
			{
				// comando para o motor descer
				{
					if (motorState == 0)
					{
						// Mirror of the top check: at floor 0 a downward command is refused unless
						// the car stopped between 0 and 1 on its way up.
						if (lastPiso < 1 && betweenPisos != ACIMA)
							reportMsg("O Elevador bateu no fundo");
						else
						{
							// Deselected shows the downward icon.
							jButton11.setSelected(false);
							jButton11.setEnabled(true);
							motorState = MOTOR_DOWN;
							int nextPiso;
							// Stopped between lastPiso and the floor above, so going down reaches
							// lastPiso again; otherwise the target is one floor lower and the car
							// is marked ABAIXO.
							if (betweenPisos == ACIMA)
								nextPiso = lastPiso;
							else
							{
								nextPiso = lastPiso - 1;
								betweenPisos = ABAIXO;
							}
							jLabel5.setEnabled(true);
							((ModuleElevador1)element).
								setOutState(((ModuleElevador1)element).
													    getOutState() & ~SENSORMASK);
							((ModuleElevador1)element).
								setDelayedSensor(delayedEvent =
										 new levelReached(nextPiso));
						}
					}
				}
			}
			else
			{
				// parar o motor
				if (motorState != 0)
				{
					// Stopping cancels the pending arrival or exit, so a moving car stays between
					// floors. betweenPisos and lastPiso keep that position for the next start.
					jButton11.setEnabled(false);
					disableEvent();
					motorState = 0;
				}    
			}
			    
			//atualizar a porta
			boolean lastDoorState = portas[lastPiso].isEnabled();
			// Only a change of the door bit acts, so the module's real-time clock is started or
			// stopped once per opening or closing. The door shown is the one at lastPiso.
			if (lastDoorState && (data & PORTA_ABERTA) == 0)
			{
				portas[lastPiso].setEnabled(false);
				((ModuleElevador1)element).stopRTClock();
			}
			else if (!lastDoorState && (data & PORTA_ABERTA) != 0)
			{
				portas[lastPiso].setEnabled(true);
				((ModuleElevador1)element).startRTClock();
			}
			// verificar se a porta esta aberta e o elevador entre piso
			if (betweenPisos != NOPISO && (data & PORTA_ABERTA) != 0)
				reportMsg("PERIGO !!! Porta do piso aberta sem o elevador no piso");	
		}

		public updateMsg(int data)
		{
			super();
			this.data = data;
		}
	}
	    
	/**
	 * Arrival at floor piso: it becomes lastPiso, the between-floors state is cleared, and that
	 * floor's sensor bit is set.
	 */
	class levelReached extends RunningEvent
	{
		int piso;
		    
		public levelReached(int piso)
		{
			super();
			this.piso = piso;
		}
		    
		public void execute()
		{
			SwingUtilities.invokeLater(this);
		}
		    
		protected void perform()
		{
			lastPiso = piso;
			betweenPisos = NOPISO;
			jLabel5.setEnabled(false);
			// OR keeps the button bits and the other sensors; for example, piso 1 sets bit 13,
			// SENSOR_P1.
			int sensores = ((ModuleElevador1)element).getOutState() | (1 << (piso+SENSORBASE));
			((ModuleElevador1)element).setOutState(sensores);
			// While the motor still runs, the car keeps going: resetDelayedSensor schedules a
			// levelExit, which clears this sensor and heads for the next floor.
			if (motorState != 0)
			{
				((ModuleElevador1)element).
					resetDelayedSensor(delayedEvent=new levelExit());
			}
		}
	}
	    
	/**
	 * Departure from lastPiso while the motor runs: schedules the next arrival one floor further
	 * in the motor's direction, or reports a crash at either end of the shaft.
	 */
	class levelExit extends RunningEvent
	{
		public void execute()
		{
			SwingUtilities.invokeLater(this);
		}
		    
		protected void perform()
		{
			if (motorState == MOTOR_UP)
			{
				// Going up from floor 3 reports the crash and schedules nothing, so no later event
				// follows and motorState stays set.
				if (lastPiso > 2)
					reportMsg("O Elevador bateu no topo");
				else
				{
					betweenPisos = ACIMA;
					jLabel5.setEnabled(true);
					((ModuleElevador1)element).
						setDelayedSensor(delayedEvent=new levelReached(lastPiso+1));
				}
			}
			else if (motorState == MOTOR_DOWN)
			{
				if (lastPiso < 1)
					reportMsg("O Elevador bateu no fundo");
				else
				{
					betweenPisos = ABAIXO;
					jLabel5.setEnabled(true);
					((ModuleElevador1)element).
						setDelayedSensor(delayedEvent=new levelReached(lastPiso-1));
				}
			}	
			// Runs in every branch, including a crash or a stopped motor, so the departed floor's
			// sensor is cleared and all other bits are kept.
			int sensores = ((ModuleElevador1)element).getOutState() & ~(1 << (lastPiso+SENSORBASE));
			((ModuleElevador1)element).setOutState(sensores);
		}
	}
	
	/**
	 * Wraps the module's word in an updateMsg; the word is applied only when that event executes
	 * and performs.
	 */
	public RunningEvent getUpdateMsg(int data)
	{
		return new updateMsg(data);
	}
	
	/**
	 * Cancels the pending timed event, if any. With nothing pending it returns at once, so every
	 * stop path calls it unconditionally.
	 */
	public
	void disableEvent()
	{
		if (delayedEvent == null)
			return;
		delayedEvent.disable();
		delayedEvent = null;
	}
	
	/**
	 * Builds the window. The west column holds four floor rows, from floor 3 at the top to floor
	 * 0, each with call buttons, a number and a clickable car picture, plus the between-floors
	 * label below. The east panel holds the digit, arrow, stop button and the four car buttons.
	 * Each input button wires press and release separately, so its bit stays set exactly while it
	 * is held.
	 */
	private void initComponents()//GEN-BEGIN:initComponents
	{
		jPanel8 = new JPanel();
		jPanel5 = new JPanel();
		jPanel3 = new JPanel();
		jLabel1 = new JLabel();
		jButton2 = new JButton();
		jLabel12 = new JLabel();
		jPanel2 = new JPanel();
		jButton4 = new JButton();
		jButton5 = new JButton();
		jLabel2 = new JLabel();
		jLabel11 = new JLabel();
		jPanel4 = new JPanel();
		jButton7 = new JButton();
		jButton8 = new JButton();
		jLabel3 = new JLabel();
		jLabel13 = new JLabel();
		jPanel6 = new JPanel();
		jButton10 = new JButton();
		jLabel4 = new JLabel();
		jLabel14 = new JLabel();
		jPanel7 = new JPanel();
		jLabel5 = new JLabel();
		jPanel9 = new JPanel();
		jPanel1 = new JPanel();
		jLabel6 = new JLabel();
		jButton11 = new JButton();
		jButton17 = new JButton();
		jButton13 = new JButton();
		jButton14 = new JButton();
		jButton15 = new JButton();
		jButton16 = new JButton();
		
		// Closing the window only hides it, through exitForm.
		addWindowListener(new WindowAdapter() 
				  {
					  public void windowClosing(WindowEvent evt) 
					  {
						  exitForm(evt);
					  }
				  }
				  );
		
		jPanel8.setLayout(new BorderLayout());
		
		// Four equal grid rows, one per floor.
		jPanel5.setPreferredSize(new Dimension(140, 340));
		jPanel5.setLayout(new GridLayout(4, 1));
		
		jPanel3.setMaximumSize(new Dimension(132, 85));
		jPanel3.setLayout(new AbsoluteLayout());
		
		jLabel1.setFont(new Font("Dialog", 1, 14));
		jLabel1.setText("3");
		jLabel1.setBorder(BorderFactory.createBevelBorder(0));
		jPanel3.add(jLabel1, new AbsoluteConstraints(120, 10, -1, -1));
		
		// Down call button for floor 3. Its selected icon is how updateMsg shows the call lamp
		// lit.
		jButton2.setIcon(new ImageIcon(getClass().getResource("/images/arrw04b.gif")));
		jButton2.setPreferredSize(new Dimension(19, 22));
		jButton2.setSelectedIcon(new ImageIcon(getClass().getResource("/images/arrw08a.gif")));
		jButton2.addMouseListener(new MouseAdapter() 
					  {
						  public void mousePressed(MouseEvent evt) 
						  {
							  jButton2MousePressed(evt);
						  }
						  
						  public void mouseReleased(MouseEvent evt) 
						  {
							  jButton2MouseReleased(evt);
						  }
					  }
					  );
		
		jPanel3.add(jButton2, new AbsoluteConstraints(10, 40, 20, -1));
		
		jLabel12.setHorizontalAlignment(0);
		// The car picture has separate enabled and disabled icons, so toggling enabled, which is
		// how the door is shown, swaps the picture.
		jLabel12.setIcon(new ImageIcon(getClass().getResource("/images/elevator1a.gif")));
		jLabel12.setAlignmentX((float) 0.5);
		jLabel12.setBorder(BorderFactory.createEtchedBorder());
		jLabel12.setDisabledIcon(new ImageIcon(getClass().getResource("/images/elevator1b.gif")));
		jLabel12.setMinimumSize(new Dimension(40, 40));
		jLabel12.setEnabled(false);
		// A click moves the car straight to floor 3.
		jLabel12.addMouseListener(new MouseAdapter() 
					  {
						  public void mouseClicked(MouseEvent evt) 
						  {
							  jLabel12MouseClicked(evt);
						  }
					  }
					  );
		
		jPanel3.add(jLabel12, new AbsoluteConstraints(30, 5, 80, 80));
		
		jPanel5.add(jPanel3);
		
		jPanel2.setMaximumSize(new Dimension(132, 85));
		jPanel2.setLayout(new AbsoluteLayout());
		
		jButton4.setIcon(new ImageIcon(getClass().getResource("/images/arrw04c.gif")));
		jButton4.setPreferredSize(new Dimension(19, 22));
		jButton4.setSelectedIcon(new ImageIcon(getClass().getResource("/images/arrw08b.gif")));
		jButton4.addMouseListener(new MouseAdapter() 
					  {
						  public void mousePressed(MouseEvent evt) 
						  {
							  jButton4MousePressed(evt);
						  }
						  
						  public void mouseReleased(MouseEvent evt) 
						  {
							  jButton4MouseReleased(evt);
						  }
					  }
					  );
		
		jPanel2.add(jButton4, new AbsoluteConstraints(10, 30, 20, -1));
		
		jButton5.setIcon(new ImageIcon(getClass().getResource("/images/arrw04b.gif")));
		jButton5.setPreferredSize(new Dimension(19, 22));
		jButton5.setSelectedIcon(new ImageIcon(getClass().getResource("/images/arrw08a.gif")));
		jButton5.addMouseListener(new MouseAdapter() 
					  {
						  public void mousePressed(MouseEvent evt) 
						  {
							  jButton5MousePressed(evt);
						  }
						  
						  public void mouseReleased(MouseEvent evt) 
						  {
							  jButton5MouseReleased(evt);
						  }
					  }
					  );
		
		jPanel2.add(jButton5, new AbsoluteConstraints(10, 50, 20, -1));
		
		jLabel2.setFont(new Font("Dialog", 1, 14));
		jLabel2.setText("2");
		jLabel2.setBorder(BorderFactory.createBevelBorder(0));
		jPanel2.add(jLabel2, new AbsoluteConstraints(120, 10, -1, -1));
		
		jLabel11.setHorizontalAlignment(0);
		jLabel11.setIcon(new ImageIcon(getClass().getResource("/images/elevator1a.gif")));
		jLabel11.setAlignmentX((float) 0.5);
		jLabel11.setBorder(BorderFactory.createEtchedBorder());
		jLabel11.setDisabledIcon(new ImageIcon(getClass().getResource("/images/elevator1b.gif")));
		jLabel11.setMinimumSize(new Dimension(40, 40));
		jLabel11.setEnabled(false);
		jLabel11.addMouseListener(new MouseAdapter() 
					  {
						  public void mouseClicked(MouseEvent evt) 
						  {
							  jLabel11MouseClicked(evt);
						  }
					  }
					  );
		
		jPanel2.add(jLabel11, new AbsoluteConstraints(30, 5, 80, 80));
		
		jPanel5.add(jPanel2);
		
		jPanel4.setMaximumSize(new Dimension(132, 85));
		jPanel4.setLayout(new AbsoluteLayout());
		
		jButton7.setIcon(new ImageIcon(getClass().getResource("/images/arrw04c.gif")));
		jButton7.setPreferredSize(new Dimension(19, 22));
		jButton7.setSelectedIcon(new ImageIcon(getClass().getResource("/images/arrw08b.gif")));
		jButton7.addMouseListener(new MouseAdapter() 
					  {
						  public void mousePressed(MouseEvent evt) 
						  {
							  jButton7MousePressed(evt);
						  }
						  
						  public void mouseReleased(MouseEvent evt) 
						  {
							  jButton7MouseReleased(evt);
						  }
					  }
					  );
		
		jPanel4.add(jButton7, new AbsoluteConstraints(10, 30, 20, -1));
		
		jButton8.setIcon(new ImageIcon(getClass().getResource("/images/arrw04b.gif")));
		jButton8.setPreferredSize(new Dimension(19, 22));
		jButton8.setSelectedIcon(new ImageIcon(getClass().getResource("/images/arrw08a.gif")));
		jButton8.addMouseListener(new MouseAdapter() 
					  {
						  public void mousePressed(MouseEvent evt) 
						  {
							  jButton8MousePressed(evt);
						  }
						  
						  public void mouseReleased(MouseEvent evt) 
						  {
							  jButton8MouseReleased(evt);
						  }
					  }
					  );
		
		jPanel4.add(jButton8, new AbsoluteConstraints(10, 50, 20, -1));
		
		jLabel3.setFont(new Font("Dialog", 1, 14));
		jLabel3.setText("1");
		jLabel3.setBorder(BorderFactory.createBevelBorder(0));
		jPanel4.add(jLabel3, new AbsoluteConstraints(120, 10, -1, -1));
		
		jLabel13.setHorizontalAlignment(0);
		jLabel13.setIcon(new ImageIcon(getClass().getResource("/images/elevator1a.gif")));
		jLabel13.setAlignmentX((float) 0.5);
		jLabel13.setBorder(BorderFactory.createEtchedBorder());
		jLabel13.setDisabledIcon(new ImageIcon(getClass().getResource("/images/elevator1b.gif")));
		jLabel13.setMinimumSize(new Dimension(40, 40));
		jLabel13.setEnabled(false);
		jLabel13.addMouseListener(new MouseAdapter() 
					  {
						  public void mouseClicked(MouseEvent evt) 
						  {
							  jLabel13MouseClicked(evt);
						  }
					  }
					  );
		
		jPanel4.add(jLabel13, new AbsoluteConstraints(30, 5, 80, 80));
		
		jPanel5.add(jPanel4);
		
		jPanel6.setMaximumSize(new Dimension(132, 85));
		jPanel6.setLayout(new AbsoluteLayout());
		
		jButton10.setIcon(new ImageIcon(getClass().getResource("/images/arrw04c.gif")));
		jButton10.setPreferredSize(new Dimension(19, 22));
		jButton10.setSelectedIcon(new ImageIcon(getClass().getResource("/images/arrw08b.gif")));
		jButton10.addMouseListener(new MouseAdapter() 
					   {
						   public void mousePressed(MouseEvent evt) 
						   {
							   jButton10MousePressed(evt);
						   }
						   
						   public void mouseReleased(MouseEvent evt) 
						   {
							   jButton10MouseReleased(evt);
						   }
					   }
					   );
		
		jPanel6.add(jButton10, new AbsoluteConstraints(10, 40, 20, -1));
		
		jLabel4.setFont(new Font("Dialog", 1, 14));
		jLabel4.setText("0");
		jLabel4.setBorder(BorderFactory.createBevelBorder(0));
		jPanel6.add(jLabel4, new AbsoluteConstraints(120, 10, -1, -1));
		
		jLabel14.setHorizontalAlignment(0);
		jLabel14.setIcon(new ImageIcon(getClass().getResource("/images/elevator1a.gif")));
		jLabel14.setAlignmentX((float) 0.5);
		jLabel14.setBorder(BorderFactory.createEtchedBorder());
		jLabel14.setDisabledIcon(new ImageIcon(getClass().getResource("/images/elevator1b.gif")));
		jLabel14.setMinimumSize(new Dimension(40, 40));
		jLabel14.addMouseListener(new MouseAdapter() 
					  {
						  public void mouseClicked(MouseEvent evt) 
						  {
							  jLabel14MouseClicked(evt);
						  }
					  }
					  );
		
		jPanel6.add(jLabel14, new AbsoluteConstraints(30, 5, 80, 80));
		
		jPanel5.add(jPanel6);
		
		// The floor column sits at the top of the west panel, with the between-floors label at its
		// bottom.
		jPanel8.add(jPanel5, "North");
		
		jPanel7.setMinimumSize(new Dimension(50, 34));
		jPanel7.setPreferredSize(new Dimension(50, 34));
		jLabel5.setFont(new Font("Dialog", Font.PLAIN, 18));
		jLabel5.setForeground(Color.red);
		jLabel5.setText("Entre Pisos");
		jLabel5.setBorder(BorderFactory.createEtchedBorder());
		jLabel5.setEnabled(false);
		jPanel7.add(jLabel5);
		
		jPanel8.add(jPanel7, "South");
		
		getContentPane().add(jPanel8, "West");
		
		jPanel9.setBackground(new Color(51, 0, 51));
		jPanel9.setPreferredSize(new Dimension(80, 260));
		jPanel9.setLayout(new AbsoluteLayout());
		
		jPanel1.setMaximumSize(new Dimension(200, 85));
		jPanel1.setPreferredSize(new Dimension(50, 250));
		// Seven rows: digit, arrow, stop, then the floor buttons for 3 down to 0.
		jPanel1.setLayout(new GridLayout(7, 1));
		
		jLabel6.setHorizontalAlignment(0);
		jLabel6.setIcon(new ImageIcon(getClass().getResource("/images/number2_00.gif")));
		jLabel6.setMinimumSize(new Dimension(40, 40));
		jLabel6.setPreferredSize(new Dimension(40, 40));
		jPanel1.add(jLabel6);
		
		// The arrow shows its plain icon for down and its selected icon for up. When disabled it
		// shows blank, whether selected or not, which marks a stopped motor.
		jButton11.setIcon(new ImageIcon(getClass().getResource("/images/arrw08a-big.gif")));
		jButton11.setDisabledIcon(new ImageIcon(getClass().getResource("/images/blank.gif")));
		jButton11.setDisabledSelectedIcon(new ImageIcon(getClass().getResource("/images/blank.gif")));
		jButton11.setMinimumSize(new Dimension(40, 40));
		jButton11.setPreferredSize(new Dimension(40, 40));
		jButton11.setSelectedIcon(new ImageIcon(getClass().getResource("/images/arrw08b-big.gif")));
		jButton11.setEnabled(false);
		jPanel1.add(jButton11);
		
		// Stop button; its press and release handlers are at the end of the class.
		jButton17.setIcon(new ImageIcon(getClass().getResource("/images/stop1.gif")));
		jButton17.setMinimumSize(new Dimension(40, 40));
		jButton17.setPreferredSize(new Dimension(40, 40));
		jButton17.addMouseListener(new MouseAdapter() 
					   {
						   public void mousePressed(MouseEvent evt) 
						   {
							   jButton17MousePressed(evt);
						   }
						   
						   public void mouseReleased(MouseEvent evt) 
						   {
							   jButton17MouseReleased(evt);
						   }
					   }
					   );
		
		jPanel1.add(jButton17);
		
		jButton13.setBackground(Color.lightGray);
		jButton13.setFont(new Font("SansSerif", Font.PLAIN, 24));
		jButton13.setText("3");
		jButton13.addMouseListener(new MouseAdapter() 
					   {
						   public void mousePressed(MouseEvent evt) 
						   {
							   jButton13MousePressed(evt);
						   }
						   
						   public void mouseReleased(MouseEvent evt) 
						   {
							   jButton13MouseReleased(evt);
						   }
					   }
					   );
		
		jPanel1.add(jButton13);
		
		jButton14.setFont(new Font("SansSerif", Font.PLAIN, 24));
		jButton14.setText("2");
		jButton14.addMouseListener(new MouseAdapter() 
					   {
						   public void mousePressed(MouseEvent evt) 
						   {
							   jButton14MousePressed(evt);
						   }
						   
						   public void mouseReleased(MouseEvent evt) 
						   {
							   jButton14MouseReleased(evt);
						   }
					   }
					   );
		
		jPanel1.add(jButton14);
		
		jButton15.setFont(new Font("SansSerif", Font.PLAIN, 24));
		jButton15.setText("1");
		jButton15.addMouseListener(new MouseAdapter() 
					   {
						   public void mousePressed(MouseEvent evt) 
						   {
							   jButton15MousePressed(evt);
						   }
						   
						   public void mouseReleased(MouseEvent evt) 
						   {
							   jButton15MouseReleased(evt);
						   }
					   }
					   );
		
		jPanel1.add(jButton15);
		
		jButton16.setBackground(Color.lightGray);
		jButton16.setFont(new Font("SansSerif", Font.PLAIN, 24));
		jButton16.setText("0");
		// jButton16 also has an action listener whose handler does nothing; its bit is driven by
		// the mouse listener, like the other buttons.
		jButton16.addActionListener(new ActionListener() 
					    {
						    public void actionPerformed(ActionEvent evt) 
						    {
							    jButton16ActionPerformed(evt);
						    }
					    }
					    );
		
		jButton16.addMouseListener(new MouseAdapter() 
					   {
						   public void mousePressed(MouseEvent evt) 
						   {
							   jButton16MousePressed(evt);
						   }
						   
						   public void mouseReleased(MouseEvent evt) 
						   {
							   jButton16MouseReleased(evt);
						   }
					   }
					   );
		
		jPanel1.add(jButton16);
		
		jPanel9.add(jPanel1, new AbsoluteConstraints(20, 30, -1, -1));
		
		getContentPane().add(jPanel9, "East");
		
		// pack sizes the window from the preferred sizes set above.
		pack();
	}//GEN-END:initComponents

	/**
	 * Release calls stopElevator(false) and press calls stopElevator(true), so the module sees
	 * stop only while the button is held.
	 */
	private void jButton17MouseReleased(MouseEvent evt) 
	{
		((ModuleElevador1)element).stopElevator(false);
	}

	private void jButton17MousePressed(MouseEvent evt) 
	{
		((ModuleElevador1)element).stopElevator(true);
	}

	/**
	 * Places the car at floor 3 at once. It stops the motor and cancels its pending event, carries
	 * an open door from the old floor to floor 3, and makes floor 3's sensor the only one set.
	 */
	private void jLabel12MouseClicked(MouseEvent evt) 
	{
		if (motorState != 0)
		{
			jButton11.setEnabled(false);
			disableEvent();
			motorState = 0;
		}
		    
		// verificar se a porta do piso em causa esta aberta
		if (lastPiso != NOPISO+3)
		{
			// Only an open door is moved; a closed door leaves both labels as they were. Neither
			// case starts or stops the real-time clock here.
			if (portas[lastPiso].isEnabled())
			{
				portas[NOPISO+3].setEnabled(true);
				portas[lastPiso].setEnabled(false);
			}
		}
		    
		lastPiso = NOPISO+3;
		betweenPisos = NOPISO;
		jLabel5.setEnabled(false);
		// Clearing the whole mask before setting one bit leaves exactly one sensor on; for floor
		// 3, bits 12 to 15 become bit 15 alone.
		int sensores = ((ModuleElevador1)element).getOutState() & ~SENSORMASK;
		sensores |= (1<<(lastPiso+SENSORBASE));
		((ModuleElevador1)element).setOutState(sensores);
	}

	/**
	 * Same jump as the floor 3 handler, for floor 2.
	 */
	private void jLabel11MouseClicked(MouseEvent evt) 
	{
		if (motorState != 0)
		{
			jButton11.setEnabled(false);
			disableEvent();
			motorState = 0;
		}

		// verificar se a porta do piso em causa esta aberta
		if (lastPiso != NOPISO+2)
		{
			if (portas[lastPiso].isEnabled())
			{
				portas[NOPISO+2].setEnabled(true);
				portas[lastPiso].setEnabled(false);
			}
		}
		    
		lastPiso = NOPISO+2;
		betweenPisos = NOPISO;
		jLabel5.setEnabled(false);
		int sensores = ((ModuleElevador1)element).getOutState() & ~SENSORMASK;
		sensores |= (1<<(lastPiso+SENSORBASE));
		((ModuleElevador1)element).setOutState(sensores);
	}

	/**
	 * Same jump, for floor 1.
	 */
	private void jLabel13MouseClicked(MouseEvent evt) 
	{
		if (motorState != 0)
		{
			jButton11.setEnabled(false);
			disableEvent();
			motorState = 0;
		}

		// verificar se a porta do piso em causa esta aberta
		if (lastPiso != NOPISO+1)
		{
			if (portas[lastPiso].isEnabled())
			{
				portas[NOPISO+1].setEnabled(true);
				portas[lastPiso].setEnabled(false);
			}
		}
		    
		lastPiso = NOPISO+1;
		betweenPisos = NOPISO;
		jLabel5.setEnabled(false);
		int sensores = ((ModuleElevador1)element).getOutState() & ~SENSORMASK;
		sensores |= (1<<(lastPiso+SENSORBASE));
		((ModuleElevador1)element).setOutState(sensores);
	}

	/**
	 * Same jump, for floor 0.
	 */
	private void jLabel14MouseClicked(MouseEvent evt) 
	{
		if (motorState != 0)
		{
			jButton11.setEnabled(false);
			disableEvent();
			motorState = 0;
		}
	    
		// verificar se a porta do piso em causa esta aberta
		if (lastPiso != NOPISO)
		{
			if (portas[lastPiso].isEnabled())
			{
				portas[NOPISO+0].setEnabled(true);
				portas[lastPiso].setEnabled(false);
			}
		}
		    
		lastPiso = NOPISO;
		betweenPisos = NOPISO;
		jLabel5.setEnabled(false);
		int sensores = ((ModuleElevador1)element).getOutState() & ~SENSORMASK;
		sensores |= (1<<(lastPiso+SENSORBASE));
		((ModuleElevador1)element).setOutState(sensores);
	}

	/**
	 * Car button for floor 3: press sets BE_P3 and release clears it, each reading the current out
	 * state first so other bits are kept.
	 */
	private void jButton13MouseReleased(MouseEvent evt) 
	{
		((ModuleElevador1)element).
		 setOutState(((ModuleElevador1)element).getOutState() & ~BE_P3);
	}

	private void jButton13MousePressed(MouseEvent evt) 
	{
		((ModuleElevador1)element).
		 setOutState(((ModuleElevador1)element).getOutState() | BE_P3);
	}

	private void jButton14MouseReleased(MouseEvent evt) 
	{
		((ModuleElevador1)element).
		 setOutState(((ModuleElevador1)element).getOutState() & ~BE_P2);
	}

	private void jButton14MousePressed(MouseEvent evt) 
	{
		((ModuleElevador1)element).
		 setOutState(((ModuleElevador1)element).getOutState() | BE_P2);
	}

	private void jButton15MouseReleased(MouseEvent evt) 
	{
		((ModuleElevador1)element).
		 setOutState(((ModuleElevador1)element).getOutState() & ~BE_P1);
	}

	private void jButton15MousePressed(MouseEvent evt) 
	{
		((ModuleElevador1)element).
		 setOutState(((ModuleElevador1)element).getOutState() | BE_P1);
	}

	private void jButton16MouseReleased(MouseEvent evt) 
	{
		((ModuleElevador1)element).
		 setOutState(((ModuleElevador1)element).getOutState() & ~BE_P0);
	}

	private void jButton16MousePressed(MouseEvent evt) 
	{
		((ModuleElevador1)element).
		 setOutState(((ModuleElevador1)element).getOutState() | BE_P0);
	}

	/**
	 * Down call at floor 3, held only while the button is pressed.
	 */
	private void jButton2MouseReleased(MouseEvent evt) 
	{
		((ModuleElevador1)element).
		 setOutState(((ModuleElevador1)element).getOutState() & ~BC_P3_DESCER);
	}

	private void jButton2MousePressed(MouseEvent evt) 
	{
		((ModuleElevador1)element).
		 setOutState(((ModuleElevador1)element).getOutState() | BC_P3_DESCER);
	}

/**
 * Up call at floor 2; the handlers down to jButton10 follow the same press-set, release-clear
 * pattern for the remaining calls at floors 2, 1 and 0.
 */
private void jButton4MouseReleased(MouseEvent evt)
   {
      ((ModuleElevador1)element).setOutState(((ModuleElevador1)element).getOutState() & ~BC_P2_SUBIR);
   }
   
   private void jButton4MousePressed(MouseEvent evt)
   {
      ((ModuleElevador1)element).setOutState(((ModuleElevador1)element).getOutState() | BC_P2_SUBIR);
   }
   
   private void jButton5MouseReleased(MouseEvent evt)
   {
      ((ModuleElevador1)element).setOutState(((ModuleElevador1)element).getOutState() & ~BC_P2_DESCER);
   }
   
   private void jButton5MousePressed(MouseEvent evt)
   {
      ((ModuleElevador1)element).setOutState(((ModuleElevador1)element).getOutState() | BC_P2_DESCER);
   }
   
   private void jButton7MouseReleased(MouseEvent evt)
   {
      ((ModuleElevador1)element).setOutState(((ModuleElevador1)element).getOutState() & ~BC_P1_SUBIR);
   }
   
   private void jButton7MousePressed(MouseEvent evt)
   {
      ((ModuleElevador1)element).setOutState(((ModuleElevador1)element).getOutState() | BC_P1_SUBIR);
   }
   
   private void jButton8MouseReleased(MouseEvent evt)
   {
      ((ModuleElevador1)element).setOutState(((ModuleElevador1)element).getOutState() & ~BC_P1_DESCER);
   }
   
   private void jButton8MousePressed(MouseEvent evt)
   {
      ((ModuleElevador1)element).setOutState(((ModuleElevador1)element).getOutState() | BC_P1_DESCER);
   }
   
   private void jButton10MouseReleased(MouseEvent evt)
   {
      ((ModuleElevador1)element).setOutState(((ModuleElevador1)element).getOutState() & ~BC_P0_SUBIR);
   }
   
   private void jButton10MousePressed(MouseEvent evt)
   {
      ((ModuleElevador1)element).setOutState(((ModuleElevador1)element).getOutState() | BC_P0_SUBIR);
   }
   
   
   /**
    * Does nothing; floor 0's button acts through its mouse handlers.
    */
   private void jButton16ActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton16ActionPerformed
   {//GEN-HEADEREND:event_jButton16ActionPerformed
   }//GEN-LAST:event_jButton16ActionPerformed
   
   /** Hides the window */
   private void exitForm(WindowEvent evt)//GEN-FIRST:event_exitForm
   {
      // Only hides the window: its widgets and the simulation state remain, and setVisible(true)
      // shows them again.
      setVisible(false);
   }//GEN-LAST:event_exitForm
   
   
   
   //GEN-BEGIN:variables
   private JButton jButton10;
   /**
    * jButton11 is the direction arrow, jButton13 to jButton16 are the car buttons for floors 3 to
    * 0, and jButton17 is stop. jButton2, 5 and 8 are down calls at floors 3, 2 and 1; jButton4, 7
    * and 10 are up calls at 2, 1 and 0.
    */
   private JButton jButton11;
   private JButton jButton13;
   private JButton jButton14;
   private JButton jButton15;
   private JButton jButton16;
   private JButton jButton17;
   private JButton jButton2;
   private JButton jButton4;
   private JButton jButton5;
   private JButton jButton7;
   private JButton jButton8;
   private JLabel jLabel1;
   /**
    * jLabel14, jLabel13, jLabel11 and jLabel12 are the car pictures for floors 0 to 3; jLabel5 is
    * the between-floors label and jLabel6 is the floor digit.
    */
   private JLabel jLabel11;
   private JLabel jLabel12;
   private JLabel jLabel13;
   private JLabel jLabel14;
   private JLabel jLabel2;
   private JLabel jLabel3;
   private JLabel jLabel4;
   private JLabel jLabel5;
   private JLabel jLabel6;
   private JPanel jPanel1;
   private JPanel jPanel2;
   private JPanel jPanel3;
   private JPanel jPanel4;
   private JPanel jPanel5;
   private JPanel jPanel6;
   private JPanel jPanel7;
   private JPanel jPanel8;
   private JPanel jPanel9;
   //GEN-END:variables
   
   /**
    * @param args the command line arguments
    */
   public static void main(String args[])
   {
      // Creates and shows the window without attaching a module here.
      GuiElevador1 gui= new GuiElevador1();
      gui.setVisible(true);
   }
   
}
