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

public class beta0 extends PApplet {

	//General variables
	float [][][]cnx = new float[NUMCONNECTORS][NUMCONNECTORS][7];
	int curtag=0;//used to generate pin tags that are unique for 
				//each of the buttons for specifying signal outlets and inlets
	
	//the tags of signal outlet and signal inlet index into the connector array
	
	ControlP5 cp5;

	//variables for creating connectors
     int modul;
     int modee;
	String sfront;
	String sback;
	int isdrawing=0;
	int anchorX,anchorY;
	float xoffset,yoffset;

	Env []ee;
	
	//pinger code
	int MOD_NPINGERS=3;
	int TOTPINGS=20;
	/**
	 * pingernum indexes the first dimension, so it must be below MOD_NPINGERS.
	 */
	int[][] pingcnxes = new int[MOD_NPINGERS][TOTPINGS];
	int curpingcnx;
	int curseqcnx;
	Seq[] seqs;
	
	class Pinger {
		 int pingernum;
		 Slider timeselect;
		 Knob pingvalknob;
		 Textfield pinglo, pinghi;
		 float pingloval,pinghival,pingval;
		 Button pingbutton,loopbutton;
		 int loopflag=0;
		Textfield pingtimelo, pingtimehi;
		float pingtimeloval, pingtimehival;
		Button pingin,pingsig;
		boolean is_pinging=false;
		int targtime;
		int timestep;
		Textlabel modulename;

		 int xx,yy;
		 //pinger has its own continuous timer

