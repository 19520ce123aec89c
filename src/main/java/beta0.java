/*
 * Runs a Processing window of synthesizer modules built from ControlP5 widgets, and turns each
 * user action into a text line sent as an OSC message to a local sound process; setup sends that
 * process its startup score first. Each module class creates its widgets in its constructor, takes
 * port tags from curtag, repaints itself at the shared pan offset in drawme, and writes and reads
 * one line of settings in saveme and restoreme. A cable is made by pressing an output, which sets
 * sfront, modul and the anchor, and then an input's action 6, which sends the '+' line and fills
 * cnx[modul][modee]; pressing an input first sets sback instead, so that an output's action 6
 * sends a '-' line and frees that slot. sendscript logs every line not starting with '=', so a
 * saved patch holds the connection history, the cable table and each module's settings in fixed
 * sections, which inputfileSelected replays in the same order. Pinger and sequencer timers advance
 * only inside draw, through their drawme calls.
 */
import controlP5.Button;
import controlP5.CallbackEvent;
import controlP5.CallbackListener;
import controlP5.ControlFont;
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

import netP5.NetAddress;

import oscP5.OscMessage;
import oscP5.OscP5;

import processing.core.PApplet;
import processing.core.PFont;

@SuppressWarnings("serial")
public class beta0 extends PApplet {
  /**
   * Created in setup on local port 7778, after every module is built; sendscript sends each module
   * message through it.
   */
  OscP5 oscP5;
  /**
   * Destination of the startup score and of every sendscript message: port 7777 on the loopback
   * address, set in setup.
   */
  NetAddress MODULAR;		// rtcmix process ID will be 0, instrument number 9999+
  /**
   * Log of sent lines that do not start with '=', in send order; slots at cursavescript and above
   * are unused, and outputfileSelected writes only the first cursavescript of them.
   */
  scripty[] savescript;
  /**
   * Holder for one logged line; sendscript puts a new holder into a slot rather than editing the
   * old one.
   */
  class scripty {
    String scriptline;
  }
  /**
   * First capacity of savescript. inputfileSelected reallocates it at this size.
   */
  int TOTSCRIPTLINES = 1000;
  /**
   * Number of logged lines and the index sendscript fills next; inputfileSelected resets it to 0
   * before replaying a file, so the replay rebuilds the log.
   */
  int cursavescript = 0;
  
  /**
   * Sends the text as the single argument of an OSC message addressed '/modular'. For example, '=
   * oscil 0 freq 350.0\n' is sent and not kept, while '+ oscil 0  oscil 1 freq\n' is sent and also
   * appended to savescript so a later save can replay it.
   */
  public void sendscript( String thescript ) {
	OscMessage myMessage = new OscMessage("/modular");
	myMessage.add( thescript );  /* add an osc argument to the osc message */
	oscP5.send(myMessage, MODULAR);
	// Lines starting with "=" are sent but never saved. Every other line fills the next savescript
	// slot; a full savescript doubles in size.
	if( !thescript.startsWith("=")) {
	  if( cursavescript == savescript.length ) savescript = (scripty[]) expand(savescript);
	  // A fresh holder is needed because expand leaves the added slots null; with the default
	  // capacity, the 1001st logged line grows the array from 1000 to 2000 entries.
	  savescript[cursavescript] = new scripty();
	  savescript[cursavescript++].scriptline = thescript;   
	}
  }
    
  //General variables
  // common stuff needed for the synth sections
  /*
   * connector structure is:
   *  cnx[ i ][ j ][ 0:x0, 1:y0, 2:x1, 3:y1, 4:Rval, 5:Gval, 6:Bval ]
   *  an entry whose x0 is -1 is unused
   */
  // connector is x1, y1, x2, y2, r, g, b
  int NUMCONNECTORS = 200;
  /**
   * Cable table indexed by [env out tag][ping in tag]; slot 0 is -1 when the pair is unwired,
   * slots 0-3 hold both ends with the pan offset removed, slots 4-6 hold random values in 0..255,
   * 0..10 and 0..255.
   */
  //connections: cnx[out tag][in tag] holds {x0, y0, x1, y1, r, g, b}
  //'x0,y0' is where the drag started, 'x1,y1' where it ended, 'r,g,b' is the line color on the gui
  //cnx[][][0] works as flag; if it is -1, then no connection exists
  // connector storage: start x, start y, end x, end y and three random values; [0] == -1 marks a free slot
  /**
   * cnx[from][to] holds one drawn connection. A first element of -1 marks an empty slot, and every
   * reader checks only that element. At 200x200x7 floats this is about 1.1 MB.
   */
  //(,,float) (X0,Y0,X1,Y1,R,G,B)
  float [ ][ ][ ] cnx = new float [ NUMCONNECTORS ][ NUMCONNECTORS ][ 7 ];
  /**
   * Every port button gets the next tag as its value, and that tag indexes cnx, so each Random
   * uses two tags.
   */
  //used to generate pin tags that are unique for
  //each of the buttons for specifying signal outlets and inlets
  //the tags of signal outlet and signal inlet index into the connector array
  //tag to be used and then bumped
  int curtag = 0;            // used for keeping track of module connections

  //Our ControlP5 object
  ControlP5 cp5;  // the GUI library

  //variables for creating connectors
  int modul; //index of the source (signal out) connector of a connection
  /**
   * Set by an input's press handler and again by its action-6 handler; an output's action-6
   * handler then clears cnx[modul][modee], so it must still name the input that armed sback.
   */
  int modee; //index of the destination (input) connector of a connection
  /**
   * Non-null means a drag from an output is pending, e.g. '+ oscil 2 '. An input completes it by
   * appending its own suffix, and every input's action-6 handler sets it back to null whether or
   * not a cable was made.
   */
  String sfront; //strings for the front and back parts of a connection
  /**
   * Holds the suffix of the input pressed last, e.g. ' oscil 1 freq\n'. An output's action-6
   * handler prefixes it with '- <module> <n>' to remove a cable; only those output handlers clear
   * it.
   */
  String sback; //will be assembled when both ends are clicked

  /**
   * Set to 1 by an output's press and back to 0 by that output's action 9 or by the TAB key; draw
   * paints the red rubber-band curve only while it is 1.
   */
  int isdrawing = 0; //1 if we are in middle of drawing
  /**
   * Stored with the pan offset removed (mouse position minus xoffset/yoffset), so draw adds the
   * current offset back and the anchor stays on its port while the view scrolls.
   */
  int anchorX, anchorY; //where the drag started
  // the fixed anchor point

  float xoffset, yoffset; //x,y starting point for modules

  //  oscillator
  Oscillator [ ] oo;
  /**
   * Modules are built in setup in a fixed order and each port takes the next curtag value.
   * Changing this count, or any module count, shifts the tags of every module built later and
   * misaligns the cable indices in saved patches.
   */
  int MOD_NOSCILLATORS = 4;
  
  // env
  Env [ ] ee;
  /**
   * Three envelopes, each taking two port tags: env out first, then ping in.
   */
  int MOD_NENVS = 3;
  
  //  moogvcf
  Moogvcf [ ] mm;
  /**
   * Two filters, five port tags each.
   */
  int MOD_NMOOGVCFS = 2;
  
  //  pinger
  //pinger code
  Pinger [ ] pp;
  /**
   * Also the row count of pingcnxes; pinger 0's save line carries MOD_NPINGERS*TOTPINGS link
   * values.
   */
  int MOD_NPINGERS = 3;
  /**
   * Column count of pingcnxes. Loops over a pinger's links walk all TOTPINGS columns and call
   * seqs[i].seqping() for each column holding 1, so a 1 may only sit at a real sequencer number.
   */
  int TOTPINGS=20;
  /**
   * Indexed by pinger, then sequencer: 1 when that pinger's ping out is wired to that sequencer's
   * ping in, -1 otherwise. Java zero-fills the table, and each Pinger constructor overwrites its
   * own row with -1.
   */
  int pingcnxes[][] = new int[MOD_NPINGERS][TOTPINGS];
  /**
   * Number of the pinger whose ping out was pressed last; the sequencer's ping-in handler uses it
   * as the pingcnxes row when it records a link.
   */
  int curpingcnx;
  /**
   * Number of the sequencer whose ping-in button received any event last; used as the pingcnxes
   * column both when a pinger link is made and when a pinger's output removes one.
   */
  int curseqcnx;
  
  //  random
  Random [ ] rr;
  /**
   * Two random modules, two port tags each.
   */
  int MOD_NRANDOMS = 2;
  
  //  multiply
  Multiply [ ] mults;
  /**
   * Three multipliers, placed one by one in setup rather than in a loop.
   */
  int MOD_NMULTIPLYS = 3;
  
  //  lag
  Lag [ ] lags;
  /**
   * Two lags; setup derives their vertical positions from the loop index.
   */
  int MOD_NLAGS = 2;
  
  //  noise
  Noise [ ] noises;
  /**
   * A single noise module with an amp input and a signal output.
   */
  int MOD_NNOISES = 1;
  
  //  delay
  Delay [ ] delays;
  /**
   * Two delays, five port tags each.
   */
  int MOD_NDELAYS = 2;
  
  //  sequencer
  Seq [ ] seqs;
  /**
   * Two sequencers; each one consumes 29 tags, most of them through its step toggles.
   */
  int MOD_NSEQS = 2;

  //  sigout
  Sigout sss;
  
  /**
   * Order matters here: the cable table is cleared and cp5 is created before any module
   * constructor runs, the modules are built in the order that fixes their port tags, and the OSC
   * socket and the score come only after the GUI exists.
   */
  public void setup() {
    String lstring = this.dataPath("") + "/goRTcmix";
    // PApplet.launch starts the goRTcmix file from the data folder as a separate process and
    // returns without waiting for it.
    launch( lstring );
    
    // Because the window can be resized, draw recomputes its pan limits from width and height
    // every frame.
    surface.setResizable( true );
    
    background( 100, 100, 200 );

    noStroke();

    xoffset=0;
    yoffset=0;

    // A new float array holds zeros, and draw treats any first element other than -1 as a cable,
    // so all 40,000 slots must be marked unused before the first frame.
    for( int i=0; i<NUMCONNECTORS; i++) {
      for( int j=0; j<NUMCONNECTORS; j++) {
        cnx[i][j][0]=-1;
      }
    }
    sfront=null;
    sback=null;
    
    // Must exist before the module constructors below, each of which registers its widgets through
    // cp5.
    cp5 = new ControlP5(this);
 
    // change the default font to Helvetica
    PFont p = createFont("Helvetica", 10);
    ControlFont font = new ControlFont(p);
    cp5.setFont(font);

    // Panel sizes in pixels: full modules are 200x425, and the half and third heights let randoms
    // (212 tall) and lag, multiply and noise (142 tall) stack in one column.
    int m_width=200;
    int m_height=425;
    int m_halfheight=213;
    int m_thirdheight=142;

    oo = new Oscillator[ MOD_NOSCILLATORS ];
    
    for( int i=0; i<MOD_NOSCILLATORS; i++ ) {
      // Top row: oscillators at x = 0, 200, 400 and 600, each taking three tags (0-2, 3-5, 6-8,
      // 9-11).
      oo[i] = new Oscillator( i*m_width, 0, i );
    }
  
    ee = new Env[ MOD_NENVS ];
  
    for( int i=0; i<MOD_NENVS; i++ ) {
      // Second row at y = 425: envelopes at x = 0, 200 and 400, with tags 12-17.
      ee[i] = new Env(i*m_width, m_height, i );
    }

    mm = new Moogvcf[ MOD_NMOOGVCFS ];
  
    for( int i=0; i<MOD_NMOOGVCFS; i++ ) {
      // Filters continue the second row at x = 600 and 800, with tags 18-27.
      mm[i] = new Moogvcf(i*m_width + 3*m_width, m_height, i );
    }
    
    pp = new Pinger[ MOD_NPINGERS ];
  
    for( int i=0; i<MOD_NPINGERS; i++ ) {
      // Pingers continue the top row at x = 800, 1000 and 1200, with tags 28-33.
      pp[i] = new Pinger(i*m_width+4*m_width, 0, i );
    }
  
      rr = new Random[ MOD_NRANDOMS ];
  
    for( int i=0; i<MOD_NRANDOMS; i++ ) {
      // Randoms are stacked at x = 1200, at y = 425 and 638 (425 + 213), with tags 34-37.
      rr[i] = new Random(6*m_width, i*(m_halfheight)+m_height, i );
    }
 
    mults = new Multiply[ MOD_NMULTIPLYS ];
  
    // Multipliers sit in the x = 1400 column at y = 0, 425 and 567 (425 + 142), with tags 38-43.
    mults[0] = new Multiply(7*m_width, 0, 0 );
    mults[1] = new Multiply(7*m_width, m_height, 1 );
    mults[2] = new Multiply(7*m_width, m_height+m_thirdheight, 2 );

    lags = new Lag[ MOD_NLAGS ];
    
    for( int i=0; i<MOD_NLAGS; i++ ) {
      // Lag 0 sits at y = 142 and lag 1 at y = 2*142 + 425 = 709, between the multipliers; tags
      // 44-47.
      lags[i] = new Lag(7*m_width, (i+1)*m_thirdheight+(i*m_height), i );
    }

    noises = new Noise[ MOD_NNOISES ];
     
    for( int i=0; i<MOD_NNOISES; i++ ) {
      // Noise fills y = 284 in the same column, below lag 0; tags 48-49.
      noises[i] = new Noise(7*m_width, 2*m_thirdheight, i );
    }

    delays = new Delay[ MOD_NDELAYS ];
     
    for( int i=0; i<MOD_NDELAYS; i++ ) {
      // Third row at y = 850: delays at x = 0 and 200, with tags 50-59.
      delays[i] = new Delay(i*m_width, 2*m_height, i );
    }

    seqs = new Seq[ MOD_NSEQS ];
     
    for( int i=0; i<MOD_NSEQS; i++ ) {
      // Sequencers are 1000 wide, at x = 400 and y = 850 and 1063; seq 0 takes tags 60-88 and seq
      // 1 takes tags 89-117.
      seqs[i] = new Seq(2*m_width, i*m_halfheight+2*m_height, i);
    }

    // The single output panel at x = 1000, y = 425 takes the last two tags, 118 and 119.
    sss = new Sigout( 5*m_width, m_height );
    
    // Every slot gets a holder here, though sendscript puts a new holder in each slot it fills
    // anyway.
    savescript = new scripty[TOTSCRIPTLINES];
    for( int i=0; i<TOTSCRIPTLINES; i++) {
      savescript[i] = new scripty();
    }
    
    // Opens the OSC socket on local port 7778; every later send goes out through it.
    oscP5 = new OscP5(this,7778);
    
    MODULAR = new NetAddress("127.0.0.1",7777);

    /* create a new osc message object */
    OscMessage myMessage = new OscMessage("/RTcmix/ScoreCommands");

    // Builds load(...) around the quoted path of libMODULAR.so in the data folder.
    String loadmsg = "load(\"" + this.dataPath("") +"/libMODULAR.so" +"\")";
    
    // The whole startup score travels as one argument: set parameters, reset, load the library,
    // then MODULAR(0, 9999). It goes to '/RTcmix/ScoreCommands' rather than '/modular' and is not
    // logged.
    String myscore="rtsetparams(44100, 2) reset(44100) " + loadmsg + " MODULAR(0, 9999)";
    
    myMessage.add( myscore );  /* add an osc argument to the osc message */
  
    /* send the message */
    oscP5.send(myMessage, MODULAR);
  }

