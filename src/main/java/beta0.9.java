import controlP5.Button;
import controlP5.CallbackEvent;
import controlP5.CallbackListener;
import controlP5.ControlP5;
import controlP5.Slider;
import controlP5.Textfield;
import controlP5.Textlabel;
import controlP5.Toggle;
import java.io.PrintWriter;

import processing.core.PApplet;

@SuppressWarnings("serial")
public class beta0 extends PApplet {
	
	/**
	 * Connection table indexed by output tag, then input tag. Slot [0] == -1 means no link;
	 * otherwise [0],[1] are the start point, [2],[3] the end point (both minus the pan offset),
	 * and [4] to [6] are random drawing values.
	 */
	float[][][] cnx = new float[NUMCONNECTORS][NUMCONNECTORS][7];
	/**
	 * Every port button gets the next tag as its value, and that tag indexes cnx, so each Random
	 * uses two tags.
	 */
	int curtag = 0;
	ControlP5 cp5;  // the GUI library
	
	int modul;
	int modee;
	String sfront;
	String sback;
	
	int isdrawing = 0;
	int anchorX;
	int anchorY;
	float xoffset;
	float yoffset;
	
	/**
	 * Module panel; its name shadows java.util.Random, which is why PApplet's random() is used
	 * inside.
	 */
	class Random {

		int randomnum;

		Textfield randlo;
		Textfield randhi;
		float randloval;
		float randhival;

		Slider timeselect;
		Textfield pingtimelo;
		Textfield pingtimehi;
		float pingtimeloval;
		float pingtimehival;

		Button pingbutton;
		Button loopbutton;
		int loopflag = 0;

		Button pingin;
		Button cnxsig;

		Textlabel modulename;

		int xx;
		int yy;

