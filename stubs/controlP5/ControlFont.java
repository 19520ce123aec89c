/* Stand-in for ControlP5's ControlFont: the font the controls draw their text with. */
package controlP5;

import processing.core.PFont;

public class ControlFont {
  final PFont font;

  public ControlFont(PFont font) {
    this.font = font;
  }
}
