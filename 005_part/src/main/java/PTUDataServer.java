/*
 * Accepts TCP clients on a fixed port in a background thread and keeps a DataOutputStream for each
 * one. getConnections hands those streams to callers while the loop keeps adding more.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class
PTUDataServer extends Thread
{

    public static final int portNumber = 600;
    private ServerSocket server;
    private Thread runner;
    private OutputStream to;
    private Vector<Socket> vs;
    private Vector<DataOutputStream> vdo;
    private PTUUI ptui;

    public
    PTUDataServer(PTUUI pu)
    {
        vs = new Vector<Socket>(10);
        vdo = new Vector<DataOutputStream>(10);

        ptui = pu;

        // This object is wrapped in a separate Thread instead of being started itself, so run
        // executes on runner.
        runner = new Thread(this);
        runner.start();
    }

    public void
    run()
    {
        try
        {
            server = new ServerSocket(portNumber);

            while(true)
            {
                System.out.println("PTU Data Server:Waiting for connection...");
                ptui.addMsg("PTU Data Server: Waiting for connection...\n");

                // accept blocks until a client connects, and an IOException here or at bind ends
                // the loop for good.
                Socket skt = server.accept();

                if(skt!=null)
                {
                    vs.removeIf(Socket::isClosed); // viewers that PTU has dropped

                    vs.add(skt);

                    DataOutputStream dos = new DataOutputStream(skt.getOutputStream());

                    vdo.add(dos);

                    System.out.println("Connection from " + skt.getInetAddress().getHostAddress());
                }
            }
        }
        catch(IOException e)
        {
            System.out.println(e.toString());
        }
    }

    public Vector<DataOutputStream>
    getConnections()
    {
        // Returns the live Vector that the accept thread adds to, so callers see new clients as
        // they arrive.
        return vdo;
    }
}