		 Pinger (int x, int y, int pn) {
			 pingernum=pn;
			 xx=x;
			 yy=y;
				modulename = cp5.addTextlabel("pinger"+pingernum)  
				.setText("pinger")
				.setColorValue(0xffffff00)
				.setFont(createFont("Helvetica",15));
			 //time slider, sets the loop interval
			 pingtimeloval=.01f;
			 pingtimehival=5.0f;
			 timeselect = (Slider) cp5.addSlider("ptime_"+pingernum)
							.setSize(130,20)
				 			.setRange(pingtimeloval,pingtimehival)
				 			.setValue(3.0f)
							.setSliderMode(1)
							.setLabel("time")
							.setColorLabel(0)
							;
			 timeselect.addCallback(new CallbackListener() {
				    public void controlEvent(CallbackEvent theEvent) {
				    	// Only action 100 events send the new time to the script.
				    	if (theEvent.getAction() == 100) {
				    		float timeval=timeselect.getValue();
				    		String sendstr= "= pinger "+pingernum+" time "+timeval+"\n";
							sendscript(sendstr);					  
				    	}
				    }
				  });	 			
		    pingtimelo=cp5.addTextfield("ppingtimelo_"+pingernum)
		     .setSize(40,20)
		     .setAutoClear(false)
			 .setValue(String.valueOf(pingtimeloval))
		     .setLabel("time lo")
		     .setColorLabel(0)
			 ;
		    pingtimelo.addCallback(new CallbackListener() {
			    public void controlEvent(CallbackEvent theEvent) {
			    	if (theEvent.getAction() == 100) {
			    		// The text must parse as a float, and lo should stay below hi for the
			    		// slider range.
			    		pingtimeloval=Float.parseFloat(pingtimelo.getStringValue());
			    		timeselect.setRange(pingtimeloval,pingtimehival);
			    	}
				  }
		    });	
		    pingtimehi=cp5.addTextfield("ppingtimehi_"+pingernum)
		     .setSize(40,20)
		     .setAutoClear(false)
			 .setValue(String.valueOf(pingtimehival))
		     .setLabel("time hi")
		     .setColorLabel(0)
			 ;
		    pingtimehi.addCallback(new CallbackListener() {
			    public void controlEvent(CallbackEvent theEvent) {
			    	if (theEvent.getAction() == 100) {
			    		pingtimehival=Float.parseFloat(pingtimehi.getStringValue());
			    		timeselect.setRange(pingtimeloval,pingtimehival);
			    	}
				  }
		    });	
		    
		    pingloval=0.f;
		    pinghival=3.f;
		    pingval=2.f;
		    
			pingvalknob=(Knob) cp5.addKnob("ppingamp_"+pingernum)
			.setRange(pingloval,pinghival)
				.setValue(pingval)
				.setRadius(50)
				.setDragDirection(0)
				.setLabel("ping amp")
				.setColorLabel(0)
				;
			pingvalknob.addCallback(new CallbackListener() {
			    public void controlEvent(CallbackEvent theEvent) {
			    	if (theEvent.getAction() == 100) {
			    		pingval=pingvalknob.getValue();
			    	}
				  }
			});
			pinglo=cp5.addTextfield("ppinglo_"+pingernum)
			     .setSize(40,20)
			     .setAutoClear(false)
				 .setValue("0.0")
			     .setLabel("ping lo")
			     .setColorLabel(0)
				 ;
			    pinglo.addCallback(new CallbackListener() {
				    public void controlEvent(CallbackEvent theEvent) {
				    	if (theEvent.getAction() == 100) {
				    		pingloval=Float.parseFloat(pinglo.getStringValue());
				    		pingvalknob.setRange(pingloval,pinghival);
				    	}
					  }
			    });	
			 pinghi=cp5.addTextfield("ppinghi_"+pingernum)
			     .setSize(40,20)
			     .setAutoClear(false)
				 .setValue("3.0")
			     .setLabel("ping hi")
			     .setColorLabel(0)
				 ;
			    pinghi.addCallback(new CallbackListener() {
				    public void controlEvent(CallbackEvent theEvent) {
				    	if (theEvent.getAction() == 100) {
				    		pinghival=Float.parseFloat(pinghi.getStringValue());
				    		pingvalknob.setRange(pingloval,pinghival);
				    	}
					  }
			    });	
			//ping button
		    pingbutton=(Button) cp5.addButton("pping_"+pingernum)
		     .setSize(30,30)
		     .setColorBackground(color(0,200,0))
		     .setLabel("ping")
		     .setColorLabel(0)
			 ;
		    pingbutton.addCallback(new CallbackListener() {
				    public void controlEvent(CallbackEvent theEvent) {
				    	if (theEvent.getAction() == 1) {
							for (int i=0;i<TOTPINGS; i++) {
								// 1 marks a pinger-to-sequencer connection, -1 none; the
								// constructor sets the whole row to -1.
								if (pingcnxes[pingernum][i]==1) {
									seqs[i].seqping();
								}
							}
							String sendstr= "= pinger "+pingernum+" ping "+pingval+"\n";
							sendscript(sendstr);
								
				    	}
				    	if (theEvent.getAction() == 6) {
				    		pingbutton.setColorForeground(color(200,0,0));
				    	}
				    	if (theEvent.getAction() == 7) {
				    		pingbutton.setColorBackground(color(0,200,0));
				    	}

				  }
		    });	 
		    
			//loop button
		    loopbutton=(Button) cp5.addButton("ploop_"+pingernum)
		     .setSize(30,30)
		     .setColorBackground(color(0,0,0))
		     .setLabel("loop")
		     ;
		    loopbutton.addCallback(new CallbackListener() {
				    public void controlEvent(CallbackEvent theEvent) {
				    	float timeval=1.f;
				    	if (theEvent.getAction() == 1) {
				    		if (loopflag==0) {
				    			loopflag=1;
				    			loopbutton.setColorForeground(color(255,255,255));
				    			loopbutton.setColorBackground(color(255,255,255));
				    			timeval=timeselect.getValue();
					    		String sendstr= "= pinger "+pingernum+" time "+timeval+"\n";
								sendscript(sendstr);		
								is_pinging=true;
								// Slider seconds become milliseconds for millis(), e.g. 3.0 s
								// gives 3000 ms, and the first loop ping is one interval away.
								timestep=PApplet.parseInt(timeval*1000);
								targtime=millis()+timestep;
				    		}
				    		else {
				    			loopflag=0;
				    			is_pinging=false;
				    			loopbutton.setColorForeground(color(0,0,0));
				    			loopbutton.setColorBackground(color(0,0,0));
				    		}

				    	}
				  }
		    });	 
			    		    
			//local signal input
			pingin=(Button) cp5.addButton("ppingin_"+pingernum)
		     .setSize(50,50)
		     .setColorBackground(color(0,200,0))
			  .setValue(curtag++)
		     .setLabel("ping in")
		     .setColorLabel(0)
			 ;
		    pingin.addCallback(new CallbackListener() {
				    public void controlEvent(CallbackEvent theEvent) {

						if (theEvent.getAction() == 1) {
							//record that this is the back end of proposed live connection
							sback=" pinger "+pingernum+"\n";
							modee=PApplet.parseInt(pingin.getValue());							
						}
						if (theEvent.getAction() == 6) {
							pingin.setColorForeground(color(200,0,0));
							modee=PApplet.parseInt(pingin.getValue());
							//add proposed connection unless one of this kind already exists
							if (sfront != null) {						
								// A first element of -1 marks a free slot, so each outlet and
								// inlet pair is connected only once.
								if (cnx[modul][modee][0]==-1) {
									String sendstr=sfront+" pinger "+pingernum+"\n";
									sendscript(sendstr);
									cnx[modul][modee][0]=anchorX;
									cnx[modul][modee][1]=anchorY;
									// The stored end point has the pan offset removed, like the
									// anchor, so the line moves with the modules.
									cnx[modul][modee][2]=mouseX-PApplet.parseInt(xoffset);
									cnx[modul][modee][3]=mouseY-PApplet.parseInt(yoffset);
									cnx[modul][modee][4]=random(255);
									cnx[modul][modee][5]=random(10);
									cnx[modul][modee][6]=random(255);
								}		
							}
							// Cleared so a later release cannot reuse the same outlet press.
							sfront=null;				  					  			    		
						}
						if (theEvent.getAction() == 7) {								
							pingin.setColorBackground(color(0,200,0));
						}

					  }
			    });	
			    
		    //init all the sequencer connections of this pinger to invalids
		    for (int i=0;i<TOTPINGS; i++) {
		    	pingcnxes[pingernum][i]=-1;
		    }
		    
			//button for sending signals
			pingsig=(Button) cp5.addButton("penvout_"+pingernum)
		     .setSize(50,50)
		     .setColorBackground(color(200,200,0))
			  .setValue(curtag++)
		     .setLabel("ping out")
		     .setColorLabel(0)
			 ;
		    pingsig.addCallback(new CallbackListener() {
				    public void controlEvent(CallbackEvent theEvent) {

				    	if (theEvent.getAction() == 1) {
				    		//grab the proposed connection
				    		curpingcnx=pingernum;	
							// Begins a connection: the script command prefix, the pan-free start
							// point and the outlet's tag are kept until an inlet is released.
							sfront="+ pinger "+pingernum+" ";
							anchorX=mouseX-PApplet.parseInt(xoffset);
							anchorY=mouseY-PApplet.parseInt(yoffset);
							isdrawing=1;
							modul=PApplet.parseInt(pingsig.getValue());
				    	}

						if (theEvent.getAction() == 9) {
							isdrawing=0;					
						}
						if (theEvent.getAction() == 6) {								
								sfront=null;
								// sback is set only after an inlet was pressed, so this sends a
								// removal for that pair and frees its cnx slot.
								if (sback != null) {
									pingcnxes[curpingcnx][curseqcnx]=-1;
									String sendstr="- pinger "+pingernum+" "+sback;
									sendscript(sendstr);
									sback=null;
									modul=PApplet.parseInt(pingsig.getValue());
									cnx[modul][modee][0]=-1;
								}
								sback=null;
								pingsig.setColorForeground(color(200,0,0));						
						}
				    	if (theEvent.getAction() == 7) {
				    		pingsig.setColorBackground(color(200,200,0));				    								
				    	}				    	

					  }
			    });	
		 }

