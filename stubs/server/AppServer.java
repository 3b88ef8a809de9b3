package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Plain stand-in for the app's own server (sign-in, VIP plans, payment orders, order records,
 * auto-renew and refunds), which can't be had here. It runs on loopback on a free port, keeps what
 * it is told in memory and computes each answer from the request; its web pages (h5/) are plain
 * pages that name themselves. A device or phone sign-in gives
 * a user that is not VIP; an order stays unpaid unless the caller of markPaid (a test) pays it.
 */
public class AppServer {
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** The plans that vipInfo lists: id, title, days, price. */
    private static final Object[][] PLANS = {
            {"month", "月度会员", 31, 18.0},
            {"quarter", "季度会员", 92, 38.0},
            {"year", "年度会员", 366, 98.0},
    };

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final List<User> users = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** What the app reported: registered devices, pay error codes and refund requests. */
    public final List<Map<String, Object>> devices = new ArrayList<>();
    public final List<Object> reportedCodes = new ArrayList<>();
    public final List<Map<String, Object>> refunds = new ArrayList<>();

    private static class User {
        long pk_id;
        String token;
        String device;
        String mobile;
        String idcode;
        String nickName;
        long createTime;
        long expireTime;
        boolean isForever;
        int activiteFlag;
        transient boolean autoRenewCancelled;
    }

    private static class Order {
        String tid;
        Object[] plan;
        String payChannel;
        User user;
        long createTime;
        boolean paid;
    }

    private AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static AppServer start() throws IOException {
        return new AppServer();
    }

    /** The base URL that the app's ApiService is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The orders made so far, oldest first. */
    public synchronized List<String> orderIds() {
        return new ArrayList<>(orders.keySet());
    }

