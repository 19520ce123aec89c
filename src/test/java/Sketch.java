import static org.junit.Assert.fail;

import com.illposed.osc.OSCBadDataEvent;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPacketEvent;
import com.illposed.osc.OSCPacketListener;
import com.illposed.osc.transport.OSCPortIn;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/**
 * Starts beta0 once for every test, as its main does, with an OSC receiver on 127.0.0.1:7777 in
 * the engine's place, and drives it with mouse and key events posted to the sketch.
 */
final class Sketch {
  /**
   * One sketch per JVM, shared by both test classes.
   */
  static beta0 app;
  /**
   * Appended on the OSC listener thread; every read or write takes its lock.
   */
  static final List<OSCMessage> received = new ArrayList<OSCMessage>();
  /**
   * Index of the first message that next() and sent() have not yet consumed.
   */
  private static int read;

  static synchronized beta0 start() throws Exception {
    if (app == null) {
      // The receiver listens before the sketch starts, so the score sent at startup is caught.
      OSCPortIn engine = new OSCPortIn(new InetSocketAddress("127.0.0.1", 7777));
      engine.addPacketListener(new OSCPacketListener() {
        public void handlePacket(OSCPacketEvent event) {
          synchronized (received) {
            received.add((OSCMessage) event.getPacket());
          }
        }

        public void handleBadData(OSCBadDataEvent event) {
        }
      });
      engine.startListening();
      app = new beta0();
      PApplet.runSketch(new String[] {"beta0"}, app);
      // Three frames let setup run, so the modules and controls exist before any test reads them.
      frames(3);
    }
    return app;
  }

  /** Waits until the sketch has drawn n more frames, and so handled the events posted before. */
  static void frames(int n) throws InterruptedException {
    // After 20 seconds without new frames the test fails instead of hanging.
    long end = System.currentTimeMillis() + 20000;
    int target = app.frameCount + n;
    while (app.frameCount < target) {
      if (System.currentTimeMillis() > end) {
        fail("the sketch stopped drawing");
      }
      Thread.sleep(5);
    }
  }

  static void mouse(int action, int x, int y) {
    // postEvent only queues the event; the sketch handles it on its own thread at a later frame,
    // hence the frames() waits after posting.
    app.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, PApplet.LEFT, 1));
  }

  /** Screen x and y of a point of the patch, as the modules' drawme places it. */
  static int x(int patchX) {
    // The cast drops any fraction of the offset toward zero, so -250.6 gives -250.
    return patchX + (int) app.xoffset;
  }

  static int y(int patchY) {
    return patchY + (int) app.yoffset;
  }

  static void click(int x, int y) throws InterruptedException {
    mouse(MouseEvent.MOVE, x, y);
    mouse(MouseEvent.PRESS, x, y);
    mouse(MouseEvent.RELEASE, x, y);
    frames(2);
  }

  static void drag(int x0, int y0, int x1, int y1) throws InterruptedException {
    mouse(MouseEvent.MOVE, x0, y0);
    mouse(MouseEvent.PRESS, x0, y0);
    // A single DRAG step jumps straight to the end point, so a knob moves by the whole distance at
    // once.
    mouse(MouseEvent.DRAG, x1, y1);
    mouse(MouseEvent.RELEASE, x1, y1);
    frames(2);
  }

  static void key(char key) throws InterruptedException {
    // Only PRESS is posted, with the character also passed as the key code.
    app.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, key, key));
    frames(2);
  }

  /** Clicks the text field at x, y, replaces its text and presses Enter. */
  static void enter(int x, int y, String text) throws InterruptedException {
    click(x, y);
    // Twelve backspaces clear at most twelve characters.
    for (int i = 0; i < 12; i++) {
      key(PApplet.BACKSPACE);
    }
    for (char c : text.toCharArray()) {
      key(c);
    }
    key(PApplet.ENTER);
  }

  /** Takes the keys from any text field and scrolls back to the start of the patch (TAB). */
  static void home() throws InterruptedException {
    click(5, 5);
    key(PApplet.TAB);
  }

  /** Scrolls down, with the mouse below the window, until the patch's y offset is at most top. */
  static void scrollTo(int top) throws InterruptedException {
    // The mouse 5 pixels below the window scrolls the view down; 5 pixels inside stops it.
    mouse(MouseEvent.MOVE, 1090, app.height + 5);
    while (app.yoffset > top) {
      frames(1);
    }
    mouse(MouseEvent.MOVE, 1090, app.height - 5);
    frames(2);
  }

  /** Drops what the sketch sent so far. */
  static void skip() throws InterruptedException {
    frames(2);
    // The extra 100 ms lets UDP packets already on their way arrive before they are marked read.
    Thread.sleep(100);
    synchronized (received) {
      read = received.size();
    }
  }

  /** The next /modular line, after those already read, that starts with prefix. */
  static String next(String prefix) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (System.currentTimeMillis() < end) {
      synchronized (received) {
        while (read < received.size()) {
          OSCMessage message = received.get(read++);
          String line = (String) message.getArguments().get(0);
          // Messages at other addresses and lines without the prefix are consumed and dropped, so
          // a later next() cannot find them.
          if (message.getAddress().equals("/modular") && line.startsWith(prefix)) {
            return line;
          }
        }
      }
      Thread.sleep(10);
    }
    fail("nothing sent that starts with: " + prefix);
    // Never reached, since fail throws; the return only satisfies the compiler.
    return null;
  }

  /** What the sketch sends from now until it has drawn a few more frames. */
  static List<String> sent() throws InterruptedException {
    frames(3);
    Thread.sleep(100);
    List<String> lines = new ArrayList<String>();
    synchronized (received) {
      while (read < received.size()) {
        lines.add((String) received.get(read++).getArguments().get(0));
      }
    }
    return lines;
  }
}
