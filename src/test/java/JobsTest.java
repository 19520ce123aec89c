/*
 * These tests drive one shared beta0 sketch through posted mouse and key events and check the
 * lines it sends over OSC and the state of its fields. Sketch.start creates the sketch only once
 * and collects every OSC message into Sketch.received, so cables, offsets and values carry over
 * from one test to the next. Most tests start with Sketch.home to drop text focus and scroll back.
 * They then call Sketch.skip so that next and sent see only what the steps under test send. Points
 * are given in patch coordinates, a module's xx and yy plus a fixed offset, and Sketch.x and
 * Sketch.y turn them into screen coordinates using the current scroll.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.illposed.osc.OSCMessage;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import processing.core.PApplet;
import processing.event.MouseEvent;

/** One test for each job a user does with the patch panel. */
public class JobsTest {
  /**
   * This is the same instance that Sketch.app and RulesTest.app hold, because Sketch.start returns
   * the sketch it already made.
   */
  static beta0 app;

  /**
   * Each test gets a new folder, which is deleted afterwards, for the files it saves.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @BeforeClass
  public static void start() throws Exception {
    // Sketch.start is synchronized and returns early once the sketch exists, so this is safe to
    // call from both test classes.
    app = Sketch.start();
  }

  @Test
  public void startOpensAllModulesAndSendsTheScore() {
    OSCMessage score;
    // The OSC listener thread appends to this list, so reads take the same lock. Index 0 is the
    // first message ever received, whichever test runs first, because the list is never cleared.
    synchronized (Sketch.received) {
      score = Sketch.received.get(0);
    }
    assertEquals("/RTcmix/ScoreCommands", score.getAddress());
    // The expected path comes from the working directory, so the tests must run from the project
    // root.
    assertEquals("rtsetparams(44100, 2) reset(44100) load(\"" + new File("data").getAbsolutePath()
        + "/libMODULAR.so\") MODULAR(0, 9999)", score.getArguments().get(0));
    // sss adds one to the count when it is present. The counts per module in
    // saveWritesScriptCablesAndEveryModule also sum to 25.
    int modules = app.oo.length + app.ee.length + app.mm.length + app.pp.length + app.rr.length
        + app.mults.length + app.lags.length + app.noises.length + app.delays.length
        + app.seqs.length + (app.sss != null ? 1 : 0);
    assertEquals(25, modules);
  }

  @Test
  public void draggingAKnobSendsItsValue() throws Exception {
    Sketch.home();
    Sketch.skip();
    beta0.Oscillator oscil = app.oo[0];
    // A 15-pixel horizontal drag on the frequency knob.
    Sketch.drag(Sketch.x(oscil.xx + 95), Sketch.y(oscil.yy + 75), Sketch.x(oscil.xx + 110),
        Sketch.y(oscil.yy + 75));
    // next skips any other lines. The value must match the knob's value after the drag, printed as
    // Java prints a float.
    assertEquals("= oscil 0 freq " + oscil.freqknob.getValue() + "\n", Sketch.next("= oscil 0 freq"));
  }

  @Test
  public void aRangeFieldRescalesItsKnobAndSendsNothing() throws Exception {
    Sketch.home();
    beta0.Oscillator oscil = app.oo[0];
    // setValue calls the callbacks with action 100 and so may send a line. The skip below drops
    // it.
    oscil.freqknob.setValue(350);
    float before = oscil.freqknob.getValue();
    Sketch.skip();
    // The field at xx+50, yy+135 is the low bound of the frequency range, as the next assertion
    // checks.
    Sketch.enter(Sketch.x(oscil.xx + 50), Sketch.y(oscil.yy + 135), "500");
    assertEquals(500, oscil.freqloval, 0);
    // The knob is clamped into the new range. For example, 350 with a low bound of 500 becomes
    // 500.
    assertEquals(PApplet.constrain(before, 500, oscil.freqhival), oscil.freqknob.getValue(), 0);
    // sent waits three frames plus 100 ms, so an empty list means nothing was sent in that time.
    assertEquals(Arrays.asList(), Sketch.sent());
    // Sets the low bound to 200 for the tests that run later.
    Sketch.enter(Sketch.x(oscil.xx + 50), Sketch.y(oscil.yy + 135), "200");

    // a hi field shows the top its slider reaches
    beta0.Delay delay = app.delays[0];
    // Moves the patch up until yoffset is at most -250 so the delay is within reach. Sketch.x and
    // Sketch.y use the new offset.
    Sketch.scrollTo(-250);
    Sketch.skip();
    // Drags 80 pixels upward on the regen slider, past its top.
    Sketch.drag(Sketch.x(delay.xx + 165), Sketch.y(delay.yy + 100), Sketch.x(delay.xx + 165),
        Sketch.y(delay.yy + 20));
    List<String> sent = Sketch.sent();
    // The last regen line sent must carry the number in the hi field, the top of the slider.
    assertEquals("= delay 0 regen " + Float.parseFloat(delay.regenhi.getText()) + "\n",
        sent.get(sent.size() - 1));
    Sketch.home();
  }

  @Test
  public void draggingAnOutputOntoAnInputPatchesACable() throws Exception {
    Sketch.home();
    Sketch.skip();
    beta0.Oscillator oscil = app.oo[0];
    beta0.Env env = app.ee[1];
    // Drag from the oscillator's output (yy+380) to the env's input (yy+325).
    Sketch.drag(Sketch.x(oscil.xx + 100), Sketch.y(oscil.yy + 380), Sketch.x(env.xx + 100),
        Sketch.y(env.yy + 325));
    // The two spaces before "env" are part of the line's format.
    assertEquals("+ oscil 0  env 1\n", Sketch.next("+ "));
    // cnx is indexed by the output number held in cnxsig and the input number held in pingin. A
    // first entry of -1 means no cable, as the next test shows.
    assertNotEquals(-1, app.cnx[(int) oscil.cnxsig.getValue()][(int) env.pingin.getValue()][0], 0);
    // The last script line records the patch command, which save writes and restore replays.
    assertEquals("+ oscil 0  env 1\n", app.savescript[app.cursavescript - 1].scriptline);
  }

  @Test
  public void draggingAnInputOntoItsOutputRemovesTheCable() throws Exception {
    Sketch.home();
    beta0.Oscillator oscil = app.oo[1];
    beta0.Env env = app.ee[0];
    int out = Sketch.x(oscil.xx + 100), outY = Sketch.y(oscil.yy + 380);
    int in = Sketch.x(env.xx + 100), inY = Sketch.y(env.yy + 325);
    // The first drag patches the cable. The skip clears its "+" line, so next below can only find
    // the removal.
    Sketch.drag(out, outY, in, inY);
    Sketch.skip();
    // Dragging back from the input onto its output removes the cable.
    Sketch.drag(in, inY, out, outY);
    assertEquals("- oscil 1  env 0\n", Sketch.next("- "));
    assertEquals(-1, app.cnx[(int) oscil.cnxsig.getValue()][(int) env.pingin.getValue()][0], 0);
  }

  @Test
  public void pingAndLoopButtons() throws Exception {
    Sketch.home();
    Sketch.skip();
    beta0.Env env = app.ee[0];
    // Ping is at xx+50 and loop at xx+150, both at yy+285. Each loop click sends the flag's new
    // value, so two clicks turn looping on and then off.
    Sketch.click(Sketch.x(env.xx + 50), Sketch.y(env.yy + 285));
    assertEquals("= env 0 ping " + env.pingval + "\n", Sketch.next("= env 0 ping"));
    Sketch.click(Sketch.x(env.xx + 150), Sketch.y(env.yy + 285));
    assertEquals("= env 0 loop " + env.loopflag + "\n", Sketch.next("= env 0 loop"));
    Sketch.click(Sketch.x(env.xx + 150), Sketch.y(env.yy + 285));
    assertEquals("= env 0 loop " + env.loopflag + "\n", Sketch.next("= env 0 loop"));

    // a looping pinger pings at its time and steps the sequencer its ping out is patched to
    beta0.Pinger pinger = app.pp[0];
    beta0.Seq seq = app.seqs[0];
    Sketch.click(Sketch.x(pinger.xx + 35), Sketch.y(pinger.yy + 40));
    Sketch.scrollTo(-250);
    int out = Sketch.x(pinger.xx + 100), outY = Sketch.y(pinger.yy + 380);
    // The sequencer's input sits at xx+242, yy+152.
    int in = Sketch.x(seq.xx + 242), inY = Sketch.y(seq.yy + 152);
    Sketch.drag(out, outY, in, inY);
    assertEquals("+ pinger 0  seq 0\n", Sketch.next("+ "));
    // The loop button turns on the pinger's timed pings. A time line is expected first.
    Sketch.click(Sketch.x(pinger.xx + 150), Sketch.y(pinger.yy + 285));
    assertEquals("= pinger 0 time " + pinger.timeselect.getValue() + "\n", Sketch.next("= pinger 0 time"));
    // Each of two timed pings must be preceded by a frequency step from the sequencer it is
    // patched to.
    for (int i = 0; i < 2; i++) {
      Sketch.next("= seq 0 freq");
      assertEquals("= pinger 0 ping " + pinger.pingval + "\n", Sketch.next("= pinger 0 ping"));
    }
    // A second click turns looping off again.
    Sketch.click(Sketch.x(pinger.xx + 150), Sketch.y(pinger.yy + 285));

    // removing pinger 0's cable, after pinger 1 was patched to the same input, unpatches pinger 0
    beta0.Pinger other = app.pp[1];
    // Pinger 1's output sits at xx+85, not xx+100 as for pinger 0.
    int otherOut = Sketch.x(other.xx + 85), otherOutY = Sketch.y(other.yy + 380);
    Sketch.drag(otherOut, otherOutY, in, inY);
    assertEquals("+ pinger 1  seq 0\n", Sketch.next("+ "));
    // Dragging the input back onto pinger 0's output removes only pinger 0's cable. Pinger 1 stays
    // patched.
    Sketch.drag(in, inY, out, outY);
    Sketch.next("- pinger 0  seq 0");
    onlyTheSecondSteps(pinger, other);
    // Reads pinger 1's ping, which onlyTheSecondSteps leaves unread after the step.
    Sketch.next("= pinger 1 ping");
    Sketch.drag(in, inY, otherOut, otherOutY);
    Sketch.next("- pinger 1  seq 0");

    // only a pinger's cable to a sequencer links them: an env's cable to it, or the removal of a
    // pinger's cable to an env, leaves the links as they are
    beta0.Env env2 = app.ee[2];
    Sketch.drag(Sketch.x(env2.xx + 100), Sketch.y(env2.yy + 380), in, inY);
    Sketch.next("+ env 2  seq 0");
    // This patches pinger 0 to the sequencer again, so in the check below pinger 0 steps and
    // pinger 1 stays silent.
    Sketch.drag(out, outY, in, inY);
    // This patches pinger 0 to env 2, and the next drag removes that cable again.
    Sketch.drag(out, outY, Sketch.x(env2.xx + 100), Sketch.y(env2.yy + 325));
    Sketch.drag(Sketch.x(env2.xx + 100), Sketch.y(env2.yy + 325), out, outY);
    Sketch.next("- pinger 0  env 2");
    onlyTheSecondSteps(other, pinger);
    Sketch.home();
  }

  /** Pings both pingers: the first sends only its own ping, the second also steps sequencer 0. */
  private static void onlyTheSecondSteps(beta0.Pinger silent, beta0.Pinger stepping) throws Exception {
    // sent must then hold only silent's ping line. The stepping pinger's click must produce a step
    // for sequencer 0, and its own ping line is left unread for the caller.
    Sketch.skip();
    Sketch.click(Sketch.x(silent.xx + 50), Sketch.y(silent.yy + 285));
    assertEquals(Arrays.asList("= pinger " + silent.pingernum + " ping " + silent.pingval + "\n"), Sketch.sent());
    Sketch.click(Sketch.x(stepping.xx + 50), Sketch.y(stepping.yy + 285));
    Sketch.next("= seq 0 freq");
  }

