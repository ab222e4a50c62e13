/*
 * Stand-in for the server side of a published site: the web server that serves the site folder
 * and the server script cx.php with its database. It listens on 127.0.0.1 and answers every
 * cx.php action the runtime sends, doing the real work: H2 holds the database, cookies and
 * sessions live in memory, a mail is appended to an outbox file (nothing can be sent from here),
 * files are read and written under the server's own folder, where the upload form stores its file,
 * and search looks through the site's scripts/<page>_size.html files.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import app.ui.ComponentModel;
import app.ui.PropertyKeys;

/**
 * Builds canonical site and files folders and a freshly named in-memory H2 database, then starts
 * an HTTP server on the loopback address with a cached thread pool, so call stop to shut the
 * server and close the database. The handle method sends any path ending in /cx.php through
 * session lookup and query decoding, then to upload for the upload action or to the action switch
 * for the others, and serves other paths as files from the site folder. A Refused answers with its
 * own status, and any other exception gives 500 with its message. The session map is shared across
 * request threads, and the mail, search and sequence parameters arrive as comma-joined character
 * codes that denumerize turns back into text.
 */
public class Server implements PropertyKeys {
  private final File site;
  private final File files;
  private final File outbox;
  private final HttpServer http;
  private final Connection db;
  private final Map<String, Map<String, String>> sessions = new ConcurrentHashMap<>();

