/* Stand-in for ControlP5's Button: a push button that keeps the value it is given. */
package controlP5;

import processing.core.PApplet;

public class Button extends Controller<Button> {

  Button(ControlP5 cp5, String name) {
    super(cp5, name);
    setSize(50, 20);
  }

  /** A push button does not stay down, so it is never on. */
  public boolean isOn() {
    return false;
  }

  @Override
  void draw(PApplet p, boolean over) {
    p.fill(over ? colorForeground : colorBackground);
    p.rect(x, y, width, height);
    drawLabel(p, x + 3, y + 3);
  }
}
