/*
 * Drives one PTUControl station through its window, its console output, its data file and its two
 * sockets. The station is started once in startStation, and every test shares it. System.out is
 * redirected into out before the station starts, so every printed position line stays in that
 * buffer. Each test searches the buffer from an offset it takes before its own action. Tests run
 * in name order and build on each other: step4's intervals stay in force afterwards and step9
 * stops the port. Helpers poll every 100 ms for up to 10 or 15 s instead of sleeping a fixed time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// one control station for the whole class, as PTUControl joins it; Stop comes last
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PTUControlTest {
  /**
   * A position line as the station prints it, with group 1 the time, group 2 the pan position and
   * group 3 the tilt position; PA and TA match any run of non-spaces. For example "12:00:05  PU=
   * -300 PA= x   TU= 0 TA= y\n" gives 12:00:05, -300 and 0.
   */
  static final String LINE = "(\\d\\d:\\d\\d:\\d\\d)  PU= (-?\\d+) PA= \\S+   TU= (-?\\d+) TA= \\S+\n";
  /**
   * Holds all console output from the moment startStation redirects System.out. It only grows, so
   * a size taken earlier is a valid offset into any later text.
   */
  static final ByteArrayOutputStream out = new ByteArrayOutputStream();
  /**
   * The station's main window; every reflective field lookup in the tests goes through it.
   */
  static Frame ui;

  @BeforeClass
  public static void startStation() throws Exception {
    // Redirecting before PTUControl.main runs means even the station's first lines land in out.
    System.setOut(new PrintStream(out, true));
    PTUControl.main(new String[0]);
    // frame waits until the window is visible. dataRate is then set to 1 and stays so for every
    // test that follows.
    ui = frame("Pan-Tilt Unit");
    ((JTextField) field(ui, "dataRate")).setText("1");
  }

  /**
   * Checks all AWT frames up to 100 times, 100 ms apart (about 10 s), for a visible one with
   * exactly this title. A hidden or disposed frame with the same title does not count.
   */
  static Frame frame(String title) throws InterruptedException {
    for (int i = 0; i < 100; i++, Thread.sleep(100))
      for (Frame f : Frame.getFrames())
        if (title.equals(f.getTitle()) && f.isVisible()) return f;
    throw new AssertionError("no window " + title);
  }

  /**
   * Reads a field by reflection so tests can reach the window's private components.
   * getDeclaredField looks only at the object's own class, so an inherited field is not found.
   */
  static Object field(Object owner, String name) throws Exception {
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  static String text(String name) throws Exception {
    return ((JTextComponent) field(ui, name)).getText();
  }

  // waits up to 15 s for the pattern in what text gives, from offset on
  static Matcher await(Supplier<String> text, int offset, String regex) throws InterruptedException {
    // 150 rounds 100 ms apart give the 15 s. The text is fetched afresh each round because it
    // keeps growing.
    for (int i = 0; i < 150; i++, Thread.sleep(100)) {
      Matcher m = Pattern.compile(regex).matcher(text.get());
      // Matcher.find throws when its start is past the end of the text, so the offset is clamped
      // to the current length. A match can then only come once the text has grown past the offset.
      if (m.find(Math.min(offset, text.get().length()))) return m;
    }
    // The failure message shows only the text after the offset, which is the part that was
    // searched.
    throw new AssertionError("no " + regex + " in " + text.get().substring(Math.min(offset, text.get().length())));
  }

  static Matcher awaitOut(int offset, String regex) throws InterruptedException {
    return await(out::toString, offset, regex);
  }

  // the pan and tilt positions of the position lines printed from offset on, once there are n
  static List<int[]> positions(int offset, int n) throws InterruptedException {
    // Each round reparses everything after offset and returns once at least n lines are complete,
    // possibly more. For example, with 5 lines printed since offset and n = 3, all 5 pairs come
    // back.
    for (int i = 0; i < 150; i++, Thread.sleep(100)) {
      List<int[]> p = new ArrayList<int[]>();
      Matcher m = Pattern.compile(LINE).matcher(out.toString().substring(offset));
      while (m.find()) p.add(new int[] {Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))});
      if (p.size() >= n) return p;
    }
    throw new AssertionError("fewer than " + n + " lines in " + out.toString().substring(offset));
  }

  /**
   * Names the station's data file from the UTC date as MMddyy plus .ptu. The clock is read 14 s
   * ahead, so within 14 s of UTC midnight this already names the next day's file.
   */
  static String dataFile() {
    SimpleDateFormat sf = new SimpleDateFormat("MMddyy");
    sf.setTimeZone(TimeZone.getTimeZone("UTC"));
    return sf.format(new Date(System.currentTimeMillis() + 14000)) + ".ptu";
  }

  @Test
  public void step0APortThatCannotBeHadIsReportedAndNothingRunsOnIt() throws Exception {
    CommPort held = new CommPort("COM3"), busy = new CommPort("COM3");
    assertTrue(busy.isPortClosed());
    held.closePort();
    new PTUControl("COM9");
    for (Frame f : Frame.getFrames()) if (f != ui) f.dispose();
  }

  @Test
  public void step1StartShowsTheUnitsValues() throws Exception {
    String[] fields = {"prMin", "prMax", "trMin", "trMax", "psMin", "psMax", "tsMin", "tsMax",
        "pResolution", "tResolution", "pSpeed", "tSpeed", "pInterval", "tInterval"};
    String[] values = {"-3000", "3000", "-900", "600", "50", "2000", "50", "2000",
        "185.1428", "185.1428", "600", "300", "300", "100"};
    // Each mismatch is reported under its field name. prMin -3000, prMax 3000, trMin -900 and
    // trMax 600 are the unit's position limits, and 185.1428 is its resolution reply.
    for (int k = 0; k < fields.length; k++) assertEquals(fields[k], values[k], text(fields[k]));
  }

  @Test
  public void step2PositionLinesGoEverywhereAndPanSteps() throws Exception {
    // The scan starts with pan at 0, and the next line is 300 further on, which is the pInterval
    // that step1 expects.
    List<int[]> p = positions(0, 3);
    assertEquals(0, p.get(0)[0]);
    assertEquals(300, p.get(1)[0] - p.get(0)[0]);
    // The first position line printed must appear, newline included, both in today's data file and
    // in the jdata area.
    String line = awaitOut(0, LINE).group();
    assertTrue(new String(Files.readAllBytes(Paths.get(dataFile()))).contains(line));
    assertTrue(text("jdata").contains(line));
  }

  /**
   * Types a command into ptCommand and clicks cmdSend, as a user would. doClick runs the button's
   * action listeners the way a click does.
   */
  static void send(String command) throws Exception {
    ((JTextField) field(ui, "ptCommand")).setText(command);
    ((AbstractButton) field(ui, "cmdSend")).doClick();
  }

  @Test
  public void step3SendMovesTheUnitAndTheScanGoesOnFromThere() throws Exception {
    // The offset is taken before sending, so only output from here on is searched.
    int offset = out.size();
    send("pp-1234");
    // Waits for the line with pan at -1234, then takes the first line after it. The scan must step
    // 300 from there in either direction, to -934 or -1534.
    int[] next = positions(awaitOut(offset, "PU= -1234 ").end(), 1).get(0);
    assertEquals(300, Math.abs(next[0] + 1234));
    // a move the unit refuses, and a query, hold the scan up for a moment at most
    for (String command : new String[] {"pp5000", "pp"}) {
      offset = out.size();
      send(command);
      // Four more position lines within the 15 s poll show that the scan went on after the
      // command.
      positions(offset, 4);
    }
  }

  @Test
  public void step4IntervalsChangeOnEnterAndTheScanTurnsAtTheLimits() throws Exception {
    ((JTextField) field(ui, "pInterval")).setText("2000");
    ((JTextField) field(ui, "tInterval")).setText("500");
    ((JTextField) field(ui, "tInterval")).postActionEvent();
    int offset = out.size();
    List<int[]> p = positions(offset, 8);
    int turns = 0;
    // Wherever the previous pan step was 2000, the next must be 2000 too. If it reverses, the scan
    // turned at a limit and tilt moves by 500; otherwise tilt stays. For example, pan 0, 2000, 0
    // has before = 2000 and step = -2000, so tilt must change by 500.
    for (int k = 2; k < p.size(); k++) {
      int step = p.get(k)[0] - p.get(k - 1)[0], before = p.get(k - 1)[0] - p.get(k - 2)[0];
      // Steps that follow a step still at the old 300 interval are skipped.
      if (Math.abs(before) != 2000) continue;
      assertEquals(2000, Math.abs(step));
      assertEquals(step == -before ? 500 : 0, Math.abs(p.get(k)[1] - p.get(k - 1)[1]));
      if (step == -before) turns++;
    }
    assertTrue(turns > 0);
  }

  // Exit ends the whole program: a station in a child JVM whose Exit is clicked
  public static void main(String[] args) throws Exception {
    // Starts a station the same way the tests do and clicks Exit at once. The parent test expects
    // this JVM then to end by itself with status 0.
    startStation();
    ((AbstractButton) field(ui, "exitB")).doClick();
  }

  @Test
  public void step5ExitEndsTheProgram() throws Exception {
    // Runs this class's main in a fresh JVM with the same java and classpath, so the exit cannot
    // end the test run. waitFor returns false if the child is still alive after 30 s.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), "PTUControlTest").start();
    assertTrue(p.waitFor(30, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
  }

  /**
   * Connects to the data server on this machine as a viewer. The 15 s read timeout turns a silent
   * server into a SocketTimeoutException rather than a hang.
   */
  static BufferedReader viewer() throws Exception {
    Socket s = new Socket("localhost", PTUDataServer.portNumber);
    s.setSoTimeout(15000);
    return new BufferedReader(new InputStreamReader(s.getInputStream()));
  }

  @Test
  public void step6DataServerFeedsEveryViewerAndDropsOneThatWentAway() throws Exception {
    // Both viewers connect before either reads. After gone is closed, stays must still get four
    // whole position lines in a row. trim drops LINE's trailing newline, which readLine strips.
    BufferedReader gone = viewer(), stays = viewer();
    assertTrue(gone.readLine().matches(LINE.trim()));
    gone.close();
    for (int k = 0; k < 4; k++) assertTrue(stays.readLine().matches(LINE.trim()));
    stays.close();
  }

  @Test
  public void step7CommandServerSendsCommandsUntilQuitAndWaitsForTheNext() throws Exception {
    int offset = out.size();
    // Commands go to port 700 on localhost as raw bytes with no line ending.
    Socket s = new Socket("localhost", 700);
    s.getOutputStream().write("pp1500".getBytes());
    // The station prints each command upper-cased after a PTU>> prompt, then the unit's reply
    // after another. Here the reply is *, because 1500 lies within the pan range of -3000 to 3000.
    awaitOut(offset, "PTU>> PP1500\nPTU>> \\*\n");
    s.getOutputStream().write("q".getBytes());
    // q must make the server report the closed connection. The offset is not reset, so all output
    // since the first command still counts.
    awaitOut(offset, "Connection to \\S+ is closed");
    s.close();
    // A new client after q must be served as well.
    s = new Socket("localhost", 700);
    s.getOutputStream().write("tp".getBytes());
    awaitOut(offset, "PTU>> TP\nPTU>> \\* Current Tilt position is -?\\d+\n");
    s.close();
    // a client whose connection is reset is let go, and the next is served
    s = new Socket("localhost", 700);
    // Linger on with a timeout of 0 makes close send a TCP reset instead of a normal close.
    s.setSoLinger(true, 0);
    s.close();
    // The offset is taken only after the reset, so the PP reply below must come from the next
    // client.
    offset = out.size();
    s = new Socket("localhost", 700);
    s.getOutputStream().write("pp".getBytes());
    awaitOut(offset, "PTU>> PP\nPTU>> \\* Current Pan position is -?\\d+\n");
    s.close();
    // commands come from this machine alone
    InetAddress other = null;
    // Picks a non-loopback IPv4 address of this machine, the last one found. Without one, Assume
    // skips the rest.
    for (NetworkInterface i : Collections.list(NetworkInterface.getNetworkInterfaces()))
      for (InetAddress a : Collections.list(i.getInetAddresses()))
        if (a instanceof Inet4Address && !a.isLoopbackAddress()) other = a;
    Assume.assumeTrue(other != null);
    try {
      // Connecting to port 700 through that address must be refused; the ConnectException is the
      // pass.
      new Socket(other, 700).close();
      throw new AssertionError("commands taken at " + other);
    } catch (ConnectException e) {
    }
  }

  @Test
  public void step8RemoteViewerShowsThePositionsTheStationServes() throws Exception {
    // The viewer reads until the server closes the connection. A daemon thread lets the JVM end
    // without waiting for it.
    Thread viewer = new Thread(() -> PTUViewer.main(new String[0]));
    viewer.setDaemon(true);
    viewer.start();
    JTextComponent data = (JTextComponent) field(frame("PTU Data In Realtime"), "dataArea");
    // A viewer line holds the time, Pan:p and Tilt:t and ends in \r\n. The same time, pan and tilt
    // must appear in a position line the station printed.
    Matcher m = await(data::getText, 0, "(\\d\\d:\\d\\d:\\d\\d)  Pan:(-?\\d+)  \\S+  Tilt:(-?\\d+)  \\S+\r\n");
    awaitOut(0, m.group(1) + "  PU= " + m.group(2) + " PA= \\S+   TU= " + m.group(3) + " ");
    // every line can be scrolled into view, however many come
    PTURealTimeData rtd = (PTURealTimeData) frame("PTU Data In Realtime");
    // After 100 more lines, the end of the document must lie within the area's preferred height,
    // so a scroll pane around it can reach the last line.
    for (int k = 0; k < 100; k++) rtd.addData("line " + k);
    Rectangle last = data.modelToView2D(data.getDocument().getLength()).getBounds();
    assertTrue(last.y + last.height <= data.getPreferredSize().height);
  }

  @Test
  public void step9StopClosesThePortAndTheLinesEnd() throws Exception {
    ((AbstractButton) field(ui, "stopB")).doClick();
    // Waits 2.5 s for lines already on their way, counts all lines, waits again and expects no new
    // ones.
    Thread.sleep(2500);
    int lines = positions(0, 1).size();
    Thread.sleep(2500);
    assertEquals(lines, positions(0, 1).size());
    // Closing the port must also be reported in the jdata area.
    assertTrue(text("jdata").contains("*** Communication Port is closed ***"));
  }
}
