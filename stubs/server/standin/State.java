/*
 * Stand-in for the data behind the app's servers (accounts, screens, layouts, files, packages,
 * orders). Loaded from stubs/server/data.json at start and kept in memory; the stand-in server
 * (StandInServer, Api) answers from it and changes it.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class State {
    List<User> users;
    List<Group> groups;
    List<Device> devices;
    List<Layout> layouts;
    List<FileItem> files;
    List<Level> memberLevels;
    List<Pack> spacePackages;
    List<Pack> devicePackages;
    List<Order> orders;
    List<Advice> advices = new ArrayList<>();
    Release appRelease;
    String deviceAppVersion;
    Merchant merchant;

    /** The user who logged in last: answers calls sent before the app has stored its token. */
    transient User lastUser;
    /** Bytes of uploaded files, by URL path. */
    transient Map<String, byte[]> uploads = new HashMap<>();

    static State load(Path file) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, State.class);
        }
    }

    static final class User {
        String loginuser, pwd, appid, appsecret, userType, qqOpenId, parent;
        String userRealname, sex, province, city, userAddress, telphone, userQQ, userMail;
        int memberId;
        String memberExpire;
        long allspace;

        /** Stable for the account, so a token the app kept from an earlier run still works. */
        String token() {
            return UUID.nameUUIDFromBytes((appid + ":" + appsecret).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        }
    }

    static final class Group {
        int id;
        String owner, menuName;
    }

    static final class Device {
        int id;
        String owner, serialNumber, deviceNo, deviceName, deviceType;
        /** 1 online, 2 offline, 3 not activated (the app's searchDeviceType values). */
        int state;
        int menuId;
        String expireDate, volume, renewalControl, layoutControl, rotate, screen, bindTime, appVersion;
        /** Disk of the screen in GB: total, used, and the part of it a clean frees. */
        double diskTotal, diskUsed, diskCache;
        List<LoginLog> loginLogs = new ArrayList<>();
        List<OpenLog> openLogs = new ArrayList<>();
        /** Commands sent from the remote control: controll, val, time. */
        List<Map<String, String>> commands = new ArrayList<>();
        /** The layout published to the screen and its run period; null when none. */
        Map<String, String> publish;
        /** The fast-published subtitle and pictures; null when none. */
        Map<String, String> scrollText;
        Map<String, Object> images;

        boolean is(String ident) {
            return ident != null && (ident.equals(String.valueOf(id)) || ident.equals(serialNumber) || ident.equals(deviceNo));
        }

        /** The last command with one of these codes, or null. */
        Map<String, String> lastCommand(String... codes) {
            for (int i = commands.size() - 1; i >= 0; i--) {
                for (String code : codes) {
                    if (code.equals(commands.get(i).get("controll"))) {
                        return commands.get(i);
                    }
                }
            }
            return null;
        }
    }

    static final class LoginLog {
        String loginDate;
        int type;

        LoginLog(String loginDate, int type) {
            this.loginDate = loginDate;
            this.type = type;
        }
    }

    static final class OpenLog {
        String openDate;
        int money, expireDate;
    }

    static final class Layout {
        int id;
        String owner, name, layoutFrom, splitScreen, resolution;
        int direction, layoutType;
        JsonObject content;
        boolean shareRequested;
    }

    static final class FileItem {
        int id;
        /** Null for the library's files. */
        String owner;
        String resourceType, fileType, bizType, fileName, showName;
        long fileSize;
        /** Pictures sent by fast publish: they take space but are not in the user's list. */
        boolean fastPublish;
    }

    static final class Level {
        int id, price, freeDeviceCount, videoLimit, imgLimit, buyTimeLength;
        String name, defaultSpace;
        long spaceBytes;
    }

    static final class Pack {
        int id, price, months;
        String productName;
        long bytes;
    }

    static final class Order {
        int id, consumptionType, cost, expireDate, productId, deviceId;
        String owner, payTime, serialNumber, payWay;
        /** Set when Alipay's or WeChat's notify says the order was paid; records list paid ones. */
        boolean paid;
    }

    static final class Advice {
        String owner, content, time;
    }

    static final class Release {
        String versionName, url;
    }

    static final class Merchant {
        String alipayAppId, wxPartnerId;
    }

    User user(String loginuser) {
        for (User u : users) {
            if (u.loginuser.equals(loginuser)) {
                return u;
            }
        }
        return null;
    }

    User userByToken(String token) {
        for (User u : users) {
            if (u.token().equals(token)) {
                return u;
            }
        }
        return null;
    }

    /** A device of this user (or, for a null user, an unbound one) by id, serial number or device number. */
    Device device(User owner, String ident) {
        for (Device d : devices) {
            if (d.is(ident) && (owner == null ? d.owner == null : owner.loginuser.equals(d.owner))) {
                return d;
            }
        }
        return null;
    }

    /** Any device by id, serial number or device number (the screens' own calls carry no token). */
    Device anyDevice(String ident) {
        for (Device d : devices) {
            if (d.is(ident)) {
                return d;
            }
        }
        return null;
    }

    Group group(User owner, int id) {
        for (Group g : groups) {
            if (g.id == id && owner.loginuser.equals(g.owner)) {
                return g;
            }
        }
        return null;
    }

    Layout layout(User owner, String id) {
        for (Layout l : layouts) {
            if (String.valueOf(l.id).equals(id) && owner.loginuser.equals(l.owner)) {
                return l;
            }
        }
        return null;
    }

    int usecount(Layout l) {
        int n = 0;
        for (Device d : devices) {
            if (d.publish != null && String.valueOf(l.id).equals(d.publish.get("layoutId"))) {
                n++;
            }
        }
        return n;
    }

    Level level(int id) {
        for (Level l : memberLevels) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }

    static Pack pack(List<Pack> packs, int id) {
        for (Pack p : packs) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    /** Bytes the user's own files take, for one fileType or, with null, all of them. */
    long used(User u, String fileType) {
        long n = 0;
        for (FileItem f : files) {
            if (u.loginuser.equals(f.owner) && (fileType == null || fileType.equals(f.fileType))) {
                n += f.fileSize;
            }
        }
        return n;
    }

    int nextFileId() {
        int n = 0;
        for (FileItem f : files) {
            n = Math.max(n, f.id);
        }
        return n + 1;
    }
}
