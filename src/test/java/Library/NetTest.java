/*
 * Exercises Net's GET, POST, proxy, connectivity and URL-encoding helpers against a local
 * HttpServer that is created fresh for each test on a port the OS picks. handle records every
 * request URI in requestUris in arrival order, so tests can count how many requests reached the
 * server and see which target each named. For the proxy test the same server also acts as the
 * proxy, because it answers any path and checks the Proxy-Authorization header itself.
 */
package Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Library.Net against a small HTTP server on 127.0.0.1: /ok answers 200 with BODY, /form echoes
 * the request body, /proxy asks for proxy credentials, and any other path answers with its
 * number as the status, e.g. /404.
 */
@RunWith(RobolectricTestRunner.class)
public class NetTest {

  /**
   * The body mixes CRLF, LF and non-ASCII characters, so WebGet passes only if it returns the
   * bytes decoded as UTF-8 with line ends unchanged.
   */
  private static final String BODY = "línea uno\r\nmañana ñandú €\n";
  /**
   * This is the only Proxy-Authorization value /proxy accepts: Basic scheme with base64 of the
   * user and password given as the last two fields of the proxy string.
   */
  private static final String CREDENTIALS = "Basic "
      + Base64.getEncoder().encodeToString("user:password".getBytes(StandardCharsets.UTF_8));

  private HttpServer server;
  private String sBase;
  private final List<String> requestUris = new ArrayList<String>();

  @Before
  public void startServer() throws IOException {
    // Port 0 lets the OS choose a free port; sBase is then built from the port actually bound.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
    sBase = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException {
    // The full request URI is kept; when the request arrives through a proxy it is in absolute
    // form with scheme and host, which the proxy test checks.
    requestUris.add(ex.getRequestURI().toString());
    String sPath = ex.getRequestURI().getPath();
    // The request body is read first and, unless replaced, becomes the response body, so /form,
    // /proxy and numbered paths echo what was posted.
    byte[] body = ex.getRequestBody().readAllBytes();
    int code = 200;
    if (sPath.equals("/ok")) {
      body = BODY.getBytes(StandardCharsets.UTF_8);
    } else if (sPath.equals("/proxy")) {
      if (!CREDENTIALS.equals(ex.getRequestHeaders().getFirst("Proxy-Authorization"))) {
        ex.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
        code = 407;
      }
    } else if (!sPath.equals("/form")) {
      // Any other path is read as a status code, e.g. /500 gives status 500.
      code = Integer.parseInt(sPath.substring(1));
    }
    // Length -1 tells HttpServer that no body follows, so a GET answered this way yields an empty
    // string with no error.
    ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    ex.getResponseBody().write(body);
    ex.close();
  }

  private static List<NameValuePair> form() {
    List<NameValuePair> items = new ArrayList<NameValuePair>();
    items.add(new BasicNameValuePair("doc", "123"));
    items.add(new BasicNameValuePair("name", "a b&c"));
    return items;
  }

  @Test
  public void webGetReturnsWholeBodyOrCodeAndPhrase() {
    // sbError starts non-empty to show that a successful call clears it rather than appending to
    // it.
    StringBuilder sbError = new StringBuilder("old");
    assertEquals(BODY, Net.WebGet(sBase + "/ok", sbError, ""));
    assertEquals("", sbError.toString());
    assertEquals("/ok", requestUris.get(0));

    assertEquals("", Net.WebGet(sBase + "/404", sbError, ""));
    assertEquals("404-Not Found", sbError.toString());
  }

  @Test
  public void webPostSendsFormAndReportsFailures() {
    StringBuilder sbError = new StringBuilder();
    // The echo shows the pairs joined with & and their values form-encoded: the space becomes +
    // and & becomes %26.
    assertEquals("doc=123&name=a+b%26c", Net.WebPost(sBase + "/form", form(), sbError, ""));
    assertEquals("", sbError.toString());

    assertEquals("", Net.WebPost(sBase + "/500", form(), sbError, ""));
    assertEquals("Internal Server Error", sbError.toString());

    int closedPort;
    // Binding port 0 and closing the socket at once leaves a port with nothing listening, so the
    // POST fails to connect.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    } catch (IOException e) {
      throw new AssertionError(e);
    }
    assertEquals("", Net.WebPost("http://127.0.0.1:" + closedPort + "/", form(), sbError, ""));
    assertTrue(sbError.toString(), sbError.toString().startsWith("Error "));

    assertEquals("", Net.WebPost("not a url", form(), sbError, ""));
    assertTrue(sbError.toString(), sbError.toString().startsWith("Error "));
  }

  @Test
  public void proxyCarriesRequestsAndAnswersItsChallenge() {
    // Proxy fields separated by |: host, port, user, password; they point at the test server
    // itself.
    String sProxy = "127.0.0.1|" + server.getAddress().getPort() + "|user|password";
    StringBuilder sbError = new StringBuilder();

    // The .test host is never resolved by the test; the request reaches the server only through
    // the proxy.
    assertEquals("", Net.WebGet("http://mirunt.test/proxy", sbError, sProxy));
    assertEquals("", sbError.toString());
    assertEquals("doc=123&name=a+b%26c",
        Net.WebPost("http://mirunt.test/proxy", form(), sbError, sProxy));
    assertEquals("", sbError.toString());
    // Each request is first refused with 407, then sent again with the credentials.
    assertEquals(4, requestUris.size());
    for (String sUri : requestUris) {
      assertEquals("http://mirunt.test/proxy", sUri);
    }

    // Without the user and password fields the 407 challenge goes unanswered, and it is reported
    // as the error.
    assertEquals("", Net.WebGet("http://mirunt.test/proxy", sbError,
        "127.0.0.1|" + server.getAddress().getPort()));
    assertEquals("407-Proxy Authentication Required", sbError.toString());
  }

  @Test
  public void isOnlineFollowsTheActiveNetwork() {
    Context context = RuntimeEnvironment.getApplication();
    assertTrue(Net.IsOnline(context));

    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network IsOnline is false; a null context also gives false.
    shadowOf(cm).setActiveNetworkInfo(null);
    assertFalse(Net.IsOnline(context));
    assertFalse(Net.IsOnline(null));
  }

  @Test
  public void urlEncoderEncodesFormText() {
    assertEquals("a+b%26c", Net.UrlEncoder("a b&c"));
  }

}
