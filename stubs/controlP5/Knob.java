/*
 * Stand-in for ControlP5's Knob: a circle of the given radius whose value moves through its
 * range as the mouse is dragged sideways (drag direction 0) or up and down.
 */
package controlP5;

import processing.core.PApplet;

public class Knob extends Controller<Knob> {
  float min = 0, max = 1;
  int dragDirection;

  Knob(ControlP5 cp5, String name) {
    super(cp5, name);
    setRadius(25);
  }

  public Knob setRange(float min, float max) {
    this.min = min;
    this.max = max;
    value = PApplet.constrain(value, min, max);
    return this;
  }

  public Knob setRadius(int radius) {
    return setSize(2 * radius, 2 * radius);
  }

  public Knob setDragDirection(int dragDirection) {
    this.dragDirection = dragDirection;
    return this;
  }

  @Override
  public Knob setValue(float value) {
    return super.setValue(PApplet.constrain(value, min, max));
  }

  /** Dragging across the knob's width moves it through its whole range. */
  @Override
  void dragged(int mx, int my, int dx, int dy) {
    float moved = dragDirection == 0 ? dx : -dy;
    setValue(value + moved / width * (max - min));
  }

  @Override
  void draw(PApplet p, boolean over) {
    float r = width / 2f;
    float share = max == min ? 0 : (value - min) / (max - min);
    float angle = PApplet.radians(135 + 270 * share);
    p.fill(colorBackground);
    p.ellipse(x + r, y + r, width, width);
    p.stroke(over ? colorActive : colorForeground);
    p.strokeWeight(3);
    p.line(x + r, y + r, x + r + r * PApplet.cos(angle), y + r + r * PApplet.sin(angle));
    p.noStroke();
    drawLabel(p, x, y + width + 3);
  }
}
