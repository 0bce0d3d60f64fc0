import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;

import org.junit.Test;

public class PTUControl005Test {

  // a control station with 005's PTUDataServer and 002's PTU, started as PTUControlTest (001) starts one
  @Test
  public void viewerConnectsAndGetsLinesAfterAnEarlierOneWentAway() throws Exception {
    PTUControlTest.startStation();
    BufferedReader gone = PTUControlTest.viewer();
    gone.readLine();
    gone.close();
    PTUControlTest.positions(PTUControlTest.out.size(), 3); // by then PTU has dropped it
    assertTrue(PTUControlTest.viewer().readLine().matches(PTUControlTest.LINE.trim()));
  }
}
