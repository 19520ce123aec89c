/* Stand-in for ControlP5's CallbackEvent: the action number a control hands to its callbacks. */
package controlP5;

public class CallbackEvent {
  private final int action;

  CallbackEvent(int action) {
    this.action = action;
  }

  public int getAction() {
    return action;
  }
}
