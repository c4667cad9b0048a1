/*
 * Stand-in for the dealer back end: a JDK HttpServer that the app reaches through the JVM proxy
 * settings (http.proxyHost/http.proxyPort), so it routes on path + query and ignores the host.
 * Data is kept in memory, made from stubs/server/seed.json (or -Dstub.seed=<file>); every answer is
 * computed from the request and that data. Texts a real server would send to a phone are printed
 * and served at /stub/last-sms?phone=<phone>; /stub/new-lead?mobile=<seller phone> adds a new lead.
 *
 * Dealer API  .../dealerdp_index.php?r=inner/DealerApp/<Action>/<key>/<value>/...  (any case)
 *   Login, SmsLogin (uname, password)   {status 1, msg, saleName, saleAdd, uid} | {status 0 bad pwd/code,
 *                                       2 unbound, 3 code expired, msg}
 *   GetSmsPwd, ResetPassWord (uname)    {status 1|2 (0 for reset) unbound, msg}
 *   ModifyPw (uid, oldPassword, newPassword), UpdateOrderAppStatus (id, uid),
 *   ReplyQuestion (uid, qid, content: 1 ok, 2 answered, 0 unknown)          {status, msg}
 *   OrderList (type 0 drive|1 inquiry, handled, offset, limit, uid)
 *       [{id, carName, customaddr, customName, submitTime, tel, msg, gender 1 male|0 female, expired}]
 *   QuestionList (handled, offset, limit, uid)  {total, list: [{id, customName, saleAddr, submitTime,
 *                                       carName, msg, content, saleName, saleTime}]}
 *   .../version/android_sc.php          {ver, url, showumeng, versionCode, updateContent}
 * Lead API  POST form to .../app/index.php/v2/<endpoint>; reply {code: "0"|error, msg, data}
 *   sms/send (mobile)                   {}             refused: 20001 not a mobile, 20002 no account
 *   user/login (mobile, code)           {token, mname, coname, mobile}   20003 wrong, 20004 expired code
 *   user/logout (token)                 {}             the token no longer signs in
 *   version (token may be "", versionCode)  {update "1"|"0", isforce "1"|"0", ver, url, content}
 *   club/list (token, page, status, tag, lastdate)  {list: [Club], tag: [T], status: [T], totalPage,
 *             newItem, lastdate, flag "1" unread notice, isAlert "1"|"0", noticeItem: Notice}
 *       Club {id, name, sex, pdate, modelname, type, city, iscontact "1"|"0", tel: protected mobile}
 *       T {id, name}, first {"id": "", "name": "全部"} = no filter
 *   club/detail (token, id)             {customer_name, customer_mobile (protected), customer_sex,
 *             order_type, order_modelname, order_location, order_date, track_status, track_way,
 *             track_remark, tag_desire, track_record: ["yyyy-MM-dd HH:mm:ss"...],
 *             order_how: {target "1" trade-in, targetname, modelname, mileage, platetime}}
 *   club/tags (token)                   [T]
 *   club/call, club/contact (token, id, way "1" phone|"2" sms)  {}   marks contacted, adds a record
 *   club/edit (token, id, desire: tag id, remark)  {}
 *   notice/list (token, page)           {list: [Notice], totalpage, page}
 *       Notice {id, title, content, sdate, accessory "1"|"0", isread "1"|"0"}
 *   notice/read (token, id), feedback (token, content)  {}
 *   help/list (token)                   [{id, title, link}]   (link serves an HTML page)
 *   sell/hotsell/token/<t>, sell/history/token/<t>  HTML pages of the seller's leads
 *   Any call but sms/send, user/login, version (empty token) with an unknown token: code "10001".
 * Protected mobile: Base64(AES/CBC/PKCS5Padding(mobile)), key "dorrorelsc_key16", IV "dorrorelsc_iv_16".
 */
package stubserver;


