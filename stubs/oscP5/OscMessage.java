/* Stand-in for oscP5's OscMessage: an OSC address pattern and its arguments. */
package oscP5;

import java.util.ArrayList;
import java.util.List;

public class OscMessage {
  final String addrPattern;
  final List<Object> arguments = new ArrayList<Object>();

  public OscMessage(String addrPattern) {
    this.addrPattern = addrPattern;
  }

  /**
   * Takes strings only; oscP5 also adds int, float and other types.
   */
  public OscMessage add(String argument) {
    arguments.add(argument);
    return this;
  }
}
