// Stand-in for the document-management server (test support, not part of the app): a small
// HTTP/1.1 server on JDK sockets, one request per connection. The JDK's com.sun.net.httpserver
// refuses request targets that start with "//", and every URL the app builds by hand has one.
package dmsserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens on 127.0.0.1, parses each request (query, urlencoded form or multipart body) and hands
 * it to the handler.
 */
class Http {

    /** A request: its path with "//" runs folded, lower-case header names, params and file parts. */
    static class Request {
        String path;
        Map<String, List<String>> headers = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        Map<String, Part> files = new HashMap<>();

        String header(String name) {
            return headers.containsKey(name) ? headers.get(name).get(0) : null;
        }
    }

    static class Reply {
        int status;
        String type;
        byte[] body;
        Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    interface Handler {
        Reply handle(Request request);
    }

    private final ServerSocket socket;

    Http(int port, final Handler handler) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed())
                    try {
                        final Socket c = socket.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                serve(c, handler);
                            }
                        });
                    } catch (IOException closed) {
                        // stop() closed the socket
                    }
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "dms-server");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private static void serve(Socket c, Handler handler) {
        try (Socket s = c) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            Request rq = new Request();
            String target = readLine(in).split(" ")[1];
            for (String h; !(h = readLine(in)).isEmpty(); ) {
                String name = h.substring(0, Math.max(h.indexOf(':'), 0)).trim().toLowerCase(Locale.ROOT);
                if (!rq.headers.containsKey(name))
                    rq.headers.put(name, new ArrayList<String>());
                rq.headers.get(name).add(h.substring(h.indexOf(':') + 1).trim());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(rq.header("transfer-encoding"))) {
                for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                    byte[] chunk = new byte[n];
                    in.readFully(chunk);
                    body.write(chunk);
                }
                while (!readLine(in).isEmpty()) ;
            } else {
                byte[] b = new byte[rq.header("content-length") == null ? 0 : Integer.parseInt(rq.header("content-length").trim())];
                in.readFully(b);
                body.write(b);
            }
            Reply r;
            try {
                int q = target.indexOf('?');
                rq.path = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/").replace("+", "%2B"), "UTF-8");
                form(q < 0 ? "" : target.substring(q + 1), rq.params);
                String type = String.valueOf(rq.header("content-type"));
                if (type.startsWith("multipart/form-data"))
                    multipart(body.toByteArray(), type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), rq.params, rq.files);
                else
                    form(body.toString("UTF-8"), rq.params);
                r = handler.handle(rq);
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = new Reply(500, "text/plain", ("Internal error: " + e).getBytes(StandardCharsets.UTF_8));
            }
            r.headers.put("Content-Type", r.type);
            r.headers.put("Content-Length", String.valueOf(r.body.length));
            r.headers.put("Connection", "close");
            StringBuilder head = new StringBuilder("HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : " Error") + "\r\n");
            for (Map.Entry<String, String> h : r.headers.entrySet())
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(r.body);
        } catch (IOException | RuntimeException gone) {
            // a broken request or a client that went away
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch; (ch = in.read()) != '\n'; )
            if (ch < 0)
                throw new IOException("connection closed");
            else if (ch != '\r')
                b.write(ch);
        return b.toString("UTF-8");
    }

    /** Query strings and urlencoded forms. */
    static void form(String s, Map<String, String> params) throws UnsupportedEncodingException {
        for (String pair : s.split("&"))
            if (!pair.isEmpty())
                params.put(URLDecoder.decode(pair.replaceAll("=.*", ""), "UTF-8"),
                        URLDecoder.decode(pair.contains("=") ? pair.substring(pair.indexOf('=') + 1) : "", "UTF-8"));
    }

    /** multipart/form-data: parts with a filename go to files, the others to params. */
    static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, Part> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        for (int pos = indexOf(body, delim, 0), next; pos >= 0; pos = next) {
            int start = pos + delim.length + 2, headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            next = indexOf(body, delim, start);
            if (next < 0 || headEnd < 0 || headEnd > next)
                break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8), name = attr(head, "name");
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            if (attr(head, "filename") != null)
                files.put(name, new Part(attr(head, "filename"), content));
            else if (name != null)
                params.put(name, new String(content, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++)
                if (a[i + j] != b[j])
                    continue outer;
            return i;
        }
        return -1;
    }
}
