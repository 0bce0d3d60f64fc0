/*
 * Connects to the PTUDataServer port on the host given as the first argument, or localhost, and
 * passes each line it reads through PTUData into a PTURealTimeData window.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

// remote viewer: shows the position lines that PTUDataServer serves
public class PTUViewer{
    public static void main(String args[]){
       String host="localhost";
       if(args.length>0){
         host=args[0];
       }
       PTURealTimeData rtd=new PTURealTimeData();
       rtd.setVisible(true);
       try{
         Socket skt=new Socket(host,PTUDataServer.portNumber);
         BufferedReader in=new BufferedReader(new InputStreamReader(skt.getInputStream()));
         String line;
         // readLine returns null once the server closes the connection, which ends the loop and
         // main. An IOException from connecting or reading is printed instead.
         while((line=in.readLine())!=null){
           rtd.addData(new PTUData(line).getDataString());
         }
       }catch(IOException e){
         System.out.println(e.toString());
       }
    }
}
