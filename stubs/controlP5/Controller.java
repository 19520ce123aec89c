/*
 * Stand-in for ControlP5's Controller: what every control shares, its place, size, caption label,
 * colours, value and callbacks. The setters return the control's own type so that calls chain.
 */
package controlP5;

import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;

public abstract class Controller<T extends Controller<T>> {
  final ControlP5 cp5;
  float x, y;
  int width, height;
  String label;
  int colorLabel = 0xffffffff;
  int colorBackground = 0xff203c5c;
  int colorForeground = 0xff3f7fb8;
  int colorActive = 0xff80c8ff;
  float value;
  private final List<CallbackListener> callbacks = new ArrayList<CallbackListener>();

  Controller(ControlP5 cp5, String name) {
    this.cp5 = cp5;
    this.label = name;
  }

  @SuppressWarnings("unchecked")
  T me() {
    return (T) this;
  }

  public T setPosition(float x, float y) {
    this.x = x;
    this.y = y;
    return me();
  }

  public T setSize(int width, int height) {
    this.width = width;
    this.height = height;
    return me();
  }

  public T setLabel(String label) {
    this.label = label;
    return me();
  }

  public T setColorLabel(int color) {
    colorLabel = color;
    return me();
  }

  public T setColorBackground(int color) {
    colorBackground = color;
    return me();
  }

  public T setColorForeground(int color) {
    colorForeground = color;
    return me();
  }

  public T setColorActive(int color) {
    colorActive = color;
    return me();
  }

  public T setValue(float value) {
    this.value = value;
    call(100);
    return me();
  }

  public float getValue() {
    return value;
  }

  public T addCallback(CallbackListener listener) {
    callbacks.add(listener);
    return me();
  }

  /** Hands the action to every callback; one that throws is printed and the rest still run. */
  void call(int action) {
    CallbackEvent event = new CallbackEvent(action);
    for (CallbackListener listener : new ArrayList<CallbackListener>(callbacks)) {
      try {
        listener.controlEvent(event);
      } catch (RuntimeException e) {
        e.printStackTrace();
      }
    }
  }

  boolean inside(int mx, int my) {
    return mx >= x && mx < x + width && my >= y && my < y + height;
  }

  void pressed(int mx, int my) {
  }

  void dragged(int mx, int my, int dx, int dy) {
  }

  abstract void draw(PApplet p, boolean over);

  /** The caption label, its top left corner at lx, ly. */
  void drawLabel(PApplet p, float lx, float ly) {
    p.fill(colorLabel);
    p.textAlign(PApplet.LEFT, PApplet.TOP);
    p.text(label, lx, ly);
  }
}
