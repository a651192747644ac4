// Stand-in for the app's cloud server and alarm server: the in-memory state and the answer to each request.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritevo.anycam.utils.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * Accounts, their cameras, smart switches and scenes, the 433 sensors of each gateway, cloud
 * storage, alarm records and push registrations. Each method answers one request with a JSON
 * object in the shape the app's parser reads; "re" codes are those the app's switches test.
 * Callers hold the lock of this object.
 */
class CloudState {

    static final String AVATAR_PATH = "/head/";
    static final String APK_PATH = "/apk/";
    static final String FIRMWARE_PATH = "/firmware/";
    /** Company id this server gives the cameras it registers (used by the app for push and cloud files). */
    private static final String COMPANY_ID = "1";
    private static final long DAY = 24L * 3600 * 1000;
    private static final int TRIAL_DAYS = 7;
    private static final String[] SCENES = {"1", "2", "3"};

    /** device_add / device_edit request key, stored field of a camera. */
    private static final String[][] DEVICE_KEYS = {{"dname", "devname"}, {"duser", "devuser"}, {"dpwd", "devpwd"},
            {"dchanums", "chanums"}, {"pushflag", "pushflag"}, {"shareflag", "shareflag"}, {"talkflag", "talkflag"},
            {"voiceflag", "voiceflag"}, {"recflag", "recflag"}, {"gwflag", "gwflag"}, {"openflag", "openflag"},
            {"openkey", "openkey"}, {"opendelay", "opendelay"}};
    /** Smart switch request key, stored field. */
    private static final String[][] SMART_KEYS = {{"dname", "devname"}, {"duser", "duser"}, {"dpwd", "dpwd"},
            {"dtype", "dtype"}, {"swtich", "switch"}};

    static class Account {
        String name;
        String password;
        String rid;
        String securityQu = "";
        String securityAn = "";
        String openid = "";
        String nickname = "";
        String sex = "0";
        String province = "";
        String city = "";
        String country = "";
        String headimgurl = "";
        String stoken = "";
        String pushToken = "";
        String phoneToken = "";
        byte[] avatar;
        final List<Map<String, String>> devices = new ArrayList<Map<String, String>>();
        final List<Map<String, String>> smart = new ArrayList<Map<String, String>>();
        String activeScene;
        final Map<String, String> sceneNames = new HashMap<String, String>();
        /** srid → devno or senid → push flag. */
        final Map<String, Map<String, String>> sceneFlags = new HashMap<String, Map<String, String>>();
    }

    static class Storage {
        String rid;
        String devno;
        String storagerid;
        String rentrid;
        String targettype;
        String storagename;
        long regtime;
        long exptime;
    }

    private final String baseUrl;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    /** Gateway devno → its 433 sensors. */
    private final Map<String, List<Map<String, String>>> sensors = new HashMap<String, List<Map<String, String>>>();
    /** Camera devno → its cloud storage periods. */
    private final Map<String, List<Storage>> storage = new HashMap<String, List<Storage>>();
    private final List<JsonObject> alarms = new ArrayList<JsonObject>();
    /** Phone id + system id → the last push registration of that phone. */
    private final Map<String, JsonObject> pushRegistrations = new HashMap<String, JsonObject>();
    /** Phone token → camera devno → alarm on ("1") or off. */
    private final Map<String, Map<String, String>> alarmSwitches = new HashMap<String, Map<String, String>>();
    private final Random random = new Random();
    /** The app build offered by GET_VERSON (see publishApp); none at first. */
    private String releaseApp;
    private long releaseBuild;
    private boolean releaseForced;
    private String releaseFile;
    /** The firmware build offered by /g_version_match.php (see publishFirmware); none at first. */
    private String firmwareBuild;
    private String firmwareFile;
    private long nextId = 1;

    CloudState(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    // ---------------------------------------------------------------- helpers

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The value of key, or otherwise where it is missing or blank. */
    private static String str(JsonObject o, String key, String otherwise) {
        return empty(str(o, key)) ? otherwise : str(o, key);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JsonObject re(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("re", code);
        return o;
    }

    private static JsonObject toJson(Map<String, String> map) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : map.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private Account account(JsonObject request) {
        String ua = str(request, "ua");
        return ua == null ? null : accounts.get(ua);
    }

    private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> item : list) {
            if (value != null && value.equals(item.get(key))) {
                return item;
            }
        }
        return null;
    }

    /** Copies the keys the request holds into the stored fields. */
    private static void copy(JsonObject request, String[][] keys, Map<String, String> into) {
        for (String[] key : keys) {
            String value = str(request, key[0]);
            if (value != null) {
                into.put(key[1], value);
            }
        }
    }

