import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class PTUCommandServer implements Runnable{
  ServerSocket server;
  int serverPort=700;
  CommPort cpt;
  Thread runner;
  Socket connection;
  DataOutputStream output;
  DataInputStream input;

  public PTUCommandServer(CommPort cp){
      cpt=cp;
      runner=new Thread(this);
      runner.start();
  }

  public void run(){
    try{
      byte [] buf;
      String message;

      // takes commands from this machine alone, unless ptu.commandHost names the address to listen on
      server =new ServerSocket( serverPort,100,InetAddress.getByName(System.getProperty("ptu.commandHost","localhost")));
      while(true){
        System.out.println("Waiting for PTU Command");

//    waiting for connection
        connection=server.accept();

        output=new DataOutputStream(connection.getOutputStream());

        input=new DataInputStream(connection.getInputStream());

        while(true){
          buf=new byte[80];
          int n;
          try{
            n=input.read(buf);
          }catch(IOException e){
            System.out.println(e.toString());
            n=-1; // a reset connection has gone away too
          }
          if(n>0){
             message= new String(buf);
             message=message.trim();
             message=message.toUpperCase();
             if(message.startsWith("Q")||message.startsWith("E")){
               System.out.println("Connection to "+connection.getInetAddress() +" is closed");
               output.close();
               input.close();
               break;
             }
             synchronized(cpt){ // PTU's scan talks to the unit on the same port
               cpt.sendCommand(message);
               System.out.println("PTU>> "+cpt.readFromPTU());
               System.out.println("PTU>> "+cpt.readFromPTU());
             }

          }else{
             // client went away without sending a quit command
             output.close();
             input.close();
             break;
          }
        }
      }
    }catch(IOException e){
        System.out.println(e.toString());
    }
  }
}
