import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

public class CommPort {
	private String portName; 
	private int baudRate =9600;
	private CommPortIdentifier port; 
	private SerialPort sport;
	private DataOutputStream toPort;
	private DataInputStream fromPort;
	BufferedReader inbuf;
	private String errMsg;
	private boolean error=false; 
	private int tries=3;
	
	private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy HH:mm:ss");
	FileWriter fw;

/**
 * CommPort
 * Opens the "Position" log file and connects to the given serial port.
 * String portStr: which port to connect to.
 * 
 */
	public CommPort(String portStr){// Constructor
		portName = portStr;	
		try{
			fw = new FileWriter("Position");
		}catch(IOException e){
			System.out.println(e.toString());
		}
		
	
			makeConnection();	
	}
	
	public void makeConnection(){
				try{			
					//Get a connection with the COM port requested	
						port = CommPortIdentifier.getPortIdentifier(portName);

					//Check to see if the portID is a serial port...
						if(port.getPortType()==CommPortIdentifier.PORT_SERIAL){
							sport=(SerialPort)port.open("ptuport", 100);
							
							//Set the baud rate
							sport.setSerialPortParams(baudRate,SerialPort.DATABITS_8,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
					
							toPort = new DataOutputStream(sport.getOutputStream());
							fromPort = new DataInputStream(sport.getInputStream());
							inbuf = new BufferedReader(new InputStreamReader(fromPort));
						}	
		
				}catch(NoSuchPortException e){
					errMsg = e.toString();
					error=true;
					System.out.println(errMsg);
				}catch(UnsupportedCommOperationException e){
					errMsg = e.toString();
					error=true;
					System.out.println(errMsg);
					sport.close();
					sport=null;
				}catch(PortInUseException e){
					errMsg = e.toString();
					error=true;
					System.out.println("++"+errMsg);
					closePort();
					if (--tries>0) makeConnection();
				}catch(IOException e ){
					errMsg = e.toString();
					error=true;
					System.out.println(errMsg);
				}				
		}

	/**
	 * readFromPTU
	 * This method attempts to read from the input buffer. 
	 * If there is a string to be read, it will read a line and return the String object up to 
	 * the first line terminator. Returns a null object back to the calling method if nothing was read.
	 */		
		public String readFromPTU(){
			String s = null;
			if (inbuf==null) return null;
			try{
				s = inbuf.readLine();  
			}catch(IOException e){
				System.out.println(e.toString());
			}
			
			if (s!=null)
				s = s.trim();
			
			return s;
		}
		
	public String readPosition(String cmd){
		String p =null;
		boolean done = false;
		
		if ((cmd.equalsIgnoreCase("PP"))||	(cmd.equalsIgnoreCase("TP"))){
			while(!done){
			String s = readFromPTU();
			if (s != null && s.length() == 1) s = readFromPTU();
			if (s == null) return p; // no reply: the port is not open or the line failed
			if (s.length() == 2){
				s = readFromPTU();
				 p = s; 
				 writePositionToFile(s);
				 done=true;
				 }
			if (s.length() > 3){
				p = s; 
				 done=true;
			}
				
			}
		}// End of if
		return p;
	}
		
	

			
		
	/**
	 * sendCommand
	 * This method will send a command to the PTU. 
	 * @param command The command; a carriage return is appended if missing.
	 */	
		public void sendCommand(String command){
				command = command.toUpperCase();
				
				if (!command.endsWith("\r")) command = command+"\r";
				try {
					toPort.writeBytes(command);
					toPort.flush();
				} catch (IOException e) {
					errMsg = e.toString();
					System.out.println(errMsg);
					error =true;
				}

			
		}
		private void writePositionToFile(String s){
	    	Calendar now = Calendar.getInstance();
	    	sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	    	if (fw == null) return; // the Position file could not be made
	    	String t =sdf.format(now.getTime());
	    	t = t+"  "+s+"\n";

	    	try{
	    		fw.write(t);
	    		fw.flush();	
	    	}catch(IOException e){}
	    	
	    }
			
			
	/**
	 * closePort
	 * Closes the connections with the port and will set the sport variable to null.
	 */
		public void closePort(){
			if (sport == null) return;
			try{
				toPort.close();
				fromPort.close();
				inbuf.close();
				sport.close();
				this.sport=null;
			}catch(IOException e){
				System.out.println(e.toString());
			}
		}
	/**
	 * isPortClosed  
	 * Indicates whether or not the serial port is closed.
	 * @return The value returned is true when the variable sport is null. If not
	 * then a false value is returned.
	 */
		public boolean isPortClosed(){
			if (sport == null) return true;
			else return false;
		}
		
		public boolean isError(){
			return error;
		}
		
	}
