/*
 * Stand-in for the app's backend (not available): the small router of BackendServer. It matches
 * "METHOD /path/{param}" patterns and carries one request (query and form fields, path params,
 * headers) and one non-JSON reply.
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Router {

    interface Handler {
        Object handle(Req req) throws Exception;
    }

    private final List<Object[]> routes = new ArrayList<>(); // {method, path parts, handler}

    /** method is GET or POST; a pattern part {name} matches one path segment. */
    void add(String method, String pattern, Handler handler) {
        routes.add(new Object[]{method, pattern.substring(1).split("/"), handler});
    }

    /** Returns the handler for the request and fills its path params, or null. */
    Handler match(Req req) {
        String[] segs = req.path.substring(1).split("/");
        for (Object[] r : routes) {
            String[] parts = (String[]) r[1];
            if (!r[0].equals(req.method) || parts.length != segs.length) continue;
            Map<String, String> params = new HashMap<>();
            int i = 0;
            for (; i < segs.length; i++) {
                if (parts[i].startsWith("{")) params.put(parts[i].substring(1, parts[i].length() - 1), segs[i]);
                else if (!parts[i].equals(segs[i])) break;
            }
            if (i < segs.length) continue;
            req.params.putAll(params);
            return (Handler) r[2];
        }
        return null;
    }

    /** An error answered in the shape the app reads (model.ResponseError): {"error": code, "message": text}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;

        Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        JsonObject body() {
            JsonObject o = new JsonObject();
            o.addProperty("error", code);
            o.addProperty("message", getMessage());
            return o;
        }
    }

    /** A reply other than JSON: a status, a content type and a body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(String type, String text) {
            return new Reply(200, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request; query and urlencoded form fields are merged into one field map. */
    static final class Req {
        final String method;
        final String path;
        final String body;
        final Map<String, List<String>> fields = new LinkedHashMap<>();
        final Map<String, String> params = new HashMap<>();
        private final HttpExchange exchange;

        Req(HttpExchange ex) throws IOException {
            exchange = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            parse(ex.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(body);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String field(String name) {
            List<String> v = fields.get(name);
            return v == null ? null : v.get(0);
        }

        String field(String name, String fallback) {
            String v = field(name);
            return v == null || v.isEmpty() ? fallback : v;
        }

        int intField(String name, int fallback) {
            try {
                return Integer.parseInt(field(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        /** A field that must be present and non-empty, else 400. */
        String need(String name) {
            String v = field(name, "").trim();
            if (v.isEmpty()) throw new Fail(400, 400, "Thiếu thông tin: " + name);
            return v;
        }

        String param(String name) {
            return params.get(name);
        }

        private void parse(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                if (k.endsWith("[]")) k = k.substring(0, k.length() - 2);
                fields.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }
    }
}
