import controlP5.Button;
import controlP5.CallbackEvent;
import controlP5.CallbackListener;
import controlP5.ControlP5;
import controlP5.Slider;
import controlP5.Textfield;
import controlP5.Textlabel;
import controlP5.Toggle;

import processing.core.PApplet;

public class beta0 extends PApplet	{

float cnx[][][] = new float[NUMCONNECTORS][NUMCONNECTORS][7]; //(,,float) (X0,Y0,X1,Y1,R,G,B)
int curtag = 0;

ControlP5 cp5;
int modul;
int modee;
String sfront,sback;

int isdrawing=0;
int anchorX, anchorY;// the fixed anchor point
float xoffset,yoffset;

Env[] ee ;

int[][] pingcnxes = new int[MOD_NPINGERS][TOTPINGS];
int curpingcnx;
int curseqcnx;

class Seq { // the sequencer

  int seqnum;
  Slider timeslider;
  Textfield timelo;
  Textfield timehi;
  float timeloval;
  float timehival;
  int timestep;
  Slider pingvalslider;
  Textfield pinglo;
  Textfield pinghi;
  float pingloval;
  float pinghival;
  float pingval;
  Button cnxpingout;
  Button cnxsigout;
  Toggle gotoggle;  // stop/go
  boolean gotogval;
  Toggle randtoggle;  // randomize the step index
  boolean randtogval;
  Button seqpingbutton;
  Button seqpingin;
  Textlabel modulename;
  Toggle sendvals[];
  boolean sendvalstates[];
  Toggle skipvals[];
  boolean skipvalstates[];
  Textfield freqtexts[];
  float freqvals[];
  /**
   * Sizes every per-step array in the constructor; changing it later would put the loops out of
   * step with those arrays.
   */
  int NSTEPS = 12;
  int seqdex = 0;
  int curseqdex = 0;
  boolean is_running = false;
  int basetime;
  int xx;
  int yy;

