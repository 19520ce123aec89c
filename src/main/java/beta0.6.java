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
	// connector storage: start x, start y, end x, end y and three random values; [0] == -1 marks a free slot
	float[][][] cnx = new float[NUMCONNECTORS][NUMCONNECTORS][7];
	/**
	 * Hands out connector indexes; every sig in/out button takes the next one as its value. These
	 * values index cnx, so each must stay below the array's size.
	 */
	int curtag = 0;
	ControlP5 cp5;
	/**
	 * modul is the output index of the connection being made or removed, and modee the input
	 * index; cnx[modul][modee] is the slot for that pair.
	 */
	int modul, modee;
	/**
	 * sfront is non-null only between pressing an output and the next action 6 on an input; sback
	 * is non-null after an input press, until an output handles action 6.
	 */
	String sfront, sback;
	int isdrawing = 0;
	int anchorX, anchorY;
	/**
	 * Connector points are stored with this offset subtracted and modules are placed at xx/yy plus
	 * it, so changing the offset pans everything together.
	 */
	float xoffset, yoffset;
	Env[] ee;

	// inner class Moogvcf---------------------------------------
	class Moogvcf {
		int mvcfnum;
		Slider cfreqslider, resonslider, mvcfamp;
		Textfield cfreqlo, cfreqhi, resonlo, resonhi, mvcfamplo, mvcfamphi;

		/**
		 * Writes nine space-separated fields: each slider value followed by its lo and hi text.
		 * restoreme reads them by position, so the order must match.
		 */
		public void saveme(PrintWriter output) {
			output.println(cfreqslider.getValue() + " " + cfreqlo.getText()
					+ " " + cfreqhi.getText() + " " + resonslider.getValue()
					+ " " + resonlo.getText() + " " + resonhi.getText() + " "
					+ mvcfamp.getValue() + " " + mvcfamplo.getText() + " "
					+ mvcfamphi.getText());
		}

		public void restoreme(String line) {
			try{
				// A short line throws ArrayIndexOutOfBoundsException and bad number text throws
				// NumberFormatException; neither is caught here. Text holding a space would shift
				// every later field.
				String[] pieces = split(line, " ");
				cfreqlo.setValue(pieces[1]);
				cfreqhi.setValue(pieces[2]);
				// The range is set before the value so the saved value falls in the restored
				// range, not the previous one.
				cfreqslider.setRange(Float.parseFloat(pieces[1]), Float.parseFloat(pieces[2]));
				cfreqslider.setValue(Float.parseFloat(pieces[0]));
				// Each parameter send is spaced 20 ms apart. An interrupt ends the restore,
				// leaving the remaining fields unset and unsent.
				Thread.sleep(20);
				String sendstr = "= moogvcf " + mvcfnum + " cfreq "
				+ cfreqslider.getValue() + "\n";
				sendscript(sendstr);
				resonlo.setValue(pieces[4]);
				resonhi.setValue(pieces[5]);
				resonslider.setRange(Float.parseFloat(pieces[4]), Float.parseFloat(pieces[5]));
				resonslider.setValue(Float.parseFloat(pieces[3]));
				Thread.sleep(20);
				sendstr = "= moogvcf " + mvcfnum + " reson "
					+ resonslider.getValue() + "\n";
				sendscript(sendstr);
				mvcfamplo.setValue(pieces[7]);
				mvcfamphi.setValue(pieces[8]);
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
		int multiplynum;
		Slider multvalselect;
		Textfield multvallo;
		Textfield multvalhi;
		float multloval, multhival;
		Button cnxsigin, cnxsigout;
		Textlabel modulename;
		int xx, yy;

		/**
		 * Takes two connector indexes from curtag, the input and then the output.
		 */
		Multiply(int x, int y, int mn) {
			multiplynum = mn;
			xx = x;
			yy = y;
			modulename = ((Textlabel) cp5.addTextlabel("multiply" + multiplynum)
					.setText("multiply").setColorValue(0xffffff00)).setFont(createFont("Helvetica", 15));
			multloval = 0;
			multhival = 5.0f;
			multvalselect = ((Slider) cp5.addSlider("mval_" + multiplynum)
					.setSize(130, 20).setRange(multloval, multhival)
					.setValue(1.0f).setSliderMode(1)
					.setLabel("mult")).setColorLabel(0);
			multvalselect.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 100) {
						float multval = multvalselect.getValue();
						String sendstr = "= multiply " + multiplynum
								+ " setmult " + multval + "\n";
						sendscript(sendstr);
					}
				}
			});
			multvallo = ((Textfield) cp5.addTextfield(
					"mmultvallo_" + multiplynum).setSize(40, 20).setAutoClear(
					false).setValue(str(multloval)).setLabel("mult lo"))
					.setColorLabel(0);
			// Only the slider's range changes here; its value is not sent again. Text that is not
			// a number throws NumberFormatException.
			multvallo.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 100) {
						multloval = Float.parseFloat(multvallo.getStringValue());
						multvalselect.setRange(multloval, multhival);
					}
				}
			});
			multvalhi = ((Textfield) cp5.addTextfield(
					"mmultvalhi_" + multiplynum).setSize(40, 20).setAutoClear(
					false).setValue(str(multhival)).setLabel("mult hi"))
					.setColorLabel(0);
			multvalhi.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 100) {
						multhival = Float.parseFloat(multvalhi.getStringValue());
						multvalselect.setRange(multloval, multhival);
					}
				}
			});
			cnxsigin = ((Button) ((Button) ((Button) cp5.addButton(
					"multsigin_" + multiplynum).setSize(50, 25))
					.setColorBackground(color(0, 200, 0))).setValue(curtag++)
					.setLabel("sig in")).setColorLabel(0);
			cnxsigin.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					// Pressing the input arms a disconnect: the output that next handles action 6
					// sends a "-" message naming this input.
					if (theEvent.getAction() == 1) {
						sback = " multiply " + multiplynum + " " + "sig" + "\n";
						modee = (int) cnxsigin.getValue();
					}
					if (theEvent.getAction() == 6) {
						cnxsigin.setColorForeground(color(200, 0, 0));
						modee = (int) cnxsigin.getValue();
						// A connection is made only while an output press is pending and the slot
						// is free, so the same pair is never connected twice. The "+" message is
						// sfront plus this input's name.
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
						// Cleared even when nothing was connected, so each output press yields at
						// most one connection attempt.
						sfront = null;
					}
					if (theEvent.getAction() == 7) {
						cnxsigin.setColorBackground(color(0, 200, 0));
					}

				}
			});
			cnxsigout = ((Button) ((Button) ((Button) cp5.addButton(
					"multsigout_" + multiplynum).setSize(50, 25))
					.setColorBackground(color(200, 200, 0))).setValue(curtag++)
					.setLabel("sig out")).setColorLabel(0);
			cnxsigout.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					// Records where the connector starts, in offset-free coordinates, and marks a
					// line as being drawn.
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
					// Any pending connection ends here. If an input was pressed first, the "-"
					// message goes out and cnx[modul][modee] is set back to -1 to free the slot.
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

		/**
		 * Redraws the panel and repositions every control each frame from xx/yy plus the current
		 * offset. The controls sit in the 200 by 142 box.
		 */
		public void drawme() {
			fill(100, 100, 200);
			strokeWeight(3);
			stroke(0, 0, 0);
			rect((float) xx + (int) xoffset, (float) yy + (int) yoffset, 200,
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

		/**
		 * Three fields, slider value then lo and hi text, in the order restoreme reads them.
		 */
		public void saveme(PrintWriter output) {
			output.println(multvalselect.getValue() + " " + multvallo.getText() + " " + multvalhi.getText());		
		}
		public void restoreme(String line) {
			try{
				String[] pieces = split(line, " ");
				multvallo.setValue(pieces[1]);
				multvalhi.setValue(pieces[2]);
				multvalselect.setRange(Float.parseFloat(pieces[1]), Float.parseFloat(pieces[2]));
				multvalselect.setValue(Float.parseFloat(pieces[0]));
				Thread.sleep(20);
				String sendstr = "= multiply " + multiplynum + " time "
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
		int noisenum;
		Slider noiseampselect;
		Textfield noisevallo;
		Textfield noisevalhi;
		float noiseloval, noisehival;
		Button cnxampin, cnxsigout;
		Textlabel modulename;
		int xx, yy;

		/**
		 * Like Multiply, takes two connector indexes, the amp input and then the output.
		 */
		Noise(int x, int y, int ln) {
			noisenum = ln;
			xx = x;
			yy = y;
			modulename = ((Textlabel) cp5.addTextlabel("noise" + noisenum)
					.setText("noise").setColorValue(0xffffff00)).setFont(createFont("Helvetica", 15));
			noiseloval = 0;
			noisehival = 2.0f;
			noiseampselect = ((Slider) cp5.addSlider("mnoise_" + noisenum)
					.setSize(130, 20).setRange(noiseloval, noisehival)
					.setValue(1.0f).setSliderMode(1)
					.setLabel("amp")).setColorLabel(0);
			noiseampselect.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 100) {
						float noiseval = noiseampselect.getValue();
						String sendstr = "= noise " + noisenum + " amp "
								+ noiseval + "\n";
						sendscript(sendstr);
					}
				}
			});
			noisevallo = ((Textfield) cp5.addTextfield("noisevallo_" + noisenum)
					.setSize(40, 20).setAutoClear(false)
					.setValue(str(noiseloval)).setLabel("noise lo"))
					.setColorLabel(0);
			noisevallo.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 100) {
						noiseloval = Float.parseFloat(noisevallo.getStringValue());
						noiseampselect.setRange(noiseloval, noisehival);
					}
				}
			});
			noisevalhi = ((Textfield) cp5.addTextfield("noisevalhi_" + noisenum)
					.setSize(40, 20).setAutoClear(false)
					.setValue(str(noisehival)).setLabel("noise hi"))
					.setColorLabel(0);
			noisevalhi.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 100) {
						noisehival = Float.parseFloat(noisevalhi.getStringValue());
						noiseampselect.setRange(noiseloval, noisehival);
					}
				}
			});
			cnxampin = ((Button) ((Button) ((Button) cp5.addButton(
					"noiseampin_" + noisenum).setSize(50, 25))
					.setColorBackground(color(0, 200, 0))).setValue(curtag++)
					.setLabel("amp in")).setColorLabel(0);
			cnxampin.addCallback(new CallbackListener() {
				public void controlEvent(CallbackEvent theEvent) {
					if (theEvent.getAction() == 1) {
						// Arms a disconnect. The message still names the target "sig", as the
						// connect message does.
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
			cnxsigout = ((Button) ((Button) ((Button) cp5.addButton(
					"noisesigout_" + noisenum).setSize(50, 25))
					.setColorBackground(color(200, 200, 0))).setValue(curtag++)
					.setLabel("sig out")).setColorLabel(0);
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
			rect((float) xx + (int) xoffset, (float) yy + (int) yoffset, 200,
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
			output.println(noiseampselect.getValue() + " " + noisevallo.getText() + " " + noisevalhi.getText());		
		}
		/**
		 * Same three-field layout as saveme; the range is restored before the value.
		 */
		public void restoreme(String line) {
			try{
				String[] pieces = split(line, " ");
				noisevallo.setValue(pieces[1]);
				noisevalhi.setValue(pieces[2]);
				noiseampselect.setRange(Float.parseFloat(pieces[1]), Float.parseFloat(pieces[2]));
				noiseampselect.setValue(Float.parseFloat(pieces[0]));
				Thread.sleep(20);
				String sendstr = "= noise " + noisenum + " time "
					+ noiseampselect.getValue() + "\n";
				sendscript(sendstr);
			}catch(InterruptedException ee){
				ee.printStackTrace();
			}
		}
	}

	// End Noise---------------------------------------

}
