/*
 * Reads the non-blank lines of the text file PTU_Schedule and rewrites each one with a new "HH:mm"
 * prefix. Slots are spaced a fixed number of minutes apart, starting two minutes after the current
 * UTC time. The constructor computes that start minute before updateFile reads the file and
 * overwrites it.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public class SchedulePTU {

	String filename;
	int interval;
	int init;
	private SimpleDateFormat sdf = new SimpleDateFormat( "MM-dd-yy HH:mm:ss" );

	public SchedulePTU(int n){
		interval = n;
		filename = "PTU_Schedule";
		init = getInitMin();
		readFile();
		updateFile();
	}

	private void updateFile() {
		Vector<String> v = readFile();
		try{
			// Opening the writer truncates the file, so the lines must already be in memory.
			FileWriter fw = new FileWriter(filename);
			for (int k=0;k<v.size();k++){
				String s = v.elementAt(k);
				// For example, init 600 and interval 2 at k 3 give 606, written as "10:06".
				int t = init + k*interval;
				// replace the leading "HH:mm" of each entry with its new time slot
				String str = getHourMin(t);
				// Every line needs at least five characters, or substring throws an exception that
				// is not caught here.
				str += s.substring(5) + "\n";
				fw.write(str);
				fw.flush();
			}
			fw.close();
		}catch(IOException e){}
	}

	private void writePositionToFile(String s){
		Calendar now = Calendar.getInstance();
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String t = sdf.format(now.getTime());
		System.out.println(t);
	}

	private Vector<String> readFile(){
		Vector<String> v = new Vector<String>(10);
		try{
			BufferedReader fin = new BufferedReader(new FileReader(filename));
			String line = "";
			while ((line = fin.readLine()) != null){
				if(line.trim().length() > 0){
					v.add(line);
				}
			}
			fin.close();
		}catch(IOException e) {}
		return v;
	}

	// current UTC time in minutes since midnight, plus a two-minute lead
	private int getInitMin(){
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		return 60*hour+min+2;
	}

	/**
	 * Hours are not wrapped at 24, so 1450 formats as "24:10".
	 */
	private String getHourMin(int n){
		String s = "";
		int min = n%60;
		int hour = n/60;
		if(hour < 10) s = "0" + hour;
		else s = hour+"";
		s += ":";
		if (min < 10) s +=  "0" + min;
		else s += min;
		return s;
	}

	public static void main(String[] args) {
		int n = 2;
		if(args.length>0) n = Integer.parseInt(args[0]);
		new SchedulePTU(n);
	}
}
