import controlP5.Button;
import controlP5.CallbackEvent;
import controlP5.CallbackListener;
import controlP5.ControlP5;
import controlP5.Slider;
import controlP5.Textfield;
import controlP5.Textlabel;
import java.io.PrintWriter;

import processing.core.PApplet;

public class beta0 extends PApplet {

// common stuff needed for the synth sections


float cnx[][][] = new float[NUMCONNECTORS][NUMCONNECTORS][7];


int curtag=0;

ControlP5 cp5;

int modul;
int modee;
String sfront;
String sback;
int isdrawing = 0;
int anchorX;
int anchorY;
float xoffset;
float yoffset;
Env[] ee;

/////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////
// first of the synth sections
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////


// class to create lag section
////////////////////////////////////////////////////////////////////////////////////////////////

class Lag{

	int lagnum;  // module number for this instance
	Slider lagvalselect;
	Textfield lagvallo;
	Textfield lagvalhi;
	float lagloval ;
	float laghival ;
	Button cnxsigin;
	Button cnxsigout;
	Textlabel modulename; // banner text
	int xx; // top left corner of module
	int yy; // top left corner of module

	
	// constructor method for class
	////////////////////////////////////////////////////////////////////////////////////////////////////

	 Lag(int x, int y, int ln){

		lagnum = ln;
		xx = x;
		yy = y;

    	modulename = cp5.addTextlabel("lag"+lagnum)
	      .setText("lag")
	      .setColorValue(0xffffff00)
	      .setFont(createFont("Helvetica",15));  // each instance has it's own name

		lagloval = 0.0f; laghival = 1.0f;
    	lagvalselect = cp5.addSlider("mlag_"+(lagnum))
         .setSize(130,20)
         .setRange(lagloval,laghival)
         .setValue(0.5f)
	     .setSliderMode(1)  
         .setLabel("lag")
         ;
    	lagvalselect.setColorLabel(0);

		// add callback to handle slider 

    	lagvalselect.addCallback(new CallbackListener() {
    	public void controlEvent(CallbackEvent theEvent) {
    	  if(theEvent.getAction()==100){
	  		float lagval = lagvalselect.getValue();
 	        // Slider changes send "= lag <n> setlag <value>".
 	        String sendstr = "= lag " + lagnum + " setlag " +  lagval  + "\n" ;
    		sendscript(sendstr);
		 }
       }   // end of action control event 
     	}); // end of callback define

		// add callback to handle lowest value text box

     	lagvallo = cp5.addTextfield("lagvallo_"+(lagnum))
	    .setSize(40,20)
	    .setAutoClear(false)
	    .setValue(String.valueOf(lagloval))
	    .setLabel("lag lo")
	    ;
    	lagvallo.setColorLabel(0);

    	lagvallo.addCallback(new CallbackListener() {
    		public void controlEvent(CallbackEvent theEvent) {
      			if(theEvent.getAction()==100){
        			lagloval = Float.parseFloat(lagvallo.getStringValue());
	   				if ( lagloval < 0.0f) lagloval = 0.0f;
       				// The new bounds only rescale the slider locally; no message is sent.
       				lagvalselect.setRange(lagloval,laghival); // skip sending new range
      			}    
    		}
  		});

		// add callback to handle highest value text box

    	lagvalhi = cp5.addTextfield("lagvalhi_"+(lagnum))
	    .setSize(40,20)
	    .setAutoClear(false)
	    .setValue(String.valueOf(laghival))
	    .setLabel("lag hi")
	    ;
    	lagvalhi.setColorLabel(0);

    	lagvalhi.addCallback(new CallbackListener() {
    		public void controlEvent(CallbackEvent theEvent) {
      			if(theEvent.getAction()==100){
        			laghival = Float.parseFloat(lagvalhi.getStringValue());
	   				if ( laghival > 1.0f) laghival = 1.0f;
	       			lagvalselect.setRange(lagloval,laghival); // skip sending new range
      			}    
    		}
  		});

		// Each button takes the next curtag as its value. That value is used as a cnx index, so
		// curtag must stay below NUMCONNECTORS.
		cnxsigin = cp5.addButton("lagsigin_"+(lagnum))
		.setSize(50,25)
		.setColorBackground(color(0,200,0))
		.setValue(curtag++)
		.setLabel("sig in")
		;
    	cnxsigin.setColorLabel(0);

		cnxsigin.addCallback(new CallbackListener() {
			public void controlEvent(CallbackEvent theEvent) {
				if(theEvent.getAction()==1){
					// A press on an inlet remembers it in sback and modee, so a following release
					// on an outlet can remove that cable.
					sback = " lag " + lagnum + " sig\n";
					modee = (int)cnxsigin.getValue();
				}
				if(theEvent.getAction()==6){
					cnxsigin.setColorForeground(color(200,0,0));
					// if released from outlet, then set that as input
					modee = (int)cnxsigin.getValue(); // get input number
					if(sfront!=null){
						// A pair counts as unconnected while element 0 is -1. Only then is the
						// connect message sent and the cable recorded, so a repeated drop on the
						// same pair sends nothing.
						if(cnx[modul][modee][0]==-1.0f){
							String sendstr = sfront + " lag " + lagnum + " sig\n" ;
							sendscript(sendstr);
							cnx[modul][modee][0] = anchorX;
							cnx[modul][modee][1] = anchorY;
							cnx[modul][modee][2] = mouseX - (int)xoffset;
							cnx[modul][modee][3] = mouseY - (int)yoffset;
							cnx[modul][modee][4] = random(255.0f);
							cnx[modul][modee][5] = random(10.0f);
							cnx[modul][modee][6] = random(255.0f);
						}
					}
					// sfront is cleared whether or not a cable was made, so a later drop cannot
					// reuse an old outlet.
					sfront = null;
				}
				if(theEvent.getAction()==7){
					cnxsigin.setColorBackground(color(0,200,0));
				}
			}
		});

		cnxsigout = cp5.addButton("lagsigout_"+(lagnum))
		.setSize(50,25)
		.setColorBackground(color(200,200,0))
		.setValue(curtag++)
		.setLabel("sig out")
		;
		cnxsigout.setColorLabel(0);


		cnxsigout.addCallback(new CallbackListener() {
			public void controlEvent(CallbackEvent theEvent) {
				if(theEvent.getAction()==1){
					// A press on an outlet starts a cable. sfront holds the message prefix until
					// some inlet handles a drop.
					sfront = "+ lag "+lagnum + " " ;
					// The anchor is stored with the view offset removed, so the cable stays
					// attached when the offset changes later.
					anchorX = mouseX - (int)xoffset;
					anchorY = mouseY - (int)yoffset;
					isdrawing = 1;
					modul = (int)cnxsigout.getValue(); // outlet the connection starts from
				}
				if(theEvent.getAction()==9){
					isdrawing = 0;
				}
				if(theEvent.getAction()==6){
					sfront = null;
					// Sends the disconnect and frees the slot for the pair. modee still holds the
					// inlet from the last inlet press.
					if(sback!=null){
						String sendstr = "- lag " + lagnum + " "+sback;
						sendscript(sendstr);
						sback = null;
						modul = (int)cnxsigout.getValue(); 
						cnx[modul][modee][0] = -1.0f;
					}
					sback = null;
					cnxsigout.setColorForeground( color(200,0,0));
				}
				if(theEvent.getAction()==7){
					cnxsigout.setColorBackground( color(200,200,0));
				}			
			}
		});


	} // end of Lag constructor 

////////////////////////////////////////////////////////////////////////////////////////////////////

