/*
 * Builds a Swing window for a pan-tilt unit using absolute positioning. It shows a clock offset
 * from UTC, read-only limit fields and editable speed and interval fields for pan and tilt, a
 * scrolling message area, a command field and buttons. The constructor places sections by
 * advancing the shared ypos cursor, so the add calls must keep their order. Other code fills
 * fields through the set methods and polls flags that the inner EventHandler raises. It clears
 * sendCommand and changeInterval with their reset methods; stop has no reset. A one-second Swing
 * timer on the same handler refreshes the clock.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

// create UI for Pan-Tilt Unit
public class PTUUI extends JFrame {
	private int fw=500, fh=500;
	private Container c;
	private JPanel jpMain, jpPan, jpTilt;
	private JTextField dtField;
	private JTextField prMin=new JTextField(), prMax=new JTextField(), psMin=new JTextField(), psMax=new JTextField();
	private JTextField trMin=new JTextField(), trMax=new JTextField(), tsMin=new JTextField(), tsMax=new JTextField();
	private JTextField pResolution=new JTextField(), tResolution=new JTextField();
	private JTextField dataRate, pSpeed=new JTextField(), tSpeed=new JTextField();
	private JTextField pInterval=new JTextField(), tInterval=new JTextField();
	/**
	 * Declared before tm because field initializers run in order, so the timer below receives a
	 * non-null listener.
	 */
	private EventHandler handler=new EventHandler();
	/**
	 * Fires every 1000 ms into handler, which calls updateTime; setCurrentTimeDateField starts it
	 * once dtField exists.
	 */
	private Timer tm=new Timer(1000, handler);
	private int initDataRate=5;
	private JTextArea jdata;
	private JTextField ptCommand;
	/**
	 * Layout cursor. Starting at ypos 10, the time row goes at 10 and the panels at 40 (ypos
	 * unchanged). Data rate then moves it to 185, the data area to 215, the command row to 350 and
	 * the buttons to 400.
	 */
	private int xpos=10, ypos=10;
	private JButton cmdSend, stopB, exitB, contB;
	private String panSpeed, tiltSpeed, panIntv, tiltIntv;
	/**
	 * Set by EventHandler on the event thread and read by polling code through the accessor
	 * methods below.
	 */
	private boolean sendCommand=false, changeInterval=false, stop=false;
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss  MM-dd-yyyy");
	  
	public PTUUI(){
		super("Pan-Tilt Unit");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The formatter works in UTC, so the displayed clock does not depend on the machine's
		// local zone.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		c=getContentPane();
	    setSize(fw, fh);
	    setPosition(fw, fh);
	    // With a null layout every component needs an explicit size and location; a component left
	    // at size zero is not drawn.
	    c.setLayout(null);
	    setCurrentTimeDateField();
	    addPanTiltPanel("Pan", jpPan);
	    addPanTiltPanel("Tilt", jpTilt);
	    addDataRate();
	    addDataArea();
	    addCommandMenu();
	    addActionButtons();
	    setVisible(true);
	}
	
	/**
	 * Leaves ypos unchanged. Pan sits at x=10 and Tilt 240 px to the right, both at y=40. Rows are
	 * spaced 22 px apart, with 24 before Resolution. Only the Interval fields get the listener, so
	 * pressing Enter there sets changeInterval.
	 */
	private void addPanTiltPanel(String title, JPanel panel){
		panel=new JPanel();
		panel.setLayout(null);
		panel.setSize(230, 140);
		panel.setBorder(new TitledBorder(new EtchedBorder(), title));
		int xloc=xpos, yloc=ypos+30;
		int xploc=10, yploc=17;	// field x,y position within the panel
		// The title match ignores case, and any title other than "Pan" fills the tilt fields.
		if (title.equalsIgnoreCase("Tilt")) xloc += 240;
		if (title.equalsIgnoreCase("Pan")){
			setPTUParameterField(panel, "Range:", xploc, yploc, prMin, prMax);
			setPTUParameterField(panel, "speed:", xploc, yploc+22, psMin, psMax);
			setPTUParameterField(panel, "Resolution:", xploc, yploc+46, pResolution, 80, "sec/arc");
			setPTUParameterField(panel, "Speed:", xploc, yploc+68, pSpeed, 80, "position/sec");
			setPTUParameterField(panel, "Interval:", xploc, yploc+90, pInterval, 80, "positions");
			pInterval.addActionListener(handler);
		}
		else{
			setPTUParameterField(panel, "Range:", xploc, yploc, trMin, trMax);
			setPTUParameterField(panel, "speed:", xploc, yploc+22, tsMin, tsMax);
			setPTUParameterField(panel, "Resolution:", xploc, yploc+46, tResolution, 80, "sec/arc");
			setPTUParameterField(panel, "Speed:", xploc, yploc+68, tSpeed, 80, "position/sec");
			setPTUParameterField(panel, "Interval:", xploc, yploc+90, tInterval, 80, "positions");
			tInterval.addActionListener(handler);
		}
		panel.setLocation(xloc, yloc);
		c.add(panel);
	}
	
	private void addDataArea(){
		ypos += 30;
		jdata = new JTextArea();
		jdata.scrollRectToVisible(new Rectangle(new Dimension(450, 125)));
		JScrollPane jsp = new JScrollPane(jdata, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setViewportView(jdata);
		jsp.setBounds(xpos, ypos, 450, 125);
		jsp.getVerticalScrollBar();
		jsp.setVisible(true);
		c.add(jsp);
	}
	
	private void addCommandMenu(){
		ypos += 135;
		JLabel cl = getLabel(180, 20, "Enter Pan-Tilt Command:");
		cl.setLocation(xpos, ypos);
		cl.setFont(new Font("SansSerif", Font.PLAIN, 14));
		c.add(cl);
		ptCommand=new JTextField();
		ptCommand.setSize(80, 20);
		ptCommand.setLocation(xpos+170, ypos);
		c.add(ptCommand);
		cmdSend = getAButton(40, 20, "Send");
		cmdSend.setLocation(xpos+270, ypos);
		cmdSend.addActionListener(handler);
		c.add(cmdSend);
	}
	
	private void addActionButtons(){
		ypos += 50;			// button row y-position
		contB = getAButton(70, 30, "Continue");
		contB.setLocation(xpos+90, ypos);
		contB.setEnabled(false);
		stopB = getAButton(70, 30, "Stop");
		stopB.setLocation(xpos+200, ypos);
		exitB = getAButton(70, 30, "Exit");
		exitB.setLocation(xpos+310, ypos);
		stopB.addActionListener(handler);
		exitB.addActionListener(handler);
		c.add(contB);
		c.add(stopB);
		c.add(exitB);
	}
	
	private JButton getAButton(int w, int h, String title){
		JButton b=new JButton(title);
		b.setSize(w, h);
		b.setBorder(new EtchedBorder(EtchedBorder.RAISED));
		return b;
	}
	
	private void addDataRate(){
		// The 175 px step clears the 140 px high panels placed at y=40, since 40+140=180 is less
		// than 185.
		ypos += 175;
		JLabel dtLabel = getLabel(80, 20, "Data Rate:");
		dtLabel.setFont(new Font("SansSerif", Font.PLAIN, 14));
		dtLabel.setLocation(xpos, ypos);
		dataRate = new JTextField();
		dataRate.setHorizontalAlignment(JTextField.RIGHT);
		// Starts at 5 seconds and stays editable; getDataRate parses whatever the user leaves
		// here.
		dataRate.setText(Integer.toString(initDataRate));
		dataRate.setSize(30, 20);
		dataRate.setLocation(xpos+80, ypos);
		JLabel unitL = getLabel(32, 20, "sec");
		unitL.setLocation(xpos+110, ypos);
		unitL.setFont(new Font("SansSerif", Font.PLAIN, 12));
		c.add(dtLabel);
		c.add(dataRate);
		c.add(unitL);
	}
	
	private void addCurrentSpeed(String title, JTextField jf){
		ypos += 25;
		JLabel dtLabel = getLabel(140, 20, title);
		dtLabel.setFont(new Font("SansSerif", Font.PLAIN, 14));			
		dtLabel.setLocation(xpos, ypos);
		jf.setSize(72, 20);
		jf.setLocation(xpos+130, ypos);
		JLabel uLabel = getLabel(140, 20, "positions/sec");
		uLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
		uLabel.setLocation(xpos+210, ypos);
		c.add(dtLabel);
		c.add(jf);
		c.add(uLabel);
	}
	
	/**
	 * Places the label, then a "Min" label at x+40 and a "Max" label at x+130, each with its field
	 * 23 px to its right.
	 */
	private void setPTUParameterField(JPanel panel, String title, int x, int y, JTextField min, JTextField max){
		JLabel rLabel = getLabel(50, 20, title);
		rLabel.setLocation(x, y);
		panel.add(rLabel);
		setMinMaxFields(panel, x+40, y, "Min", min);
		setMinMaxFields(panel, x+130, y, "Max", max);
	}
	
	/**
	 * The field starts 62 px after the label and the unit label 64+len px after it. With len 80,
	 * the unit sits at x+144.
	 */
	private void setPTUParameterField(JPanel panel, String title, int x, int y, JTextField field, int len, String unit){
		JLabel rLabel = getLabel(70, 20, title);
		rLabel.setLocation(x, y);
		panel.add(rLabel);
		field.setSize(len, 20);
		field.setLocation(x+62, y+2);
		panel.add(field);
		JLabel temp = getLabel(70, 20, unit);
		temp.setLocation(x+64+len, y+2);
		panel.add(temp);
	}
	
	private void setMinMaxFields(JPanel panel, int x, int y, String title, JTextField field){
		JLabel temp = getLabel(30, 20, title);
		temp.setLocation(x, y);
		panel.add(temp);
		field.setSize(60, 20);
		field.setHorizontalAlignment(JTextField.RIGHT);
		field.setLocation(x+23, y+2);
		panel.add(field);
	}
	
	private JLabel getLabel(int w, int h, String title){
		JLabel mLabel = new JLabel(title);
		mLabel.setSize(w, h);
		mLabel.setFont(new Font("SansSerif", Font.PLAIN, 11));
		return mLabel;
	}
	
	/**
	 * Offsets by half the spare space around a box twice the frame size. For example, a 1920 px
	 * wide screen with w=500 gives x=(1920-1000)/2=460. When the screen is not larger than twice
	 * the frame, it falls back to 50.
	 */
	private void setPosition(int w, int h){
		Dimension screen=getToolkit().getScreenSize();
	    int x, y; 
	    if (screen.width > (w*2)) x  = (screen.width  - (w*2))/2; else x = 50;
	    if (screen.height > (h*2)) y = (screen.height - (h*2))/2; else y = 50;
	    setLocation(x, y);
	}
	
	private void setCurrentTimeDateField(){
		JLabel dtLabel = getLabel(129, 20, "Current GPS Time:");
		dtLabel.setLocation(xpos, ypos);
		dtLabel.setFont(new Font("SansSerif", Font.PLAIN, 14));			
		c.add(dtLabel);
		dtField = new JTextField();
		dtField.setSize(140, 20);
		dtField.setHorizontalAlignment(JTextField.CENTER);
		// The initial time is also echoed to standard output.
		System.out.println(getCurrentGPSTime());
		dtField.setText(getCurrentGPSTime());
		c.add(dtField);
		dtField.setLocation(xpos+dtLabel.getWidth(), ypos);
		tm.start();
	}
	
	// GPS time is ahead of UTC by 14 seconds
	private String getCurrentGPSTime(){
	    // Adds the offset to the epoch milliseconds before UTC formatting, so 12:00:00 UTC
	    // displays as 12:00:14.
	    Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(cal.getTimeInMillis()+14000);
		return sdf.format(cal.getTime());
	}
	
	private void setCurrentTimeDate(){
		// Uses a fresh formatter in the default time zone with no 14 s offset, so its text differs
		// from getCurrentGPSTime.
		String timeDate = new SimpleDateFormat("HH:mm:ss  MM-dd-yyyy").format(new Date());
		dtField.setText(timeDate);
		c.add(dtField);
	}
	
	protected void updateTime(){
		dtField.setText(getCurrentGPSTime());
	}
	
	// pan-tilt unit initial status
	public void setPanRangeMin(String value){
		// Limit fields are set read-only, while the current speed and interval setters below leave
		// their fields editable for user input.
		setTextField(prMin, value, false);
	}
	
	public void setPanRangeMax(String value){
		setTextField(prMax, value, false);
	}

	public void setPanSpeedMin(String value){
		setTextField(psMin, value, false);
	}
	
	public void setPanSpeedMax(String value){
		setTextField(psMax, value, false);
	}
	
	public void setPanResolution(String value){
		setTextField(pResolution, value, false);
	}
	
	public void setTiltRangeMin(String value){
		setTextField(trMin, value, false);
	}
	
	public void setTiltRangeMax(String value){
		setTextField(trMax, value, false);
	}
	
	public void setTiltSpeedMin(String value){
		setTextField(tsMin, value, false);
	}
	
	public void setTiltSpeedMax(String value){
		setTextField(tsMax, value, false);
	}
	
	public void setTiltResolution(String value){
		setTextField(tResolution, value, false);
	}
	
	public void setCurrentPanSpeed(String value){
		setTextField(pSpeed, value, true);
	}

	public void setCurrentTiltSpeed(String value){
		setTextField(tSpeed, value, true);
	}
	
	public int getDataRate(){
		// Integer.parseInt throws NumberFormatException on empty, spaced or non-numeric text, and
		// the user-edited fields are not trimmed here.
		return Integer.parseInt(dataRate.getText());
	}
	
	public int getPanSpeed(){
		return Integer.parseInt(pSpeed.getText());
	}
	
	public int getPanInterval(){
		return Integer.parseInt(pInterval.getText());
	}
	
	public int getTiltInterval(){
		return Integer.parseInt(tInterval.getText());
	}
	
	public void setCurrentPanInterval(String value){
		setTextField(pInterval, value, true);
	}

	public void setCurrentTiltInterval(String value){
		setTextField(tInterval, value, true);
	}
	
	public void addToDataArea(String text){
		// Adds a trailing newline when missing so each call starts a new line.
		if (!text.endsWith("\n")) text += "\n";
		jdata.append(text);
		// Past 60 lines, the first 2000 characters (or the whole text if shorter) are removed,
		// which can cut a line in the middle.
		if (jdata.getLineCount()>60)  
			jdata.replaceRange("", 0, Math.min(2000, jdata.getText().length()));
		// Moving the caret to the end makes the scroll pane follow the newest text.
		jdata.setCaretPosition(jdata.getText().length());

	}
	
	private void setTextField(JTextField textField, String value, boolean editable){
		// Trimming makes value.trim() throw NullPointerException on null input.
		value = value.trim();
		textField.setText(value);
		textField.setHorizontalAlignment(JTextField.RIGHT);
		textField.setEditable(editable);
	}
	

	public static void main(String[] args) {
		new PTUUI();
	}

	public boolean sendCommandToPTU() {
		// Stays true after Send until resetSendCommand is called, so each press is seen at least
		// once by the poller.
		return sendCommand;
	}
	public void resetSendCommand() {
		sendCommand=false;
	}
	public String getPTCommand() {
		// Upper-casing means the typed command's letter case does not matter to the caller.
		return ptCommand.getText().toUpperCase();
	}
	public void resetChangeIntervalFlag(boolean flag){
		// Stores the given value rather than always clearing; the polling side passes false to
		// acknowledge a change.
		changeInterval=flag;
	}
	public boolean intervalChanged() {
		return changeInterval;
	}
	public boolean stopRequested() {
		return stop;
	}
	public void addMsg(String msg) {
		// Appends raw text with no newline handling, trimming of old lines or caret movement,
		// unlike addToDataArea.
		jdata.append(msg);
	}
	
 	/**
 	 * Shared by the timer, the buttons and both interval fields; it dispatches by comparing the
 	 * event source's identity.
 	 */
 	class EventHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Object src = e.getSource();
			if (src==tm){
				updateTime();
			}
			else if (src==contB){
				// Continue button has no action
			} else if (src==stopB){
				// PTU polls this flag and closes the port.
				stop=true;
				// Once set, stop is never cleared in this class, so stopRequested stays true.
				jdata.append("\n*** Communication Port is closed ***\n");
			} else if (src==exitB){
				// Ends the JVM at once, without raising a flag for the polling code.
				System.exit(0);
			} else if (src==cmdSend){
				sendCommand=true;
			} else if (src==pInterval||src==tInterval){
				// Reached when Enter is pressed in either interval field; it does not record which
				// one changed.
				changeInterval=true;
			}
		}
	}

}
