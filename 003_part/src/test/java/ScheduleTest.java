/*
 * Checks that Schedule.main writes a one-line schedule into PTU_Schedule, or into the file named
 * by -f. The line is an HH:MM time followed by the moves given with -p and -t.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

import org.junit.Test;

public class ScheduleTest {

  private static String nextMinute() {
    Calendar cal = Calendar.getInstance();
    return String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE) + 1);
  }

  // the file holds one line: the next minute of before or after the run, then the moves
  private static void assertSchedule(String file, String before, String moves) throws Exception {
    String line = Files.readAllLines(Paths.get(file)).get(0);
    assertEquals(moves, line.substring(5));
    // Either the next minute taken before the run or the one after it passes, because the clock
    // may turn during the run.
    assertTrue(line, line.startsWith(before) || line.startsWith(nextMinute()));
  }

  @Test
  public void flagsGiveTheFileAndTheMovesAndTheTimeIsHHMM() throws Exception {
    String before = nextMinute();
    Schedule.main(new String[] {"-pPP100", "-tTP-50"});
    assertSchedule("PTU_Schedule", before, " PP100 TP-50");
    before = nextMinute();
    Schedule.main(new String[] {"-fmine", "-pPP200"});
    // This run gives no -t, yet TP-50 from the first run is expected to stay.
    assertSchedule("mine", before, " PP200 TP-50");
  }
}
