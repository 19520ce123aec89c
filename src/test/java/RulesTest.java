/*
 * These tests check the rules underneath the jobs, partly by calling the sketch's methods directly
 * (seqping, sendscript, inputfileSelected, outputfileSelected) and setting its fields, and partly
 * through events. They share the one sketch and the received messages with JobsTest through
 * Sketch.start. Tests that change settings set them back at the end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules that the jobs rest on. */
public class RulesTest {
  /**
   * This is the same instance that Sketch.app holds.
   */
  static beta0 app;

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @BeforeClass
  public static void start() throws Exception {
    app = Sketch.start();
  }

  @Test
  public void sequencerSkipsSilencesAndWrapsAround() throws Exception {
    beta0.Seq seq = app.seqs[1];
    // With step 1 set to skip and step 2 set not to send, pinging from 0 plays step 0. The next
    // ping passes over step 1 and plays step 2 silently, which leaves seqdex at 3.
    seq.skipvals[1].setState(false);
    seq.sendvals[2].setState(false);
    seq.seqdex = 0;
    Sketch.skip();
    seq.seqping();
    assertEquals(Arrays.asList("= seq 1 freq " + seq.freqvals[0] + "\n", "= seq 1 ping " + seq.pingval + "\n"),
        Sketch.sent());
    seq.seqping();
    assertEquals(Arrays.asList(), Sketch.sent());
    assertEquals(3, seq.seqdex);
    // Step 11 plays and the index wraps to 0.
    seq.seqdex = 11;
    seq.seqping();
    assertEquals("= seq 1 freq " + seq.freqvals[11] + "\n", Sketch.sent().get(0));
    assertEquals(0, seq.seqdex);
    // Puts both steps back as they were.
    seq.skipvals[1].setState(true);
    seq.sendvals[2].setState(true);
  }

  @Test
  public void freqFieldsBelow15AreOctavePitchClass() throws Exception {
    Sketch.home();
    Sketch.scrollTo(-250);
    beta0.Seq seq = app.seqs[0];
    Sketch.enter(Sketch.x(seq.xx + 330), Sketch.y(seq.yy + 160), "440");
    // The step fields are 55 pixels apart. A value below 15 such as 4.06 is read as octave 4,
    // pitch class 6, so the expected frequency is 2^(4 + 6/12) times the factor here, about 23.1.
    Sketch.enter(Sketch.x(seq.xx + 330 + 55), Sketch.y(seq.yy + 160), "4.06");
    assertEquals(440, seq.freqvals[0], 0);
    assertEquals(1.0219749 * Math.pow(2, 4.5), seq.freqvals[1], 0.01);

    // a step whose text is not a number keeps its frequency, blocks no other step and saves it
    Sketch.enter(Sketch.x(seq.xx + 330), Sketch.y(seq.yy + 160), "abc");
    Sketch.enter(Sketch.x(seq.xx + 330 + 110), Sketch.y(seq.yy + 160), "300");
    assertEquals(300, seq.freqvals[2], 0);
    File file = folder.newFile();
    app.outputfileSelected(file);
    List<String> lines = Files.readAllLines(file.toPath());
    // The line after ENDDELAYS is the first sequencer. Fields 32 to 34 hold the three steps as
    // typed, so "4.06" is saved as text.
    String[] saved = lines.get(lines.indexOf("ENDDELAYS") + 1).split(" ");
    assertEquals(Arrays.asList("440.0", "4.06", "300.0"), Arrays.asList(saved).subList(32, 35));
    Sketch.enter(Sketch.x(seq.xx + 330), Sketch.y(seq.yy + 160), "440");
    Sketch.home();
  }

  @Test
  public void textThatIsNotANumberLeavesTheRange() throws Exception {
    Sketch.home();
    beta0.Oscillator oscil = app.oo[1];
    float hi = oscil.freqhival;
    float value = oscil.freqknob.getValue();
    // The field at xx+145 is the high bound of the frequency range.
    Sketch.enter(Sketch.x(oscil.xx + 145), Sketch.y(oscil.yy + 135), "abc");
    assertEquals(hi, oscil.freqhival, 0);
    assertEquals(value, oscil.freqknob.getValue(), 0);
    // Typing the old number back restores the field's text.
    Sketch.enter(Sketch.x(oscil.xx + 145), Sketch.y(oscil.yy + 135), String.valueOf(hi));
    assertEquals(hi, oscil.freqhival, 0);
  }

  @Test
  public void aSecondDropOnAPatchedPairSendsNothing() throws Exception {
    Sketch.home();
    // the script keeps its lines past its first capacity
    while (app.cursavescript < app.TOTSCRIPTLINES) {
      app.sendscript("r");
    }
    beta0.Oscillator oscil = app.oo[3];
    beta0.Env env = app.ee[2];
    int out = Sketch.x(oscil.xx + 100), outY = Sketch.y(oscil.yy + 380);
    int in = Sketch.x(env.xx + 100), inY = Sketch.y(env.yy + 325);
    Sketch.drag(out, outY, in, inY);
    Sketch.next("+ oscil 3  env 2");
    int kept = app.cursavescript;
    // Dropping the same pair again must send nothing and add no script line.
    Sketch.drag(out, outY, in, inY);
    assertEquals(Arrays.asList(), Sketch.sent());
    assertEquals(kept, app.cursavescript);
  }

  /**
   * Every setting, range, cable and the pinger-to-sequencer table come back as saved: a range goes
   * in before its value, and each value is sent under the name its control sends.
   */
  @Test
  public void restoreSetsEverythingAsSaved() throws Exception {
    File patch = new File("src/test/resources/patch.txt");
    Sketch.skip();
    app.inputfileSelected(patch);
    List<String> sent = Sketch.sent();
    for (String line : new String[] {"= lag 0 setlag 0.3\n", "= multiply 0 setmult 2.0\n",
        "= noise 0 amp 1.5\n", "= multiply 1 setmult 7.0\n"}) {
      // The prefix runs up to the second space after index 2. For "= lag 0 setlag 0.3" that is "=
      // lag 0".
      String module = line.substring(0, line.indexOf(' ', line.indexOf(' ', 2) + 1));
      // Each of these modules must send exactly two lines, both equal to this line.
      assertEquals(Arrays.asList(line, line), sent.stream().filter(s -> s.startsWith(module)).collect(Collectors.toList()));
    }
    assertTrue(sent.containsAll(Arrays.asList("= delay 1 amp 4.0\n", "= moogvcf 1 amp 4.5\n")));
    File saved = folder.newFile();
    app.outputfileSelected(saved);
    // Saving right after restoring must give back the file line for line.
    assertEquals(Files.readAllLines(patch.toPath()), Files.readAllLines(saved.toPath()));

    // a restored range is the one the next edit of one bound keeps
    Sketch.home();
    beta0.Oscillator oscil = app.oo[0];
    // A low bound of 1200 leaves the knob at the restored 1500.
    Sketch.enter(Sketch.x(oscil.xx + 50), Sketch.y(oscil.yy + 135), "1200");
    assertEquals(1500, oscil.freqknob.getValue(), 0);

    // pinger 1's ping out is patched to sequencer 0 in the table
    Sketch.skip();
    beta0.Pinger pinger = app.pp[1];
    // Starting the sequencer at step 0, pinger 1's ping must step sequencer 0 before its own ping
    // arrives.
    app.seqs[0].seqdex = 0;
    Sketch.click(Sketch.x(pinger.xx + 50), Sketch.y(pinger.yy + 285));
    Sketch.next("= seq 0 freq");
    Sketch.next("= pinger 1 ping");
  }
}