    /** A test's own call: the order is paid, and its user's membership runs for the plan's days. */
    public synchronized void markPaid(String tid) {
        Order order = orders.get(tid);
        order.paid = true;
        order.user.expireTime = Math.max(order.user.expireTime, System.currentTimeMillis())
                + (int) order.plan[2] * DAY;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath();
        if (page.startsWith("/h5/")) {
            byte[] html = ("<html><body><h1>" + page.substring(4) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, html.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(html);
            }
            return;
        }
        Map<?, ?> body = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class);
        }
        Map<String, Object> params = new LinkedHashMap<>();
        if (body != null) {
            for (Map.Entry<?, ?> entry : body.entrySet()) {
                params.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        User user = null;
        String token = exchange.getRequestHeaders().getFirst("token");
        for (User u : users) {
            if (u.token.equals(token)) {
                user = u;
            }
        }
        String path = exchange.getRequestURI().getPath();
        Object[] answer = answer(path.substring(path.lastIndexOf('/') + 1), params, user);
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("status", answer[0]);
        response.put("message", answer[1]);
        response.put("data", answer.length > 2 ? answer[2] : null);
        byte[] bytes = gson.toJson(response).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** {status, message, data} for one call. */
    private Object[] answer(String call, Map<String, Object> params, User user) {
        switch (call) {
            case "login":
                return ok(signIn("device", String.valueOf(params.get("device")), null));
            case "mobileLogin":
                String mobile = String.valueOf(params.get("mobile"));
                if (!mobile.matches("1\\d{10}") || String.valueOf(params.get("code")).trim().isEmpty()) {
                    return new Object[]{400, "手机号或验证码错误"};
                }
                return ok(signIn("mobile", mobile, user));
            case "registerDevice":
                devices.add(params);
                return ok(null);
            case "reportCode":
                reportedCodes.add(params.get("code"));
                return ok(null);
            case "vipInfo":
                return ok(plans(Boolean.TRUE.equals(params.get("isInstallAlipay"))));
            default:
                break;
        }
        if (user == null) {
            return new Object[]{401, "请先登录"};
        }
        switch (call) {
            case "userInfo":
                return ok(user);
            case "wxPay":
                return order(user, String.valueOf(params.get("pid")), String.valueOf(params.get("payChannel")));
            case "confirmOrder":
                Order order = orders.get(String.valueOf(params.get("tid")));
                if (order == null || order.user != user) {
                    return new Object[]{404, "订单不存在"};
                }
                return order.paid ? ok(null) : new Object[]{402, "订单未支付"};
            case "orderRecords":
                return ok(records(user));
            case "cancelAutoRenew":
                user.autoRenewCancelled = true;
                return ok(new JsonObject());
            case "submitRefund":
                params.put("userId", user.pk_id);
                refunds.add(params);
                return ok(null);
            default:
                return new Object[]{404, "没有这个接口: " + call};
        }
    }

    private static Object[] ok(Object data) {
        return new Object[]{200, "成功", data};
    }

    /** The user of a device or a phone number, made on first sign-in; a phone joins the signed-in guest. */
    private User signIn(String by, String key, User guest) {
        for (User u : users) {
            if (key.equals("device".equals(by) ? u.device : u.mobile)) {
                return u;
            }
        }
        User user = guest;
        if (user == null) {
            user = new User();
            user.pk_id = users.size() + 1;
            user.token = UUID.randomUUID().toString();
            user.idcode = String.format(Locale.US, "%08d", user.pk_id);
            user.nickName = "用户" + user.idcode;
            user.createTime = System.currentTimeMillis();
            users.add(user);
        }
        if ("device".equals(by)) {
            user.device = key;
        } else {
            user.mobile = key;
        }
        return user;
    }

    private Map<String, Object> plans(boolean alipay) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] plan : PLANS) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("pid", plan[0]);
            item.put("title", plan[1]);
            item.put("days", plan[2]);
            item.put("firstPayPrice", plan[3]);
            item.put("oldPrice", (double) plan[3] * 2);
            item.put("weixin", true);
            item.put("alipay", alipay);
            item.put("buttonText", "立即开通");
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("needClick", false);
        return data;
    }

    private Object[] order(User user, String pid, String payChannel) {
        Object[] plan = null;
        for (Object[] p : PLANS) {
            if (p[0].equals(pid)) {
                plan = p;
            }
        }
        if (plan == null) {
            return new Object[]{404, "没有这个套餐"};
        }
        Order order = new Order();
        order.tid = "T" + (orders.size() + 1) + System.currentTimeMillis();
        order.plan = plan;
        order.payChannel = payChannel;
        order.user = user;
        order.createTime = System.currentTimeMillis();
        orders.put(order.tid, order);
        String nonce = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> pay = new LinkedHashMap<>();
        pay.put("timestamp", String.valueOf(order.createTime / 1000));
        pay.put("noncestr", nonce);
        pay.put("prepayid", "prepay_" + order.tid);
        pay.put("partnerid", "stand-in");
        pay.put("package", "Sign=WXPay");
        // A hash of tid and nonce, not a WeChat Pay signature, which is an MD5 or HMAC-SHA256 over
        // the fields.
        pay.put("sign", Integer.toHexString((order.tid + nonce).hashCode()));
        pay.put("isSign", false);
        // Unsigned and without app_id, unlike a real Alipay order string.
        pay.put("params", "out_trade_no=" + order.tid + "&total_amount=" + plan[3] + "&subject=" + plan[1]);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tid", order.tid);
        data.put("params", pay);
        return ok(data);
    }

    private Map<String, Object> records(User user) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        List<Map<String, Object>> list = new ArrayList<>();
        Order renewing = null;
        for (Order order : orders.values()) {
            if (order.user != user) {
                continue;
            }
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("orderid", order.tid);
            record.put("balance", order.plan[3]);
            record.put("remarks", order.plan[1] + (order.paid ? "" : "（未支付）"));
            record.put("createtime", format.format(new Date(order.createTime)));
            list.add(record);
            if (order.paid) {
                renewing = order;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        if (renewing != null && !user.autoRenewCancelled) {
            Map<String, Object> agreement = new LinkedHashMap<>();
            agreement.put("nextDay", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(user.expireTime)));
            agreement.put("payChannel", renewing.payChannel);
            agreement.put("topText", renewing.plan[1] + "自动续费");
            agreement.put("balance", String.valueOf(renewing.plan[3]));
            data.put("agreement", agreement);
        }
        return data;
    }
}
