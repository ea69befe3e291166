/*
 * Gives static helpers for checking network connectivity, sending HTTP GET and form POST requests,
 * and URL-encoding text. WebPost and WebGet follow the same path: clear the caller's error buffer,
 * create a fresh DefaultHttpClient, optionally route it through a proxy given as one
 * pipe-separated string, execute, and read the body only on status 200. Neither method throws for
 * request failures; failures come back as an empty string with the reason in the error buffer.
 * Each call builds and shuts down its own client, so no connection state is shared between calls.
 */
package Library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class Net {

  //******************************************************************************************
  //IsOnline
  //******************************************************************************************
  public static boolean IsOnline(Context context) {
    // Stays false unless an active network exists and reports connected; a null
    // ConnectivityManager or any other exception also ends in false.
    boolean bConnect = false;

    try {
      ConnectivityManager cm = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo netInfo = cm.getActiveNetworkInfo();

      if (netInfo != null && netInfo.isConnected()) {
        bConnect = true;
      } else {
        bConnect = false;
      }

    } catch (Exception ex) {
      bConnect = false;
    }

    return bConnect;

  }


  //******************************************************************************************
  //WebPost
  //******************************************************************************************
  public static String WebPost(String sUrl, List<NameValuePair> keyValueItems,
                               StringBuilder sbError, String sProxy) {

    String sRet = "";

    // The buffer is emptied first, so after the call an empty buffer means success and a non-empty
    // one holds only this call's error.
    sbError.delete(0, sbError.length());

    DefaultHttpClient httpclient = new DefaultHttpClient();
    try {

      HttpPost hp = new HttpPost(sUrl);

      // An empty proxy string means a direct connection; the four fields are read by position, so
      // "host|8080||" sets a proxy with no credentials.
      if (!(sProxy.equals(""))) {

        // Proxy format: host|port|user|password
        String sProxyUrl = Strings.SYSSTRPARSE(sProxy, "|", 1);
        int iProxyPort = Strings.SYSVALINT32(Strings.SYSSTRPARSE(sProxy, "|", 2));
        String sProxyUser = Strings.SYSSTRPARSE(sProxy, "|", 3);
        String sProxyPassword = Strings.SYSSTRPARSE(sProxy, "|", 4);

        // Credentials are registered only when a user name is present, scoped to the same host and
        // port as the proxy.
        if (!(sProxyUser.equals(""))) {
          httpclient.getCredentialsProvider().setCredentials(new AuthScope(sProxyUrl, iProxyPort),
              new UsernamePasswordCredentials(sProxyUser, sProxyPassword));
        }

        if (!(sProxyUrl.equals(""))) {
          // The scheme is "https" only when the host text itself starts with "https"; for
          // "proxy.local" indexOf returns -1, so "http" is used.
          HttpHost proxy = new HttpHost(sProxyUrl, iProxyPort,
              sProxyUrl.indexOf("https") != 0 ? "http" : "https" );
          httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }

      }

      // The pairs are sent as an application/x-www-form-urlencoded body.
      hp.setEntity(new UrlEncodedFormEntity(keyValueItems));
      HttpResponse response = httpclient.execute(hp);

      StatusLine status = response.getStatusLine();

      int code = status.getStatusCode();

      // Only exactly 200 counts as success; any other code, including other 2xx codes, leaves sRet
      // empty.
      if (code == 200) {
        sRet = Strings.InputStreamToString(response.getEntity().getContent());
      } else {
        // Unlike WebGet, only the reason phrase is recorded, without the numeric code.
        sbError.append(status.getReasonPhrase());
        // The unread body stream is closed because nothing from an error response is returned to
        // the caller.
        response.getEntity().getContent().close();
      }

    } catch (Exception e) {
      // Any failure, from a malformed URL to a network error, is reported as text instead of being
      // thrown.
      sbError.append("Error " + e.toString());
    } finally {
      // Shutting down the connection manager closes this call's sockets now, not at garbage
      // collection.
      httpclient.getConnectionManager().shutdown();
    }
    // Empty on every failure path, so callers must check sbError to tell an error from an empty
    // 200 body.
    return sRet;
  }


  //******************************************************************************************
  //WebGet
  //******************************************************************************************
  public static String WebGet(String sUrl, StringBuilder sbError, String sProxy) {

    String sRet = "";

    // Cleared for the same reason as in WebPost.
    sbError.delete(0, sbError.length());

    DefaultHttpClient httpclient = new DefaultHttpClient();
    try {

      HttpGet hg = new HttpGet(sUrl);

      // Proxy handling is the same as in WebPost: positional fields, credentials only with a user,
      // and the scheme taken from the host prefix.
      if (!(sProxy.equals(""))) {

        // Proxy format: host|port|user|password
        String sProxyUrl = Strings.SYSSTRPARSE(sProxy, "|", 1);
        int iProxyPort = Strings.SYSVALINT32(Strings.SYSSTRPARSE(sProxy, "|", 2));
        String sProxyUser = Strings.SYSSTRPARSE(sProxy, "|", 3);
        String sProxyPassword = Strings.SYSSTRPARSE(sProxy, "|", 4);

        if (!(sProxyUser.equals(""))) {
          httpclient.getCredentialsProvider().setCredentials(new AuthScope(sProxyUrl, iProxyPort),
              new UsernamePasswordCredentials(sProxyUser, sProxyPassword));
        }

        if (!(sProxyUrl.equals(""))) {
          HttpHost proxy = new HttpHost(sProxyUrl, iProxyPort,
              sProxyUrl.indexOf("https") != 0 ? "http" : "https" );
          httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }

      }

      HttpResponse response = httpclient.execute(hg);

      StatusLine status = response.getStatusLine();

      int code = status.getStatusCode();

      if (code == 200) {
        // The whole body is read into a string, so large responses are held fully in memory.
        sRet = Strings.InputStreamToString(response.getEntity().getContent());
      } else {
        // Records code and phrase, for example "404-Not Found".
        sbError.append(code + "-" + status.getReasonPhrase());
        response.getEntity().getContent().close();
      }

    } catch (Exception e) {
      sbError.append("Error " + e.toString());
    } finally {
      // Shutting down the connection manager closes this call's sockets now, not at garbage
      // collection.
      httpclient.getConnectionManager().shutdown();
    }
    return sRet;
  }

  /**
   * Encodes with UTF-8 for use in a query string; for example "a b&c" becomes "a+b%26c". If
   * encoding throws, the exception is dropped and an empty string is returned.
   */
  public static String UrlEncoder( String sUrl ){
    String sRet = "";
    try {
      sRet = URLEncoder.encode(sUrl, "UTF-8");
    }catch (Exception ex){

    }
    return sRet;
  }

}
