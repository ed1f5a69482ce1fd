package hivestub;

import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.util.Map;
import javax.security.auth.callback.CallbackHandler;
import javax.security.sasl.SaslException;
import javax.security.sasl.SaslServer;
import javax.security.sasl.SaslServerFactory;

/**
 * Part of the HiveServer2 stand-in, not a real authentication service: the server side of SASL
 * PLAIN, which the JDK lacks. It reads the user from the client's message and takes any password.
 */
public class PlainSaslServer implements SaslServer {
  private String m_user;

  /** Registers the PLAIN server with the JDK's SASL. */
  public static class PlainProvider extends Provider {
    private static final long serialVersionUID = 1L;

    public PlainProvider() {
      super("HiveStandInPlain", "1.0", "SASL PLAIN server of the HiveServer2 stand-in");
      put("SaslServerFactory.PLAIN", Factory.class.getName());
    }
  }

  /** Creates the PLAIN servers. */
  public static class Factory implements SaslServerFactory {
    @Override
    public SaslServer createSaslServer(String mechanism, String protocol, String serverName, Map<String, ?> props,
        CallbackHandler handler) {
      return "PLAIN".equals(mechanism) ? new PlainSaslServer() : null;
    }

    @Override
    public String[] getMechanismNames(Map<String, ?> props) {
      return new String[] {"PLAIN"};
    }
  }

  @Override
  public String getMechanismName() {
    return "PLAIN";
  }

  /**
   * Reads authorization id, user and password, separated by NUL characters.
   */
  @Override
  public byte[] evaluateResponse(byte[] response) throws SaslException {
    String[] parts = new String(response, StandardCharsets.UTF_8).split("\u0000", -1);
    if (3 != parts.length || parts[1].isEmpty()) {
      throw new SaslException("Malformed PLAIN message");
    }
    m_user = parts[1];
    return null;
  }

  @Override
  public boolean isComplete() {
    return null != m_user;
  }

  @Override
  public String getAuthorizationID() {
    return m_user;
  }

  @Override
  public byte[] unwrap(byte[] incoming, int offset, int len) {
    throw new IllegalStateException("PLAIN has no security layer");
  }

  @Override
  public byte[] wrap(byte[] outgoing, int offset, int len) {
    throw new IllegalStateException("PLAIN has no security layer");
  }

  @Override
  public Object getNegotiatedProperty(String propName) {
    return null;
  }

  @Override
  public void dispose() {
  }
}
