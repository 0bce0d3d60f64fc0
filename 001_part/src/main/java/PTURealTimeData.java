/*
 * Builds a hidden window holding a scrolling text area for data lines and a Close button that
 * hides it again. Closing the window from its frame disposes it instead.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class PTURealTimeData extends JFrame{
   private Container c;
   private JTextArea dataArea;
   private JButton closeB;

   public PTURealTimeData(){
      super("PTU Data In Realtime");
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      c=getContentPane();
      setSize(600,550);
      setPosition(600,600);
      // With a null layout, every child is placed by explicit size and location.
      c.setLayout(null);

      addDataArea();
      addCloseButton();
      setVisible(false);
   }

   private void addDataArea(){
       dataArea=new JTextArea();
       dataArea.scrollRectToVisible(new Rectangle(new Dimension(580,450)));

       JScrollPane jsp=new JScrollPane(dataArea,
           JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
       jsp.setViewportView(dataArea);
       jsp.setBounds(10,10,580,450);
       jsp.setVisible(true);
        c.add(jsp);
    }

    private void addCloseButton(){
        closeB=new JButton("Close");
        closeB.setSize(80,20);
        closeB.setLocation(260,500);
        c.add(closeB);
        closeB.addActionListener(new EventHandler());
    }

    public void addData(String s){
        // Lines already ending in a newline are appended unchanged, and all others get CRLF.
        if(!s.endsWith("\n")){
            s=s+"\r\n";
        }
        dataArea.append(s);
    }
    /**
     * Centres a box of twice w by twice h on the screen, falling back to 50 on any axis where the
     * screen is too small. Example: w 600 on a 1920-pixel-wide screen gives x = (1920-1200)/2 =
     * 360.
     */
    private void  setPosition(int w, int h){
        Dimension d=getToolkit().getScreenSize();
        int x, y;
        if(d.width>w*2){
            x=(d.width-w*2)/2;
        }else{
            x=50;
        }
        if(d.height>h*2){
            y=(d.height-h*2)/2;
        }else{
            y=50;
        }
        setLocation(x,y);
    }

   private class EventHandler implements ActionListener{
       /*
        *  hides the frame when the Close button is clicked
        */
       public void actionPerformed(ActionEvent e){
          // The action command defaults to the button label, so this matches the Close button.
          if(e.getActionCommand().equalsIgnoreCase("Close"))
              setVisible(false);
       }
   }
}
