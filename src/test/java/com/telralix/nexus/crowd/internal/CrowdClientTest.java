/*
 * Runs the client CrowdImpl.client builds from a CrowdConfiguration against real HTTP endpoints: a
 * local Crowd server loaded from the sample directory file, an unresolvable host, and a server
 * answering with an HTML page. A right application password must pass testConnection and a wrong
 * one give InvalidAuthenticationException. A failed lookup must give OperationFailedException
 * caused by UnknownHostException, and the HTML answer DataBindingException. The Crowd server is
 * started once for the class and stopped after all tests.
 */
package com.telralix.nexus.crowd.internal;

import com.atlassian.crowd.exception.InvalidAuthenticationException;
import com.atlassian.crowd.exception.OperationFailedException;
import com.atlassian.crowd.service.client.CrowdClient;
import com.sun.net.httpserver.HttpServer;
import com.telralix.nexus.crowd.CrowdConfiguration;
import crowd.server.CrowdServer;
import example.CrowdExample;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import javax.xml.bind.DataBindingException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.hamcrest.CoreMatchers.instanceOf;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertThrows;

/**
 * The Crowd client as CrowdImpl builds it, against the Crowd server stand-in.
 */
public class CrowdClientTest
{
  private static CrowdServer server;

  private static CrowdImpl crowd;

  @BeforeClass
  public static void start() throws IOException {
    server = CrowdServer.start(0, Paths.get("stubs/crowd/server/sample-directory.txt"));
    crowd = CrowdExample.start().getInstance(CrowdImpl.class);
  }

  @AfterClass
  public static void stop() {
    server.stop();
  }

  @Test
  public void testConnectionPassesOnlyWithTheApplicationPassword() throws Exception {
    client(server.url(), "nexus-secret").testConnection();

    // Only the password differs from the call above, so the failure can come from the password
    // alone.
    assertThrows(InvalidAuthenticationException.class, () -> client(server.url(), "wrong").testConnection());
  }

  @Test
  public void unknownHostFailsWithTheHostAsCause() {
    // The .invalid top-level domain is reserved and never resolves, so the host lookup fails
    // before any connection.
    OperationFailedException e = assertThrows(OperationFailedException.class,
        () -> client("http://no-such-host.invalid/crowd", "nexus-secret").testConnection());

    // The cause is checked as well as the type, since other failures also arrive as
    // OperationFailedException.
    assertThat(e.getCause(), instanceOf(UnknownHostException.class));
  }

  @Test
  public void answerThatIsNoCrowdXmlFailsToBind() throws IOException {
    // well-formed XML of another kind: only its root element tells it apart
    HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    other.createContext("/", exchange -> {
      byte[] page = "<html><body>Welcome</body></html>".getBytes(StandardCharsets.UTF_8);
      // Status 200 keeps the reply out of error handling, so the body itself must be refused when
      // it is bound.
      exchange.sendResponseHeaders(200, page.length);
      exchange.getResponseBody().write(page);
      exchange.close();
    });
    other.start();
    try {
      // The port is read back because port 0 let the system choose a free one.
      String url = "http://127.0.0.1:" + other.getAddress().getPort() + "/crowd";
      assertThrows(DataBindingException.class, () -> client(url, "nexus-secret").testConnection());
    }
    finally {
      // Runs in finally so a failed assertion still stops the server; stop(0) does not wait for
      // open exchanges.
      other.stop(0);
    }
  }

  /**
   * Every call builds a new client named nexus with timeout 10; only the URL and the password vary
   * between tests.
   */
  private static CrowdClient client(final String url, final String applicationPassword) {
    return crowd.client(new CrowdConfiguration().withApplicationName("nexus")
        .withApplicationPassword(applicationPassword).withCrowdServerUrl(url).withHttpTimeout(10));
  }
}
