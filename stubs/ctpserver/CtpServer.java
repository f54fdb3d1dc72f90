// Stand-in for the CTP server: a small HTTP server (the JDK's com.sun.net.httpserver) serving the
// lists that CloudInfoObtainManager fetches, from ctp-data.json beside it, and the status upload
// and stop that StatusUtils sends, keeping pair codes and their numbers in memory.
// Start: java -cp target/classes ctpserver.CtpServer 8080
package ctpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class CtpServer {
    private final HttpServer server;
    private final JSONObject data;
    private final Map<String, Set<String>> pairs = new HashMap<String, Set<String>>();
    private final Map<String, String> executions = new HashMap<String, String>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    public CtpServer(int port) throws IOException {
        try (InputStream in = CtpServer.class.getResourceAsStream("ctp-data.json")) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            data = new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException("ctp-data.json: " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ctp/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CtpServer s = new CtpServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("CTP server stand-in on 127.0.0.1:" + s.getPort());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    q.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    /** The list reply: status 0, message 成功 and detail.<name>, or status 1 when there is no such list. */
    private static JSONObject list(String name, Object items) {
        JSONObject reply = new JSONObject();
        try {
            if (items == null) {
                reply.put("status", 1).put("message", "无此数据");
            } else {
                reply.put("status", 0).put("message", "成功").put("detail", new JSONObject().put(name, items));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    private synchronized JSONObject answer(String path, Map<String, String> q) throws Exception {
        if (path.equals("/ctp/getServerInfo.do")) {
            String type = q.get("type");
            return list(type, data.getJSONObject("serverInfo").opt(type));
        }
        if (path.equals("/ctp/device/findDeviceInfor.do")) {
            return list("device", data.getJSONObject("devices").opt(q.get("deviceModel")));
        }
        if (path.equals("/ctp/orginfo/v3/query/getRootOrgs.do")) {
            return list("license", data.getJSONObject("license").opt(q.get("cmp")));
        }
        if (path.equals("/ctp/sagav3/resource/getGlobalRes.do")) {
            String type = q.get("type");
            return list(type, data.getJSONObject("resources").opt(type));
        }
        if (path.equals("/ctp/status/upload.do")) {
            String pair = q.get("paircode");
            Set<String> numbers = pairs.computeIfAbsent(pair, k -> new LinkedHashSet<String>());
            JSONObject reply = new JSONObject().put("status", 0).put("message", "成功");
            if ("2".equals(q.get("status"))) {
                numbers.add(q.get("localnum"));
            }
            JSONArray found = new JSONArray();
            if ("3".equals(q.get("status"))) {
                for (String n : numbers) {
                    if (!n.equals(q.get("localnum"))) found.put(n);
                }
            }
            String id = "exec-" + nextId.getAndIncrement();
            executions.put(id, pair);
            return reply.put("executeID", id).put("num_list", found);
        }
        if (path.equals("/ctp/status/stop.do")) {
            boolean known = executions.remove(q.get("executeID")) != null;
            return new JSONObject().put("status", known ? 0 : 1).put("message", known ? "成功" : "无此执行");
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body;
        int code = 200;
        try {
            JSONObject reply = answer(ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()));
            if (reply == null) {
                code = 404;
                body = new byte[0];
            } else {
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