  @Test
  public void stopGoRunsTheStepsAndPingPlaysOne() throws Exception {
    Sketch.home();
    // The second sequencer lies further down, so the view scrolls to -500.
    Sketch.scrollTo(-500);
    beta0.Seq seq = app.seqs[1];
    // The stop/go button sits at xx+242, yy+42.
    int goX = Sketch.x(seq.xx + 242), goY = Sketch.y(seq.yy + 42);
    Sketch.skip();
    Sketch.click(goX, goY);
    for (int i = 0; i < 2; i++) {
      String freq = Sketch.next("= seq 1 ");
      assertEquals("= seq 1 ping " + seq.pingvalslider.getValue() + "\n", Sketch.next("= seq 1 "));
      // After a frame seqdex has moved past the step just sent, so that step is (seqdex + 11) %
      // 12. For example, a seqdex of 0 gives step 11.
      Sketch.frames(1);
      assertEquals("= seq 1 freq " + seq.freqvals[(seq.seqdex + 11) % 12] + "\n", freq);
    }
    Sketch.click(goX, goY);
    Sketch.skip();
    // A second click stops the run, so nothing more arrives.
    assertEquals(Arrays.asList(), Sketch.sent());
    int step = seq.seqdex;
    // The ping button at yy+187 plays the current step once: its frequency, then a ping.
    Sketch.click(Sketch.x(seq.xx + 242), Sketch.y(seq.yy + 187));
    assertEquals(Arrays.asList("= seq 1 freq " + seq.freqvals[step] + "\n", "= seq 1 ping " + seq.pingval + "\n"),
        Sketch.sent());
    Sketch.home();
  }

