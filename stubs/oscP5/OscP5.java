/*
 * Stand-in for the oscP5 library: sends each message over UDP, encoded by JavaOSC, through one
 * port for each address it is sent to. Nothing in the sketch reads replies, so the listening port
 * is not opened.
 */
package oscP5;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCSerializeException;
import com.illposed.osc.transport.OSCPortOut;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import netP5.NetAddress;

public class OscP5 {
  private final Map<NetAddress, OSCPortOut> ports = new HashMap<NetAddress, OSCPortOut>();

  public OscP5(Object parent, int listeningPort) {
  }

  /** A message that can't be sent is printed, and the sketch goes on. */
  public void send(OscMessage message, NetAddress address) {
    try {
      // NetAddress defines no equals, so each new instance opens another port.
      OSCPortOut port = ports.get(address);
      if (port == null) {
        port = new OSCPortOut(InetAddress.getByName(address.address()), address.port());
        ports.put(address, port);
      }
      port.send(new OSCMessage(message.addrPattern, message.arguments));
    } catch (IOException | OSCSerializeException e) {
      e.printStackTrace();
    }
  }
}