	public void drawme(){
		fill(100,100,200);
		strokeWeight(3);
		stroke(0,0,0);
		rect((int)xx+(int)xoffset,(int)yy+(int)yoffset,200,142);
		modulename.setPosition((int)xx+(int)xoffset+85,(int)yy+(int)yoffset+5);
		lagvalselect.setPosition((int)xx+(int)xoffset+35,(int)yy+(int)yoffset+30);
		lagvallo.setPosition((int)xx+(int)xoffset+35,(int)yy+(int)yoffset+55);
		lagvalhi.setPosition((int)xx+(int)xoffset+125,(int)yy+(int)yoffset+55);
		cnxsigin.setPosition((int)xx+(int)xoffset+25,(int)yy+(int)yoffset+100);
		cnxsigout.setPosition((int)xx+(int)xoffset+125,(int)yy+(int)yoffset+100);
	}

////////////////////////////////////////////////////////////////////////////////////////////////////

	public void saveme(PrintWriter output){

		float lagval = lagvalselect.getValue();
		// Saved line format is "value lo hi", separated by spaces. restoreme reads the same order.
		output.println(lagval+" "+lagvallo.getText()+" "+lagvalhi.getText());
	}

////////////////////////////////////////////////////////////////////////////////////////////////////

	public void restoreme(String line){

		try{
   			String[] pieces = split(line," ");
			lagvallo.setValue(pieces[1]);
			lagvalhi.setValue(pieces[2]);
       		// The range is set before the value, so the saved value is not clamped to the old
       		// range.
       		lagvalselect.setRange(Float.parseFloat(pieces[1]),Float.parseFloat(pieces[2])); // skip sending new range
			lagvalselect.setValue(Float.parseFloat(pieces[0]));
			Thread.sleep(20);
            String sendstr = "= lag " + lagnum +" time "+  lagvalselect.getValue()  + "\n" ;
            sendscript(sendstr);
         } catch(InterruptedException ee){
            ee.printStackTrace();
	    }

	} // end of restoreme

} // end of Lag class


/////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////
// second of the synth sections
/////////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////////
class Moogvcf{

	int mvcfnum;  // module number for this instance
	Slider cfreqslider;
	Slider resonslider;
	Textfield cfreqlo;
	Textfield cfreqhi;
	float cfreqloval ;
	float cfreqhival ;
	Textfield resonlo;
	Textfield resonhi;
	float resonloval ;
	float resonhival ;
	Slider mvcfamp;
	Textfield mvcfamplo;
	Textfield mvcfamphi;
	float mvcfamploval ;
	float mvcfamphival ;
	Button cnxcfreq;
	Button cnxcreson;
	Button cnxamp;
	Button cnxsigin;
	Button cnxsigout;
	Textlabel modulename; // banner text
	int xx; // top left corner of module
	int yy; // top left corner of module


}  // end of class




}
