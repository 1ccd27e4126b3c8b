/*
 * Tests Hc4Client, which hands out Apache HttpClient 4 clients for an application name, a password
 * and a timeout in seconds. Three tests take Hc4Client from an injector made by
 * CrowdExample.start(). They check that identical arguments give back the same client, and that
 * any changed argument or a posted HttpClientConfigurationChangedEvent gives a new one. They also
 * check that a client sends Basic credentials with its first request and gives up after its
 * timeout. The remaining test builds Hc4Client by hand around a spied DefaultHttpClientManager to
 * count how many client builds run at once across two threads.
 */
package com.telralix.nexus.crowd.internal;

import com.google.inject.Injector;
import com.sun.net.httpserver.HttpServer;
import example.CrowdExample;

import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.sonatype.nexus.common.event.EventManager;
import org.sonatype.nexus.crypto.secrets.SecretsService;
import org.sonatype.nexus.httpclient.DefaultHttpClientManager;
import org.sonatype.nexus.httpclient.HttpClientManager;
import org.sonatype.nexus.httpclient.config.HttpClientConfigurationChangedEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.spy;

public class Hc4ClientTest
{
  /**
   * Each call changes one argument from the call before it: the name, then the password, then the
   * timeout, then the timeout to null. Each of these must get a new client. A null timeout counts
   * as a value of its own, since a second call with null gets the same client back.
   */
  @Test
  public void sameCredentialsAndTimeoutReuseTheClientAndAnyChangeBuildsAnother() {
    Hc4Client hc4Client = CrowdExample.start().getInstance(Hc4Client.class);
    HttpClient client = hc4Client.get("nexus", "secret", 5);
    assertSame(client, hc4Client.get("nexus", "secret", 5));

    HttpClient otherName = hc4Client.get("other", "secret", 5);
    assertNotSame(client, otherName);
    HttpClient otherPassword = hc4Client.get("other", "changed", 5);
    assertNotSame(otherName, otherPassword);
    HttpClient otherTimeout = hc4Client.get("other", "changed", 6);
    assertNotSame(otherPassword, otherTimeout);
    HttpClient noTimeout = hc4Client.get("other", "changed", null);
    assertNotSame(otherTimeout, noTimeout);
    assertSame(noTimeout, hc4Client.get("other", "changed", null));
  }

  @Test
  public void httpClientConfigurationChangeDropsTheClient() {
    Injector injector = CrowdExample.start();
    Hc4Client hc4Client = injector.getInstance(Hc4Client.class);
    HttpClient client = hc4Client.get("nexus", "secret", 5);

    // The event goes through the EventManager of the same injector that built hc4Client, and
    // afterwards unchanged arguments must no longer return the old client.
    injector.getInstance(EventManager.class).post(new HttpClientConfigurationChangedEvent());

    assertNotSame(client, hc4Client.get("nexus", "secret", 5));
  }

  @Test
  public void callsFromTwoThreadsBuildOneClientAtATime() throws Exception {
    Injector injector = CrowdExample.start();
    HttpClientManager manager = spy(injector.getInstance(DefaultHttpClientManager.class));
    AtomicInteger building = new AtomicInteger();
    AtomicInteger mostAtOnce = new AtomicInteger();
    CountDownLatch bothBuilding = new CountDownLatch(2);
    // each build waits a while for the other to start, which it can only while the first is unfinished
    doAnswer(invocation -> {
      // If the two builds overlapped, both would pass this line before either decrements, raising
      // mostAtOnce to 2. If they run one after the other, the first waits out its 500 ms alone and
      // mostAtOnce stays 1.
      mostAtOnce.accumulateAndGet(building.incrementAndGet(), Math::max);
      bothBuilding.countDown();
      bothBuilding.await(500, TimeUnit.MILLISECONDS);
      building.decrementAndGet();
      return invocation.callRealMethod();
    }).when(manager).create(any());
    Hc4Client hc4Client = new Hc4Client(manager, injector.getInstance(SecretsService.class));

    // The two calls use different names, so neither can be answered with the other's client and
    // each must build one.
    CompletableFuture<HttpClient> other = CompletableFuture.supplyAsync(() -> hc4Client.get("other", "secret", 5));
    hc4Client.get("nexus", "secret", 5);
    other.get(10, TimeUnit.SECONDS);
    assertEquals(1, mostAtOnce.get());
  }

  @Test
  public void clientSendsTheCredentialsWithTheFirstRequestAndTimesOut() throws Exception {
    List<String> authorizations = new CopyOnWriteArrayList<>();
    CountDownLatch release = new CountDownLatch(1);
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // records what the request brings, then holds the answer back past the client's 1 s timeout
    server.createContext("/", exchange -> {
      authorizations.add(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
      try {
        release.await(10, TimeUnit.SECONDS);
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      exchange.sendResponseHeaders(204, -1);
      exchange.close();
    });
    server.start();
    try {
      HttpClient client = CrowdExample.start().getInstance(Hc4Client.class).get("nexus", "secret", 1);
      HttpGet request = new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/");

      // The handler holds its answer for up to 10 s, far past the 1 s timeout, so execute ends in
      // SocketTimeoutException.
      assertThrows(SocketTimeoutException.class, () -> client.execute(request));
      String basic = Base64.getEncoder().encodeToString("nexus:secret".getBytes(StandardCharsets.UTF_8));
      // Exactly one header was recorded, and it already carries the credentials, so the client
      // sent them without waiting for a challenge and did not repeat the request.
      assertEquals(List.of("Basic " + basic), authorizations);
    }
    finally {
      release.countDown();
      server.stop(0);
    }
  }
}
