/*
 * Runs PTU.main, the schedule runner that takes a schedule file and a port name. One test writes
 * an entry due within the minute and waits for the four lines it leaves in the file Position.
 * Another gives it a schedule that cannot be read and a port that is not known. The last puts an
 * entry two minutes in the past and reads the wait that gets printed. Runners that do not return
 * run on daemon threads, so they cannot keep the JVM alive.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

public class PTUScheduleTest {

  @Test(timeout = 90000)
  public void dueEntryMovesTheUnitOnceAndPositionGetsItsPositions() throws Exception {
    // an entry at the minute that begins 2 to 62 seconds from now (UTC)
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    // For example, at 10:00:30 this gives 10:01:32, cut to 10:01, which begins 30 s from now.
    cal.add(Calendar.SECOND, 62);
    String due = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    Files.write(Paths.get("due_schedule"), Arrays.asList(due + " PP500 TP-200"));
    Files.deleteIfExists(Paths.get("Position"));

    Thread runner = new Thread(() -> PTU.main(new String[] {"due_schedule", "COM2"}));
    runner.setDaemon(true); // PTU never returns
    runner.start();
    while (position().size() < 4) Thread.sleep(200);
    // Another 2 s with no fifth line shows that the entry ran only once.
    Thread.sleep(2000);
    List<String> lines = position();
    assertEquals(4, lines.size());
    String[] expected = {"Pan position is 0", "Tilt position is 0", "Pan position is 500", "Tilt position is -200"};
    // Only the text from index 19 on is compared, and the whole line is the failure message. The
    // expected lines are the positions before the move, 0 and 0, and after it, 500 and -200.
    for (int k = 0; k < 4; k++) assertEquals(lines.get(k), "* Current " + expected[k], lines.get(k).substring(19));
  }

  @Test(timeout = 10000)
  public void aScheduleOrPortThatCannotBeHadEndsTheRunner() throws Exception {
    // Both calls must return: one for a missing schedule file, the other for an unknown port. The
    // 10 s timeout catches either one blocking.
    PTU.main(new String[] {"no_such_schedule", "COM3"});
    Files.write(Paths.get("far_schedule"), Arrays.asList("12:00 PP500 TP-200"));
    PTU.main(new String[] {"far_schedule", "COM9"});
    // readPosition on a CommPort for an unknown port gives null.
    assertNull(new CommPort("COM9").readPosition("PP"));
    CommPort held = new CommPort("COM4"), busy = new CommPort("COM4");
    assertTrue(busy.isPortClosed());
  }

  @Test(timeout = 20000)
  public void entriesAlreadyPastAtStartRunTomorrow() throws Exception {
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    // Two minutes back means tomorrow, so the wait is nearly a day. At 10:05:30 the entry is
    // 10:03, and tomorrow's 10:03:00 is 86400 - 150 = 86250 s away, within the 84000 to 86999 the
    // pattern allows.
    cal.add(Calendar.MINUTE, -2);
    String past = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    Files.write(Paths.get("past_schedule"), Arrays.asList(past + " PP500 TP-200"));
    PrintStream console = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      Thread runner = new Thread(() -> PTU.main(new String[] {"past_schedule", "COM3"}));
      runner.setDaemon(true);
      runner.start();
      while (!out.toString().contains("Wait")) Thread.sleep(200);
    } finally {
      // Restoring System.out in finally keeps later tests printing to the console even if this
      // wait fails.
      System.setOut(console);
    }
    assertTrue(out.toString(), out.toString().matches("(?s).*Wait (8[4-6]\\d\\d\\d) seconds.*"));
  }

  private static List<String> position() throws Exception {
    // A missing Position file counts as no lines, so polling can start before the runner writes
    // it.
    return Files.exists(Paths.get("Position")) ? Files.readAllLines(Paths.get("Position")) : Arrays.asList();
  }
}
