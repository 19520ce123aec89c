import controlP5.Button;
import controlP5.CallbackEvent;
import controlP5.CallbackListener;
import controlP5.ControlP5;
import controlP5.Knob;
import controlP5.Slider;
import controlP5.Textfield;
import controlP5.Textlabel;
import java.io.PrintWriter;

import processing.core.PApplet;

public class beta0 extends processing.core.PApplet {
  /**
   * Cable table indexed by [env out tag][ping in tag]; slot 0 is -1 when the pair is unwired,
   * slots 0-3 hold both ends with the pan offset removed, slots 4-6 hold random values in 0..255,
   * 0..10 and 0..255.
   */
  float[][][] cnx = new float[NUMCONNECTORS][NUMCONNECTORS][7];
  int curtag=0;
  int modul;
  int modee;
  ControlP5 cp5;
  String sfront; String sback;
  int isdrawing=0;
  int anchorX; int anchorY;
  float xoffset; float yoffset;
  Env[] ee;

  //------------------------------------delay--------------------------------------------
  class Delay  //simple delay module 
  {
    int delnum;
    Slider deltimeslider; //time delay in seconds
    Slider regenslider;
    Textfield deltimelo;
    Textfield deltimehi;
    Textfield regenlo;
    Textfield regenhi;
    Slider delamp;
    Textfield delamplo;
    Textfield delamphi;

    //restores values from string
    public void restoreme(String line)
    {
      try{      
        // Fields: 0-2 delay time value, lo, hi; 3-5 regen value, lo, hi; 6-8 amp value, lo, hi.
        // Only InterruptedException is caught.
        String pieces[] = PApplet.split(line, " ");      
        deltimelo.setValue(pieces[1]);
        deltimehi.setValue(pieces[2]);      
        // Range first so the saved value is placed within the saved range.
        deltimeslider.setRange(Float.parseFloat(pieces[1]),Float.parseFloat(pieces[2]));     
        deltimeslider.setValue(Float.parseFloat(pieces[0]));
        Thread.sleep(20);
        String sendstr="= delay "+delnum+" deltime "+deltimeslider.getValue()+"\n";
        sendscript(sendstr);      
        
        regenlo.setValue(pieces[4]);
        regenhi.setValue(pieces[5]);      
        regenslider.setRange(Float.parseFloat(pieces[4]),Float.parseFloat(pieces[5]));     
        regenslider.setValue(Float.parseFloat(pieces[3]));
        Thread.sleep(20);
        sendstr="= delay "+delnum+" regen "+regenslider.getValue()+"\n";
        sendscript(sendstr);      
   
        delamplo.setValue(pieces[7]);
        delamphi.setValue(pieces[8]);      
        delamp.setValue(Float.parseFloat(pieces[6]));
        Thread.sleep(20);
        sendstr="= delay "+delnum+" amp "+delamp.getValue()+"\n";
        sendscript(sendstr);      
        
        Thread.sleep(20);  
     }catch(InterruptedException ee){
       ee.printStackTrace();
     } 

    }
  }

  // *****************************************************************************************
  // *****************************************************************************************
  // *****************************************************************************************
  // ********** ENVELOPE GENERATOR **************************************
  // *****************************************************************************************
  // *****************************************************************************************
  class Env  //envelope generator module 
  {
    int envnum;
    Slider timeselect; //envelope time, range set by the time lo/hi fields
    Knob pingvalknob; float pingloval; float pinghival; float pingval;
    Textfield pinglo;
    Textfield pinghi;
    Button pingbutton;
    Button loopbutton; int loopflag=0;
    Textfield pingtimelo; float pingtimeloval;
    Textfield pingtimehi; float pingtimehival;

    Slider shapeselect;
    Button envsig;
    Button pingin;
    Textlabel modulename;
    int xx; int yy;

