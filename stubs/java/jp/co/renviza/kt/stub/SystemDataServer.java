/*
 * STAND-IN for the web address book server's system-data download (the HTTP server the terminal
 * fetches its line keys, numbering plan, tone patterns, service class and TEN/extension from).
 * It is not that server: it answers only the system-data path with the SystemData XML of one data
 * file (stubs/data/systemdata.xml by default) for the id and pass that file names, and with
 * result="NG" for any other id or pass. It listens on port 80 (the download URL names no port) of
 * a loopback address that the caller picks (127.x.y.z), so runs side by side don't clash.
 */
package jp.co.renviza.kt.stub;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jp.co.renviza.kt.bean.WebAddressInformation;

/**
 * System-data server stand-in. Typical use:
 * <pre>
 * SystemDataServer web = new SystemDataServer("127.0.0.2");   // default data file
 * // web_address_book row 1: access_point_lan = web.getLanAddress(),
 * //   user_id = web.getId(), password = web.getPass()
 * ... start the terminal ...
 * assertEquals(1, web.getRequests().size());
 * web.close();
 * </pre>
 */
public class SystemDataServer implements Closeable {

    /** Reason sent with result="NG" for an unknown id or a wrong pass. */
    public static final String REASON_AUTHENTICATION_FAILED = "authentication failed";

    /** One request the server received. */
    public static final class Request {
        private final String method;
        private final String path;
        private final String id;
        private final String pass;

        Request(String method, String path, String id, String pass) {
            this.method = method;
            this.path = path;
            this.id = id;
            this.pass = pass;
        }

        /** @return "POST" or "GET" */
        public String getMethod() {
            return method;
        }

        /** @return request path, e.g. "/systemdata" */
        public String getPath() {
            return path;
        }

        /** @return decoded id parameter, or null when absent */
        public String getId() {
            return id;
        }

        /** @return decoded pass parameter, or null when absent */
        public String getPass() {
            return pass;
        }

        @Override
        public String toString() {
            return method + " " + path + " id=" + id + " pass=" + pass;
        }
    }

    private final HttpServer server;
    private final String path;
    private final String id;
    private final String pass;
    private final byte[] okBody;
    private final List<Request> requests = new ArrayList<Request>();

    /**
     * Opens the server with the default data file: stubs/data/systemdata.xml under the project
     * directory (system property "basedir", which surefire sets, else the working directory).
     * @param host loopback address to listen on, port 80
     */
    public SystemDataServer(String host) throws IOException {
        this(host, defaultDataFile());
    }

    /**
     * Opens the server.
     * @param host loopback address to listen on, port 80
     * @param dataFile file whose root element carries the accepted id and pass attributes and
     *        holds the SystemData element to send
     */
    public SystemDataServer(String host, File dataFile) throws IOException {
        Document data = parse(dataFile);
        Element root = data.getDocumentElement();
        this.id = root.getAttribute("id");
        this.pass = root.getAttribute("pass");
        this.okBody = systemDataOf(dataFile);

        // The path the terminal posts to: the one WebAddressInformation.getLanDownloadUrl builds.
        WebAddressInformation web = new WebAddressInformation();
        web.setIpAddressForLan(host);
        this.path = URI.create(WebAddressInformation.getLanDownloadUrl(web)).getPath();

        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), 80), 0);
        this.server.createContext("/", this::handle);
        this.server.start();
    }

    /** @return the system-data path answered, e.g. "/systemdata" */
    public String getPath() {
        return path;
    }

    /** @return the value for web_address_book_access_point_lan that points the terminal here */
    public String getLanAddress() {
        return server.getAddress().getAddress().getHostAddress();
    }

    /** @return the id the data file accepts */
    public String getId() {
        return id;
    }

    /** @return the pass the data file accepts */
    public String getPass() {
        return pass;
    }

    /** @return every request received so far, in order */
    public synchronized List<Request> getRequests() {
        return Collections.unmodifiableList(new ArrayList<Request>(requests));
    }

    /** Stops the server. */
    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String requestPath = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            synchronized (this) {
                requests.add(new Request(method, requestPath, query.get("id"), query.get("pass")));
            }
            exchange.getRequestBody().readAllBytes();
            if (!path.equals(requestPath)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (!"POST".equals(method) && !"GET".equals(method)) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            byte[] body = id.equals(query.get("id")) && pass.equals(query.get("pass"))
                    ? okBody : ngBody(REASON_AUTHENTICATION_FAILED);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static byte[] ngBody(String reason) {
        String escaped = reason.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SystemData result=\"NG\" reason=\"" + escaped + "\"/>\n")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static File defaultDataFile() {
        return new File(new File(System.getProperty("basedir", ".")), "stubs/data/systemdata.xml");
    }

    private static Document parse(File file) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            return factory.newDocumentBuilder().parse(file);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot read " + file, e);
        }
    }

    /** The SystemData element of the data file, as written there, after an XML declaration. */
    private static byte[] systemDataOf(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // searched after the root start tag, so that a comment before it is skipped
        int root = Math.max(0, text.indexOf("<SystemDataStub"));
        int start = text.indexOf("<SystemData ", root);
        if (start < 0) {
            start = text.indexOf("<SystemData>", root);
        }
        int end = text.lastIndexOf("</SystemData>");
        if (start < 0 || end < start) {
            throw new IOException("no SystemData element in " + file);
        }
        String systemData = text.substring(start, end + "</SystemData>".length());
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + systemData + "\n").getBytes(StandardCharsets.UTF_8);
    }
}
