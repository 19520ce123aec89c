import controlP5.Button;
import controlP5.CallbackEvent;
import controlP5.CallbackListener;
import controlP5.ControlP5;
import controlP5.Slider;
import controlP5.Textfield;
import controlP5.Textlabel;
import java.io.PrintWriter;

import processing.core.PApplet;

public class beta0 extends PApplet
{

/**
 * Connection table indexed [source connector][destination connector][field]: 0 and 1 are the line
 * start, 2 and 3 the line end, 4 a color and 5 and 6 pattern values. A value of -1 in field 0
 * marks the pair as unconnected, and new connections are only made into such a slot.
 */
float cnx[][][] = new float[NUMCONNECTORS][NUMCONNECTORS][7];
/**
 * Next connector index. Each Delay takes five (delay in, regen, amp, sig in, sig out), so every
 * button index must stay below NUMCONNECTORS or the cnx lookups throw
 * ArrayIndexOutOfBoundsException.
 */
int curtag = 0;

//Our ControlP5 object
ControlP5 cp5;

int modul; //index of the source (signal out) connector of a connection
int modee; //index of the destination (input) connector of a connection

String sfront,sback; //strings for the front and back parts of a connection
           //will be assembled when both ends are clicked

int isdrawing = 0;
/**
 * Start point of the connection being dragged, stored without the pan offset so it stays attached
 * to the patch when the view moves.
 */
int anchorX;
int anchorY;
/**
 * Pan offset added to every module position when drawing and subtracted from the mouse when
 * storing points.
 */
float xoffset;
float yoffset;

/**
 * One delay module: sliders with editable lo/hi range fields, plus connector buttons that build
 * and send "+" (connect) and "-" (disconnect) script lines.
 */
class Delay
{
int delnum;   
  
Slider deltimeslider;
Slider regenslider;
Textfield deltimelo;
Textfield deltimehi;
float deltimeloval,deltimehival;
Textfield regenlo;
Textfield regenhi;
float regenloval,regenhival;

Slider delamp;
Textfield delamplo;
Textfield delamphi;
float delamploval,delamphival;

Button cnxdeltime;
Button cnxregen;
Button cnxamp;
  
Button cnxsigin;
Button cnxsigout;
Textlabel modulename;
int xx,yy;

/**
 * Controller names carry delnum, so each Delay needs a distinct dnum for its controllers to have
 * distinct names.
 */
Delay(int x,int y,int dnum)
{
delnum = dnum;
xx = x;
yy = y;

modulename = cp5.addTextlabel("delay"+delnum)
                    .setText("delay")
                    .setColorValue(color(255,255,0))
                    .setFont(createFont("Helvetica",15))
               ;
deltimeloval = 0.01f;
deltimehival = 0.5f;
deltimeslider =
  cp5.addSlider("ddeltime_"+delnum)
    .setSize(20,200)
    .setRange(deltimeloval,deltimehival)
    .setSliderMode(1)
    .setValue(.14f)
    .setLabel("time")
    .setColorLabel(0);
deltimeslider.addCallback(new CallbackListener() {
                         public void controlEvent(CallbackEvent theEvent) {
                      	   // Only action 100 sends the new value, e.g. "= delay 2 deltime 0.14\n";
                      	   // other actions on the slider are ignored.
                      	   if(theEvent.getAction()==100){
                           	String sendstr = "= delay "+delnum+" deltime "+deltimeslider.getValue()+"\n";
                            sendscript(sendstr);   
                      	   } ;
                         }
                       });

deltimelo =
cp5.addTextfield("ddeltimelo_"+delnum)
   .setSize(40,20)
   .setAutoClear(false)
   .setValue("0.01")
   .setLabel("time lo")
   .setColorLabel(0);
deltimelo.addCallback(new CallbackListener() {public void controlEvent(CallbackEvent theEvent) {
 // Text that is not a number makes parseFloat throw NumberFormatException inside the callback, and
 // the range is left unchanged.
 if(theEvent.getAction()==100) {deltimeloval = Float.parseFloat(deltimelo.getStringValue());deltimeslider.setRange(deltimeloval,deltimehival) ; };
                                                                                   };});

deltimehi =
cp5.addTextfield("deltimehi_"+delnum)
   .setSize(40,20)
   .setAutoClear(false)
   .setValue("0.5")
   .setLabel("time hi")
   .setColorLabel(0); 
deltimehi.addCallback(new CallbackListener() {public void controlEvent(CallbackEvent theEvent) {
 if(theEvent.getAction()==100) {deltimehival = Float.parseFloat(deltimehi.getStringValue()); deltimeslider.setRange(deltimeloval,deltimehival);  };
                                                                                   };});
                                                                                   
regenloval = 0f;
regenhival = 1f;
regenslider =
  cp5.addSlider("dregen_"+delnum)
    .setSize(20,200)
    .setRange(regenloval,regenhival)
    .setSliderMode(1)
    .setValue(.7f)
    .setLabel("regen")
    .setColorLabel(0);
regenslider.addCallback(new CallbackListener() {
                         public void controlEvent(CallbackEvent theEvent) {
                      	   if(theEvent.getAction()==100){
                           	String sendstr = "= delay "+delnum+" regen "+regenslider.getValue()+"\n";
                            sendscript(sendstr); 
                           }
                           ;
                         }
                       });

regenlo =
cp5.addTextfield("dregenlo_"+delnum)
   .setSize(40,20)
   .setAutoClear(false)
   .setValue("0.0")
   .setLabel("reg lo")
   .setColorLabel(0);
regenlo.addCallback(new CallbackListener() {public void controlEvent(CallbackEvent theEvent) {
 // Regen is kept at or above 0.
 if(theEvent.getAction()==100) {regenloval = Float.parseFloat(regenlo.getStringValue()); if(regenloval < 0) regenloval = 0; regenslider.setRange(regenloval,regenhival) ;   };
                                                                                   };});

regenhi =
cp5.addTextfield("dregenhi_"+delnum)
   .setSize(40,20)
   .setAutoClear(false)
   .setValue("0.7")
   .setLabel("reg hi")
   .setColorLabel(0); 
regenhi.addCallback(new CallbackListener() {public void controlEvent(CallbackEvent theEvent) {
 // Regen hi is kept below 1, so an entry of 1 or more becomes 0.9999.
 if(theEvent.getAction()==100) {regenhival = Float.parseFloat(regenhi.getStringValue()); if( regenhival >= 1.0f) regenhival = 0.9999f; regenslider.setRange(regenloval,regenhival);   };
                                                                                   };});                                       

delamploval = 0f;
delamphival = 2f;                                                                                                                                                                   
delamp =
  cp5.addSlider("ddelamp_"+delnum)
    .setSize(110,20)
    .setRange(delamploval,delamphival)
    .setSliderMode(1)
    .setValue(1.0f)
    .setLabel(" ")
    .setColorLabel(0);
delamp.addCallback(new CallbackListener() {
                         public void controlEvent(CallbackEvent theEvent) {
                      	   if(theEvent.getAction()==100){
                         float delampval = delamp.getValue();
                           	String sendstr = "= delay "+delnum+" amp "+delampval+"\n";
                            sendscript(sendstr); 
                           }
                           ;
                         }
                       });

delamplo =
cp5.addTextfield("ddelamplo_"+delnum)
   .setSize(30,20)
   .setAutoClear(false)
   .setValue("0.0")
   .setLabel("amp lo")
   .setColorLabel(0);
delamplo.addCallback(new CallbackListener() {public void controlEvent(CallbackEvent theEvent) {
 if(theEvent.getAction()==100) {delamploval = Float.parseFloat(delamplo.getStringValue()); delamp.setRange(delamploval,delamphival) ;   };
                                                                                   };});

delamphi =
cp5.addTextfield("ddelamphi_"+delnum)
   .setSize(30,20)
   .setAutoClear(false)
   .setValue("2.0")
   .setLabel("amp hi")
   .setColorLabel(0); 
delamphi.addCallback(new CallbackListener() {public void controlEvent(CallbackEvent theEvent) {
 if(theEvent.getAction()==100) {delamphival = Float.parseFloat(delamphi.getStringValue()); delamp.setRange(delamploval,delamphival);   };
                                                                                   };});
                                                                                   
 // The button value holds this connector's index into cnx; the callbacks read it back through
 // getValue().
 cnxdeltime = cp5.addButton("ddeltimein_"+delnum)   //flags input delay time
       .setSize(50,50)
       .setColorBackground(color(0,200,0))
       .setValue(curtag++)
       .setLabel("delay in")
       .setColorLabel(0);
  cnxdeltime.addCallback(new CallbackListener() {
                         public void controlEvent(CallbackEvent theEvent) {
                       	  // Pressing an input records it as the target for a later disconnect from
                       	  // a sig out button.
                       	  if(theEvent.getAction()==1){
                              sback = " delay "+delnum+" deltime\n"; 
                               modee = (int)cnxdeltime.getValue();
                            }
                      	    if(theEvent.getAction()==6){
                              cnxdeltime.setColorForeground( color(200,0,0)); 
                                modee = (int)cnxdeltime.getValue(); 
                               // A connection is made only when a sig out was pressed first
                               // (sfront set) and this source/target pair is still free. With
                               // sfront "+ delay 2 " this sends "+ delay 2  delay 3 deltime\n" for
                               // delnum 3.
                               if((sfront != null)&&(cnx[modul][modee][0]==-1))
                                 {  //create connection
                                 String sendstr =sfront+" delay "+delnum+ " deltime\n";
                                   sendscript(sendstr);
                                   cnx[modul][modee][0] = anchorX;
                                   cnx[modul][modee][1] = anchorY;
                                   // The end point is stored the same way as the anchor, with the
                                   // offset removed.
                                   cnx[modul][modee][2] = mouseX - (int)xoffset;
                                   cnx[modul][modee][3] = mouseY - (int)yoffset;
                                   cnx[modul][modee][4] = random(255); //color
                                   cnx[modul][modee][5] = random(10); //pattern
                                   cnx[modul][modee][6] = random(255); //pattern
                                   
                                   }
                               // Cleared whether or not a connection was made, so one press on a
                               // sig out yields at most one connection.
                               sfront = null;
                             }
                      	   if(theEvent.getAction()==7){
                             cnxdeltime.setColorBackground( color(0,200,0)); 
                           }
                        }
                    });

 cnxregen = cp5.addButton("dregenin_"+delnum)   //flags input regen
       .setSize(50,50)
       .setColorBackground(color(0,200,0))
       .setValue(curtag++)
       .setLabel("regen")
       .setColorLabel(0);
  cnxregen.addCallback(new CallbackListener() {
                         public void controlEvent(CallbackEvent theEvent) {
                       	  if(theEvent.getAction()==1){
                              sback = " delay "+delnum+" regen\n"; 
                               modee = (int)cnxregen.getValue();
                            }
                      	    if(theEvent.getAction()==6){
                              cnxregen.setColorForeground( color(200,0,0)); 
                                modee = (int)cnxregen.getValue(); 
                               if((sfront != null)&&(cnx[modul][modee][0]==-1))
                                 {  //create connection
                                  String sendstr = sfront+" delay "+delnum+ " regen\n";
                                   sendscript(sendstr);
                                   cnx[modul][modee][0] = anchorX;
                                   cnx[modul][modee][1] = anchorY;
                                   cnx[modul][modee][2] = mouseX - (int)xoffset;
                                   cnx[modul][modee][3] = mouseY - (int)yoffset;
                                   cnx[modul][modee][4] = random(255); //color
                                   cnx[modul][modee][5] = random(10); //pattern 
                                   cnx[modul][modee][6] = random(255); //pattern
                                   }
                               sfront = null;
                              }
                      	   if(theEvent.getAction()==7){
                             cnxregen.setColorBackground( color(0,200,0)); 
                           }
                        }
                    });
                    
 cnxamp = cp5.addButton("ddelampin_"+delnum)   //flags input amp
       .setSize(50,50)
       .setColorBackground(color(0,200,0))
       .setValue(curtag++)
       .setLabel("amp")
       .setColorLabel(0);
 cnxamp.addCallback(new CallbackListener() {
                         public void controlEvent(CallbackEvent theEvent) {
                       	  if(theEvent.getAction()==1){
                              sback = " delay "+delnum+" amp\n"; 
                               modee = (int)cnxamp.getValue();
                            }
                      	    if(theEvent.getAction()==6){
                              cnxamp.setColorForeground( color(200,0,0)); 
                                modee = (int)cnxamp.getValue(); 
                               if((sfront != null)&&(cnx[modul][modee][0]==-1))
                                 {  //create connection
                                  String sendstr = sfront+" delay "+delnum+ " amp\n";
                                   sendscript(sendstr);
                                   cnx[modul][modee][0] = anchorX;
                                   cnx[modul][modee][1] = anchorY;
                                   cnx[modul][modee][2] = mouseX - (int)xoffset;
                                   cnx[modul][modee][3] = mouseY - (int)yoffset;
                                   cnx[modul][modee][4] = random(255); //color
                                   cnx[modul][modee][5] = random(10); //pattern 
                                   cnx[modul][modee][6] = random(255); //pattern
                                   }
                               sfront = null;
                              }
                      	   if(theEvent.getAction()==7){
                             cnxamp.setColorBackground( color(0,200,0)); 
                           }
                        }
                    });
                    
  cnxsigin = cp5.addButton("ddelsigin_"+delnum)   //flags sgnal in
       .setSize(50,50)
       .setColorBackground(color(0,200,0))
       .setValue(curtag++)
       .setLabel("sig in")
       .setColorLabel(0);
 cnxsigin.addCallback(new CallbackListener() {
                         public void controlEvent(CallbackEvent theEvent) {
                       	  if(theEvent.getAction()==1){
                              sback = " delay "+delnum+" sig\n";
                               modee = (int)cnxsigin.getValue();
                            }
                      	    if(theEvent.getAction()==6){
                              cnxsigin.setColorForeground( color(200,0,0)); 
                                modee = (int)cnxsigin.getValue(); 
                              if((sfront != null)&&(cnx[modul][modee][0]==-1))
                                {  //create connection
                                  String sendstr =sfront+ " delay "+delnum+" sig\n";
                                     sendscript(sendstr);
                                   cnx[modul][modee][0] = anchorX;
                                   cnx[modul][modee][1] = anchorY;
                                   cnx[modul][modee][2] = mouseX - (int)xoffset;
                                   cnx[modul][modee][3] = mouseY - (int)yoffset;
                                   cnx[modul][modee][4] = random(255); //color
                                   cnx[modul][modee][5] = random(10); //pattern
                                   cnx[modul][modee][6] = random(255); //pattern
                                   }

                              sfront = null;
                                   // Sets the same foreground color already set at the start of
                                   // this branch.
                                   cnxsigin.setColorForeground( color(200,0,0));
                                 } 
                      	   if(theEvent.getAction()==7){
                             cnxsigin.setColorBackground( color(0,200,0)); 
                           }                          
                     }
                    });
  cnxsigout = cp5.addButton("ddelsigout_"+delnum)   //flags signal out
       .setSize(50,50)
       .setColorBackground(color(200,200,0))
       .setValue(curtag++)
       .setLabel("sig out")
       .setColorLabel(0);  
  cnxsigout.addCallback(new CallbackListener() {
                         public void controlEvent(CallbackEvent theEvent) {
                      	   if(theEvent.getAction()==1){
                              // Start of a connect: remembers this module as source, the line
                              // anchor and its cnx index, and starts drawing the rubber-band line.
                              sfront = "+ delay "+delnum+" ";
                              anchorX = mouseX - (int)xoffset;
                              anchorY = mouseY - (int)yoffset;
                              isdrawing = 1;
                              modul = (int)cnxsigout.getValue();
                            }

                      	   // Action 9 stops the line drawing.
                      	   if(theEvent.getAction()==9){
                              isdrawing = 0;
                   	    }

                           //clear the connection to the input picked last
                      	    if(theEvent.getAction()==6){
                              // Releasing on sig out cancels any pending connect before handling a
                              // disconnect.
                              sfront = null;
                              if(sback != null)
                                {
                                  // sback comes from the input pressed last, e.g. " delay 3
                                  // regen\n" gives "- delay 2  delay 3 regen\n" for delnum 2.
                                  String sendstr = "- delay "+delnum+" "+sback;
                                   sendscript(sendstr);
                                   sback = null;
                                   modul = (int)cnxsigout.getValue();
                                   // Uses modee left by that same input press, so the slot freed
                                   // is the pair just disconnected.
                                   cnx[modul][modee][0] = -1;
                                 }
                                sback = null;
                                   cnxsigout.setColorForeground( color(200,0,0)); 
                               }
                                   
                      	   if(theEvent.getAction()==7){
                             cnxsigout.setColorBackground( color(200,200,0)); 
                           }
                                                       
                     }
                    });

}                                                                                                  

/**
 * Must run every frame: all controller positions are recomputed from the module origin plus the
 * current pan offset, and the 200x425 box is drawn behind them.
 */
public void drawme()
{
  fill( 100.f,  100.f,  200.f);
  strokeWeight(3) ;
  stroke(0,0,0);
  rect(xx+ (int)xoffset,yy + (int)yoffset,200,425);
  
  modulename.setPosition(xx+ (int)xoffset + 80,yy + (int)yoffset + 5);
 deltimeslider.setPosition(xx+ (int)xoffset + 55,yy + (int)yoffset+ 30);

deltimelo.setPosition(xx+ (int)xoffset + 10,yy + (int)yoffset + 210);
deltimehi.setPosition(xx+ (int)xoffset + 10,yy + (int)yoffset + 30);

regenslider.setPosition(xx+ (int)xoffset + 155,yy + (int)yoffset + 30);
regenlo.setPosition(xx+ (int)xoffset + 110,yy + (int)yoffset + 210);
regenhi.setPosition(xx+ (int)xoffset + 110,yy + (int)yoffset + 30);
delamp.setPosition(xx+ (int)xoffset +45,yy + (int)yoffset +255);

delamplo.setPosition(xx+ (int)xoffset +10,yy + (int)yoffset + 255);
delamphi.setPosition(xx+ (int)xoffset +160,yy + (int)yoffset +255);

cnxdeltime.setPosition(xx+ (int)xoffset + 10,yy + (int)yoffset+300);
cnxregen.setPosition(xx+ (int)xoffset + 75,yy + (int)yoffset+300);
cnxamp.setPosition(xx+ (int)xoffset + 140,yy + (int)yoffset+300);

cnxsigin.setPosition(xx+ (int)xoffset + 25,yy+ (int)yoffset+350+ 5);
cnxsigout.setPosition(xx+ (int)xoffset + 125,yy+ (int)yoffset+350+ 5);

}

/**
 * Writes one line of nine space-separated fields in fixed order: time value, time lo, time hi,
 * regen value, regen lo, regen hi, amp value, amp lo, amp hi. Slider values are numbers; lo/hi
 * fields are the raw text as typed. Anything reading this back has to use the same order.
 */
public void saveme(PrintWriter output)
{
output.println(deltimeslider.getValue()+" "+deltimelo.getText()+" "+deltimehi.getText()+" "+regenslider.getValue()+" "+
regenlo.getText()+" "+regenhi.getText()+" "+delamp.getValue()+" "+delamplo.getText()+" "+delamphi.getText());
}  


}


}
