/*
 * Stand-in for javax.comm's SerialPort, which no registry serves: only the members the parts
 * call. Its streams are the line to a simulated pan-tilt unit; the line's parameters change
 * nothing on it. close() gives the port up for the next open().
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import standin.PanTiltUnit;

public class SerialPort {
  public static final int DATABITS_8 = 8;
  public static final int STOPBITS_1 = 1;
  public static final int PARITY_NONE = 0;
  private final String name;
  private final PanTiltUnit unit;

  SerialPort(String name, PanTiltUnit unit) {
    this.name = name;
    this.unit = unit;
  }

  public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
      throws UnsupportedCommOperationException {
  }

  public InputStream getInputStream() throws IOException {
    return unit.getInputStream();
  }

  public OutputStream getOutputStream() throws IOException {
    return unit.getOutputStream();
  }

  public void close() {
    CommPortIdentifier.OWNED.remove(name);
  }
}
