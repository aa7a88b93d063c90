/*
 * Stand-in for the app's server API: the route table (path -> handler) of the stand-in server and
 * the handlers, which answer from and change the State. Field names are the ones the app's
 * callers send and read.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import standin.State.Device;
import standin.State.FileItem;
import standin.State.Group;
import standin.State.Layout;
import standin.State.Level;
import standin.State.Order;
import standin.State.Pack;
import standin.State.User;
import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.StandInServer.Upload;

final class Api {
    /** Where the files the server hands out are served (over http, as the app fetches them). */
    private static final String FILES = "http://www.signage.example/files/";
    /** Where Alipay's notify of a paid order goes (the notify_url of the signed orderInfo). */
    private static final String ALIPAY_NOTIFY = "http://www.panel.example/api/pay/alipaynotify.html";
    private static final int PAGE = 8;
    /** The screens' "not ready yet, ask again" answer to the remote-control polls. */
    private static final String NOT_READY = "\"0\"";

    private final State s;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Map<String, Handler> routes = new HashMap<>();

    interface Handler {
        Object handle(Request r);
    }

    interface UserHandler {
        Object handle(Request r, User u);
    }

    Api(State s) {
        this.s = s;
        open("/api/user/login.html", this::login);
        open("/api/user/qqlogin.html", this::qqLogin);
        open("/api/token.html", this::token);
        open("/api/user/register.html", this::register);
        open("/api/user/forgetpwd.html", this::forgetPassword);
        open("/api/user/bindqq.html", this::bindQq);
        user("/api/user/detail.html", this::userDetail);
        user("/api/user/updateinfo.html", this::updateInfo);
        user("/api/user/updatetelephone.html", this::updateTelephone);
        user("/api/user/updatepwd.html", this::updatePassword);
        user("/api/advice/addadvice.html", this::addAdvice);
        user("/api/member/upgrade.html", this::memberUpgrade);
        user("/api/space/info.html", this::spaceInfo);
        user("/api/device/statusstatistics.html", this::deviceStatistics);
        user("/api/devicemenu/list.html", this::menuList);
        user("/api/device/list.html", this::deviceList);
        user("/api/device/detail.html", this::deviceDetail);
        user("/api/device/loginlog.html", (r, u) -> deviceLog(r, u, d -> d.loginLogs, "loginLogList"));
        user("/api/device/openlog.html", (r, u) -> deviceLog(r, u, d -> d.openLogs, "openLogList"));
        user("/api/device/update.html", this::deviceUpdate);
        user("/api/device/bind.html", this::deviceBind);
        user("/api/device/controll.html", this::control);
        open("/device/service/getDiskInfo.html", this::diskInfo);
        open("/device/service/getAppVersion.html", this::appVersion);
        open("/device/status/queryCutScreen.html", this::screenshot);
        user("/api/layout/list.html", this::layoutList);
        user("/api/layout/detail.html", this::layoutDetail);
        user("/api/layout/update.html", this::layoutUpdate);
        user("/api/layout/delete.html", this::layoutDelete);
        user("/api/layout/sharelayout.html", this::layoutShare);
        user("/api/layout/publish.html", this::layoutPublish);
        user("/api/fastpublish/addbatscrolltext.html", this::sendScrollText);
        user("/api/fastpublish/addbatimages.html", this::sendImages);
        user("/api/fastpublish/clearscrolltext.html", (r, u) -> clear(r, u, d -> d.scrollText = null));
        user("/api/fastpublish/clearlayout.html", (r, u) -> clear(r, u, d -> d.publish = null));
        user("/api/file/list.html", this::fileList);
        user("/api/file/uploadfile.html", this::upload);
        user("/api/member/openmemberalipayparam.html", (r, u) -> memberOrder(r, u, 3, false));
        user("/api/member/openmemberwxparam.html", (r, u) -> memberOrder(r, u, r.intParam("consumptionType", 0), true));
        user("/api/member/renewalmemberalipayparam.html", (r, u) -> memberOrder(r, u, 4, false));
        user("/api/space/spacepackage.html", this::spacePackages);
        user("/api/space/buyspacewxparam.html", (r, u) -> spaceOrder(r, u, true));
        user("/api/space/buyspacealipayparam.html", (r, u) -> spaceOrder(r, u, false));
        user("/api/devicerenewal/devicepackage.html", this::devicePackages);
        user("/api/devicerenewal/renewalwxparam.html", (r, u) -> deviceOrder(r, u, true));
        user("/api/devicerenewal/renewalalipayparam.html", (r, u) -> deviceOrder(r, u, false));
        user("/api/user/consumptionrecords.html", (r, u) -> records(r, u, false));
        user("/api/user/sunConsume.html", (r, u) -> records(r, u, true));
        open("/api/pay/alipaynotify.html", r -> paid(r.param("out_trade_no"), "TRADE_SUCCESS".equals(r.param("trade_status"))));
        open("/api/pay/wxnotify.html", r -> paid(r.param("prepayId").replaceFirst("^wx", ""), "SUCCESS".equals(r.param("result_code"))));
        open("/device/service/getversion.html", this::appUpdate);
    }

    private void open(String path, Handler handler) {
        routes.put(path, handler);
    }

    /**
     * A route that needs the caller: the user whose token is sent as accessToken. An empty token
     * means the user who logged in last (the app fires its first requests before the token it asked
     * for has come back); an unknown token gets status "0".
     */
    private void user(String path, UserHandler handler) {
        routes.put(path, r -> {
            String token = r.param("accessToken");
            User u = token.isEmpty() ? s.lastUser : s.userByToken(token);
            return u == null ? status("0") : handler.handle(r, u);
        });
    }

    Reply handle(Request r) {
        synchronized (s) {
            if (r.path.startsWith("/files/")) {
                return file(r.path);
            }
            Handler handler = routes.get(r.path);
            if (handler == null) {
                System.err.println("standin: no route for " + r.path);
                return Reply.json(gson.toJson(status("2")));
            }
            Object out = handler.handle(r);
            return out instanceof String ? Reply.text((String) out) : Reply.json(gson.toJson(out));
        }
    }

    // ---- accounts

    private Object login(Request r) {
        User u = s.user(r.param("loginuser"));
        return u != null && u.pwd.equals(r.param("pwd")) ? signedIn(u) : status("2");
    }

    private Map<String, Object> signedIn(User u) {
        s.lastUser = u;
        return ok("appid", u.appid, "appsecret", u.appsecret, "userType", u.userType);
    }

    private Object qqLogin(Request r) {
        String openId = r.param("openId");
        if (openId.isEmpty()) {
            return status("2");
        }
        for (User u : s.users) {
            if (openId.equals(u.qqOpenId)) {
                return signedIn(u);
            }
        }
        return status("3");
    }

    private Object token(Request r) {
        for (User u : s.users) {
            if (u.appid.equals(r.param("appid")) && u.appsecret.equals(r.param("appsecret"))) {
                s.lastUser = u;
                return ok("accesstoken", u.token());
            }
        }
        return status("2");
    }

    private Object register(Request r) {
        String name = r.param("loginuser").trim();
        if (name.isEmpty() || r.param("pwd").isEmpty() || s.user(name) != null) {
            return status("2");
        }
        Level base = Collections.min(s.memberLevels, Comparator.comparingInt(l -> l.price));
        User u = new User();
        u.loginuser = name;
        u.pwd = r.param("pwd");
        u.appid = "yb" + UUID.randomUUID().toString().substring(0, 8);
        u.appsecret = UUID.randomUUID().toString().replace("-", "");
        u.userType = "1";
        u.qqOpenId = u.parent = u.userRealname = u.province = u.city = u.userAddress = u.telphone = u.userQQ = u.userMail = "";
        u.sex = "0";
        u.memberId = base.id;
        u.memberExpire = monthsFromNow(base.buyTimeLength);
        u.allspace = base.spaceBytes;
        s.users.add(u);
        return status("1");
    }

    private Object forgetPassword(Request r) {
        User u = s.user(r.param("loginuser"));
        if (u == null || r.param("pwd").isEmpty()) {
            return status("2");
        }
        u.pwd = r.param("pwd");
        return status("1");
    }

    private Object bindQq(Request r) {
        User u = s.user(r.param("loginuser"));
        if (r.param("openId").isEmpty() || u == null || !u.pwd.equals(r.param("pwd"))) {
            return status("2");
        }
        for (User other : s.users) {
            if (r.param("openId").equals(other.qqOpenId)) {
                other.qqOpenId = "";
            }
        }
        u.qqOpenId = r.param("openId");
        return signedIn(u);
    }

    private Object userDetail(Request r, User u) {
        return ok("userInfo", m("userName", u.loginuser, "userRealname", u.userRealname, "sex", u.sex,
                "province", u.province, "city", u.city, "userAddress", u.userAddress, "telphone", u.telphone,
                "userQQ", u.userQQ, "userMail", u.userMail, "headimgurl", FILES + "avatar/" + u.loginuser + ".png"));
    }

    private Object updateInfo(Request r, User u) {
        if (r.has("userRealname")) u.userRealname = r.param("userRealname");
        if (r.has("sex")) u.sex = r.param("sex");
        if (r.has("province")) u.province = r.param("province");
        if (r.has("city")) u.city = r.param("city");
        if (r.has("userAddress")) u.userAddress = r.param("userAddress");
        if (r.has("userQQ")) u.userQQ = r.param("userQQ");
        if (r.has("userMail")) u.userMail = r.param("userMail");
        return status("1");
    }

    private Object updateTelephone(Request r, User u) {
        if (r.param("telphone").trim().isEmpty()) {
            return status("2");
        }
        u.telphone = r.param("telphone").trim();
        return status("1");
    }

    private Object updatePassword(Request r, User u) {
        if (!u.pwd.equals(r.param("oldpwd"))) {
            return status("2");
        }
        if (!r.param("newpwd").matches("[A-Za-z0-9]{6,16}")) {
            return status("4");
        }
        u.pwd = r.param("newpwd");
        return status("1");
    }

    private Object addAdvice(Request r, User u) {
        if (r.param("content").trim().isEmpty()) {
            return status("2");
        }
        State.Advice advice = new State.Advice();
        advice.owner = u.loginuser;
        advice.content = r.param("content").trim();
        advice.time = now();
        s.advices.add(advice);
        return status("1");
    }

    // ---- membership and space

    private Object memberUpgrade(Request r, User u) {
        Level current = s.level(u.memberId);
        List<Object> higher = new ArrayList<>();
        for (Level l : s.memberLevels) {
            if (l.price > current.price) {
                higher.add(level(l, monthsFromNow(l.buyTimeLength)));
            }
        }
        return ok("userMember", level(current, u.memberExpire), "memberList", higher);
    }

    private static Map<String, Object> level(Level l, String expireDate) {
        return m("id", l.id, "memberId", l.id, "name", l.name, "price", l.price, "defaultSpace", l.defaultSpace,
                "freeDeviceCount", l.freeDeviceCount, "videoLimit", l.videoLimit, "imgLimit", l.imgLimit,
                "buyTimeLength", l.buyTimeLength, "expireDate", expireDate);
    }

    private Object spaceInfo(Request r, User u) {
        long pdf = 0;
        for (FileItem f : s.files) {
            if (u.loginuser.equals(f.owner) && f.fileName.endsWith(".pdf")) {
                pdf += f.fileSize;
            }
        }
        return ok("space", m("allspace", u.allspace, "usespace", s.used(u, null), "img", s.used(u, "1"),
                "video", s.used(u, "2"), "music", s.used(u, "3"), "pdf", pdf));
    }

    private Object spacePackages(Request r, User u) {
        return ok("userSpace", m("allspace", u.allspace, "usespace", s.used(u, null)), "packageList", packs(s.spacePackages));
    }

    private static List<Object> packs(List<Pack> packs) {
        List<Object> out = new ArrayList<>();
        for (Pack p : packs) {
            out.add(m("id", p.id, "productName", p.productName, "price", p.price));
        }
        return out;
    }

    // ---- devices

    private Object deviceStatistics(Request r, User u) {
        int[] count = new int[4];
        for (Device d : s.devices) {
            if (u.loginuser.equals(d.owner) && d.state >= 1 && d.state <= 3) {
                count[d.state]++;
            }
        }
        return ok("statisc", m("online", count[1], "offline", count[2], "noactive", count[3]));
    }

    /** The first entry, id 0, is every device: the filter grid selects index 0 and the app sends menuId "0" for it. */
    private Object menuList(Request r, User u) {
        List<Object> out = new ArrayList<>();
        int all = 0;
        for (Device d : s.devices) {
            if (u.loginuser.equals(d.owner)) {
                all++;
            }
        }
        out.add(m("id", 0, "menuName", "全部", "deviceCount", all));
        for (Group g : s.groups) {
            if (u.loginuser.equals(g.owner)) {
                int n = 0;
                for (Device d : s.devices) {
                    if (u.loginuser.equals(d.owner) && d.menuId == g.id) {
                        n++;
                    }
                }
                out.add(m("id", g.id, "menuName", g.menuName, "deviceCount", n));
            }
        }
        return ok("menuList", out);
    }

    /** searchDeviceType "" means every state; menuId "" or "0" every group. The app reads page 1 only. */
    private Object deviceList(Request r, User u) {
        String type = r.param("searchDeviceType"), menu = r.param("menuId");
        List<Object> out = new ArrayList<>();
        for (Device d : s.devices) {
            if (u.loginuser.equals(d.owner) && (type.isEmpty() || type.equals(String.valueOf(d.state)))
                    && (menu.isEmpty() || menu.equals("0") || menu.equals(String.valueOf(d.menuId)))) {
                out.add(m("id", d.id, "serialNumber", d.serialNumber, "deviceNo", d.deviceNo,
                        "deviceName", d.deviceName, "expireDate", d.expireDate, "deviceType", d.deviceType,
                        "volume", d.volume, "renewalControl", d.renewalControl, "layoutControl", d.layoutControl));
            }
        }
        return ok("deviceList", out);
    }

    private Object deviceDetail(Request r, User u) {
        Device d = s.device(u, r.param("serialNumber"));
        if (d == null) {
            return status("2");
        }
        Group g = s.group(u, d.menuId);
        return ok("deviceInfo", m("serialNumber", d.serialNumber, "deviceName", d.deviceName,
                "deviceType", Integer.parseInt(d.deviceType), "rotate", d.rotate, "screen", d.screen,
                "bindTime", d.bindTime, "menuName", g == null ? "" : g.menuName));
    }

    private Object deviceLog(Request r, User u, Function<Device, List<?>> log, String key) {
        Device d = s.device(u, r.param("serialNumber"));
        return d == null ? status("2") : ok(key, log.apply(d));
    }

    /** menuId "0" takes the device out of its group; an empty one leaves the group as it is. */
    private Object deviceUpdate(Request r, User u) {
        Device d = s.device(u, r.param("serialNumber"));
        if (d == null) {
            return status("2");
        }
        int menuId = r.param("menuId").isEmpty() ? d.menuId : r.intParam("menuId", -1);
        if (menuId != 0 && s.group(u, menuId) == null) {
            return status("2");
        }
        if (!r.param("deviceName").trim().isEmpty()) {
            d.deviceName = r.param("deviceName").trim();
        }
        d.menuId = menuId;
        return status("1");
    }

    /** Binds a screen nobody has bound yet to the caller. */
    private Object deviceBind(Request r, User u) {
        Device d = s.device(null, r.param("serialNumber").trim());
        if (d == null) {
            return status("2");
        }
        d.owner = u.loginuser;
        if (!r.param("deviceName").trim().isEmpty()) {
            d.deviceName = r.param("deviceName").trim();
        }
        d.menuId = 0;
        d.bindTime = now();
        return status("1");
    }

    /** The caller's devices named in a comma list of ids (or serial/device numbers). */
    private List<Device> devices(User u, String list, boolean controllable) {
        List<Device> out = new ArrayList<>();
        for (String ident : list.split(",")) {
            Device d = s.device(u, ident.trim());
            if (d != null && !out.contains(d) && (!controllable || "1".equals(d.layoutControl))) {
                out.add(d);
            }
        }
        return out;
    }

    private Object clear(Request r, User u, java.util.function.Consumer<Device> clear) {
        List<Device> ds = devices(u, r.param("deviceIdStr"), false);
        ds.forEach(clear);
        return status(ds.isEmpty() ? "2" : "1");
    }

    // ---- remote control: commands are recorded per device; the screens' polls answer from them

    /** Status "0" for a device that is not the caller's, "2" for one that cannot take commands now. */
    private Object control(Request r, User u) {
        Device d = s.device(u, r.param("serialNumber"));
        String code = r.param("controll"), val = r.param("val");
        if (d == null) {
            return status("0");
        }
        if (d.state != 1 || !"1".equals(d.layoutControl)) {
            return status("2");
        }
        switch (code) {
            case "1":
                d.state = 2;
                d.loginLogs.add(0, new State.LoginLog(now(), 2));
                break;
            case "2":
                d.loginLogs.add(0, new State.LoginLog(now(), 2));
                d.loginLogs.add(0, new State.LoginLog(now(), 1));
                break;
            case "4":
                d.diskUsed -= d.diskCache;
                d.diskCache = 0;
                break;
            case "7":
                if (!val.matches("0|90|180|270")) {
                    return status("2");
                }
                d.rotate = val;
                break;
            case "8":
                d.appVersion = s.deviceAppVersion;
                break;
            case "9":
                float volume;
                try {
                    volume = Float.parseFloat(val);
                } catch (NumberFormatException e) {
                    return status("2");
                }
                if (volume < 0 || volume > 1) {
                    return status("2");
                }
                d.volume = String.valueOf(Math.round(volume * 10) / 10.0);
                break;
            case "3":
            case "5":
            case "6":
                break;
            default:
                return status("2");
        }
        Map<String, String> command = new HashMap<>();
        command.put("controll", code);
        command.put("val", val);
        command.put("time", now());
        d.commands.add(command);
        return status("1");
    }

    /** Raw text: the disk of the screen once a disk command (3 query, 4 clean) was sent to it. */
    private Object diskInfo(Request r) {
        Device d = s.anyDevice(r.param("deviceNo"));
        if (d == null || d.lastCommand("3", "4") == null) {
            return NOT_READY;
        }
        return String.format(Locale.ROOT, "总容量%.1fG 已用%.1fG 可用%.1fG", d.diskTotal, d.diskUsed, d.diskTotal - d.diskUsed);
    }

    /** Raw text "version_s" (an update is there) or "version_n", once a version command (6) was sent. */
    private Object appVersion(Request r) {
        Device d = s.anyDevice(r.param("deviceNo"));
        if (d == null || d.lastCommand("6") == null) {
            return NOT_READY;
        }
        return "\"" + d.appVersion + (newer(s.deviceAppVersion, d.appVersion) ? "_s" : "_n") + "\"";
    }

    /** Raw text: a marker character, the URL of the last screenshot (command 5), '*', its time. */
    private Object screenshot(Request r) {
        Device d = s.anyDevice(r.param("deviceNo"));
        Map<String, String> shot = d == null ? null : d.lastCommand("5");
        if (shot == null) {
            return NOT_READY;
        }
        String stamp = shot.get("time").replaceAll("\\D", "");
        return "\"#" + FILES + "shot/" + d.deviceNo + "-" + stamp + ".png*" + stamp + "\"";
    }

    /** Raw text: "1" when clientVersion is the latest release, else the URL of the newer package. */
    private Object appUpdate(Request r) {
        return newer(s.appRelease.versionName, r.param("clientVersion")) ? s.appRelease.url : "1";
    }

    // ---- layouts

    /** layoutFrom "1" phone, "0" PC, "" both; direction "" any. Newest first, PAGE a page. */
    private Object layoutList(Request r, User u) {
        String from = r.param("layoutFrom"), direction = r.param("direction");
        List<Layout> mine = new ArrayList<>();
        for (Layout l : s.layouts) {
            if (u.loginuser.equals(l.owner) && (from.isEmpty() || from.equals(l.layoutFrom))
                    && (direction.isEmpty() || direction.equals(String.valueOf(l.direction)))) {
                mine.add(l);
            }
        }
        mine.sort((a, b) -> b.id - a.id);
        List<Object> out = new ArrayList<>();
        for (Layout l : page(mine, r)) {
            out.add(m("id", l.id, "name", l.name, "layoutImg", FILES + "layout/" + l.id + ".png",
                    "usecount", s.usecount(l), "direction", String.valueOf(l.direction)));
        }
        return ok("layoutList", out);
    }

    private Object layoutDetail(Request r, User u) {
        Layout l = s.layout(u, r.param("layoutId"));
        if (l == null) {
            return status("2");
        }
        return ok("layout", m("id", l.id, "name", l.name, "resolution", l.resolution, "direction", l.direction,
                "splitScreen", l.splitScreen, "layoutType", l.layoutType, "layoutImg", FILES + "layout/" + l.id + ".png",
                "usecount", s.usecount(l), "content", l.content));
    }

    /**
     * Creates (id "0") or changes a layout. content is the layout as JSON text; layoutInfo is
     * "layoutType:splitScreen:resolution:direction".
     */
    private Object layoutUpdate(Request r, User u) {
        Map<String, Object> failed = status("2", "layoutId", "");
        JsonElement content;
        try {
            content = JsonParser.parseString(r.param("content"));
        } catch (JsonParseException e) {
            return failed;
        }
        String[] info = r.param("layoutInfo").split(":");
        if (!content.isJsonObject() || info.length != 4 || !info[0].matches("\\d+") || !info[3].matches("\\d+")) {
            return failed;
        }
        boolean create = r.param("id").isEmpty() || r.param("id").equals("0");
        Layout l = create ? new Layout() : s.layout(u, r.param("id"));
        String name = r.param("name").trim();
        if (l == null || (create && name.isEmpty())) {
            return failed;
        }
        if (create) {
            for (Layout other : s.layouts) {
                l.id = Math.max(l.id, other.id);
            }
            l.id++;
            l.owner = u.loginuser;
            l.layoutFrom = "1";
            s.layouts.add(l);
        }
        if (!name.isEmpty()) {
            l.name = name;
        }
        l.layoutType = Integer.parseInt(info[0]);
        l.splitScreen = info[1];
        l.resolution = info[2];
        l.direction = Integer.parseInt(info[3]);
        l.content = (JsonObject) content;
        return ok("layoutId", String.valueOf(l.id));
    }

    private Object layoutDelete(Request r, User u) {
        Layout l = s.layout(u, r.param("layoutId"));
        if (l == null || s.usecount(l) > 0) {
            return status("2");
        }
        s.layouts.remove(l);
        return status("1");
    }

    private Object layoutShare(Request r, User u) {
        Layout l = s.layout(u, r.param("layoutId"));
        if (l == null) {
            return status("2");
        }
        l.shareRequested = true;
        return status("1");
    }

    /** Gives the layout to each device for the period sent. */
    private Object layoutPublish(Request r, User u) {
        Layout l = s.layout(u, r.param("layoutId"));
        List<Device> ds = devices(u, r.param("devices"), true);
        if (l == null || ds.isEmpty()) {
            return status("2");
        }
        for (Device d : ds) {
            d.publish = new HashMap<>();
            for (String key : new String[] {"layoutId", "runSDateStr", "runEDateStr", "runStart", "runEnd", "run_rule", "weekDayStr"}) {
                d.publish.put(key, r.param(key));
            }
            d.publish.put("time", now());
        }
        return status("1");
    }

    // ---- fast publish

    private Object sendScrollText(Request r, User u) {
        List<Device> ds = devices(u, r.param("deviceIdStr"), true);
        if (ds.isEmpty() || r.param("content").trim().isEmpty()) {
            return status("0");
        }
        for (Device d : ds) {
            d.scrollText = new HashMap<>(r.params);
            d.scrollText.remove("accessToken");
            d.scrollText.remove("deviceIdStr");
            d.scrollText.put("time", now());
        }
        return status("1");
    }

    /** The pictures are stored once in the account (they take its space) and sent to each device. */
    private Object sendImages(Request r, User u) {
        List<Device> ds = devices(u, r.param("deviceIdStr"), true);
        long size = 0;
        for (Upload f : r.files) {
            size += f.bytes.length;
        }
        if (ds.isEmpty() || r.files.isEmpty()) {
            return status("0");
        }
        if (s.used(u, null) + size > u.allspace) {
            return status("3");
        }
        List<String> urls = new ArrayList<>();
        for (Upload f : r.files) {
            urls.add(store(u, "1", f, true).fileName);
        }
        for (Device d : ds) {
            d.images = m("files", urls, "playTime", r.param("playTime"), "imagePlayType", r.param("imagePlayType"),
                    "isAutoPlay", r.param("isAutoPlay"), "time", now());
        }
        return status("1");
    }

    // ---- files

    /**
     * resourceType "0" the caller's own files, "1" the library (bizType its category); fileType
     * "1" pictures, "2" videos, "3" music, "13" pictures and videos. Newest first, PAGE a page.
     */
    private Object fileList(Request r, User u) {
        boolean library = r.param("resourceType").equals("1");
        String fileType = r.param("fileType"), bizType = r.param("bizType");
        List<FileItem> found = new ArrayList<>();
        for (FileItem f : s.files) {
            boolean whose = library ? "1".equals(f.resourceType) && (bizType.isEmpty() || bizType.equals(f.bizType))
                    : "0".equals(f.resourceType) && u.loginuser.equals(f.owner) && !f.fastPublish;
            boolean kind = fileType.isEmpty() || fileType.equals(f.fileType)
                    || (fileType.equals("13") && (f.fileType.equals("1") || f.fileType.equals("2")));
            if (whose && kind) {
                found.add(f);
            }
        }
        found.sort((a, b) -> b.id - a.id);
        List<Object> out = new ArrayList<>();
        for (FileItem f : page(found, r)) {
            out.add(m("fileName", f.fileName, "showName", f.showName, "fileSize", f.fileSize));
        }
        return ok("fileObj", out);
    }

    /** fileType "1" picture or "2" video; "2" back when the account's space would overflow. */
    private Object upload(Request r, User u) {
        Upload file = null;
        for (Upload f : r.files) {
            if (f.name.equals("file")) {
                file = f;
            }
        }
        if (file == null || file.bytes.length == 0 || !r.param("fileType").matches("[12]")) {
            return status("0");
        }
        if (s.used(u, null) + file.bytes.length > u.allspace) {
            return status("2");
        }
        store(u, r.param("fileType"), file, false);
        return status("1");
    }

    private FileItem store(User u, String fileType, Upload upload, boolean fastPublish) {
        FileItem f = new FileItem();
        f.id = s.nextFileId();
        String ext = upload.filename.substring(upload.filename.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (!upload.filename.contains(".") || !ext.matches("[a-z0-9]{1,5}")) {
            ext = fileType.equals("2") ? "mp4" : "jpg";
        }
        String path = "u/" + u.loginuser + "/" + f.id + "." + ext;
        f.owner = u.loginuser;
        f.resourceType = "0";
        f.fileType = fileType;
        f.bizType = "";
        f.fileName = FILES + path;
        f.showName = upload.filename;
        f.fileSize = upload.bytes.length;
        f.fastPublish = fastPublish;
        s.files.add(f);
        s.uploads.put("/files/" + path, upload.bytes);
        return f;
    }

    /** Pictures (a video's .jpg thumbnail too) as PNG, music as MP3, videos, the update package. */
    private Reply file(String path) {
        byte[] uploaded = s.uploads.get(path);
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "png":
            case "jpg":
            case "jpeg":
            case "gif":
            case "bmp":
                return uploaded != null ? new Reply("image/" + ext.replace("jpg", "jpeg"), uploaded) : new Reply("image/png", StandInServer.png(path));
            case "mp3":
                return new Reply("audio/mpeg", uploaded != null ? uploaded : StandInServer.mp3());
            case "mp4":
                return new Reply("video/mp4", uploaded != null ? uploaded : StandInServer.mp4());
            case "apk":
                return new Reply("application/vnd.android.package-archive", StandInServer.zip());
            default:
                return Reply.json(gson.toJson(status("2")));
        }
    }

    // ---- payments: each param request makes an unpaid order from the request; the payment's
    // notify marks it paid and applies it; records list the paid ones

    /** consumptionType 3 opens a level, 4 renews the caller's level; expireDate is in years. */
    private Object memberOrder(Request r, User u, int type, boolean wechat) {
        Level l = s.level(r.intParam("memberId", -1));
        int years = r.intParam("expireDate", 0);
        if (l == null || years < 1 || (type != 3 && type != 4) || (type == 4 && l.id != u.memberId)) {
            return status("2");
        }
        return order(r, u, type, l.price * years, years * l.buyTimeLength, l.id, 0, wechat, l.name);
    }

    private Object spaceOrder(Request r, User u, boolean wechat) {
        Pack p = State.pack(s.spacePackages, r.intParam("tradeProductId", -1));
        int years = r.intParam("expireDate", 0);
        if (p == null || years < 1) {
            return status("2");
        }
        return order(r, u, 2, p.price * years, years * 12, p.id, 0, wechat, p.productName);
    }

    private Object devicePackages(Request r, User u) {
        Device d = s.device(u, r.param("deviceNo"));
        if (d == null) {
            return status("2");
        }
        return ok("deviceInfo", m("deviceName", d.deviceName, "serialNumber", d.serialNumber, "expireDate", d.expireDate),
                "packageList", packs(s.devicePackages));
    }

    /** deviceNo is the device's id (the app sends the row's id). */
    private Object deviceOrder(Request r, User u, boolean wechat) {
        Pack p = State.pack(s.devicePackages, r.intParam("tradeProductId", -1));
        Device d = s.device(u, r.param("deviceNo"));
        if (p == null || d == null || !"1".equals(d.renewalControl)) {
            return status("2");
        }
        return order(r, u, 1, p.price, p.months, p.id, d.id, wechat, d.deviceName + " " + p.productName);
    }

    /** cost is in fen; the app may send it one fen low (it truncates). */
    private Object order(Request r, User u, int type, int price, int months, int productId, int deviceId, boolean wechat, String subject) {
        int cost = r.intParam("cost", -1);
        if (Math.abs(cost - price) > 1) {
            return status("2");
        }
        Order o = new Order();
        for (Order other : s.orders) {
            o.id = Math.max(o.id, other.id);
        }
        o.id++;
        o.owner = u.loginuser;
        o.consumptionType = type;
        o.cost = cost;
        o.expireDate = months;
        o.productId = productId;
        o.deviceId = deviceId;
        o.payTime = now();
        o.serialNumber = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new java.util.Date()) + String.format(Locale.ROOT, "%04d", o.id);
        o.payWay = wechat ? "wxpay" : "alipay";
        s.orders.add(o);
        String amount = String.format(Locale.ROOT, "%.2f", cost / 100.0);
        if (wechat) {
            String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            String prepayId = "wx" + o.serialNumber;
            return ok("orderInfo", m("appId", r.param("appId"), "partnerId", s.merchant.wxPartnerId, "prepayId", prepayId,
                    "packageValue", "Sign=WXPay", "nonceStr", md5(prepayId + timeStamp).substring(0, 16),
                    "timeStamp", timeStamp, "sign", md5(prepayId + amount + timeStamp).toUpperCase(Locale.ROOT)));
        }
        String content = "app_id=" + s.merchant.alipayAppId + "&biz_content="
                + encode(gson.toJson(m("out_trade_no", o.serialNumber, "total_amount", amount, "subject", subject)))
                + "&charset=utf-8&method=alipay.trade.app.pay&notify_url=" + encode(ALIPAY_NOTIFY)
                + "&sign_type=RSA2&timestamp=" + encode(o.payTime) + "&version=1.0";
        return ok("orderInfo", content + "&sign=" + md5(content));
    }

    /**
     * A payment's notify: the order with this serial number is paid, once. Space adds the package's
     * size, a device renewal moves the device's expiry on, an upgrade sets the level, adds the new
     * level's space less the old level's and sets its expiry from now, a renewal moves the level's expiry on (expireDate: the months bought).
     */
    private Object paid(String serialNumber, boolean success) {
        if (!success) {
            return "fail";
        }
        for (Order o : s.orders) {
            if (!o.serialNumber.equals(serialNumber) || o.paid) {
                continue;
            }
            o.paid = true;
            o.payTime = now();
            User u = s.user(o.owner);
            if (o.consumptionType == 1) {
                Device d = s.device(u, String.valueOf(o.deviceId));
                d.expireDate = addMonths(d.expireDate, o.expireDate);
            } else if (o.consumptionType == 2) {
                u.allspace += State.pack(s.spacePackages, o.productId).bytes;
            } else if (o.consumptionType == 3) {
                u.allspace += s.level(o.productId).spaceBytes - s.level(u.memberId).spaceBytes;
                u.memberId = o.productId;
                u.memberExpire = monthsFromNow(o.expireDate);
            } else {
                u.memberExpire = addMonths(u.memberExpire, o.expireDate);
            }
            return "success";
        }
        return "fail";
    }

    /** The caller's paid orders, or (sub) those of the accounts under the caller, newest first. */
    private Object records(Request r, User u, boolean sub) {
        List<Order> found = new ArrayList<>();
        for (Order o : s.orders) {
            User owner = s.user(o.owner);
            if (o.paid && (sub ? owner != null && u.loginuser.equals(owner.parent) : u.loginuser.equals(o.owner))) {
                found.add(o);
            }
        }
        found.sort((a, b) -> b.id - a.id);
        List<Object> out = new ArrayList<>();
        for (Order o : page(found, r)) {
            Map<String, Object> record = m("id", o.id, "cost", o.cost, "consumptionType", o.consumptionType,
                    "payTime", o.payTime, "expireDate", o.expireDate, "serialNumber", o.serialNumber);
            if (sub) {
                record.put("userName", o.owner);
            }
            out.add(record);
        }
        return ok("tradeInfoList", out);
    }

    // ---- helpers

    private static Map<String, Object> m(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> status(String status, Object... keysAndValues) {
        Map<String, Object> map = m("status", status);
        map.putAll(m(keysAndValues));
        return map;
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        return status("1", keysAndValues);
    }

    /** Page pageNow (from 1) of PAGE items; past the end, none. */
    private static <T> List<T> page(List<T> all, Request r) {
        int from = (Math.max(r.intParam("pageNow", 1), 1) - 1) * PAGE;
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(from + PAGE, all.size()));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date());
    }

    private static String monthsFromNow(int months) {
        return addMonths(now(), months);
    }

    /** The date ("yyyy-MM-dd HH:mm:ss") moved on by the months. */
    private static String addMonths(String date, int months) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(date));
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
        c.add(Calendar.MONTH, months);
        return format.format(c.getTime());
    }

    /** Whether version a is after version b (dotted numbers; a missing b is before everything). */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private static int number(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
