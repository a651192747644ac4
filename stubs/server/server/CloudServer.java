// Stand-in for the app's cloud server and alarm server: a small HTTP server on 127.0.0.1 with in-memory state.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritevo.anycam.Constants;
import com.pritevo.anycam.activity.device.MyHttp;
import com.pritevo.anycam.utils.RC4Test;
import com.pritevo.anycam.utils.RC4_Base64_encode_decode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves every request the app makes, at the paths the app builds (Constants.addrMap and the
 * literal paths), and reads and writes each body with the app's own encodings. Start it with
 * {@code main(port [alarm-records.json] [--app=...] [--firmware=...])}, or in-process with {@link #start(int)}.
 */
public class CloudServer {

    /** One way the app encodes a body: the server answers in the same one. */
    abstract static class Codec {
        /** True for raw RC4 bytes (the alarm-server form of returnCodeResolve_alarm). */
        final boolean raw;

        Codec(boolean raw) {
            this.raw = raw;
        }

        abstract String decode(byte[] body) throws Exception;

        abstract byte[] encode(String json);
    }

    interface Route {
        JsonObject answer(JsonObject request, boolean raw);
    }

    private static final RC4_Base64_encode_decode ENCODER = new RC4_Base64_encode_decode();
    private static CloudServer current;
    /** The running server's handle, kept JVM-wide: each Robolectric sandbox loads its own copy of this class. */
    private static final String RUNNING = "server.CloudServer.running";

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final CloudState state;
    private final List<Codec> codecs = new ArrayList<Codec>();
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final String alarmKey;

    private CloudServer(int port, String alarmFile) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        state = new CloudState("http://127.0.0.1:" + http.getAddress().getPort());
        if (alarmFile != null) {
            state.loadAlarms(alarmFile);
        }
        alarmKey = appKey("com.pritevo.anycam.api.network.returnCodeResolve", "RC4KEY_ALARM");
        addCodecs();
        addRoutes();
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a fresh server (stopping one started before) on port, 0 = a free port; returns the port. */
    public static int start(int port) {
        return start(port, null);
    }

    /** As {@link #start(int)}, with the alarm records of a JSON file (see loadAlarms) loaded first. */
    public static synchronized int start(int port, String alarmFile) {
        stop();
        try {
            current = new CloudServer(port, alarmFile);
            System.getProperties().put(RUNNING, current.http);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return current.http.getAddress().getPort();
    }

    public static synchronized void stop() {
        Object other = System.getProperties().remove(RUNNING);
        if (other instanceof HttpServer) {
            ((HttpServer) other).stop(0);
        }
        if (current != null) {
            current.http.stop(0);
            current.executor.shutdownNow();
            current = null;
        }
    }

    /**
     * Has the running server offer a build of the app to GET_VERSON: app is the name the app reports,
     * buildTime a number above the one it reports for a newer build, apkFile the file served for download.
     */
    public static synchronized void publishApp(String app, long buildTime, boolean forced, String apkFile) {
        synchronized (current.state) {
            current.state.publishApp(app, buildTime, forced, apkFile);
        }
    }

    /**
     * Has the running server offer a firmware build to /g_version_match.php: version in the form the app
     * shows a camera's (AppCom.SolCom.HDVersion.ReleaseTime), file the file served for download.
     */
    public static synchronized void publishFirmware(String version, String file) {
        synchronized (current.state) {
            current.state.publishFirmware(version, file);
        }
    }

    /** The running server's push registration of a phone (its phone_imei and log_sys_id) as JSON, or null. */
    public static synchronized String pushRegistration(String phoneImei, String systemId) {
        synchronized (current.state) {
            return current.state.pushRegistration(phoneImei, systemId);
        }
    }

    /** The push token the running server keeps for an account, or null. */
    public static synchronized String pushToken(String account) {
        synchronized (current.state) {
            return current.state.pushToken(account);
        }
    }

    /**
     * Arguments: port [alarm-records.json] [--app=name,buildtime,forced|optional,apk-file] (see publishApp)
     * [--firmware=version,file] (see publishFirmware).
     */
    public static void main(String[] args) {
        List<String> positional = new ArrayList<String>();
        String app = null;
        String firmware = null;
        for (String arg : args) {
            if (arg.startsWith("--app=")) {
                app = arg.substring("--app=".length());
            } else if (arg.startsWith("--firmware=")) {
                firmware = arg.substring("--firmware=".length());
            } else {
                positional.add(arg);
            }
        }
        int port = positional.size() > 0 ? Integer.parseInt(positional.get(0)) : 8080;
        int bound = start(port, positional.size() > 1 ? positional.get(1) : null);
        if (app != null) {
            String[] release = app.split(",", 4);
            publishApp(release[0], Long.parseLong(release[1]), "forced".equals(release[2]), release[3]);
        }
        if (firmware != null) {
            String[] release = firmware.split(",", 2);
            publishFirmware(release[0], release[1]);
        }
        System.out.println("Cloud server stand-in on http://127.0.0.1:" + bound
                + " (run the app with -Danycam.server=http://127.0.0.1:" + bound + ")");
    }

    /** A key the app holds in a private constant, read from the app's class; null if it can't load. */
    private static String appKey(String className, String field) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            return (String) f.get(null);
        } catch (Throwable e) {
            System.err.println("CloudServer: no key " + className + "." + field + ": " + e);
            return null;
        }
    }

    private void addCodecs() {
        codecs.add(new Codec(false) {
            String decode(byte[] body) {
                return new String(body, StandardCharsets.UTF_8);
            }

            byte[] encode(String json) {
                return json.getBytes(StandardCharsets.UTF_8);
            }
        });
        codecs.add(new Codec(false) {
            String decode(byte[] body) {
                return ENCODER.decode(new String(body, StandardCharsets.ISO_8859_1).trim());
            }

            byte[] encode(String json) {
                return ENCODER.encode(json).getBytes(StandardCharsets.ISO_8859_1);
            }
        });
        codecs.add(new Codec(false) {
            String decode(byte[] body) {
                return ENCODER.decode2(new String(body, StandardCharsets.ISO_8859_1).trim());
            }

            byte[] encode(String json) {
                return ENCODER.encode2(json).getBytes(StandardCharsets.ISO_8859_1);
            }
        });
        // Cloud storage requests: RC4 with returnCodeResolve's own key, then Base64.
        final String storageKey = appKey("com.pritevo.anycam.api.network.returnCodeResolve", "RC4KEY");
        if (storageKey != null) {
            codecs.add(new Codec(false) {
                String decode(byte[] body) {
                    return ENCODER.decode3(new String(body, StandardCharsets.ISO_8859_1).trim(), storageKey);
                }

                byte[] encode(String json) {
                    return ENCODER.encode3(json, storageKey).getBytes(StandardCharsets.ISO_8859_1);
                }
            });
        }
        // Alarm server: raw RC4 bytes with the key of the class that sends them.
        String[][] rawKeys = {{"com.pritevo.anycam.api.network.JsonGenerator_alarm", "ENCRYPT_KEY"},
                {"com.pritevo.anycam.presenter.impl.DelAlarmMsgPresenter", "RC4_KEY"}};
        for (String[] source : rawKeys) {
            final String key = appKey(source[0], source[1]);
            if (key != null) {
                codecs.add(new Codec(true) {
                    String decode(byte[] body) {
                        return new String(RC4Test.RC4(body, key));
                    }

                    byte[] encode(String json) {
                        return RC4Test.RC4(json.getBytes(), key);
                    }
                });
            }
        }
    }

    private static String path(int key) {
        return Constants.addrMap.get(key);
    }

    private void addRoutes() {
        final CloudState s = state;
        routes.put(path(Constants.USER_LOGIN), (r, raw) -> s.login(r));
        routes.put(path(Constants.USER_LOGOUT), (r, raw) -> s.logout(r));
        routes.put(path(Constants.USER_REGISTER), (r, raw) -> s.register(r));
        routes.put(path(Constants.USER_INFO), (r, raw) -> s.userInfo(r));
        routes.put(path(Constants.USER_INFO_POST), (r, raw) -> s.editUserInfo(r));
        routes.put(path(Constants.UPLOAD_HEAD), (r, raw) -> s.uploadHead(r));
        routes.put(path(Constants.DEL_ACCOUNT), (r, raw) -> s.deleteAccount(r));
        routes.put(path(Constants.AUTH_REG), (r, raw) -> s.authRegister(r));
        routes.put(path(Constants.GET_SECURITYQU), (r, raw) -> s.securityQuestion(r));
        routes.put(path(Constants.GET_SECURITYAN), (r, raw) -> s.securityAnswer(r));
        routes.put(path(Constants.GET_VERIFY_CODE), (r, raw) -> s.verifyCode(r));
        routes.put(path(Constants.GET_VERSON), (r, raw) -> s.appVersion(r));
        routes.put(path(Constants.GET_VLIST), (r, raw) -> s.publicDevices(r));
        routes.put(path(Constants.UPDATEGCMTOKEN), (r, raw) -> s.pushToken(r));
        routes.put(path(Constants.DEVICE_ADD), (r, raw) -> s.addDevice(r));
        routes.put(path(Constants.DEVICE_DEL), (r, raw) -> s.deleteDevice(r));
        routes.put(path(Constants.DEVICE_EDIT), (r, raw) -> s.editDevice(r));
        routes.put("/devedit.php", (r, raw) -> s.editDevice(r));
        routes.put(path(Constants.SMART_ADD), (r, raw) -> s.addSmart(r));
        routes.put(path(Constants.SMART_DEL), (r, raw) -> s.deleteSmart(r));
        routes.put(path(Constants.SMART_EDIT), (r, raw) -> s.editSmart(r));
        routes.put(path(Constants.SMART_INFO), (r, raw) -> s.smartInfo(r));
        routes.put("/sen_devadd.php", (r, raw) -> s.addSensor(r));
        routes.put("/sen_info.php", (r, raw) -> s.sensorInfo(r));
        routes.put("/sen_devdel.php", (r, raw) -> s.deleteSensor(r));
        routes.put("/sen_devedit.php", (r, raw) -> s.editSensor(r));
        routes.put("/scene_status.php", (r, raw) -> s.sceneStatus(r));
        routes.put(path(Constants.CAMERA_SCENE_INFO), (r, raw) -> s.sceneInfo(r));
        routes.put(path(Constants.CAMERA_SCENE_SWITCH), (r, raw) -> s.switchScene(r));
        routes.put(path(Constants.CAMERA_SCENE_EDIT), (r, raw) -> s.editScene(r));
        routes.put("/scene_edit.php", (r, raw) -> s.editScene(r));
        routes.put(path(Constants.CLOUD_RECORD_INFO), (r, raw) -> s.cloudPlans(r));
        routes.put(path(Constants.QUERY_STORAGE), (r, raw) -> s.queryStorage(r));
        routes.put(path(Constants.FREE_STORAGE), (r, raw) -> s.freeStorage(r));
        routes.put(path(Constants.ALARM_COUNT), (r, raw) -> s.alarmCount(r));
        routes.put(path(Constants.ALARM_INFO), (r, raw) -> s.alarmInfo(r));
        routes.put(path(Constants.ALARM_FILE), (r, raw) -> s.alarmFiles(r, raw));
        routes.put(path(Constants.DELALARMBYGID), (r, raw) -> s.deleteAlarmsOfDevice(r));
        routes.put(path(Constants.DELALARMBYID), (r, raw) -> s.deleteAlarm(r));
        routes.put("/pda_more_api.php", (r, raw) -> s.pushRegistration(r));
        routes.put("/pda_mao.php", (r, raw) -> s.alarmSwitch(r));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] reply;
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith(CloudState.APK_PATH)) {
                synchronized (state) {
                    reply = state.apk(path.substring(CloudState.APK_PATH.length()));
                }
            } else if (path.startsWith(CloudState.FIRMWARE_PATH)) {
                synchronized (state) {
                    reply = state.firmware(path.substring(CloudState.FIRMWARE_PATH.length()));
                }
            } else if (path.startsWith(CloudState.AVATAR_PATH)) {
                synchronized (state) {
                    reply = state.avatar(path.substring(CloudState.AVATAR_PATH.length()));
                }
            } else if (path.equals(path(Constants.GET_CLOUD_URL))) {
                // The body is the RC4 of a file name, the reply the RC4 of its address.
                String url;
                synchronized (state) {
                    url = state.cloudFileUrl(new String(RC4Test.RC4(body, alarmKey)));
                }
                reply = RC4Test.RC4(url.getBytes(), alarmKey);
            } else if (path.equals("/g_version_match.php")) {
                reply = firmwareMatch(body);
            } else {
                reply = answer(routes.get(path), body);
            }
            if (reply == null) {
                status = 404;
                reply = new byte[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** Decodes the body with the first encoding that yields a JSON object, answers in the same one. */
    private byte[] answer(Route route, byte[] body) {
        if (route == null) {
            return null;
        }
        for (Codec codec : codecs) {
            JsonObject request = parse(codec, body);
            if (request != null) {
                JsonObject response;
                synchronized (state) {
                    response = route.answer(request, codec.raw);
                }
                return codec.encode(response.toString());
            }
        }
        throw new IllegalArgumentException("body in no encoding the app uses");
    }

    private static JsonObject parse(Codec codec, byte[] body) {
        try {
            String text = codec.decode(body);
            if (text == null || !text.trim().startsWith("{")) {
                return null;
            }
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Firmware check: plain JSON whose values are each encrypted with MyHttp's own methods. */
    private byte[] firmwareMatch(byte[] body) throws Exception {
        JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject plain = new JsonObject();
        for (Entry<String, JsonElement> e : request.entrySet()) {
            plain.addProperty(e.getKey(), MyHttp.decryption(e.getValue().getAsString()));
        }
        JsonObject response;
        synchronized (state) {
            response = state.firmwareVersion(plain);
        }
        JsonObject encrypted = new JsonObject();
        for (Entry<String, JsonElement> e : response.entrySet()) {
            encrypted.addProperty(e.getKey(), MyHttp.encryption(e.getValue().getAsString()));
        }
        return encrypted.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
