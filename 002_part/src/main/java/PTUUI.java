/*
 * Builds a Swing window for a pan-tilt unit, placing every component by absolute coordinates: a
 * GPS clock, pan and tilt parameter panels, a data rate field, a scrolling log, a command entry
 * row and Stop/Exit buttons. The constructor builds these sections in order, and each section
 * advances the shared `ypos` cursor. Other code talks to the window through setters that fill the
 * fields and through boolean flags it polls and clears. The inner `EventHandler` sets those flags
 * from button presses, Enter in an interval field, and the one-second clock timer.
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class PTUUI extends JFrame {

  /**
   * Window width and height in pixels, used both for `setSize` and for the screen placement in
   * `setPosition`.
   */
  private int fw = 500;
  private int fh = 500;

  private Container c;
  private JPanel jpMain;
  private JPanel jpPan, jpTilt;

  private JTextField dtField;

  private JTextField prMin = new JTextField(), prMax = new JTextField();
  private JTextField psMin = new JTextField(), psMax = new JTextField();
  private JTextField trMin = new JTextField(), trMax = new JTextField();
  private JTextField tsMin = new JTextField(), tsMax = new JTextField();
  private JTextField pResolution = new JTextField(), tResolution = new JTextField();
  private JTextField dataRate;

  private JTextField pSpeed = new JTextField(), tSpeed = new JTextField();
  private JTextField pInterval = new JTextField(), tInterval = new JTextField();

  private EventHandler handler = new EventHandler();
  /**
   * Ticks every 1000 ms into the shared handler, which refreshes the clock field; it is started in
   * `setCurrentTimeDateField`.
   */
  private Timer tm = new Timer(1000, handler);

  private int initDataRate = 5;

  private JTextArea jdata;
  private JTextField ptCommand;

  /**
   * Layout cursor. Each `add...` method bumps `ypos` before placing its row, so the constructor's
   * call order fixes the vertical layout. Traced: the clock is at 10 and the panels at 40, then
   * data rate 185, log 215, command 350, buttons 400.
   */
  private int xpos = 10;
  private int ypos = 10;

  private JButton cmdSend;
  private JButton stopB, exitB, contB;

  private String panSpeed;
  private String tiltSpeed;
  private String panIntv;
  private String tiltIntv;

  /**
   * Raised by `EventHandler` on the event thread and read by polling code; only `sendCommand` and
   * `changeInterval` have a reset path.
   */
  private boolean sendCommand = false;
  private boolean changeInterval = false; // Pan & tilt interval change flag
  private boolean stop = false;

  /**
   * Shared formatter; `getCurrentGPSTime` sets its zone to UTC on every call before formatting.
   */
  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  public PTUUI() {
    super("Pan-Tilt Unit");
    setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

    c = getContentPane();
    setSize(fw, fh);
    setPosition(fw, fh);
    // With no layout manager, every component must get an explicit size and location or it will
    // not be visible.
    c.setLayout(null);

    // Creates the clock row at the starting `ypos` and starts the timer, so the clock updates from
    // the first second.
    setCurrentTimeDateField();

    // Pan Panel
    addPanTiltPanel("Pan", jpPan);

    // Tilt Panel
    addPanTiltPanel("Tilt", jpTilt);

    // Data rate panel
    addDataRate();

    addDataArea();

    addCommandMenu();

    addActionButtons();

    setVisible(true);
  }

  /**
   * The title picks which field set fills the 230x140 panel, and "Tilt" also shifts it 240 px
   * right so both sit side by side. Rows step about 22 px down from y=17 inside the panel. The
   * interval field gets the handler so pressing Enter there raises `changeInterval`.
   */
  private void addPanTiltPanel(String title, JPanel p) {
    p = new JPanel();
    p.setLayout(null);
    p.setSize(230, 140);
    p.setBorder(new TitledBorder(new EtchedBorder(), title));
    int xloc = xpos;
    int yloc = ypos + 30;
    int xploc = 10, yploc = 17;
    if (title.equalsIgnoreCase("Tilt")) {
      xloc += 240;
    }
    if (title.equalsIgnoreCase("Pan")) {
      setPTUParameterField(p, "Range:", xploc, yploc, prMin, prMax);
      setPTUParameterField(p, "speed:", xploc, yploc + 22, psMin, psMax);
      setPTUParameterField(p, "Resolution:", xploc, yploc + 46, pResolution, 80, "sec/arc");
      setPTUParameterField(p, "Speed:", xploc, yploc + 68, pSpeed, 80, "position/sec");
      setPTUParameterField(p, "Interval:", xploc, yploc + 90, pInterval, 80, "positions");
      pInterval.addActionListener(handler);
    }
    else {
      setPTUParameterField(p, "Range:", xploc, yploc, trMin, trMax);
      setPTUParameterField(p, "speed:", xploc, yploc + 22, tsMin, tsMax);
      setPTUParameterField(p, "Resolution:", xploc, yploc + 46, tResolution, 80, "sec/arc");
      setPTUParameterField(p, "Speed:", xploc, yploc + 68, tSpeed, 80, "position/sec");
      setPTUParameterField(p, "Interval:", xploc, yploc + 90, tInterval, 80, "positions");
      tInterval.addActionListener(handler);
    }
    p.setLocation(xloc, yloc);
    c.add(p);
  }

  /**
   * Adds the 450x125 log area 30 px below the data rate row; vertical scrolling is always shown
   * and horizontal never.
   */
  private void addDataArea() {
    ypos += 30;
    jdata = new JTextArea();
    jdata.scrollRectToVisible(new Rectangle(new Dimension(450, 125)));
    JScrollPane jsp = new JScrollPane(jdata, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    jsp.setViewportView(jdata);
    jsp.setBounds(xpos, ypos, 450, 125);
    jsp.getVerticalScrollBar();
    jsp.setVisible(true);
    c.add(jsp);
  }

  /**
   * Command row: the text typed here is read by `getPTCommand`, and Send only raises `sendCommand`
   * for the poller.
   */
  private void addCommandMenu() {
    ypos += 135;

    JLabel cl = getLabel(180, 20, "Enter Pan-Tilt Command:");
    cl.setLocation(xpos, ypos);
    cl.setFont(new Font("SansSerif", Font.PLAIN, 14));
    c.add(cl);

    ptCommand = new JTextField();
    ptCommand.setSize(80, 20);
    ptCommand.setLocation(xpos + 170, ypos);
    c.add(ptCommand);

    cmdSend = getAButton(40, 20, "Send");
    cmdSend.setLocation(xpos + 270, ypos);
    cmdSend.addActionListener(handler);
    c.add(cmdSend);
  }

  /**
   * Only Stop and Exit get listeners; Continue is created disabled.
   */
  private void addActionButtons() {
    ypos += 50;
    contB = getAButton(70, 30, "Continue");
    contB.setLocation(xpos + 90, ypos);
    contB.setEnabled(false);

    stopB = getAButton(70, 30, "Stop");
    stopB.setLocation(xpos + 200, ypos);

    exitB = getAButton(70, 30, "Exit");
    exitB.setLocation(xpos + 310, ypos);

    stopB.addActionListener(handler);
    exitB.addActionListener(handler);

    c.add(contB);
    c.add(stopB);
    c.add(exitB);
  }

  private JButton getAButton(int w, int h, String title) {
    JButton b = new JButton(title);
    b.setSize(w, h);
    b.setBorder(new EtchedBorder(EtchedBorder.RAISED));
    return b;
  }

  private void addDataRate() {
    ypos += 175;
    JLabel dtLabel = getLabel(80, 20, "Data Rate:");
    dtLabel.setFont(new Font("SansSerif", Font.PLAIN, 14));
    dtLabel.setLocation(xpos, ypos);

    dataRate = new JTextField();
    dataRate.setHorizontalAlignment(SwingConstants.RIGHT);
    dataRate.setText(Integer.toString(initDataRate));
    dataRate.setSize(30, 20);
    dataRate.setLocation(xpos + 80, ypos);

    JLabel unitL = getLabel(32, 20, "sec");
    unitL.setLocation(xpos + 110, ypos);
    unitL.setFont(new Font("SansSerif", Font.PLAIN, 12));

    c.add(dtLabel);
    c.add(dataRate);
    c.add(unitL);
  }

  /**
   * Places a label, the given field and a "positions/sec" unit on one new row 25 px lower.
   */
  private void addCurrentSpeed(String title, JTextField jf) {
    ypos += 25;
    JLabel dtLabel = getLabel(140, 20, title);
    dtLabel.setFont(new Font("SansSerif", Font.PLAIN, 14));
    dtLabel.setLocation(xpos, ypos);

    jf.setSize(72, 20);
    jf.setLocation(xpos + 130, ypos);

    JLabel uLabel = getLabel(140, 20, "positions/sec");
    uLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
    uLabel.setLocation(xpos + 210, ypos);

    c.add(dtLabel);
    c.add(jf);
    c.add(uLabel);
  }

  /**
   * One row with a label and a Min/Max pair: Min starts at x+40 and Max at x+130, each field 23 px
   * right of its small label.
   */
  private void setPTUParameterField(JPanel p, String title, int x, int y, JTextField min, JTextField max) {
    JLabel rLabel = getLabel(50, 20, title);
    rLabel.setLocation(x, y);
    p.add(rLabel);
    setMinMaxFields(p, x + 40, y, "Min", min);
    setMinMaxFields(p, x + 130, y, "Max", max);
  }

  /**
   * One row with a label, a field of width `len` at x+62 and a unit label just past it. With
   * `len`=80 the unit starts at x+144.
   */
  private void setPTUParameterField(JPanel p, String title, int x, int y, JTextField field, int len, String unit) {
    JLabel rLabel = getLabel(70, 20, title);
    rLabel.setLocation(x, y);
    p.add(rLabel);

    field.setSize(len, 20);
    field.setLocation(x + 62, y + 2);
    p.add(field);

    JLabel temp = getLabel(70, 20, unit);
    temp.setLocation(x + 64 + len, y + 2);
    p.add(temp);

  }

  private void setMinMaxFields(JPanel p, int x, int y, String title, JTextField t) {
    JLabel temp = getLabel(30, 20, title);
    temp.setLocation(x, y);
    p.add(temp);

    t.setSize(60, 20);
    t.setHorizontalAlignment(SwingConstants.RIGHT);
    t.setLocation(x + 23, y + 2);
    p.add(t);
  }

  private JLabel getLabel(int w, int h, String title) {
    JLabel mLabel = new JLabel(title);
    mLabel.setSize(w, h);
    mLabel.setFont(new Font("SansSerif", Font.PLAIN, 11));
    return mLabel;
  }

  /**
   * Computes the window's top-left corner. With a 1920-wide screen and w=500, x = (1920-1000)/2 =
   * 460. A screen no more than twice the window's size falls back to 50.
   */
  private void setPosition(int w, int h) {
    int x, y;
    Dimension d = getToolkit().getScreenSize();
    if (d.width > w * 2)
      x = (d.width - w * 2) / 2;
    else
      x = 50;
    if (d.height > h * 2)
      y = (d.height - h * 2) / 2;
    else
      y = 50;
    setLocation(x, y);
  }

  private void setCurrentTimeDateField() {
    JLabel dtLabel = getLabel(129, 20, "Current GPS Time:");
    dtLabel.setLocation(xpos, ypos);
    dtLabel.setFont(new Font("SansSerif", Font.PLAIN, 14));
    c.add(dtLabel);
    dtField = new JTextField();
    dtField.setSize(140, 20);
    dtField.setHorizontalAlignment(SwingConstants.CENTER);
    dtField.setText(getCurrentGPSTime());
    dtField.setLocation(xpos + dtLabel.getWidth(), ypos);
    c.add(dtField);
    tm.start();
  }

  /**
   * The current instant plus 14 s, formatted in UTC as yyyy-MM-dd HH:mm:ss; the default zone of
   * the `Calendar` does not matter because only its millisecond value is used.
   */
  private String getCurrentGPSTime() {
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    Calendar cal = Calendar.getInstance();

    /*
     * The GPS TAI time leap is 14 seconds.
     * 
     * 14s = 14000 millisecond;
     */

    cal.setTimeInMillis(cal.getTimeInMillis() + 14000);

    return sdf.format(cal.getTime());
  }

  /**
   * Uses the local zone, a different pattern and no 14 s offset; the timer path calls
   * `getCurrentGPSTime` instead.
   */
  protected void updateTime() {
    String timeDate = new SimpleDateFormat("HH:mm:ss  MM-dd-yyyy").format(new Date());
    dtField.setText(timeDate);
  }

  /**
   * The unit limits below are shown read-only, so `setTextField` is called with `editable` false.
   */
  public void setPanRangeMin(String str) {
    setTextField(prMin, str, false);
  }

  public void setPanRangeMax(String str) {
    setTextField(prMax, str, false);
  }

  public void setPanSpeedMin(String str) {
    setTextField(psMin, str, false);
  }

  public void setPanSpeedMax(String str) {
    setTextField(psMax, str, false);
  }

  public void setPanResolution(String str) {
    setTextField(pResolution, str, false);
  }

  public void setTiltRangeMin(String str) {
    setTextField(trMin, str, false);
  }

  public void setTiltRangeMax(String str) {
    setTextField(trMax, str, false);
  }

  public void setTiltSpeedMin(String str) {
    setTextField(tsMin, str, false);
  }

  public void setTiltSpeedMax(String str) {
    setTextField(tsMax, str, false);
  }

  public void setTiltResolution(String str) {
    setTextField(tResolution, str, false);
  }

  /**
   * Current speed and interval are left editable so the user can change them.
   */
  public void setCurrentPanSpeed(String str) {
    setTextField(pSpeed, str, true);
  }

  public void setCurrentTiltSpeed(String str) {
    setTextField(tSpeed, str, true);
  }

  /**
   * Parses the field as-is, so empty or non-numeric text throws `NumberFormatException` to the
   * caller.
   */
  public int getDataRate() {
    return Integer.parseInt(dataRate.getText());
  }

  public int getPanSpeed() {
    return Integer.parseInt(pSpeed.getText());
  }

  public int getPanInterval() {
    return Integer.parseInt(pInterval.getText());
  }

  public int getTiltInterval() {
    return Integer.parseInt(tInterval.getText());
  }

  public void setCurrentPanInterval(String str) {
    setTextField(pInterval, str, true);
  }

  public void setCurrentTiltInterval(String str) {
    setTextField(tInterval, str, true);
  }

  /**
   * Adds a newline if the message lacks one. Once the log passes 60 lines it drops up to 800
   * leading characters, once per call. The caret then moves to the end so the scroll pane follows
   * the newest text.
   */
  public void addToDataArea(String s) {
    if (!s.endsWith("\n")) {
      s = s + "\n";
    }
    jdata.append(s);
    if (jdata.getLineCount() > 60) {
      jdata.replaceRange("", 0, Math.min(800, jdata.getText().length()));
    }
    jdata.setCaretPosition(jdata.getText().length());
  }

  /**
   * Trims surrounding whitespace before display, so a null `str` throws here.
   */
  private void setTextField(JTextField tf, String str, boolean editable) {
    str = str.trim();
    tf.setText(str);
    tf.setHorizontalAlignment(SwingConstants.RIGHT);
    tf.setEditable(editable);
  }

  public static void main(String[] args) {
    new PTUUI();
  }

  /**
   * Polled by outside code; the flag stays true until `resetSendCommand` is called.
   */
  public boolean sendCommandToPTU() {
    return sendCommand;
  }

  public void resetSendCommand() {
    sendCommand = false;
  }

  /**
   * Returns the typed command upper-cased, without trimming.
   */
  public String getPTCommand() {
    return ptCommand.getText().toUpperCase();
  }

  /**
   * Assigns `b` directly, so passing true raises the flag as well as clearing it.
   */
  public void resetChangeIntervalFlag(boolean b) {
    changeInterval = b;
  }

  public boolean intervalChanged() {
    return changeInterval;
  }

  public boolean stopRequested() {
    return stop;
  }

  /**
   * Appends without adding a newline. Past 50 lines it removes exactly the first 160 characters
   * and then asks for garbage collection.
   */
  public void addMsg(String msg) {
    jdata.append(msg);
    if (jdata.getLineCount() > 50) {
      jdata.replaceRange("", 0, 160);
      Runtime.getRuntime().gc();
    }
  }

  /**
   * Chooses a branch by comparing the event source by identity with the timer, buttons and
   * interval fields.
   */
  class EventHandler implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      Object src = e.getSource();
      if (src == tm) {
        dtField.setText(getCurrentGPSTime());
      } else if (src == contB) {
      } else if (src == stopB) {
        // Stays set with no reset method; polling code sees it through `stopRequested`.
        stop = true;
        jdata.append("\n*** Communication Port is closed ***\n");
      } else if (src == exitB) {
        System.exit(0);
      } else if (src == cmdSend) {
        sendCommand = true;
      } else if (src == pInterval || src == tInterval) {
        changeInterval = true;
      }

    }
  }

}