		Random(int x, int y, int rn) {
			this.randomnum = rn;
			this.xx = x;
			this.yy = y;
			modulename = cp5.addTextlabel("random"+randomnum)
			.setText("random")
			.setColorValue(0xffffff00)
			.setFont(createFont("Helvetica", 15))
			;
			

			
			{

				randloval = 0.0f;
				randhival = 1.0f;

				randlo = cp5.addTextfield("randlo_"+randomnum)
						   .setSize(40,20)
						   .setAutoClear(false)
						   .setValue("0.0")
						   .setLabel("rand lo");
				randlo.setColorLabel(0);
					class lolistener implements CallbackListener {
						public void controlEvent(CallbackEvent theEvent) {
							if (theEvent.getAction() == 100) {
								// Non-numeric text throws NumberFormatException here, so neither
								// the stored value nor the message is updated.
								randloval = Float.parseFloat(randlo.getStringValue());
								String sendstr = "= random "+randomnum+" setlo "+randloval+"\n";
								sendscript(sendstr);
							}
						}
					}
				randlo.addCallback(new lolistener());
				
				randhi = cp5.addTextfield("randhi_"+randomnum)
						   .setSize(40,20)
						   .setAutoClear(false)
						   .setValue("1.0")
						   .setLabel("rand hi");
				randhi.setColorLabel(0);
					class hilistener implements CallbackListener {
						public void controlEvent(CallbackEvent theEvent) {
							if (theEvent.getAction() == 100) {
								randhival = Float.parseFloat(randhi.getStringValue());
								String sendstr = "= random "+randomnum+" sethi "+randhival+"\n";
								sendscript(sendstr);
							}
						}
					}
				randhi.addCallback(new hilistener());
				
			}
			
			{

				pingtimeloval = 0.01f;
				pingtimehival = 5.0f;
				
				timeselect = cp5.addSlider("rptime_"+randomnum)
				   .setSize(130,20)
				   .setRange(pingtimeloval, pingtimehival)
				   .setValue(3.0f)
				   .setSliderMode(1)
				   .setLabel("time");
				 timeselect.setColorLabel(0);

					class radioListener implements CallbackListener {
						public void controlEvent(CallbackEvent theEvent) {
							if (theEvent.getAction() == 100) {
								float timeval = timeselect.getValue();
								String sendstr = "= random "+randomnum+" time "+timeval+"\n";
								sendscript(sendstr);
							}
						}
					}
				timeselect.addCallback(new radioListener());
				
				pingtimelo = cp5.addTextfield("rpingtimelo_"+randomnum)
				   .setSize(40,20)
				   .setAutoClear(false)
				   .setValue(String.valueOf(pingtimeloval))
				   .setLabel("time lo");
				 pingtimelo.setColorLabel(0);
					class TimeLoListener implements CallbackListener {
						public void controlEvent(CallbackEvent theEvent) {
							if (theEvent.getAction() == 100) {
								// Only changes the slider range; nothing is sent, and the slider's
								// current time is not re-sent.
								pingtimeloval = Float.parseFloat(pingtimelo.getStringValue());
								timeselect.setRange(pingtimeloval, pingtimehival);
							}
						}
					}
				pingtimelo.addCallback(new TimeLoListener());

				pingtimehi = cp5.addTextfield("rpingtimehi_"+randomnum)
						   .setSize(40,20)
						   .setAutoClear(false)
						   .setValue(String.valueOf(pingtimehival))
						   .setLabel("time hi");
				 pingtimehi.setColorLabel(0);
					class TimeHiListener implements CallbackListener {
						public void controlEvent(CallbackEvent theEvent) {
							if (theEvent.getAction() == 100) {
								pingtimehival = Float.parseFloat(pingtimehi.getStringValue());
								timeselect.setRange(pingtimeloval, pingtimehival);
							}
						}
					}
				pingtimehi.addCallback(new TimeHiListener());
				
			}
			
			
			{
				pingbutton = cp5.addButton("rping_"+randomnum)
						.setSize(30,30)
						.setColorBackground(color(0, 200, 0))
						.setLabel("ping")	;
				pingbutton.setColorLabel(0);

					class PingListener implements CallbackListener {
						public void controlEvent(CallbackEvent theEvent) {
							if (theEvent.getAction() == 1) {
								String sendstr = "= random "+randomnum+" ping 0.0\n";
								sendscript(sendstr);
							}
							if (theEvent.getAction() == 6) {
								pingbutton.setColorForeground(color(200,0,0));
							}
							if (theEvent.getAction() == 7) {
								pingbutton.setColorBackground(color(0,200,0));
							}
						}
					}
				pingbutton.addCallback(new PingListener());

				loopbutton= cp5.addButton("rloop_"+randomnum)
						.setSize(30,30)
						.setColorBackground(color(0, 0, 0))
						.setLabel("loop");
					class LoopListener implements CallbackListener {
						public void controlEvent(CallbackEvent theEvent) {
							if (theEvent.getAction() == 1) {
								if (loopflag == 0) {
									loopflag = 1;
									loopbutton.setColorForeground(color(255,255,255));
									loopbutton.setColorBackground(color(255,255,255));
									// Turning the loop on sends the current time first, then waits
									// 20 ms before the loop message below.
									try {
										float timeval = timeselect.getValue();
										String sendstr = "= random "+randomnum+" time "+timeval+"\n";
										sendscript(sendstr);
								      Thread.sleep(20);
								    } 
								    catch(InterruptedException ee) { 
								      ee.printStackTrace();
								    }  
								}
								else {
									loopflag = 0;
									loopbutton.setColorForeground(color(0,0,0));
									loopbutton.setColorBackground(color(0,0,0));
								}								
								String sendstr = "= random "+randomnum+" loop "+loopflag+"\n";
								sendscript(sendstr);
							}
						}
					}
				loopbutton.addCallback(new LoopListener());

			}
		

			{
				pingin = cp5.addButton("rpingin_"+randomnum)
						.setSize(50,25)
						.setColorBackground(color(0, 200, 0))
						.setValue(curtag++)
						.setLabel("ping in");
				pingin.setColorLabel(0);
				
				class PinginListener implements CallbackListener {
					public void controlEvent(CallbackEvent theEvent) {
						if (theEvent.getAction() == 1) {
							sback = " random "+randomnum+"\n";
							modee = (int) pingin.getValue();
						}
						if (theEvent.getAction() == 6) {
							pingin.setColorForeground(color(200,0,0));
							modee = (int) pingin.getValue();
							if (sfront != null) {
								// The link is sent and drawn only when that output/input slot is
								// free, so dropping onto an already linked input does nothing.
								if (cnx[modul][modee][0] == -1.0f) {
									String sendstr = sfront+" random "+randomnum+"\n";
									sendscript(sendstr);
								    cnx[modul][modee][0] = anchorX;
								    cnx[modul][modee][1] = anchorY;
								    cnx[modul][modee][2] = mouseX-(int)xoffset;
								    cnx[modul][modee][3] = mouseY-(int)yoffset;
								    // random() here is PApplet's: [4] and [6] fall in [0, 255),
								    // [5] in [0, 10).
								    cnx[modul][modee][4] = random(255.0f);
								    cnx[modul][modee][5] = random(10.0f);
								    cnx[modul][modee][6] = random(255.0f);
								}
								
							}
							// Cleared whether or not a link was made, so a later drop on an input
							// cannot reuse an old drag.
							sfront = null;
						}
						if (theEvent.getAction() == 7) {
							pingin.setColorBackground(color(0,200,0));
						}
					}
				}
				pingin.addCallback(new PinginListener());
				
			}
				
			{
				cnxsig = cp5.addButton("rsigout_"+randomnum)
						.setSize(50,25)
						.setColorBackground(color(200, 200, 000))
						.setValue(curtag++)
						.setLabel("rand out");
				cnxsig.setColorLabel(0);
				
				class SigoutListener implements CallbackListener {
					public void controlEvent(CallbackEvent theEvent) {
						if (theEvent.getAction() == 1) {
							// Starts a pending link. It is used only when the drag ends on an
							// input, which appends the target and sends it.
							sfront = "+ random "+randomnum+" ";
					        // Stored relative to the pan offset so the drawn link follows the
					        // panels when they move.
					        anchorX = mouseX-(int)xoffset;
					        anchorY = mouseY-(int)yoffset;
							// Stays 1 while an output drag is in progress; action 9 clears it.
							isdrawing = 1;
							modul = (int) cnxsig.getValue();
						}
						if (theEvent.getAction() == 9) {
							isdrawing = 0;
						}
						if (theEvent.getAction() == 6) {
							sfront = null;
							// sback is set only by pressing an input, so this path removes the
							// link from this output to the last input pressed (modee).
							if(sback != null) {
								String sendstr = "- random "+randomnum+" "+sback;
								sendscript(sendstr);
								sback = null;
								// Reset from this button, because modul may still hold the tag of
								// another output from an earlier drag.
								modul = (int) cnxsig.getValue();
								// remove it
								cnx[modul][modee][0] = -1.0f;
							}
							sback = null;
							cnxsig.setColorForeground(color(200,0,0));
						}
						if (theEvent.getAction() == 7) {
							cnxsig.setColorBackground(color(200,200,0));
						}
					}
				}
				cnxsig.addCallback(new SigoutListener());
				
				
			}

		
		}
		
