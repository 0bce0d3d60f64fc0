/*
 * Checks that SchedulePTU.main with argument 5 retimes PTU_Schedule. The first entry moves to two
 * minutes from now and each next one to 5 minutes after that. The moves are kept and the blank
 * line is dropped.
 */
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

public class SchedulePTUTest {

  // minutes from now as HH:MM (UTC), counted on past midnight as the file does
  private static String at(int minutesFromNow) {
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    // Counted in minutes past midnight, so 23:59 plus 2 is 1441 minutes, which gives 24:01 rather
    // than 00:01.
    int t = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE) + minutesFromNow;
    return String.format("%02d:%02d", t / 60, t % 60);
  }

  @Test
  public void retimesEachLineFromTwoMinutesAheadKeepingTheMoves() throws Exception {
    Files.write(Paths.get("PTU_Schedule"), Arrays.asList("01:00 PP100 TP10", "", "01:30 PP-200 TP-20", "02:00 PP300 TP30"));
    String start = at(2);
    SchedulePTU.main(new String[] {"5"});
    List<String> lines = Files.readAllLines(Paths.get("PTU_Schedule"));
    // If the minute turned during the run, start is taken again. at(7) and at(12) are computed
    // after it anyway.
    if (!lines.get(0).startsWith(start)) start = at(2); // the minute turned meanwhile
    assertEquals(Arrays.asList(start + " PP100 TP10", at(7) + " PP-200 TP-20", at(12) + " PP300 TP30"), lines);
  }
}