  @Test
  public void saveWritesScriptCablesAndEveryModule() throws Exception {
    Sketch.home();
    beta0.Oscillator oscil = app.oo[2];
    beta0.Env env = app.ee[2];
    Sketch.drag(Sketch.x(oscil.xx + 100), Sketch.y(oscil.yy + 380), Sketch.x(env.xx + 100),
        Sketch.y(env.yy + 325));
    Sketch.next("+ oscil 2  env 2");
    File file = folder.newFile();
    // Saves straight into the temporary file.
    app.outputfileSelected(file);
    List<String> lines = Files.readAllLines(file.toPath());

    List<String> ends = Arrays.asList("ENDSCRIPT", "ENDCNX", "ENDOSCILLATORS", "ENDENVS", "ENDMOOGVCFS",
        "ENDPINGERS", "ENDRANDOMS", "ENDMULTIPLYS", "ENDLAGS", "ENDNOISES", "ENDDELAYS", "ENDSEQS",
        "ENDSIGOUT");
    // These are the line counts between consecutive markers from ENDCNX on. For example, there are
    // 4 oscillator lines between ENDCNX and ENDOSCILLATORS. The 11 counts pair with ends[2] to
    // ends[12] and sum to 25, the module count.
    int[] counts = {4, 3, 2, 3, 2, 3, 2, 1, 2, 2, 1};
    int at = lines.indexOf("ENDCNX");
    for (int i = 0; i < counts.length; i++) {
      int end = lines.indexOf(ends.get(i + 2));
      assertEquals(ends.get(i + 2), counts[i], end - at - 1);
      at = end;
    }
    // ENDSIGOUT must be the last line.
    assertEquals(lines.size() - 1, at);
    List<String> script = lines.subList(0, lines.indexOf("ENDSCRIPT"));
    assertTrue(script.contains("+ oscil 2  env 2"));
    List<String> cables = lines.subList(lines.indexOf("ENDSCRIPT") + 1, lines.indexOf("ENDCNX"));
    // A cable line starts with its output and input numbers, each followed by a space.
    String pair = (int) oscil.cnxsig.getValue() + " " + (int) env.pingin.getValue() + " ";
    assertTrue(cables.stream().anyMatch(line -> line.startsWith(pair)));
    // ENDCNX+1 is oscillator 0, so ENDCNX+3 is oscillator 2. Its line starts with the frequency
    // value.
    assertTrue(lines.get(lines.indexOf("ENDCNX") + 3).startsWith(oscil.freqknob.getValue() + " "));
  }