		// for drawing and redrawing when we move the menu
		public void drawme(){
			
			fill(100.0f, 100.0f, 200.0f);
			strokeWeight(3.0f);
			stroke(0.0f,0.0f,0.0f);
			rect(xx+(int)xoffset, yy+(int)yoffset, 200.0f, 212.0f);

			modulename.setPosition(xx+(int)xoffset+70,yy+(int)yoffset+5);


				randlo.setPosition(xx+(int)xoffset+35,yy+(int)yoffset+30);
				randhi.setPosition(xx+(int)xoffset+125,yy+(int)yoffset+30);
				
				timeselect.setPosition(xx+(int)xoffset+35,yy+(int)yoffset+70);
				pingtimelo.setPosition(xx+(int)xoffset+35,yy+(int)yoffset+95);
				pingtimehi.setPosition(xx+(int)xoffset+125,yy+(int)yoffset+95);

				pingbutton.setPosition(xx+(int)xoffset+35,yy+(int)yoffset+135);
				loopbutton.setPosition(xx+(int)xoffset+135,yy+(int)yoffset+135);

				pingin.setPosition(xx+(int)xoffset+75,yy+(int)yoffset+145);
				cnxsig.setPosition(xx+(int)xoffset+75,yy+(int)yoffset+175);

		}
		
