/*
 * Stand-in for the ControlP5 library: it makes the controls, draws them after the sketch's draw(),
 * and turns the sketch's mouse and key events into the action numbers its callbacks test:
 * 1 pressed, 2 released on the control pressed, 6 the mouse comes over a control, 7 it leaves,
 * 9 released away from the control pressed, 100 the value changed.
 */
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.core.PFont;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

public class ControlP5 {
  final PApplet papplet;
  PFont font;
  private final List<Controller<?>> controllers = new ArrayList<Controller<?>>();
  private Controller<?> over;
  private Controller<?> pressed;
  Textfield focus;
  private int lastX, lastY;

  public ControlP5(PApplet papplet) {
    this.papplet = papplet;
    papplet.registerMethod("draw", this);
    papplet.registerMethod("mouseEvent", this);
    papplet.registerMethod("keyEvent", this);
  }

  public void setFont(ControlFont controlFont) {
    font = controlFont.font;
  }

  private <C extends Controller<?>> C add(C controller) {
    controllers.add(controller);
    return controller;
  }

  public Textlabel addTextlabel(String name) {
    return add(new Textlabel(this, name));
  }

  public Slider addSlider(String name) {
    return add(new Slider(this, name));
  }

  public Textfield addTextfield(String name) {
    return add(new Textfield(this, name));
  }

  public Button addButton(String name) {
    return add(new Button(this, name));
  }

  public Knob addKnob(String name) {
    return add(new Knob(this, name));
  }

  public Toggle addToggle(String name) {
    return add(new Toggle(this, name));
  }

  public void draw() {
    papplet.pushStyle();
    for (Controller<?> c : controllers) {
      if (font != null) {
        papplet.textFont(font);
      }
      papplet.noStroke();
      c.draw(papplet, c == over);
    }
    papplet.popStyle();
  }

  private Controller<?> under(int mx, int my) {
    for (int i = controllers.size() - 1; i >= 0; i--) {
      if (controllers.get(i).inside(mx, my)) {
        return controllers.get(i);
      }
    }
    return null;
  }

  public void mouseEvent(MouseEvent event) {
    int mx = event.getX();
    int my = event.getY();
    Controller<?> now = under(mx, my);
    if (now != over) {
      Controller<?> left = over;
      over = now;
      if (left != null) {
        left.call(7);
      }
      if (now != null) {
        now.call(6);
      }
    }
    switch (event.getAction()) {
      case MouseEvent.PRESS:
        pressed = now;
        focus = now instanceof Textfield ? (Textfield) now : null;
        if (now != null) {
          now.call(1);
          now.pressed(mx, my);
        }
        break;
      case MouseEvent.DRAG:
        if (pressed != null) {
          pressed.dragged(mx, my, mx - lastX, my - lastY);
        }
        break;
      case MouseEvent.RELEASE:
        if (pressed != null) {
          pressed.call(pressed.inside(mx, my) ? 2 : 9);
        }
        pressed = null;
        break;
      default:
        break;
    }
    lastX = mx;
    lastY = my;
  }

  public void keyEvent(KeyEvent event) {
    if (event.getAction() == KeyEvent.PRESS && focus != null) {
      focus.key(event.getKey());
    }
  }
}
