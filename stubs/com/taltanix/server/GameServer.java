// Stand-in for the game's account, order and statistics server, so the project's code runs
// against something; see README.
package com.taltanix.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A plain stand-in for the game's server, so that the app's code can run against something: the
 * start command and the tests start it and point the app at it (system property "by001.host" =
 * {@link #url()}). It is not the game's server and rebuilds none of it. It answers the paths of
 * com.taltanix.lib.net.JDDApiService under every base the app uses (host, host + "/member/"),
 * with HttpResult JSON ({"error":false,"code":200,"message":..,"data":..}; a failure is
 * error=true with a code and a message, still HTTP 200). Everything is kept in memory, nothing is
 * persisted, and every answer comes from what the server was sent and what it stored.
 * <p>
 * Besides the API it serves: the update APK (/download/by001_inner.apk, byte ranges), uploaded and
 * default head images (/avatar/..), pay icons (/icon/..), the H5 pay page of an order
 * (/pay/h5/{orderSn}, paid by /pay/h5/{orderSn}/confirm), a pay channel's notification
 * (/pay/notify/{orderSn}) and two small H5 game pages (/h5/game.html, /h5/vertical.html).
 */
public final class GameServer {

    /**
     * Serves as the exact rawRoutes key (it has no trailing slash) and as the path in the version
     * answer's url, so the advertised download and the served file always agree.
     */
    private static final String APK_PATH = "download/by001_inner.apk";
    /**
     * The only brand the brand endpoint hands out and the only key put into payTypes; createOrder
     * always looks its pay types up under this brand, whatever brand the request carries.
     */
    private static final String BRAND = "default";
    /**
     * Every new order starts at 1; the bank card pay route, the H5 confirm page and the notify
     * path set 3, and the order info route reports the number as it stands.
     */
    private static final int STATUS_UNPAID = 1;
    private static final int STATUS_PAID = 3;

    /**
     * Volatile, so a thread other than the one that called start sees the newest instance; start
     * overwrites it and stop leaves it set.
     */
    private static volatile GameServer current;

    /**
     * Bound to the loopback address only, on a port the system picks.
     */
    private final HttpServer server;
    /**
     * Its threads are daemons, so an unstopped server does not keep the JVM alive after the tests
     * end.
     */
    private final ExecutorService executor;
    /**
     * Draws the digits of the SMS codes, both for account codes and for bank card orders.
     */
    private final SecureRandom random = new SecureRandom();

    /** API routes by the path of JDDApiService (no leading "/"); a key ending in "/" takes a path parameter. */
    private final Map<String, Route> routes = new HashMap<>();
    /** Routes that answer other than HttpResult (pages, files), by path prefix. */
    private final Map<String, RawRoute> rawRoutes = new LinkedHashMap<>();

    // ---- stored state, guarded by this ----
    private long nextUserId = 100001;
    /**
     * Gives the four-digit sequence at the end of both order numbers of an order, so two orders
     * made in the same second still differ.
     */
    private long nextOrderSeq = 1;
    /**
     * Makes every uploaded head image key unique, even when one user uploads several files with
     * the same name.
     */
    private int nextUploadSeq = 1;
    /**
     * Every other account map holds ids into this one; insertion order is the order in which
     * accounts were created.
     */
    private final Map<Long, Account> users = new LinkedHashMap<>();
    /**
     * Phone to account id; filled by register and freeze, and the sendCode routes use it to tell
     * registered phones from new ones.
     */
    private final Map<String, Long> usersByPhone = new HashMap<>();
    /**
     * QQ open id to account id, filled on the first QQ login of that open id.
     */
    private final Map<String, Long> usersByQq = new HashMap<>();
    /**
     * WeChat open id (derived from the login code by wxOpenId) to account id.
     */
    private final Map<String, Long> usersByWx = new HashMap<>();
    /**
     * Device number header to account id, used only by the third visitor route.
     */
    private final Map<String, Long> usersByDevice = new HashMap<>();
    /**
     * Request tokens are single use: accessToken removes a token once it has been exchanged for a
     * session.
     */
    private final Map<String, Long> requestTokens = new HashMap<>();
    /**
     * Never cleared, so a visitor's request token keeps naming that account for bindOrCreate even
     * after it was exchanged for a session.
     */
    private final Map<String, Long> visitorTokens = new HashMap<>();
    /**
     * Each Session sits in both session maps, under its access token here and its refresh token in
     * the next; logout and a refresh remove both entries together.
     */
    private final Map<String, Session> sessionsByAccess = new HashMap<>();
    private final Map<String, Session> sessionsByRefresh = new HashMap<>();
    /**
     * One map per purpose, so a code sent for registration does not pass the password reset check,
     * and the other way round.
     */
    private final Map<String, String> registerCodes = new HashMap<>();
    private final Map<String, String> forgetCodes = new HashMap<>();
    private final Map<String, String> loginCodes = new HashMap<>();
    /**
     * Every code sent to a phone, including bank card codes keyed by the card's phone; it is read
     * only by lastSmsCode and never checked.
     */
    private final Map<String, String> lastCodes = new HashMap<>();
    /**
     * Orders by platformOrderSn, in creation order; ordersByNum indexes the same objects by
     * orderNum.
     */
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Order> ordersByNum = new HashMap<>();
    /**
     * Brand to its pay types; the constructor fills the one entry under BRAND.
     */
    private final Map<String, List<PayType>> payTypes = new LinkedHashMap<>();
    /**
     * Uploaded head images by the key that ends their /avatar/ address.
     */
    private final Map<String, Upload> uploads = new HashMap<>();
    /**
     * The kept lists and map hold the request bodies as received; kept() hands out copies of the
     * containers.
     */
    private final List<Object> statistics = new ArrayList<>();
    private final List<Object> appRecords = new ArrayList<>();
    private final Map<String, Object> pushTokens = new HashMap<>();
    private boolean visitorLoginAllowed = true;
    /**
     * Null until setUpdateInfo is called, which makes the version route report no update.
     */
    private UpdateSetting update;
    /**
     * Built on the first download request by apk() and reused after that.
     */
    private byte[] apk;

    private GameServer() throws IOException {
        // Port 0 asks the system for a free port; backlog 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool runs each exchange on its own thread; handle then serializes the route
        // work on this object's lock.
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "game-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        // A single context for "/" receives every path, and handle does all the dispatching.
        server.createContext("/", this::handle);
        List<PayType> types = new ArrayList<>();
        // PayType arguments are name, method (icon name and the bank card check), value (the
        // payMethod the app sends), h5 flag and alias (which picks the attach built in
        // createOrder).
        types.add(new PayType("银行卡支付", "hj", "1", false, "hj"));
        types.add(new PayType("支付宝支付", "alipay", "2", false, "alipay"));
        types.add(new PayType("微信支付", "wxpay", "3", false, "wechat"));
        types.add(new PayType("QQ钱包支付", "qqpay", "4", false, "qqpay"));
        types.add(new PayType("京东支付", "jdpay", "5", false, "jdpay"));
        types.add(new PayType("微信小程序支付", "yswxapppay", "6", false, "yswxapppay"));
        // The only H5 type; its alias "h5" matches no case in createOrder, so the default branch
        // gives it the pay page url.
        types.add(new PayType("网页支付", "webpay", "7", true, "h5"));
        payTypes.put(BRAND, types);
        addRoutes();
    }

    /** Starts a server on 127.0.0.1 and a free port; it becomes {@link #current()}. */
    public static GameServer start() {
        // If the port cannot be bound the IOException comes out unchecked and current keeps its
        // previous value.
        try {
            GameServer gameServer = new GameServer();
            // current is set only once the server has started listening.
            gameServer.server.start();
            current = gameServer;
            return gameServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The last started server, or null. */
    public static GameServer current() {
        return current;
    }

    /** e.g. "http://127.0.0.1:41234", no trailing slash. */
    public String url() {
        // The port is read from the bound socket, so the address is valid for the whole life of
        // the instance.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        // Stops at once without waiting for open exchanges, then interrupts the handler threads.
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last code "sent by SMS" to this phone (register, password reset or login), or null. */
    public synchronized String lastSmsCode(String phone) {
        // Synchronized like the route work in handle, so a code stored by a route thread is seen
        // here.
        return lastCodes.get(phone);
    }

    /** The bank card SMS code of an order, by its platformOrderSn or its orderNum, or null. */
    public synchronized String lastOrderSmsCode(String orderNo) {
        // findOrder tries the platformOrderSn first and then the orderNum.
        Order order = findOrder(orderNo);
        return order == null ? null : order.smsCode;
    }

    /**
     * What the version endpoint reports from now on: force 9 means no update, 1 a forced one, any
     * other value an optional one. The url is always this server's APK.
     */
    public synchronized void setUpdateInfo(int force, String version, String description) {
        // The setting stays until replaced; the route copies force, version and description into
        // every later answer.
        update = new UpdateSetting(force, version, description);
    }

    /** What the visitor check and the visitor logins answer (allowed by default). */
    public synchronized void setVisitorLoginAllowed(boolean allowed) {
        visitorLoginAllowed = allowed;
    }

    /** Copies of what was kept: "statistics" and "appRecords" (lists), "pushTokens" (map). */
    public synchronized Map<String, Object> kept() {
        // The containers are new but their elements, the request JSON objects, are shared with the
        // server.
        Map<String, Object> kept = new HashMap<>();
        kept.put("statistics", new ArrayList<>(statistics));
        kept.put("appRecords", new ArrayList<>(appRecords));
        kept.put("pushTokens", new HashMap<>(pushTokens));
        return kept;
    }

    /**
     * Freezes the account found by key (a phone, a QQ open id, or a WeChat open id or code):
     * its tokens are then handed out only with its password hash. A non-null phone and
     * passwordHash (the hash the app sends, MD5Utils.md5Psw(phone, password)) become the
     * account's phone and password.
     */
    public synchronized void freeze(String key, String phone, String passwordHash) {
        // userByKey tries the key as a phone, a QQ open id, a WeChat open id and finally as a
        // WeChat code.
        Account user = userByKey(key);
        if (user == null) {
            throw new IllegalArgumentException("no account for " + key);
        }
        // A frozen account makes accessToken demand the password before it hands out tokens.
        user.frozen = true;
        if (phone != null) {
            user.phone = phone;
            usersByPhone.put(phone, user.id);
        }
        if (passwordHash != null) {
            user.passwordHash = passwordHash;
        }
    }

    // ------------------------------------------------------------------ routes

    private void addRoutes() {
        // account: codes, register, password
        routes.put("api/register/sendCode", c -> {
            // A phone that is already registered is refused before any code is made.
            String phone = required(c.body, "phone");
            if (usersByPhone.containsKey(phone)) {
                throw new ApiError(1005, "该手机号已注册");
            }
            // A new request replaces the earlier code of that phone, so only the newest code
            // passes.
            sendCode(registerCodes, phone);
            return "发送成功";
        });
        routes.put("api/password/sendCode", c -> {
            String phone = required(c.body, "phone");
            // The password reset and login code routes need an existing account for the phone.
            if (!usersByPhone.containsKey(phone)) {
                throw new ApiError(1001, "该手机号未注册");
            }
            sendCode(forgetCodes, phone);
            return "发送成功";
        });
        routes.put("api/user/login/sendCode", c -> {
            String phone = required(c.body, "phone");
            if (!usersByPhone.containsKey(phone)) {
                throw new ApiError(1001, "该手机号未注册");
            }
            sendCode(loginCodes, phone);
            return "发送成功";
        });
        routes.put("api/register/verify", this::register);
        routes.put("api/password/confirmNewPwd", c -> {
            String phone = required(c.body, "phone");
            // The code is checked before the account lookup and removed only on success, so a
            // wrong code can be retried with the same code.
            checkCode(forgetCodes, phone, c.body.getString("sms"));
            Account user = users.get(usersByPhone.get(phone));
            if (user == null) {
                throw new ApiError(1001, "该手机号未注册");
            }
            // Stored as sent; the app sends a hash, and requestToken and accessToken compare it as
            // a plain string.
            user.passwordHash = required(c.body, "password");
            forgetCodes.remove(phone);
            return "修改成功";
        });

        // logins
        routes.put("api/login/requestToken", c -> {
            String phone = required(c.body, "phone");
            Account user = users.get(usersByPhone.get(phone));
            if (user == null) {
                throw new ApiError(1001, "账号不存在");
            }
            // An account with no password, such as a visitor or a third-party one, can never log
            // in through this route.
            if (user.passwordHash == null || !user.passwordHash.equals(c.body.getString("password"))) {
                throw new ApiError(1002, "密码错误");
            }
            // The data is the bare request token string, which the app then exchanges at
            // api/login/accessToken.
            return newRequestToken(user);
        });
        routes.put("api/login/accessToken", this::accessToken);
        routes.put("api/login/visitor/v2", c -> {
            Account user = visitorLogin(c.body.getString("visitorToken"));
            JSONObject res = new JSONObject(true);
            // type is read before isNew is cleared: 2 when visitorLogin just created the account,
            // 1 when the token named an existing visitor, so a second call with the same token
            // gives 1.
            res.put("type", user.isNew ? 2 : 1);
            res.put("requestToken", visitorRequestToken(user));
            user.isNew = false;
            return res;
        });
        routes.put("api/login/visitor", c -> {
            // The older visitor route answers only the token string, without the type.
            Account user = visitorLogin(c.body.getString("visitorToken"));
            user.isNew = false;
            return visitorRequestToken(user);
        });
        routes.put("api/third/visitor", c -> {
            checkVisitorAllowed();
            // Keyed by the App-DeviceNum header instead of a visitor token; without that header
            // every call makes a new visitor.
            String device = c.header("App-DeviceNum");
            Account user = device == null ? null : users.get(usersByDevice.get(device));
            // A device whose account has since been bound to a phone or third party gets a fresh
            // visitor account, and the device is remapped to it.
            if (user == null || !user.visitor) {
                user = newUser(true);
                if (device != null) {
                    usersByDevice.put(device, user.id);
                }
            }
            user.isNew = false;
            return visitorRequestToken(user);
        });
        routes.put("api/login/checkVisitor", c -> {
            checkVisitorAllowed();
            // The data is the string "true"; a disallowed visitor login answers error 403 instead.
            return "true";
        });
        routes.put("api/app/qq/login", c -> {
            String openId = required(c.body, "openId");
            Long id = usersByQq.get(openId);
            Account user;
            boolean isNew = false;
            // A known open id logs its account in with type 1; otherwise a visitor named by the
            // token is bound, or a new account made, and the answer has type 2.
            if (id != null) {
                user = users.get(id);
            } else {
                user = bindOrCreate(c.body.getString("visitorToken"));
                user.qqOpenId = openId;
                usersByQq.put(openId, user.id);
                // The nickname and head image from QQ replace the stored ones only when they are
                // sent and not empty.
                if (notEmpty(c.body.getString("nickName"))) {
                    user.nickName = c.body.getString("nickName");
                }
                if (notEmpty(c.body.getString("headImg"))) {
                    user.headImg = c.body.getString("headImg");
                }
                isNew = true;
            }
            return loginRes(user, isNew);
        });
        routes.put("api/app/wechat/login", c -> {
            // The open id is derived from the code, so the same code always finds the same
            // account.
            String openId = wxOpenId(required(c.body, "code"));
            Long id = usersByWx.get(openId);
            Account user;
            boolean isNew = false;
            if (id != null) {
                user = users.get(id);
            } else {
                user = bindOrCreate(c.body.getString("visitorToken"));
                user.wxOpenId = openId;
                usersByWx.put(openId, user.id);
                // Only a nickname still in the default visitor form made by newUser is replaced.
                if (user.nickName.startsWith("游客")) {
                    user.nickName = "微信用户" + user.id;
                }
                isNew = true;
            }
            return loginRes(user, isNew);
        });
        // The QQ status is looked up by the open id as sent; the WeChat one derives the open id
        // from the code first.
        routes.put("api/app/qq/bindStatus", c -> bindStatus(usersByQq.get(required(c.body, "openId")),
                c.body.getString("openId")));
        routes.put("api/app/wechat/bindStatus", c -> {
            String openId = wxOpenId(required(c.body, "code"));
            return bindStatus(usersByWx.get(openId), openId);
        });
        routes.put("api/login/logout", c -> {
            // The header is compared with the access token as is, so a missing header is looked up
            // as "" and finds no session.
            Session session = sessionsByAccess.remove(c.header("Authorization") == null ? "" : c.header("Authorization"));
            if (session == null) {
                throw new ApiError(401, "登录已失效");
            }
            // The refresh token of a logged-out session no longer renews it.
            sessionsByRefresh.remove(session.refreshToken);
            return "退出成功";
        });

        // user info
        routes.put("api/user/info/updateNickName", c -> {
            Account user = currentUser(c);
            String nickName = required(c.body, "nickName");
            user.nickName = nickName;
            // Cleared so that the next accessToken answer reports updateNickName false.
            user.updateNickName = false;
            return "修改成功";
        });
        routes.put("api/user/info/updateHeadImg", c -> {
            Account user = currentUser(c);
            // The image must come as a multipart part named "file"; a JSON body leaves parts empty
            // and gives error 400.
            Part file = c.parts.get("file");
            if (file == null || file.data.length == 0) {
                throw new ApiError(400, "请选择图片");
            }
            String name = file.fileName == null ? "" : file.fileName;
            // The extension runs from the last dot, dot included; with no dot ".jpg" is used. For
            // example "me.PNG" becomes key "u100001_1.png" for account 100001's first upload.
            String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
            String key = "u" + user.id + "_" + (nextUploadSeq++) + ext.toLowerCase();
            String type = file.contentType;
            // A part without its own content type, or with a multipart one, gets png or jpeg from
            // the extension.
            if (type == null || type.startsWith("multipart/")) {
                type = ext.equalsIgnoreCase(".png") ? "image/png" : "image/jpeg";
            }
            uploads.put(key, new Upload(type, file.data));
            // The address is served by the avatar raw route under the same key.
            user.headImg = url() + "/avatar/" + key;
            return user.headImg;
        });
        routes.put("api/user/info/updateDefaultHeadImg/", c -> {
            Account user = currentUser(c);
            // The path parameter comes from handle splitting the path at its last slash; a request
            // to the bare route path gives "".
            if (c.pathParam.isEmpty()) {
                throw new ApiError(400, "图片编号为空");
            }
            // "3" gives url() + "/avatar/default/3.png"; the avatar route then draws a picture
            // coloured from "default/3.png".
            user.headImg = url() + "/avatar/default/" + encode(c.pathParam) + (c.pathParam.contains(".") ? "" : ".png");
            return user.headImg;
        });
        routes.put("api/user/receiver/info", c -> {
            Account user = currentUser(c);
            JSONObject info = new JSONObject(true);
            info.put("receiverAddress", user.receiverAddress);
            // The read answer names the phone receiverMobile, while the update route reads it from
            // receiverPhone.
            info.put("receiverMobile", user.receiverPhone);
            info.put("receiverName", user.receiverName);
            return info;
        });
        routes.put("api/user/receiver/update", c -> {
            Account user = currentUser(c);
            // A field missing from the request is stored as "", so an update replaces all three
            // fields.
            user.receiverAddress = valueOrEmpty(c.body.getString("receiverAddress"));
            user.receiverName = valueOrEmpty(c.body.getString("receiverName"));
            user.receiverPhone = valueOrEmpty(c.body.getString("receiverPhone"));
            return "修改成功";
        });

        // pay
        routes.put("platform/api/trans/pay/brand", c -> BRAND);
        routes.put("trading/api/paytype/init", c -> {
            // The brand comes from the body; an unknown or missing brand gives error 404.
            List<PayType> types = payTypes.get(c.body.getString("brand"));
            if (types == null) {
                throw new ApiError(404, "未找到支付方式");
            }
            List<JSONObject> list = new ArrayList<>();
            for (PayType type : types) {
                JSONObject bean = new JSONObject(true);
                bean.put("name", type.name);
                // Every pay type gets an icon address that the icon raw route draws on request.
                bean.put("icon", url() + "/icon/" + type.method + ".png");
                bean.put("method", type.method);
                bean.put("value", type.value);
                bean.put("h5", type.h5);
                list.add(bean);
            }
            return list;
        });
        // Both create paths share one handler and give the same answer.
        routes.put("platform/api/trans/order/new/create", this::createOrder);
        routes.put("platform/api/trans/order/create", this::createOrder);
        routes.put("trading/api/order/huiju/pay", c -> {
            // The order may be named by either of its numbers.
            Order order = findOrder(c.body.getString("orderNum"));
            if (order == null) {
                throw new ApiError(404, "订单不存在");
            }
            if (!"hj".equals(order.method)) {
                throw new ApiError(400, "订单不是银行卡支付");
            }
            if (order.payStatus == STATUS_PAID) {
                throw new ApiError(400, "订单已支付");
            }
            // Pays only with the code createOrder made for this bank card order; a missing or
            // different code gives 1004 and the order stays unpaid.
            if (order.smsCode == null || !order.smsCode.equals(c.body.getString("smsCode"))) {
                throw new ApiError(1004, "验证码错误");
            }
            order.payStatus = STATUS_PAID;
            return order.platformOrderSn;
        });
        routes.put("platform/api/trans/order/info/", c -> {
            // The order is named in the path, e.g. "platform/api/trans/order/info/T...0001", by
            // either of its numbers.
            Order order = findOrder(c.pathParam);
            if (order == null) {
                throw new ApiError(404, "订单不存在");
            }
            JSONObject res = new JSONObject(true);
            res.put("orderSn", order.platformOrderSn);
            res.put("payStatus", order.payStatus);
            // The amounts are always 0; only payStatus follows the order.
            res.put("amount", 0);
            res.put("extraAmount", 0);
            res.put("payMoney", 0);
            return res;
        });

        // update
        routes.put("platform/api/app/version", c -> {
            JSONObject info = new JSONObject(true);
            if (update == null) {
                info.put("force", 9);
                // With no setting the app's own version from the App-Version header is echoed
                // back, so it sees itself as current.
                info.put("version", valueOrEmpty(c.header("App-Version")));
                info.put("description", "当前已是最新版本");
            } else {
                info.put("force", update.force);
                info.put("version", update.version);
                info.put("description", update.description);
            }
            info.put("url", url() + "/" + APK_PATH);
            return info;
        });

        // statistics, device, push: kept and answered OK
        routes.put("", c -> {
            statistics.add(c.body);
            return null;
        });
        routes.put("am/log/v1/json", c -> {
            JSONObject log = new JSONObject(true);
            // Each multipart part is kept as UTF-8 text under its name.
            for (Part part : c.parts.values()) {
                log.put(part.name, new String(part.data, StandardCharsets.UTF_8));
            }
            statistics.add(log);
            return null;
        });
        routes.put("api/device/record", c -> {
            appRecords.add(c.body);
            return null;
        });
        routes.put("push/api/message/userreginfo/save", c -> {
            // The "jpush:" and "device:" prefixes keep the two kinds of entry from overwriting
            // each other.
            pushTokens.put("jpush:" + c.body.getString("deviceNum"), c.body);
            return null;
        });
        routes.put("platform/api/push/device/bind", c -> {
            pushTokens.put("device:" + c.body.getString("uuid"), c.body);
            return null;
        });
        routes.put("platform/api/push/device/unBind", c -> {
            // Unbind finds the entry by the App-DeviceNum header, not by the body.
            pushTokens.remove("device:" + c.header("App-DeviceNum"));
            return null;
        });

        // files and pages
        rawRoutes.put(APK_PATH, this::serveApk);
        rawRoutes.put("avatar/", (ex, rest) -> {
            // Default head images are drawn on the fly from the rest of the path; no file is
            // stored for them.
            if (rest.startsWith("default/")) {
                send(ex, 200, "image/png", png(rest));
                return;
            }
            Upload upload;
            // Raw routes run outside handle's synchronized block, so reading stored state takes
            // the lock here.
            synchronized (this) {
                upload = uploads.get(rest);
            }
            if (upload == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, upload.contentType, upload.data);
            }
        });
        // The "icon:" prefix keeps an icon's colours apart from a default head image of the same
        // name.
        rawRoutes.put("icon/", (ex, rest) -> send(ex, 200, "image/png", png("icon:" + rest)));
        rawRoutes.put("h5/", (ex, rest) -> {
            if (!rest.equals("game.html") && !rest.equals("vertical.html")) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            sendHtml(ex, 200, gamePage(rest.equals("vertical.html")));
        });
        rawRoutes.put("pay/h5/", (ex, rest) -> {
            // "P...0001/confirm" gives sn "P...0001" and pays the order; without the suffix the
            // page only shows the order and the confirm link.
            boolean confirm = rest.endsWith("/confirm");
            String sn = confirm ? rest.substring(0, rest.length() - "/confirm".length()) : rest;
            Order order;
            synchronized (this) {
                order = findOrder(sn);
                // Confirming an order that is already paid changes nothing and shows the same
                // success page.
                if (order != null && confirm) {
                    order.payStatus = STATUS_PAID;
                }
            }
            if (order == null) {
                sendHtml(ex, 404, page("订单不存在", "<p>订单不存在</p>"));
            } else if (confirm) {
                sendHtml(ex, 200, page("支付成功", "<p id=\"result\">订单 " + order.platformOrderSn + " 支付成功</p>"));
            } else {
                sendHtml(ex, 200, page("网页支付", "<p>订单号: <span id=\"orderSn\">" + order.platformOrderSn
                        + "</span></p><p>商品: " + escapeHtml(order.productId) + "</p>"
                        + "<a id=\"pay\" href=\"/pay/h5/" + order.platformOrderSn + "/confirm\">确认支付</a>"));
            }
        });
        rawRoutes.put("pay/notify/", (ex, rest) -> {
            Order order;
            synchronized (this) {
                // Any request to this path marks the order paid and answers its platformOrderSn in
                // HttpResult form.
                order = findOrder(rest);
                if (order != null) {
                    order.payStatus = STATUS_PAID;
                }
            }
            if (order == null) {
                sendJson(ex, 404, result(true, 404, "订单不存在", null));
            } else {
                sendJson(ex, 200, result(false, 200, "success", order.platformOrderSn));
            }
        });
    }

    // ------------------------------------------------------------------ account handlers

    private Object register(Call c) {
        // Checked again here because a phone may have registered after its code was sent.
        String phone = required(c.body, "phone");
        if (usersByPhone.containsKey(phone)) {
            throw new ApiError(1005, "该手机号已注册");
        }
        // The code is checked before the password, and removed only after the account is updated,
        // so a failed request leaves it usable.
        checkCode(registerCodes, phone, c.body.getString("sms"));
        String password = required(c.body, "password");
        // A visitor named by the token keeps its id and becomes the registered account; otherwise
        // a new account is made.
        Account user = bindOrCreate(c.body.getString("visitorToken"));
        user.phone = phone;
        user.passwordHash = password;
        user.superPassword = c.body.getString("superPassword");
        if (user.nickName.startsWith("游客")) {
            // An 11-character phone is masked, e.g. "13800138000" becomes "138****8000".
            user.nickName = maskPhone(phone);
        }
        usersByPhone.put(phone, user.id);
        registerCodes.remove(phone);
        // Registration always answers type 2, the value for a new account.
        return loginRes(user, true);
    }

    /**
     * The token may be a request token or a refresh token: a request token is used once, a refresh
     * token replaces its whole session.
     */
    private Object accessToken(Call c) {
        String token = required(c.body, "requestToken");
        Long id = requestTokens.get(token);
        Session old = null;
        if (id == null) {
            old = sessionsByRefresh.get(token);
            if (old != null) {
                id = old.userId;
            }
        }
        Account user = id == null ? null : users.get(id);
        if (user == null) {
            throw new ApiError(401, "登录已失效,请重新登录");
        }
        // The frozen check runs before any token is consumed, so a missing or wrong password
        // leaves the token usable for a retry.
        if (user.frozen) {
            String password = c.body.getString("password");
            if (password == null) {
                throw new ApiError(1003, "账号已冻结,请验证密码");
            }
            if (!password.equals(user.passwordHash)) {
                throw new ApiError(1002, "密码错误");
            }
        }
        // A refresh drops the old session under both tokens, so the old access token stops
        // working.
        if (old != null) {
            sessionsByRefresh.remove(old.refreshToken);
            sessionsByAccess.remove(old.accessToken);
        } else {
            requestTokens.remove(token);
        }
        Session session = new Session(user.id, newToken(), newToken());
        sessionsByAccess.put(session.accessToken, session);
        sessionsByRefresh.put(session.refreshToken, session);
        JSONObject res = new JSONObject(true);
        // The id is sent as a string.
        res.put("userId", String.valueOf(user.id));
        res.put("nickName", user.nickName);
        res.put("headImg", user.headImg);
        res.put("account", user.phone == null ? "" : user.phone);
        res.put("accessToken", session.accessToken);
        res.put("refreshToken", session.refreshToken);
        res.put("updateNickName", user.updateNickName);
        return res;
    }

    private Account visitorLogin(String visitorToken) {
        checkVisitorAllowed();
        // A token that is unknown, empty or names an account that is no longer a visitor leads to
        // a fresh visitor account.
        Account user = notEmpty(visitorToken) ? users.get(visitorTokens.get(visitorToken)) : null;
        if (user == null || !user.visitor) {
            user = newUser(true);
        }
        return user;
    }

    /** A visitor's request token also names the visitor account for a later bind. */
    private String visitorRequestToken(Account user) {
        String token = newRequestToken(user);
        visitorTokens.put(token, user.id);
        return token;
    }

    /** The visitor account the token names (it stops being a visitor), or a new account. */
    private Account bindOrCreate(String visitorToken) {
        Account user = notEmpty(visitorToken) ? users.get(visitorTokens.get(visitorToken)) : null;
        if (user == null || !user.visitor) {
            user = newUser(false);
        }
        // Once cleared, visitor logins with this account's tokens make new visitor accounts
        // instead.
        user.visitor = false;
        return user;
    }

    private Account newUser(boolean visitor) {
        // Ids start at 100001 and rise by one per account, visitors included.
        Account user = new Account(nextUserId++);
        user.visitor = visitor;
        user.isNew = true;
        user.nickName = "游客" + user.id;
        users.put(user.id, user);
        return user;
    }

    private JSONObject loginRes(Account user, boolean isNew) {
        JSONObject res = new JSONObject(true);
        // type follows the isNew argument, not the account field; the field is cleared anyway so
        // later visitor answers give 1.
        res.put("type", isNew ? 2 : 1);
        res.put("requestToken", newRequestToken(user));
        res.put("userPhone", user.phone == null ? "" : user.phone);
        res.put("isFrozen", user.frozen);
        user.isNew = false;
        return res;
    }

    private JSONObject bindStatus(Long id, String openId) {
        Account user = id == null ? null : users.get(id);
        JSONObject res = new JSONObject(true);
        // status is 1 when the open id is bound to an account, 0 otherwise; the nickname and head
        // image are added only when bound.
        res.put("status", user == null ? 0 : 1);
        res.put("openId", openId);
        if (user != null) {
            res.put("nickName", user.nickName);
            res.put("headImg", user.headImg);
        }
        return res;
    }

    private String newRequestToken(Account user) {
        String token = newToken();
        requestTokens.put(token, user.id);
        return token;
    }

    private Account currentUser(Call c) {
        String token = c.header("Authorization");
        // The header must equal an access token exactly; anything else gives error 401.
        Session session = token == null ? null : sessionsByAccess.get(token);
        Account user = session == null ? null : users.get(session.userId);
        if (user == null) {
            throw new ApiError(401, "请先登录");
        }
        return user;
    }

    private Account userByKey(String key) {
        Long id = usersByPhone.get(key);
        if (id == null) {
            id = usersByQq.get(key);
        }
        if (id == null) {
            id = usersByWx.get(key);
        }
        if (id == null) {
            // The last try treats the key as a WeChat login code and derives the open id from it.
            id = usersByWx.get(wxOpenId(key));
        }
        return id == null ? null : users.get(id);
    }

    private void checkVisitorAllowed() {
        if (!visitorLoginAllowed) {
            throw new ApiError(403, "暂不支持游客登录");
        }
    }

    private void sendCode(Map<String, String> codes, String phone) {
        // Length 4 to 6 digits; the first digit is 1 to 9, so the code never starts with 0.
        // nextInt(3) = 2 gives a six-digit code.
        int length = 4 + random.nextInt(3);
        StringBuilder code = new StringBuilder().append(1 + random.nextInt(9));
        while (code.length() < length) {
            code.append(random.nextInt(10));
        }
        codes.put(phone, code.toString());
        lastCodes.put(phone, code.toString());
    }

    private static void checkCode(Map<String, String> codes, String phone, String code) {
        String sent = codes.get(phone);
        // A null code with a stored code fails the equality check and gives the second message.
        if (sent == null) {
            throw new ApiError(1004, "请先获取验证码");
        }
        if (!sent.equals(code)) {
            throw new ApiError(1004, "验证码错误");
        }
    }

    /** The WeChat open id a code stands for: derived from the code, so one code always names one account. */
    private static String wxOpenId(String code) {
        // "o" plus the first 27 hex digits of the code's hash, 28 characters in all.
        return "o" + md5(code).substring(0, 27);
    }

    // ------------------------------------------------------------------ pay

    private Object createOrder(Call c) {
        String productId = required(c.body, "productId");
        PayType type = null;
        // payMethod is matched against each type's value, e.g. "2" picks the alipay type.
        for (PayType t : payTypes.get(BRAND)) {
            if (t.value.equals(c.body.getString("payMethod"))) {
                type = t;
            }
        }
        if (type == null) {
            throw new ApiError(400, "不支持的支付方式");
        }
        // The gameId in the body wins; otherwise the App-GameId header, otherwise "".
        String gameId = notEmpty(c.body.getString("gameId")) ? c.body.getString("gameId") : valueOrEmpty(c.header("App-GameId"));
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        long seq = nextOrderSeq++;
        Order order = new Order();
        // "P" or "T", a 14-digit timestamp to the second and the zero-padded sequence, e.g. the
        // seventh order ends in "0007".
        order.platformOrderSn = "P" + stamp + String.format("%04d", seq);
        order.orderNum = "T" + stamp + String.format("%04d", seq);
        order.productId = productId;
        order.platform = c.body.getString("platform");
        order.gameId = gameId;
        order.method = type.method;
        order.alias = type.alias;
        order.thirdParams = c.body.getString("thirdParams");
        order.payStatus = STATUS_UNPAID;
        Session session = c.header("Authorization") == null ? null : sessionsByAccess.get(c.header("Authorization"));
        // An order may be made without a login; then it has no userId.
        order.userId = session == null ? null : session.userId;
        long now = System.currentTimeMillis() / 1000;
        // 16 hex characters from a fresh token.
        String nonce = newToken().substring(0, 16);
        switch (type.alias) {
            case "hj": {
                // the code "sent by SMS" to the card's phone; the pay step must bring it back
                int length = 4 + random.nextInt(3);
                StringBuilder code = new StringBuilder().append(1 + random.nextInt(9));
                while (code.length() < length) {
                    code.append(random.nextInt(10));
                }
                order.smsCode = code.toString();
                // thirdParams that is not JSON gives an empty object, so no phone entry is made,
                // while the code stays on the order.
                JSONObject payer = parseObject(order.thirdParams);
                if (notEmpty(payer.getString("bankMobile"))) {
                    lastCodes.put(payer.getString("bankMobile"), order.smsCode);
                }
                order.attach = "";
                break;
            }
            case "alipay":
                order.attach = "out_trade_no=" + order.platformOrderSn + "&product_id=" + encode(productId)
                        + "&timestamp=" + now + "&sign=" + md5(order.platformOrderSn + productId + now);
                break;
            case "wechat": {
                JSONObject req = new JSONObject(true);
                req.put("appid", "wx" + gameId);
                req.put("partnerid", "partner" + gameId);
                req.put("prepayid", "prepay_" + order.platformOrderSn);
                req.put("package", "Sign=WXPay");
                req.put("noncestr", nonce);
                req.put("timestamp", String.valueOf(now));
                // Computed over the JSON before the sign key is added, then upper-cased and stored
                // with the rest.
                req.put("sign", md5(req.toJSONString()).toUpperCase());
                order.attach = req.toJSONString();
                break;
            }
            case "qqpay": {
                JSONObject req = new JSONObject(true);
                req.put("tokenId", "token_" + order.platformOrderSn);
                req.put("bargainorId", "bargainor" + gameId);
                req.put("nonce", nonce);
                req.put("timeStamp", now);
                req.put("sigType", "HMAC-SHA1");
                // The sig is the hash of the order number, nonce and timestamp joined.
                req.put("sig", md5(order.platformOrderSn + nonce + now));
                order.attach = req.toJSONString();
                break;
            }
            case "jdpay": {
                JSONObject req = new JSONObject(true);
                // The keys line up with the arguments of JDPayAuthor.author.
                req.put("orderId", order.platformOrderSn);
                req.put("merchant", "merchant" + gameId);
                req.put("appId", "jd" + gameId);
                req.put("signData", md5(order.platformOrderSn + productId));
                req.put("extraInfo", productId);
                order.attach = req.toJSONString();
                break;
            }
            case "yswxapppay": {
                JSONObject req = new JSONObject(true);
                req.put("transactionId", order.platformOrderSn);
                req.put("appId", "wx" + gameId);
                req.put("originalId", "gh_" + gameId);
                order.attach = req.toJSONString();
                break;
            }
            default:
                order.attach = "";
                // Only this branch gives a url, which opens the order's H5 pay page on this
                // server.
                order.url = url() + "/pay/h5/" + order.platformOrderSn;
                break;
        }
        // Stored under both numbers so any route can find the order by either.
        orders.put(order.platformOrderSn, order);
        ordersByNum.put(order.orderNum, order);
        JSONObject res = new JSONObject(true);
        res.put("platformOrderSn", order.platformOrderSn);
        res.put("orderNum", order.orderNum);
        res.put("alias", order.alias);
        res.put("attach", order.attach);
        res.put("url", order.url);
        return res;
    }

    private Order findOrder(String orderNo) {
        if (orderNo == null) {
            return null;
        }
        Order order = orders.get(orderNo);
        // The two number forms start with different letters, so the maps do not compete for the
        // same key.
        return order != null ? order : ordersByNum.get(orderNo);
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The raw, still percent-encoded path; only the rest after a route key is decoded.
            String path = ex.getRequestURI().getRawPath();
            path = path.startsWith("/") ? path.substring(1) : path;
            for (Map.Entry<String, RawRoute> raw : rawRoutes.entrySet()) {
                String key = raw.getKey();
                // A key ending in "/" matches by prefix and passes the rest of the path; any other
                // key must match exactly and passes "".
                if (key.endsWith("/") ? path.startsWith(key) : path.equals(key)) {
                    raw.getValue().handle(ex, decode(path.substring(key.endsWith("/") ? key.length() : path.length())));
                    return;
                }
            }
            Route route = null;
            String param = "";
            List<String> candidates = new ArrayList<>();
            candidates.add(path);
            // The "member/" base is tried both as written and with the prefix removed.
            if (path.startsWith("member/")) {
                candidates.add(path.substring("member/".length()));
            }
            for (String candidate : candidates) {
                // An exact match wins; otherwise the path up to its last slash is tried as a key
                // with a path parameter, e.g. "api/user/info/updateDefaultHeadImg/3" gives
                // parameter "3".
                route = routes.get(candidate);
                if (route != null) {
                    break;
                }
                int slash = candidate.lastIndexOf('/');
                if (slash >= 0) {
                    route = routes.get(candidate.substring(0, slash + 1));
                    if (route != null) {
                        param = decode(candidate.substring(slash + 1));
                        break;
                    }
                }
            }
            // The body is read before the 404 answer too, so the request stream is always drained.
            byte[] body = readAll(ex.getRequestBody());
            if (route == null) {
                sendJson(ex, 404, result(true, 404, "not found: /" + path, null));
                return;
            }
            Call call = new Call(ex.getRequestHeaders(), body, param);
            String json;
            // Every API handler runs under this lock, as do the public getters, so stored state
            // changes one request at a time.
            synchronized (this) {
                try {
                    json = result(false, 200, "success", route.handle(call));
                } catch (ApiError e) {
                    // An ApiError still goes out as HTTP 200, with error true and its code and
                    // message.
                    json = result(true, e.code, e.getMessage(), null);
                }
            }
            sendJson(ex, 200, json);
        } catch (RuntimeException e) {
            // Any other runtime exception, also one thrown inside a handler, becomes HTTP 500 with
            // its text as the message.
            sendJson(ex, 500, result(true, 500, String.valueOf(e), null));
        } finally {
            // Closing here ends the exchange on every path, also after an IOException from
            // sending.
            ex.close();
        }
    }

    private static String result(boolean error, int code, String message, Object data) {
        // An ordered JSONObject keeps the keys as error, code, message, data; WriteMapNullValue
        // writes "data":null instead of dropping it.
        JSONObject res = new JSONObject(true);
        res.put("error", error);
        res.put("code", code);
        res.put("message", message);
        res.put("data", data);
        return JSON.toJSONString(res, SerializerFeature.WriteMapNullValue);
    }

    private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange ex, int status, String html) throws IOException {
        send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        // HEAD gets the headers with the real length but no body; -1 tells HttpServer that none
        // follows.
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        // An empty body is also sent with -1, since a length of 0 would mean chunked streaming to
        // HttpServer.
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** The APK: HEAD and plain GET give the whole length, a Range header gives 206 and those bytes. */
    private void serveApk(HttpExchange ex, String rest) throws IOException {
        byte[] data = apk();
        Headers headers = ex.getResponseHeaders();
        headers.set("Content-Type", "application/vnd.android.package-archive");
        headers.set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        long total = data.length;
        // No Range header, another unit or several ranges give the whole file with 200.
        if (range == null || !range.startsWith("bytes=") || range.contains(",")) {
            send(ex, 200, "application/vnd.android.package-archive", data);
            return;
        }
        String spec = range.substring("bytes=".length()).trim();
        int dash = spec.indexOf('-');
        long start;
        long end;
        try {
            if (dash < 0) {
                throw new NumberFormatException(spec);
            } else if (dash == 0) {
                // With a total of 1000, "bytes=-100" gives 900 to 999, and a suffix larger than
                // the file starts at 0.
                long suffix = Long.parseLong(spec.substring(1));
                start = Math.max(0, total - suffix);
                end = total - 1;
            } else {
                start = Long.parseLong(spec.substring(0, dash));
                // "bytes=500-" runs to 999 and "bytes=0-5000" is clamped to 999 when the total is
                // 1000.
                end = dash == spec.length() - 1 ? total - 1 : Math.min(Long.parseLong(spec.substring(dash + 1)), total - 1);
            }
        } catch (NumberFormatException e) {
            // An unreadable range is forced into the 416 answer below.
            start = total;
            end = 0;
        }
        // A start at or past the end, or after the end, gives 416 with the total length in
        // Content-Range and no body.
        if (start >= total || start > end) {
            headers.set("Content-Range", "bytes */" + total);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        headers.set("Content-Range", "bytes " + start + "-" + end + "/" + total);
        send(ex, 206, "application/vnd.android.package-archive", Arrays.copyOfRange(data, (int) start, (int) end + 1));
    }

    /** A deterministic zip of about 300 KB, made once. */
    private synchronized byte[] apk() throws IOException {
        if (apk == null) {
            // A fixed seed and entry time give the same bytes on every run, so ranged downloads
            // stay consistent across restarts.
            Random seeded = new Random(20240101L);
            byte[] payload = new byte[300 * 1024];
            seeded.nextBytes(payload);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                ZipEntry entry = new ZipEntry("assets/update.bin");
                // A STORED entry needs its size and CRC set before putNextEntry, which is why both
                // are computed first.
                entry.setMethod(ZipEntry.STORED);
                entry.setTime(0L);
                entry.setSize(payload.length);
                CRC32 crc = new CRC32();
                crc.update(payload);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(payload);
                zip.closeEntry();
            }
            apk = bytes.toByteArray();
        }
        return apk;
    }

    /** A 32x32 PNG whose colour follows the text, for default head images and pay icons. */
    private static byte[] png(String seed) {
        byte[] hash = md5Bytes(seed);
        int size = 32;
        // Each of the 32 rows is a filter byte (0, no filter) then 3 RGB bytes per pixel: 32 * 97
        // = 3104 bytes.
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            int row = y * (1 + size * 3);
            raw[row] = 0;
            for (int x = 0; x < size; x++) {
                // 8-pixel squares alternate, coloured by hash bytes 0 to 2 and 3 to 5, so equal
                // text always gives the same picture.
                boolean light = ((x / 8) + (y / 8)) % 2 == 0;
                raw[row + 1 + x * 3] = light ? hash[0] : hash[3];
                raw[row + 2 + x * 3] = light ? hash[1] : hash[4];
                raw[row + 3 + x * 3] = light ? hash[2] : hash[5];
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        // Width and height 32 big-endian, bit depth 8, colour type 2 (RGB), then compression,
        // filter and interlace 0.
        byte[] ihdr = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /**
     * Each PNG chunk is length, type, data and a CRC over type and data.
     */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(typeBytes, 0, typeBytes.length);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        // Big-endian; ByteArrayOutputStream.write keeps only the low eight bits of each shift.
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    // ------------------------------------------------------------------ pages

    /** A small page for GameH5Act: it shows what the app's JS interface gives and calls it. */
    private static String gamePage(boolean vertical) {
        // The page calls window.AppJsInterface; the recharge button reads productId, price and
        // platform from the query string, with defaults '1', '6' and 'android'.
        String body = "<h3>" + (vertical ? "H5 游戏 (竖屏)" : "H5 游戏 (横屏)") + "</h3>\n"
                + "<pre id=\"user\"></pre>\n<pre id=\"product\"></pre>\n<pre id=\"back\"></pre>\n"
                + "<button id=\"recharge\" onclick=\"recharge()\">充值</button>\n"
                + "<button id=\"gameBack\" onclick=\"showBack()\">充值结果</button>\n"
                + "<button id=\"close\" onclick=\"app().closeLoaderWindows()\">关闭</button>\n"
                + "<button id=\"home\" onclick=\"app().backHome()\">返回</button>\n"
                + "<script>\n"
                + "function app() { return window.AppJsInterface; }\n"
                + "function param(name, def) { var v = new URLSearchParams(location.search).get(name); return v ? v : def; }\n"
                + "function recharge() {\n"
                + "  app().gameRecharge(JSON.stringify({productId: param('productId', '1'), price: param('price', '6'), platform: param('platform', 'android')}));\n"
                + "}\n"
                + "function showBack() { document.getElementById('back').textContent = app().gameBack(); }\n"
                + "window.onload = function () {\n"
                + "  if (!app()) { document.getElementById('user').textContent = 'AppJsInterface missing'; return; }\n"
                + "  app().idleTimerDisabled();\n"
                + "  document.getElementById('user').textContent = app().getUserData();\n"
                + "  document.getElementById('product').textContent = app().getProductData();\n"
                + "};\n"
                + "</script>";
        return page(vertical ? "H5 game vertical" : "H5 game", body);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + title + "</title></head>\n<body>\n" + body + "\n</body></html>\n";
    }

    private static String escapeHtml(String text) {
        // Null gives "", and & is replaced first so the entities added after it are not escaped
        // twice.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ helpers

    private static String required(JSONObject body, String key) {
        // A missing or empty field gives error 400 naming the field.
        String value = body.getString(key);
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, key + " 不能为空");
        }
        return value;
    }

    private static boolean notEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    private static String valueOrEmpty(String value) {
        return value == null ? "" : value;
    }

    private static String maskPhone(String phone) {
        // Only an 11-character phone is masked; any other length is returned whole.
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    private static JSONObject parseObject(String text) {
        // Text that does not start with "{" gives an empty object, so required fields then fail
        // with 400; malformed text that does start with "{" throws and ends as 500 in handle.
        if (text == null || !text.trim().startsWith("{")) {
            return new JSONObject();
        }
        JSONObject object = JSON.parseObject(text);
        return object == null ? new JSONObject() : object;
    }

    private static String newToken() {
        // 32 lowercase hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String md5(String text) {
        StringBuilder hex = new StringBuilder();
        // Lowercase hex, two digits per byte, 32 characters in all.
        for (byte b : md5Bytes(text)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] md5Bytes(String text) {
        try {
            // String.valueOf turns null into "null" instead of throwing.
            return MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text) {
        // Spaces become %20 rather than +, so the result fits in a path.
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String decode(String text) {
        // A literal + is kept by turning it into %2B first; only %XX escapes are decoded.
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream; the buffer is never empty, so 0 is not
        // returned.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        // A plain scan; an empty target is found at the start position.
        outer:
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, Part> parseMultipart(String contentType, byte[] body) {
        Map<String, Part> parts = new LinkedHashMap<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        // The boundary parameter, with quotes and any following parameters removed.
        String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        // ISO-8859-1 maps each char to one byte, so the markers match the raw body bytes.
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" right after a delimiter marks the closing boundary.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            // Skips the CRLF that ends the delimiter line.
            start += 2;
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0) {
                break;
            }
            // A part's data ends just before the CRLF that starts the next delimiter.
            int dataEnd = indexOf(body, next, headersEnd + 4);
            if (dataEnd < 0) {
                break;
            }
            Part part = new Part();
            for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.fileName = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring("content-type:".length()).trim();
                }
            }
            part.data = Arrays.copyOfRange(body, headersEnd + 4, dataEnd);
            // Parts without a name are dropped; a repeated name keeps the last part.
            if (part.name != null) {
                parts.put(part.name, part);
            }
            // Moves past the CRLF onto the next "--" boundary.
            pos = dataEnd + 2;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            // "name" does not match " filename=..." because each piece is trimmed first and must
            // start with "name=".
            if (p.startsWith(name + "=")) {
                return p.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ types

    private interface Route {
        Object handle(Call call);
    }

    private interface RawRoute {
        void handle(HttpExchange exchange, String rest) throws IOException;
    }

    /** One API request: its headers, its body as JSON (or its multipart parts) and the path parameter. */
    private static final class Call {
        final Headers headers;
        final JSONObject body;
        final Map<String, Part> parts;
        final String pathParam;

        Call(Headers headers, byte[] raw, String pathParam) {
            this.headers = headers;
            this.pathParam = pathParam;
            String contentType = headers.getFirst("Content-Type");
            // A multipart request leaves body empty and a JSON one leaves parts empty, so each
            // route reads only one of them.
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
                parts = parseMultipart(contentType, raw);
                body = new JSONObject();
            } else {
                parts = new HashMap<>();
                body = parseObject(new String(raw, StandardCharsets.UTF_8));
            }
        }

        String header(String name) {
            return headers.getFirst(name);
        }
    }

    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        /**
         * Sent as the HttpResult code, with the exception message as its message.
         */
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] data;
    }

    private static final class Account {
        final long id;
        String phone;
        String passwordHash;
        String superPassword;
        String nickName;
        /**
         * "" until a login or upload sets an address; the login answers send it as is.
         */
        String headImg = "";
        String qqOpenId;
        String wxOpenId;
        boolean visitor;
        boolean frozen;
        /**
         * True from newUser until the first login answer; the visitor v2 route reports it as type.
         */
        boolean isNew;
        /**
         * True until the nickname is changed, and reported by accessToken.
         */
        boolean updateNickName = true;
        String receiverAddress = "";
        String receiverName = "";
        String receiverPhone = "";

        Account(long id) {
            this.id = id;
        }
    }

    private static final class Session {
        final long userId;
        final String accessToken;
        final String refreshToken;

        Session(long userId, String accessToken, String refreshToken) {
            this.userId = userId;
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
        }
    }

    /**
     * Both numbers share the same timestamp and sequence; smsCode is set only for bank card orders
     * and url only for the H5 type.
     */
    private static final class Order {
        String platformOrderSn;
        String orderNum;
        String productId;
        String platform;
        String gameId;
        String method;
        String alias;
        String thirdParams;
        String attach;
        String url;
        String smsCode;
        Long userId;
        int payStatus;
    }

    private static final class PayType {
        final String name;
        final String method;
        /**
         * The string the app sends as payMethod when it creates an order.
         */
        final String value;
        final boolean h5;
        /**
         * Picks the attach createOrder builds; "hj" also makes the bank card SMS code.
         */
        final String alias;

        PayType(String name, String method, String value, boolean h5, String alias) {
            this.name = name;
            this.method = method;
            this.value = value;
            this.h5 = h5;
            this.alias = alias;
        }
    }

    private static final class Upload {
        /**
         * The content type the avatar route sends back with the bytes.
         */
        final String contentType;
        final byte[] data;

        Upload(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static final class UpdateSetting {
        /**
         * 9 means no update and 1 a forced one, as the version route reports.
         */
        final int force;
        final String version;
        final String description;

        UpdateSetting(int force, String version, String description) {
            this.force = force;
            this.version = version;
            this.description = description;
        }
    }
}
