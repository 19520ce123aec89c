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

/**
 * Shared patch editor state. cnx[a][b] describes one patch cable from the output button tagged a
 * to the input button tagged b. Index [0] == -1 marks the slot free. [0..3] hold the two endpoints
 * before panning is applied, and [4..6] hold random values chosen when the cable is made.
 */
public class beta0 extends PApplet {
	float cnx[][][] = new float[NUMCONNECTORS][NUMCONNECTORS][7];
	int curtag = 0;
	ControlP5 cp5;

	int modul, modee;
	String sfront, sback;
	int isdrawing = 0;
	int anchorX, anchorY;
	float xoffset, yoffset;
	Env ee[];

	class Oscillator {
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

		Oscillator(int x, int y, int onum) {
			oscnum = onum;
			xx = x;
			yy = y;
			modulename = cp5.addTextlabel("oscillator" + onum).setText("oscillator").setColorValue(0xffffff00)
					.setFont(createFont("Helvetica", 15));

			freqloval = 200;
			freqhival = 700;
			freqknob = cp5.addKnob("freq_" + onum).setRange(freqloval, freqhival).setValue(350).setRadius(50)
					.setDragDirection(0).setLabel("freq");
			freqknob.setColorLabel(0);
			freqknob.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 100) {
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
						// Text that is not a number makes parseFloat throw NumberFormatException
						// out of this callback, and the range is left unchanged.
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
			waveselect = cp5.addSlider("wave" + onum).setSize(10, 80).setRange(0, 4).setNumberOfTickMarks(5)
					.setSliderMode(0).setLabel("wave");
			waveselect.setColorLabel(0);
			waveselect.setValue(0);
			waveselect.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 2) {
						// The slider has 5 tick marks over 0..4, so the cast gives a wave index
						// from 0 to 4.
						int wavenum = (int) waveselect.getValue();
						String sendstr = "= oscil " + oscnum + " wave " + wavenum + "\n";
						sendscript(sendstr);
					}
				}
			});
			cnxsig = cp5.addButton("sigout_" + onum).setSize(50, 50).setColorBackground(color(200, 200, 0))
					.setValue(curtag++).setLabel("sig out");
			cnxsig.setColorLabel(0);
			cnxsig.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 1) {
						sfront = "+ oscil " + oscnum + " ";
						// The anchor is stored without the pan offset, so cables follow the
						// modules when xoffset or yoffset change.
						anchorX = mouseX - (int) xoffset;
						anchorY = mouseY - (int) yoffset;
						isdrawing = 1;
						modul = (int) cnxsig.getValue();
					}
					if (theEvent.getAction() == 9) {
						isdrawing = 0;
					}
					// If an input was armed (sback set), this sends a "-" script and clears the
					// slot for the last modee. sfront and sback are cleared either way.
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
						// A "+" script is sent only when an output drag is pending and this
						// output/input pair has no cable yet. A duplicate drop changes nothing.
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
						// The pending output is cleared even when no cable was made, so one drag
						// links at most one input.
						sfront = null;
					}
					if (theEvent.getAction() == 7) {
						cnxfreq.setColorBackground(color(0, 200, 0));
					}
				}
			});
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
			// The panel is 200 by 425. Every control is placed at a fixed offset from (xx, yy)
			// plus the pan offset, so moving a module means changing only xx and yy.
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

		/**
		 * Writes one line of seven space-separated fields: freq value, freq lo, freq hi, amp
		 * value, amp lo, amp hi, wave. The textfield text is written as typed, so a space inside
		 * it would shift the later fields.
		 */
		public void saveme(PrintWriter output) {
			output.println(freqknob.getValue() + " " + freqlo.getText() + " " + freqhi.getText() + " "
					+ ampknob.getValue() + " " + amplo.getText() + " " + amphi.getText() + " " + waveselect.getValue());
		}
		/**
		 * Reads the fields in the order saveme writes them. A line with fewer than seven fields
		 * throws ArrayIndexOutOfBoundsException, and only InterruptedException is caught.
		 */
		public void restoreme(String line) {
			try {
				String pieces[] = split(line, " ");
				freqlo.setValue(pieces[1]);
				freqhi.setValue(pieces[2]);
				// The range is restored before the value, so the saved value is applied against
				// the saved bounds.
				freqknob.setRange(Float.parseFloat(pieces[1]), Float.parseFloat(pieces[2]));
				freqknob.setValue(Float.parseFloat(pieces[0]));
				// Each script is preceded by a 20 ms pause, so one restore blocks for about 80 ms.
				Thread.sleep(20);
				String sendstr = "= oscil " + oscnum + " freq " + freqknob.getValue() + "\n";
				sendscript(sendstr);
				amplo.setValue(pieces[4]);
				amphi.setValue(pieces[5]);
				
				ampknob.setRange(Float.parseFloat(pieces[4]), Float.parseFloat(pieces[5]));
				ampknob.setValue((Float.parseFloat(pieces[3])));
				Thread.sleep(20);
				sendstr = "= oscil " + oscnum + " amp " + ampknob.getValue() + "\n";
				sendscript(sendstr);
				waveselect.setRange(0.f, 4.f);
				waveselect.setValue(Float.parseFloat(pieces[6])); 
				Thread.sleep(20);
				// Unlike the slider callback, this sends the float value as text, for example
				// "2.0".
				sendstr = "= oscil " + oscnum + " wave " + waveselect.getValue() + "\n";
				sendscript(sendstr);

				Thread.sleep(20);

			} catch (InterruptedException ee) {
				ee.printStackTrace();
			}
		}
	}
}