  /**
   * Serves site on the port (0 takes any free one); home is the server's own folder, for its
   * files and its outbox. schema is run on the new database, when not null.
   */
  public Server(File site, File home, int port, String schema) throws IOException, SQLException {
    this.site = site.getCanonicalFile();
    this.files = new File(home, "files").getCanonicalFile();
    this.files.mkdirs();
    this.outbox = new File(home, "outbox.txt");
    this.db = DriverManager.getConnection("jdbc:h2:mem:cx" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
    if (schema != null) {
      try (Statement statement = this.db.createStatement()) {
        statement.execute(schema);
      }
    }
    this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    this.http.createContext("/", this::handle);
    this.http.setExecutor(Executors.newCachedThreadPool());
    this.http.start();
  }

  public int getPort() {
    return this.http.getAddress().getPort();
  }

  public Connection database() {
    return this.db;
  }

  public File outbox() {
    return this.outbox;
  }

  public File files() {
    return this.files;
  }

  public void stop() {
    this.http.stop(0);
    try {
      this.db.close();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      if (path.endsWith("/cx.php")) {
        String session = session(exchange);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String answer = "upload".equals(query.get("action")) ? upload(exchange.getRequestHeaders().getFirst("Content-Type"), raw)
            : action(session, query, new String(raw, StandardCharsets.UTF_8));
        answer(exchange, 200, answer.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
      } else {
        File file = inside(this.site, path);
        if (!file.isFile()) {
          answer(exchange, 404, ("no " + path).getBytes(StandardCharsets.UTF_8), "text/plain");
        } else {
          answer(exchange, 200, Files.readAllBytes(file.toPath()), contentType(file.getName()));
        }
      }
    } catch (Refused e) {
      answer(exchange, e.status, e.getMessage().getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
    } catch (Exception e) {
      answer(exchange, 500, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
    }
  }

  /** A request the server script turns down, with its HTTP status. */
  private static class Refused extends Exception {
    final int status;

    Refused(int status, String message) {
      super(message);
      this.status = status;
    }
  }

  private String action(String session, Map<String, String> q, String body) throws Exception {
    Map<String, String> cookies = this.sessions.get(session);
    String action = String.valueOf(q.get("action"));
    switch (action) {
      case "getSessionID":
        return session;
      case "setCookie":
        cookies.put(required(q, "name"), q.getOrDefault("value", ""));
        return "1";
      case "getCookie":
        return cookies.getOrDefault(required(q, "name"), "");
      case "sendMail":
        return mail(denumerize(required(q, "receiver")), denumerize(q.getOrDefault("subject", "")),
            denumerize(q.getOrDefault("message", "")), denumerize(q.getOrDefault("additionalHeaders", "")));
      case "search":
        return search(denumerize(required(q, "searchString")), denumerize(q.getOrDefault("pages", "")));
      case "readFile":
        File read = inside(this.files, required(q, "path"));
        if (!read.isFile()) {
          throw new Refused(404, "no file " + q.get("path"));
        }
        return new String(Files.readAllBytes(read.toPath()), StandardCharsets.UTF_8);
      case "writeFile":
        File written = inside(this.files, required(q, "path"));
        written.getParentFile().mkdirs();
        Files.write(written.toPath(), body.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
            "true".equals(q.get("append")) ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
        return "1";
      case "uploadPrepare":
        return uploadForm(required(q, "destFolder"), q.getOrDefault("destFile", ""), q.getOrDefault("maxsize", ""), q.getOrDefault("title", ""));
      case "getFormXML":
        return formXml(required(q, "page"));
      case "executeQuery":
        try (Statement statement = this.db.createStatement()) {
          statement.execute(body);
        }
        return "1";
      case "select":
        return select(body);
      case "resetSequence":
        String name = denumerize(required(q, "name"));
        if (!name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
          throw new Refused(400, "not a sequence name: " + name);
        }
        try (Statement statement = this.db.createStatement()) {
          statement.execute("ALTER SEQUENCE " + name + " RESTART WITH 1");
        }
        return "1";
      default:
        throw new Refused(400, "unknown action " + action);
    }
  }

  private static String required(Map<String, String> q, String name) throws Refused {
    String value = q.get(name);
    if (value == null) {
      throw new Refused(400, "missing " + name);
    }
    return value;
  }

  /** The session named by the CXSESSION cookie, or a new one that the answer sets. */
  private synchronized String session(HttpExchange exchange) {
    String cookie = exchange.getRequestHeaders().getFirst("Cookie");
    if (cookie != null) {
      for (String part : cookie.split(";")) {
        String[] pair = part.trim().split("=", 2);
        if (pair.length == 2 && pair[0].equals("CXSESSION") && this.sessions.containsKey(pair[1])) {
          return pair[1];
        }
      }
    }
    String session = UUID.randomUUID().toString().replace("-", "");
    this.sessions.put(session, new ConcurrentHashMap<>());
    exchange.getResponseHeaders().add("Set-Cookie", "CXSESSION=" + session + "; Path=/");
    return session;
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> values = new LinkedHashMap<>();
    if (raw != null) {
      for (String part : raw.split("&")) {
        String[] pair = part.split("=", 2);
        values.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
      }
    }
    return values;
  }

  /** The text whose character codes Com.numerize joined with commas. */
  static String denumerize(String codes) {
    StringBuilder text = new StringBuilder();
    for (String code : codes.split(",")) {
      if (!code.isEmpty()) {
        text.append((char)Integer.parseInt(code.trim()));
      }
    }
    return text.toString();
  }

  /** A file below the folder; a path that leaves it is refused. */
  private static File inside(File folder, String path) throws IOException, Refused {
    File file = new File(folder, path).getCanonicalFile();
    if (!file.toPath().startsWith(folder.toPath())) {
      throw new Refused(403, "outside: " + path);
    }
    return file;
  }

  private synchronized String mail(String receiver, String subject, String message, String headers) throws IOException {
    if (receiver.indexOf('@') <= 0) {
      return "0";
    }
    String mail = "To: " + receiver + "\nSubject: " + subject + "\n" + (headers.isEmpty() ? "" : headers + "\n") + "\n" + message + "\n.\n";
    Files.write(this.outbox.toPath(), mail.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    return "1";
  }

  /** The ids of the listed size pages whose text, without tags, holds the word, one a line. */
  private String search(String word, String pages) throws IOException {
    StringBuilder found = new StringBuilder();
    for (String page : pages.split(" ")) {
      File file = new File(this.site, "scripts/" + page);
      if (!page.isEmpty() && page.endsWith("_size.html") && file.isFile()) {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replaceAll("<[^>]*>", " ");
        if (text.toLowerCase().contains(word.toLowerCase())) {
          found.append(page, 0, page.indexOf('_')).append('\n');
        }
      }
    }
    return found.toString();
  }

  /** Makes the destination folder and answers the form that uploads a file into it. */
  private String uploadForm(String folder, String file, String maxSize, String title) throws IOException, Refused {
    inside(this.files, folder).mkdirs();
    return "<html><head><title>" + html(title) + "</title></head><body><form method=\"post\" enctype=\"multipart/form-data\" action=\"cx.php?action=upload\">"
        + "<input type=\"hidden\" name=\"destFolder\" value=\"" + html(folder) + "\">"
        + "<input type=\"hidden\" name=\"destFile\" value=\"" + html(file) + "\">"
        + (maxSize.isEmpty() ? "" : "<input type=\"hidden\" name=\"MAX_FILE_SIZE\" value=\"" + html(maxSize) + "\">")
        + "<input type=\"file\" name=\"file\"><input type=\"submit\" value=\"" + html(title) + "\"></form></body></html>";
  }

  /**
   * Stores the file that the upload form posts (multipart/form-data) at destFolder/destFile under
   * the files folder, under the posted file's own name when destFile is empty; a file larger than
   * MAX_FILE_SIZE is refused.
   */
  private String upload(String type, byte[] body) throws IOException, Refused {
    int at = type == null ? -1 : type.indexOf("boundary=");
    if (at < 0) {
      throw new Refused(400, "not multipart/form-data");
    }
    // ISO-8859-1 keeps each byte as one character, so the file's bytes come back unchanged.
    String text = new String(body, StandardCharsets.ISO_8859_1);
    Map<String, String> fields = new LinkedHashMap<>();
    String fileName = null;
    byte[] content = null;
    for (String part : text.split(Pattern.quote("--" + type.substring(at + 9).replace("\"", "")))) {
      int split = part.indexOf("\r\n\r\n");
      if (split < 0 || !part.endsWith("\r\n")) {
        continue;
      }
      String head = part.substring(0, split);
      byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
      Matcher file = Pattern.compile("; *filename=\"([^\"]*)\"").matcher(head);
      Matcher name = Pattern.compile("; *name=\"([^\"]*)\"").matcher(head);
      if (file.find()) {
        fileName = new File(new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)).getName();
        content = value;
      } else if (name.find()) {
        fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
      }
    }
    if (content == null) {
      throw new Refused(400, "missing file");
    }
    String max = fields.getOrDefault("MAX_FILE_SIZE", "");
    if (!max.isEmpty() && content.length > Long.parseLong(max)) {
      throw new Refused(413, "larger than MAX_FILE_SIZE " + max);
    }
    String destFile = fields.getOrDefault("destFile", "");
    File stored = inside(this.files, fields.getOrDefault("destFolder", "") + "/" + (destFile.isEmpty() ? fileName : destFile));
    stored.getParentFile().mkdirs();
    Files.write(stored.toPath(), content);
    return "1";
  }

  private static String html(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /** The form fields (kinds 8 to 13) of the named page with their names and starting values. */
  private String formXml(String pageName) throws IOException, Refused {
    String file = null;
    try (DataInputStream in = new DataInputStream(new GZIPInputStream(new FileInputStream(new File(this.site, "pub.dat"))))) {
      in.readInt();
      for (int i = in.readInt(); i > 0; i--) {
        in.readInt();
        String name = in.readUTF();
        String pageFile = in.readUTF();
        if (name.equals(pageName)) {
          file = pageFile;
        }
      }
    }
    if (file == null) {
      throw new Refused(404, "no page " + pageName);
    }
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<form page=\"" + html(pageName) + "\">\n");
    try (DataInputStream in = new DataInputStream(new GZIPInputStream(new FileInputStream(new File(this.site, "pages/" + file))))) {
      for (int i = in.readInt(); i > 0; i--) {
        ComponentModel model = new ComponentModel(in);
        byte kind = model.getId(ID).type;
        if (kind >= 8 && kind <= 13) {
          String value = kind == 10 || kind == 11 ? model.getList(ITEMS).getSelectedValue()
              : kind == 12 || kind == 13 ? String.valueOf(model.getBoolean(CHECKED)) : model.getString(TEXT);
          xml.append("  <field name=\"").append(html(model.getString(kind == 12 ? GROUP : TITLE))).append("\" kind=\"").append(kind)
              .append("\">").append(html(value)).append("</field>\n");
        }
      }
    }
    return xml.append("</form>\n").toString();
  }

  /** One line a row, its fields separated by tabs; NULL is empty, tabs and line ends become spaces. */
  private String select(String sql) throws SQLException {
    StringBuilder rows = new StringBuilder();
    try (Statement statement = this.db.createStatement(); ResultSet result = statement.executeQuery(sql)) {
      int columns = result.getMetaData().getColumnCount();
      while (result.next()) {
        for (int i = 1; i <= columns; i++) {
          String value = result.getString(i);
          rows.append(i > 1 ? "\t" : "").append(value == null ? "" : value.replaceAll("[\t\r\n]", " "));
        }
        rows.append('\n');
      }
    }
    return rows.toString();
  }

  private static String contentType(String name) {
    return name.endsWith(".html") || name.endsWith(".htm") ? "text/html; charset=UTF-8"
        : name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "application/octet-stream";
  }

  private static void answer(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