  /**
   * Runs every frame: repaint the background, let each module redraw its panel and move its
   * widgets (pinger and sequencer panels also run their timers there), update the pan, then draw
   * the pending drag curve and every stored cable on top.
   */
  public void draw() {    
    background( 100, 100, 200 );
  
    for( int i=0; i<MOD_NOSCILLATORS; i++ ) {
      oo[i].drawme();
    }
  
    for( int i=0; i<MOD_NENVS; i++ ) {
      ee[i].drawme();
    }
  
    for( int i=0; i<MOD_NMOOGVCFS; i++ ) {
      mm[i].drawme();
    }

    for( int i=0; i<MOD_NPINGERS; i++ ) {
      pp[i].drawme();
    }
  
    for( int i=0; i<MOD_NRANDOMS; i++ ) {
      rr[i].drawme();
    }
  
    for( int i=0; i<MOD_NMULTIPLYS; i++ ) {
      mults[i].drawme();
    }

    for( int i=0; i<MOD_NLAGS; i++ ) {
      lags[i].drawme();
    }

    for( int i=0; i<MOD_NNOISES; i++ ) {
      noises[i].drawme();
    }

    for( int i=0; i<MOD_NDELAYS; i++ ) {
      delays[i].drawme();
    }
  
    for( int i=0; i<MOD_NSEQS; i++ ) {
      seqs[i].drawme();
    }
    
    sss.drawme();
    
    // Pan limits: with the initial 1100-pixel width, widthbound is 1400 - 1100 + 400 = 700, so
    // xoffset stays between -700 and 200.
    int casewidth = 1400;
    int widthbound = casewidth - width + 400;
    // While the mouse is past the right or left edge, the view scrolls 15 pixels per frame.
    if( mouseX > width) xoffset-=15;
    if( mouseX < 0   ) xoffset+=15;
    if( xoffset > 200 ) xoffset=200;
    // The lower limit is applied last. If the window is wider than 1800 pixels, widthbound goes
    // negative and the lower limit becomes positive; at 2000 pixels both limits are 200.
    if( xoffset < -widthbound ) xoffset=-widthbound;
    
    int caseheight = 800;
    // Same scheme vertically: with the initial 800-pixel height, heightbound is 800 - 800 + 700 =
    // 700, so yoffset stays between -700 and 200.
    int heightbound = caseheight - height + 700;
    if( mouseY > height) yoffset-=15;
    if( mouseY < 0   ) yoffset+=15;
    if( yoffset > 200 ) yoffset=200;
    if( yoffset < -heightbound ) yoffset=-heightbound;
         
    // The anchor is stored unpanned, so it gets the current offset added, while the mouse end is
    // already in screen coordinates.
    if( isdrawing == 1 ) {
      strokeWeight( 4.0f );   // Thicker
      stroke( 200,0,0 );
      
      float x0=anchorX+xoffset;
      float y0=anchorY+yoffset;
      float x1=mouseX;    
      float y1=mouseY;    
      // curve() draws a Catmull-Rom segment between the two middle points; putting both outer
      // control points 30 pixels up and left of their ends bends the cable instead of drawing a
      // straight line.
      curve( x0-30, y0-30, x0, y0, x1, y1, x1-30, y1-30 );   
    }

    // Scans all 200x200 slots every frame.
    for( int i=0; i<NUMCONNECTORS; i++) {
      for( int j=0; j<NUMCONNECTORS; j++) {
        // Only slots whose int-cast first element is not -1 are drawn.
        if( (int)cnx[i][j][0] != -1 ) {
          strokeWeight( 4.0f );   // Thicker
          // Slots 4-6 become the stroke color. Handlers fill slot 5 with random(10) except at the
          // output panel's amp input, so most cables carry almost no green.
          stroke( (int)cnx[i][j][4], (int)cnx[i][j][5], (int)cnx[i][j][6] );
          // Both ends are stored unpanned and shifted by the current offset here, so cables follow
          // their modules when the view scrolls.
          float x0=cnx[i][j][0]+xoffset;
          float y0=cnx[i][j][1]+yoffset;
          float x1=cnx[i][j][2]+xoffset;
          float y1=cnx[i][j][3]+yoffset;
          curve( x0-30, y0-30, x0, y0, x1, y1, x1-30, y1-30 );   
        }
      }
    }
  }
  
  /**
   * Key commands: TAB cancels the drag curve and recenters the view, 's' saves, and 'r' loads
   * default.txt and then offers a file to load.
   */
  public void keyPressed() {
    // Resets only isdrawing; sfront stays set, so the next input to receive action 6 can still
    // complete that drag.
    if( key == TAB ) {
      isdrawing=0;
      xoffset=0;
      yoffset=0;
    }
    // selectOutput opens the dialog and returns at once; outputfileSelected runs later with the
    // chosen File, or with null on cancel.
    if( key == 's' ) {
      selectOutput("Select a file to write to:", "outputfileSelected");
    }
    // Sends 'r', waits 20 ms, loads the bundled default.txt on this thread, waits again, then
    // opens a dialog for a second file.
    if( key == 'r' ) {    
      String sendstr = "r";
      // The 'r' line does not start with '=', so it is logged, but the load that follows resets
      // the log and drops it again.
      sendscript(sendstr);
      try {
        // Thread.sleep here blocks the Processing thread, so no frame is drawn while the default
        // patch, with its own 20 ms pause per line, is replayed.
        Thread.sleep(20);
      File defaultpatch = new File( this.dataPath("default.txt"));
      // A direct call, not a dialog callback: the whole default patch is replayed before this
      // method continues.
      inputfileSelected(defaultpatch);
          Thread.sleep(20);
      } catch( InterruptedException ee ) {
        ee.printStackTrace();
      }
      // Asynchronous: a patch chosen here replaces the default one, since inputfileSelected clears
      // the log and the cable table before replaying.
      selectInput("Select a file to process:", "inputfileSelected");
    }
  }

  /*
   * Delay
   */
  //------------------------------------delay--------------------------------------------
class Delay  //simple delay module 
{
/**
 * Instance number used in every controller name and in every message this module sends, e.g. '=
 * delay 1 regen 0.7'.
 */
int delnum;   
  
Slider deltimeslider; //time delay in seconds
Slider regenslider;
Textfield deltimelo;
Textfield deltimehi;
/**
 * Current slider bounds; each time-field handler rebuilds the range from both values, so editing
 * one bound keeps the other.
 */
float deltimeloval,deltimehival;
Textfield regenlo;
Textfield regenhi;
float regenloval,regenhival;

Slider delamp;
Textfield delamplo;
Textfield delamphi;
float delamploval,delamphival;

/*
 * Delay Control
 */
Button cnxdeltime;
Button cnxregen;
Button cnxamp;
  
Button cnxsigin;
Button cnxsigout;
Textlabel modulename;
/**
 * Top-left corner in unpanned coordinates; drawme adds the offsets every frame.
 */
int xx,yy;

/**
 * Builds the label, three sliders with their lo/hi fields, and five port buttons whose tags follow
 * curtag: time, regen and amp inputs, signal in, signal out. With the setup order, delay 0 gets
 * tags 50-54 and delay 1 gets 55-59.
 */
Delay(int x,int y,int dnum)
{
delnum = dnum;
xx = x;
yy = y;

// Every controller name carries delnum, so the two delays register separate controllers with cp5.
modulename = cp5.addTextlabel("delay"+delnum)
                    .setText("delay")
                    .setColorValue(color(255,255,0))
                    .setFont(createFont("Helvetica",15))
               ;
// Initial time range in seconds, 0.01 to 0.5; the slider starts at 0.14.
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
                      	   // Value changes arrive as action 100. The message starts with '=', so
                      	   // it reaches the process without being logged, e.g. '= delay 0 deltime
                      	   // 0.14\n'.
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
 // Only the slider range changes; no message is sent until the slider itself moves. Text that is
 // not a number makes Float.parseFloat throw NumberFormatException, which this handler does not
 // catch.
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
 // Same as the lower bound: the range is updated locally, and the value is sent only on the next
 // slider change.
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
 // A negative lower bound becomes 0, so typing -0.5 gives a range starting at 0.
 if(theEvent.getAction()==100) {regenloval = Float.parseFloat(regenlo.getStringValue()); if(regenloval < 0) regenloval = 0; regenslider.setRange(regenloval,regenhival) ;   };
                                                                                   };});

regenhi =
cp5.addTextfield("dregenhi_"+delnum)
   .setSize(40,20)
   .setAutoClear(false)
   .setValue("1.0")
   .setLabel("reg hi")
   .setColorLabel(0); 
regenhi.addCallback(new CallbackListener() {public void controlEvent(CallbackEvent theEvent) {
 // A bound of 1 or more becomes 0.9999; typing 1.5 leaves the slider topping out at 0.9999.
 if(theEvent.getAction()==100) {regenhival = Float.parseFloat(regenhi.getStringValue()); if( regenhival >= 1.0f) regenhival = 0.9999f; regenslider.setRange(regenloval,regenhival);   };
                                                                                   };});                                       

delamploval = 0f;
delamphival = 2f;                                                                                                                                                                   
// Horizontal slider with a blank label; drawme places the amp lo and hi fields at its left and
// right ends.
delamp =
  cp5.addSlider("ddelamp_"+delnum)
    .setSize(110,20)
    .setRange(delamploval,delamphival)
    .setSliderMode(1)
    .setValue(1.0f)
    .setLabel(" ")
    .setColorLabel(0);