		 /**
		  * Runs once per frame from drawme, so timing is only as fine as the frame rate. Returns
		  * -1 when not looping and 1 otherwise, whether or not a ping fired.
		  */
		 public int seqtime() {
			if (is_pinging==false) {
				return(-1);
			}
			if (millis()>=targtime) {
				// The slider is reread on each tick, so moving it changes the loop interval
				// without restarting the loop.
				timestep=PApplet.parseInt(timeselect.getValue()*1000);
				for (int i=0;i<TOTPINGS; i++) {
					if (pingcnxes[pingernum][i]==1) {
						seqs[i].seqping();
					}
				}
				//recompute next time to ping
				targtime+=timestep;
				String sendstr2= "= pinger "+pingernum+" ping "+pingval+"\n";
				sendscript(sendstr2);
				return(1);
			}
			return(1);
		}

		 public void drawme() {
			fill(100,100,200);
			strokeWeight(3);
			stroke(0,0,0);
			// All positions add xoffset and yoffset so the whole panel pans together; the box is
			// 200 by 425.
			rect(xx+(int)xoffset,yy+(int)yoffset,200,425);
			modulename.setPosition(xx+(int)xoffset+70,yy+(int)yoffset+5);

		    timeselect.setPosition(xx+(int)xoffset+35,yy+(int)yoffset+30);
		    pingtimelo.setPosition(xx+(int)xoffset+35,yy+(int)yoffset+55);
		    pingtimehi.setPosition(xx+(int)xoffset+125,yy+(int)yoffset+55);
		    pingvalknob.setPosition(xx+(int)xoffset+55,yy+(int)yoffset+100);
		    pinglo.setPosition(xx+(int)xoffset+35,yy+(int)yoffset+200);
		    pinghi.setPosition(xx+(int)xoffset+135,yy+(int)yoffset+200);
		    pingbutton.setPosition(xx+(int)xoffset+35,yy+(int)yoffset+270);
		    loopbutton.setPosition(xx+(int)xoffset+135,yy+(int)yoffset+270);
		    pingin.setPosition(xx+(int)xoffset+75,yy+(int)yoffset+300);
		    pingsig.setPosition(xx+(int)xoffset+75,yy+(int)yoffset+355);
		    seqtime();
		 }
		 
