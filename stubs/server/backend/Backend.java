// Stand-in for the app's back ends (Eloqua, Ceinor, Leadformance, the version check, the revisions server), used by the tests and the start command: one in-memory HTTP server seeded from stubs/backend.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Charset LATIN_1 = Charset.forName("ISO-8859-1");
    private static final String JSON = "application/json; charset=utf-8";

    /** Eloqua search names that stand for a field value, by field id; any other name is a top-level attribute. */
    private static final Map<String, String> CONTACT_FIELDS = Collections.singletonMap("C_DNI", "100201");
    private static final Map<String, String> VEHICLE_FIELDS = Collections.singletonMap("Matricula1", "587");
    /** Eloqua paging parameters, which are no search terms. */
    private static final List<String> PAGING = Arrays.asList("search", "depth", "count", "page");

    private static final Pattern CONTACT = Pattern.compile("/API/rest/1\\.0/data/contact/([^/]+)");
    private static final Pattern VEHICLE = Pattern.compile("/API/rest/2\\.0/data/customObject/44/instance/([^/]+)");
    private static final Pattern SHOP = Pattern.compile("/api/establecimientos/([^/]+)");
    private static final Pattern WORKSHOP = Pattern.compile("/point_of_sales/by_custom_id/([^/]+)\\.json");

    private static Backend sInstance;

    private final File mSeedFile;
    private final JsonObject mData = new JsonObject();
    private final Gson mGson = new Gson();
    private final HttpServer mServer;
    private final String mBaseUrl;

    /** Starts the server once (per class loader) and points the app at it. */
    public static synchronized Backend start() {
        if (sInstance == null) {
            try {
                sInstance = new Backend(new File(System.getProperty("stubs.dir", "stubs")));
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("The back-end stand-in could not start", e);
            }
        }
        System.setProperty("euromaster.backend", sInstance.mBaseUrl);
        System.setProperty("euromaster.firebase", new File(sInstance.mSeedFile.getParentFile(), "firebase.json").getAbsolutePath());
        return sInstance;
    }

    private Backend(File dir) throws IOException, InterruptedException {
        mSeedFile = new File(dir, "backend.json").getAbsoluteFile();
        reset();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        // The server's dispatcher thread inherits daemon status from the thread that starts it.
        Thread starter = new Thread(mServer::start, "backend-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public String baseUrl() {
        return mBaseUrl;
    }

    /** The live store; callers synchronize on it. */
    public JsonObject data() {
        return mData;
    }

    /** Reloads the seed file into the store. */
    public void reset() {
        JsonObject seed;
        try (Reader reader = new InputStreamReader(Files.newInputStream(mSeedFile.toPath()), UTF_8)) {
            seed = mGson.fromJson(reader, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + mSeedFile, e);
        }
        synchronized (mData) {
            for (Map.Entry<String, JsonElement> entry : new ArrayList<>(mData.entrySet())) {
                mData.remove(entry.getKey());
            }
            for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
                mData.add(entry.getKey(), entry.getValue());
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = new String(readAll(exchange.getRequestBody()), UTF_8);
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            synchronized (mData) {
                reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query, body);
            }
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("error", String.valueOf(e));
            reply = new Reply(e instanceof NumberFormatException ? 400 : 500, error);
        }
        byte[] bytes = reply.mBody.getBytes(reply.mContentType.startsWith("application/json") ? UTF_8 : LATIN_1);
        exchange.getResponseHeaders().set("Content-Type", reply.mContentType);
        exchange.sendResponseHeaders(reply.mStatus, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(String method, String path, Map<String, String> query, String body) {
        boolean get = method.equals("GET");
        boolean put = method.equals("PUT");
        boolean post = method.equals("POST");
        Matcher m;
        // Eloqua
        if (get && path.equals("/API/rest/1.0/data/contacts")) {
            return page(search(array("eloqua", "contacts"), query, CONTACT_FIELDS));
        }
        if (put && (m = CONTACT.matcher(path)).matches()) {
            JsonObject contact = byKey(array("eloqua", "contacts"), "id", m.group(1));
            return contact == null ? notFound() : new Reply(200, updateContact(contact, parse(body)));
        }
        if (get && path.equals("/API/rest/2.0/data/customObject/44/instances")) {
            return page(search(array("eloqua", "vehicles"), query, VEHICLE_FIELDS));
        }
        if (put && (m = VEHICLE.matcher(path)).matches()) {
            JsonObject vehicle = byKey(array("eloqua", "vehicles"), "id", m.group(1));
            if (vehicle == null) {
                return notFound();
            }
            setFieldValues(vehicle, parse(body).getAsJsonArray("fieldValues"));
            return new Reply(200, vehicle);
        }
        // Revisions server
        if (get && path.equals("/euromaster/last_master_pdf.php")) {
            JsonElement doc = getIgnoreCase(mData.getAsJsonObject("revisions"), query.get("matricula"));
            return doc == null ? notFound() : new Reply(200, doc.getAsJsonObject().get("contentType").getAsString(),
                    doc.getAsJsonObject().get("body").getAsString());
        }
        // Version check
        if (get && path.equals("/app/checkVersion")) {
            JsonElement platform = getIgnoreCase(mData.getAsJsonObject("versionCheck"), query.get("platform"));
            if (platform == null) {
                return new Reply(503, JSON, "{\"error\":\"version check unavailable\"}");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("forceUpdate", Integer.parseInt(String.valueOf(query.get("version")).trim())
                    < platform.getAsJsonObject().get("minVersion").getAsInt());
            return new Reply(200, answer);
        }
        // Ceinor
        if (path.equals("/api/usuario") && (get || post)) {
            Map<String, String> form = get ? query : parseForm(body);
            JsonObject user = byKeys(array("ceinor", "usuarios"), "MATRICULA", form.get("matricula"), "CIF", form.get("dni"));
            if (get) {
                return wrap("Datos_Usuario", user);
            }
            if (user == null) {
                return result(404, "KO");
            }
            // The last four keep their value when the field is "0".
            String[][] fields = {{"Nombre", "nombre"}, {"Apellidos", "apellidos"}, {"Email", "email"}, {"Telefono", "telefono"},
                    {"Movil", "movil"}, {"Plataforma", "plataforma", "0"}, {"Version", "version", "0"},
                    {"IDTallerFavorito", "tallerFavorito", "0"}, {"Token", "token", "0"}};
            for (String[] field : fields) {
                String value = form.get(field[1]);
                if (value != null && !(field.length > 2 && value.equals(field[2]))) {
                    user.addProperty(field[0], value);
                }
            }
            return result(200, "OK");
        }
        if (get && path.equals("/api/mastercheck")) {
            return wrap("MasterCheck", byKeys(array("ceinor", "mastercheck"), "Matricula", query.get("matricula"), "CIF", query.get("dni")));
        }
        if (post && path.equals("/api/kilometros")) {
            Map<String, String> form = parseForm(body);
            JsonObject car = byKeys(array("ceinor", "mastercheck"), "Matricula", form.get("matricula"), "CIF", form.get("dni"));
            if (car == null) {
                return result(404, "KO");
            }
            car.addProperty("KM", form.get("km"));
            car.addProperty("KM_Anuales", form.get("kmAnuales"));
            return result(200, "OK");
        }
        if (get && path.equals("/api/establecimientos")) {
            JsonArray shops = new JsonArray();
            for (JsonElement shop : array("ceinor", "establecimientos")) {
                JsonObject copy = shop.getAsJsonObject().deepCopy();
                copy.remove("ImagenEstablecimiento");
                shops.add(copy);
            }
            JsonObject answer = new JsonObject();
            answer.add("Datos_Establecimientos", shops);
            return new Reply(200, answer);
        }
        if (get && (m = SHOP.matcher(path)).matches()) {
            return wrap("Datos_Establecimiento", byKey(array("ceinor", "establecimientos"), "ID", m.group(1)));
        }
        // Leadformance
        if (get && path.equals("/point_of_sales.json")) {
            return new Reply(200, mData.get("leadformance"));
        }
        if (get && (m = WORKSHOP.matcher(path)).matches()) {
            JsonObject workshop = byKey(mData.getAsJsonArray("leadformance"), "custom_id", m.group(1));
            return workshop == null ? notFound() : new Reply(200, workshop);
        }
        return notFound();
    }

    // Eloqua

    /** The records that match every search term: the "search" parameter's name=value terms and the other non-paging parameters. */
    private static JsonArray search(JsonArray records, Map<String, String> query, Map<String, String> fields) {
        // The depth parameter is skipped along with the paging ones, so every record comes back
        // whole, unlike Eloqua, where a minimal or partial depth returns fewer of each record's
        // fields.
        List<String[]> terms = new ArrayList<>();
        for (Map.Entry<String, String> param : query.entrySet()) {
            if (param.getKey().equals("search")) {
                for (String term : param.getValue().split("&")) {
                    int eq = term.indexOf('=');
                    if (eq > 0) {
                        terms.add(new String[]{term.substring(0, eq).trim(), term.substring(eq + 1).trim().replaceAll("^'(.*)'$", "$1")});
                    }
                }
            } else if (!PAGING.contains(param.getKey())) {
                terms.add(new String[]{param.getKey(), param.getValue()});
            }
        }
        JsonArray found = new JsonArray();
        for (JsonElement record : records) {
            boolean matches = true;
            for (String[] term : terms) {
                JsonObject object = record.getAsJsonObject();
                String value = fields.containsKey(term[0]) ? fieldValue(object, fields.get(term[0]))
                        : plain(getIgnoreCase(object, term[0]));
                // A term matches only when it equals the stored value exactly, ignoring case, so a
                // '*' in a term is taken literally here, unlike Eloqua search, where it is a
                // wildcard.
                matches &= value != null && value.equalsIgnoreCase(term[1]);
            }
            if (matches) {
                found.add(record);
            }
        }
        return found;
    }

    /**
     * This is always page 1 holding every match, with pageSize and total both the match count. The
     * page and count parameters are ignored, unlike Eloqua, which returns only the requested page
     * of at most count records.
     */
    private static Reply page(JsonArray elements) {
        JsonObject answer = new JsonObject();
        answer.add("elements", elements);
        answer.addProperty("page", 1);
        answer.addProperty("pageSize", elements.size());
        answer.addProperty("total", elements.size());
        return new Reply(200, answer);
    }

    /** Takes the body's plain values for the contact's own plain attributes, and its field values. */
    private static JsonObject updateContact(JsonObject contact, JsonObject body) {
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            String key = entry.getKey();
            if (!key.equals("id") && !key.equals("type") && entry.getValue().isJsonPrimitive()
                    && contact.has(key) && contact.get(key).isJsonPrimitive()) {
                contact.add(key, entry.getValue());
            }
        }
        if (body.get("fieldValues") instanceof JsonArray) {
            setFieldValues(contact, body.getAsJsonArray("fieldValues"));
        }
        return contact;
    }

    private static void setFieldValues(JsonObject record, JsonArray values) {
        if (!record.has("fieldValues")) {
            record.add("fieldValues", new JsonArray());
        }
        for (JsonElement element : values) {
            JsonObject value = element.getAsJsonObject();
            String id = value.get("id").getAsString();
            JsonObject field = byKey(record.getAsJsonArray("fieldValues"), "id", id);
            if (field == null) {
                field = new JsonObject();
                field.addProperty("type", "FieldValue");
                field.addProperty("id", id);
                record.getAsJsonArray("fieldValues").add(field);
            }
            field.add("value", new JsonPrimitive(plain(value.get("value")) == null ? "" : plain(value.get("value"))));
        }
    }

    private static String fieldValue(JsonObject record, String id) {
        JsonObject field = record.has("fieldValues") ? byKey(record.getAsJsonArray("fieldValues"), "id", id) : null;
        return field == null ? null : plain(field.get("value"));
    }

    // Ceinor

    private static Reply wrap(String name, JsonObject item) {
        JsonArray items = new JsonArray();
        if (item != null) {
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add(name, items);
        return new Reply(200, answer);
    }

    private static Reply result(int status, String result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Resultado", result);
        return new Reply(status, answer);
    }

    // Store helpers

    private JsonArray array(String group, String name) {
        return mData.getAsJsonObject(group).getAsJsonArray(name);
    }

    private static JsonObject byKey(JsonArray items, String key, String value) {
        return byKeys(items, key, value, key, value);
    }

    /** The first item whose two keys hold the given values, ignoring case. */
    private static JsonObject byKeys(JsonArray items, String key1, String value1, String key2, String value2) {
        for (JsonElement item : items) {
            String found1 = plain(item.getAsJsonObject().get(key1));
            String found2 = plain(item.getAsJsonObject().get(key2));
            if (found1 != null && found1.equalsIgnoreCase(value1) && found2 != null && found2.equalsIgnoreCase(value2)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonElement getIgnoreCase(JsonObject object, String name) {
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static String plain(JsonElement element) {
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    private JsonObject parse(String body) {
        return mGson.fromJson(body, JsonObject.class);
    }

    // HTTP helpers

    /** Parses a query string or a form-urlencoded body; the last of repeated names wins. */
    private static Map<String, String> parseForm(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null) {
            return values;
        }
        try {
            for (String pair : raw.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Reply notFound() {
        return new Reply(404, JSON, "{\"error\":\"not found\"}");
    }

    /** An answer; a non-JSON body (a stored document) is sent one byte per character. */
    private static class Reply {
        final int mStatus;
        final String mContentType;
        final String mBody;

        Reply(int status, String contentType, String body) {
            mStatus = status;
            mContentType = contentType;
            mBody = body;
        }

        Reply(int status, JsonElement json) {
            this(status, JSON, json.toString());
        }
    }
}
