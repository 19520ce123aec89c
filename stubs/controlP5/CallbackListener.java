/* Stand-in for ControlP5's CallbackListener: what a control calls with each of its events. */
package controlP5;

public interface CallbackListener {
  void controlEvent(CallbackEvent theEvent);
}