		 public void saveme(PrintWriter output) {
			 //save non-connection info
			output.print(timeselect.getValue()+" "+pingtimelo.getText()+" "+pingtimehi.getText()+" "
					+pingvalknob.getValue()+" "+pinglo.getText()+" "+pinghi.getText()+" "+pingbutton.isOn());
			if (loopflag==1) {
				output.print(" true");
			}
			else {
				output.print(" false");
			}
			
			//sequencer connections are saved by #0 pinger
			if (pingernum==0) {
				//save connections from ping to sequencers
				for (int i=0;i<MOD_NPINGERS; i++) {
					for (int j=0;j<TOTPINGS; j++) {
						output.print(" "+pingcnxes[i][j]);
					}
				}
			}
			output.println();
		 }
		 
		 /**
		  * Expects the line written by saveme: 0 slider time, 1-2 time lo/hi text, 3 knob value,
		  * 4-5 ping lo/hi text, 6 ping button state (not read back), 7 loop flag, then for pinger
		  * 0 only the connection table. A line with too few fields throws an exception that is not
		  * caught here.
		  */
		 public void restoreme(String line) {
	    	 try {
			    	 String [] pieces = split(line, " "); 
					 pingtimelo.setValue(pieces[1]);
					 pingtimehi.setValue(pieces[2]);
					 // The range is set before the value, so a saved value outside the old range
					 // is not clamped to it.
					 timeselect.setRange(Float.parseFloat(pieces[1]),Float.parseFloat(pieces[2]));
					 timeselect.setValue(Float.parseFloat(pieces[0]));
					 // These pauses spread out consecutive sendscript messages.
					 Thread.sleep(20);
				  	 String sendstr= "= pinger "+pingernum+" time "+timeselect.getValue()+"\n";
					 sendscript(sendstr);	
					
					 pinglo.setValue(pieces[4]);
					 pinghi.setValue(pieces[5]);
					 pingvalknob.setRange(Float.parseFloat(pieces[4]),Float.parseFloat(pieces[5]));
					 pingvalknob.setValue(Float.parseFloat(pieces[3]));
					 pingval=pingvalknob.getValue();
					 if (pingernum==0) {
						 for (int i=0;i<MOD_NPINGERS; i++) {
						 	for (int j=0;j<TOTPINGS; j++) {
						 		// The table is flattened row by row from field 8, e.g. pinger 1,
						 		// sequencer 2 is field 8+1*20+2 = 30.
						 		pingcnxes[i][j]=Integer.parseInt(pieces[8+i*TOTPINGS+j]);
						 	}
						 }
					 }

					if (Boolean.parseBoolean(pieces[7])) 
					{	 
						loopflag=1;
						loopbutton.setColorForeground(color(255,255,255));
						loopbutton.setColorBackground(color(255,255,255));
						is_pinging=true;
						float timeval=timeselect.getValue();
					
						Thread.sleep(20);
								    		
						sendstr="= pinger "+pingernum+" time "+timeval+"\n";
						sendscript(sendstr);

						Thread.sleep(20);
						timestep=PApplet.parseInt(timeval*1000);
						targtime=millis()+timestep;
					}
					else {
						is_pinging=false;
						loopflag=0;
		    			loopbutton.setColorForeground(color(0,0,0));
		    			loopbutton.setColorBackground(color(0,0,0));
						
					}
					 		    		
					
	    			}
	    			catch (InterruptedException ee)
	    			{
	    				ee.printStackTrace();
	    			   }

		    
		 }
		 
	 }    
	

	}
