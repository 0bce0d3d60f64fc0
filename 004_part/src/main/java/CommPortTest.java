/*
 * Lists every port the comm driver reports, printing a separator and then each port's name.
 */
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

public class CommPortTest {

   static Enumeration portList;
   static CommPortIdentifier portId;
   static SerialPort serialPort;
   
   public CommPortTest() {
      portList = CommPortIdentifier.getPortIdentifiers();
      while (portList.hasMoreElements()) {
		System.out.println("===");
		portId = (CommPortIdentifier) portList.nextElement();
		System.out.println(portId.getName());
		// Serial ports therefore show their name twice under their separator, other port types
		// once.
		if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
			System.out.println(portId.getName());
		}
      }
   }

   public static void main(String[] args) {
		new CommPortTest();
   }
}