  /**
   * Builds the controls for sequencer snum. Every control name ends in seqnum because ControlP5
   * names must be unique when several sequencers exist.
   */
  Seq(int x, int y, int snum) {
    seqnum = snum;
    xx = x;
    yy = y;
    String seqname = new String("sseq" + seqnum);
    modulename = cp5.addTextlabel(seqname).setText("sequencer").setColorValue(0xffffff00).setFont(createFont("Helvetica",15));

    timeloval = 0.01f;
    timehival = 1.0f;
    timestep = 200;
    String stimednum = new String("stime" + seqnum);
    timeslider = cp5.addSlider(stimednum).setSize(20, 100).setRange(timeloval,timehival).setSliderMode(1).setValue(0.2f).setLabel("time").setColorLabel(0);
    timeslider.addCallback(new CallbackListener() {
      public void controlEvent(CallbackEvent theEvent) {
        if(theEvent.getAction()==100) {
          // The slider is in seconds and timestep is in milliseconds: 0.2 gives 200, which matches
          // the starting timestep.
          timestep = (int) (timeslider.getValue()*1000.0f);
        }
      }
    });
    String stimeloname = new String("stimelo_" + seqnum);
    timelo = cp5.addTextfield(stimeloname).setSize(40,20).setAutoClear(false).setValue("0.01").setLabel("time lo").setColorLabel(0);
    timelo.addCallback(new CallbackListener() {
      public void controlEvent(CallbackEvent theEvent) {
        if(theEvent.getAction()==100) {
          timeloval = Float.parseFloat(timelo.getStringValue()); 
          timeslider.setRange(timeloval,timehival);
        }
      }
    });
    String stimehiname = new String("stimehi_" + seqnum);
    timehi = cp5.addTextfield(stimehiname).setSize(40,20).setAutoClear(false).setValue("1.0").setLabel("time hi").setColorLabel(0);
    timehi.addCallback(new CallbackListener() {
      public void controlEvent(CallbackEvent theEvent) {
        if(theEvent.getAction()==100) {
          timehival = Float.parseFloat(timehi.getStringValue()); 
          timeslider.setRange(timeloval,timehival);
        }
      }
    });

    pingloval = 0.0f;
    pinghival = 2.0f;
    String spingvalname = new String("spingvalslider_" + seqnum);
    pingvalslider = cp5.addSlider(spingvalname).setSize(20, 100).setRange(pingloval,pinghival).setSliderMode(1).setValue(1.0f).setLabel("ping val").setColorLabel(0);
    pingvalslider.addCallback(new CallbackListener() {
      public void controlEvent(CallbackEvent theEvent) {
        if(theEvent.getAction()==100) {
          pingval = pingvalslider.getValue(); 
        }
      }
    });
    String spinloname = new String("spinglo_" + seqnum);
    pinglo = cp5.addTextfield(spinloname).setSize(40,20).setAutoClear(false).setValue("0.0").setLabel("ping lo").setColorLabel(0);
    pinglo.addCallback(new CallbackListener() {
      public void controlEvent(CallbackEvent theEvent) {
        if(theEvent.getAction()==100) {
          pingloval = Float.parseFloat(pinglo.getStringValue()); 
          // The lower ping bound is clamped to at least 0.005; the upper bound and both time
          // bounds are used exactly as typed.
          if (pingloval < 0.005f)
            pingloval = 0.005f;
          pingvalslider.setRange(pingloval,pinghival);
        }
      }
    });
    String spinhiname = new String("spinghi_" + seqnum);
    pinghi = cp5.addTextfield(spinhiname).setSize(40,20).setAutoClear(false).setValue("2.0").setLabel("ping hi").setColorLabel(0);
    pinghi.addCallback(new CallbackListener() {
      public void controlEvent(CallbackEvent theEvent) {
        if(theEvent.getAction()==100) {
          pinghival = Float.parseFloat(pinghi.getStringValue()); 
          pingvalslider.setRange(pingloval,pinghival);
        }
      }
    });

    String scnxpingoutname = new String("spingout_" + seqnum);
    // The curtag value stored on a connector becomes its index into cnx, so it must stay below
    // NUMCONNECTORS. Each sequencer uses 29 tags: 5 for its connectors and toggles plus 2*NSTEPS
    // for the step toggles.
    cnxpingout = cp5.addButton(scnxpingoutname).setSize(50,50).setColorBackground(color(200,200,0)).setValue(curtag++).setLabel("ping out").setColorLabel(0);
    cnxpingout.addCallback(new CallbackListener() {
      public void controlEvent(CallbackEvent theEvent) {
        if(theEvent.getAction()==1){ 
	  sfront = new String("+ seq " + seqnum + " ");
	  // Endpoints are stored relative to xoffset/yoffset, so the drawn line follows the view
	  // offset.
	  anchorX = mouseX - (int) xoffset;
	  anchorY = mouseY - (int) yoffset;
	  isdrawing = 1;
          modul = (int) cnxpingout.getValue();
        } 
        if(theEvent.getAction()==9){
          isdrawing = 0;
        }
        if(theEvent.getAction()==6){
	  sfront = null;      
          if (sback != null) {
	    // sback is set only when "ping in" is pressed, so a connection is torn down only after the
	    // input was pressed first; the slot is then set back to -1 so the next drag can reuse it.
	    String sendstr = new String("- seq " + seqnum + " " + sback);
	    sendscript(sendstr);	
	    sback = null;
            modul = (int) cnxpingout.getValue();
            cnx[modul][modee][0] = -1.0f; // mark as a broken connection
          }
	  sback = null;
	  cnxsigout.setColorForeground(color(200,0,0));
        }
        if(theEvent.getAction()==7){
	  cnxsigout.setColorBackground(color(200,200,0));
        }
      }
    });

    String scnxsigoutname = new String("ssigout_" + seqnum);
    cnxsigout = cp5.addButton(scnxsigoutname).setSize(50,50).setColorBackground(color(200,200,0)).setValue(curtag++).setLabel("sig out").setColorLabel(0);
    cnxsigout.addCallback(new CallbackListener() {
      public void controlEvent(CallbackEvent theEvent) {
        if(theEvent.getAction()==1){ 
	  sfront = new String("+ seq " + seqnum + " ");
	  anchorX = mouseX - (int) xoffset;
	  anchorY = mouseY - (int) yoffset;
	  isdrawing = 1;
          modul = (int) cnxsigout.getValue();
        }
        if(theEvent.getAction()==9){
          isdrawing = 0;
        }
        if(theEvent.getAction()==6){
	  sfront = null;      
          if (sback != null) {
	    String sendstr = new String("- seq " + seqnum + " " + sback);
	    sendscript(sendstr);	
	    sback = null;
            modul = (int) cnxsigout.getValue();
            cnx[modul][modee][0] = -1.0f; // mark as a broken connection
          }
	  sback = null;
	  cnxsigout.setColorForeground(color(200,0,0));
        }
        if(theEvent.getAction()==7){
	  cnxsigout.setColorBackground(color(200,200,0));
        }
      }
    });

    String sgotogname = new String("sgotog_" + seqnum);
    gotoggle = cp5.addToggle(sgotogname).setSize(25,25).setValue(curtag++).setLabel("stop/go").setColorLabel(0);
    gotoggle.setState(false);
    gotoggle.setColorActive(color(0,200,0));
    gotoggle.setColorBackground(color(200,0,0));
    gotoggle.setColorForeground(color(200,0,0));
    gotoggle.addCallback(new CallbackListener() {
       public void controlEvent(CallbackEvent theEvent) {
          if(theEvent.getAction()==100) {
            gotogval = gotoggle.getState(); 
	    if (!gotogval){
              is_running = false;
              gotoggle.setColorBackground(color(200,0,0));
            }else{
              is_running = true;
              // Restarting the clock here puts the first step timestep ms after go, not straight
              // away.
              basetime = millis();
            }
          }
      }
    }); 

    String srandtogname = new String("randtog_" + seqnum);
    randtoggle = cp5.addToggle(srandtogname).setSize(25,25).setValue(curtag++).setLabel("randomize").setColorLabel(0);
    randtoggle.setState(false);
    randtoggle.setColorActive(color(0,200,0));
    randtoggle.setColorBackground(color(200,0,0));
    randtoggle.setColorForeground(color(200,0,0));
    randtoggle.addCallback(new CallbackListener() {
       public void controlEvent(CallbackEvent theEvent) {
          if(theEvent.getAction()==100) {
            randtogval = randtoggle.getState(); 
	    if (!randtogval){
              randtoggle.setColorBackground(color(200,0,0));
            }
          }
      }
    }); 

    String sseqpingname = new String("sping_" + seqnum);
    seqpingbutton = cp5.addButton(sseqpingname).setSize(25,25).setColorBackground(color(0,200,0)).setLabel("ping").setColorLabel(0);
    seqpingbutton.addCallback(new CallbackListener() {
      public void controlEvent(CallbackEvent theEvent) {
        if(theEvent.getAction()==1){
	  seqping();
        }
        if(theEvent.getAction()==6){
	  seqpingbutton.setColorForeground(color(200,0,0));
        }
        if(theEvent.getAction()==7){
	  seqpingbutton.setColorBackground(color(0,200,0));
        }
      }
    });

    String sseqpinginname = new String("spingin_" + seqnum);
    seqpingin = cp5.addButton(sseqpinginname).setSize(50,25).setColorBackground(color(0,200,0)).setValue(curtag++).setLabel("ping in").setColorLabel(0);
    seqpingin.addCallback(new CallbackListener() {
      public void controlEvent(CallbackEvent theEvent) {
        curseqcnx = seqnum;
        if(theEvent.getAction()==1){
          sback = new String(" seq " + seqnum + "\n");
          modee = (int) seqpingin.getValue();
        }
        if(theEvent.getAction()==6){
	  seqpingin.setColorForeground(color(200,0,0));
          modee = (int) seqpingin.getValue();
          // A line is recorded only when a drag started at an output and the cnx slot for this
          // output and input pair holds -1.
          if (sfront != null) {  // a drag from an output is in progress
            if (cnx[modul][modee][0] == -1.0f) { // not connected yet
              pingcnxes[curpingcnx][curseqcnx] = 1;
              String sendstr = new String(sfront + " seq " + seqnum + "\n");	
	      sendscript(sendstr);	
              // remember the line's endpoints and a random colour
              cnx[modul][modee][0] = anchorX;
              cnx[modul][modee][1] = anchorY;
              cnx[modul][modee][2] = mouseX - (int) xoffset;
              cnx[modul][modee][3] = mouseY - (int) yoffset;
              cnx[modul][modee][4] = random(255);
              // The green channel is kept to 0..10, so line colours stay in the red/blue range.
              cnx[modul][modee][5] = random(10);
              cnx[modul][modee][6] = random(255);
            }
          }
	  sfront = null;      
        }
        if(theEvent.getAction()==7){
	  seqpingin.setColorBackground(color(0,200,0));
        }
      }
    });

    sendvals = new Toggle[NSTEPS];
    sendvalstates = new boolean[NSTEPS];
    for (int i=0; i<NSTEPS; i++) {
      sendvalstates[i] = true;
      String ssendvaltogname = new String("ssendvaltog_" + i + seqnum);
      sendvals[i] = cp5.addToggle(ssendvaltogname).setSize(25,25).setValue(curtag++).setLabel("send").setColorLabel(0);
      sendvals[i].setState(true);
      sendvals[i].setColorActive(color(0,200,0));
      sendvals[i].setColorBackground(color(200,0,0));
      sendvals[i].addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if(theEvent.getAction()==100) {
            for (int i=0; i<NSTEPS; i++) {
              sendvalstates[i] = sendvals[i].getState(); 
            }
	  }
        }
      }); 
    }

    skipvals = new Toggle[NSTEPS];
    skipvalstates = new boolean[NSTEPS];
    for (int i=0; i<NSTEPS; i++) {
      skipvalstates[i] = true;
      String sskipvaltogname = new String("sskipvaltog_" + i + seqnum);
      skipvals[i] = cp5.addToggle(sskipvaltogname).setSize(25,25).setValue(curtag++).setLabel("skip").setColorLabel(0);
      skipvals[i].setState(true);
      skipvals[i].setColorActive(color(0,200,0));
      skipvals[i].setColorBackground(color(0,0,0));
      skipvals[i].addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if(theEvent.getAction()==100) {
            for (int i=0; i<NSTEPS; i++) {
              skipvalstates[i] = skipvals[i].getState(); 
            }
	  }
        }
      }); 
    }

    freqvals = new float[NSTEPS];
    freqtexts = new Textfield[NSTEPS];
    for (int i=0; i<NSTEPS; i++) {
      freqvals[i] = random(100.0f,500.0f);
      String sfreqtextname = new String("sfreqtext_" + i + seqnum);
      freqtexts[i] = cp5.addTextfield(sfreqtextname).setSize(40,20).setAutoClear(false).setValue(String.valueOf((int)freqvals[i])).setLabel("freq").setColorLabel(0);
      freqtexts[i].addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if(theEvent.getAction()==100) {
            // Any edit reparses all NSTEPS fields; a non-numeric entry in any of them makes
            // Float.parseFloat throw NumberFormatException.
            for (int i=0; i<NSTEPS; i++) {
              freqvals[i] = Float.parseFloat(freqtexts[i].getText()); 
              // Entries below 15 are read as octave.fraction, and the fraction times 8.333333 is
              // added to the exponent. Example: 4.06 gives exponent about 4.5 and about 23.1 Hz;
              // entries of 15 or more are used as they stand.
              if (freqvals[i] < 15.0f) { // do pitch conversion
		int octave = (int) freqvals[i];
		float semitone = (float) 8.333333f * (freqvals[i] - octave);
                freqvals[i] = 1.0219749f * pow(2.0f, octave + semitone);
              }
            }
	  }
        }
      }); 
    }

  }

  public int seqtime() {
    if (!is_running)
      return -1;

    // basetime is taken after the ping has been sent, so each interval also includes the sending
    // time and the 20 ms pause.
    if (millis() - basetime > timestep) {
      seqping();
      basetime =  millis();
    }
    return 1;
  }

  /**
   * Plays one step: starting at seqdex, finds the next step whose skip toggle is on, sends its
   * freq and then the ping value if its send toggle is on, and leaves seqdex one past the played
   * step, wrapping at NSTEPS.
   */
  public void seqping() {
    if (randtogval) {
      // With randomize on, the search starts from a random step in 0..NSTEPS-1 rather than the
      // next one in order.
      seqdex = (int) random(0.0f, NSTEPS);
    }
    curseqdex = seqdex;
    int preventloop = 0;
    while (true) { 
      // A skip toggle that is on means the step plays; an off step is passed over and both indices
      // advance together.
      if (skipvalstates[curseqdex]) { 
        if (sendvalstates[curseqdex]) {
          String sendstr1 = new String("= seq " + seqnum + " freq " + freqvals[seqdex] + "\n");
          sendscript(sendstr1);	
          // The freq message always goes out 20 ms ahead of the ping message, and the calling
          // thread is blocked for that time on every played step.
          try{ Thread.sleep(20L); }
          catch(InterruptedException ee){ee.printStackTrace();}
          String sendstr2 = new String("= seq " + seqnum + " ping " + pingval + "\n");
          sendscript(sendstr2);	
        }
        if (++seqdex >= NSTEPS)
          seqdex = 0;
        break; 
      }else { // skip the index
        if (++curseqdex >= NSTEPS)
          curseqdex = 0;
        if (++seqdex >= NSTEPS)
          seqdex = 0;
        // With every skip toggle off this ends the search after NSTEPS+1 passes, so nothing is
        // sent and seqdex ends up one step further along than it started.
        if (preventloop++ >= NSTEPS)
	  break;
      }
    }
  }

}



}