    Env(int x, int y, int en)
    {
      envnum=en; xx=x; yy=y;
      // Controller names carry envnum so separate Env instances get distinct names.
      modulename=cp5.addTextlabel("envelope generator"+envnum)
        .setText("envelope generator")
          .setColorValue(0xffffff00)
            .setFont(createFont("Helvetica", 15))
              ;

      pingtimeloval=.01f;  
      pingtimehival=5.f;

      timeselect=cp5.addSlider("time_"+envnum).setSize(130, 20).setRange(pingtimeloval, pingtimehival) // range of the slider
      .setValue(3)
        .setSliderMode(1)
          .setLabel("time")
            .setColorLabel(0)
              ;

      timeselect.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if (theEvent.getAction()==100) {
            float timeval=timeselect.getValue();
            String sendstr="= env "+envnum+" time "+timeval+"\n";
            sendscript(sendstr);
          }
        }
      }
      ); 

      pingtimelo=cp5.addTextfield("pingtimelo_"+envnum)
        .setSize(40, 20)
          .setAutoClear(false)
            .setValue(String.valueOf(pingtimeloval))
              .setLabel("time lo")
                .setColorLabel(0)
                  ;

      pingtimelo.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if (theEvent.getAction()==100) {
            // Text that is not a number throws NumberFormatException out of this callback and
            // leaves the range unchanged.
            pingtimeloval=Float.parseFloat(pingtimelo.getStringValue());
            // Only the range changes; the new time is not sent until the slider moves.
            timeselect.setRange(pingtimeloval, pingtimehival);
          }    
        }
      }
      ); 

      pingtimehi=cp5.addTextfield("pingtimehi_"+envnum)
        .setSize(40, 20)
          .setAutoClear(false)
            .setValue(String.valueOf(pingtimehival))
              .setLabel("time hi")
                .setColorLabel(0)
                  ;

      pingtimehi.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if (theEvent.getAction()==100) {
            pingtimehival=Float.parseFloat(pingtimehi.getStringValue());
            timeselect.setRange(pingtimeloval, pingtimehival);
          }    
        }
      }
      ); 


      pingloval=.001f;  
      pinghival=3.f;
      pingval=2.f;

      pingvalknob=cp5.addKnob("pingamp_"+envnum)
        .setRange(pingloval, pinghival)
          .setValue(pingval)
            .setRadius(50)
              .setDragDirection(0)
                .setLabel("ping amp")
                  .setColorLabel(0)
                    ;


      pingvalknob.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if (theEvent.getAction()==100) {
            // The amplitude is only stored; it goes out with the next ping press.
            pingval=pingvalknob.getValue();
          }
        }
      }
      ); 

      pinglo=cp5.addTextfield("pinglo_"+envnum)
        .setSize(40, 20)
          .setAutoClear(false)
            .setValue("0.0")
              .setLabel("ping lo")
                .setColorLabel(0)
                  ;

      pinglo.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if (theEvent.getAction()==100) {
            pingloval=Float.parseFloat(pinglo.getStringValue());
            pingvalknob.setRange(pingloval, pinghival); //update the knob range
          }    
        }
      }
      ); 

      pinghi=cp5.addTextfield("pinghi_"+envnum)
        .setSize(40, 20)
          .setAutoClear(false)
            .setValue("3.0")
              .setLabel("ping hi")
                .setColorLabel(0)
                  ;

      pinghi.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if (theEvent.getAction()==100) {
            pinghival=Float.parseFloat(pinghi.getStringValue());
            pingvalknob.setRange(pingloval, pinghival); //update the knob range
          }    
        }
      }
      ); 


      pingbutton=cp5.addButton("ping_"+envnum)
        .setSize(30, 30)
                .setColorBackground(color(0, 200, 0))
                  .setLabel("ping")
                    .setColorLabel(0)
                      ;

      pingbutton.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if (theEvent.getAction()==1) {
            // Sends the amplitude currently held in pingval.
            String sendstr="= env "+envnum+" ping "+pingval+"\n";
            sendscript(sendstr);
          }
          if (theEvent.getAction()==6) {
            pingbutton.setColorForeground(color(200, 0, 0));
          }             
          if (theEvent.getAction()==7) {
            pingbutton.setColorBackground(color(0, 200, 0));
          }             
        }
      }
      ); 

      loopbutton=cp5.addButton("loop_"+envnum)
        .setSize(30, 30)
                .setColorBackground(color(0, 0, 0))
                  .setLabel("loop")
                    ;

      loopbutton.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if (theEvent.getAction()==1) {
            // Toggles between 0 and 1; white buttons mean looping, black mean not.
            if (loopflag==0)
            {
              loopflag=1;
              loopbutton.setColorForeground(color(255, 255, 255));
              loopbutton.setColorBackground(color(255, 255, 255));
            }
            else
            {
              loopflag=0;  
              loopbutton.setColorForeground(color(0, 0, 0));
              loopbutton.setColorBackground(color(0, 0, 0));
            }
            String sendstr="= env "+envnum+" loop "+loopflag+"\n";
            sendscript(sendstr);
          }             
        }
      }
      ); 

      shapeselect=cp5.addSlider("eshape"+envnum)
        .setSize(10, 80)
          .setRange(0, 4) 
            .setNumberOfTickMarks(5)
              .setSliderMode(0)
                .setLabel("shape")
                  .setColorLabel(0)
                    ;   


      shapeselect.setValue(0);

      shapeselect.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if (theEvent.getAction()==2) {
            int shapenum=(int)shapeselect.getValue();
            String sendstr="= env "+envnum+" shape "+shapenum+"\n";
            sendscript(sendstr);
          }
        }
      }
      ); 


      // Each Env takes two consecutive tags from curtag, one here and one for ping in; the button
      // value is the tag, so every tag must stay below NUMCONNECTORS.
      envsig= cp5.addButton("envout_"+envnum)
        .setSize(50, 50)
                .setColorBackground(color(200, 200, 0))
                  .setValue(curtag++)
                    .setLabel("env out")
                      .setColorLabel(0)
                        ;



      pingin= cp5.addButton("pingin_"+envnum)
        .setSize(50, 50)
                .setColorBackground(color(0, 200, 0))
                  .setValue(curtag++)
                    .setLabel("ping in")
                      .setColorLabel(0)
                        ;


      pingin.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {         
          if (theEvent.getAction()==1) {
            // Starts a disconnect drag; modee records which ping in column the later "-" message
            // clears.
            sback=" env "+envnum+"\n";    
            modee=(int)pingin.getValue();
          }
          if (theEvent.getAction()==6) {
            pingin.setColorForeground(color(200, 0, 0));
            modee=(int)pingin.getValue();
            if (sfront!=null)
            {
              // A pair is wired only while its slot 0 holds -1, so a second drop on the same env
              // out and ping in pair sends nothing and keeps the first cable.
              if (cnx[modul][modee][0]==-1)
              {
                String sendstr=sfront+" env "+envnum+"\n"; 
                sendscript(sendstr);
                cnx[modul][modee][0]=anchorX;
                cnx[modul][modee][1]=anchorY;
                // Stored without the pan offset so the cable end stays with the panels when
                // xoffset or yoffset change.
                cnx[modul][modee][2]=mouseX-(int)xoffset;
                cnx[modul][modee][3]=mouseY-(int)yoffset;
                cnx[modul][modee][4]=(float)random(255);
                cnx[modul][modee][5]=(float)random(10);
                cnx[modul][modee][6]=(float)random(255);
              }
            }
            // Cleared even when the pair was already wired, so a connect drag completes at most
            // once.
            sfront=null;
          }             
          if (theEvent.getAction()==7) {
            pingin.setColorBackground(color(0, 200, 0));
          }                  
        }
      }
      ); 


      envsig.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if (theEvent.getAction()==1) {
            // Starts a connect drag: the "+" prefix waits in sfront until a ping in completes it
            // as "+ env M env N".
            sfront="+ env "+envnum+" ";  
            anchorX=mouseX-(int)xoffset; 
            anchorY=mouseY-(int)yoffset; 
            isdrawing=1;
            modul=(int)envsig.getValue();
          }

          if (theEvent.getAction()==9) {
            isdrawing=0;
          }
          if (theEvent.getAction()==6) {
            // A drop here cancels any pending connect drag; a pending sback from a ping in press
            // becomes a "- env M env N" message and frees that cable slot.
            sfront=null;
            if (sback!=null)
            {  
              String sendstr="- env "+envnum+" "+sback;

              sendscript(sendstr);
              sback=null;    
              modul=(int)envsig.getValue();
              cnx[modul][modee][0]=-1;
            }
            sback=null;
            envsig.setColorForeground(color(200, 0, 0));
          }             
          if (theEvent.getAction()==7) {
            envsig.setColorBackground(color(200, 200, 0));
          }                  
        }
      }
      ); 
    }

    public void drawme()
    {    

      fill(100.f, 100.f, 200.f); 
      strokeWeight(3); 
      stroke(0.f, 0.f, 0.f);
      // Panel and widget positions are relative to xx, yy plus the shared pan offset, so changing
      // xoffset or yoffset moves the whole module.
      rect(xx+(int)xoffset, yy+(int)yoffset, 200, 425);  

      modulename.setPosition(xx+(int)xoffset+30, yy+(int)yoffset+5);
      timeselect.setPosition(xx+(int)xoffset+35, yy+(int)yoffset+30);
      pingtimelo.setPosition(xx+(int)xoffset+35, yy+(int)yoffset+55);
      pingtimehi.setPosition(xx+(int)xoffset+125, yy+(int)yoffset+55);
      pingvalknob.setPosition(xx+(int)xoffset+55, yy+(int)yoffset+100);
      pinglo.setPosition(xx+(int)xoffset+35, yy+(int)yoffset+200);
      pinghi.setPosition(xx+(int)xoffset+135, yy+(int)yoffset+200);
      pingbutton.setPosition(xx+(int)xoffset+35, yy+(int)yoffset+270);
      loopbutton.setPosition(xx+(int)xoffset+135, yy+(int)yoffset+270);
      shapeselect.setPosition(xx+(int)xoffset+165, yy+(int)yoffset+105);
      pingin.setPosition(xx+(int)xoffset+75, yy+(int)yoffset+300);
      envsig.setPosition(xx+(int)xoffset+75, yy+(int)yoffset+355);
    }

    public void saveme(PrintWriter output)
    {
      // Line layout read back by restoreme: 0 time, 1 time lo, 2 time hi, 3 ping amp, 4 ping lo, 5
      // ping hi, 6 ping button state, 7 loop, 8 shape, single spaces between, e.g. "3.0 0.01 5.0
      // 2.0 0.0 3.0 false true 2.0".
      output.print(timeselect.getValue()+" "+ //0
      pingtimelo.getText()+" "+ //1
      pingtimehi.getText()+" "+ //2
      pingvalknob.getValue()+" "+ //3
      pinglo.getText()+" "+ //4
      pinghi.getText()+" "+ //5 
      pingbutton.isOn()); //6
      
      if (loopflag==1)  output.print(" true ");
      else output.print(" false ");
      output.println(shapeselect.getValue()); //8      
    }

    //restores values from string
    public void restoreme(String line)
    {
      try {

      // Fields as written by saveme; field 6 is not read. A short line throws
      // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException, neither
      // caught here.
      String pieces[] = PApplet.split(line, " ");      
      pingtimelo.setValue(pieces[1]); //pingtimelo
      pingtimehi.setValue(pieces[2]); //pingtimehi
      // Range goes in before the value so the stored value is placed within the saved range, not
      // the default one.
      timeselect.setRange(Float.parseFloat(pieces[1]),Float.parseFloat(pieces[2]));
      timeselect.setValue(Float.parseFloat(pieces[0]));
      // Each setting goes out as its own message with 20 ms between them.
      Thread.sleep(20);
      String sendstr="= env "+envnum+" time "+timeselect.getValue()+"\n";
      sendscript(sendstr);  
      
      pinglo.setValue(pieces[4]); //pinglo
      pinghi.setValue(pieces[5]);//pinghi  
      pingvalknob.setRange(Float.parseFloat(pieces[4]), Float.parseFloat(pieces[5])); 
      pingvalknob.setValue(Float.parseFloat(pieces[3]));
      // pingval is what the ping message sends, so it follows the restored knob.
      pingval=pingvalknob.getValue();
      if (Boolean.parseBoolean(pieces[7])==true)
      {
        loopflag=1;  
        loopbutton.setColorForeground(color(255, 255, 255));
        loopbutton.setColorBackground(color(255, 255, 255));
      }
      else
      {
        loopflag=0;  
        loopbutton.setColorForeground(color(0, 0, 0));
        loopbutton.setColorBackground(color(0, 0, 0));
      }  
      Thread.sleep(20);      

      sendstr="= env "+envnum+" loop "+loopflag+"\n";
      sendscript(sendstr);
      Thread.sleep(20);
      
      shapeselect.setRange(0.f,4.f);
      shapeselect.setValue(Float.parseFloat(pieces[8]));
      sendstr="= env "+envnum+" shape "+Float.parseFloat(pieces[8])+"\n";
      sendscript(sendstr);    
      Thread.sleep(20);
      
      // Ends the restore by sending a ping with the restored amplitude.
      sendstr="= env "+envnum+" ping "+pingval+"\n";
      sendscript(sendstr);
      Thread.sleep(20);
     }catch(InterruptedException ee){
       ee.printStackTrace();
     } 
    }
  }
}
