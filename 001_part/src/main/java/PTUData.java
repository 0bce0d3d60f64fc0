/*
 * Holds one logged position line split into fields, plus a key: the epoch seconds for that time of
 * day on today's date in the default time zone.
 */
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

public class PTUData{
    private String time;
    private int pan;
    private int tilt;
    private double pana;
    private double tilta;
    private int key;

    public PTUData(){
    }

    /**
     * Parses PTU's log-line layout, skipping each label token. Example: '12:00:05  PU= 1500 PA=
     * 77.14   TU= -300 TA= -15.43' gives pan 1500 and tilt -300. Too few tokens throws
     * NoSuchElementException.
     */
    public PTUData(String s){
        StringTokenizer stk=new StringTokenizer(s);
        time=stk.nextToken();
        stk.nextToken();
        pan=Integer.parseInt(stk.nextToken());
        stk.nextToken();
        pana=Double.parseDouble(stk.nextToken());
        stk.nextToken();
        tilt=Integer.parseInt(stk.nextToken());
        stk.nextToken();
        tilta=Double.parseDouble(stk.nextToken());
        setKey();
    }

    private void setKey(){
        Calendar cd=Calendar.getInstance();
        int year=cd.get(Calendar.YEAR);
        int month=cd.get(Calendar.MONTH);
        int day=cd.get(Calendar.DATE);
        // Reads HH, mm and ss at fixed offsets 0, 3 and 6. The current milliseconds survive set,
        // but dividing by 1000 drops them.
        int hour=Integer.parseInt(time.substring(0,2));
        int min =Integer.parseInt(time.substring(3,5));
        int sec =Integer.parseInt(time.substring(6));
        cd.set(year,month,day,hour,min,sec);
        key=(int)(cd.getTimeInMillis()/1000);
        System.out.println("key="+key);
    }

    public String getTime(){
        return time;
    }

    public int getPanPosition(){
        return pan;
    }

    public int getTiltPosition(){
        return tilt;
    }

    public int getKey(){
        return key;
    }
    public void display(){
        String s=getDataString();
        System.out.println("\n****"+key+"  "+s+"\n");
    }

    public String getDataString(){
        NumberFormat nf=NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        String s=time+"  Pan:"+pan+"  "+nf.format(pana)+
            "  Tilt:"+tilt+"  "+nf.format(tilta);
        return s;
    }
}
