package xdev;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import app.ui.Start;

/**
 * The client side of the server script: sends requests such as "cx.php?action=getCookie&name=x"
 * relative to the com_interface address (the applet's code base when it is not set), with the
 * session it was given, and builds the parts of SQL statements.
 */
public class Com {
  private String address;
  private Start applet;
  private String session;

  public Com(String address, Start applet) {
    this.address = address;
    this.applet = applet;
  }

  /**
   * Sends the request, as a POST of data when data is not null, and returns the answer. A
   * server that cannot be reached or answers with an error raises an IOException.
   */
  public String sendRequest(String request, String data, boolean cache) throws IOException {
    URL base = this.address != null && this.address.length() > 0 ? new URL(this.address) : this.applet.getCodeBase();
    URLConnection connection = new URL(base, request).openConnection();
    connection.setUseCaches(cache);
    if (this.session != null) {
      connection.setRequestProperty("Cookie", "CXSESSION=" + this.session);
    }
    if (data != null) {
      connection.setDoOutput(true);
      OutputStream out = connection.getOutputStream();
      out.write(data.getBytes("UTF-8"));
      out.close();
    }
    InputStream in = connection.getInputStream();
    ByteArrayOutputStream answer = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
      answer.write(buffer, 0, n);
    }
    in.close();
    String cookie = connection.getHeaderField("Set-Cookie");
    if (cookie != null && cookie.startsWith("CXSESSION=")) {
      int end = cookie.indexOf(';');
      this.session = cookie.substring("CXSESSION=".length(), end < 0 ? cookie.length() : end);
    }
    if (connection instanceof HttpURLConnection) {
      ((HttpURLConnection)connection).disconnect();
    }
    return answer.toString("UTF-8");
  }

  /**
   * The session's id; the server opens a session on the first request.
   */
  public String getSessionID() throws IOException {
    if (this.session == null) {
      sendRequest("cx.php?action=getSessionID", null, false);
    }
    return this.session;
  }

  /**
   * Leaves the current session and opens a new one.
   */
  public void sessionID() throws IOException {
    this.session = null;
    getSessionID();
  }

  /**
   * The text as the codes of its characters separated by commas, which passes a URL as it is:
   * "Hi" gives "72,105".
   */
  public String numerize(String text) {
    StringBuffer codes = new StringBuffer();
    for (int i = 0; i < text.length(); i++) {
      codes.append(i > 0 ? "," : "").append((int)text.charAt(i));
    }
    return codes.toString();
  }

  /**
   * An SQL literal of the value for a column of the type code: a number for the number types
   * (1, 2, 7), which must parse, else a text with its quotes doubled, in quotes when quoted is
   * set. An empty value gives NULL when emptyAsNull is set, as does a number type's value that
   * does not parse.
   */
  public String getLiteral(String value, byte type, boolean quoted, boolean emptyAsNull) {
    if (value == null || (emptyAsNull && value.length() == 0)) {
      return "NULL";
    }
    if (type == 1 || type == 2 || type == 7) {
      try {
        return type == 2 ? String.valueOf(Double.parseDouble(value.trim())) : String.valueOf(Long.parseLong(value.trim()));
      }
      catch (NumberFormatException e) {
        return "NULL";
      }
    }
    StringBuffer literal = new StringBuffer();
    for (int i = 0; i < value.length(); i++) {
      literal.append(value.charAt(i) == '\'' ? "''" : String.valueOf(value.charAt(i)));
    }
    return quoted ? "'" + literal + "'" : literal.toString();
  }

  /**
   * The column's name as an SQL column, in double quotes when quoted is set.
   */
  public String getQueryPart_Col(String column, byte type, boolean quoted) {
    return quoted ? "\"" + column + "\"" : column;
  }

  /**
   * A literal as the value of a column of the type code: a date column (3) takes it as a
   * timestamp. nullable turns an empty text literal into NULL.
   */
  public String getQueryPart_Data(String literal, byte type, boolean nullable) {
    if (nullable && literal.equals("''")) {
      return "NULL";
    }
    return type == 3 && !literal.equals("NULL") ? "CAST(" + literal + " AS TIMESTAMP)" : literal;
  }
}
