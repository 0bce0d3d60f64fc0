import static org.junit.Assert.assertEquals;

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
    cal.add(Calendar.SECOND, 62);
    String due = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    Files.write(Paths.get("due_schedule"), Arrays.asList(due + " PP500 TP-200"));
    Files.deleteIfExists(Paths.get("Position"));

    Thread runner = new Thread(() -> PTU.main(new String[] {"due_schedule", "COM2"}));
    runner.setDaemon(true); // PTU never returns
    runner.start();
    while (position().size() < 4) Thread.sleep(200);
    Thread.sleep(2000);
    List<String> lines = position();
    assertEquals(4, lines.size());
    String[] expected = {"Pan position is 0", "Tilt position is 0", "Pan position is 500", "Tilt position is -200"};
    for (int k = 0; k < 4; k++) assertEquals(lines.get(k), "* Current " + expected[k], lines.get(k).substring(19));
  }

  private static List<String> position() throws Exception {
    return Files.exists(Paths.get("Position")) ? Files.readAllLines(Paths.get("Position")) : Arrays.asList();
  }
}
