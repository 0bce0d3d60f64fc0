/*
 * Opens the serial port named by the first argument at 9600 baud, 8 data bits, 1 stop bit and no
 * parity. It sends the second argument as a command and prints each reply line until an empty line
 * arrives. The constructor does all the work and ends the process itself; main only reports
 * exceptions that escape it.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

public class CommPort {

	static Enumeration portList;
	static CommPortIdentifier port;
	static SerialPort serialPort;
	static int baudRate=9600;
	private DataOutputStream toPort;
	private DataInputStream fromPort;

	public CommPort(String[] args) throws NoSuchPortException {
		// args needs at least two elements: the port name, then the command text.
		String portName=args[0];
		String command=args[1];
		int done=0;
		 
		port = CommPortIdentifier.getPortIdentifier(portName);
		if (port.getPortType() == CommPortIdentifier.PORT_SERIAL) {
			System.out.println(port.getName());
			try {
				// Registers "PanTilt" as the owner and waits up to 100 ms for the port to become
				// free.
				SerialPort serialPort=(SerialPort) port.open("PanTilt", 100);
				serialPort.setSerialPortParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
				toPort=new DataOutputStream(serialPort.getOutputStream());
				// For example, the command "PP" is written as three bytes: P, P and a carriage
				// return.
				String commandLine=command+"\r";
				toPort.writeBytes(commandLine);
				toPort.flush();
				fromPort=new DataInputStream(serialPort.getInputStream());
				BufferedReader reader = new BufferedReader(new InputStreamReader(fromPort));
				// print the response until an empty line arrives
				while (done==0) {
					String line=reader.readLine();
					if (line.length()>0) {
						System.out.println(line);
					}
					else {
						done=1;
					}
				}
				serialPort.close();
			}
			catch (UnsupportedCommOperationException e) {
				System.out.println(e.toString());
			}
			catch (PortInUseException e) {
				System.out.println(e.toString());
			}
			catch (IOException e) {
				System.out.println(e.toString());
			}
		}
		// Exits on every path that reaches here, including after a caught exception or a port that
		// is not serial; a NoSuchPortException skips this and is printed by main.
		System.exit(0);
	}

	public static void main(String[] args) {
		try {
			new CommPort(args);
		}
		catch (Exception e) {
			System.out.println(e.toString());
		}
	}
}