import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer implements HttpHandler {

    private static final String MOBILE = "1[3-9]\\d{9}";
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final int PAGE = 10;

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, String> tokens = new HashMap<>();    // token -> phone
    private final Map<String, String> codes = new HashMap<>();     // phone -> last code
    private final Map<String, Long> codeTimes = new HashMap<>();   // phone -> when it was sent
    private final Map<String, String[]> texts = new HashMap<>();   // phone -> {text, code}
    private final Random random = new Random();
    private int nextId = 1000;
    /** How long an SMS code logs in; tests may shorten it. */
    public long codeLifetimeMs;

    private StubServer(int port) throws IOException {
        String seed = System.getProperty("stub.seed", "stubs/server/seed.json");
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seed)), UTF_8)).getAsJsonObject();
        codeLifetimeMs = data.get("codeMinutes").getAsLong() * 60000L;
        expand();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The live data (sellers, orders, questions, leads, notices, feedback, versions). */
    public JsonObject data() {
        return data;
    }

    /** The last text sent to a phone: {text, code}, or null. */
    public synchronized String[] lastSms(String phone) {
        return texts.get(phone);
    }

    // ---- data made from the seed ----

    private void expand() {
        JsonObject per = data.getAsJsonObject("perSeller");
        JsonArray orders = new JsonArray(), questions = new JsonArray(), leads = new JsonArray(), notices = new JsonArray();
        long now = System.currentTimeMillis(), hour = 3600000L;
        for (JsonElement e : data.getAsJsonArray("sellers")) {
            JsonObject s = e.getAsJsonObject();
            for (int t = 0; t < 2; t++) {
                for (int i = 0; i < per.get("orders").getAsInt(); i++) {
                    int n = nextId++;
                    JsonObject o = obj("id", "" + n, "uid", str(s, "uid"), "type", "" + t, "carName", pick("cars", n),
                            "customaddr", pick("cities", n), "customName", pick("customers", n),
                            "submitTime", time(now - i * 2 * hour, "yyyy-MM-dd HH:mm"), "tel", String.format("137%08d", n),
                            "msg", pick("asks", n));
                    o.addProperty("gender", n % 2 == 0 ? 1 : 0);
                    o.addProperty("expired", i % 5 == 4 ? 1 : 0);
                    o.addProperty("handled", i % 2);
                    orders.add(o);
                }
            }
            for (int i = 0; i < per.get("questions").getAsInt(); i++) {
                int n = nextId++;
                JsonObject q = obj("id", "" + n, "uid", str(s, "uid"), "customName", pick("customers", n),
                        "saleAddr", str(s, "saleAdd"), "submitTime", time(now - i * 3 * hour, "yyyy-MM-dd HH:mm"),
                        "carName", pick("cars", n), "msg", pick("asks", n), "content", "", "saleName", "", "saleTime", "");
                q.addProperty("handled", i % 2);
                if (i % 2 == 1) {
                    answer(q, data.get("answer").getAsString(), s, now - i * 3 * hour + hour);
                }
                questions.add(q);
            }
            for (int i = 0; i < per.get("leads").getAsInt(); i++) {
                JsonObject l = newLead(str(s, "phone"), now - i * 3 * hour);
                if (i % 3 == 0) {
                    contact(l, "1", now - i * hour);
                }
                JsonArray tags = data.getAsJsonArray("tags");
                l.addProperty("tag", i % 5 == 0 ? "" : str(tags.get(1 + i % (tags.size() - 1)).getAsJsonObject(), "id"));
                leads.add(l);
            }
        }
        JsonArray seeds = data.getAsJsonArray("notices");
        for (int i = 0; i < data.get("noticeCount").getAsInt(); i++) {
            JsonObject t = seeds.get(i % seeds.size()).getAsJsonObject();
            notices.add(obj("id", "" + nextId++, "title", str(t, "title") + (i < seeds.size() ? "" : "(" + (i / seeds.size() + 1) + ")"),
                    "content", str(t, "content"), "sdate", time(now - i * 24 * hour, "yyyy-MM-dd"),
                    "accessory", str(t, "accessory"), "alert", i < seeds.size() ? str(t, "alert") : "0"));
            notices.get(i).getAsJsonObject().add("readers", new JsonArray());
        }
        data.add("orders", orders);
        data.add("questions", questions);
        data.add("leads", leads);
        data.add("notices", notices);
        data.add("feedback", new JsonArray());
    }

    private JsonObject newLead(String phone, long when) {
        int n = nextId++;
        int how = n % 3;
        JsonObject l = obj("id", "" + n, "phone", phone, "name", pick("customers", n), "mobile", String.format("186%08d", n),
                "pdate", time(when, TIME), "modelname", pick("cars", n), "type", pick("types", n), "city", pick("cities", n),
                "iscontact", "0", "tag", "", "remark", "", "way", "", "how", "" + how);
        l.addProperty("sex", n % 2 == 0 ? "男" : "女");
        l.add("records", new JsonArray());
        return l;
    }

    private void answer(JsonObject q, String content, JsonObject seller, long when) {
        q.addProperty("content", content);
        q.addProperty("saleName", str(seller, "saleName"));
        q.addProperty("saleTime", time(when, "yyyy-MM-dd HH:mm"));
        q.addProperty("handled", 1);
    }

    private void contact(JsonObject lead, String way, long when) {
        lead.addProperty("iscontact", "1");
        lead.addProperty("way", "2".equals(way) ? "短信" : "电话");
        JsonArray records = new JsonArray();
        records.add(time(when, TIME));
        records.addAll(lead.getAsJsonArray("records"));
        lead.add("records", records);
    }

    // ---- HTTP ----

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
        String type = "application/json", reply;
        int code = 200;
        try {
            Map<String, String> p = form(query);
            p.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            if (path.endsWith("/dealerdp_index.php")) {
                reply = dealer(p.get("r-raw")).toString();
            } else if (path.endsWith("/android_sc.php")) {
                reply = data.get("version").toString();
            } else if (path.startsWith("/stub/last-sms")) {
                String[] t = texts.get(p.getOrDefault("phone", ""));
                reply = t == null ? "{}" : obj("phone", p.get("phone"), "text", t[0], "code", t[1]).toString();
            } else if (path.startsWith("/stub/new-lead")) {
                reply = addLead(p.getOrDefault("mobile", "")).toString();
            } else if (path.contains("/v2/sell/") || path.contains("/app/help/")) {
                type = "text/html";
                reply = page(path);
            } else if (path.contains("/v2/")) {
                reply = lead(path.substring(path.indexOf("/v2/") + 4), p).toString();
            } else {
                code = 404;
                reply = "{}";
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            reply = obj("error", String.valueOf(e)).toString();
        }
        byte[] bytes = reply.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** Form or query pairs, decoded; "r" also kept raw as "r-raw" (the dealer URLs are not encoded). */
    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
                if (pair.startsWith("r=")) {
                    m.put("r-raw", pair.substring(2));
                }
            }
        }
        return m;
    }

    // ---- dealer API ----

    private JsonElement dealer(String r) {
        String[] s = (r == null ? "" : r).split("/", -1);
        Map<String, String> k = new HashMap<>();
        for (int i = 3; i + 1 < s.length; i += 2) {
            k.put(s[i].toLowerCase(), s[i + 1]);
        }
        String phone = k.getOrDefault("uname", "");
        JsonObject seller = k.containsKey("uname") ? find("sellers", "phone", phone) : find("sellers", "uid", k.get("uid"));
        switch (s.length > 2 ? s[2].toLowerCase() : "") {
            case "login":
                if (seller == null) return status(2, "该手机号未绑定销售顾问");
                return str(seller, "password").equals(k.get("password")) ? user(seller) : status(0, "密码错误");
            case "getsmspwd":
                if (seller == null) return status(2, "该手机号未绑定销售顾问");
                sendCode(phone);
                return status(1, "验证码已发送");
            case "smslogin":
                if (seller == null) return status(2, "该手机号未绑定销售顾问");
                if (!k.getOrDefault("password", "").equals(codes.get(phone))) return status(0, "验证码错误");
                if (codeExpired(phone)) return status(3, "验证码已失效");
                return user(seller);
            case "resetpassword":
                if (seller == null) return status(0, "该手机号未绑定销售顾问");
                String pwd = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
                seller.addProperty("password", pwd);
                sms(phone, "您的临时密码为" + pwd + "，请登录后修改密码。", pwd);
                return status(1, "临时密码已发送");
            case "modifypw":
                String old = k.getOrDefault("oldpassword", ""), pw = k.getOrDefault("newpassword", "");
                if (seller == null || pw.isEmpty()) return status(0, "修改失败");
                if (!old.equals(str(seller, "password")) && !old.equals(codes.get(str(seller, "phone")))) return status(0, "原密码错误");
                seller.addProperty("password", pw);
                return status(1, "密码修改成功");
            case "orderlist":
                JsonArray list = new JsonArray();
                for (JsonObject o : page(filter("orders", o -> str(o, "uid").equals(k.get("uid")) && str(o, "type").equals(k.get("type"))
                        && str(o, "handled").equals(k.get("handled"))), k)) {
                    list.add(pick(o, "id", "carName", "customaddr", "customName", "submitTime", "tel", "msg", "gender", "expired"));
                }
                return list;
            case "updateorderappstatus":
                JsonObject order = find("orders", "id", k.get("id"));
                if (order == null || !str(order, "uid").equals(k.get("uid"))) return status(0, "订单不存在");
                order.addProperty("handled", 1);
                return status(1, "处理成功");
            case "questionlist":
                List<JsonObject> qs = filter("questions", q -> str(q, "uid").equals(k.get("uid")) && str(q, "handled").equals(k.get("handled")));
                String by = "1".equals(k.get("handled")) ? "saleTime" : "submitTime";
                qs.sort((a, b) -> str(b, by).compareTo(str(a, by)));
                JsonArray ql = new JsonArray();
                for (JsonObject q : page(qs, k)) {
                    ql.add(pick(q, "id", "customName", "saleAddr", "submitTime", "carName", "msg", "content", "saleName", "saleTime"));
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("total", qs.size());
                reply.add("list", ql);
                return reply;
            case "replyquestion":
                JsonObject q = find("questions", "id", k.get("qid"));
                if (q == null || seller == null || !str(q, "uid").equals(str(seller, "uid"))) return status(0, "问题不存在");
                if ("1".equals(str(q, "handled"))) return status(2, "该问题已回答");
                answer(q, URLDecoder.decode(k.getOrDefault("content", ""), UTF_8), seller, System.currentTimeMillis());
                return status(1, "回答成功");
            default:
                return status(0, "未知接口");
        }
    }

    private static List<JsonObject> page(List<JsonObject> all, Map<String, String> k) {
        int from = Math.min(all.size(), Math.max(0, num(k.get("offset"), 0)));
        return all.subList(from, Math.min(all.size(), from + Math.max(0, num(k.get("limit"), 20))));
    }

    private JsonObject user(JsonObject seller) {
        JsonObject o = status(1, "登录成功");
        o.add("saleName", seller.get("saleName"));
        o.add("saleAdd", seller.get("saleAdd"));
        o.add("uid", seller.get("uid"));
        return o;
    }

    private static JsonObject status(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    // ---- SMS ----

    private void sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        codeTimes.put(phone, System.currentTimeMillis());
        sms(phone, "您的验证码为" + code + "，" + codeLifetimeMs / 60000 + "分钟内有效。", code);
    }

    private boolean codeExpired(String phone) {
        return System.currentTimeMillis() - codeTimes.get(phone) > codeLifetimeMs;
    }

    private void sms(String phone, String text, String code) {
        texts.put(phone, new String[]{text, code});
        System.out.println("[stub sms] " + phone + ": " + text);
    }

    // ---- lead API ----

    private JsonObject lead(String ep, Map<String, String> p) throws Exception {
        String mobile = p.getOrDefault("mobile", ""), token = p.getOrDefault("token", "");
        if (ep.equals("sms/send") || ep.equals("user/login")) {
            if (!mobile.matches(MOBILE)) return fail("20001", "请输入正确的手机号");
            JsonObject seller = find("sellers", "phone", mobile);
            if (seller == null) return fail("20002", "该手机号未开通账号");
            if (ep.equals("sms/send")) {
                sendCode(mobile);
                return ok(new JsonObject());
            }
            if (!p.getOrDefault("code", "").equals(codes.get(mobile))) return fail("20003", "验证码错误");
            if (codeExpired(mobile)) return fail("20004", "验证码已过期，请重新获取");
            tokens.values().remove(mobile);
            String t = UUID.randomUUID().toString().replace("-", "");
            tokens.put(t, mobile);
            return ok(obj("token", t, "mname", str(seller, "saleName"), "coname", str(seller, "coname"), "mobile", mobile));
        }
        String phone = tokens.get(token);
        if (phone == null && !(ep.equals("version") && token.isEmpty())) return fail("10001", "您的账号已在其他设备登录，请重新登录");
        JsonObject l = find("leads", "id", p.get("id"));
        if (ep.startsWith("club/") && !ep.equals("club/list") && !ep.equals("club/tags") && (l == null || !str(l, "phone").equals(phone))) {
            return fail("20005", "线索不存在");
        }
        switch (ep) {
            case "user/logout":
                tokens.remove(token);
                return ok(new JsonObject());
            case "version":
                JsonObject v = data.getAsJsonObject("leadVersion");
                int mine = num(p.get("versionCode"), 0);
                return ok(obj("update", mine < v.get("versionCode").getAsInt() ? "1" : "0", "isforce", mine < v.get("forceBelow").getAsInt() ? "1" : "0",
                        "ver", str(v, "ver"), "url", str(v, "url"), "content", str(v, "content")));
            case "club/list":
                return ok(clubList(phone, p));
            case "club/detail":
                return ok(detail(l));
            case "club/tags":
                return ok(data.get("tags"));
            case "club/call":
            case "club/contact":
                contact(l, p.get("way"), System.currentTimeMillis());
                return ok(new JsonObject());
            case "club/edit":
                String desire = p.getOrDefault("desire", "");
                if (name("tags", desire) == null) return fail("20006", "购买意向不存在");
                l.addProperty("tag", desire);
                l.addProperty("remark", p.getOrDefault("remark", ""));
                return ok(new JsonObject());
            case "notice/list":
                List<JsonObject> all = filter("notices", n -> true);
                int pg = Math.max(1, num(p.get("page"), 1));
                JsonArray list = new JsonArray();
                for (JsonObject n : all.subList(Math.min(all.size(), (pg - 1) * PAGE), Math.min(all.size(), pg * PAGE))) {
                    list.add(notice(n, phone));
                }
                JsonObject r = new JsonObject();
                r.add("list", list);
                r.addProperty("totalpage", (all.size() + PAGE - 1) / PAGE);
                r.addProperty("page", pg);
                return ok(r);
            case "notice/read":
                JsonObject n = find("notices", "id", p.get("id"));
                if (n == null) return fail("20007", "通知不存在");
                if (!n.getAsJsonArray("readers").contains(new JsonPrimitive(phone))) {
                    n.getAsJsonArray("readers").add(phone);
                }
                return ok(new JsonObject());
            case "feedback":
                if (p.getOrDefault("content", "").trim().isEmpty()) return fail("20008", "意见反馈不能为空");
                data.getAsJsonArray("feedback").add(obj("mobile", phone, "content", p.get("content"), "time", time(System.currentTimeMillis(), TIME)));
                return ok(new JsonObject());
            case "help/list":
                JsonArray help = new JsonArray();
                JsonArray seeds = data.getAsJsonArray("help");
                for (int i = 0; i < seeds.size(); i++) {
                    help.add(obj("id", "" + (i + 1), "title", str(seeds.get(i).getAsJsonObject(), "title"),
                            "link", "http://dealer-api.example/app/help/" + (i + 1) + ".html"));
                }
                return ok(help);
            default:
                return fail("404", "未知接口");
        }
    }

    private JsonObject clubList(String phone, Map<String, String> p) throws Exception {
        String status = p.getOrDefault("status", ""), tag = p.getOrDefault("tag", ""), since = p.getOrDefault("lastdate", "");
        List<JsonObject> mine = filter("leads", l -> str(l, "phone").equals(phone));
        mine.sort((a, b) -> str(b, "pdate").compareTo(str(a, "pdate")));
        String last = mine.isEmpty() ? "" : str(mine.get(0), "pdate");
        mine.removeIf(l -> !status.isEmpty() && !status.equals("1".equals(str(l, "iscontact")) ? "2" : "1")
                || !tag.isEmpty() && !tag.equals(str(l, "tag")));
        int page = Math.max(1, num(p.get("page"), 1)), fresh = 0;
        for (JsonObject l : mine) {
            fresh += !since.isEmpty() && str(l, "pdate").compareTo(since) > 0 ? 1 : 0;
        }
        JsonArray list = new JsonArray();
        for (JsonObject l : mine.subList(Math.min(mine.size(), (page - 1) * PAGE), Math.min(mine.size(), page * PAGE))) {
            JsonObject c = pick(l, "id", "name", "sex", "pdate", "modelname", "type", "city", "iscontact");
            c.addProperty("tel", protect(str(l, "mobile")));
            list.add(c);
        }
        JsonObject alert = null;
        boolean unread = false;
        for (JsonObject n : filter("notices", n -> true)) {
            boolean read = "1".equals(str(notice(n, phone), "isread"));
            unread |= !read;
            if (alert == null && !read && "1".equals(str(n, "alert"))) {
                alert = notice(n, phone);
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        r.add("tag", data.get("tags"));
        r.add("status", data.get("statuses"));
        r.addProperty("totalPage", (mine.size() + PAGE - 1) / PAGE);
        r.addProperty("newItem", fresh);
        r.addProperty("lastdate", last);
        r.addProperty("flag", unread ? "1" : "0");
        r.addProperty("isAlert", alert != null ? "1" : "0");
        if (alert != null) {
            r.add("noticeItem", alert);
        }
        return r;
    }

    private JsonObject detail(JsonObject l) throws Exception {
        JsonObject d = obj("customer_name", str(l, "name"), "customer_mobile", protect(str(l, "mobile")), "customer_sex", str(l, "sex"),
                "order_type", str(l, "type"), "order_modelname", str(l, "modelname"), "order_location", str(l, "city"),
                "order_date", str(l, "pdate"), "track_status", name("statuses", "1".equals(str(l, "iscontact")) ? "2" : "1"),
                "track_way", str(l, "way"), "track_remark", str(l, "remark"), "tag_desire", str(l, "tag").isEmpty() ? "" : name("tags", str(l, "tag")));
        d.add("track_record", l.get("records"));
        int how = num(str(l, "how"), 0), n = num(str(l, "id"), 0) % 9 + 1;
        boolean trade = how == 2;
        d.add("order_how", obj("target", trade ? "1" : "0", "targetname", pick("hows", how), "modelname", trade ? pick("cars", n) : "",
                "mileage", trade ? n + "万公里" : "", "platetime", trade ? "2016-0" + n : ""));
        return d;
    }

    private JsonObject notice(JsonObject n, String phone) {
        JsonObject o = pick(n, "id", "title", "content", "sdate", "accessory");
        o.addProperty("isread", n.getAsJsonArray("readers").contains(new JsonPrimitive(phone)) ? "1" : "0");
        return o;
    }

    private JsonObject addLead(String phone) {
        if (find("sellers", "phone", phone) == null) return fail("20002", "该手机号未开通账号");
        String last = "";
        for (JsonObject l : filter("leads", l -> str(l, "phone").equals(phone))) {
            last = str(l, "pdate").compareTo(last) > 0 ? str(l, "pdate") : last;
        }
        long when = System.currentTimeMillis();
        while (time(when, TIME).compareTo(last) <= 0) {
            when += 1000;
        }
        JsonObject l = newLead(phone, when);
        data.getAsJsonArray("leads").add(l);
        return ok(pick(l, "id", "name", "pdate"));
    }

    private String page(String path) {
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        if (path.contains("/app/help/")) {
            int i = num(path.replaceAll(".*/help/(\\d+).*", "$1"), 0) - 1;
            JsonArray help = data.getAsJsonArray("help");
            JsonObject h = i >= 0 && i < help.size() ? help.get(i).getAsJsonObject() : obj("title", "帮助", "content", "没有这篇帮助");
            b.append("<h3>").append(str(h, "title")).append("</h3><p>").append(str(h, "content")).append("</p>");
        } else {
            String phone = tokens.get(path.substring(path.lastIndexOf('/') + 1));
            boolean hot = path.contains("/hotsell/");
            b.append("<h3>").append(phone == null ? "登录已失效，请重新登录" : hot ? "热销车型" : "跟进历史").append("</h3>");
            Map<String, Integer> count = new HashMap<>();
            for (JsonObject l : filter("leads", l -> str(l, "phone").equals(phone))) {
                if (hot) {
                    count.merge(str(l, "modelname"), 1, Integer::sum);
                } else if ("1".equals(str(l, "iscontact"))) {
                    b.append("<p>").append(str(l, "name")).append(" ").append(str(l, "modelname")).append(" ")
                            .append(l.getAsJsonArray("records").get(0).getAsString()).append(" ").append(str(l, "way")).append("</p>");
                }
            }
            count.forEach((car, c) -> b.append("<p>").append(car).append("：").append(c).append("条线索</p>"));
        }
        return b.append("</body></html>").toString();
    }

    private static String protect(String mobile) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("dorrorelsc_key16".getBytes(UTF_8), "AES"),
                new IvParameterSpec("dorrorelsc_iv_16".getBytes(UTF_8)));
        return Base64.getEncoder().encodeToString(c.doFinal(mobile.getBytes(UTF_8)));
    }

    private static JsonObject ok(JsonElement d) {
        JsonObject o = obj("code", "0", "msg", "成功");
        o.add("data", d);
        return o;
    }

    private static JsonObject fail(String code, String msg) {
        JsonObject o = obj("code", code, "msg", msg);
        o.add("data", new JsonObject());
        return o;
    }

    // ---- small helpers ----

    private List<JsonObject> filter(String list, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (test.test(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private JsonObject find(String list, String key, String value) {
        List<JsonObject> found = filter(list, o -> value != null && value.equals(str(o, key)));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The name of the tag or status with that id. */
    private String name(String list, String id) {
        JsonObject o = find(list, "id", id);
        return o == null ? null : str(o, "name");
    }

    private String pick(String list, int n) {
        JsonArray a = data.getAsJsonArray(list);
        return a.get(n % a.size()).getAsString();
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (from.has(k)) {
                o.add(k, from.get(k));
            }
        }
        return o;
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String time(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
