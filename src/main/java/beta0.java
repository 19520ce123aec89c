import controlP5.Button;
import controlP5.ControlFont;
import controlP5.ControlP5;
import controlP5.Slider;
import controlP5.Textfield;
import controlP5.Textlabel;
import java.io.File;

import netP5.NetAddress;

import oscP5.OscMessage;
import oscP5.OscP5;

import processing.core.PApplet;
import processing.core.PFont;

public class beta0 extends PApplet {
  OscP5 oscP5;
  NetAddress MODULAR;		// rtcmix process ID will be 0, instrument number 9999+
  scripty[] savescript;
  class scripty {
    String scriptline;
  }
  int TOTSCRIPTLINES = 1000;
  int cursavescript = 0;
  
  public void sendscript( String thescript ) {
	OscMessage myMessage = new OscMessage("/modular");
	myMessage.add( thescript );  /* add an osc argument to the osc message */
	oscP5.send(myMessage, MODULAR);
	// Lines starting with "=" are sent but never saved. Every other line fills the next savescript
	// slot, so cursavescript must stay below TOTSCRIPTLINES (1000).
	if( !thescript.startsWith("=")) {
	  savescript[cursavescript++].scriptline = thescript;   
	}
  }
    
  /*
   * connector structure is:
   *  cnx[ i ][ j ][ 0:x0, 1:y0, 2:x1, 3:y1, 4:Rval, 5:Gval, 6:Bval ]
   *  an entry whose x0 is -1 is unused
   */
  int NUMCONNECTORS = 200;
  /**
   * Entries are stored in unscrolled patch coordinates; draw adds xoffset and yoffset when it
   * paints them.
   */
  float [ ][ ][ ] cnx = new float [ NUMCONNECTORS ][ NUMCONNECTORS ][ 7 ];
  int curtag = 0;
  
  ControlP5 cp5;

  int modul, modee;
  String sfront;
  String sback;

  int isdrawing = 0;
  int anchorX, anchorY;

  float xoffset, yoffset;
  
  Oscillator [ ] oo;
  int MOD_NOSCILLATORS = 4;
  
  Env [ ] ee;
  int MOD_NENVS = 3;
  
  Moogvcf [ ] mm;
  int MOD_NMOOGVCFS = 2;
  
  Pinger [ ] pp;
  int MOD_NPINGERS = 3;
  int TOTPINGS=20;
  int pingcnxes[][] = new int[MOD_NPINGERS][TOTPINGS];
  int curpingcnx;
  int curseqcnx;
  
  Random [ ] rr;
  int MOD_NRANDOMS = 2;
  
  Multiply [ ] mults;
  int MOD_NMULTIPLYS = 3;
  
  Lag [ ] lags;
  int MOD_NLAGS = 2;
  
  Noise [ ] noises;
  int MOD_NNOISES = 1;
  
  Delay [ ] delays;
  int MOD_NDELAYS = 2;
  
  Seq [ ] seqs;
  int MOD_NSEQS = 2;

  Sigout sss;
  
  public void setup() {
    String lstring = this.dataPath("") + "/goRTcmix";
    launch( lstring );
    
    surface.setResizable( true );
    
    background( 100, 100, 200 );

    noStroke();

    xoffset=0;
    yoffset=0;

    // Marks every connector unused (x0 = -1) so draw skips it until a cable is stored.
    for( int i=0; i<NUMCONNECTORS; i++) {
      for( int j=0; j<NUMCONNECTORS; j++) {
        cnx[i][j][0]=-1;
      }
    }
    sfront=null;
    sback=null;
    
    cp5 = new ControlP5(this);
 
    // change the default font to Helvetica
    PFont p = createFont("Helvetica", 10);
    ControlFont font = new ControlFont(p);
    cp5.setFont(font);

    // Modules sit on a 200 x 425 grid. For example, Moogvcf 1 lands at x = 200 + 600 = 800, y =
    // 425.
    int m_width=200;
    int m_height=425;
    int m_halfheight=213;
    int m_thirdheight=142;

    oo = new Oscillator[ MOD_NOSCILLATORS ];
    
    for( int i=0; i<MOD_NOSCILLATORS; i++ ) {
      oo[i] = new Oscillator( i*m_width, 0, i );
    }
  
    ee = new Env[ MOD_NENVS ];
  
    for( int i=0; i<MOD_NENVS; i++ ) {
      ee[i] = new Env(i*m_width, m_height, i );
    }

    mm = new Moogvcf[ MOD_NMOOGVCFS ];
  
    for( int i=0; i<MOD_NMOOGVCFS; i++ ) {
      mm[i] = new Moogvcf(i*m_width + 3*m_width, m_height, i );
    }
    
    pp = new Pinger[ MOD_NPINGERS ];
  
    for( int i=0; i<MOD_NPINGERS; i++ ) {
      pp[i] = new Pinger(i*m_width+4*m_width, 0, i );
    }
  
      rr = new Random[ MOD_NRANDOMS ];
  
    for( int i=0; i<MOD_NRANDOMS; i++ ) {
      rr[i] = new Random(6*m_width, i*(m_halfheight)+m_height, i );
    }
 
    mults = new Multiply[ MOD_NMULTIPLYS ];
  
    mults[0] = new Multiply(7*m_width, 0, 0 );
    mults[1] = new Multiply(7*m_width, m_height, 1 );
    mults[2] = new Multiply(7*m_width, m_height+m_thirdheight, 2 );

    lags = new Lag[ MOD_NLAGS ];
    
    for( int i=0; i<MOD_NLAGS; i++ ) {
      // Lag 0 sits at y = 142, and Lag 1 sits at y = 2*142 + 425 = 709.
      lags[i] = new Lag(7*m_width, (i+1)*m_thirdheight+(i*m_height), i );
    }

    noises = new Noise[ MOD_NNOISES ];
     
    for( int i=0; i<MOD_NNOISES; i++ ) {
      noises[i] = new Noise(7*m_width, 2*m_thirdheight, i );
    }

    delays = new Delay[ MOD_NDELAYS ];
     
    for( int i=0; i<MOD_NDELAYS; i++ ) {
      delays[i] = new Delay(i*m_width, 2*m_height, i );
    }

    seqs = new Seq[ MOD_NSEQS ];
     
    for( int i=0; i<MOD_NSEQS; i++ ) {
      seqs[i] = new Seq(2*m_width, i*m_halfheight+2*m_height, i);
    }

    sss = new Sigout( 5*m_width, m_height );
    
    savescript = new scripty[TOTSCRIPTLINES];
    // Every slot is pre-filled so sendscript can assign scriptline without a null check.
    for( int i=0; i<TOTSCRIPTLINES; i++) {
      savescript[i] = new scripty();
    }
    
    // Replies are received on port 7778, and messages go to port 7777 on the same host.
    oscP5 = new OscP5(this,7778);
    
    MODULAR = new NetAddress("127.0.0.1",7777);

    /* create a new osc message object */
    OscMessage myMessage = new OscMessage("/RTcmix/ScoreCommands");

    String loadmsg = "load(\"" + this.dataPath("") +"/libMODULAR.so" +"\")";
    
    // Sets a sample rate of 44100 with 2 channels, loads the library from the data folder, then
    // starts MODULAR(0, 9999).
    String myscore="rtsetparams(44100, 2) reset(44100) " + loadmsg + " MODULAR(0, 9999)";
    
    myMessage.add( myscore );  /* add an osc argument to the osc message */
  
    /* send the message */
    oscP5.send(myMessage, MODULAR);
  }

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
    
