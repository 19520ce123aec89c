import controlP5.Button;
import controlP5.CallbackEvent;
import controlP5.CallbackListener;
import controlP5.ControlP5;
import controlP5.Knob;
import controlP5.Slider;
import controlP5.Textfield;
import controlP5.Textlabel;
import controlP5.Toggle;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import processing.core.PApplet;

public class beta0 extends PApplet {
  scripty savescript[];
  class scripty {
    String scriptline;
  }
  /**
   * Capacity of savescript. inputfileSelected reallocates it at this size.
   */
  int TOTSCRIPTLINES = 1000;
  int cursavescript = 0;
  
  // connector is x1, y1, x2, y2, r, g, b 
  int NUMCONNECTORS = 200;
  /**
   * cnx[from][to] holds one drawn connection. A first element of -1 marks an empty slot, and every
   * reader checks only that element. At 200x200x7 floats this is about 1.1 MB.
   */
  float[][][] cnx = new float[NUMCONNECTORS][NUMCONNECTORS][7];
  int curtag = 0;            // used for keeping track of module connections
  
  ControlP5 cp5;
  
  int modul;
  int modee;
  String sfront, sback;

  int anchorX, anchorY;
  float xoffset, yoffset;


  //  oscillator
  Oscillator oo[];
  int MOD_NOSCILLATORS = 4;    // number of oscillators 
  
  // env
  Env ee[];
  int MOD_NENVS = 3;
  
  //  moogvcf
  Moogvcf mm[];
  int MOD_NMOOGVCFS = 2;
  
  //  pinger
  Pinger pp[];
  int MOD_NPINGERS = 3;
  
  //  random
  Random rr[];
  int MOD_NRANDOMS = 2;
  
  //  multiply
  Multiply mults[];
  int MOD_NMULTIPLYS = 3;
  
  //  lag
  Lag lags[];
  int MOD_NLAGS = 2;
  
  //  noise
  Noise noises[];
  int MOD_NNOISES = 1;

  //  delay
  Delay delays[];
  int MOD_NDELAYS = 2;

  //  sequencer
  Seq seqs[];
  int MOD_NSEQS = 2;
  
  //  sigout
  Sigout sss;
  
  class Seq {
    Slider timeslider;  
    Textfield timelo, timehi;
    Slider pingvalslider;
    Textfield pinglo, pinghi;
    Button cnxpingout;              
    Button cnxsigout;
    Toggle gotoggle;
    Toggle randtoggle;
    Button seqpingbutton;
    Button seqpingin;
    Textlabel modulename;

    Toggle sendvals[];
    boolean sendvalstates[];
    Toggle skipvals[];
    boolean skipvalstates[];
    Textfield freqtexts[];
    float freqvals[];
    int NSTEPS = 12;
    int curseqdex = 0;
    int xx, yy;
    
