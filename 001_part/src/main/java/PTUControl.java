/**
 * Builds the UI and opens the serial port given as argument, COM1 by default. Only if the port
 * opened are the data server, scanner and command server started on it.
 */
public class PTUControl{
  public PTUControl(String port){
     PTUUI pui=new PTUUI();
     CommPort cp=new CommPort(port);
     if(!cp.isPortClosed()){
       PTUDataServer ps=new PTUDataServer(pui);
       PTU ptu=new PTU(pui,cp,ps);
       PTUCommandServer pcs=new PTUCommandServer(cp);
      }
   }

    public static void main(String args[]){
       String port;
       if(args.length==0){
         port="COM1";
       }
       else{
         port=args[0];
       }
       PTUControl ptc=new PTUControl(port);
    }
}