  @Test
  public void restoreReplaysTheScriptAndSetsTheModules() throws Exception {
    Sketch.home();
    Sketch.skip();
    // The r key is expected to send "r" and then values for each module, ending with sigout amp.
    // The delay's regen hi field should read 1.0 afterwards.
    Sketch.key('r');
    assertEquals("r", Sketch.next("r"));
    Sketch.next("= sigout 0 amp");
    assertEquals("1.0", app.delays[0].regenhi.getText());
    // Loads the patch file from the test resources, relative to the working directory.
    app.inputfileSelected(new File("src/test/resources/patch.txt"));
    assertEquals("+ oscil 3  env 0\n", Sketch.next("+ "));
    assertEquals("= oscil 0 freq 1500.0\n", Sketch.next("= oscil 0 freq"));
    assertEquals(1500, app.oo[0].freqknob.getValue(), 0);
    // The restored cable's first entry reads 100.
    assertEquals(100, app.cnx[(int) app.oo[3].cnxsig.getValue()][(int) app.ee[0].pingin.getValue()][0], 0);
    Sketch.next("= sigout 0 amp 1.5");
  }

  @Test
  public void theViewPansPastAnEdgeAndTabScrollsBack() throws Exception {
    Sketch.home();
    // With the mouse 5 pixels past the right edge, the view pans frame by frame until xoffset
    // reaches -100.
    Sketch.mouse(MouseEvent.MOVE, app.width + 5, 400);
    while (app.xoffset > -100) {
      Sketch.frames(1);
    }
    // With the mouse back inside the window, panning must stop. The offset has to stay the same
    // over three more frames.
    Sketch.mouse(MouseEvent.MOVE, 600, 400);
    Sketch.frames(2);
    float panned = app.xoffset;
    Sketch.frames(3);
    assertEquals(panned, app.xoffset, 0);

    beta0.Oscillator oscil = app.oo[3];
    int x = Sketch.x(oscil.xx + 100), y = Sketch.y(oscil.yy + 380);
    Sketch.mouse(MouseEvent.MOVE, x, y);
    Sketch.mouse(MouseEvent.PRESS, x, y);
    // Pressing on an output and moving 5 pixels starts a cable, which shows as isdrawing set to 1.
    Sketch.mouse(MouseEvent.DRAG, x + 5, y + 5);
    Sketch.frames(2);
    assertEquals(1, app.isdrawing);
    // TAB is expected to cancel the cable and reset both offsets to 0.
    Sketch.key(PApplet.TAB);
    assertEquals(0, app.isdrawing);
    assertEquals(0, app.xoffset, 0);
    assertEquals(0, app.yoffset, 0);
    // Releasing and moving the mouse ends the gesture, so no pressed state carries into the next
    // test.
    Sketch.mouse(MouseEvent.RELEASE, x + 5, y + 5);
    Sketch.mouse(MouseEvent.MOVE, Sketch.x(oscil.xx + 100), Sketch.y(oscil.yy + 380));
    Sketch.frames(2);
  }
}