    public void drawme() {
      fill(100,100,200); strokeWeight(3); stroke(0,0,0);
      // Widgets are repositioned every frame so the module follows the pan offset.
      rect(xx+(int)xoffset,yy+(int)yoffset, 1000, 212);
      modulename.setPosition(xx+(int)xoffset+55,yy+(int)yoffset+5);
      timeslider.setPosition(xx+(int)xoffset+55,yy+(int)yoffset+30);
      timelo.setPosition(xx+(int)xoffset+10,yy+(int)yoffset+110);
      timehi.setPosition(xx+(int)xoffset+10,yy+(int)yoffset+30);
      pingvalslider.setPosition(xx+(int)xoffset+155,yy+(int)yoffset+30);
      pinglo.setPosition(xx+(int)xoffset+110,yy+(int)yoffset+110);
      pinghi.setPosition(xx+(int)xoffset+110,yy+(int)yoffset+30);
      cnxpingout.setPosition(xx+(int)xoffset+25,yy+(int)yoffset+150);
      cnxsigout.setPosition(xx+(int)xoffset+125,yy+(int)yoffset+150);
      gotoggle.setPosition(xx+(int)xoffset+230,yy+(int)yoffset+30);
      randtoggle.setPosition(xx+(int)xoffset+230,yy+(int)yoffset+90);
      seqpingbutton.setPosition(xx+(int)xoffset+230,yy+(int)yoffset+175);
      seqpingin.setPosition(xx+(int)xoffset+217,yy+(int)yoffset+140);
      for (int i = 0; i < NSTEPS; i++) {
         sendvals[i].setPosition(xx+(int)xoffset+250+5+(i+1)*55,yy+(int)yoffset+30);
         skipvals[i].setPosition(xx+(int)xoffset+250+5+(i+1)*55,yy+(int)yoffset+90);
         freqtexts[i].setPosition(xx+(int)xoffset+250+5+(i+1)*55,yy+(int)yoffset+150);
         if (i == curseqdex) { 
           stroke(200,200,200); 
           rect(xx+(int)xoffset+250+5+(i+1)*55-3,yy+(int)yoffset+30-3,30,30);
         }
      }
      
      // seqtime runs once per draw, after the step widgets are placed and the current step is
      // outlined.
      seqtime();
    }
    public void saveme(PrintWriter output) {
      output.print(timeslider.getValue()+" "+timelo.getText()+" "+timehi.getText()+" "+pingvalslider.getValue()+" "+pinglo.getText()+" "+pinghi.getText()+" "+gotoggle.getState()+" "+randtoggle.getState());
      for (int i = 0; i < NSTEPS; i++) output.print(" "+sendvalstates[i]);
      for (int i = 0; i < NSTEPS; i++) output.print(" "+skipvalstates[i]);
      // Each frequency text must parse as a float or the save throws partway through the line.
      for (int i = 0; i < NSTEPS; i++) output.print(" "+Float.parseFloat(freqtexts[i].getText()));
      output.println();
    }
    public void restoreme(String line) {
      String pieces[] = split(line," ");
      // Field layout must match saveme: 0 time, 1 timelo, 2 timehi, 3 pingval, 4 pinglo, 5 pinghi,
      // 6 go, 7 rand, then NSTEPS send flags, NSTEPS skip flags, NSTEPS freqs. With NSTEPS = 12
      // that is indices 8-19, 20-31 and 32-43, 44 fields in all.
      timelo.setValue(pieces[1]);
      timehi.setValue(pieces[2]);
      // The range is set before the value so the restored value is not clamped by the previous
      // range.
      timeslider.setRange(Float.parseFloat(pieces[1]),Float.parseFloat(pieces[2]));
      timeslider.setValue(Float.parseFloat(pieces[0]));
      pinglo.setValue(pieces[4]);
      pinghi.setValue(pieces[5]);
      pingvalslider.setRange(Float.parseFloat(pieces[4]),Float.parseFloat(pieces[5]));
      pingvalslider.setValue(Float.parseFloat(pieces[3]));
      gotoggle.setState(Boolean.parseBoolean(pieces[6]));
      randtoggle.setState(Boolean.parseBoolean(pieces[7]));
      for (int i = 0; i < NSTEPS; i++) { 
        sendvalstates[i] = Boolean.parseBoolean(pieces[i+8]); 
        sendvals[i].setState(sendvalstates[i]);
      }
      for (int i = 0; i < NSTEPS; i++) { 
        skipvalstates[i] = Boolean.parseBoolean(pieces[i+8+NSTEPS]); 
        skipvals[i].setState(skipvalstates[i]);
      }
      for (int i = 0; i < NSTEPS; i++) {
        freqvals[i] = Float.parseFloat(pieces[i+8+NSTEPS*2]);
        freqtexts[i].setValue(str(freqvals[i]));
        // values below 15 are octave.semitone notation, converted to a frequency
        if (freqvals[i] < 15) { 
          int octave = (int)freqvals[i];
          // Values below 15 are read as octave.fraction, with the fraction scaled by 100/12 into
          // octaves. For 4.06: octave 4, 0.06*100/12 = 0.5, 2^4.5 * 1.0219749 ≈ 23.12. The text
          // field keeps the typed notation and only freqvals holds the converted value, so a save
          // writes the notation back.
          float semitone = (float)100/(float)12 * (freqvals[i] - (float)octave);
          freqvals[i] = pow(2, (octave+semitone)) * 1.0219749f;
        }  
      }        
    }
  }
  
