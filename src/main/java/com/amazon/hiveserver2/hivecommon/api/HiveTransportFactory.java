/*
 * Builds the Thrift transport of a HiveServer2 session from the connection settings. openTransport
 * first fixes the host and port, either from the settings or from a ZooKeeper lookup in discover,
 * and builds an SSL context through sslContext and load when SSL is on. In HTTP mode it returns a
 * THttpClient that sends Basic credentials in a header. Otherwise it connects a plain or SSL
 * socket and either wraps it in SASL PLAIN or hands it to openKerberos for GSSAPI. The SASL
 * transports are opened here; the HTTP client and the bare socket transport get no open call.
 */
package com.amazon.hiveserver2.hivecommon.api;

import com.amazon.hiveserver2.hivecommon.AuthMech;
import com.amazon.hiveserver2.hivecommon.HiveJDBCSettings;
import com.amazon.hiveserver2.hivecommon.TransportMode;
import com.amazon.hiveserver2.hivecommon.core.HiveJDBCCommonDriver;
import com.amazon.hiveserver2.hivecommon.exceptions.HiveJDBCMessageKey;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.thrift.transport.THttpClient;
import org.apache.thrift.transport.TSaslClientTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.zookeeper.ZooKeeper;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.PrivilegedExceptionAction;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.sasl.Sasl;

/**
 * Opens the transport of a HiveServer2 session as the settings give it: the server (named, or
 * found through ZooKeeper), HTTP or a socket, SSL, and SASL PLAIN or Kerberos.
 */
final class HiveTransportFactory {
  /**
   * Finds the first serverUri=host:port in a ZooKeeper node name; the host stops at ';' or ':' and
   * the port is all digits, so 'serverUri=h1:10000;version=x' gives h1 and 10000.
   */
  private static final Pattern SERVER_URI = Pattern.compile("serverUri=([^;:]+):(\\d+)");

  /**
   * The class holds static helpers only.
   */
  private HiveTransportFactory() {
  }

  /**
   * The user given here is both the HTTP Basic user and the SASL PLAIN name. settings.m_timeout is
   * in milliseconds and bounds both the connect and the reads.
   */
  static TTransport openTransport(HiveJDBCSettings settings, String user) throws Exception {
    String host = settings.m_host;
    int port = settings.m_port;
    // With discovery on, the configured host and port are replaced by those of a server picked at
    // random from ZooKeeper.
    if (settings.m_dynamicServerDiscovery) {
      Matcher server = discover(settings.m_zookeeper);
      host = server.group(1);
      port = Integer.parseInt(server.group(2));
    }
    SSLContext ssl = settings.m_enableSSL ? sslContext(settings) : null;
    // Host names are checked only if neither of the two name flags is set; the flag matters only
    // when SSL is on.
    boolean checkHostName = !(settings.m_caIssuedCertNamesMismatch || settings.m_allowAllHostNames);
    if (TransportMode.HTTP == settings.m_transportMode) {
      // The same timeout bounds the HTTP connect and each socket read.
      HttpClientBuilder client = HttpClientBuilder.create().setDefaultRequestConfig(
          RequestConfig.custom().setConnectTimeout(settings.m_timeout).setSocketTimeout(settings.m_timeout).build());
      if (null != ssl) {
        // Without host-name checking, NoopHostnameVerifier accepts whatever name the certificate
        // carries.
        client.setSSLSocketFactory(new SSLConnectionSocketFactory(ssl,
            checkHostName ? new DefaultHostnameVerifier() : NoopHostnameVerifier.INSTANCE));
      }
      THttpClient http = new THttpClient((null == ssl ? "http://" : "https://") + host + ":" + port + "/"
          + settings.m_httpPath.replaceFirst("^/", ""), client.build());
      // A null password is sent as empty, so user u gives the Base64 of 'u:' in the header.
      String credentials = user + ":" + (null == settings.m_pwd ? "" : settings.m_pwd);
      http.setCustomHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
      return http;
    }
    // The no-argument SSL factory call returns an unconnected SSLSocket, so the cast below holds
    // and one connect call serves both kinds of socket.
    Socket socket = null == ssl ? new Socket() : ssl.getSocketFactory().createSocket();
    if (null != ssl && checkHostName) {
      SSLParameters parameters = ((SSLSocket) socket).getSSLParameters();
      // HTTPS endpoint identification makes the TLS handshake compare the certificate's names with
      // the host.
      parameters.setEndpointIdentificationAlgorithm("HTTPS");
      ((SSLSocket) socket).setSSLParameters(parameters);
    }
    // In java.net.Socket a timeout of zero means no limit, for the connect and for reads alike.
    socket.connect(new InetSocketAddress(host, port), settings.m_timeout);
    socket.setSoTimeout(settings.m_timeout);
    TTransport transport = new TSocket(socket);
    // Kerberos wins over the transport mode: with SASL_KERBEROS the GSSAPI path is taken whatever
    // the socket mode, since HTTP has already returned.
    if (AuthMech.SASL_KERBEROS == settings.m_authMech) {
      return openKerberos(settings, transport);
    }
    if (TransportMode.SASL == settings.m_transportMode) {
      // The PLAIN callback answers the name with the user and the password with the settings'
      // password, an empty array when none is set; callbacks of any other kind get no answer.
      transport = new TSaslClientTransport("PLAIN", null, null, host, Map.of(), callbacks -> {
        for (Callback callback : callbacks) {
          if (callback instanceof NameCallback) {
            ((NameCallback) callback).setName(user);
          } else if (callback instanceof PasswordCallback) {
            ((PasswordCallback) callback).setPassword(null == settings.m_pwd ? new char[0] : settings.m_pwd.toCharArray());
          }
        }
      }, transport);
      // Opening runs the SASL handshake over the socket that is already connected.
      transport.open();
    }
    // In a mode that is neither SASL nor Kerberos, the bare socket transport is returned.
    return transport;
  }

