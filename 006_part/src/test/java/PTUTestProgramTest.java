/*
 * Calls PTUTest.main with System.out captured and expects three lines. They report the connection,
 * the PP sent, and the PP echo read back from COM1.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PTUTestProgramTest {

  @Test
  public void sendsPPToCOM1AndPrintsTheEcho() {
    PrintStream console = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      PTUTest.main(new String[0]);
    } finally {
      System.setOut(console);
    }
    assertEquals("made connection\nsent PP command\nPP\n", out.toString());
  }
}
