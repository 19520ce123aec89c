/* Stand-in for ControlP5's Textlabel: a line of text in its own font and colour. */
package controlP5;

import processing.core.PApplet;
import processing.core.PFont;

public class Textlabel extends Controller<Textlabel> {
  String text = "";
  int colorValue = 0xffffffff;
  PFont font;

  Textlabel(ControlP5 cp5, String name) {
    super(cp5, name);
  }

  public Textlabel setText(String text) {
    this.text = text;
    return this;
  }

  public Textlabel setColorValue(int colorValue) {
    this.colorValue = colorValue;
    return this;
  }

  public Textlabel setFont(PFont font) {
    this.font = font;
    return this;
  }

  @Override
  void draw(PApplet p, boolean over) {
    if (font != null) {
      p.textFont(font);
    }
    p.fill(colorValue);
    p.textAlign(PApplet.LEFT, PApplet.TOP);
    p.text(text, x, y);
  }
}
