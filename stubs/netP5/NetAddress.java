/* Stand-in for netP5's NetAddress: the host and port that OSC messages are sent to. */
package netP5;

public class NetAddress {
  private final String address;
  private final int port;

  public NetAddress(String address, int port) {
    this.address = address;
    this.port = port;
  }

  public String address() {
    return address;
  }

  public int port() {
    return port;
  }
}
