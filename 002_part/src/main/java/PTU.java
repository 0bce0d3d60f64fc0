/*
 * Drives a pan-tilt unit over a CommPort in a scanning pattern and records where it points. The
 * constructor queries the unit's limits, resolutions and speeds, then starts a thread. Its run
 * loop homes both axes and forwards any command queued in PTUUI. It then polls pan and tilt
 * positions and sends each reading to viewers from PTUDataServer, a daily file and the UI. Finally
 * it steps pan by panIntv, reversing at the pan limits and then stepping tilt. Commands and their
 * replies are exchanged while holding the CommPort monitor, and the loop runs until the port
 * closes.
 */
import java.io.DataOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public class PTU implements Runnable
{
    /**
     * Queried in this order at start-up: move both axes to 0, then pan and tilt minimum and
     * maximum positions, resolutions, lower and upper speed limits and current speeds.
     * receiveStatus picks the parser for each by its code.
     */
    private final String initCommands[] =
    { "PP0", "TP0", "PN", "PX", "TN", "TX", "PR", "TR", "PL", "PU", "TL", "TU",
            "PS", "TS" };
    private int panMin;
    private int panMax;
    private int tiltMin;
    private int tiltMax;
    private int panMinSpeed;
    private int panMaxSpeed;
    private int tiltMinSpeed;
    private int tiltMaxSpeed;
    private double panResolution;
    private double tiltResolution;

    private int interval = 10;
    // internal parameters
    private int panSpeed = 600;
    private int tiltSpeed = 300;
    /**
     * Pan and tilt step sizes in position units. The sign is the current scan direction, which run
     * flips at the range limits, and the UI may replace both values.
     */
    private int panIntv = 300;
    private int tiltIntv = 100;

    private Thread runner;
    private PTUUI ui;
    private CommPort cp;
    private PTUDataServer ps;
    FileWriter fw;

    String filename;

    //
    // Constructor
    //
    public PTU( PTUUI pui, CommPort cpt, PTUDataServer pds )
    {
        ui = pui;
        cp = cpt;
        ps = pds;
        // Runs on the caller's thread before the worker starts, so the limits used by run and
        // isThisValidSpeed are set first.
        setInitPTUStat();

        runner = new Thread( this );
        runner.start();
    }

    //
    // setInitPTUStat get the PTU parameters needed during initialization
    //
    private void setInitPTUStat()
    {
        for ( int k = 0; k < initCommands.length; k++ )
        {
            cp.sendCommand( initCommands[ k ] );
            receiveStatus( initCommands[ k ] );
        }
        // Shows the default or queried speeds and the initial step sizes in the UI.
        setCurrentSpeed();
        setCurrentInterval();
    }

    public void run()
    {
        initialize();
        String command = "";
        try
        {
            filename = getFileName();
            // Appends, so a restart on the same day continues that day's file.
            fw = new FileWriter( filename, true );

            while ( !cp.isPortClosed() )
            {
                if ( ui.sendCommandToPTU() )
                {
                    String cmd = ui.getPTCommand();
                    synchronized ( cp ) // a command and its reply are not split by the command server's
                    {
                        cp.sendCommand( cmd );
                        readAcknowledgement();
                    }
                    ui.resetSendCommand();
                    // Only absolute position commands such as "PP1500" or "TP-200" wait for the
                    // axis to arrive. The match is case-sensitive, so lower-case commands do not
                    // wait.
                    if ( cmd.matches( "[PT]P-?\\d+" ) )
                    {
                        waitUntilDone( cmd );
                    }
                }
                if ( ui.intervalChanged() )
                {
                    panIntv = ui.getPanInterval();
                    tiltIntv = ui.getTiltInterval();
                    ui.resetChangeIntervalFlag( false );
                }

                int ppos = readPosition( "PP" );
                int tpos = readPosition( "TP" );
                String str = getPositionString( ppos, tpos );
                sendDataToRemote( str );
                saveDataInFile( str );
                // read the postion of PTU and display it in DataArea.
                System.out.println( str );
                ui.addToDataArea( str );
                // check for scanning range
                if ( ( tpos + tiltIntv ) > tiltMax || ( tpos + tiltIntv ) < tiltMin )
                {
                    // Checked before the pan test so the tilt step sent below already has the new
                    // sign. Example: tpos 450, tiltIntv 100 and tiltMax 500 give 550 > 500, so
                    // tiltIntv becomes -100.
                    tiltIntv *= -1;
                }
                // When the next pan step would leave the range, pan reverses and tilt moves one
                // step. Example: ppos 900, panIntv 300, panMax 1000 and tiltIntv 100 give 1200 >
                // 1000, so panIntv becomes -300, "TO100" is sent, then "PO-300" below.
                if ( ( ppos + panIntv ) > panMax || ( ppos + panIntv ) < panMin )
                {
                    panIntv *= -1;
                    command = "TO" + String.valueOf( tiltIntv );
                    synchronized ( cp )
                    {
                        cp.sendCommand( command );
                        readAcknowledgement();
                    }
                }

                // send new machine command
                command = "PO" + String.valueOf( panIntv );
                synchronized ( cp )
                {
                    cp.sendCommand( command );
                    readAcknowledgement();
                }

                // Sleeps the UI data rate in seconds. A stop request is honoured only after this
                // pause, and closing the port ends the loop at its next test.
                Thread.sleep( ui.getDataRate() * 1000 );
                if ( ui.stopRequested() )
                    cp.closePort();
            }
            fw.close();
        }
        catch ( InterruptedException e )
        {
        }
        catch ( IOException e )
        {
            System.out.println( e.toString() );
        }
    }

    // Send data to remote ptuviewer
    private void sendDataToRemote( String s ) throws IOException
    {
        // This is the server's own vector, so viewers that connected since the last reading get
        // this line too.
        Vector v = ps.getConnections();
        int k = 0;
        while ( k < v.size() )
        {
            DataOutputStream os = (DataOutputStream) v.get( k );
            try
            {
                os.write( s.getBytes() );
                os.flush();
                // The index advances only on success, because remove shifts the next stream into
                // slot k.
                k++;
            }
            catch ( IOException e )
            {
                // drop the viewer whose connection has failed
                v.remove( k );
                try
                {
                    os.close();
                }
                catch ( IOException ce )
                {
                }
            }
        }
    }

    // Save data to file.
    private void saveDataInFile( String s ) throws IOException
    {
        // new file name for new day
        if ( !filename.equalsIgnoreCase( getFileName() ) )
        {
            fw.close();
            filename = getFileName();
            // Opened without append, so an existing file of the new name is overwritten. Both
            // names come from the same 14-second-shifted UTC clock in getFileName.
            fw = new FileWriter( filename );
        }
        fw.write( s );
        fw.flush();
    }

    // Wait until a given device (pan or tilt) is done.
    private void waitUntilDone( String s ) throws InterruptedException
    {
        // Example: "PP1500" gives the position query "PP" and the target 1500.
        String cmd = s.substring( 0, 2 );
        int pos = Integer.parseInt( s.substring( 2 ) );
        boolean done = false;
        // Previous reading. Polls are one second apart, so an axis that reports the same position
        // twice is taken as stopped, and two failed reads of -1 in a row also end the wait.
        int last = Integer.MIN_VALUE;

        while ( !done )
        {
            int now = readPosition( cmd );
            if ( now == pos || now == last ) // there, or stopped short of it
            {
                done = true;
            }
            else
            {
                last = now;
                Thread.sleep( 1000 ); // wait 1 sec before next check.
            }
        }

    }

    private void setCurrentSpeed()
    {
        if ( ui != null )
        {
            ui.setCurrentPanSpeed( Integer.toString( panSpeed ) );
            ui.setCurrentTiltSpeed( Integer.toString( tiltSpeed ) );
        }
    }

    private void setCurrentInterval()
    {
        if ( ui != null )
        {
            ui.setCurrentPanInterval( Integer.toString( panIntv ) );
            ui.setCurrentTiltInterval( Integer.toString( tiltIntv ) );
        }
    }

    private String getPositionString( int panPos, int tiltPos )
    {
        String s = getGPSTimeString();
        // Degrees come from Unit using the resolutions read at start-up, rounded to two decimals.
        String panDeg = Unit.formatDouble( Unit.getAngleFromUnit( panPos, panResolution ), 2 );
        String tiltDeg = Unit.formatDouble( Unit.getAngleFromUnit( tiltPos, tiltResolution ), 2 );
        // Gives a line like "HH:mm:ss  PU= 1500 PA= <deg>   TU= -200 TA= <deg>" ending in a
        // newline, so each reading is one line in the file and to viewers.
        s += "  PU= " + panPos + " " + "PA= " + panDeg + "   TU= " + tiltPos + " TA= "
                + tiltDeg + "\n";

        return s;
    }

    private String getGPSTimeString()
    {
        Calendar now = Calendar.getInstance();
        // The clock is shifted forward 14 seconds and formatted in UTC. getFileName applies the
        // same shift, so the file changes together with the stamps.
        now.setTimeInMillis( now.getTimeInMillis() + 14000 ); // add 14 sec
        SimpleDateFormat sdf = new SimpleDateFormat( "HH:mm:ss" );
        sdf.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
        return sdf.format( now.getTime() );
    }

    private void initialize()
    {
        // get pan home
        cp.sendCommand( "PP0" );
        // Each home command's two reply lines are consumed so they are not taken for the first
        // position reading.
        readAcknowledgement();

        // get tilt home
        cp.sendCommand( "TP0" );
        readAcknowledgement();
    }

    // read PTU status in response to a command sent to it.
    public void receiveStatus( String cmd )
    {
        try
        {
            // Dispatches on the command just sent. Each parser reads the echoed code line first
            // and then the value line.
            if ( isGetMinMaxPositionCommand( cmd ) )
            {
                setMinMaxPosition();
            }
            else if ( isGetResolutionCommand( cmd ) )
            {
                setPanTiltResolution();
            }
            else if ( isGetMinMaxSpeedCommand( cmd ) )
            {
                setMinMaxSpeed();
            }
            else if ( isGetSpeedCommand( cmd ) )
            {
                setSpeed();
            }
            else
                readAcknowledgement(); // PP0 and TP0 are only acknowledged

        }
        catch ( RuntimeException e ) // a reply that is missing or can't be parsed
        {
            System.out.println( e.toString() );
        }
        catch ( IOException e )
        {
        }
    }

    private boolean isGetMinMaxPositionCommand( String cmd )
    {
        String c = cmd.trim();
        if ( c.equalsIgnoreCase( "pn" ) ||
                c.equalsIgnoreCase( "px" ) ||
                c.equalsIgnoreCase( "tn" ) ||
                c.equalsIgnoreCase( "tx" ) )
        {
            return true;
        }
        else
            return false;
    }

    private boolean isGetResolutionCommand( String cmd )
    {
        String c = cmd.trim();
        if ( c.equalsIgnoreCase( "pr" ) || c.equalsIgnoreCase( "tr" ) )
        {
            return true;
        }
        else
            return false;
    }

    private void setPanTiltResolution() throws IOException
    {
        String s = cp.readFromPTU(); // read header from response of TR or PR command
        if ( s.equalsIgnoreCase( "PR" ) )
        {
            // If the header is neither PR nor TR, only that one line is consumed and both
            // resolutions keep their previous values.
            panResolution = getResolution( cp.readFromPTU() );
            if ( ui != null )
                ui.setPanResolution( Double.toString( panResolution ) );
        }
        else if ( s.equalsIgnoreCase( "TR" ) )
        {
            tiltResolution = getResolution( cp.readFromPTU() );
            if ( ui != null )
                ui.setTiltResolution( Double.toString( tiltResolution ) );
        }
    }

    private double getResolution( String s )
    {
        // Takes the text between the first '*' and "seconds". For a line like "* 185.1428 seconds
        // arc per position" that is 185.1428.
        String temp = s.substring( s.indexOf( '*' ) + 1, s.indexOf( "seconds" ) );

        return Double.parseDouble( temp.trim() );
    }

    private boolean isGetMinMaxSpeedCommand( String cmd )
    {
        String c = cmd.trim();
        if ( c.equalsIgnoreCase( "pl" ) ||
                c.equalsIgnoreCase( "pu" ) ||
                c.equalsIgnoreCase( "tl" ) ||
                c.equalsIgnoreCase( "tu" ) )
        {
            return true;
        }
        else
            return false;
    }

    private void setMinMaxPosition() throws IOException
    {
        String s = cp.readFromPTU();
        if ( s.equalsIgnoreCase( "PN" ) )
        {
            panMin = getPosition( cp.readFromPTU() );
            ui.setPanRangeMin( Integer.toString( panMin ) );
        }
        else if ( s.equalsIgnoreCase( "PX" ) )
        {
            panMax = getPosition( cp.readFromPTU() );
            ui.setPanRangeMax( Integer.toString( panMax ) );
        }
        else if ( s.equalsIgnoreCase( "TN" ) )
        {
            tiltMin = getPosition( cp.readFromPTU() );
            ui.setTiltRangeMin( Integer.toString( tiltMin ) );
        }
        else if ( s.equalsIgnoreCase( "TX" ) )
        {
            tiltMax = getPosition( cp.readFromPTU() );
            ui.setTiltRangeMax( Integer.toString( tiltMax ) );
        }
    }

    private int getPosition( String s )
    {
        int pos = 0;
        try
        {
            // Skips "is" and the one character after it. Example: "* Current pan position is 1500"
            // yields 1500. A non-numeric tail prints the error and returns 0.
            pos = Integer.parseInt( s.substring( s.indexOf( "is" ) + 3 ).trim() );
        }
        catch ( NumberFormatException e )
        {
            System.out.println( e.toString() );
        }

        return pos;
    }

    // Read current PTU position from PTU;
    // if the PTU echoes the requested command, return the reported position;
    // otherwise, return -1.
    private int readPosition( String str )
    {
        int pos = -1;

        if ( cp != null ) synchronized ( cp )
        {
            // Holding the monitor keeps the query, its echo and the value line together. Java
            // monitors are reentrant, so callers already inside synchronized (cp) can call this.
            cp.sendCommand( str );
            String s = cp.readFromPTU();
            if ( s != null )
            {
                if ( s.equalsIgnoreCase( str ) )
                {
                    s = cp.readFromPTU();
                    if ( s != null )
                        pos = getPosition( s );
                }
            }
        }
        return pos;
    }

    private void setMinMaxSpeed() throws IOException
    {
        String s = cp.readFromPTU();
        if ( s.equalsIgnoreCase( "PL" ) )
        {
            panMinSpeed = getSpeed( cp.readFromPTU() );
            ui.setPanSpeedMin( Integer.toString( panMinSpeed ) );
        }
        else if ( s.equalsIgnoreCase( "PU" ) )
        {
            panMaxSpeed = getSpeed( cp.readFromPTU() );
            ui.setPanSpeedMax( Integer.toString( panMaxSpeed ) );
        }
        else if ( s.equalsIgnoreCase( "TL" ) )
        {
            tiltMinSpeed = getSpeed( cp.readFromPTU() );
            ui.setTiltSpeedMin( Integer.toString( tiltMinSpeed ) );
        }
        if ( s.equalsIgnoreCase( "TU" ) )
        {
            tiltMaxSpeed = getSpeed( cp.readFromPTU() );
            ui.setTiltSpeedMax( Integer.toString( tiltMaxSpeed ) );
        }
    }

    private int getSpeed( String s )
    {
        // Takes the text from one character after "is" up to the first "position". For example,
        // "... is 56 positions/sec" gives 56.
        String temp = s.substring( s.indexOf( "is" ) + 3, s.indexOf( "position" ) );
        if ( temp != null )
        {
            return Integer.parseInt( temp.trim() );
        }
        else
            return -1;
    }

    private boolean isGetSpeedCommand( String cmd )
    {
        // Matched by prefix, so a set command such as "PS600" is also routed to setSpeed.
        String c = cmd.toUpperCase();
        if ( c.startsWith( "PS" ) || c.startsWith( "TS" ) )
            return true;
        else
            return false;
    }

    private void setSpeed() throws IOException
    {
        String s = cp.readFromPTU();
        // The first line must hold the code and the number, such as "PS600", and the second must
        // be exactly "*". "PS600" then "*" sets panSpeed to 600; any other second line leaves the
        // speeds unchanged.
        if ( cp.readFromPTU().equals( "*" ) )
        {
            if ( s.startsWith( "PS" ) )
            {
                panSpeed = Integer.parseInt( s.substring( 2 ) );
                ui.setCurrentPanSpeed( s.substring( 2 ) );
            }
            else if ( s.startsWith( "TS" ) )
            {
                tiltSpeed = Integer.parseInt( s.substring( 2 ) );
                ui.setCurrentTiltSpeed( s.substring( 2 ) );
            }
        }

    }

    private void readAcknowledgement()
    {
        // Treats the reply to a command as two lines and discards both. Reading fewer would leave
        // a line that the next query takes as its echo.
        cp.readFromPTU();
        cp.readFromPTU();
    }

    //
    // this method checks if the given speed is valid one for the device.
    //
    public boolean isThisValidSpeed( String dev, int speed )
    {
        boolean status = false;

        if ( dev.equals( "PS" ) )
        {
            // Bounds are inclusive and come from the PL/PU and TL/TU replies at start-up. Any
            // other device code returns false.
            if ( speed >= panMinSpeed && speed <= panMaxSpeed )
                status = true;
        }
        else if ( dev.equals( "TS" ) )
        {
            if ( speed >= tiltMinSpeed && speed <= tiltMaxSpeed )
                status = true;
        }
        return status;

    }

    public String getFileName()
    {
        SimpleDateFormat sf = new SimpleDateFormat( "MMddyy" );
        Calendar cal = Calendar.getInstance();
        sf.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
        cal.setTimeInMillis( cal.getTimeInMillis() + 14000 );
        String s = sf.format( cal.getTime() );
        // "MMddyy" always formats to six characters, so the name is six digits plus ".ptu".
        return s.substring( 0, 6 ) + ".ptu";
    }

    public void sendToRemote()
    {
    }

    public void display()
    {
        System.out.println( "PN=" + panMin );
        System.out.println( "PX=" + panMax );
        System.out.println( "TN=" + tiltMin );
        System.out.println( "TX=" + tiltMax );
        System.out.println( "PR=" + panResolution );
        System.out.println( "TR=" + tiltResolution );
        System.out.println( "PL=" + panMinSpeed );
        System.out.println( "PU=" + panMaxSpeed );
        System.out.println( "TL=" + tiltMinSpeed );
        System.out.println( "TU=" + tiltMaxSpeed );
        System.out.println( "PS=" + panSpeed );
        System.out.println( "TS=" + tiltSpeed );
    }

}
