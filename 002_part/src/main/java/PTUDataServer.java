/*
 * Accepts viewer connections on TCP port 600 in its own thread and keeps, for each, the socket and
 * a DataOutputStream over it. PTU fetches the stream vector through getConnections, writes each
 * reading to every stream and removes streams whose write fails; this class only adds to that
 * vector. An IOException from the server socket ends accepting for good.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

//
// PTUDataServer serves PTUData for the clients that requests
// connection to itself. This is how remote clients can - view 
// the progress of PTU data collection. This connection is only 
// for view and is not for control.
//
public class PTUDataServer extends Thread
{
    public static final int portNumber = 600;

    private ServerSocket server;
    private Thread runner;
    private OutputStream to;
    private Vector<Socket> vs = new Vector<Socket>( 10 );
    private Vector<DataOutputStream> vdo = new Vector<DataOutputStream>( 10 );
    private PTUUI ptui;

    public PTUDataServer( PTUUI pu )
    {
        ptui = pu;
        runner = new Thread( this );
        runner.start();
    }

    public void run()
    {
        Socket skt;
        try
        {
            server = new ServerSocket( portNumber );
            while ( true )
            {
                System.out.println( "PTU Data Server:Waiting for connection..." );
                ptui.addMsg("PTU Data Server: Waiting for connection...\n");
                skt = server.accept();
                if ( skt != null )
                {
                    // Pruned before each new socket is added, so the socket vector does not keep
                    // growing with dead entries. Streams are pruned separately, by PTU.
                    removeClosedSockets();
                    vs.add( skt );
                    DataOutputStream dos = new DataOutputStream( skt.getOutputStream() );
                    vdo.add( dos );
                    System.out.println("Connected by " + skt.getInetAddress().getHostAddress());
                    Log.logMsg("Connected by " + skt.getInetAddress().getHostAddress());
                }
            }
        }
        catch ( IOException e )
        {
            System.out.println( e.toString() );
        }
    }

    public Vector<DataOutputStream> getConnections()
    {
        return vdo;
    }

    private void removeClosedSockets()
    {
        // Iterates from the end, so removing index i does not shift an unchecked socket into it.
        for ( int i = vs.size() - 1; i >= 0; i-- )
        {
            if ( vs.get( i ).isClosed() )
                vs.remove( i );
        }
    }
}
