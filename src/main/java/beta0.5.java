import controlP5.Button;
import controlP5.CallbackEvent;
import controlP5.CallbackListener;
import controlP5.ControlP5;
import controlP5.Slider;
import controlP5.Textfield;
import controlP5.Textlabel;

import processing.core.PApplet;

public class beta0 extends PApplet {

    //connections: cnx[out tag][in tag] holds {x0, y0, x1, y1, r, g, b}
    //'x0,y0' is where the drag started, 'x1,y1' where it ended, 'r,g,b' is the line color on the gui
    float cnx[][][] = new float[NUMCONNECTORS][NUMCONNECTORS][7];
    //cnx[][][0] works as flag; if it is -1, then no connection exists
    int curtag = 0; //tag to be used and then bumped
    ControlP5 cp5;

    /**
     * Tag of the output connector where the current drag started; the first index into cnx.
     */
    int modul;
    /**
     * Tag of the input connector last pressed or released on; the second index into cnx.
     */
    int modee;
    /**
     * Add-command prefix from the output being dragged, null when no drag from an output is
     * pending.
     */
    String sfront;
    /**
     * Remove-command tail from the input being dragged, null when none is pending.
     */
    String sback;
    int isdrawing = 0; //1 if we are in middle of drawing
    int anchorX, anchorY; //where the drag started
    float xoffset, yoffset; //x,y starting point for modules

    /**
     * One filter panel. Every controller name carries the module number so two panels never share
     * a controller name.
     */
    class Moogvcf {
        int mvcfnum;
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
        Textlabel modulename;
        int xx, yy; //x, y placement of gui

