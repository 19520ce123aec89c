/*
 * Stand-in for ControlP5's Slider: horizontal when wider than tall, else vertical; pressing and
 * dragging set its value from the mouse, and tick marks snap it to even steps.
 */
package controlP5;

import processing.core.PApplet;

public class Slider extends Controller<Slider> {
  float min = 0, max = 1;
  int tickMarks;

  Slider(ControlP5 cp5, String name) {
    super(cp5, name);
    setSize(100, 10);
  }

  public Slider setRange(float min, float max) {
    this.min = min;
    this.max = max;
    value = PApplet.constrain(value, min, max);
    return this;
  }

  public Slider setNumberOfTickMarks(int tickMarks) {
    this.tickMarks = tickMarks;
    return setValue(value);
  }

  /** The handle is drawn the same in every mode. */
  public Slider setSliderMode(int sliderMode) {
    return this;
  }

  @Override
  public Slider setValue(float value) {
    value = PApplet.constrain(value, min, max);
    if (tickMarks > 1 && max != min) {
      float step = (max - min) / (tickMarks - 1);
      value = min + Math.round((value - min) / step) * step;
    }
    return super.setValue(value);
  }

  boolean horizontal() {
    return width > height;
  }

  @Override
  void pressed(int mx, int my) {
    float share = horizontal() ? (mx - x) / width : (y + height - my) / height;
    setValue(min + PApplet.constrain(share, 0, 1) * (max - min));
  }

  @Override
  void dragged(int mx, int my, int dx, int dy) {
    pressed(mx, my);
  }

  @Override
  void draw(PApplet p, boolean over) {
    float share = max == min ? 0 : (value - min) / (max - min);
    p.fill(colorBackground);
    p.rect(x, y, width, height);
    p.fill(over ? colorActive : colorForeground);
    if (horizontal()) {
      p.rect(x, y, width * share, height);
      drawLabel(p, x + width + 4, y + height / 2 - 6);
    } else {
      p.rect(x, y + height * (1 - share), width, height * share);
      drawLabel(p, x, y + height + 3);
    }
  }
}
