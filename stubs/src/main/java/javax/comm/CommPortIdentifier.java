/*
 * Stand-in for javax.comm's CommPortIdentifier, which no registry serves: only the members
 * the parts call. The serial ports are COM1 to COM4; each open() wires a new simulated
 * pan-tilt unit to the port. A port stays owned from open() until its SerialPort is closed: an
 * open() in the meantime, from anywhere in this JVM, gets PortInUseException.
 */
package javax.comm;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import standin.PanTiltUnit;

public class CommPortIdentifier {
  public static final int PORT_SERIAL = 1;
  private static final String[] NAMES = {"COM1", "COM2", "COM3", "COM4"};
  static final Set<String> OWNED = Collections.synchronizedSet(new HashSet<String>());
  private final String name;

  private CommPortIdentifier(String name) {
    this.name = name;
  }

  public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
    for (String n : NAMES) {
      if (n.equalsIgnoreCase(portName)) return new CommPortIdentifier(n);
    }
    throw new NoSuchPortException();
  }

  public static Enumeration<CommPortIdentifier> getPortIdentifiers() {
    Vector<CommPortIdentifier> ports = new Vector<CommPortIdentifier>();
    for (String n : NAMES) ports.add(new CommPortIdentifier(n));
    return ports.elements();
  }

  public String getName() {
    return name;
  }

  public int getPortType() {
    return PORT_SERIAL;
  }

  public SerialPort open(String owner, int timeout) throws PortInUseException {
    if (!OWNED.add(name)) throw new PortInUseException();
    return new SerialPort(name, new PanTiltUnit());
  }
}
