/*
 * Runs a station through PTUControlTest's static helpers and its shared buffer out. It checks two
 * more things: the daily .log file, and that the data file is added to rather than overwritten.
 * Before the station starts, the data file is seeded with a line, and a directory stands where the
 * log file goes, so Log.logMsg meets a path it cannot write. Tests run in name order, and step4
 * stops the port.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// a control station with 002's classes, started as PTUControlTest (001) starts one; Stop comes last
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PTUControl002Test {
  /**
   * Names the log from the local date as MMdd plus .log, while the data file's name uses the UTC
   * date.
   */
  static final Path LOG = Paths.get(new SimpleDateFormat("MMdd").format(new Date()) + ".log");
  static final String EARLIER = "a line of an earlier run today\n";

  @BeforeClass
  public static void startStation() throws Exception {
    // Today's data file holds an earlier line before the station starts. step1 then requires the
    // file still to begin with it.
    Files.write(Paths.get(PTUControlTest.dataFile()), EARLIER.getBytes());
    // a log that can't be made stops nothing
    Files.deleteIfExists(LOG);
    // While a directory holds the log's name the message cannot be written. Deleting it afterwards
    // lets the station's own logging create the file.
    Files.createDirectory(LOG);
    Log.logMsg("nowhere to go");
    Files.delete(LOG);
    PTUControlTest.startStation();
  }

  @Test
  public void step1StartShowsTheUnitsValuesAndPositionsAreRead() throws Exception {
    String[] fields = {"prMin", "prMax", "trMin", "trMax", "psMax", "tsMin", "pResolution", "tResolution"};
    String[] values = {"-3000", "3000", "-900", "600", "2000", "50", "185.1428", "185.1428"};
    for (int k = 0; k < fields.length; k++) assertEquals(fields[k], values[k], PTUControlTest.text(fields[k]));
    // The first position line must show both axes at 0.
    int[] first = PTUControlTest.positions(0, 1).get(0);
    assertEquals(0, first[0]);
    assertEquals(0, first[1]);
    assertTrue(new String(Files.readAllBytes(Paths.get(PTUControlTest.dataFile()))).startsWith(EARLIER));
  }

  @Test
  public void step2LogHoldsTheCommandsSentAndTheViewers() throws Exception {
    // Reading one line proves that a viewer connected, and the log must then name its address.
    PTUControlTest.viewer().readLine();
    Supplier<String> log = () -> {
      try {
        return new String(Files.readAllBytes(LOG));
      } catch (Exception e) {
        return "";
      }
    };
    // With (?s), .* spans lines. Sent PP0, Sent TP0 and Sent PN must be logged on consecutive
    // lines ending in \r\n, with Sent PO300 somewhere after them.
    PTUControlTest.await(log, 0, "(?s): Sent PP0\r\n[^\n]*: Sent TP0\r\n[^\n]*: Sent PN\r\n.*: Sent PO300\r\n");
    PTUControlTest.await(log, 0, ": Connected by 127.0.0.1\n");
  }

  @Test
  public void step3SendMovesTheUnitAndAPortInUseIsReported() throws Exception {
    // Reuses the send test on this station, then checks COM3's ownership the way step0 does.
    new PTUControlTest().step3SendMovesTheUnitAndTheScanGoesOnFromThere();
    CommPort held = new CommPort("COM3"), busy = new CommPort("COM3");
    assertTrue(busy.isPortClosed());
    held.closePort();
  }

  @Test
  public void step4StopClosesThePortAndTheLinesEnd() throws Exception {
    new PTUControlTest().step9StopClosesThePortAndTheLinesEnd();
  }
}