        /**
         * Creates the controls in a fixed order, so the five connector tags are consecutive in the
         * order cfreq, reson, amp, sig in, sig out.
         */
        Moogvcf(int x, int y, int moognum) {
            mvcfnum = moognum;
            xx = x;
            yy = y;

            // The label name includes moognum so each panel's label is distinct.
            modulename = cp5.addTextlabel("lo-pass filter" + moognum).setText("lo-pass filter").setColorValue(0xffffff00).setFont(createFont("Helvetica", 15));

            cfreqloval = 200.0f;
            cfreqhival = 700.0f;
            cfreqslider = (Slider) cp5.addSlider("cfreq_" + mvcfnum).setSize(20, 200).setRange(cfreqloval, cfreqhival ).setSliderMode(1).setValue(500).setLabel("cfreq").setColorLabel(0);
            cfreqslider.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 100) {
                        // A slider change sends "= moogvcf N cfreq V", for example "= moogvcf 0
                        // cfreq 500.0\n".
                        String sendstr = new StringBuilder("= moogvcf ").append(mvcfnum).append(" cfreq ").append(cfreqslider.getValue()).append("\n").toString();
                        sendscript(sendstr);
                    }
                }
            });
            cfreqlo = (Textfield)cp5.addTextfield("cflo_" + mvcfnum).setSize(40,20).setAutoClear(false).setValue("200").setLabel("cf lo").setColorLabel(0);
            cfreqlo.addCallback(new CallbackListener() {
                public void controlEvent(CallbackEvent theEvent){
                    if(theEvent.getAction() == 100){
                        // A non-numeric or empty entry makes parseFloat throw
                        // NumberFormatException. The new bound is applied as typed, even if it is
                        // above the current hi value.
                        cfreqloval = Float.parseFloat(cfreqlo.getStringValue());
                        // Only the slider range changes here; no script line is sent until the
                        // slider itself moves.
                        cfreqslider.setRange(cfreqloval,cfreqhival);
                    }
                }
            });
            cfreqhi = (Textfield) cp5.addTextfield("cfhi_" + mvcfnum).setSize(40, 20).setAutoClear(false).setValue("700").setLabel("cf hi").setColorLabel(0);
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
            resonslider = (Slider) cp5.addSlider("reson_" + mvcfnum).setSize(20, 200).setRange(resonloval,resonhival).setSliderMode(1).setValue(0.7f).setLabel("reson").setColorLabel(0);
            resonslider.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 100) {
                        String sendstr = new StringBuilder("= moogvcf ").append(mvcfnum).append(" reson ").append(resonslider.getValue()).append("\n").toString();
                        sendscript(sendstr);
                    }
                }
            });
            resonlo = (Textfield) cp5.addTextfield("reslo_" + mvcfnum).setSize(40, 20).setAutoClear(false).setValue("0.0").setLabel("res lo").setColorLabel(0);
            resonlo.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 100) {
                        resonloval = Float.parseFloat(resonlo.getStringValue());
                        resonslider.setRange(resonloval, resonhival);
                    }
                }
            });
            resonhi = (Textfield) cp5.addTextfield("reshi_" + mvcfnum).setSize(40, 20).setAutoClear(false).setValue("1.0").setLabel("res hi").setColorLabel(0);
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
            // The label is a single space so the slider shows no name; amp lo and amp hi sit on
            // either side of it.
            mvcfamp = (Slider) cp5.addSlider("mamp_" + mvcfnum).setSize(110, 20).setRange(mvcfamploval, mvcfamphival).setSliderMode(1).setValue(1.5f).setLabel(" ").setColorLabel(0);
            mvcfamp.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 100) {
                        float moogamp = mvcfamp.getValue();
                        String sendstr = new StringBuilder("= moogvcf ").append(mvcfnum).append(" amp ").append(moogamp).append("\n").toString();
                        sendscript(sendstr);
                    }
                }
            });
            mvcfamplo = (Textfield) cp5.addTextfield("mvcfamplo_" + mvcfnum).setSize(30, 20).setAutoClear(false).setValue("0.0").setLabel("amp lo").setColorLabel(0);
            mvcfamplo.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 100) {
                        mvcfamploval = Float.parseFloat(mvcfamplo.getStringValue());
                        mvcfamp.setRange(mvcfamploval, mvcfamphival);
                    }
                }
            });
            mvcfamphi = (Textfield) cp5.addTextfield("mvcfamphi_" + mvcfnum).setSize(30, 20).setAutoClear(false).setValue("2.0").setLabel("amp hi").setColorLabel(0);
            mvcfamphi.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 100) {
                        mvcfamphival = Float.parseFloat(mvcfamphi.getStringValue());
                        mvcfamp.setRange(mvcfamploval, mvcfamphival);
                    }
                }
            });

            // Each connector takes the next tag as its button value, and that tag indexes cnx. One
            // module uses five tags (cfreq, reson, amp, sig in, sig out), so curtag must stay
            // below NUMCONNECTORS.
            cnxcfreq = (Button) cp5.addButton("cfreqin_" + mvcfnum).setSize(50, 50).setColorBackground(color(0, 200, 0)).setValue(curtag++).setLabel("cfreq in").setColorLabel(0);
            cnxcfreq.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 1) {
                        // Pressing this input starts a possible disconnect. The tail is kept in
                        // sback until a release on an output consumes it.
                        sback = new StringBuilder(" moogvcf ").append(mvcfnum).append(" cfreq\n").toString();
                        modee = (int) cnxcfreq.getValue();
                    }
                    if (theEvent.getAction() == 6) {
                        cnxcfreq.setColorForeground(color(200, 0, 0));
                        modee = (int) cnxcfreq.getValue();
                        // Only completes a patch when a drag from an output is pending and this
                        // out/in pair is free, so releasing twice on the same input never
                        // registers or sends a second connection.
                        if (sfront != null && cnx[modul][modee][0] == -1) {
                            //send the string; register the connection
                            String sendstr = new StringBuilder(sfront).append(" moogvcf ").append(mvcfnum).append(" cfreq\n").toString();
                            sendscript(sendstr);
                            cnx[modul][modee][0] = anchorX;
                            cnx[modul][modee][1] = anchorY;
                            // End points are stored minus the current offset, like the anchor, so
                            // the line follows the modules when the view is shifted. For example,
                            // mouseX 300 with xoffset 120 stores 180.
                            cnx[modul][modee][2] = mouseX - (int) xoffset;
                            cnx[modul][modee][3] = mouseY - (int) yoffset;
                            cnx[modul][modee][4] = random(255);
                            // The green channel stays below 10, so every patch line is mostly red
                            // and blue.
                            cnx[modul][modee][5] = random(10);
                            cnx[modul][modee][6] = random(255);
                        }
                        // Cleared even when no connection was made, so a later release elsewhere
                        // cannot reuse a stale prefix.
                        sfront = null;
                    }
                    if (theEvent.getAction() == 7) {
                        cnxcfreq.setColorBackground(color(0, 200, 0));
                    }
                }
            });

            cnxcreson = (Button) cp5.addButton("resonin_" + mvcfnum).setSize(50, 50).setColorBackground(color(0, 200, 0)).setValue(curtag++).setLabel("res in").setColorLabel(0);
            cnxcreson.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 1) {
                        sback = new StringBuilder(" moogvcf ").append(mvcfnum).append(" reson\n").toString();
                        modee = (int) cnxcreson.getValue();
                    }
                    if (theEvent.getAction() == 6) {
                        cnxcreson.setColorForeground(color(200, 0, 0));
                        modee = (int) cnxcreson.getValue();
                        if (sfront != null && cnx[modul][modee][0] == -1) {
                            String sendstr = new StringBuilder(sfront).append(" moogvcf ").append(mvcfnum).append(" reson\n").toString();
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

            cnxamp = (Button) cp5.addButton("mampin_" + mvcfnum).setSize(50, 50).setColorBackground(color(0, 200, 0)).setValue(curtag++).setLabel("amp in").setColorLabel(0);
            cnxamp.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 1) {
                        sback = new StringBuilder(" moogvcf ").append(mvcfnum).append(" amp\n").toString();
                        modee = (int) cnxamp.getValue();
                    }
                    if (theEvent.getAction() == 6) {
                        cnxamp.setColorForeground(color(200, 0, 0));
                        modee = (int) cnxamp.getValue();
                        if (sfront != null && cnx[modul][modee][0] == -1) {
                            String sendstr = new StringBuilder(sfront).append(" moogvcf ").append(mvcfnum).append(" amp\n").toString();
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

            cnxsigin = (Button) cp5.addButton("msigin_" + mvcfnum).setSize(50, 50).setColorBackground(color(0, 200, 0)).setValue(curtag++).setLabel("sig in").setColorLabel(0);
            cnxsigin.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 1) {
                        sback = new StringBuilder(" moogvcf ").append(mvcfnum).append(" sig\n").toString();
                        modee = (int) cnxsigin.getValue();
                    }
                    if (theEvent.getAction() == 6) {
                        cnxsigin.setColorForeground(color(200, 0, 0));
                        modee = (int) cnxsigin.getValue();
                        if (sfront != null && cnx[modul][modee][0] == -1) {
                            String sendstr = new StringBuilder(sfront).append(" moogvcf ").append(mvcfnum).append(" sig\n").toString();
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

            cnxsigout = (Button) cp5.addButton("msigout_" + mvcfnum).setSize(50, 50).setColorBackground(color(200, 200, 0)).setValue(curtag++).setLabel("sig out").setColorLabel(0);
            cnxsigout.addCallback(new CallbackListener() {

                public void controlEvent(CallbackEvent theEvent) {
                    if (theEvent.getAction() == 1) {
                        // The prefix ends in a space. The input side appends its own text starting
                        // with a space when the drag is released on it.
                        sfront = new StringBuilder("+ moogvcf ").append(mvcfnum).append(" ").toString();
                        // The anchor is stored relative to the offset so it matches the end point
                        // stored by the input.
                        anchorX = mouseX - (int) xoffset;
                        anchorY = mouseY - (int) yoffset;
                        isdrawing = 1;
                        modul = (int) cnxsigout.getValue();
                    }
                    // Code 9 on the output only stops the live line; sfront stays set until a
                    // release clears it.
                    if (theEvent.getAction() == 9) {
                        isdrawing = 0;
                    }
                    if (theEvent.getAction() == 6) {
                        // Releasing on this output ends any pending add. Only a drag that began on
                        // an input, which left sback set, removes a connection.
                        sfront = null;
                        if (sback != null) {
                            //send the string; disable the connection in the module array (cnx)
                            String sendstr = new StringBuilder("- moogvcf ").append(mvcfnum).append(" ").append(sback).toString();
                            sendscript(sendstr);
                            sback = null;
                            modul = (int) cnxsigout.getValue();
                            // Clears the slot for this output and the last input pressed. modee
                            // still holds that input's tag from its press.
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

        /**
         * Called every frame. It repositions all controllers from xx, yy plus the shared offset,
         * so changing the offset moves the whole 200 by 425 panel and its widgets together.
         */
        public void drawme(){
            fill(100.0f, 100.0f, 200.0f);
            strokeWeight(3.0f);
            stroke(0.0f,0.0f,0.0f);
            // The offsets are cast to int to match the int positions stored for connection lines.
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
    }
}
