/*
 * Opens a named serial port at 9600 baud with 8 data bits, one stop bit and no parity, sends the
 * "PP" command and prints the one line the device sends back. The constructor drives this
 * sequence: makeConnection sets sport and the streams, sendCommand writes through toPort, and
 * readFromPTU reads through inbuf. Failures are stored in errMsg and error and printed.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

public class PTUTest
{
    private String portName;
    private CommPortIdentifier port;
    private SerialPort sport;
    private int baudRate = 9600;
    private DataOutputStream toPort;
    private DataInputStream fromPort;
    BufferedReader inbuf;
    private String errMsg;
    private boolean error = false;
    /**
     * Limits retries after PortInUseException: starting at 3, makeConnection runs at most three
     * times in total.
     */
    private int tries = 3;
    
    public PTUTest(String com)
    {
        portName = com;
        makeConnection();
        // sport stays null when the port is missing, not serial or rejects its parameters, so the
        // later calls are skipped.
        if (sport == null) return;
        System.out.println("made connection");
        sendCommand("PP");
        System.out.println("sent PP command");
        System.out.println(readFromPTU());
    }
    
	public void makeConnection()
	{
	   try
	   {
	      port = CommPortIdentifier.getPortIdentifier(portName);
	      if (port.getPortType() == CommPortIdentifier.PORT_SERIAL)
	      {
	         // The open call waits up to 100 ms for the port.
	         sport = (SerialPort)port.open("ptuport",100);
	         sport.setSerialPortParams(baudRate,SerialPort.DATABITS_8,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
	         toPort = new DataOutputStream(sport.getOutputStream());
	         fromPort = new DataInputStream(sport.getInputStream());
	         inbuf = new BufferedReader(new InputStreamReader(fromPort));
	      }
	   }
	   catch (NoSuchPortException e){errMsg = e.toString();error = true;System.out.println(errMsg);}
	   catch (UnsupportedCommOperationException e){errMsg=e.toString();error = true;System.out.println(errMsg);sport.close();sport = null;}
	   catch (PortInUseException e){errMsg=e.toString();error = true;System.out.println("++"+errMsg);closePort();if (--tries > 0) makeConnection();}
	   catch (IOException e){errMsg = e.toString();error = true;System.out.println(errMsg);}
	}
	public String readFromPTU()
	{
	   String s = null;
	   // Returns null when no connection was made.
	   if(inbuf == null)return null;
	   try
	   {
	      // Blocks until a line ends; an IOException leaves s null.
	      s = inbuf.readLine();
	   }catch(IOException e){}
	   if (s!=null) s = s.trim();
	   return s;
	}
	public void sendCommand (String command)
	{
	   command = command.toUpperCase();
	   //send must be appended with a carraige return
	   if (!command.endsWith("\r"))
	   {
		  // For example "pp" is sent as "PP\r".
		  command += "\r";
	   }
	   try
	   {
	      toPort.writeBytes(command);
	      toPort.flush();
	   }
	   catch(IOException e){errMsg = e.toString();System.out.println(errMsg);error = true;}
  }//sendCommand
	public void closePort()
	{
	   // Closing sets sport to null, so a second call does nothing.
	   if (sport == null) return;
	   try
	   {
	      toPort.close();
	      fromPort.close();
	      inbuf.close();
	      sport.close();
	      sport = null;
	   }catch(IOException e){System.out.println(e.toString());}
	}//closePort()
  public static void main(String[] args)
  {
  	new PTUTest("COM1");
  }
}