    int casewidth = 1400;
    // The view scrolls 15 px per frame while the mouse is outside the window. With a 1000 px wide
    // window, widthbound is 1400 - 1000 + 400 = 800, so xoffset stays within -800..200.
    int widthbound = casewidth - width + 400;
    if( mouseX > width) xoffset-=15;
    if( mouseX < 0   ) xoffset+=15;
    if( xoffset > 200 ) xoffset=200;
    if( xoffset < -widthbound ) xoffset=-widthbound;
    
    int caseheight = 800;
    // With an 800 px tall window, heightbound is 800 - 800 + 700 = 700, so yoffset stays within
    // -700..200.
    int heightbound = caseheight - height + 700;
    if( mouseY > height) yoffset-=15;
    if( mouseY < 0   ) yoffset+=15;
    if( yoffset > 200 ) yoffset=200;
    if( yoffset < -heightbound ) yoffset=-heightbound;
         
    if( isdrawing == 1 ) {
      strokeWeight( 4.0f );   // Thicker
      stroke( 200,0,0 );
      
      // The anchor is shifted by the scroll offset, but the mouse end is already in screen
      // coordinates.
      float x0=anchorX+xoffset;
      float y0=anchorY+yoffset;
      float x1=mouseX;    
      float y1=mouseY;    
      // Processing's curve() uses the outer two points as control points. Placing them 30 px up
      // and left of each end gives the cable its bend.
      curve( x0-30, y0-30, x0, y0, x1, y1, x1-30, y1-30 );   
    }

    for( int i=0; i<NUMCONNECTORS; i++) {
      for( int j=0; j<NUMCONNECTORS; j++) {
        if( (int)cnx[i][j][0] != -1 ) {
          strokeWeight( 4.0f );   // Thicker
          stroke( (int)cnx[i][j][4], (int)cnx[i][j][5], (int)cnx[i][j][6] );
          float x0=cnx[i][j][0]+xoffset;
          float y0=cnx[i][j][1]+yoffset;
          float x1=cnx[i][j][2]+xoffset;
          float y1=cnx[i][j][3]+yoffset;
          curve( x0-30, y0-30, x0, y0, x1, y1, x1-30, y1-30 );   
        }
      }
    }
  }
  
  public void keyPressed() {
    if( key == TAB ) {
      // Cancels any cable being drawn and scrolls back to the origin.
      isdrawing=0;
      xoffset=0;
      yoffset=0;
    }
    if( key == 's' ) {
      selectOutput("Select a file to write to:", "outputfileSelected");
    }
    // The "r" message is saved like any other script line.
    if( key == 'r' ) {    
      String sendstr = "r";
      sendscript(sendstr);
      try {
        // The pauses run 20 ms on each side of loading default.txt. If the thread is interrupted,
        // only the trace is printed, and the file chooser still opens.
        Thread.sleep(20);
      File defaultpatch = new File( this.dataPath("default.txt"));
      inputfileSelected(defaultpatch);
          Thread.sleep(20);
      } catch( InterruptedException ee ) {
        ee.printStackTrace();
      }
      selectInput("Select a file to process:", "inputfileSelected");
    }
  }
  
  /*
   * Delay
   */
  class Delay { 
    int delnum;
    Slider deltimeslider;
    Slider regenslider;
    Textfield deltimelo;
    Textfield deltimehi;
    float deltimeloval;
    float deltimehival;
    Textfield regenlo;
    Textfield regenhi;
    float regenloval;
    float regenhival;
    Slider delamp;
    Textfield delamplo;
    Textfield delamphi;
    float delamploval;
    float delamphival;

    /*
     * Delay Control
     */
    Button cnxdeltime;
    Button cnxregen;
    Button cnxamp;
    Button cnxsigin;
    Button cnxsigout;
    Textlabel modulename;
    
    int xx,yy;
  }

}