    /** Eight characters with lower and upper case letters and digits, as the app's password rule asks. */
    private String newPassword() {
        String[] sets = {"abcdefghijkmnpqrstuvwxyz", "ABCDEFGHJKLMNPQRSTUVWXYZ", "23456789"};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            String set = sets[i % 3];
            sb.append(set.charAt(random.nextInt(set.length())));
        }
        return sb.toString();
    }

    private Account newAccount(String name, String password) {
        Account a = new Account();
        a.name = name;
        a.password = password;
        a.rid = newId();
        accounts.put(name, a);
        return a;
    }

    private static JsonObject userInfoJson(Account a) {
        JsonObject u = new JsonObject();
        u.addProperty("rid", a.rid);
        u.addProperty("userid", a.name);
        u.addProperty("userpwd", a.password);
        u.addProperty("openid", a.openid);
        u.addProperty("nickname", a.nickname);
        u.addProperty("sex", a.sex);
        u.addProperty("province", a.province);
        u.addProperty("city", a.city);
        u.addProperty("country", a.country);
        u.addProperty("stoken", a.stoken);
        u.addProperty("headimgurl", a.headimgurl);
        return u;
    }

    // ---------------------------------------------------------------- accounts

    /** USER_LOGIN: "1" ok, "2" wrong password, "3" unknown account. signflag "1" is the login by a third-party profile. */
    JsonObject login(JsonObject r) {
        Account a;
        if ("1".equals(str(r, "signflag"))) {
            JsonObject profile = null;
            try {
                profile = JsonParser.parseString(String.valueOf(str(r, "userinfo"))).getAsJsonObject();
            } catch (RuntimeException e) {
                // no profile saved
            }
            String openid = str(profile, "openid");
            if (empty(openid)) {
                return re("3");
            }
            a = null;
            for (Account each : accounts.values()) {
                if (openid.equals(each.openid)) {
                    a = each;
                }
            }
            if (a == null && accounts.containsKey(openid)) {
                return re("3");
            }
            if (a == null) {
                a = newAccount(openid, newPassword());
                a.openid = openid;
                a.nickname = str(profile, "nickname", "");
                a.sex = str(profile, "sex", "0");
                a.headimgurl = str(profile, "headimgurl", "");
            }
        } else {
            a = account(r);
            if (a == null) {
                return re("3");
            }
            if (!a.password.equals(str(r, "up"))) {
                return re("2");
            }
        }
        JsonObject o = re("1");
        o.addProperty("oldtoken", a.stoken);
        if (str(r, "stoken") != null) {
            a.stoken = str(r, "stoken");
        }
        if (!empty(str(r, "token"))) {
            a.pushToken = str(r, "token");
        }
        o.add("stype", sensorTypes());
        JsonObject stodevlist = new JsonObject();
        JsonArray slist = new JsonArray();
        JsonArray dlist = new JsonArray();
        for (Map<String, String> d : a.devices) {
            dlist.add(toJson(d));
            JsonArray records = storageJson(d.get("devno"));
            if (records.size() > 0) {
                stodevlist.add(d.get("devno"), records);
            }
            List<Map<String, String>> list = sensors.get(d.get("devno"));
            if (list != null) {
                for (Map<String, String> sensor : list) {
                    slist.add(toJson(sensor));
                }
            }
        }
        o.add("stodevlist", stodevlist);
        o.add("slist", slist);
        o.add("dlist", dlist);
        o.add("uinfo", userInfoJson(a));
        return o;
    }

    /** USER_LOGOUT: "1" ok, "4" unknown account. */
    JsonObject logout(JsonObject r) {
        Account a = account(r);
        if (a == null) {
            return re("4");
        }
        a.stoken = "";
        a.pushToken = "";
        return re("1");
    }

    /** USER_REGISTER: "5" registered, "4" name taken, "2" name or password missing. */
    JsonObject register(JsonObject r) {
        String ua = str(r, "ua");
        if (empty(ua) || empty(str(r, "up"))) {
            return re("2");
        }
        if (accounts.containsKey(ua)) {
            return re("4");
        }
        Account a = newAccount(ua, str(r, "up"));
        a.securityQu = str(r, "securityQu", "");
        a.securityAn = str(r, "securityAn", "");
        return re("5");
    }

    /** GET_VERIFY_CODE: "1" with a new code (the app compares it itself), "4" name taken, "2" no name. */
    JsonObject verifyCode(JsonObject r) {
        String ua = str(r, "ua");
        if (empty(ua)) {
            return re("2");
        }
        if (accounts.containsKey(ua)) {
            return re("4");
        }
        JsonObject o = re("1");
        o.addProperty("code", String.format("%06d", random.nextInt(1000000)));
        return o;
    }

    /** AUTH_REG: the account of this phone token (made on first use): "1" with ua and pwd, "2" no token. */
    JsonObject authRegister(JsonObject r) {
        String token = str(r, "token");
        if (empty(token)) {
            return re("2");
        }
        Account a = null;
        for (Account each : accounts.values()) {
            if (token.equals(each.phoneToken)) {
                a = each;
            }
        }
        if (a == null) {
            String name;
            do {
                name = "guest" + newId();
            } while (accounts.containsKey(name));
            a = newAccount(name, newPassword());
            a.phoneToken = token;
        }
        JsonObject o = re("1");
        o.addProperty("ua", a.name);
        o.addProperty("pwd", a.password);
        return o;
    }

    /** USER_INFO: "1" with uinfo, "4" unknown account. */
    JsonObject userInfo(JsonObject r) {
        Account a = account(r);
        if (a == null) {
            return re("4");
        }
        JsonObject o = re("1");
        o.add("uinfo", userInfoJson(a));
        return o;
    }

    /**
     * USER_INFO_POST, new password and profile (userpwd) or new security question (securityQu):
     * "1" ok, "2" current password wrong, "3" new password empty, "4" unknown account.
     */
    JsonObject editUserInfo(JsonObject r) {
        Account a = account(r);
        if (a == null) {
            return re("4");
        }
        if (!a.password.equals(str(r, "userpwd0"))) {
            return re("2");
        }
        if (r.has("userpwd")) {
            if (empty(str(r, "userpwd"))) {
                return re("3");
            }
            a.password = str(r, "userpwd");
        }
        if (str(r, "securityQu") != null) {
            a.securityQu = str(r, "securityQu");
            a.securityAn = str(r, "securityAn", "");
        }
        a.openid = str(r, "openid") == null ? a.openid : str(r, "openid");
        a.nickname = str(r, "nickname") == null ? a.nickname : str(r, "nickname");
        a.sex = str(r, "sex") == null ? a.sex : str(r, "sex");
        a.province = str(r, "province") == null ? a.province : str(r, "province");
        a.city = str(r, "city") == null ? a.city : str(r, "city");
        a.country = str(r, "country") == null ? a.country : str(r, "country");
        a.headimgurl = str(r, "headimgurl") == null ? a.headimgurl : str(r, "headimgurl");
        return re("1");
    }

    /** Code for a security question request: null when the account has a question, else "4" unknown account, "3" none set. */
    private static String questionProblem(Account a) {
        if (a == null) {
            return "4";
        }
        return empty(a.securityQu) ? "3" : null;
    }

    /** GET_SECURITYQU: "1" with info.securityQu, "3" none set, "4" unknown account. */
    JsonObject securityQuestion(JsonObject r) {
        Account a = account(r);
        String problem = questionProblem(a);
        if (problem != null) {
            return re(problem);
        }
        JsonObject o = re("1");
        JsonObject info = new JsonObject();
        info.addProperty("securityQu", a.securityQu);
        o.add("info", info);
        return o;
    }

    /** GET_SECURITYAN: "1" with the password "up", "2" wrong answer, "3" no question set, "4" unknown account. */
    JsonObject securityAnswer(JsonObject r) {
        Account a = account(r);
        String problem = questionProblem(a);
        if (problem != null) {
            return re(problem);
        }
        if (!a.securityAn.equals(str(r, "securityAn"))) {
            return re("2");
        }
        JsonObject o = re("1");
        o.addProperty("up", a.password);
        return o;
    }

    /** DEL_ACCOUNT: "1" deleted, "2" wrong password, "3" no account named, "4" unknown account. */
    JsonObject deleteAccount(JsonObject r) {
        String name = str(r, "account");
        if (empty(name)) {
            return re("3");
        }
        Account a = accounts.get(name);
        if (a == null) {
            return re("4");
        }
        if (!a.password.equals(str(r, "passwd"))) {
            return re("2");
        }
        accounts.remove(name);
        Iterator<JsonObject> it = pushRegistrations.values().iterator();
        while (it.hasNext()) {
            if (name.equals(str(it.next(), "account"))) {
                it.remove();
            }
        }
        return re("1");
    }

    /** UPLOAD_HEAD: stores the picture (Base64 filedata) and points headimgurl at it: "1", "4" unknown account. */
    JsonObject uploadHead(JsonObject r) {
        Account a = account(r);
        if (a == null) {
            return re("4");
        }
        String data = str(r, "filedata", "");
        byte[] bytes;
        try {
            bytes = Base64.decode(data.getBytes(StandardCharsets.ISO_8859_1));
        } catch (IllegalArgumentException e) {
            bytes = data.getBytes(StandardCharsets.UTF_8);
        }
        a.avatar = bytes;
        a.headimgurl = baseUrl + AVATAR_PATH + a.name + "." + str(r, "fileext", "jpg");
        return re("1");
    }

    /** GET of an uploaded avatar, file = account name + extension; null when there is none. */
    byte[] avatar(String file) {
        Account a = file.lastIndexOf('.') < 0 ? null : accounts.get(file.substring(0, file.lastIndexOf('.')));
        return a == null ? null : a.avatar;
    }

    /** UPDATEGCMTOKEN: "1" stored, "2" no token, "4" unknown account. */
    JsonObject pushToken(JsonObject r) {
        Account a = account(r);
        if (a == null) {
            return re("4");
        }
        if (empty(str(r, "token"))) {
            return re("2");
        }
        a.pushToken = str(r, "token");
        return re("1");
    }

    /** The push token kept for an account, or null. */
    String pushToken(String name) {
        Account a = accounts.get(name);
        return a == null ? null : a.pushToken;
    }

    /** Offers a build of app (the name the app reports) made at buildTime, forced or optional, as apkFile. */
    void publishApp(String app, long buildTime, boolean forced, String apkFile) {
        releaseApp = app;
        releaseBuild = buildTime;
        releaseForced = forced;
        releaseFile = apkFile;
    }

    /**
     * GET_VERSON: the offered build if it is of the asking app and newer than its buildtime: "1"
     * optional, "5" forced, with durl where its APK is served; else "2".
     */
    JsonObject appVersion(JsonObject r) {
        if (releaseApp == null || !releaseApp.equals(str(r, "appname"))
                || releaseBuild <= Long.parseLong(str(r, "buildtime"))) {
            return re("2");
        }
        JsonObject o = re(releaseForced ? "5" : "1");
        o.addProperty("durl", baseUrl + APK_PATH + Paths.get(releaseFile).getFileName());
        return o;
    }

    /** GET of the offered APK's bytes by its file name; null for any other name. */
    byte[] apk(String name) throws IOException {
        if (releaseFile == null || !name.equals(String.valueOf(Paths.get(releaseFile).getFileName()))) {
            return null;
        }
        return Files.readAllBytes(Paths.get(releaseFile));
    }

    /** GET_VLIST: the cameras their owners made public (pubflag "1"). */
    JsonObject publicDevices(JsonObject r) {
        JsonArray vlist = new JsonArray();
        for (Account a : accounts.values()) {
            for (Map<String, String> d : a.devices) {
                if ("1".equals(d.get("pubflag")) && "1".equals(d.get("ownerflag"))) {
                    JsonObject v = new JsonObject();
                    v.addProperty("typeid", str(r, "tid"));
                    v.addProperty("rid", d.get("did"));
                    v.addProperty("devno", d.get("devno"));
                    v.addProperty("devname", d.get("devname"));
                    v.addProperty("devuser", d.get("devuser"));
                    v.addProperty("devpwd", d.get("devpwd"));
                    v.addProperty("chanums", d.get("chanums"));
                    v.addProperty("devgps", "");
                    v.addProperty("devplace", "");
                    v.addProperty("activities", "");
                    v.addProperty("showflag", "1");
                    v.addProperty("imgurl", "");
                    v.addProperty("contentid", d.get("did"));
                    vlist.add(v);
                }
            }
        }
        JsonObject o = re("1");
        o.add("vlist", vlist);
        return o;
    }

    // ---------------------------------------------------------------- cameras

    private boolean ownedByOther(String devno, Account self) {
        for (Account a : accounts.values()) {
            if (a != self && find(a.devices, "devno", devno) != null
                    && "1".equals(find(a.devices, "devno", devno).get("ownerflag"))) {
                return true;
            }
        }
        return false;
    }

    /** Code for adding device devno to list: null when it is new, else "4" no device id, "6" already in the list. */
    private static String addProblem(List<Map<String, String>> list, String devno) {
        if (empty(devno)) {
            return "4";
        }
        return find(list, "devno", devno) != null ? "6" : null;
    }

    /** A new entry of device devno: its did, devno, and devno as its name until the request names it. */
    private Map<String, String> newEntry(String devno) {
        Map<String, String> entry = new LinkedHashMap<String, String>();
        entry.put("did", newId());
        entry.put("devno", devno);
        entry.put("devname", devno);
        return entry;
    }

    /** DEVICE_ADD: "1" with devid and comid, "2" unknown account, else the addProblem code. */
    JsonObject addDevice(JsonObject r) {
        Account a = account(r);
        if (a == null) {
            return re("2");
        }
        String devno = str(r, "dev");
        String problem = addProblem(a.devices, devno);
        if (problem != null) {
            return re(problem);
        }
        Map<String, String> d = newEntry(devno);
        d.put("devuser", "");
        d.put("devpwd", "");
        d.put("chanums", "1");
        d.put("pushflag", "0");
        d.put("shareflag", "0");
        d.put("talkflag", "1");
        d.put("voiceflag", "1");
        d.put("pubflag", "0");
        d.put("recflag", "1");
        d.put("comid", COMPANY_ID);
        d.put("gwflag", "0");
        d.put("ownerflag", ownedByOther(devno, a) ? "0" : "1");
        d.put("gidtype", str(r, "gidtype", "1"));
        d.put("openflag", "0");
        d.put("openkey", "");
        d.put("opendelay", "1");
        copy(r, DEVICE_KEYS, d);
        a.devices.add(d);
        JsonObject o = re("1");
        o.addProperty("devid", d.get("did"));
        o.addProperty("comid", d.get("comid"));
        return o;
    }

    /** DEVICE_EDIT and /devedit.php (camera by did, else by dev, else smart switch by did): "1" ok, "2" unknown account, "4" not in the account. */
    JsonObject editDevice(JsonObject r) {
        Account a = account(r);
        if (a == null) {
            return re("2");
        }
        Map<String, String> d = find(a.devices, "did", str(r, "did"));
        if (d == null) {
            d = find(a.devices, "devno", str(r, "dev"));
        }
        if (d == null && find(a.smart, "did", str(r, "did")) != null) {
            // the smart switch edit screen sends a switch's fields this way too
            copy(r, SMART_KEYS, find(a.smart, "did", str(r, "did")));
            return re("1");
        }
        if (d == null) {
            return re("4");
        }
        copy(r, DEVICE_KEYS, d);
        return re("1");
    }

    /** DEVICE_DEL: "1" removed, "2" unknown account, "4" not in the account. */
    JsonObject deleteDevice(JsonObject r) {
        Account a = account(r);
        if (a == null) {
            return re("2");
        }
        Map<String, String> d = find(a.devices, "devno", str(r, "devno"));
        if (d == null) {
            return re("4");
        }
        a.devices.remove(d);
        for (Map<String, String> flags : a.sceneFlags.values()) {
            flags.remove(d.get("devno"));
        }
        return re("1");
    }

    // ---------------------------------------------------------------- smart Wi-Fi switches

    /** SMART_ADD: "1" with devid, "2" unknown account, else the addProblem code. */
    JsonObject addSmart(JsonObject r) {
        Account a = account(r);
        if (a == null) {
            return re("2");
        }
        String devno = str(r, "dev");
        String problem = addProblem(a.smart, devno);
        if (problem != null) {
            return re(problem);
        }
        Map<String, String> s = newEntry(devno);
        s.put("duser", "");
        s.put("dpwd", "");
        s.put("dtype", "1");
        s.put("switch", "0");
        copy(r, SMART_KEYS, s);
        a.smart.add(s);
        JsonObject o = re("1");
        o.addProperty("devid", s.get("did"));
        return o;
    }

    /** SMART_EDIT (switch by devid = did): "1" ok, "2" unknown account, "4" not in the account. */
    JsonObject editSmart(JsonObject r) {
        Account a = account(r);
        Map<String, String> s = a == null ? null : find(a.smart, "did", str(r, "devid"));
        if (s == null) {
            return re(a == null ? "2" : "4");
        }
        copy(r, SMART_KEYS, s);
        return re("1");
    }

    /** SMART_DEL (switch by devid = did): "1" removed, "2" unknown account, "4" not in the account. */
    JsonObject deleteSmart(JsonObject r) {
        Account a = account(r);
        Map<String, String> s = a == null ? null : find(a.smart, "did", str(r, "devid"));
        if (s == null) {
            return re(a == null ? "2" : "4");
        }
        a.smart.remove(s);
        return re("1");
    }

    /** SMART_INFO: "1" with smartlist, "4" unknown account. */
    JsonObject smartInfo(JsonObject r) {
        Account a = account(r);
        if (a == null) {
            return re("4");
        }
        JsonArray list = new JsonArray();
        for (Map<String, String> s : a.smart) {
            list.add(toJson(s));
        }
        JsonObject o = re("1");
        o.add("smartlist", list);
        return o;
    }

    // ---------------------------------------------------------------- 433 sensors

    /** The sensor types this server knows, type code → name (login "stype"). */
    private static JsonObject sensorTypes() {
        JsonObject types = new JsonObject();
        types.addProperty("1", "Door sensor");
        types.addProperty("2", "Motion detector");
        types.addProperty("3", "Smoke detector");
        types.addProperty("4", "Gas detector");
        types.addProperty("5", "Remote control");
        return types;
    }

    /** Code for a gateway request: null when the account holds the gateway, else "2", "4" or "7". */
    private String gatewayProblem(Account a, String gwdevno) {
        if (a == null) {
            return "2";
        }
        Map<String, String> d = find(a.devices, "devno", gwdevno);
        if (d == null) {
            return "4";
        }
        if (!"1".equals(d.get("gwflag")) && !gwdevno.toLowerCase().startsWith("gw")) {
            return "7";
        }
        return null;
    }

    private List<Map<String, String>> sensorsOf(String gwdevno) {
        List<Map<String, String>> list = sensors.get(gwdevno);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            sensors.put(gwdevno, list);
        }
        return list;
    }

    /** The sensor "senid" of the gateway "gwdevno" a request names; null when sensorProblem gives a code. */
    private Map<String, String> sensor(JsonObject r) {
        String gw = str(r, "gwdevno");
        return gatewayProblem(account(r), gw) != null ? null : find(sensorsOf(gw), "senid", str(r, "senid"));
    }

    /** Code for a request on one sensor: null when it is there, else the gateway code or "4" no such sensor. */
    private String sensorProblem(JsonObject r) {
        String problem = gatewayProblem(account(r), str(r, "gwdevno"));
        return problem != null || sensor(r) != null ? problem : "4";
    }

    /** /sen_devadd.php: "1" with sendevid, "6" code already learnt, else the gateway code. */
    JsonObject addSensor(JsonObject r) {
        String gw = str(r, "gwdevno");
        String problem = gatewayProblem(account(r), gw);
        if (problem != null) {
            return re(problem);
        }
        List<Map<String, String>> list = sensorsOf(gw);
        for (Map<String, String> s : list) {
            if (s.get("comname").equals(str(r, "comname")) && s.get("acode").equals(str(r, "acode"))) {
                return re("6");
            }
        }
        Map<String, String> s = new LinkedHashMap<String, String>();
        s.put("senid", newId());
        s.put("gwdevno", gw);
        s.put("senname", str(r, "senname", ""));
        s.put("comname", str(r, "comname", ""));
        s.put("acode", str(r, "acode", ""));
        s.put("tcode", str(r, "tcode", ""));
        s.put("pushflag", str(r, "pushflag", "1"));
        list.add(s);
        JsonObject o = re("1");
        o.addProperty("sendevid", s.get("senid"));
        return o;
    }

    /** /sen_info.php: "1" with the gateway's slist, else the gateway code and an empty slist. */
    JsonObject sensorInfo(JsonObject r) {
        String gw = str(r, "gwdevno");
        String problem = gatewayProblem(account(r), gw);
        JsonArray slist = new JsonArray();
        if (problem == null) {
            for (Map<String, String> s : sensorsOf(gw)) {
                slist.add(toJson(s));
            }
        }
        JsonObject o = re(problem == null ? "1" : problem);
        o.add("slist", slist);
        return o;
    }

    /** /sen_devdel.php: "1" removed, "4" no such sensor, else the gateway code. */
    JsonObject deleteSensor(JsonObject r) {
        String problem = sensorProblem(r);
        if (problem != null) {
            return re(problem);
        }
        sensorsOf(str(r, "gwdevno")).remove(sensor(r));
        return re("1");
    }

    /** /sen_devedit.php: "1" ok, "4" no such sensor, else the gateway code. */
    JsonObject editSensor(JsonObject r) {
        String problem = sensorProblem(r);
        if (problem != null) {
            return re(problem);
        }
        Map<String, String> s = sensor(r);
        if (str(r, "senname") != null) {
            s.put("senname", str(r, "senname"));
        }
        if (str(r, "pushflag") != null) {
            s.put("pushflag", str(r, "pushflag"));
        }
        return re("1");
    }

    // ---------------------------------------------------------------- scenes (1 home, 2 outside, 3 custom)

    private static boolean isScene(String srid) {
        for (String s : SCENES) {
            if (s.equals(srid)) {
                return true;
            }
        }
        return false;
    }

    /** Code for a request on scene srid: null when the account and the scene are known, else "4" or "2". */
    private static String sceneProblem(Account a, String srid) {
        if (a == null) {
            return "4";
        }
        return isScene(srid) ? null : "2";
    }

    /** Push flag of a camera or sensor in a scene: as saved, else off at home and on elsewhere. */
    private static String sceneFlag(Account a, String srid, String id) {
        Map<String, String> flags = a.sceneFlags.get(srid);
        String flag = flags == null ? null : flags.get(id);
        return flag != null ? flag : "1".equals(srid) ? "0" : "1";
    }

    /** /scene_status.php: "1" with scenelist, status "1" on the active scene. */
    JsonObject sceneStatus(JsonObject r) {
        Account a = account(r);
        if (a == null) {
            return re("4");
        }
        JsonArray list = new JsonArray();
        for (String srid : SCENES) {
            JsonObject s = new JsonObject();
            s.addProperty("srid", srid);
            s.addProperty("sname", a.sceneNames.containsKey(srid) ? a.sceneNames.get(srid) : "");
            s.addProperty("status", srid.equals(a.activeScene) ? "1" : "0");
            list.add(s);
        }
        JsonObject o = re("1");
        o.add("scenelist", list);
        return o;
    }

    /** CAMERA_SCENE_INFO: "1" with sdlist, a JSON text {"dlist":[camera {..., flag, slist:[sensor {..., flag}]}]}. */
    JsonObject sceneInfo(JsonObject r) {
        Account a = account(r);
        String srid = str(r, "srid");
        String problem = sceneProblem(a, srid);
        if (problem != null) {
            return re(problem);
        }
        JsonArray dlist = new JsonArray();
        for (Map<String, String> d : a.devices) {
            JsonObject c = new JsonObject();
            c.addProperty("did", d.get("did"));
            c.addProperty("devno", d.get("devno"));
            c.addProperty("devname", d.get("devname"));
            c.addProperty("comid", d.get("comid"));
            c.addProperty("gwflag", d.get("gwflag"));
            c.addProperty("ptype", d.get("gidtype"));
            c.addProperty("dtype", "1");
            c.addProperty("flag", sceneFlag(a, srid, d.get("devno")));
            JsonArray slist = new JsonArray();
            List<Map<String, String>> list = sensors.get(d.get("devno"));
            if (list != null) {
                for (Map<String, String> s : list) {
                    JsonObject sensor = new JsonObject();
                    sensor.addProperty("senid", s.get("senid"));
                    sensor.addProperty("senname", s.get("senname"));
                    sensor.addProperty("flag", sceneFlag(a, srid, s.get("senid")));
                    slist.add(sensor);
                }
            }
            c.add("slist", slist);
            dlist.add(c);
        }
        JsonObject sdlist = new JsonObject();
        sdlist.add("dlist", dlist);
        JsonObject o = re("1");
        o.addProperty("sdlist", sdlist.toString());
        return o;
    }

    /** CAMERA_SCENE_SWITCH: makes srid the active scene: "1", "2" no such scene, "4" unknown account. */
    JsonObject switchScene(JsonObject r) {
        Account a = account(r);
        String srid = str(r, "srid");
        String problem = sceneProblem(a, srid);
        if (problem != null) {
            return re(problem);
        }
        a.activeScene = srid;
        if (str(r, "sname") != null) {
            a.sceneNames.put(srid, str(r, "sname"));
        }
        return re("1");
    }

    /** CAMERA_SCENE_EDIT and /scene_edit.php: saves the flags of dlist (JSON text): "1", "2" bad scene or list, "4". */
    JsonObject editScene(JsonObject r) {
        Account a = account(r);
        String srid = str(r, "srid");
        String problem = sceneProblem(a, srid);
        if (problem != null) {
            return re(problem);
        }
        JsonArray dlist;
        try {
            dlist = JsonParser.parseString(str(r, "dlist")).getAsJsonArray();
        } catch (RuntimeException e) {
            return re("2");
        }
        Map<String, String> flags = a.sceneFlags.get(srid);
        if (flags == null) {
            flags = new HashMap<String, String>();
            a.sceneFlags.put(srid, flags);
        }
        for (JsonElement e : dlist) {
            JsonObject camera = e.getAsJsonObject();
            if (str(camera, "devno") != null && !empty(str(camera, "flag"))) {
                flags.put(str(camera, "devno"), str(camera, "flag"));
            }
            if (camera.has("slist") && camera.get("slist").isJsonArray()) {
                for (JsonElement s : camera.getAsJsonArray("slist")) {
                    JsonObject sensor = s.getAsJsonObject();
                    if (str(sensor, "senid") != null && !empty(str(sensor, "flag"))) {
                        flags.put(str(sensor, "senid"), str(sensor, "flag"));
                    }
                }
            }
        }
        return re("1");
    }

    // ---------------------------------------------------------------- cloud storage

    /** The plans on offer (stoservices): 7-day continuous and 30-day alarm recording, by month or year. */
    private static JsonArray plans() {
        String[][] services = {{"1", "Continuous recording, 7 days", "20480", "7", "7*24"},
                {"2", "Alarm recording, 30 days", "10240", "30", "30*24"}};
        String[][] rents = {{"11", "1 month", "1", "4.99", "2"}, {"12", "1 year", "1", "49.99", "3"},
                {"21", "1 month", "2", "2.99", "2"}, {"22", "1 year", "2", "29.99", "3"}};
        JsonArray list = new JsonArray();
        for (String[] s : services) {
            JsonObject service = new JsonObject();
            service.addProperty("rid", s[0]);
            service.addProperty("name", s[1]);
            service.addProperty("dmaxsize", s[2]);
            service.addProperty("recorddays", s[3]);
            service.addProperty("description", s[1]);
            service.addProperty("targettype", s[4]);
            JsonArray storents = new JsonArray();
            for (String[] rent : rents) {
                if (rent[2].equals(s[0])) {
                    JsonObject o = new JsonObject();
                    o.addProperty("rid", rent[0]);
                    o.addProperty("name", rent[1]);
                    o.addProperty("storagerid", rent[2]);
                    o.addProperty("rent", rent[3]);
                    o.addProperty("renttype", rent[4]);
                    o.addProperty("description", s[1] + ", " + rent[1]);
                    storents.add(o);
                }
            }
            service.add("storents", storents);
            list.add(service);
        }
        return list;
    }

    private static String time(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(millis));
    }

    private Storage activeStorage(String devno) {
        List<Storage> list = storage.get(devno);
        if (list != null) {
            for (Storage s : list) {
                if (s.exptime > System.currentTimeMillis()) {
                    return s;
                }
            }
        }
        return null;
    }

    /** stodevlist entries of a camera: status "1" while running; msgid "7" near its end, "8" ended. */
    private JsonArray storageJson(String devno) {
        JsonArray array = new JsonArray();
        List<Storage> list = storage.get(devno);
        if (list == null) {
            return array;
        }
        long now = System.currentTimeMillis();
        for (Storage s : list) {
            boolean running = s.exptime > now;
            long days = Math.abs(s.exptime - now) / DAY;
            JsonObject o = new JsonObject();
            o.addProperty("rid", s.rid);
            o.addProperty("devno", s.devno);
            o.addProperty("storagerid", s.storagerid);
            o.addProperty("rentrid", s.rentrid);
            o.addProperty("regtime", time(s.regtime));
            o.addProperty("exptime", time(s.exptime));
            o.addProperty("dsize", "0");
            o.addProperty("status", running ? "1" : "0");
            o.addProperty("optype", "1");
            o.addProperty("targettype", s.targettype);
            o.addProperty("storagename", s.storagename);
            o.addProperty("days", String.valueOf(days));
            o.addProperty("msgid", !running ? "8" : days < 7 ? "7" : "");
            array.add(o);
        }
        return array;
    }

    /**
     * CLOUD_RECORD_INFO: without devno "1" and the plans; for a camera "6" when it never had
     * storage (free trial open), "7" with the plans while storage runs (renewal), "8" with the
     * plans after it ended; "2" unknown account, "4" camera not in the account. Paying is not
     * this server's part: no plan is ever bought here.
     */
    JsonObject cloudPlans(JsonObject r) {
        Account a = account(r);
        if (a == null) {
            return re("2");
        }
        String devno = str(r, "devno");
        String code = "1";
        if (devno != null) {
            if (find(a.devices, "devno", devno) == null) {
                return re("4");
            }
            if (!storage.containsKey(devno)) {
                return re("6");
            }
            code = activeStorage(devno) != null ? "7" : "8";
        }
        JsonObject o = re(code);
        o.addProperty("strPub", "");
        o.addProperty("strScr", "");
        o.add("stoservices", plans());
        return o;
    }

    /** QUERY_STORAGE: "1" storage running, "2" ended, "6" none; stodevlist, watch/order "0" while running; "9" camera not in the account. */
    JsonObject queryStorage(JsonObject r) {
        Account a = account(r);
        String devno = str(r, "devno");
        if (a == null || find(a.devices, "devno", devno) == null) {
            return re("9");
        }
        if (!storage.containsKey(devno)) {
            return re("6");
        }
        boolean running = activeStorage(devno) != null;
        JsonObject o = re(running ? "1" : "2");
        o.addProperty("watch", running ? "0" : "1");
        o.addProperty("order", running ? "0" : "1");
        JsonObject stodevlist = new JsonObject();
        stodevlist.add(devno, storageJson(devno));
        o.add("stodevlist", stodevlist);
        return o;
    }

    /** FREE_STORAGE: starts the free trial of a camera: "1", "2" unknown account or camera, "3" already had storage. */
    JsonObject freeStorage(JsonObject r) {
        Account a = account(r);
        String devno = str(r, "devno");
        if (a == null || find(a.devices, "devno", devno) == null) {
            return re("2");
        }
        if (storage.containsKey(devno)) {
            return re("3");
        }
        Storage s = new Storage();
        s.rid = newId();
        s.devno = devno;
        s.storagerid = "1";
        s.rentrid = "0";
        s.targettype = "7*24";
        s.storagename = "Free trial";
        s.regtime = System.currentTimeMillis();
        s.exptime = s.regtime + TRIAL_DAYS * DAY;
        storage.put(devno, new ArrayList<Storage>(Collections.singletonList(s)));
        return re("1");
    }

    // ---------------------------------------------------------------- alarm records

    /**
     * Loads alarm records: a JSON array of {"alarmId": 1, "devId": "gid", "alarmTime":
     * "yyyy-MM-dd HH:mm:ss", "triggerType": 1, "channelNo": 0, "bucket": "", "location": 0,
     * "files": [{"fileName": "...", "fileType": 0, "url": "..."}]}; alarmId may be left out.
     */
    void loadAlarms(String file) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
            JsonObject alarm = e.getAsJsonObject();
            if (!alarm.has("alarmId")) {
                alarm.addProperty("alarmId", nextId);
            }
            nextId = Math.max(nextId, alarm.get("alarmId").getAsLong() + 1);
            alarms.add(alarm);
        }
    }

    /** Alarms of devId between startTime and endTime, oldest first. */
    private List<JsonObject> alarmsOf(JsonObject r) {
        String dev = str(r, "devId");
        String start = str(r, "startTime", "");
        String end = str(r, "endTime", "9999");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject alarm : alarms) {
            String at = str(alarm, "alarmTime");
            if (dev != null && dev.equals(str(alarm, "devId")) && at != null
                    && at.compareTo(start) >= 0 && at.compareTo(end) <= 0) {
                list.add(alarm);
            }
        }
        Collections.sort(list, (x, y) -> {
            int c = str(x, "alarmTime").compareTo(str(y, "alarmTime"));
            return c != 0 ? c : Long.compare(x.get("alarmId").getAsLong(), y.get("alarmId").getAsLong());
        });
        return list;
    }

    private static JsonObject rc(int code, JsonObject request) {
        JsonObject o = new JsonObject();
        o.addProperty("rc", String.valueOf(code));
        JsonElement id = request.get("id");
        o.addProperty("id", id == null ? 0 : id.getAsInt());
        return o;
    }

    private static int integer(JsonObject o, String key, int otherwise) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? otherwise : e.getAsInt();
    }

    /** ALARM_COUNT: rc "0", id, count. */
    JsonObject alarmCount(JsonObject r) {
        JsonObject o = rc(0, r);
        o.addProperty("count", alarmsOf(r).size());
        return o;
    }

    /** ALARM_INFO: rc "0", id, alarmInfoList from startIndex (oldest = 0), at most len. */
    JsonObject alarmInfo(JsonObject r) {
        List<JsonObject> list = alarmsOf(r);
        int from = Math.max(0, integer(r, "startIndex", 0));
        int to = Math.min(list.size(), from + Math.max(0, integer(r, "len", list.size())));
        JsonArray infos = new JsonArray();
        for (int i = from; i < to; i++) {
            JsonObject info = new JsonObject();
            info.add("alarmId", list.get(i).get("alarmId"));
            info.addProperty("devId", str(list.get(i), "devId"));
            info.addProperty("devid", str(list.get(i), "devId"));
            info.addProperty("alarmTime", str(list.get(i), "alarmTime"));
            infos.add(info);
        }
        JsonObject o = rc(0, r);
        o.add("alarmInfoList", infos);
        return o;
    }

    /**
     * ALARM_FILE: rc "0", id, fileInfoList for the alarms of alarmIdList; one entry a file in
     * the raw RC4 form (returnCodeResolve_alarm), one entry an alarm with "file" a JSON text of
     * its files in the Base64 form (returnCodeResolve.getHistoryAlarmFiles).
     */
    JsonObject alarmFiles(JsonObject r, boolean raw) {
        JsonArray ids = r.has("alarmIdList") ? r.getAsJsonArray("alarmIdList") : new JsonArray();
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            for (JsonObject alarm : alarms) {
                if (alarm.get("alarmId").getAsLong() != id.getAsLong()) {
                    continue;
                }
                JsonArray files = new JsonArray();
                for (JsonElement f : alarm.has("files") ? alarm.getAsJsonArray("files") : new JsonArray()) {
                    JsonObject file = new JsonObject();
                    file.addProperty("fileName", str(f.getAsJsonObject(), "fileName"));
                    file.addProperty("fileType", integer(f.getAsJsonObject(), "fileType", 0));
                    files.add(file);
                }
                JsonObject common = new JsonObject();
                common.add("alarmId", alarm.get("alarmId"));
                common.addProperty("triggerType", integer(alarm, "triggerType", 0));
                common.addProperty("channelNo", integer(alarm, "channelNo", 0));
                common.addProperty("bucket", str(alarm, "bucket", ""));
                common.addProperty("location", integer(alarm, "location", 0));
                if (raw) {
                    for (JsonElement file : files) {
                        JsonObject entry = common.deepCopy();
                        entry.add("fileName", file.getAsJsonObject().get("fileName"));
                        entry.add("fileType", file.getAsJsonObject().get("fileType"));
                        list.add(entry);
                    }
                } else {
                    common.addProperty("file", files.toString());
                    list.add(common);
                }
            }
        }
        JsonObject o = rc(0, r);
        o.add("fileInfoList", list);
        return o;
    }

    /** DELALARMBYGID: removes every alarm of camera "dev": rc 0. */
    JsonObject deleteAlarmsOfDevice(JsonObject r) {
        String dev = str(r, "dev");
        Iterator<JsonObject> it = alarms.iterator();
        while (it.hasNext()) {
            if (dev != null && dev.equals(str(it.next(), "devId"))) {
                it.remove();
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("rc", 0);
        return o;
    }

    /** DELALARMBYID: rc 0 removed, 1 no such alarm. */
    JsonObject deleteAlarm(JsonObject r) {
        int code = 1;
        Iterator<JsonObject> it = alarms.iterator();
        while (it.hasNext()) {
            if (r.has("alarmId") && it.next().get("alarmId").getAsLong() == r.get("alarmId").getAsLong()) {
                it.remove();
                code = 0;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("rc", code);
        return o;
    }

    /** GET_CLOUD_URL: address of the alarm file of that name, "" when unknown. */
    String cloudFileUrl(String fileName) {
        for (JsonObject alarm : alarms) {
            for (JsonElement f : alarm.has("files") ? alarm.getAsJsonArray("files") : new JsonArray()) {
                if (fileName.equals(str(f.getAsJsonObject(), "fileName")) && str(f.getAsJsonObject(), "url") != null) {
                    return str(f.getAsJsonObject(), "url");
                }
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- push

    /**
     * /pda_more_api.php (plain JSON): act_type "5" registers the phone's devices and tokens, "3"
     * adds or updates devices, "1" resumes, "2" cancels: re "1", "2" bad request, "4" no registration.
     */
    JsonObject pushRegistration(JsonObject r) {
        String imei = str(r, "phone_imei");
        String act = str(r, "act_type");
        if (empty(imei) || act == null) {
            return re("2");
        }
        String key = imei + "|" + str(r, "log_sys_id");
        JsonObject known = pushRegistrations.get(key);
        switch (act) {
            case "5":
                r.addProperty("active", true);
                pushRegistrations.put(key, r);
                return re("1");
            case "3":
                if (known == null) {
                    r.addProperty("active", true);
                    pushRegistrations.put(key, r);
                    return re("1");
                }
                JsonArray devices = known.has("dev_list") && known.get("dev_list").isJsonArray()
                        ? known.getAsJsonArray("dev_list") : new JsonArray();
                JsonArray added = r.has("dev_list") && r.get("dev_list").isJsonArray()
                        ? r.getAsJsonArray("dev_list") : new JsonArray();
                for (JsonElement e : added) {
                    for (Iterator<JsonElement> it = devices.iterator(); it.hasNext(); ) {
                        if (String.valueOf(str(it.next().getAsJsonObject(), "gid"))
                                .equals(str(e.getAsJsonObject(), "gid"))) {
                            it.remove();
                        }
                    }
                    devices.add(e);
                }
                known.add("dev_list", devices);
                if (r.has("app_token_list")) {
                    known.add("app_token_list", r.get("app_token_list"));
                }
                return re("1");
            case "1":
            case "2":
                if (known == null) {
                    return re("4");
                }
                known.addProperty("active", "1".equals(act));
                return re("1");
            default:
                return re("2");
        }
    }

    /** The last push registration of a phone, or null. */
    String pushRegistration(String imei, String systemId) {
        JsonObject known = pushRegistrations.get(imei + "|" + systemId);
        return known == null ? null : known.toString();
    }

    /** /pda_mao.php (encode2): alarm on/off per camera for this phone token: "1", "2" no token. */
    JsonObject alarmSwitch(JsonObject r) {
        String token = str(r, "token");
        if (empty(token)) {
            return re("2");
        }
        Map<String, String> flags = alarmSwitches.get(token);
        if (flags == null) {
            flags = new HashMap<String, String>();
            alarmSwitches.put(token, flags);
        }
        if (r.has("dlist") && r.get("dlist").isJsonArray()) {
            for (JsonElement e : r.getAsJsonArray("dlist")) {
                String devno = str(e.getAsJsonObject(), "devno");
                if (devno != null) {
                    flags.put(devno, String.valueOf(str(e.getAsJsonObject(), "flag")));
                }
            }
        }
        return re("1");
    }

    /** Offers a firmware build, version in the form the app shows (AppCom.SolCom.HDVersion.ReleaseTime), as file. */
    void publishFirmware(String version, String file) {
        firmwareBuild = version;
        firmwareFile = file;
    }

    /** Compares dotted versions part by part, parts of digits as numbers (V1.2.3.7.20240101 < V1.2.3.7.20240301). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c = x[i].matches("\\d+") && y[i].matches("\\d+")
                    ? Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i])) : x[i].compareTo(y[i]);
            if (c != 0) {
                return c;
            }
        }
        return x.length - y.length;
    }

    /** GET of the offered firmware's bytes by its file name; null for any other name. */
    byte[] firmware(String name) throws IOException {
        if (firmwareFile == null || !name.equals(String.valueOf(Paths.get(firmwareFile).getFileName()))) {
            return null;
        }
        return Files.readAllBytes(Paths.get(firmwareFile));
    }

    /**
     * /g_version_match.php: the offered firmware if newer than the camera's version (its fields joined as the
     * app shows them, compared part by part, digits as numbers): "1" with downurl where it is served, its
     * version and MD5; else "2", newest.
     */
    JsonObject firmwareVersion(JsonObject r) throws Exception {
        String camera = str(r, "AppCom") + "." + str(r, "SolCom") + "." + str(r, "HDVersion") + "." + str(r, "ReleaseTime");
        if (firmwareBuild != null && compareVersions(firmwareBuild, camera) > 0) {
            JsonObject o = re("1");
            o.addProperty("downurl", baseUrl + FIRMWARE_PATH + Paths.get(firmwareFile).getFileName());
            o.addProperty("version", firmwareBuild);
            byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(Paths.get(firmwareFile)));
            o.addProperty("md5", String.format("%032x", new BigInteger(1, md5)));
            return o;
        }
        JsonObject o = re("2");
        o.addProperty("downurl", "");
        o.addProperty("version", empty(str(r, "AppCom")) ? "" : str(r, "AppCom"));
        o.addProperty("md5", "");
        return o;
    }
}
