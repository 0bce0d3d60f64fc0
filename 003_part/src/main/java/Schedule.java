/*
 * Writes a one-line schedule file in the format PTU reads: an hh:mm time one minute ahead, then
 * the pan and tilt commands. main first applies the -f, -p and -t flags to the static fields, and
 * then the constructor writes the file.
 */
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

/**
 * Create dummy schedule file 
 * 
 */
public class Schedule {
	static String filename = "PTU_Schedule";
	static String initTime = "";
	static String initPP = "PP0";
	static String initTP = "TP0";
	static String intv = "2";
	
	public Schedule(){
		try{
			FileWriter fw = new FileWriter(filename);
			String s = getInitTime();
			s = s+" "+initPP+" "+initTP+"\n";
			
			fw.write(s);
			fw.close();
		}catch(IOException e){}
		
	}
	
	private String getInitTime(){
		String s="";
		Calendar cal = Calendar.getInstance();
		// Uses the local clock plus one minute, so 14:05 gives "14:06".
		s = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)+1);
		
		return s;
	}

	public static void main(String[] args) {

		if (args.length ==0){
			filename = "PTU_Schedule";
			initPP = "PP0";
			initTP = "TP0";
		}else{
			for (int k=0; k<args.length; k++){
				if (args[k].startsWith("-f")){
					// The value follows the two-letter flag with no space, so "-fmoves" sets the
					// file name to "moves".
					filename = args[k].substring(2);
				}else if (args[k].startsWith("-p")){
					initPP = args[k].substring(2);
				}else if (args[k].startsWith("-t")){
					initTP = args[k].substring(2);	
				}else if (args[k].startsWith("-v")){
					intv = args[k].substring(2);	
				}
			}
		}
		
		new Schedule();
	}

}