  /**
   * Picks one of the servers registered under the namespace of ensemble/namespace.
   *
   * @return The server's serverUri=host:port, matched.
   */
  private static Matcher discover(String zookeeper) throws Exception {
    // Text before the first slash is the ensemble's connect string and text after it is the
    // namespace; with no slash the namespace is hiveserver2, so 'zk1:2181,zk2:2181/hs2' lists /hs2
    // and 'zk1:2181' lists /hiveserver2.
    int slash = zookeeper.indexOf('/');
    // 10000 is the ZooKeeper session timeout in milliseconds; the watcher ignores every event.
    ZooKeeper client = new ZooKeeper(slash < 0 ? zookeeper : zookeeper.substring(0, slash), 10000, event -> { });
    try {
      List<String> servers = client.getChildren("/" + (slash < 0 ? "hiveserver2" : zookeeper.substring(slash + 1)), false);
      // One child is picked uniformly at random. An empty list is matched as empty text, which
      // fails find and raises the discovery error below, as does a child with no serverUri entry.
      Matcher server = SERVER_URI.matcher(servers.isEmpty() ? "" : servers.get(ThreadLocalRandom.current().nextInt(servers.size())));
      if (!server.find()) {
        throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
            HiveJDBCMessageKey.ZOOKEEPER_DISCOVERY_ERR.name(), zookeeper);
      }
      // find has already succeeded, so the caller can read group(1) and group(2) from the returned
      // matcher after the client is closed.
      return server;
    } finally {
      // The ZooKeeper client is closed on every path, whether an error was thrown or not.
      client.close();
    }
  }

  /**
   * @return The SSL context of the trust and key stores; with AllowSelfSignedCerts, a certificate
   *         that signs itself is trusted too.
   */
  private static SSLContext sslContext(HiveJDBCSettings settings) throws Exception {
    // A null trust store makes the factory fall back to the JVM's default trust material; the
    // first trust manager is taken as the X509 one.
    TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    trust.init(null == settings.m_sslTrustStore ? null : load(settings.m_sslTrustStore, settings.m_sslTrustStorePwd));
    X509TrustManager trustManager = (X509TrustManager) trust.getTrustManagers()[0];
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    // The key store's password is also the password of the keys inside it.
    keys.init(null == settings.m_sslKeyStore ? null : load(settings.m_sslKeyStore, settings.m_sslKeyStorePwd),
        null == settings.m_sslKeyStorePwd ? null : settings.m_sslKeyStorePwd.toCharArray());
    SSLContext context = SSLContext.getInstance("TLS");
    // Without AllowSelfSignedCerts the plain trust manager is used; with it, a wrapper is used
    // that changes only the server check.
    context.init(keys.getKeyManagers(), new X509TrustManager[] {!settings.m_allowSelfSignedCerts ? trustManager : new X509TrustManager() {
      @Override
      public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        trustManager.checkClientTrusted(chain, authType);
      }

      @Override
      public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
          trustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
          // The fallback covers only a chain of exactly one certificate whose subject equals its
          // issuer; any other failing chain rethrows the original error.
          if (1 != chain.length || !chain[0].getSubjectX500Principal().equals(chain[0].getIssuerX500Principal())) {
            throw e;
          }
          try {
            // The certificate must verify under its own public key; if it does not, the original
            // trust error is thrown rather than the verify error.
            chain[0].verify(chain[0].getPublicKey());
          } catch (Exception notSelfSigned) {
            throw e;
          }
        }
      }

      @Override
      public X509Certificate[] getAcceptedIssuers() {
        // The accepted issuers stay those of the underlying trust manager.
        return trustManager.getAcceptedIssuers();
      }
    }}, null);
    return context;
  }

  /**
   * Loads a key store of the JVM's default type from the file; the stream is closed once loading
   * ends.
   */
  private static KeyStore load(String path, String password) throws Exception {
    KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
    try (FileInputStream in = new FileInputStream(path)) {
      store.load(in, null == password ? null : password.toCharArray());
    }
    return store;
  }

  /**
   * Opens SASL GSSAPI to KrbServiceName/KrbHostFQDN as the subject that krbAuthType chooses: 0 the
   * caller's subject where there is one, 1 the login of the JAAS configuration's Client entry, and
   * otherwise the login from the Kerberos ticket cache. A caller's userGSSCredential is used as
   * it is.
   */
  @SuppressWarnings("removal")
  private static TTransport openKerberos(HiveJDBCSettings settings, TTransport socket) throws Exception {
    // The QOP list orders confidentiality, integrity and plain authentication by preference. The
    // map is a HashMap copy because Map.of cannot take the credential added below.
    Map<String, Object> properties = new HashMap<>(Map.of(Sasl.QOP, "auth-conf,auth-int,auth"));
    // The subject of the current access-control context, or null when the caller runs outside any
    // Subject.doAs.
    Subject subject = Subject.getSubject(AccessController.getContext());
    if (null != settings.m_userGSSCredential) {
      properties.put(Sasl.CREDENTIALS, settings.m_userGSSCredential);
    } else if (1 == settings.m_krbAuthType || 0 != settings.m_krbAuthType || null == subject) {
      // Type 1 reads the Client entry of the JAAS configuration; every other type uses an inline
      // configuration whose only entry is Krb5LoginModule, reading the ticket cache with no
      // prompt.
      LoginContext login = 1 == settings.m_krbAuthType ? new LoginContext("Client") : new LoginContext("", new Subject(), null,
          new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
              return new AppConfigurationEntry[] {new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                  AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Map.of("useTicketCache", "true", "doNotPrompt", "true"))};
            }
          });
      // login throws when it gets no usable credentials, so no transport is built in that case.
      login.login();
      subject = login.getSubject();
    }
    // The service name and the host FQDN are the protocol and server name that GSSAPI asks a
    // service ticket for.
    TTransport transport = new TSaslClientTransport(Sasl.createSaslClient(new String[] {"GSSAPI"}, null,
        settings.m_krbServiceName, settings.m_krbHostFQDN, properties, null), socket);
    // The handshake runs as the chosen subject so GSSAPI can find its Kerberos credentials; with a
    // caller credential and no subject, an empty Subject is used.
    Subject.doAs(null == subject ? new Subject() : subject, (PrivilegedExceptionAction<Void>) () -> {
      transport.open();
      return null;
    });
    return transport;
  }
}