  class Sigout {
    Button sigin, cnxamp;

    Knob ampknob;
    Textfield amplo, amphi; float amploval, amphival;
    Textlabel modulename;
    int xx, yy;
    Sigout(int x, int y) {                              // sigout events
      xx = x; yy = y;
      modulename = cp5.addTextlabel("sigoutput")
        .setText("signal output")
        .setColorValue(0xffffff00)
        .setFont(createFont("Helvetica", 15));
      amploval = 0.0f; amphival = 2.0f;
      ampknob = cp5.addKnob("sigamp")
        .setRange(amploval,amphival)
          .setValue(1.0f)
            .setRadius(50)
              .setDragDirection(0)
                .setLabel("amp")
                  ;
      ampknob.setColorLabel(0);
      ampknob.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          // Only action 100 sends the knob value as a script line.
          if(theEvent.getAction()==100) {
            String sendstr = "= sigout 0 amp "+ampknob.getValue()+"\n";
            sendscript(sendstr);
          }
        }
      }
      );

      amplo = cp5.addTextfield("sigamplo")
          .setSize(40,20)
            .setAutoClear(false)
              .setValue("0.0")
                .setLabel("amp lo")
                  .setColorLabel(0) ;
      amplo.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if(theEvent.getAction()==100) {
            // Text that is not a number throws here. The knob range always uses both cached
            // bounds, so changing one keeps the other.
            amploval = Float.parseFloat(amplo.getStringValue());
            ampknob.setRange(amploval,amphival);
          }
        }
      }
      );

      amphi = cp5.addTextfield("sigamphi")
          .setSize(40,20)
            .setAutoClear(false)
              .setValue("2.0")
                .setLabel("amp hi")
                  .setColorLabel(0) ;
      amphi.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if(theEvent.getAction()==100) {
            amphival = Float.parseFloat(amphi.getStringValue());
            ampknob.setRange(amploval,amphival);
          }
        }
      }
      );


      // Each connection button takes the next curtag as its value, so tags follow construction
      // order and must stay below NUMCONNECTORS to index cnx.
      cnxamp = cp5.addButton("sigampin")
        .setSize(50, 50)
          .setColorBackground(color(0,200,0))
            .setValue(curtag++)
                .setLabel("amp in")
                   ;
      cnxamp.setColorLabel(0);
      cnxamp.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          // Records this input as the target and the back half of a script line in case the drag
          // starts here.
          if(theEvent.getAction()==1) {
            sback = " sigout 0 amp\n";
            modee = (int)cnxamp.getValue();
          }
          if(theEvent.getAction()==6) {
            cnxamp.setColorForeground(color(200,0,0));
            modee = (int)cnxamp.getValue();
            // A connection is sent and drawn only when an output is pending in sfront and the cnx
            // slot for this pair is still empty.
            if (sfront != null) {
              if (cnx[modul][modee][0] == -1) {
                String sendstr = sfront+" sigout 0 amp\n";
                sendscript(sendstr);
                cnx[modul][modee][0] = anchorX;
                cnx[modul][modee][1] = anchorY;
                // The end point is stored with the pan offset removed so the line stays attached
                // when xoffset/yoffset change.
                cnx[modul][modee][2] = mouseX-(int)xoffset;
                cnx[modul][modee][3] = mouseY-(int)yoffset;
                cnx[modul][modee][4] = random(255);
                cnx[modul][modee][5] = random(255);
                cnx[modul][modee][6] = random(255);
              }
            }
            // Cleared whether or not a connection was made, so releasing onto an input that is
            // already connected drops the pending output.
            sfront = null;
          }
          if(theEvent.getAction()==7) { cnxamp.setColorBackground(color(0,200,0)); }
        }
      }
      );
      sigin = cp5.addButton("sigin")
        .setSize(50, 50)
          .setColorBackground(color(0,200,0))
            .setValue(curtag++)
                .setLabel("sig in")
                  ;
      sigin.setColorLabel(0);
      sigin.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if(theEvent.getAction()==1) {
            sback = " sigout 0 sig\n";
            modee = (int)sigin.getValue();
          }
          if(theEvent.getAction()==6) {
            sigin.setColorForeground(color(200,0,0));
            modee = (int)sigin.getValue();
            if (sfront != null) {
              if (cnx[modul][modee][0] == -1) { 
                String sendstr = sfront+" sigout 0 sig\n";
                sendscript(sendstr);
                // Here sfront is cleared only when a connection is actually made.
                sfront = null;
                cnx[modul][modee][0] = anchorX;
                cnx[modul][modee][1] = anchorY;
                cnx[modul][modee][2] = mouseX-(int)xoffset;
                cnx[modul][modee][3] = mouseY-(int)yoffset;
                cnx[modul][modee][4] = random(255);
                cnx[modul][modee][5] = random(10);
                cnx[modul][modee][6] = random(255);
              }
            }
          }
          if(theEvent.getAction()==7) { sigin.setColorBackground(color(0,200,0)); }
        }
      }
      );
    }
    public void drawme() {
      fill(100,100,200); strokeWeight(3); stroke(0,0,0);
      rect(xx+(int)xoffset,yy+(int)yoffset, 200, 425);
      modulename.setPosition(xx+(int)xoffset+50,yy+(int)yoffset+5);
      ampknob.setPosition(xx+(int)xoffset+45,yy+(int)yoffset+150);
      amplo.setPosition(xx+(int)xoffset+30,yy+(int)yoffset+250);
      amphi.setPosition(xx+(int)xoffset+125,yy+(int)yoffset+250);
      cnxamp.setPosition(xx+(int)xoffset+75,yy+(int)yoffset+300);
      sigin.setPosition(xx+(int)xoffset+75,yy+(int)yoffset+355);
    }
    public void saveme(PrintWriter output) {
      output.println(ampknob.getValue()+" "+amplo.getText()+" "+amphi.getText());  
    }
    public void restoreme(String line) {
      try {
        String pieces[] = split(line," ");
        amplo.setValue(pieces[1]);
        amphi.setValue(pieces[2]);
        // As in Seq, the range is restored before the value. Fields are knob value, lo text, hi
        // text, matching saveme.
        ampknob.setRange(Float.parseFloat(pieces[1]),Float.parseFloat(pieces[2]));
        ampknob.setValue(Float.parseFloat(pieces[0]));
        // Pauses 20 ms before re-sending the restored amp so the receiver ends up with the knob's
        // value.
        Thread.sleep(20);  // pause the program for a while
        String sendstr = "= sigout 0 amp "+ampknob.getValue()+"\n";
        sendscript(sendstr);
      } catch (InterruptedException ee) {
        ee.printStackTrace();
      }
    }
  }

  /**
   * Writes the patch as sections, each closed by a marker line. The order here must match
   * inputfileSelected exactly.
   */
  public void outputfileSelected(File selection) {
    if (selection == null) {
      println("Window was closed or the user hit cancel.");
    } else {
      String savefile = selection.getAbsolutePath();
      PrintWriter output  = createWriter(savefile);      
      
      // write out the scripts 
      for (int i = 0; i < cursavescript; i++) {
         // Stored script lines are written with print, so each must already end in its newline.
         output.print(savescript[i].scriptline);
      }
      output.println("ENDSCRIPT");
      
      // write out the connectors
      for (int i = 0; i < NUMCONNECTORS; i++) {
        for (int j = 0; j < NUMCONNECTORS; j++) {
          if (cnx[i][j][0] != -1) {
            // One line per connection: from, to, x1, y1, x2, y2, r, g, b.
            output.println(i+" "+j+" "+cnx[i][j][0]+" "+cnx[i][j][1]+" "+cnx[i][j][2]+" "+cnx[i][j][3]+" "+cnx[i][j][4]+" "+cnx[i][j][5]+" "+cnx[i][j][6]);
          }
        }
      }
      output.println("ENDCNX");
      
      // write out the oscillators
      for (int i = 0; i < MOD_NOSCILLATORS; i++) {
        oo[i].saveme(output);
      }
      output.println("ENDOSCILLATORS");

      // write out the env
      for (int i = 0; i < MOD_NENVS; i++) {
        ee[i].saveme(output);
      }
      output.println("ENDENVS");

      // write out the moog vcf's
      for (int i = 0; i < MOD_NMOOGVCFS; i++) {
        mm[i].saveme(output);
      }
      output.println("ENDMOOGVCFS");

      // write out the pingers
      for (int i = 0; i < MOD_NPINGERS; i++) {
        pp[i].saveme(output);
      }
      output.println("ENDPINGERS");

      // write out the randoms
      for (int i = 0; i < MOD_NRANDOMS; i++) {
        rr[i].saveme(output);
      }
      output.println("ENDRANDOMS");

      // write out the multiplys
      for (int i = 0; i < MOD_NMULTIPLYS; i++) {
        mults[i].saveme(output);
      }
      output.println("ENDMULTIPLYS");

      // write out the lags
      for (int i = 0; i < MOD_NLAGS; i++) {
        lags[i].saveme(output);
      }
      output.println("ENDLAGS");

      // write out the noises
      for (int i = 0; i < MOD_NNOISES; i++) {
        noises[i].saveme(output);
      }
      output.println("ENDNOISES");

      // write out the delays
      for (int i = 0; i < MOD_NDELAYS; i++) {
        delays[i].saveme(output);
      }
      output.println("ENDDELAYS");

      // write out the sequencers
      for (int i = 0; i < MOD_NSEQS; i++) {
        seqs[i].saveme(output);
      }
      output.println("ENDSEQS");

      // write out the sigout
      sss.saveme(output);
      output.println("ENDSIGOUT");
      
      output.flush(); // Write the remaining data
      output.close(); // Finish the file

    }
  }
  
  
  public void inputfileSelected(File selection) {
    if (selection == null) {
      println("Window was closed or the user hit cancel.");
    } else {
      println("User selected " + selection.getAbsolutePath());
      String restorefile = selection.getAbsolutePath();
      BufferedReader reader = createReader(restorefile);
      String line = null;
      
      // Reset before the replay below. A later save writes savescript[0..cursavescript), so only
      // what is stored from here on is saved again.
      cursavescript = 0;             // reset the saved scripts
      savescript = new scripty[TOTSCRIPTLINES];
      for (int i = 0; i < TOTSCRIPTLINES; i++) {
        savescript[i] = new scripty();
      }      
      
       // reset all the connectors
      for (int i = 0; i < NUMCONNECTORS; i++) {
        for (int j = 0; j < NUMCONNECTORS; j++) {
          // Marking only element 0 is enough to empty a slot, because that element alone is tested
          // for -1.
          cnx[i][j][0] = -1;
        }
      }
      
      try {
        // Restore the saved scripts, pausing before each line
        while ((line = reader.readLine()) != null) {
          if (!line.startsWith("ENDSCRIPT")) {          
            try {
              // Each script line is sent 20 ms after the previous one, so a long script takes
              // about 20 ms per line to restore.
              Thread.sleep(20);  // pause the program for a while
            } catch (InterruptedException ee) {
              ee.printStackTrace();
            }
            sendscript(line+"\n");
          } else {
            try {
              Thread.sleep(20);  // pause the program for a while
            } catch (InterruptedException ee) {
              ee.printStackTrace();
            }
            break;
          }
        }
        
        // Restore the connectors
        while ((line = reader.readLine()) != null) {
          if (!line.startsWith("ENDCNX")) {
            String pieces[] = split(line," ");
            // Indices must be below NUMCONNECTORS, and each line needs all 9 fields.
            int ii = Integer.parseInt(pieces[0]);
            int jj = Integer.parseInt(pieces[1]);
            // Only connections listed in the file are filled in. All others stay empty after the
            // reset above.
            for (int k = 0; k < 7; k++) {
              cnx[ii][jj][k] = Float.parseFloat(pieces[k+2]);
            }
          } else {
            break;
          }
        }

        // Restore the oscillators
        int moddex = 0;
        while ((line = reader.readLine()) != null) {
          if (!line.startsWith("ENDOSCILLATORS")) {          
            // A section with more lines than the array holds throws past its end. One with fewer
            // lines leaves the remaining modules as they were.
            oo[moddex++].restoreme(line);
          } else {
            break;
          }
        }
        
        // Restore the envs
        moddex = 0;
        while ((line = reader.readLine()) != null) {
          if (!line.startsWith("ENDENVS")) {          
            ee[moddex++].restoreme(line);
          } else {
            break;
          }
        }

        // Restore the moogvcfs
        moddex = 0;
        while ((line = reader.readLine()) != null) {
          if (!line.startsWith("ENDMOOGVCFS")) {          
            mm[moddex++].restoreme(line);
          } else {
            break;
          }
        }

        // Restore the pingers
        moddex = 0;
        while ((line = reader.readLine()) != null) {
          if (!line.startsWith("ENDPINGERS")) {          
            pp[moddex++].restoreme(line);
          } else {
            break;
          }
        }

        // Restore the randoms
        moddex = 0;
        while ((line = reader.readLine()) != null) {
          if (!line.startsWith("ENDRANDOMS")) {          
            rr[moddex++].restoreme(line);
          } else {
            break;
          }
        }

        // Restore the multiplys
        moddex = 0;
        while ((line = reader.readLine()) != null) {
          if (!line.startsWith("ENDMULTIPLYS")) {          
            mults[moddex++].restoreme(line);
          } else {
            break;
          }
        }

        // Restore the lags
        moddex = 0;
        while ((line = reader.readLine()) != null) {
          if (!line.startsWith("ENDLAGS")) {          
            lags[moddex++].restoreme(line);
          } else {
            break;
          }
        }

        // Restore the noises
        moddex = 0;
        while ((line = reader.readLine()) != null) {
          if (!line.startsWith("ENDNOISES")) {          
            noises[moddex++].restoreme(line);
          } else {
            break;
          }
        }

        // Restore the delays
        moddex = 0;
        while ((line = reader.readLine()) != null) {
          if (!line.startsWith("ENDDELAYS")) {          
            delays[moddex++].restoreme(line);
          } else {
            break;
          }
        }

        // Restore the sequencers
        moddex = 0;
        while ((line = reader.readLine()) != null) {
          if (!line.startsWith("ENDSEQS")) {          
            seqs[moddex++].restoreme(line);
          } else {
            break;
          }
        }

        // Restore the sigout
        line = reader.readLine();
        sss.restoreme(line);

        reader.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      
      
    }
  } 
  
  
  public void settings() {
    // Processing requires size() and smooth() in settings() when the sketch runs outside its
    // editor.
    size(1100, 800); 
    smooth();
  }
  
  
  static public void main(String[] passedArgs) {
    // The sketch class name goes first and any command-line arguments are appended after it.
    String[] appletArgs = new String[] { "beta0" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
