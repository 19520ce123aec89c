/*
 * Stand-in for ControlP5's Textfield: a click gives it the keys; Backspace deletes, Enter hands
 * the text to its callbacks (action 100) and, with auto clear on, empties it.
 */
package controlP5;

import processing.core.PApplet;

public class Textfield extends Controller<Textfield> {
  String text = "";
  boolean autoClear = true;

  Textfield(ControlP5 cp5, String name) {
    super(cp5, name);
    setSize(100, 20);
  }

  public Textfield setAutoClear(boolean autoClear) {
    this.autoClear = autoClear;
    return this;
  }

  public Textfield setValue(String text) {
    this.text = text;
    return this;
  }

  public String getText() {
    return text;
  }

  public String getStringValue() {
    return text;
  }

  void key(char key) {
    if (key == PApplet.BACKSPACE) {
      text = text.isEmpty() ? text : text.substring(0, text.length() - 1);
    } else if (key == PApplet.ENTER || key == PApplet.RETURN) {
      call(100);
      if (autoClear) {
        text = "";
      }
    } else if (key >= ' ' && key != PApplet.DELETE && key != PApplet.CODED) {
      // Text is only ever appended at the end; ControlP5 inserts at the cursor, which the arrow
      // keys move.
      text += key;
    }
  }

  @Override
  void draw(PApplet p, boolean over) {
    p.fill(colorBackground);
    if (cp5.focus == this) {
      p.stroke(colorActive);
    }
    p.rect(x, y, width, height);
    p.noStroke();
    p.fill(0xffffffff);
    p.textAlign(PApplet.LEFT, PApplet.CENTER);
    p.text(text, x + 3, y + height / 2f);
    drawLabel(p, x, y + height + 3);
  }
}
