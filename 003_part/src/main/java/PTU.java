import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * PTU 
 * This class reads the schedule file and provides the definition of the class, OneMove, to store the 
 * one line of data (time in hh:mm PP<move> and PT<move>) in the schedule file.  In movePTU(), it
 * loops thru the Vector that contains all the OneMove and send out commands when the current time equals to 
 * the scheduled time.
 * 
 */
public class PTU {
	Vector v = new Vector( 100);
	
	
	String fileName;
	
	String cPort;
	CommPort cp;
	
	
	public PTU(String fname, String commp){
		fileName = fname;
		
		cPort = commp;
		
		readFile();
		if (v.isEmpty()) return; // nothing to run
		
		cp = new CommPort(cPort);
		if (cp.isPortClosed()) return;
		
		initPTU();
		movePTU();
	}
	
	private void initPTU(){
		
		cp.sendCommand("PP0");
		cp.sendCommand("A");
		cp.readFromPTU();
		cp.sendCommand("PP");
		cp.readPosition("PP");
		cp.sendCommand("TP0");
		cp.sendCommand("A");
		cp.readFromPTU();
		cp.sendCommand("TP");
		cp.readPosition("TP");
	}
	
	private void movePTU(){
		boolean firstDay = true;
		
		while(true){
			for(int k=0; k<v.size(); k++){
				OneMove om = (OneMove)v.elementAt(k);
				
				
				int scheduled = om.getTimeInSeconds();
				int current = getCurrentTime();
				
				int n = scheduled-current;
				try{
					if (n>0){
						out("\n***CurrentTime:"+current+" Scheduled: "+scheduled+".  Wait "+n+" seconds");
						Thread.sleep(n*1000);//sleep for n seconds
						sendCommands(om);//Time is up, send PTU commands
						if (firstDay) firstDay = false;
					}else if (!firstDay && k==0) {
						scheduled += 86400;
						n = scheduled-current;
						out("\n***CurrentTime:"+current+" Scheduled: "+scheduled+".  Wait "+n+" seconds");
						
						Thread.sleep(n*1000);//sleep for n seconds
						sendCommands(om);//Time is up, send PTU commands
						
					}
						
					
				
				}catch(InterruptedException e){}
			}
			firstDay = false; // what is left of today has been run
		}
		

	}
	
	private void sendCommands(OneMove om){
		cp.sendCommand(om.getPPMove());
		cp.sendCommand("A");
		cp.readFromPTU();
		cp.sendCommand("PP");
		cp.readPosition("PP");
		
		cp.sendCommand(om.getPTMove());
		cp.sendCommand("A");
		cp.readFromPTU();
		cp.sendCommand("TP");
		cp.readPosition("TP");

		
	}
	
	
	private void readFile(){
		try{
			BufferedReader fin = new BufferedReader(new FileReader(fileName));
			String line = "";
			while((line=fin.readLine())!=null){
				if (line.trim().length()>0){
					OneMove om = new OneMove(line);
					v.add(om);
				}
			}
			fin.close();
			display();
		}catch(IOException e){
			System.out.println(e.toString());
		}		
	}
	
	private int getCurrentTime(){
	    	
		Calendar now = Calendar.getInstance();
			
		now.setTimeZone(TimeZone.getTimeZone("UTC"));
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int min = now.get(Calendar.MINUTE);
		int sec = now.get(Calendar.SECOND);
		
		int nowInSec = hour*3600+min*60+sec;
			
		return nowInSec;
	}
	
	public void display(){
		for(int k=0; k<v.size(); k++){
			OneMove om = (OneMove)v.elementAt(k);
			out(om.getTime()+":::"+om.getTimeInSeconds()+"::"+
				om.getPPMove()+":::"+om.getPTMove());
			
		}
	}
	
	public static void main(String[] args){
		String fn="";
		String cp="";
		
		if (args.length==0){
			fn="PTU_Schedule";
			cp="COM4";
		}else if (args.length==1){
			fn = args[0];
			cp="com4";
		}else if (args.length==2){
			fn=args[0];
			cp=args[1];
			
		}
		new PTU(fn,cp);
	}
	
	
	private class OneMove{
		String timeS;
		String pmove;
		String tmove;
 
		public OneMove(String s){
			
			StringTokenizer stk = new StringTokenizer(s);
			timeS = stk.nextToken();
			pmove=stk.nextToken();
			tmove=stk.nextToken();
			
			
		}
		
		public String getTime(){
			return timeS;
		}
		
		public int getTimeInSeconds(){
			int h = Integer.parseInt(timeS.substring(0,2));
			int m = Integer.parseInt(timeS.substring(3));
			return h*3600+m*60;
		}
	
		public String getPPMove(){
			return pmove;
		}
		
		public String getPTMove(){
			return tmove;
		}
	}

	private void out(String s){
		System.out.println(s);
	}
}
