/* Stand-in for ControlP5's Toggle: a click flips its state, and a value other than 0 means on. */
package controlP5;

import processing.core.PApplet;

public class Toggle extends Controller<Toggle> {
  boolean state;

  Toggle(ControlP5 cp5, String name) {
    super(cp5, name);
    setSize(20, 20);
  }

  public Toggle setState(boolean state) {
    return setValue(state ? 1 : 0);
  }

  public boolean getState() {
    return state;
  }

  @Override
  public Toggle setValue(float value) {
    state = value != 0;
    return super.setValue(state ? 1 : 0);
  }

  @Override
  void pressed(int mx, int my) {
    setState(!state);
  }

  @Override
  void draw(PApplet p, boolean over) {
    p.fill(state ? colorActive : over ? colorForeground : colorBackground);
    p.rect(x, y, width, height);
    drawLabel(p, x, y + height + 3);
  }
}
