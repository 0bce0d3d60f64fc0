/*
 * Appends timestamped lines to a daily log file that the whole program shares through static
 * state. logMsg opens the file lazily. On later calls checkLogFile compares the current
 * month-and-day name with the open one and switches files when they differ, so each day's messages
 * land in their own file.
 */
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Log
{
    private static String fname;

    private static FileWriter fw;

    public Log()
    {
        openLogFile();
    }

    private static void openLogFile()
    {
        fname = getLogFileName();
        try
        {
            fw = new FileWriter( fname, true );
        }
        catch ( IOException e )
        {
        }
    }

    private static void openLogFile( String s )
    {
        fname = s;
        try
        {
            // Unlike the append-mode open, this truncates an existing file of that name.
            fw = new FileWriter( fname );
        }
        catch ( IOException e )
        {
        }
    }

    private static String getLogFileName()
    {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat( "MMdd" );
        return sdf.format( now ) + ".log";
    }

    public static void logMsg( String s )
    {
        try
        {
            if ( fw == null )
            {
                openLogFile();
            }
            else
            {
                checkLogFile();
            }
            if ( fw == null ) return; // the log file could not be opened
            Date now = new Date();
            SimpleDateFormat sd = new SimpleDateFormat( "HH:mm:ss" );
            // Each line is HH:mm:ss, " : ", the message and a newline, in the default time zone.
            String str = sd.format( now ) + " : " + s + "\n";
            fw.write( str );
            fw.flush();
        }
        catch ( IOException e )
        {
        }
    }

    private static void checkLogFile()
    {
        String temp = getLogFileName();
        if ( !temp.equalsIgnoreCase( fname ) )
        {
            openLogFile( temp );
        }
    }

}