		// for saving presets
		public void saveme(PrintWriter output){
			
			// One line of seven space-separated fields: lo, hi, time, time lo, time hi, ping
			// state, loop. restoreme reads them by position, so text containing a space would
			// shift every later field.
			output.print(randlo.getText()+ " " +
						 randhi.getText()+ " " +
						 timeselect.getValue()+ " " + 
						 pingtimelo.getText()+ " " +
						 pingtimehi.getText()+ " " +
						 pingbutton.isOn());
			if (loopflag == 1) output.println (" true");
			else output.println (" false");
					
		}
	
		// for restoring presets
		public void restoreme(String line){
			
			try {
				Thread.sleep(20);    
			} 
			catch(InterruptedException ee) { 
				ee.printStackTrace();
			}   

			// Fewer than seven fields throws ArrayIndexOutOfBoundsException, and non-numeric
			// fields throw NumberFormatException, partway through the restore.
			String[] pieces = split(line, " ");
			
			{			
				randlo.setValue(pieces[0]);
				randloval = Float.parseFloat(pieces[0]);
				String sendstr = "= random "+randomnum+" setlo "+randloval+"\n";
				sendscript(sendstr);

				// Leaves at least 20 ms between messages. It blocks the calling thread, and
				// restoring also sleeps before the first message.
				try {
					Thread.sleep(20);    
				} 
				catch(InterruptedException ee) { 
					ee.printStackTrace();
				}   

				randhi.setValue(pieces[1]);
				randhival = Float.parseFloat(pieces[1]);
				sendstr = "= random "+randomnum+" sethi "+randhival+"\n";
				sendscript(sendstr);

				try {
					Thread.sleep(20);    
				} 
				catch(InterruptedException ee) { 
					ee.printStackTrace();
				}   
				
				pingtimelo.setValue(pieces[3]);
				pingtimehi.setValue(pieces[4]);
				// The range is set before the value so the saved time is not clamped to the
				// previous range.
				timeselect.setRange(Float.parseFloat(pieces[3]), Float.parseFloat(pieces[4]));
				timeselect.setValue(Float.parseFloat(pieces[2]));
				sendstr = "= random "+randomnum+" time "+Float.parseFloat(pieces[2])+"\n";
				sendscript(sendstr);

				// Field 5, the ping state, is written but never read back.
				if(Boolean.parseBoolean(pieces[6])){
					loopflag = 1;
					loopbutton.setColorForeground(color(255,255,255));
					loopbutton.setColorBackground(color(255,255,255));
				}
				else {
					loopflag = 0;
					loopbutton.setColorForeground(color(0,0,0));
					loopbutton.setColorBackground(color(0,0,0));		
				}

				try {
					Thread.sleep(20);    
					sendstr = "= random "+randomnum+" loop "+loopflag+"\n";
					sendscript(sendstr);

					Thread.sleep(20);
				} 
				catch(InterruptedException ee) { 
					ee.printStackTrace();
				}   
				
			}


		
		}

	}
	
	class Seq {
		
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
		
		Toggle gotoggle;
		boolean gotogval;
		Toggle randtoggle;
		boolean randtogval;
		
		Button seqpingbutton;
		Button seqpingin;
		
		Textlabel modulename;

		Toggle[] sendvals; 
		boolean[] sendvalstates;

		Toggle[] skipvals; 
		boolean[] skipvalstates;

		Textfield[] freqtexts;
		float[] freqvals;
		
		int NSTEPS = 12;
		int seqdex = 0;
		int curseqdex = 0;
		boolean is_running = false;
		int basetime;

		int xx;
		int yy;

	}
	
	Env[] ee;

}
