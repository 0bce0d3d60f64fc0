/*
 * Runs the CommPort program in a child JVM with a port and a command, and compares all its output,
 * errors included, with the expected text. Also captures what CommPortTest.main prints.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CommPortProgramTest {

  // CommPort ends in System.exit, so it runs in a child JVM
  private static String runCommPort(String... args) throws Exception {
    // Uses the same java and classpath as this JVM; the arguments are appended after the class
    // name.
    String[] cmd = {System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "CommPort"};
    ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
    for (String a : args) pb.command().add(a);
    Process p = pb.start();
    // Fails if the child is still running after 30 s.
    assertTrue(p.waitFor(30, TimeUnit.SECONDS));
    return new String(p.getInputStream().readAllBytes());
  }

  @Test
  public void sendsTheCommandAndPrintsTheReplyUntilTheLineIsIdle() throws Exception {
    assertEquals("COM1\nPP\n* Current Pan position is 0\n", runCommPort("COM1", "PP"));
  }

  @Test
  public void unknownPortIsReported() throws Exception {
    // COM9 is not among COM1 to COM4, so getPortIdentifier throws NoSuchPortException.
    assertEquals("javax.comm.NoSuchPortException\n", runCommPort("COM9", "PP"));
  }

  @Test
  public void commPortTestListsTheSerialPorts() {
    PrintStream console = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      CommPortTest.main(new String[0]);
    } finally {
      System.setOut(console);
    }
    // Each of the four serial ports appears as === followed by its name twice.
    assertEquals("===\nCOM1\nCOM1\n===\nCOM2\nCOM2\n===\nCOM3\nCOM3\n===\nCOM4\nCOM4\n", out.toString());
  }
}
