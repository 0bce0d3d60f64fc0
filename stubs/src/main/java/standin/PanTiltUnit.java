/*
 * Stand-in for the pan-tilt unit on the far side of the serial port: a device, so a plain
 * stand-in, not a rebuild. A command ends at '\r' and is read without regard to case; for each
 * one the unit sends its echo and one reply line, made from its positions and speeds, and a move
 * is done at once. A read made when everything sent has been read gets an empty line (the idle
 * line) instead of blocking.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PanTiltUnit {
  private static final String[] AXES = {"Pan", "Tilt"};
  private static final int[] MIN = {-3000, -900};
  private static final int[] MAX = {3000, 600};
  private final int[] position = {0, 0};
  private final int[] speed = {1000, 1000};
  private final StringBuilder command = new StringBuilder();
  private final StringBuilder sent = new StringBuilder();

  public InputStream getInputStream() {
    return new InputStream() {
      public int read() {
        byte[] b = new byte[1];
        read(b, 0, 1);
        return b[0] & 0xff;
      }

      public int read(byte[] b, int off, int len) {
        synchronized (PanTiltUnit.this) {
          if (sent.length() == 0) sent.append("\r\n");
          int n = Math.min(len, sent.length());
          for (int i = 0; i < n; i++) b[off + i] = (byte) sent.charAt(i);
          sent.delete(0, n);
          return n;
        }
      }

      public int available() {
        synchronized (PanTiltUnit.this) {
          return sent.length();
        }
      }
    };
  }

  public OutputStream getOutputStream() {
    return new OutputStream() {
      public void write(int b) throws IOException {
        synchronized (PanTiltUnit.this) {
          if (b != '\r') {
            command.append((char) b);
            return;
          }
          sent.append(command).append("\r\n").append(reply(command.toString().toUpperCase())).append("\r\n");
          command.setLength(0);
        }
      }
    };
  }

  private String reply(String cmd) {
    if (cmd.equals("A")) return "*";
    int axis = cmd.length() < 2 ? -1 : "PT".indexOf(cmd.charAt(0));
    if (axis < 0) return "! Illegal command";
    String name = AXES[axis];
    String arg = cmd.substring(2);
    switch (arg.isEmpty() ? cmd.charAt(1) : ' ') {
      case 'P': return "* Current " + name + " position is " + position[axis];
      case 'N': return "* Minimum " + name + " position is " + MIN[axis];
      case 'X': return "* Maximum " + name + " position is " + MAX[axis];
      case 'R': return "* 185.1428 seconds arc per position";
      case 'L': return "* Minimum " + name + " speed is 50 positions/sec";
      case 'U': return "* Maximum " + name + " speed is 2000 positions/sec";
      case 'S': return "* Target " + name + " speed is " + speed[axis] + " positions/sec";
    }
    int n;
    try {
      n = Integer.parseInt(arg);
    } catch (NumberFormatException e) {
      return "! Illegal command";
    }
    switch (cmd.charAt(1)) {
      case 'S':
        speed[axis] = n;
        return "*";
      case 'O': // a move by n is a move to n more than now
        n += position[axis];
      case 'P':
        if (n < MIN[axis] || n > MAX[axis]) return "! " + name + " position out of limits";
        position[axis] = n;
        return "*";
    }
    return "! Illegal command";
  }
}