// Sends '= delay n amp v' on each value change; the float is read once into delampval.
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
                                                                                   
 // Input port: its button value is its tag, the second cnx index for cables that end here.
 cnxdeltime = cp5.addButton("ddeltimein_"+delnum)   //flags input delay time
       .setSize(50,50)
       .setColorBackground(color(0,200,0))
       .setValue(curtag++)
       .setLabel("delay in")
       .setColorLabel(0);
  // Input ports follow one protocol: action 1 arms a disconnect by storing this port's suffix in
  // sback and its tag in modee, action 6 completes a pending drag, and action 7 restores the green
  // background.
  cnxdeltime.addCallback(new CallbackListener() {
                         public void controlEvent(CallbackEvent theEvent) {
                       	  if(theEvent.getAction()==1){
                              sback = " delay "+delnum+" deltime\n"; 
                               modee = (int)cnxdeltime.getValue();
                            }
                      	    // With a drag pending from an output whose tag is modul, and no cable
                      	    // yet between that tag and this one, the joined line is sent and
                      	    // logged. From delay 1's output, for example, the line is '+ delay 1
                      	    // delay 0 deltime\n', with two spaces where the parts meet.
                      	    if(theEvent.getAction()==6){
                              cnxdeltime.setColorForeground( color(200,0,0)); 
                                modee = (int)cnxdeltime.getValue(); 
                               // The slot check stops duplicates: a second drag between the same
                               // pair sends nothing and keeps the first cable's drawing.
                               if((sfront != null)&&(cnx[modul][modee][0]==-1))
                                 {  //create connection
                                 String sendstr =sfront+" delay "+delnum+ " deltime\n";
                                   sendscript(sendstr);
                                   // The start point is where the output was pressed and the end
                                   // point is the current mouse, both with the pan offset removed.
                                   cnx[modul][modee][0] = anchorX;
                                   cnx[modul][modee][1] = anchorY;
                                   cnx[modul][modee][2] = mouseX - (int)xoffset;
                                   cnx[modul][modee][3] = mouseY - (int)yoffset;
                                   // Color components for draw: red 0-255, green 0-10, blue 0-255.
                                   cnx[modul][modee][4] = random(255); //color
                                   cnx[modul][modee][5] = random(10); //pattern
                                   cnx[modul][modee][6] = random(255); //pattern
                                   
                                   }
                               // The pending drag ends here even when no cable was made, so the
                               // same press cannot connect to a second input.
                               sfront = null;
                             }
                      	   if(theEvent.getAction()==7){
                             cnxdeltime.setColorBackground( color(0,200,0)); 
                           }
                        }
                    });

 // Regen input; same protocol, suffix ' delay n regen\n'.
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
                    
 // Amp input; suffix ' delay n amp\n'.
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
                    
  // Signal input; suffix ' delay n sig\n', tag 53 on delay 0.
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
                                   cnxsigin.setColorForeground( color(200,0,0));
                                 } 
                      	   if(theEvent.getAction()==7){
                             cnxsigin.setColorBackground( color(0,200,0)); 
                           }                          
                     }
                    });
  // Output port, yellow; its tag becomes modul, the first cnx index, when it is pressed.
  cnxsigout = cp5.addButton("ddelsigout_"+delnum)   //flags signal out
       .setSize(50,50)
       .setColorBackground(color(200,200,0))
       .setValue(curtag++)
       .setLabel("sig out")
       .setColorLabel(0);  
  // Output ports follow one protocol: action 1 starts a drag, action 9 stops the rubber band,
  // action 6 removes the cable to a previously pressed input, and action 7 restores the yellow
  // background.
  cnxsigout.addCallback(new CallbackListener() {
                         public void controlEvent(CallbackEvent theEvent) {
                      	   if(theEvent.getAction()==1){
                              // The trailing space lets an input append ' <module> <n> <param>\n'
                              // to form the connect line.
                              sfront = "+ delay "+delnum+" ";
                              anchorX = mouseX - (int)xoffset;
                              anchorY = mouseY - (int)yoffset;
                              isdrawing = 1;
                              // Cast back to int because ControlP5 returns controller values as
                              // floats.
                              modul = (int)cnxsigout.getValue();
                            }

                      	   // Only the drawing stops; sfront stays set, so a later action 6 on an
                      	   // input can still complete the connection.
                      	   if(theEvent.getAction()==9){
                              isdrawing = 0;
                   	    }

                           //clear the connection to the input picked last
                      	    if(theEvent.getAction()==6){
                              sfront = null;
                              if(sback != null)
                                {
                                  // Example: after delay 1's signal input is pressed (sback '
                                  // delay 1 sig\n', modee 58), action 6 on delay 0's output sends
                                  // and logs '- delay 0  delay 1 sig\n' and frees cnx[54][58].
                                  String sendstr = "- delay "+delnum+" "+sback;
                                   sendscript(sendstr);
                                   sback = null;
                                   // modul is reassigned to this output's tag because it may still
                                   // name the output of an older drag.
                                   modul = (int)cnxsigout.getValue();
                                   cnx[modul][modee][0] = -1;
                                 }
                                // sback is cleared even when it was already null, so one armed
                                // input removes at most one cable.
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
 * Called once per frame from draw: paints the 200x425 panel at the panned position and moves each
 * widget by the same offset, so the panel and its controls scroll together.
 */
public void drawme()
{
  fill( 100.f,  100.f,  200.f);
  strokeWeight(3) ;
  stroke(0,0,0);
  rect(xx+ (int)xoffset,yy + (int)yoffset,200,425);
  
  // Widget positions are fixed relative to the panel corner; the time lo field sits under its
  // slider at +210, and time hi sits level with the slider top at +30.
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
 * Writes one line of nine space-separated fields: time, time lo, time hi, regen, regen lo, regen
 * hi, amp, amp lo, amp hi. Slider fields are values and the others are raw field text, so a field
 * holding a space would shift every later field on load.
 */
public void saveme(PrintWriter output)
{
output.println(deltimeslider.getValue()+" "+deltimelo.getText()+" "+deltimehi.getText()+" "+regenslider.getValue()+" "+
regenlo.getText()+" "+regenhi.getText()+" "+delamp.getValue()+" "+delamplo.getText()+" "+delamphi.getText());
}  


//restores values from string
public void restoreme(String line)
{
  try{      
    // Expects the nine fields written by saveme; a shorter line throws
    // ArrayIndexOutOfBoundsException, which is not caught here.
    String pieces[] = PApplet.split(line, " ");      
    deltimelo.setValue(pieces[1]);
    deltimehi.setValue(pieces[2]);      
    deltimeloval = Float.parseFloat(pieces[1]); deltimehival = Float.parseFloat(pieces[2]);
    // The range is set before the value, so a saved value outside the default range is kept rather
    // than limited by the old bounds.
    deltimeslider.setRange(deltimeloval, deltimehival);     
    deltimeslider.setValue(Float.parseFloat(pieces[0]));
    // Each parameter's message follows a 20 ms pause; the four pauses in this method block the
    // calling thread for about 80 ms per delay.
    Thread.sleep(20);
    // Sends the slider's value as read back after setValue, rather than the saved text.
    String sendstr="= delay "+delnum+" deltime "+deltimeslider.getValue()+"\n";
    sendscript(sendstr);      
    
    regenlo.setValue(pieces[4]);
    regenhi.setValue(pieces[5]);      
    regenloval = Float.parseFloat(pieces[4]); regenhival = Float.parseFloat(pieces[5]);
    regenslider.setRange(regenloval, regenhival);     
    regenslider.setValue(Float.parseFloat(pieces[3]));
    Thread.sleep(20);
    sendstr="= delay "+delnum+" regen "+regenslider.getValue()+"\n";
    sendscript(sendstr);      

    delamplo.setValue(pieces[7]);
    delamphi.setValue(pieces[8]);      
    delamploval = Float.parseFloat(pieces[7]); delamphival = Float.parseFloat(pieces[8]);
    delamp.setRange(delamploval, delamphival);     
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
    /**
     * Envelope number used in controller names and in each '= env n ...' message.
     */
    int envnum;
    Slider timeselect; //envelope time, range set by the time lo/hi fields
    /**
     * pingval holds the knob's last value; knob changes are only stored, and they reach the
     * process when the ping button is pressed.
     */
    Knob pingvalknob; float pingloval; float pinghival; float pingval;
    Textfield pinglo;
    Textfield pinghi;
    Button pingbutton;
    /**
     * 0 or 1; toggled by the loop button and sent as '= env n loop 0' or '= env n loop 1'.
     */
    Button loopbutton; int loopflag=0;
    Textfield pingtimelo; float pingtimeloval;
    Textfield pingtimehi; float pingtimehival;

    Slider shapeselect;
    Button envsig;
    Button pingin;
    Textlabel modulename;
    int xx; int yy;

    /**
     * Builds the time slider with its bounds fields, the ping amplitude knob with its bounds
     * fields, the ping and loop buttons, the shape slider and two port buttons. Env out takes a
     * tag before ping in, so env 0 gets tags 12 and 13.
     */
    Env(int x, int y, int en)
    {
      envnum=en; xx=x; yy=y;
      modulename=cp5.addTextlabel("envelope generator"+envnum)
        .setText("envelope generator")
          .setColorValue(0xffffff00)
            .setFont(createFont("Helvetica", 15))
              ;

      pingtimeloval=.01f;  
      pingtimehival=5.f;

      // Time range 0.01 to 5, starting at 3; the bounds fields below are filled from these floats.
      timeselect=cp5.addSlider("time_"+envnum).setSize(130, 20).setRange(pingtimeloval, pingtimehival) // range of the slider
      .setValue(3)
        .setSliderMode(1)
          .setLabel("time")
            .setColorLabel(0)
              ;

      // Each time change is sent at once, e.g. '= env 2 time 3.0\n'.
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
            pingtimeloval=Float.parseFloat(pingtimelo.getStringValue());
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


      // The knob starts with a 0.001 lower bound even though the ping lo field below shows '0.0';
      // the field's value replaces it only when the field is submitted.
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


      // Only stores the value; the ping button handler is what sends it.
      pingvalknob.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if (theEvent.getAction()==100) {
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

      // Like the time bounds fields, these only change the knob range and send nothing.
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

      // Action 1 sends the stored amplitude, e.g. '= env 0 ping 2.0\n'; actions 6 and 7 only
      // recolor the button.
      pingbutton.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if (theEvent.getAction()==1) {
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

      // Each press flips loopflag, paints the button white for on and black for off, and sends the
      // new flag, e.g. '= env 1 loop 1\n'.
      loopbutton.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if (theEvent.getAction()==1) {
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

      // Shape selector from 0 to 4 with five tick marks.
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
          // Listens for action 2, unlike the value sliders above; the value is cast to int, so 2.0
          // is sent as '= env n shape 2'.
          if (theEvent.getAction()==2) {
            int shapenum=(int)shapeselect.getValue();
            String sendstr="= env "+envnum+" shape "+shapenum+"\n";
            sendscript(sendstr);
          }
        }
      }
      ); 


      // Output port, built before ping in, so it takes the lower tag.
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


      // Input protocol as in the other modules, but the suffix names no parameter: a pinger wired
      // here sends '+ pinger 0  env 1\n'.
      pingin.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {         
          if (theEvent.getAction()==1) {
            sback=" env "+envnum+"\n";    
            modee=(int)pingin.getValue();
          }
          if (theEvent.getAction()==6) {
            pingin.setColorForeground(color(200, 0, 0));
            modee=(int)pingin.getValue();
            // The nested checks are the same test the other modules combine into one condition: a
            // pending drag and an empty slot.
            if (sfront!=null)
            {
              if (cnx[modul][modee][0]==-1)
              {
                String sendstr=sfront+" env "+envnum+"\n"; 
                sendscript(sendstr);
                cnx[modul][modee][0]=anchorX;
                cnx[modul][modee][1]=anchorY;
                cnx[modul][modee][2]=mouseX-(int)xoffset;
                cnx[modul][modee][3]=mouseY-(int)yoffset;
                cnx[modul][modee][4]=random(255);
                cnx[modul][modee][5]=random(10);
                cnx[modul][modee][6]=random(255);
              }
            }
            sfront=null;
          }             
          if (theEvent.getAction()==7) {
            pingin.setColorBackground(color(0, 200, 0));
          }                  
        }
      }
      ); 


      // Output protocol: a press starts a drag with sfront '+ env n ', action 9 stops the rubber
      // band, and action 6 removes the cable to the input pressed before.
      envsig.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if (theEvent.getAction()==1) {
            sfront="+ env "+envnum+" ";  
            anchorX=mouseX-(int)xoffset; 
            anchorY=mouseY-(int)yoffset; 
            isdrawing=1;
            modul=(int)envsig.getValue();
          }

          if (theEvent.getAction()==9) {
            isdrawing=0;
          }
          // Example: after sequencer 1's ping in is pressed (sback ' seq 1\n', modee 93), action 6
          // here sends '- env 0  seq 1\n' and frees cnx[12][93].
          if (theEvent.getAction()==6) {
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

    /**
     * Paints the 200x425 panel and moves its widgets by the pan offset; called from draw every
     * frame.
     */
    public void drawme()
    {    

      fill(100.f, 100.f, 200.f); 
      strokeWeight(3); 
      stroke(0.f, 0.f, 0.f);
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
      // Fields 0-6 as marked, each followed by a space; field 6 is the ping button's state, which
      // restoreme does not read.
      output.print(timeselect.getValue()+" "+ //0
      pingtimelo.getText()+" "+ //1
      pingtimehi.getText()+" "+ //2
      pingvalknob.getValue()+" "+ //3
      pinglo.getText()+" "+ //4
      pinghi.getText()+" "+ //5 
      pingbutton.isOn()); //6
      
      // Loop is written as ' true ' or ' false ', so it lands as field 7 with the shape value
      // after it as field 8, e.g. '... false false 0.0'.
      if (loopflag==1)  output.print(" true ");
      else output.print(" false ");
      output.println(shapeselect.getValue()); //8      
    }

    //restores values from string
    public void restoreme(String line)
    {
      try {

      // Expects the nine fields written by saveme, in the same index order.
      String pieces[] = PApplet.split(line, " ");      
      pingtimelo.setValue(pieces[1]); //pingtimelo
      pingtimehi.setValue(pieces[2]); //pingtimehi
      pingtimeloval = Float.parseFloat(pieces[1]); pingtimehival = Float.parseFloat(pieces[2]);
      timeselect.setRange(pingtimeloval, pingtimehival);
      timeselect.setValue(Float.parseFloat(pieces[0]));
      Thread.sleep(20);
      String sendstr="= env "+envnum+" time "+timeselect.getValue()+"\n";
      sendscript(sendstr);  
      
      pinglo.setValue(pieces[4]); //pinglo
      pinghi.setValue(pieces[5]);//pinghi  
      pingloval = Float.parseFloat(pieces[4]); pinghival = Float.parseFloat(pieces[5]);
      pingvalknob.setRange(pingloval, pinghival); 
      pingvalknob.setValue(Float.parseFloat(pieces[3]));
      // pingval is refreshed from the knob here because otherwise only the knob's callback updates
      // it.
      pingval=pingvalknob.getValue();
      // Boolean.parseBoolean is true only for 'true' in any letter case; any other text turns
      // looping off.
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
      
      // Resets the 0-4 range before restoring the shape, since the shape slider has no bounds
      // fields.
      shapeselect.setRange(0.f,4.f);
      shapeselect.setValue(Float.parseFloat(pieces[8]));
      // Sends the parsed float, e.g. '= env 0 shape 2.0\n', whereas the slider handler sends '2'.
      sendstr="= env "+envnum+" shape "+Float.parseFloat(pieces[8])+"\n";
      sendscript(sendstr);    
      Thread.sleep(20);
      
      // A restore ends by pinging the envelope with the restored amplitude; the five pauses in
      // this method add up to about 100 ms.
      sendstr="= env "+envnum+" ping "+pingval+"\n";
      sendscript(sendstr);
      Thread.sleep(20);
     }catch(InterruptedException ee){
       ee.printStackTrace();
     } 
    }
  }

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

		// Lag range 0 to 1, starting at 0.5; the bounds handlers keep the range inside 0..1.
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
 	        // Example: '= lag 1 setlag 0.5\n', sent on each slider change and not logged.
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
	   				// A negative lower bound becomes 0.
	   				if ( lagloval < 0.0f) lagloval = 0.0f;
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
	   				// An upper bound above 1 becomes 1, so typing 2 still tops the slider at 1.
	   				if ( laghival > 1.0f) laghival = 1.0f;
	       			lagvalselect.setRange(lagloval,laghival); // skip sending new range
      			}    
    		}
  		});

		// Half-height port (50x25) to fit the 142-pixel panel; sig in takes a tag before sig out,
		// so lag 0 gets 44 and 45.
		cnxsigin = cp5.addButton("lagsigin_"+(lagnum))
		.setSize(50,25)
		.setColorBackground(color(0,200,0))
		.setValue(curtag++)
		.setLabel("sig in")
		;
    	cnxsigin.setColorLabel(0);

		// Standard input protocol with suffix ' lag n sig\n'.
		cnxsigin.addCallback(new CallbackListener() {
			public void controlEvent(CallbackEvent theEvent) {
				if(theEvent.getAction()==1){
					sback = " lag " + lagnum + " sig\n";
					modee = (int)cnxsigin.getValue();
				}
				if(theEvent.getAction()==6){
					cnxsigin.setColorForeground(color(200,0,0));
					// if released from outlet, then set that as input
					modee = (int)cnxsigin.getValue(); // get input number
					if(sfront!=null){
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
					sfront = null;
				}
				if(theEvent.getAction()==7){
					cnxsigin.setColorBackground(color(0,200,0));
				}
			}
		});

		// Output port; a press sets sfront to '+ lag n '.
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
					sfront = "+ lag "+lagnum + " " ;
					anchorX = mouseX - (int)xoffset;
					anchorY = mouseY - (int)yoffset;
					isdrawing = 1;
					modul = (int)cnxsigout.getValue(); // outlet the connection starts from
				}
				if(theEvent.getAction()==9){
					isdrawing = 0;
				}
				// Example: with sback ' lag 1 sig\n' armed, action 6 on lag 0's output sends '-
				// lag 0  lag 1 sig\n' and frees cnx[45][46].
				if(theEvent.getAction()==6){
					sfront = null;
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
		// Lag, multiply and noise panels are 142 pixels tall, a third of a full module.
		rect(xx+(int)xoffset,yy+(int)yoffset,200,142);
		modulename.setPosition(xx+(int)xoffset+85,yy+(int)yoffset+5);
		lagvalselect.setPosition(xx+(int)xoffset+35,yy+(int)yoffset+30);
		lagvallo.setPosition(xx+(int)xoffset+35,yy+(int)yoffset+55);
		lagvalhi.setPosition(xx+(int)xoffset+125,yy+(int)yoffset+55);
		cnxsigin.setPosition(xx+(int)xoffset+25,yy+(int)yoffset+100);
		cnxsigout.setPosition(xx+(int)xoffset+125,yy+(int)yoffset+100);
	}

////////////////////////////////////////////////////////////////////////////////////////////////////

	public void saveme(PrintWriter output){

		// Three fields: lag value, lag lo text, lag hi text.
		float lagval = lagvalselect.getValue();
		output.println(lagval+" "+lagvallo.getText()+" "+lagvalhi.getText());
	}

////////////////////////////////////////////////////////////////////////////////////////////////////

	public void restoreme(String line){

		try{
   			String[] pieces = split(line," ");
			lagvallo.setValue(pieces[1]);
			lagvalhi.setValue(pieces[2]);
       		lagloval = Float.parseFloat(pieces[1]); laghival = Float.parseFloat(pieces[2]);
       		// Range before value, then a 20 ms pause before the single message this restore sends.
       		lagvalselect.setRange(lagloval, laghival); // skip sending new range
			lagvalselect.setValue(Float.parseFloat(pieces[0]));
			Thread.sleep(20);
            String sendstr = "= lag " + lagnum +" setlag "+  lagvalselect.getValue()  + "\n" ;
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
    // inner class Moogvcf---------------------------------------
    class Moogvcf {
        int mvcfnum;  // module number for this instance
        Slider cfreqslider; //cutoff frequency (200 - 700)
        Slider resonslider; // resonance (0 - 1)
        Textfield cfreqlo, cfreqhi;
        float cfreqloval, cfreqhival;
        Textfield resonlo, resonhi;
        float resonloval, resonhival;
        Slider mvcfamp; //main out amp (0 - 2.0)
        Textfield mvcfamplo, mvcfamphi;
        float mvcfamploval, mvcfamphival;
        Button cnxcfreq; //cutoff freq input connector
        Button cnxcreson; //resonance input connector
        Button cnxamp; //amp input connector
        Button cnxsigin; //audio in signal that we operate on
        Button cnxsigout; //signal out
        Textlabel modulename; // banner text
        int xx, yy; //x, y placement of gui

        /**
         * Five tags in construction order: cfreq in, reson in, amp in, sig in, sig out. Filter 0
         * gets 18-22 and filter 1 gets 23-27.
         */
        Moogvcf(int x, int y, int moognum) {
            mvcfnum = moognum;
            xx = x;
            yy = y;

            modulename = cp5.addTextlabel("lo-pass filter" + moognum).setText("lo-pass filter").setColorValue(0xffffff00).setFont(createFont("Helvetica", 15));

            cfreqloval = 200.0f;
            cfreqhival = 700.0f;
            // Cutoff slider from 200 to 700, starting at 500; the cf lo/hi fields below rebuild
            // its range.
            cfreqslider = cp5.addSlider("cfreq_" + mvcfnum).setSize(20, 200).setRange(cfreqloval, cfreqhival ).setSliderMode(1).setValue(500).setLabel("cfreq").setColorLabel(0);
            cfreqslider.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 100) {
                        // Example: '= moogvcf 0 cfreq 500.0\n' on each change.
                        String sendstr = "= moogvcf " + mvcfnum + " cfreq " + cfreqslider.getValue() + "\n";
                        sendscript(sendstr);
                    }
                }
            });
            cfreqlo = cp5.addTextfield("cflo_" + mvcfnum).setSize(40,20).setAutoClear(false).setValue("200").setLabel("cf lo").setColorLabel(0);
            cfreqlo.addCallback(new CallbackListener() {
                public void controlEvent(CallbackEvent theEvent){
                    if(theEvent.getAction() == 100){
                        cfreqloval = Float.parseFloat(cfreqlo.getStringValue());
                        cfreqslider.setRange(cfreqloval,cfreqhival);
                    }
                }
            });
            cfreqhi = cp5.addTextfield("cfhi_" + mvcfnum).setSize(40, 20).setAutoClear(false).setValue("700").setLabel("cf hi").setColorLabel(0);
            cfreqhi.addCallback(new CallbackListener() {
                public void controlEvent(CallbackEvent theEvent){
                    if(theEvent.getAction() == 100){
                        cfreqhival = Float.parseFloat(cfreqhi.getStringValue());
                        cfreqslider.setRange(cfreqloval,cfreqhival);
                    }
                }
            });

            resonloval = 0.0f;
            resonhival = 1.0f;
            // Resonance from 0 to 1, starting at 0.7; unlike the delay's regen fields, these
            // bounds fields apply no clamps.
            resonslider = cp5.addSlider("reson_" + mvcfnum).setSize(20, 200).setRange(resonloval,resonhival).setSliderMode(1).setValue(0.7f).setLabel("reson").setColorLabel(0);
            resonslider.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 100) {
                        String sendstr = "= moogvcf " + mvcfnum + " reson " + resonslider.getValue() + "\n";
                        sendscript(sendstr);
                    }
                }
            });
            resonlo = cp5.addTextfield("reslo_" + mvcfnum).setSize(40, 20).setAutoClear(false).setValue("0.0").setLabel("res lo").setColorLabel(0);
            resonlo.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 100) {
                        resonloval = Float.parseFloat(resonlo.getStringValue());
                        resonslider.setRange(resonloval, resonhival);
                    }
                }
            });
            resonhi = cp5.addTextfield("reshi_" + mvcfnum).setSize(40, 20).setAutoClear(false).setValue("1.0").setLabel("res hi").setColorLabel(0);
            resonhi.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 100) {
                        resonhival = Float.parseFloat(resonhi.getStringValue());
                        resonslider.setRange(resonloval, resonhival);
                    }
                }
            });

            mvcfamploval = 0.0f;
            mvcfamphival = 2.0f;
            // Output amplitude from 0 to 2, starting at 1.5.
            mvcfamp = cp5.addSlider("mamp_" + mvcfnum).setSize(110, 20).setRange(mvcfamploval, mvcfamphival).setSliderMode(1).setValue(1.5f).setLabel(" ").setColorLabel(0);
            mvcfamp.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 100) {
                        float moogamp = mvcfamp.getValue();
                        String sendstr = "= moogvcf " + mvcfnum + " amp " + moogamp + "\n";
                        sendscript(sendstr);
                    }
                }
            });
            mvcfamplo = cp5.addTextfield("mvcfamplo_" + mvcfnum).setSize(30, 20).setAutoClear(false).setValue("0.0").setLabel("amp lo").setColorLabel(0);
            mvcfamplo.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 100) {
                        mvcfamploval = Float.parseFloat(mvcfamplo.getStringValue());
                        mvcfamp.setRange(mvcfamploval, mvcfamphival);
                    }
                }
            });
            mvcfamphi = cp5.addTextfield("mvcfamphi_" + mvcfnum).setSize(30, 20).setAutoClear(false).setValue("2.0").setLabel("amp hi").setColorLabel(0);
            mvcfamphi.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 100) {
                        mvcfamphival = Float.parseFloat(mvcfamphi.getStringValue());
                        mvcfamp.setRange(mvcfamploval, mvcfamphival);
                    }
                }
            });

            // The input ports use the suffixes ' moogvcf n cfreq\n', ' reson\n', ' amp\n' and '
            // sig\n', and all share the usual press, action 6 and action 7 protocol.
            cnxcfreq = cp5.addButton("cfreqin_" + mvcfnum).setSize(50, 50).setColorBackground(color(0, 200, 0)).setValue(curtag++).setLabel("cfreq in").setColorLabel(0);
            cnxcfreq.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 1) {
                        sback = " moogvcf " + mvcfnum + " cfreq\n";
                        modee = (int) cnxcfreq.getValue();
                    }
                    if (theEvent.getAction() == 6) {
                        cnxcfreq.setColorForeground(color(200, 0, 0));
                        modee = (int) cnxcfreq.getValue();
                        // Example: dragging from oscillator 3's output (tag 9) sends '+ oscil 3
                        // moogvcf 0 cfreq\n' and fills cnx[9][18].
                        if (sfront != null && cnx[modul][modee][0] == -1) {
                            //send the string; register the connection
                            String sendstr = sfront + " moogvcf " + mvcfnum + " cfreq\n";
                            sendscript(sendstr);
                            cnx[modul][modee][0] = anchorX;
                            cnx[modul][modee][1] = anchorY;
                            cnx[modul][modee][2] = mouseX - (int) xoffset;
                            cnx[modul][modee][3] = mouseY - (int) yoffset;
                            cnx[modul][modee][4] = random(255);
                            cnx[modul][modee][5] = random(10);
                            cnx[modul][modee][6] = random(255);
                        }
                        sfront = null;
                    }
                    if (theEvent.getAction() == 7) {
                        cnxcfreq.setColorBackground(color(0, 200, 0));
                    }
                }
            });

            // Resonance input; tag 19 on filter 0.
            cnxcreson = cp5.addButton("resonin_" + mvcfnum).setSize(50, 50).setColorBackground(color(0, 200, 0)).setValue(curtag++).setLabel("res in").setColorLabel(0);
            cnxcreson.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 1) {
                        sback = " moogvcf " + mvcfnum + " reson\n";
                        modee = (int) cnxcreson.getValue();
                    }
                    if (theEvent.getAction() == 6) {
                        cnxcreson.setColorForeground(color(200, 0, 0));
                        modee = (int) cnxcreson.getValue();
                        if (sfront != null && cnx[modul][modee][0] == -1) {
                            String sendstr = sfront + " moogvcf " + mvcfnum + " reson\n";
                            sendscript(sendstr);
                            cnx[modul][modee][0] = anchorX;
                            cnx[modul][modee][1] = anchorY;
                            cnx[modul][modee][2] = mouseX - (int) xoffset;
                            cnx[modul][modee][3] = mouseY - (int) yoffset;
                            cnx[modul][modee][4] = random(255);
                            cnx[modul][modee][5] = random(10);
                            cnx[modul][modee][6] = random(255);
                        }
                        sfront = null;
                    }
                    if (theEvent.getAction() == 7) {
                        cnxcreson.setColorBackground(color(0, 200, 0));
                    }
                }
            });

            // Amplitude input; tag 20 on filter 0.
            cnxamp = cp5.addButton("mampin_" + mvcfnum).setSize(50, 50).setColorBackground(color(0, 200, 0)).setValue(curtag++).setLabel("amp in").setColorLabel(0);
            cnxamp.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 1) {
                        sback = " moogvcf " + mvcfnum + " amp\n";
                        modee = (int) cnxamp.getValue();
                    }
                    if (theEvent.getAction() == 6) {
                        cnxamp.setColorForeground(color(200, 0, 0));
                        modee = (int) cnxamp.getValue();
                        if (sfront != null && cnx[modul][modee][0] == -1) {
                            String sendstr = sfront + " moogvcf " + mvcfnum + " amp\n";
                            sendscript(sendstr);
                            cnx[modul][modee][0] = anchorX;
                            cnx[modul][modee][1] = anchorY;
                            cnx[modul][modee][2] = mouseX - (int) xoffset;
                            cnx[modul][modee][3] = mouseY - (int) yoffset;
                            cnx[modul][modee][4] = random(255);
                            cnx[modul][modee][5] = random(10);
                            cnx[modul][modee][6] = random(255);
                        }
                        sfront = null;
                    }
                    if (theEvent.getAction() == 7) {
                        cnxamp.setColorBackground(color(0, 200, 0));
                    }
                }
            });

            // Audio input to be filtered; tag 21 on filter 0.
            cnxsigin = cp5.addButton("msigin_" + mvcfnum).setSize(50, 50).setColorBackground(color(0, 200, 0)).setValue(curtag++).setLabel("sig in").setColorLabel(0);
            cnxsigin.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 1) {
                        sback = " moogvcf " + mvcfnum + " sig\n";
                        modee = (int) cnxsigin.getValue();
                    }
                    if (theEvent.getAction() == 6) {
                        cnxsigin.setColorForeground(color(200, 0, 0));
                        modee = (int) cnxsigin.getValue();
                        if (sfront != null && cnx[modul][modee][0] == -1) {
                            String sendstr = sfront + " moogvcf " + mvcfnum + " sig\n";
                            sendscript(sendstr);
                            cnx[modul][modee][0] = anchorX;
                            cnx[modul][modee][1] = anchorY;
                            cnx[modul][modee][2] = mouseX - (int) xoffset;
                            cnx[modul][modee][3] = mouseY - (int) yoffset;
                            cnx[modul][modee][4] = random(255);
                            cnx[modul][modee][5] = random(10);
                            cnx[modul][modee][6] = random(255);
                        }
                        sfront = null;
                        cnxsigin.setColorForeground(color(200, 0, 0));
                    }
                    if (theEvent.getAction() == 7) {
                        cnxsigin.setColorBackground(color(0, 200, 0));
                    }
                }
            });

            // Output port, tag 22 on filter 0 and tag 27 on filter 1.
            cnxsigout = cp5.addButton("msigout_" + mvcfnum).setSize(50, 50).setColorBackground(color(200, 200, 0)).setValue(curtag++).setLabel("sig out").setColorLabel(0);
            cnxsigout.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 1) {
                        sfront = "+ moogvcf " + mvcfnum + " ";
                        anchorX = mouseX - (int) xoffset;
                        anchorY = mouseY - (int) yoffset;
                        isdrawing = 1;
                        modul = (int) cnxsigout.getValue();
                    }
                    if (theEvent.getAction() == 9) {
                        isdrawing = 0;
                    }
                    // Removes the cable from this output to the input pressed last; nothing is
                    // sent when no input was armed.
                    if (theEvent.getAction() == 6) {
                        sfront = null;
                        if (sback != null) {
                            //send the string; disable the connection in the module array (cnx)
                            String sendstr = "- moogvcf " + mvcfnum + " " + sback;
                            sendscript(sendstr);
                            sback = null;
                            modul = (int) cnxsigout.getValue();
                            cnx[modul][modee][0] = -1;
                        }
                        sback = null;
                        cnxsigout.setColorForeground(color(200, 0, 0));
                    }
                    if (theEvent.getAction() == 7) {
                        cnxsigout.setColorBackground(color(200, 200, 0));
                    }
                }
            });
        }

        public void drawme(){
            fill(100.0f, 100.0f, 200.0f);
            strokeWeight(3.0f);
            stroke(0.0f,0.0f,0.0f);
            // Full-size 200x425 panel; its layout matches the delay's, with cutoff and resonance
            // in place of time and regen.
            rect(xx + (int)xoffset, yy + (int)yoffset, 200, 425);
            modulename.setPosition(xx + (int)xoffset + 55, yy + (int)yoffset + 5);
            cfreqslider.setPosition(xx + (int)xoffset + 55, yy + (int)yoffset + 30);
            cfreqlo.setPosition(xx + (int)xoffset + 10, yy + (int)yoffset + 210);
            cfreqhi.setPosition(xx + (int)xoffset + 10, yy + (int)yoffset + 30);

            resonslider.setPosition(xx + (int)xoffset + 155, yy + (int)yoffset + 30);
            resonlo.setPosition(xx + (int)xoffset + 110, yy + (int)yoffset + 210);
            resonhi.setPosition(xx + (int)xoffset + 110, yy + (int)yoffset + 30);

            mvcfamp.setPosition(xx + (int)xoffset + 45, yy + (int)yoffset + 255);
            mvcfamplo.setPosition(xx + (int)xoffset + 10, yy + (int)yoffset + 255);
            mvcfamphi.setPosition(xx + (int)xoffset + 160, yy + (int)yoffset + 255);

            cnxcfreq.setPosition(xx + (int)xoffset + 10, yy + (int)yoffset + 300);
            cnxcreson.setPosition(xx + (int)xoffset + 75, yy + (int)yoffset + 300);
            cnxamp.setPosition(xx + (int)xoffset + 140, yy + (int)yoffset + 300);            
            cnxsigin.setPosition(xx + (int)xoffset + 25, yy + (int)yoffset + 355);
            cnxsigout.setPosition(xx + (int)xoffset + 125, yy + (int)yoffset + 355);

        }

        public void saveme(PrintWriter output) {
            // Nine fields in the delay's layout: cfreq, cf lo, cf hi, reson, res lo, res hi, amp,
            // amp lo, amp hi.
            output.println(cfreqslider.getValue() + " " + cfreqlo.getText()
                    + " " + cfreqhi.getText() + " " + resonslider.getValue()
                    + " " + resonlo.getText() + " " + resonhi.getText() + " "
                    + mvcfamp.getValue() + " " + mvcfamplo.getText() + " "
                    + mvcfamphi.getText());
        }

        public void restoreme(String line) {
            try{
                // Three parameter groups, each restored range first and sent after a 20 ms pause,
                // plus a final pause: about 80 ms in all.
                String[] pieces = split(line, " ");
                cfreqlo.setValue(pieces[1]);
                cfreqhi.setValue(pieces[2]);
                cfreqloval = Float.parseFloat(pieces[1]); cfreqhival = Float.parseFloat(pieces[2]);
                cfreqslider.setRange(cfreqloval, cfreqhival);
                cfreqslider.setValue(Float.parseFloat(pieces[0]));
                Thread.sleep(20);
                String sendstr = "= moogvcf " + mvcfnum + " cfreq "
                + cfreqslider.getValue() + "\n";
                sendscript(sendstr);
                resonlo.setValue(pieces[4]);
                resonhi.setValue(pieces[5]);
                resonloval = Float.parseFloat(pieces[4]); resonhival = Float.parseFloat(pieces[5]);
                resonslider.setRange(resonloval, resonhival);
                resonslider.setValue(Float.parseFloat(pieces[3]));
                Thread.sleep(20);
                sendstr = "= moogvcf " + mvcfnum + " reson "
                    + resonslider.getValue() + "\n";
                sendscript(sendstr);
                mvcfamplo.setValue(pieces[7]);
                mvcfamphi.setValue(pieces[8]);
                mvcfamploval = Float.parseFloat(pieces[7]); mvcfamphival = Float.parseFloat(pieces[8]);
                mvcfamp.setRange(mvcfamploval, mvcfamphival);
                mvcfamp.setValue(Float.parseFloat(pieces[6]));
                Thread.sleep(20);
                sendstr = "= moogvcf " + mvcfnum + " amp " + mvcfamp.getValue() + "\n";
                sendscript(sendstr);
                Thread.sleep(20);
            }catch(InterruptedException ee){
                ee.printStackTrace();
            }
        }
    }
    // End inner class Moogvcf---------------------------------------

	// inner class Multiply---------------------------------------
	class Multiply {
		/**
		 * Instance number used in controller names and in '= multiply n setmult v' messages.
		 */
		int multiplynum;
		Slider multvalselect;
		Textfield multvallo;
		Textfield multvalhi;
		float multloval, multhival;
		Button cnxsigin, cnxsigout;
		Textlabel modulename;
		int xx, yy;

		/**
		 * Two tags, sig in then sig out; multiplier 0 gets 38 and 39.
		 */
		Multiply(int x, int y, int mn) {
			multiplynum = mn;
			xx = x;
			yy = y;
			modulename = cp5.addTextlabel("multiply" + multiplynum)
					.setText("multiply").setColorValue(0xffffff00).setFont(createFont("Helvetica", 15));
			multloval = 0;
			multhival = 5.0f;
			// Factor range 0 to 5, starting at 1.
			multvalselect = cp5.addSlider("mval_" + multiplynum)
					.setSize(130, 20).setRange(multloval, multhival)
					.setValue(1.0f).setSliderMode(1)
					.setLabel("mult").setColorLabel(0);
			multvalselect.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 100) {
						float multval = multvalselect.getValue();
						// Example: '= multiply 2 setmult 1.0\n'.
						String sendstr = "= multiply " + multiplynum
								+ " setmult " + multval + "\n";
						sendscript(sendstr);
					}
				}
			});
			// str() turns the float bounds into field text, so the fields start as '0.0' and
			// '5.0'.
			multvallo = cp5.addTextfield(
					"mmultvallo_" + multiplynum).setSize(40, 20).setAutoClear(
					false).setValue(str(multloval)).setLabel("mult lo")
					.setColorLabel(0);
			multvallo.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 100) {
						multloval = Float.parseFloat(multvallo.getStringValue());
						multvalselect.setRange(multloval, multhival);
					}
				}
			});
			multvalhi = cp5.addTextfield(
					"mmultvalhi_" + multiplynum).setSize(40, 20).setAutoClear(
					false).setValue(str(multhival)).setLabel("mult hi")
					.setColorLabel(0);
			multvalhi.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 100) {
						multhival = Float.parseFloat(multvalhi.getStringValue());
						multvalselect.setRange(multloval, multhival);
					}
				}
			});
			// Half-height input port with suffix ' multiply n sig\n'.
			cnxsigin = cp5.addButton(
					"multsigin_" + multiplynum).setSize(50, 25)
					.setColorBackground(color(0, 200, 0)).setValue(curtag++)
					.setLabel("sig in").setColorLabel(0);
			cnxsigin.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 1) {
						sback = " multiply " + multiplynum + " " + "sig" + "\n";
						modee = (int) cnxsigin.getValue();
					}
					if (theEvent.getAction() == 6) {
						cnxsigin.setColorForeground(color(200, 0, 0));
						modee = (int) cnxsigin.getValue();
						// Same connect test as the other inputs: a pending drag from modul and an
						// empty slot.
						if ((sfront != null)
								&& (cnx[modul][modee][0] == -1.0f)) {// connecting
																		// logic
							String sendstr = sfront + " multiply "
									+ multiplynum + " " + "sig" + "\n";
							sendscript(sendstr);
							cnx[modul][modee][0] = anchorX;
							cnx[modul][modee][1] = anchorY;
							cnx[modul][modee][2] = mouseX - (int) xoffset;
							cnx[modul][modee][3] = mouseY - (int) yoffset;
							cnx[modul][modee][4] = random(255.0f);
							cnx[modul][modee][5] = random(10.0f);
							cnx[modul][modee][6] = random(255.0f);
						}
						sfront = null;
					}
					if (theEvent.getAction() == 7) {
						cnxsigin.setColorBackground(color(0, 200, 0));
					}

				}
			});
			// Output port; a press sets sfront to '+ multiply n '.
			cnxsigout = cp5.addButton(
					"multsigout_" + multiplynum).setSize(50, 25)
					.setColorBackground(color(200, 200, 0)).setValue(curtag++)
					.setLabel("sig out").setColorLabel(0);
			cnxsigout.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 1) {
						sfront = "+ multiply " + multiplynum + " ";
						anchorX = mouseX - (int) xoffset;
						anchorY = mouseY - (int) yoffset;
						isdrawing = 1;
						modul = (int) cnxsigout.getValue();
					}
					if (theEvent.getAction() == 9) {
						isdrawing = 0;
					}
					if (theEvent.getAction() == 6) {
						sfront = null;
						if (sback != null) {
							String sendstr = "- multiply " + multiplynum + " "
									+ sback;
							sendscript(sendstr);
							sback = null;
							modul = (int) cnxsigout.getValue();
							cnx[modul][modee][0] = -1;
						}
						sback = null;
						cnxsigout.setColorForeground(color(200, 0, 0));
					}
					if (theEvent.getAction() == 7) {
						cnxsigout.setColorBackground(color(200, 200, 0));
					}
				}
			});
		}

		public void drawme() {
			fill(100, 100, 200);
			strokeWeight(3);
			stroke(0, 0, 0);
			// Third-height panel, 200x142.
			rect(xx + (int) xoffset, yy + (int) yoffset, 200,
					142);
			modulename.setPosition(xx + (int) xoffset + 70, yy + (int) yoffset
					+ 5);
			multvalselect.setPosition(xx + (int) xoffset + 35, yy
					+ (int) yoffset + 30);
			multvallo.setPosition(xx + (int) xoffset + 35, yy + (int) yoffset
					+ 55);
			multvalhi.setPosition(xx + (int) xoffset + 125, yy + (int) yoffset
					+ 55);
			cnxsigin.setPosition(xx + (int) xoffset + 25, yy + (int) yoffset
					+ 100);
			cnxsigout.setPosition(xx + (int) xoffset + 125, yy + (int) yoffset
					+ 100);

		}

		public void saveme(PrintWriter output) {
			// Three fields: factor, lo text, hi text.
			output.println(multvalselect.getValue() + " " + multvallo.getText() + " " + multvalhi.getText());		
		}
		public void restoreme(String line) {
			try{
				// Range first, then value, then one message after a 20 ms pause.
				String[] pieces = split(line, " ");
				multvallo.setValue(pieces[1]);
				multvalhi.setValue(pieces[2]);
				multloval = Float.parseFloat(pieces[1]); multhival = Float.parseFloat(pieces[2]);
				multvalselect.setRange(multloval, multhival);
				multvalselect.setValue(Float.parseFloat(pieces[0]));
				Thread.sleep(20);
				String sendstr = "= multiply " + multiplynum + " setmult "
					+ multvalselect.getValue() + "\n";
				sendscript(sendstr);
			}catch(InterruptedException ee){
				ee.printStackTrace();
			}
		}
	}

	// End Multiply---------------------------------------

	// inner class Noise---------------------------------------
	class Noise {
		/**
		 * Instance number; with MOD_NNOISES at 1, only noise 0 exists.
		 */
		int noisenum;
		Slider noiseampselect;
		Textfield noisevallo;
		Textfield noisevalhi;
		float noiseloval, noisehival;
		Button cnxampin, cnxsigout;
		Textlabel modulename;
		int xx, yy;

		/**
		 * Two tags, amp in then sig out: 48 and 49 with the setup order.
		 */
		Noise(int x, int y, int ln) {
			noisenum = ln;
			xx = x;
			yy = y;
			modulename = cp5.addTextlabel("noise" + noisenum)
					.setText("noise").setColorValue(0xffffff00).setFont(createFont("Helvetica", 15));
			noiseloval = 0;
			noisehival = 2.0f;
			// Amplitude from 0 to 2, starting at 1.
			noiseampselect = cp5.addSlider("mnoise_" + noisenum)
					.setSize(130, 20).setRange(noiseloval, noisehival)
					.setValue(1.0f).setSliderMode(1)
					.setLabel("amp").setColorLabel(0);
			noiseampselect.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 100) {
						float noiseval = noiseampselect.getValue();
						// Example: '= noise 0 amp 1.0\n' on each change.
						String sendstr = "= noise " + noisenum + " amp "
								+ noiseval + "\n";
						sendscript(sendstr);
					}
				}
			});
			noisevallo = cp5.addTextfield("noisevallo_" + noisenum)
					.setSize(40, 20).setAutoClear(false)
					.setValue(str(noiseloval)).setLabel("noise lo")
					.setColorLabel(0);
			noisevallo.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 100) {
						noiseloval = Float.parseFloat(noisevallo.getStringValue());
						noiseampselect.setRange(noiseloval, noisehival);
					}
				}
			});
			noisevalhi = cp5.addTextfield("noisevalhi_" + noisenum)
					.setSize(40, 20).setAutoClear(false)
					.setValue(str(noisehival)).setLabel("noise hi")
					.setColorLabel(0);
			noisevalhi.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 100) {
						noisehival = Float.parseFloat(noisevalhi.getStringValue());
						noiseampselect.setRange(noiseloval, noisehival);
					}
				}
			});
			// The port is labelled amp in, but its messages name the parameter sig: a random wired
			// here sends '+ random 0  noise 0 sig\n'.
			cnxampin = cp5.addButton(
					"noiseampin_" + noisenum).setSize(50, 25)
					.setColorBackground(color(0, 200, 0)).setValue(curtag++)
					.setLabel("amp in").setColorLabel(0);
			cnxampin.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 1) {
						sback = " noise " + noisenum + " " + "sig" + "\n";
						modee = (int) cnxampin.getValue();
					}
					if (theEvent.getAction() == 6) {
						cnxampin.setColorForeground(color(200, 0, 0));
						modee = (int) cnxampin.getValue();
						if ((sfront != null)
								&& (cnx[modul][modee][0] == -1.0f)) {// connecting
																		// logic
							String sendstr = sfront + " noise " + noisenum
									+ " " + "sig" + "\n";
							sendscript(sendstr);
							cnx[modul][modee][0] = anchorX;
							cnx[modul][modee][1] = anchorY;
							cnx[modul][modee][2] = mouseX - (int) xoffset;
							cnx[modul][modee][3] = mouseY - (int) yoffset;
							cnx[modul][modee][4] = random(255.0f);
							cnx[modul][modee][5] = random(10.0f);
							cnx[modul][modee][6] = random(255.0f);
						}
						sfront = null;
					}
					if (theEvent.getAction() == 7) {
						cnxampin.setColorBackground(color(0, 200, 0));
					}

				}
			});
			// Output port; a press sets sfront to '+ noise n '.
			cnxsigout = cp5.addButton(
					"noisesigout_" + noisenum).setSize(50, 25)
					.setColorBackground(color(200, 200, 0)).setValue(curtag++)
					.setLabel("sig out").setColorLabel(0);
			cnxsigout.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 1) {
						sfront = "+ noise " + noisenum + " ";
						anchorX = mouseX - (int) xoffset;
						anchorY = mouseY - (int) yoffset;
						isdrawing = 1;
						modul = (int) cnxsigout.getValue();
					}
					if (theEvent.getAction() == 9) {
						isdrawing = 0;
					}
					if (theEvent.getAction() == 6) {
						sfront = null;
						if (sback != null) {
							String sendstr = "- noise " + noisenum + " "
									+ sback;
							sendscript(sendstr);
							sback = null;
							modul = (int) cnxsigout.getValue();
							cnx[modul][modee][0] = -1;
						}
						sback = null;
						cnxsigout.setColorForeground(color(200, 0, 0));
					}
					if (theEvent.getAction() == 7) {
						cnxsigout.setColorBackground(color(200, 200, 0));
					}
				}
			});
		}

		public void drawme() {
			fill(100, 100, 200);
			strokeWeight(3);
			stroke(0, 0, 0);
			// Third-height 200x142 panel.
			rect(xx + (int) xoffset, yy + (int) yoffset, 200,
					142);
			modulename.setPosition(xx + (int) xoffset + 75, yy + (int) yoffset
					+ 5);
			noiseampselect.setPosition(xx + (int) xoffset + 35, yy
					+ (int) yoffset + 30);
			noisevallo.setPosition(xx + (int) xoffset + 35, yy + (int) yoffset
					+ 55);
			noisevalhi.setPosition(xx + (int) xoffset + 125, yy + (int) yoffset
					+ 55);
			cnxampin.setPosition(xx + (int) xoffset + 25, yy + (int) yoffset
					+ 100);
			cnxsigout.setPosition(xx + (int) xoffset + 125, yy + (int) yoffset
					+ 100);

		}

		public void saveme(PrintWriter output) {
			// Three fields: amp, lo text, hi text.
			output.println(noiseampselect.getValue() + " " + noisevallo.getText() + " " + noisevalhi.getText());		
		}
		public void restoreme(String line) {
			try{
				// Range first, then value, then one message after 20 ms.
				String[] pieces = split(line, " ");
				noisevallo.setValue(pieces[1]);
				noisevalhi.setValue(pieces[2]);
				noiseloval = Float.parseFloat(pieces[1]); noisehival = Float.parseFloat(pieces[2]);
				noiseampselect.setRange(noiseloval, noisehival);
				noiseampselect.setValue(Float.parseFloat(pieces[0]));
				Thread.sleep(20);
				String sendstr = "= noise " + noisenum + " amp "
					+ noiseampselect.getValue() + "\n";
				sendscript(sendstr);
			}catch(InterruptedException ee){
				ee.printStackTrace();
			}
		}
	}

	// End Noise---------------------------------------

	class Oscillator {
		/**
		 * Oscillator number used in controller names and in '= oscil n ...' messages.
		 */
		int oscnum;
		Knob freqknob;
		Knob ampknob;
		Textfield freqlo, freqhi;
		float freqloval, freqhival;
		Textfield amplo, amphi;
		float amploval, amphival;
		Slider waveselect;
		Button cnxsig, cnxfreq, cnxamp;
		Textlabel modulename;
		int xx, yy;

		/**
		 * Three tags in construction order: sig out, freq in, amp in. Oscillator k gets 3k to
		 * 3k+2, so oscillator 0's output is tag 0.
		 */
		Oscillator(int x, int y, int onum) {
			oscnum = onum;
			xx = x;
			yy = y;
			modulename = cp5.addTextlabel("oscillator" + onum).setText("oscillator").setColorValue(0xffffff00)
					.setFont(createFont("Helvetica", 15));

			freqloval = 200;
			freqhival = 700;
			// Frequency knob from 200 to 700, starting at 350; the fields below change its range.
			freqknob = cp5.addKnob("freq_" + onum).setRange(freqloval, freqhival).setValue(350).setRadius(50)
					.setDragDirection(0).setLabel("freq");
			freqknob.setColorLabel(0);
			freqknob.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 100) {
						// Example: '= oscil 0 freq 350.0\n' on each knob change.
						String sendstr = "= oscil " + oscnum + " freq " + freqknob.getValue() + "\n";
						sendscript(sendstr);
					}
				}
			});
			freqlo = cp5.addTextfield("freqlo_" + onum).setSize(40, 20).setAutoClear(false).setValue("200")
					.setLabel("freq lo");
			freqlo.setColorLabel(0);
			freqlo.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 100) {
						freqloval = Float.parseFloat(freqlo.getStringValue());
						freqknob.setRange(freqloval, freqhival);
					}
				}
			});
			freqhi = cp5.addTextfield("freqhi_" + onum).setSize(40, 20).setAutoClear(false).setValue("700")
					.setLabel("freq hi");
			freqhi.setColorLabel(0);
			freqhi.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 100) {
						freqhival = Float.parseFloat(freqhi.getStringValue());
						freqknob.setRange(freqloval, freqhival);
					}
				}
			});
			amploval = 0.f;
			amphival = 2.f;
			// Amplitude knob from 0 to 2, starting at 1.
			ampknob = cp5.addKnob("amp_" + onum).setRange(amploval, amphival).setValue(1).setRadius(50)
					.setDragDirection(0).setLabel("amp");
			ampknob.setColorLabel(0);

			ampknob.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 100) {
						String sendstr = "= oscil " + oscnum + " amp " + ampknob.getValue() + "\n";
						sendscript(sendstr);
					}
				}
			});
			amplo = cp5.addTextfield("amplo_" + onum).setSize(40, 20).setAutoClear(false).setValue("0.0")
					.setLabel("amp lo");
			amplo.setColorLabel(0);
			amplo.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 100) {
						amploval = Float.parseFloat(amplo.getStringValue());
						ampknob.setRange(amploval, amphival);
					}
				}
			});
			amphi = cp5.addTextfield("amphi_" + onum).setSize(40, 20).setAutoClear(false).setValue("2.0")
					.setLabel("amp hi");
			amphi.setColorLabel(0);
			amphi.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 100) {
						amphival = Float.parseFloat(amphi.getStringValue());
						ampknob.setRange(amploval, amphival);
					}
				}
			});
			// Waveform selector from 0 to 4 with five tick marks.
			waveselect = cp5.addSlider("wave" + onum).setSize(10, 80).setRange(0, 4).setNumberOfTickMarks(5)
					.setSliderMode(0).setLabel("wave");
			waveselect.setColorLabel(0);
			waveselect.setValue(0);
			waveselect.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					// Listens for action 2 and truncates to int, e.g. '= oscil 1 wave 3\n'.
					if (theEvent.getAction() == 2) {
						int wavenum = (int) waveselect.getValue();
						String sendstr = "= oscil " + oscnum + " wave " + wavenum + "\n";
						sendscript(sendstr);
					}
				}
			});
			// Output port, yellow; it is the first tag this oscillator takes.
			cnxsig = cp5.addButton("sigout_" + onum).setSize(50, 50).setColorBackground(color(200, 200, 0))
					.setValue(curtag++).setLabel("sig out");
			cnxsig.setColorLabel(0);
			// Standard output protocol with sfront '+ oscil n '.
			cnxsig.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 1) {
						sfront = "+ oscil " + oscnum + " ";
						anchorX = mouseX - (int) xoffset;
						anchorY = mouseY - (int) yoffset;
						isdrawing = 1;
						modul = (int) cnxsig.getValue();
					}
					if (theEvent.getAction() == 9) {
						isdrawing = 0;
					}
					if (theEvent.getAction() == 6) {
						sfront = null;
						if (sback != null) {
							String sendstr = "- oscil " + oscnum + " " + sback;
							sendscript(sendstr);
							sback = null;
							modul = (int) cnxsig.getValue();
							cnx[modul][modee][0] = -1.f;
						}
						sback = null;
						cnxsig.setColorForeground(color(200, 0, 0));
					}
					if (theEvent.getAction() == 7) {
						cnxsig.setColorBackground(color(200, 200, 0));
					}
				}
			});
			// Frequency input, suffix ' oscil n freq\n'.
			cnxfreq = cp5.addButton("freqin_" + onum).setSize(50, 50).setColorBackground(color(0, 200, 0))
					.setValue(curtag++).setLabel("freq in");
			cnxfreq.setColorLabel(0);
			cnxfreq.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 1) {
						sback = " oscil " + oscnum + " freq\n";
						modee = (int) cnxfreq.getValue();
					}
					if (theEvent.getAction() == 6) {
						cnxfreq.setColorForeground(color(200, 0, 0));
						modee = (int) cnxfreq.getValue();
						// Example: dragging from oscillator 0's output (tag 0) to oscillator 1's
						// freq input (tag 4) sends '+ oscil 0  oscil 1 freq\n' and fills
						// cnx[0][4].
						if (sfront != null && cnx[modul][modee][0] == -1.f) {
							String sendstr = sfront + " oscil " + oscnum + " freq\n";
							sendscript(sendstr);
							cnx[modul][modee][0] = anchorX;
							cnx[modul][modee][1] = anchorY;
							cnx[modul][modee][2] = mouseX - (int) xoffset;
							cnx[modul][modee][3] = mouseY - (int) yoffset;
							cnx[modul][modee][4] = random(255);
							cnx[modul][modee][5] = random(10);
							cnx[modul][modee][6] = random(255);
						}
						sfront = null;
					}
					if (theEvent.getAction() == 7) {
						cnxfreq.setColorBackground(color(0, 200, 0));
					}
				}
			});
			// Amplitude input, suffix ' oscil n amp\n'.
			cnxamp = cp5.addButton("ampin_" + onum).setSize(50, 50).setColorBackground(color(0, 200, 0))
					.setValue(curtag++).setLabel("amp in");
			cnxamp.setColorLabel(0);
			cnxamp.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 1) {
						sback = " oscil " + oscnum + " amp\n";
						modee = (int) cnxamp.getValue();
					}
					if (theEvent.getAction() == 6) {
						cnxamp.setColorForeground(color(200, 0, 0));
						modee = (int) cnxamp.getValue();
						if (sfront != null && cnx[modul][modee][0] == -1.f) {
							String sendstr = sfront + " oscil " + oscnum + " amp\n";
							sendscript(sendstr);
							cnx[modul][modee][0] = anchorX;
							cnx[modul][modee][1] = anchorY;
							cnx[modul][modee][2] = mouseX - (int) xoffset;
							cnx[modul][modee][3] = mouseY - (int) yoffset;
							cnx[modul][modee][4] = random(255);
							cnx[modul][modee][5] = random(10);
							cnx[modul][modee][6] = random(255);
						}
						sfront = null;
					}
					if (theEvent.getAction() == 7) {
						cnxamp.setColorBackground(color(0, 200, 0));
					}
				}
			});
		}

		public void drawme() {
			fill(100, 100, 200);
			strokeWeight(3);
			stroke(0, 0, 0);
			// Full-size panel; both knobs sit 45 pixels in, with their bounds fields under them.
			rect(xx + (int) xoffset, yy + (int) yoffset, 200, 425);
			modulename.setPosition(xx + (int) xoffset + 65, yy + (int) yoffset + 5);
			freqknob.setPosition(xx + (int) xoffset + 45, yy + (int) yoffset + 25);
			freqlo.setPosition(xx + (int) xoffset + 30, yy + (int) yoffset + 125);
			freqhi.setPosition(xx + (int) xoffset + 125, yy + (int) yoffset + 125);
			ampknob.setPosition(xx + (int) xoffset + 45, yy + (int) yoffset + 160);
			amplo.setPosition(xx + (int) xoffset + 30, yy + (int) yoffset + 260);
			amphi.setPosition(xx + (int) xoffset + 125, yy + (int) yoffset + 260);
			waveselect.setPosition(xx + (int) xoffset + 165, yy + (int) yoffset + 165);
			cnxsig.setPosition(xx + (int) xoffset + 75, yy + (int) yoffset + 355);
			cnxfreq.setPosition(xx + (int) xoffset + 25, yy + (int) yoffset + 300);
			cnxamp.setPosition(xx + (int) xoffset + 125, yy + (int) yoffset + 300);
		}

		public void saveme(PrintWriter output) {
			// Seven fields: freq, freq lo, freq hi, amp, amp lo, amp hi, wave.
			output.println(freqknob.getValue() + " " + freqlo.getText() + " " + freqhi.getText() + " "
					+ ampknob.getValue() + " " + amplo.getText() + " " + amphi.getText() + " " + waveselect.getValue());
		}
		public void restoreme(String line) {
			try {
				// Frequency, then amplitude, then waveform are restored in turn, each message
				// after a 20 ms pause, with one more pause at the end: about 80 ms.
				String pieces[] = split(line, " ");
				freqlo.setValue(pieces[1]);
				freqhi.setValue(pieces[2]);
				freqloval = Float.parseFloat(pieces[1]); freqhival = Float.parseFloat(pieces[2]);
				freqknob.setRange(freqloval, freqhival);
				freqknob.setValue(Float.parseFloat(pieces[0]));
				Thread.sleep(20);
				String sendstr = "= oscil " + oscnum + " freq " + freqknob.getValue() + "\n";
				sendscript(sendstr);
				amplo.setValue(pieces[4]);
				amphi.setValue(pieces[5]);
				
				amploval = Float.parseFloat(pieces[4]); amphival = Float.parseFloat(pieces[5]);
				ampknob.setRange(amploval, amphival);
				ampknob.setValue((Float.parseFloat(pieces[3])));
				Thread.sleep(20);
				sendstr = "= oscil " + oscnum + " amp " + ampknob.getValue() + "\n";
				sendscript(sendstr);
				waveselect.setRange(0.f, 4.f);
				// The waveform range is reset to 0-4 before the saved index is restored.
				waveselect.setValue(Float.parseFloat(pieces[6])); 
				Thread.sleep(20);
				// Sends the slider's float, e.g. '= oscil 0 wave 2.0\n', where the live handler
				// sends '2'.
				sendstr = "= oscil " + oscnum + " wave " + waveselect.getValue() + "\n";
				sendscript(sendstr);

				Thread.sleep(20);

			} catch (InterruptedException ee) {
				ee.printStackTrace();
			}
		}
	}

	/**
	 * Ping source with its own timer: a ping sends the pinger's amplitude to the process and steps
	 * every sequencer linked in its pingcnxes row.
	 */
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
		/**
		 * True while the loop timer runs; seqtime does nothing while it is false.
		 */
		boolean is_pinging=false;
		/**
		 * millis() value at which the next looped ping fires.
		 */
		int targtime;
		/**
		 * Loop period in milliseconds, taken from the time slider.
		 */
		int timestep;
		Textlabel modulename;

		 int xx,yy;
		 //pinger has its own continuous timer

		 Pinger (int x, int y, int pn) {
			 // Builds the time slider and its bounds, the amplitude knob and its bounds, and the
			 // ping and loop buttons, then ping in before ping out, so pinger 0 gets tags 28 and
			 // 29.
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
			 // Loop period range from 0.01 to 5 seconds, starting at 3.
			 timeselect = cp5.addSlider("ptime_"+pingernum)
							.setSize(130,20)
				 			.setRange(pingtimeloval,pingtimehival)
				 			.setValue(3.0f)
							.setSliderMode(1)
							.setLabel("time")
							.setColorLabel(0)
							;
			 // Sends only '= pinger n time v'; a running loop picks up the new period on its own
			 // at its next tick, when seqtime rereads the slider.
			 timeselect.addCallback(new CallbackListener() {
				    public void controlEvent(CallbackEvent theEvent) {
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
		    
			// Amplitude knob from 0 to 3, starting at 2; its value goes out with each ping.
			pingvalknob=cp5.addKnob("ppingamp_"+pingernum)
			.setRange(pingloval,pinghival)
				.setValue(pingval)
				.setRadius(50)
				.setDragDirection(0)
				.setLabel("ping amp")
				.setColorLabel(0)
				;
			// Stores the value only.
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
		    pingbutton=cp5.addButton("pping_"+pingernum)
		     .setSize(30,30)
		     .setColorBackground(color(0,200,0))
		     .setLabel("ping")
		     .setColorLabel(0)
			 ;
		    // A manual ping first steps each linked sequencer, each of which sends its own
		    // frequency and ping lines, and then sends '= pinger n ping v'.
		    pingbutton.addCallback(new CallbackListener() {
				    public void controlEvent(CallbackEvent theEvent) {
				    	if (theEvent.getAction() == 1) {
							// Walks all TOTPINGS columns; only entries equal to 1 call seqping.
							for (int i=0;i<TOTPINGS; i++) {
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
		    loopbutton=cp5.addButton("ploop_"+pingernum)
		     .setSize(30,30)
		     .setColorBackground(color(0,0,0))
		     .setLabel("loop")
		     ;
		    // Turning the loop on sends the time and arms the timer one period ahead; turning it
		    // off only stops the local timer. Neither path sends a loop message.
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
								// Converts seconds to whole milliseconds, e.g. 3.0 to 3000 and
								// 0.0125 to 12.
								timestep=PApplet.parseInt(timeval*1000);
								targtime=millis()+timestep;
				    		}
				    		else {
				    			// Stopping clears is_pinging only; targtime keeps its old value
				    			// until the next start re-arms it.
				    			loopflag=0;
				    			is_pinging=false;
				    			loopbutton.setColorForeground(color(0,0,0));
				    			loopbutton.setColorBackground(color(0,0,0));
				    		}

				    	}
				  }
		    });	 
			    		    
			//local signal input
			pingin=cp5.addButton("ppingin_"+pingernum)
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
							// parseInt of the float button value gives the tag, as the casts in
							// the other modules do.
							modee=PApplet.parseInt(pingin.getValue());							
						}
						if (theEvent.getAction() == 6) {
							pingin.setColorForeground(color(200,0,0));
							modee=PApplet.parseInt(pingin.getValue());
							//add proposed connection unless one of this kind already exists
							if (sfront != null) {						
								if (cnx[modul][modee][0]==-1) {
									String sendstr=sfront+" pinger "+pingernum+"\n";
									sendscript(sendstr);
									cnx[modul][modee][0]=anchorX;
									cnx[modul][modee][1]=anchorY;
									cnx[modul][modee][2]=mouseX-PApplet.parseInt(xoffset);
									cnx[modul][modee][3]=mouseY-PApplet.parseInt(yoffset);
									cnx[modul][modee][4]=random(255);
									cnx[modul][modee][5]=random(10);
									cnx[modul][modee][6]=random(255);
								}		
							}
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
			pingsig=cp5.addButton("penvout_"+pingernum)
		     .setSize(50,50)
		     .setColorBackground(color(200,200,0))
			  .setValue(curtag++)
		     .setLabel("ping out")
		     .setColorLabel(0)
			 ;
		    // Output protocol as elsewhere, plus upkeep of pingcnxes when a sequencer link is
		    // removed.
		    pingsig.addCallback(new CallbackListener() {
				    public void controlEvent(CallbackEvent theEvent) {

				    	if (theEvent.getAction() == 1) {
				    		//grab the proposed connection
				    		curpingcnx=pingernum;	
							// The sfront '+ pinger n ' is what the sequencer's ping-in handler
							// looks for when it records a link.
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
								if (sback != null) {
									// If the armed input was a sequencer's ping in, the link is
									// cleared at column curseqcnx, the sequencer whose ping in saw
									// the last event.
									if (sback.startsWith(" seq ")) pingcnxes[pingernum][curseqcnx]=-1;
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
		  * Called from drawme every frame; returns -1 when not looping and 1 otherwise, a value
		  * draw does not use.
		  */
		 public int seqtime() {
			if (is_pinging==false) {
				return(-1);
			}
			// At most one tick per call. The next target advances from the old target, not from
			// now: with a 3000 ms period, ticks stay on the 3000 ms grid even when a frame arrives
			// late, and after a long stall each frame fires one overdue tick until the target
			// passes millis().
			if (millis()>=targtime) {
				// The period is reread at each tick, so a slider change takes effect from the very
				// next interval.
				timestep=PApplet.parseInt(timeselect.getValue()*1000);
				for (int i=0;i<TOTPINGS; i++) {
					if (pingcnxes[pingernum][i]==1) {
						seqs[i].seqping();
					}
				}
				//recompute next time to ping
				targtime+=timestep;
				// Each tick also sends the pinger's own ping with the current amplitude.
				String sendstr2= "= pinger "+pingernum+" ping "+pingval+"\n";
				sendscript(sendstr2);
				return(1);
			}
			return(1);
		}

		 /**
		  * Draws the panel and, through seqtime, runs the loop timer, so looped pings only happen
		  * while frames are being drawn.
		  */
		 public void drawme() {
			fill(100,100,200);
			strokeWeight(3);
			stroke(0,0,0);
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
		 
		 /**
		  * Writes eight fields (time, time lo, time hi, amplitude, ping lo, ping hi, ping button
		  * state, loop); pinger 0 appends the link table.
		  */
		 public void saveme(PrintWriter output) {
			 //save non-connection info
			output.print(timeselect.getValue()+" "+pingtimelo.getText()+" "+pingtimehi.getText()+" "
					+pingvalknob.getValue()+" "+pinglo.getText()+" "+pinghi.getText()+" "+pingbutton.isOn());
			// The loop flag is written as ' true' or ' false', so it is field 7.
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
					// Pinger 0 writes all MOD_NPINGERS*TOTPINGS = 60 link values, row by row, as
					// fields 8 to 67 of its line.
					for (int j=0;j<TOTPINGS; j++) {
						output.print(" "+pingcnxes[i][j]);
					}
				}
			}
			output.println();
		 }
		 
		 public void restoreme(String line) {
	    	 try {
			    	 // Expects saveme's field order; field 6 is not read.
			    	 String [] pieces = split(line, " "); 
					 pingtimelo.setValue(pieces[1]);
					 pingtimehi.setValue(pieces[2]);
					 pingtimeloval = Float.parseFloat(pieces[1]); pingtimehival = Float.parseFloat(pieces[2]);
					 timeselect.setRange(pingtimeloval, pingtimehival);
					 timeselect.setValue(Float.parseFloat(pieces[0]));
					 Thread.sleep(20);
				  	 String sendstr= "= pinger "+pingernum+" time "+timeselect.getValue()+"\n";
					 sendscript(sendstr);	
					
					 pinglo.setValue(pieces[4]);
					 pinghi.setValue(pieces[5]);
					 pingloval = Float.parseFloat(pieces[4]); pinghival = Float.parseFloat(pieces[5]);
					 pingvalknob.setRange(pingloval, pinghival);
					 pingvalknob.setValue(Float.parseFloat(pieces[3]));
					 pingval=pingvalknob.getValue();
					 // Only pinger 0's line holds the table, and it restores every pinger's row:
					 // pieces[8 + i*20 + j] is pinger i's link to sequencer j, so pieces[28] is
					 // pinger 1's link to sequencer 0.
					 if (pingernum==0) {
						 for (int i=0;i<MOD_NPINGERS; i++) {
						 	for (int j=0;j<TOTPINGS; j++) {
						 		pingcnxes[i][j]=Integer.parseInt(pieces[8+i*TOTPINGS+j]);
						 	}
						 }
					 }

					// A saved loop restarts the timer one period from now and sends the time a
					// second time; otherwise the timer is stopped.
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

	/**
	 * Random module: unlike most modules, its lo and hi fields send their values to the process,
	 * and its ping and loop controls send commands rather than running a local timer.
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

		/**
		 * The bare braces only group the widget setup into scopes for the local listener classes.
		 * Tags go to ping in, then rand out, so random 0 gets 34 and 35.
		 */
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

				// Output bounds 0 to 1; these are parameters sent to the process, not slider
				// limits.
				randloval = 0.0f;
				randhival = 1.0f;

				randlo = cp5.addTextfield("randlo_"+randomnum)
						   .setSize(40,20)
						   .setAutoClear(false)
						   .setValue("0.0")
						   .setLabel("rand lo");
				randlo.setColorLabel(0);
					// Local listener class: on each submit, the parsed bound is sent, e.g. '=
					// random 0 setlo 0.25\n'.
					class lolistener implements CallbackListener {
						public void controlEvent(CallbackEvent theEvent) {
							if (theEvent.getAction() == 100) {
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
					// Same for the upper bound, sent as '= random n sethi v'.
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
				
				// Time slider from 0.01 to 5, starting at 3, with the usual bounds fields.
				timeselect = cp5.addSlider("rptime_"+randomnum)
				   .setSize(130,20)
				   .setRange(pingtimeloval, pingtimehival)
				   .setValue(3.0f)
				   .setSliderMode(1)
				   .setLabel("time");
				 timeselect.setColorLabel(0);

					// Sends each time change as '= random n time v'.
					class TimeListener implements CallbackListener {
						public void controlEvent(CallbackEvent theEvent) {
							if (theEvent.getAction() == 100) {
								float timeval = timeselect.getValue();
								String sendstr = "= random "+randomnum+" time "+timeval+"\n";
								sendscript(sendstr);
							}
						}
					}
				timeselect.addCallback(new TimeListener());
				
				pingtimelo = cp5.addTextfield("rpingtimelo_"+randomnum)
				   .setSize(40,20)
				   .setAutoClear(false)
				   .setValue(String.valueOf(pingtimeloval))
				   .setLabel("time lo");
				 pingtimelo.setColorLabel(0);
					class TimeLoListener implements CallbackListener {
						public void controlEvent(CallbackEvent theEvent) {
							if (theEvent.getAction() == 100) {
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
				// The ping always sends a fixed 0.0 argument: '= random n ping 0.0\n'.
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
					// Turning the loop on sends the current time and pauses 20 ms; both directions
					// then send the flag, e.g. '= random 1 time 3.0\n' followed by '= random 1
					// loop 1\n'.
					class LoopListener implements CallbackListener {
						public void controlEvent(CallbackEvent theEvent) {
							if (theEvent.getAction() == 1) {
								if (loopflag == 0) {
									loopflag = 1;
									loopbutton.setColorForeground(color(255,255,255));
									loopbutton.setColorBackground(color(255,255,255));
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
				// Half-height input port; pingers or sequencers wired here send lines like '+
				// pinger 0  random 1\n'.
				pingin = cp5.addButton("rpingin_"+randomnum)
						.setSize(50,25)
						.setColorBackground(color(0, 200, 0))
						.setValue(curtag++)
						.setLabel("ping in");
				pingin.setColorLabel(0);
				
				class PinginListener implements CallbackListener {
					public void controlEvent(CallbackEvent theEvent) {
						if (theEvent.getAction() == 1) {
							// The suffix names no parameter, as with the envelope's ping in.
							sback = " random "+randomnum+"\n";
							modee = (int) pingin.getValue();
						}
						if (theEvent.getAction() == 6) {
							pingin.setColorForeground(color(200,0,0));
							modee = (int) pingin.getValue();
							if (sfront != null) {
								if (cnx[modul][modee][0] == -1.0f) {
									String sendstr = sfront+" random "+randomnum+"\n";
									sendscript(sendstr);
								    cnx[modul][modee][0] = anchorX;
								    cnx[modul][modee][1] = anchorY;
								    cnx[modul][modee][2] = mouseX-(int)xoffset;
								    cnx[modul][modee][3] = mouseY-(int)yoffset;
								    cnx[modul][modee][4] = random(255.0f);
								    cnx[modul][modee][5] = random(10.0f);
								    cnx[modul][modee][6] = random(255.0f);
								}
								
							}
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
				// Output port labelled rand out; a press sets sfront to '+ random n '.
				cnxsig = cp5.addButton("rsigout_"+randomnum)
						.setSize(50,25)
						.setColorBackground(color(200, 200, 000))
						.setValue(curtag++)
						.setLabel("rand out");
				cnxsig.setColorLabel(0);
				
				// Standard output protocol; action 6 removes the cable to the input pressed last.
				class SigoutListener implements CallbackListener {
					public void controlEvent(CallbackEvent theEvent) {
						if (theEvent.getAction() == 1) {
							sfront = "+ random "+randomnum+" ";
					        anchorX = mouseX-(int)xoffset;
					        anchorY = mouseY-(int)yoffset;
							isdrawing = 1;
							modul = (int) cnxsig.getValue();
						}
						if (theEvent.getAction() == 9) {
							isdrawing = 0;
						}
						if (theEvent.getAction() == 6) {
							sfront = null;
							if(sback != null) {
								String sendstr = "- random "+randomnum+" "+sback;
								sendscript(sendstr);
								sback = null;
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
			// Half-height panel, 200x212.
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
			
			// Seven fields, unlike the slider-first layout of the other modules: rand lo text,
			// rand hi text, time, time lo, time hi, ping button state, loop.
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
			
			// A leading 20 ms pause, then another pause paces each of the four messages: about 100
			// ms in all.
			try {
				Thread.sleep(20);    
			} 
			catch(InterruptedException ee) { 
				ee.printStackTrace();
			}   

			// Field 5, the ping button state, is not read.
			String[] pieces = split(line, " ");
			
			{			
				randlo.setValue(pieces[0]);
				randloval = Float.parseFloat(pieces[0]);
				String sendstr = "= random "+randomnum+" setlo "+randloval+"\n";
				sendscript(sendstr);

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
				pingtimeloval = Float.parseFloat(pieces[3]); pingtimehival = Float.parseFloat(pieces[4]);
				timeselect.setRange(pingtimeloval, pingtimehival);
				timeselect.setValue(Float.parseFloat(pieces[2]));
				// Sends the saved time text parsed again, not the slider's value after setValue.
				sendstr = "= random "+randomnum+" time "+Float.parseFloat(pieces[2])+"\n";
				sendscript(sendstr);

				// The loop state comes from field 6; the flag is sent after a 20 ms pause.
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

/**
 * Twelve-step sequencer: each step sends a frequency and a ping to the process, driven by its own
 * timer, by its ping button, or by pings from linked pingers.
 */
class Seq { // the sequencer

  int seqnum;
  Slider timeslider;
  Textfield timelo;
  Textfield timehi;
  float timeloval;
  float timehival;
  /**
   * Milliseconds between steps while running; set only by the time slider's handler, starting at
   * 200 to match the slider's 0.2.
   */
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
  /**
   * Per-step send switches: a step whose switch is off is consumed without sending anything.
   */
  Toggle sendvals[];
  boolean sendvalstates[];
  /**
   * Per-step switches where on means the step plays; a step whose switch is off is passed over to
   * the next.
   */
  Toggle skipvals[];
  boolean skipvalstates[];
  Textfield freqtexts[];
  /**
   * Step frequencies in Hz after any octave-notation conversion; freqtexts hold what the user
   * typed.
   */
  float freqvals[];
  int NSTEPS = 12;
  /**
   * Index of the next step to play; wraps from 11 back to 0.
   */
  int seqdex = 0;
  /**
   * Step last examined by seqping; drawme outlines its column.
   */
  int curseqdex = 0;
  boolean is_running = false;
  /**
   * millis() at the last timed step.
   */
  int basetime;
  int xx;
  int yy;

  /**
   * Builds the controls, then 12 send, 12 skip and 12 frequency widgets. Ping out, sig out, the
   * two toggles, ping in and all 24 step toggles take tags, 29 in all.
   */
  Seq(int x, int y, int snum) {
    seqnum = snum;
    xx = x;
    yy = y;
    String seqname = "sseq" + seqnum;
    modulename = cp5.addTextlabel(seqname).setText("sequencer").setColorValue(0xffffff00).setFont(createFont("Helvetica",15));

    timeloval = 0.01f;
    timehival = 1.0f;
    timestep = 200;
    String stimednum = "stime" + seqnum;
    // Step time from 0.01 to 1 second, starting at 0.2.
    timeslider = cp5.addSlider(stimednum).setSize(20, 100).setRange(timeloval,timehival).setSliderMode(1).setValue(0.2f).setLabel("time").setColorLabel(0);
    timeslider.addCallback(new CallbackListener() {
      public void controlEvent(CallbackEvent theEvent) {
        if(theEvent.getAction()==100) {
          // Converts to whole milliseconds, e.g. 0.35 to 350; nothing is sent, since stepping is
          // timed here.
          timestep = (int) (timeslider.getValue()*1000.0f);
        }
      }
    });
    String stimeloname = "stimelo_" + seqnum;
    timelo = cp5.addTextfield(stimeloname).setSize(40,20).setAutoClear(false).setValue("0.01").setLabel("time lo").setColorLabel(0);
    timelo.addCallback(new CallbackListener() {
      public void controlEvent(CallbackEvent theEvent) {
        if(theEvent.getAction()==100) {
          timeloval = Float.parseFloat(timelo.getStringValue()); 
          timeslider.setRange(timeloval,timehival);
        }
      }
    });
    String stimehiname = "stimehi_" + seqnum;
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
    pingval = 1.0f;
    String spingvalname = "spingvalslider_" + seqnum;
    // Ping amplitude from 0 to 2, starting at 1, sent with each step.
    pingvalslider = cp5.addSlider(spingvalname).setSize(20, 100).setRange(pingloval,pinghival).setSliderMode(1).setValue(1.0f).setLabel("ping val").setColorLabel(0);
    pingvalslider.addCallback(new CallbackListener() {
      public void controlEvent(CallbackEvent theEvent) {
        if(theEvent.getAction()==100) {
          pingval = pingvalslider.getValue(); 
        }
      }
    });
    String spinloname = "spinglo_" + seqnum;
    pinglo = cp5.addTextfield(spinloname).setSize(40,20).setAutoClear(false).setValue("0.0").setLabel("ping lo").setColorLabel(0);
    pinglo.addCallback(new CallbackListener() {
      public void controlEvent(CallbackEvent theEvent) {
        if(theEvent.getAction()==100) {
          pingloval = Float.parseFloat(pinglo.getStringValue()); 
          // A lower bound below 0.005 becomes 0.005, so typing 0 yields 0.005.
          if (pingloval < 0.005f)
            pingloval = 0.005f;
          pingvalslider.setRange(pingloval,pinghival);
        }
      }
    });
    String spinhiname = "spinghi_" + seqnum;
    pinghi = cp5.addTextfield(spinhiname).setSize(40,20).setAutoClear(false).setValue("2.0").setLabel("ping hi").setColorLabel(0);
    pinghi.addCallback(new CallbackListener() {
      public void controlEvent(CallbackEvent theEvent) {
        if(theEvent.getAction()==100) {
          pinghival = Float.parseFloat(pinghi.getStringValue()); 
          pingvalslider.setRange(pingloval,pinghival);
        }
      }
    });

    String scnxpingoutname = "spingout_" + seqnum;
    // Ping out and sig out both start drags with sfront '+ seq n '; the process receives the same
    // line from either, and only their tags keep their cables apart in cnx.
    cnxpingout = cp5.addButton(scnxpingoutname).setSize(50,50).setColorBackground(color(200,200,0)).setValue(curtag++).setLabel("ping out").setColorLabel(0);
    cnxpingout.addCallback(new CallbackListener() {
      public void controlEvent(CallbackEvent theEvent) {
        if(theEvent.getAction()==1){ 
	  sfront = "+ seq " + seqnum + " ";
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
	    String sendstr = "- seq " + seqnum + " " + sback;
	    sendscript(sendstr);	
	    sback = null;
            modul = (int) cnxpingout.getValue();
            cnx[modul][modee][0] = -1.0f; // mark as a broken connection
          }
	  sback = null;
	  cnxpingout.setColorForeground(color(200,0,0));
        }
        if(theEvent.getAction()==7){
	  cnxpingout.setColorBackground(color(200,200,0));
        }
      }
    });

    String scnxsigoutname = "ssigout_" + seqnum;
    // Signal output; tag 61 on sequencer 0.
    cnxsigout = cp5.addButton(scnxsigoutname).setSize(50,50).setColorBackground(color(200,200,0)).setValue(curtag++).setLabel("sig out").setColorLabel(0);
    cnxsigout.addCallback(new CallbackListener() {
      public void controlEvent(CallbackEvent theEvent) {
        if(theEvent.getAction()==1){ 
	  sfront = "+ seq " + seqnum + " ";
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
	    String sendstr = "- seq " + seqnum + " " + sback;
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

    String sgotogname = "sgotog_" + seqnum;
    // Takes a tag from curtag like a port, though no handler uses it as a cable index.
    gotoggle = cp5.addToggle(sgotogname).setSize(25,25).setValue(curtag++).setLabel("stop/go").setColorLabel(0);
    gotoggle.setState(false);
    gotoggle.setColorActive(color(0,200,0));
    gotoggle.setColorBackground(color(200,0,0));
    gotoggle.setColorForeground(color(200,0,0));
    // Turning it on sets is_running and restarts basetime, so the first timed step comes one
    // period later; turning it off stops stepping.
    gotoggle.addCallback(new CallbackListener() {
       public void controlEvent(CallbackEvent theEvent) {
          if(theEvent.getAction()==100) {
            gotogval = gotoggle.getState(); 
	    if (!gotogval){
              is_running = false;
              gotoggle.setColorBackground(color(200,0,0));
            }else{
              is_running = true;
              basetime = millis();
            }
          }
      }
    }); 

    String srandtogname = "randtog_" + seqnum;
    randtoggle = cp5.addToggle(srandtogname).setSize(25,25).setValue(curtag++).setLabel("randomize").setColorLabel(0);
    randtoggle.setState(false);
    randtoggle.setColorActive(color(0,200,0));
    randtoggle.setColorBackground(color(200,0,0));
    randtoggle.setColorForeground(color(200,0,0));
    // Stores the randomize state that seqping reads on every step.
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

    String sseqpingname = "sping_" + seqnum;
    seqpingbutton = cp5.addButton(sseqpingname).setSize(25,25).setColorBackground(color(0,200,0)).setLabel("ping").setColorLabel(0);
    // Plays one step at once, whatever the timer's state.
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

    String sseqpinginname = "spingin_" + seqnum;
    seqpingin = cp5.addButton(sseqpinginname).setSize(50,25).setColorBackground(color(0,200,0)).setValue(curtag++).setLabel("ping in").setColorLabel(0);
    // Ping-in handler; curseqcnx is set on every event, before the action checks.
    seqpingin.addCallback(new CallbackListener() {
      public void controlEvent(CallbackEvent theEvent) {
        curseqcnx = seqnum;
        if(theEvent.getAction()==1){
          sback = " seq " + seqnum + "\n";
          modee = (int) seqpingin.getValue();
        }
        if(theEvent.getAction()==6){
	  seqpingin.setColorForeground(color(200,0,0));
          modee = (int) seqpingin.getValue();
          if (sfront != null) {  // a drag from an output is in progress
            if (cnx[modul][modee][0] == -1.0f) { // not connected yet
              // Records the link in pingcnxes only for drags started at a pinger's output, using
              // the pinger number saved in curpingcnx: a drag from pinger 2 to sequencer 1 sets
              // pingcnxes[2][1] to 1.
              if (sfront.startsWith("+ pinger ")) pingcnxes[curpingcnx][curseqcnx] = 1;
              String sendstr = sfront + " seq " + seqnum + "\n";	
	      sendscript(sendstr);	
              // remember the line's endpoints and a random colour
              cnx[modul][modee][0] = anchorX;
              cnx[modul][modee][1] = anchorY;
              cnx[modul][modee][2] = mouseX - (int) xoffset;
              cnx[modul][modee][3] = mouseY - (int) yoffset;
              cnx[modul][modee][4] = random(255);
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

    // Every step starts with sending on.
    sendvals = new Toggle[NSTEPS];
    sendvalstates = new boolean[NSTEPS];
    for (int i=0; i<NSTEPS; i++) {
      sendvalstates[i] = true;
      // The name joins the step and sequencer numbers, e.g. step 3 of sequencer 1 is
      // 'ssendvaltog_31'.
      String ssendvaltogname = "ssendvaltog_" + i + seqnum;
      sendvals[i] = cp5.addToggle(ssendvaltogname).setSize(25,25).setValue(curtag++).setLabel("send").setColorLabel(0);
      sendvals[i].setState(true);
      sendvals[i].setColorActive(color(0,200,0));
      sendvals[i].setColorBackground(color(200,0,0));
      sendvals[i].addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if(theEvent.getAction()==100) {
            // Any toggle's change rereads all twelve states rather than only its own.
            for (int i=0; i<NSTEPS; i++) {
              sendvalstates[i] = sendvals[i].getState(); 
            }
	  }
        }
      }); 
    }

    // Every step starts in the on (play) state.
    skipvals = new Toggle[NSTEPS];
    skipvalstates = new boolean[NSTEPS];
    for (int i=0; i<NSTEPS; i++) {
      skipvalstates[i] = true;
      String sskipvaltogname = "sskipvaltog_" + i + seqnum;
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
      // Random starting frequency between 100 and 500 Hz; the field shows it truncated to an int,
      // while freqvals keeps the fraction until a field is submitted.
      freqvals[i] = random(100.0f,500.0f);
      String sfreqtextname = "sfreqtext_" + i + seqnum;
      freqtexts[i] = cp5.addTextfield(sfreqtextname).setSize(40,20).setAutoClear(false).setValue(String.valueOf((int)freqvals[i])).setLabel("freq").setColorLabel(0);
      freqtexts[i].addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          if(theEvent.getAction()==100) {
            // Any edit reparses all NSTEPS fields; a step whose text is not a number keeps its
            // frequency.
            for (int i=0; i<NSTEPS; i++) {
              try {
                freqvals[i] = Float.parseFloat(freqtexts[i].getText()); 
              } catch (NumberFormatException e) {
                continue;
              }
              // Values under 15 count as octave.semitone: the whole part is the octave and each
              // 0.01 of the fraction is one semitone. 8.00 gives 1.0219749 * 2^8 = 261.63 Hz, and
              // 8.06 gives 1.0219749 * 2^8.5 = 370.0 Hz. Conversion always starts from the text,
              // so repeated submits do not compound it.
              if (freqvals[i] < 15.0f) { // do pitch conversion
		int octave = (int) freqvals[i];
		float semitone = 8.333333f * (freqvals[i] - octave);
                freqvals[i] = 1.0219749f * pow(2.0f, octave + semitone);
              }
            }
	  }
        }
      }); 
    }

  }

  /**
   * Called from drawme every frame; returns -1 when stopped and 1 otherwise, a result draw does
   * not use.
   */
  public int seqtime() {
    if (!is_running)
      return -1;

    // Steps once the elapsed time exceeds timestep, then restarts the clock from now, so lateness
    // carries over: with 200 ms steps and a frame at 216 ms, the next step comes after 416 ms.
    if (millis() - basetime > timestep) {
      seqping();
      basetime =  millis();
    }
    return 1;
  }

  /**
   * Plays the step at seqdex, or the next step whose skip toggle is on, and leaves seqdex one past
   * the step it handled.
   */
  public void seqping() {
    // Randomize replaces the index with a random step from 0 to 11 before the skip search.
    if (randtogval) {
      seqdex = (int) random(0.0f, NSTEPS);
    }
    curseqdex = seqdex;
    // Bounds the search so that a sequencer with every step off still returns.
    int preventloop = 0;
    while (true) { 
      // curseqdex and seqdex start equal and advance together, so inside this loop they always
      // name the same step.
      if (skipvalstates[curseqdex]) { 
        if (sendvalstates[curseqdex]) {
          // Example: '= seq 0 freq 261.63\n', then after 20 ms '= seq 0 ping 1.0\n'.
          String sendstr1 = "= seq " + seqnum + " freq " + freqvals[seqdex] + "\n";
          sendscript(sendstr1);	
          // The 20 ms pause runs on the calling thread, which is the drawing thread for timed
          // steps and for pings from a pinger's loop.
          try{ Thread.sleep(20L); }
          catch(InterruptedException ee){ee.printStackTrace();}
          String sendstr2 = "= seq " + seqnum + " ping " + pingval + "\n";
          sendscript(sendstr2);	
        }
        // Advances past the played step; a step with sending off is passed the same way, without
        // any message.
        if (++seqdex >= NSTEPS)
          seqdex = 0;
        break; 
      }else { // skip the index
        if (++curseqdex >= NSTEPS)
          curseqdex = 0;
        if (++seqdex >= NSTEPS)
          seqdex = 0;
        // The check reads the old count, so a full search takes 13 advances: with every step off
        // and seqdex at 4, the call ends with seqdex at 5, having sent nothing.
        if (preventloop++ >= NSTEPS)
	  break;
      }
    }
  }


  public void drawme() {
    fill(100,100,200); strokeWeight(3); stroke(0,0,0);
    // Sequencer panels are 1000x212.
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
       // Step columns are 55 pixels apart: step 0 at +310 and step 11 at +915 from the panel's
       // left edge.
       sendvals[i].setPosition(xx+(int)xoffset+250+5+(i+1)*55,yy+(int)yoffset+30);
       skipvals[i].setPosition(xx+(int)xoffset+250+5+(i+1)*55,yy+(int)yoffset+90);
       freqtexts[i].setPosition(xx+(int)xoffset+250+5+(i+1)*55,yy+(int)yoffset+150);
       // Outlines the step last examined by seqping in light gray.
       if (i == curseqdex) { 
         stroke(200,200,200); 
         rect(xx+(int)xoffset+250+5+(i+1)*55-3,yy+(int)yoffset+30-3,30,30);
       }
    }
    
    // Runs the step timer after the panel is drawn.
    seqtime();
  }
  /**
   * Writes 44 fields: time, time lo, time hi, ping value, ping lo, ping hi, go, randomize, then 12
   * send states (8-19), 12 skip states (20-31) and 12 frequencies (32-43).
   */
  public void saveme(PrintWriter output) {
    output.print(timeslider.getValue()+" "+timelo.getText()+" "+timehi.getText()+" "+pingvalslider.getValue()+" "+pinglo.getText()+" "+pinghi.getText()+" "+gotoggle.getState()+" "+randtoggle.getState());
    for (int i = 0; i < NSTEPS; i++) output.print(" "+sendvalstates[i]);
    for (int i = 0; i < NSTEPS; i++) output.print(" "+skipvalstates[i]);
    // A frequency text that is not a number is saved as the frequency its step plays.
    for (int i = 0; i < NSTEPS; i++) output.print(" "+parseFloat(freqtexts[i].getText(), freqvals[i]));
    output.println();
  }
  /**
   * Restores widgets and local state only: no message is sent and there are no pauses.
   */
  public void restoreme(String line) {
    String pieces[] = split(line," ");
    timelo.setValue(pieces[1]);
    timehi.setValue(pieces[2]);
    timeloval = Float.parseFloat(pieces[1]); timehival = Float.parseFloat(pieces[2]);
    timeslider.setRange(timeloval, timehival);
    timeslider.setValue(Float.parseFloat(pieces[0]));
    pinglo.setValue(pieces[4]);
    pinghi.setValue(pieces[5]);
    pingloval = Float.parseFloat(pieces[4]); pinghival = Float.parseFloat(pieces[5]);
    pingvalslider.setRange(pingloval, pinghival);
    pingvalslider.setValue(Float.parseFloat(pieces[3]));
    // The go and randomize states are set on the toggles; is_running and randtogval change only
    // through the toggle callbacks.
    gotoggle.setState(Boolean.parseBoolean(pieces[6]));
    randtoggle.setState(Boolean.parseBoolean(pieces[7]));
    for (int i = 0; i < NSTEPS; i++) { 
      // Send states occupy fields 8 to 19, and skip states fields 20 to 31.
      sendvalstates[i] = Boolean.parseBoolean(pieces[i+8]); 
      sendvals[i].setState(sendvalstates[i]);
    }
    for (int i = 0; i < NSTEPS; i++) { 
      skipvalstates[i] = Boolean.parseBoolean(pieces[i+8+NSTEPS]); 
      skipvals[i].setState(skipvalstates[i]);
    }
    for (int i = 0; i < NSTEPS; i++) {
      // Frequencies occupy fields 32 to 43 and are parsed without a fallback, unlike in the text
      // handler.
      freqvals[i] = Float.parseFloat(pieces[i+8+NSTEPS*2]);
      // The field shows the saved number before conversion, e.g. '8.06', so later submits
      // reconvert from the same notation.
      freqtexts[i].setValue(str(freqvals[i]));
      // values below 15 are octave.semitone notation, converted to a frequency
      if (freqvals[i] < 15) { 
        int octave = (int)freqvals[i];
        // (float)100/12 is 8.333333, the same factor the text handler uses.
        float semitone = (float)100/12 * (freqvals[i] - octave);
        freqvals[i] = pow(2, (octave+semitone)) * 1.0219749f;
      }  
    }        
  }
}

  /**
   * Final output stage: an amplitude knob and two inputs, with no output port.
   */
  class Sigout {
    Button sigin, cnxamp;

    Knob ampknob;
    Textfield amplo, amphi; float amploval, amphival;
    Textlabel modulename;
    int xx, yy;
    /**
     * Single instance, so its controller names carry no number; cnxamp takes tag 118 and sigin
     * takes 119.
     */
    Sigout(int x, int y) {                              // sigout events
      xx = x; yy = y;
      modulename = cp5.addTextlabel("sigoutput")
        .setText("signal output")
        .setColorValue(0xffffff00)
        .setFont(createFont("Helvetica", 15));
      amploval = 0.0f; amphival = 2.0f;
      // Output amplitude from 0 to 2, starting at 1.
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
          if(theEvent.getAction()==100) {
            // Always addresses instance 0: '= sigout 0 amp 1.0\n'.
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


      cnxamp = cp5.addButton("sigampin")
        .setSize(50, 50)
          .setColorBackground(color(0,200,0))
            .setValue(curtag++)
                .setLabel("amp in")
                   ;
      cnxamp.setColorLabel(0);
      cnxamp.addCallback(new CallbackListener() {
        public void controlEvent(CallbackEvent theEvent) {
          // Suffix ' sigout 0 amp\n'; a cable from the noise gives '+ noise 0  sigout 0 amp\n'.
          if(theEvent.getAction()==1) {
            sback = " sigout 0 amp\n";
            modee = (int)cnxamp.getValue();
          }
          if(theEvent.getAction()==6) {
            cnxamp.setColorForeground(color(200,0,0));
            modee = (int)cnxamp.getValue();
            if (sfront != null) {
              if (cnx[modul][modee][0] == -1) {
                String sendstr = sfront+" sigout 0 amp\n";
                sendscript(sendstr);
                cnx[modul][modee][0] = anchorX;
                cnx[modul][modee][1] = anchorY;
                cnx[modul][modee][2] = mouseX-(int)xoffset;
                cnx[modul][modee][3] = mouseY-(int)yoffset;
                cnx[modul][modee][4] = random(255);
                // This input draws its green component from 0-255, where the other inputs use
                // 0-10.
                cnx[modul][modee][5] = random(255);
                cnx[modul][modee][6] = random(255);
              }
            }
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
            // Suffix ' sigout 0 sig\n'; tag 119.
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
                cnx[modul][modee][0] = anchorX;
                cnx[modul][modee][1] = anchorY;
                cnx[modul][modee][2] = mouseX-(int)xoffset;
                cnx[modul][modee][3] = mouseY-(int)yoffset;
                cnx[modul][modee][4] = random(255);
                cnx[modul][modee][5] = random(10);
                cnx[modul][modee][6] = random(255);
              }
            }
            sfront = null;
          }
          if(theEvent.getAction()==7) { sigin.setColorBackground(color(0,200,0)); }
        }
      }
      );
    }
    public void drawme() {
      fill(100,100,200); strokeWeight(3); stroke(0,0,0);
      // Full-size 200x425 panel at x 1000, y 425.
      rect(xx+(int)xoffset,yy+(int)yoffset, 200, 425);
      modulename.setPosition(xx+(int)xoffset+50,yy+(int)yoffset+5);
      ampknob.setPosition(xx+(int)xoffset+45,yy+(int)yoffset+150);
      amplo.setPosition(xx+(int)xoffset+30,yy+(int)yoffset+250);
      amphi.setPosition(xx+(int)xoffset+125,yy+(int)yoffset+250);
      cnxamp.setPosition(xx+(int)xoffset+75,yy+(int)yoffset+300);
      sigin.setPosition(xx+(int)xoffset+75,yy+(int)yoffset+355);
    }
    public void saveme(PrintWriter output) {
      // Three fields: amp, amp lo text, amp hi text.
      output.println(ampknob.getValue()+" "+amplo.getText()+" "+amphi.getText());  
    }
    public void restoreme(String line) {
      try {
        // Range first, value second, then one message after 20 ms.
        String pieces[] = split(line," ");
        amplo.setValue(pieces[1]);
        amphi.setValue(pieces[2]);
        amploval = Float.parseFloat(pieces[1]); amphival = Float.parseFloat(pieces[2]);
        ampknob.setRange(amploval, amphival);
        ampknob.setValue(Float.parseFloat(pieces[0]));
        Thread.sleep(20);  // pause the program for a while
        String sendstr = "= sigout 0 amp "+ampknob.getValue()+"\n";
        sendscript(sendstr);
      } catch (InterruptedException ee) {
        ee.printStackTrace();
      }
    }
  }

  /**
   * Writes a patch as marker-separated sections: the script log up to ENDSCRIPT, the cable slots
   * up to ENDCNX, then one line per module for each type in a fixed order. inputfileSelected reads
   * the sections in the same order, so the two methods must change together.
   */
  public void outputfileSelected(File selection) {
    // selectOutput passes null when the dialog is closed without a choice.
    if (selection == null) {
      println("Window was closed or the user hit cancel.");
    } else {
      String savefile = selection.getAbsolutePath();
      PrintWriter output  = createWriter(savefile);      
      
      // write out the scripts 
      for (int i = 0; i < cursavescript; i++) {
         // print, not println: each logged line already ends in '\n' as its handler built it.
         output.print(savescript[i].scriptline);
      }
      output.println("ENDSCRIPT");
      
      // write out the connectors
      for (int i = 0; i < NUMCONNECTORS; i++) {
        for (int j = 0; j < NUMCONNECTORS; j++) {
          // Only used slots are written, e.g. '0 4 95.0 360.0 290.0 310.0 200.6 3.2 81.0' for a
          // cable from tag 0 to tag 4.
          if (cnx[i][j][0] != -1) {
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
      // ENDSIGOUT is written, but the loader reads the sigout line without checking for it.
      output.println("ENDSIGOUT");
      
      // Flush, then close; createWriter buffers its output.
      output.flush(); // Write the remaining data
      output.close(); // Finish the file

    }
  }
  
  
  /**
   * Loads a patch written by outputfileSelected: clears the log and the cable table, replays the
   * script lines to the process, restores the cable slots, then hands each module line to its
   * restoreme in section order.
   */
  public void inputfileSelected(File selection) {
    if (selection == null) {
      println("Window was closed or the user hit cancel.");
    } else {
      println("User selected " + selection.getAbsolutePath());
      String restorefile = selection.getAbsolutePath();
      // createReader opens the file for buffered reading.
      BufferedReader reader = createReader(restorefile);
      String line = null;
      
      // The log is rebuilt from scratch because the replayed lines pass through sendscript and are
      // logged again.
      cursavescript = 0;             // reset the saved scripts
      savescript = new scripty[TOTSCRIPTLINES];
      for (int i = 0; i < TOTSCRIPTLINES; i++) {
        savescript[i] = new scripty();
      }      
      
       // reset all the connectors
      for (int i = 0; i < NUMCONNECTORS; i++) {
        for (int j = 0; j < NUMCONNECTORS; j++) {
          // Every slot is freed before the saved cables are read, so cables from the previous
          // patch do not stay on screen.
          cnx[i][j][0] = -1;
        }
      }
      
      try {
        // Restore the saved scripts, pausing before each line
        while ((line = reader.readLine()) != null) {
          // Lines up to ENDSCRIPT are replayed with '\n' restored, each after a 20 ms pause: a
          // 50-line script takes about a second.
          if (!line.startsWith("ENDSCRIPT")) {          
            try {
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
            // Stops at the marker; the next loop continues from the following line.
            break;
          }
        }
        
        // Restore the connectors
        while ((line = reader.readLine()) != null) {
          if (!line.startsWith("ENDCNX")) {
            // Each cable line is 'i j' followed by seven floats; element 0 of the restored slot
            // marks it as used.
            String pieces[] = split(line," ");
            int ii = Integer.parseInt(pieces[0]);
            int jj = Integer.parseInt(pieces[1]);
            for (int k = 0; k < 7; k++) {
              cnx[ii][jj][k] = Float.parseFloat(pieces[k+2]);
            }
          } else {
            break;
          }
        }

        // Restore the oscillators
        int moddex = 0;
        // Each module section restores modules in order: the k-th line goes to module k, and
        // moddex restarts at 0 for the next section. A section with more lines than modules throws
        // ArrayIndexOutOfBoundsException.
        while ((line = reader.readLine()) != null) {
          if (!line.startsWith("ENDOSCILLATORS")) {          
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
        // Pinger 0's line comes first and restores the whole pingcnxes table.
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
        // The sigout section is a single line read directly; the ENDSIGOUT marker after it is
        // never read.
        sss.restoreme(line);

        reader.close();
      } catch (IOException e) {
        // Only read errors are caught; a malformed number throws NumberFormatException out of this
        // method.
        e.printStackTrace();
      }
      
      
    }
  } 
  
  
  /**
   * Window size and smoothing go in settings(), which Processing calls before setup.
   */
  public void settings() {
    // Initial size 1100x800; at this size the pan limits in draw come to 700 in each direction.
    size(1100, 800); 
    smooth();
  }
  
  
  /**
   * Entry point: starts the sketch through PApplet.main with its class name plus any extra
   * arguments.
   */
  static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "beta0" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
