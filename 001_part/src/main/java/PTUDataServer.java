/*
 * Accepts clients on port 600 in an endless loop on its own thread. Each client's socket and
 * output stream are kept at the same index in two parallel vectors. PTU writes to the streams from
 * getConnections and calls resetThisConnection on a failed write, which removes both entries so
 * the indexes stay aligned.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class PTUDataServer extends Thread{
    public static final int portNumber=600;
    private ServerSocket server;
    private Thread runner;
    private OutputStream to;
    private Vector<Socket> vs=new Vector<Socket>(10);
    private Vector<DataOutputStream> vdo=new Vector<DataOutputStream>(10);
    private PTUUI ptui;

    public PTUDataServer(PTUUI pu){
        ptui=pu;
        // A second Thread wraps this object and runs it, so run executes on that thread.
        runner=new Thread(this);
        runner.start();
    }

    public void run(){
        try{
            server=new ServerSocket(portNumber);
            while(true){
                System.out.println("PTU Data Server:Waiting for connection...");
                ptui.addMsg("PTU Data Server: Waiting for connection...\n");
                Socket skt=server.accept();
                if(skt!=null){
		  vs.add(skt);
		  DataOutputStream dos=new DataOutputStream(skt.getOutputStream());
		  vdo.add(dos);
                  System.out.println("Connection from "+
                    skt.getInetAddress().getHostAddress());
		}
	     }
        }catch(IOException e){
            System.out.println(e.toString());
        }
      }

      // return all clients' DataOutpuStream

      public Vector<DataOutputStream> getConnections(){
          // The live vector is returned, so a removal by resetThisConnection shows up in the
          // caller's loop at once.
          return vdo;
      }

/*
  closes and removes the Socket and DataOutputStream of client k.
 */

      public void resetThisConnection(int k){
        try{
	Socket skt=vs.elementAt(k);
	skt.close();
        vs.remove(k);
        DataOutputStream d=vdo.elementAt(k);
	d.close();
        vdo.remove(k);
        }catch(IOException e){
	}
      }
}
