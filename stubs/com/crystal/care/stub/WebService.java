/*
 * Stand-in for the factory's web service (stubs/, not part of the app): a small working replacement
 * that serves, on 127.0.0.1 at the port of R.string.Sys_Domain, the paths under /webservice/ that the
 * app requests. Every answer is computed from stubs/webservice.json, which each start reads anew,
 * and from the request; the data is kept in memory and changed by the requests. It reads Code_G the
 * way the app builds it and checks its MD5 parts. There is no SMS here: activation codes are printed.
 */
package com.crystal.care.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService {
    public static final int PORT = 18765;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/webservice/";
    private static final int PAGE_SIZE = 8;
    private static final String[] CATEGORY = {"", "News", "Training", "Announcement", "Survey", "Recruitment"};

    /** The service's state: the data file plus what requests added (History, Logouts, Feedback). */
    public final JSONObject data;
    private final HttpServer server;
    private final Random random = new Random();

    private WebService() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/webservice.json")), StandardCharsets.UTF_8));
        data.put("History", new JSONArray()).put("Logouts", new JSONArray()).put("Feedback", new JSONArray());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/webservice/", this::handle);
        server.start();
    }

    public static WebService start() throws IOException, JSONException {
        return new WebService();
    }

    public void stop() {
        server.stop(0);
    }

    /** A Code_G whose MD5 parts do not match. */
    static class Denied extends RuntimeException {
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/webservice/".length());
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (name.startsWith("img/")) {
                type = "image/png";
                body = Files.readAllBytes(Paths.get("stubs/placeholder.png"));
            } else if (name.startsWith("webview_")) {
                type = "text/html; charset=utf-8";
                String form = ex.getRequestMethod().equals("POST")
                        ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : null;
                int lg = name.lastIndexOf('_');
                body = page(name.substring(0, lg), name.substring(lg + 1, name.length() - 4), q.get("Code_G"), form).getBytes(StandardCharsets.UTF_8);
            } else {
                Object answer = answer(name.replace(".php", ""), q.get("Code_G"));
                if (answer == null) {
                    status = 404;
                    answer = "";
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | RuntimeException e) {
            status = e instanceof Denied ? 403 : 500;
            body = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private Object answer(String name, String code) throws JSONException {
        switch (name) {
            case "Json_Get_SystemInfor": {
                JSONObject infor = data.getJSONObject("SYS_Infor");
                JSONObject row = new JSONObject().put("Ver_Name", infor.get("Ver_Name"))
                        .put("DB_Ver", infor.get("DB_Ver")).put("Ver_No", infor.get("Ver_No"));
                return new JSONObject().put("SYS_Infor", new JSONArray().put(row));
            }
            case "Json_Get_BasicInfor":
                return basicInfor();
            case "Login": {
                String[] f = fields(code); // LoginID, password MD5, device, factory, LG, MAC, "Android"
                JSONObject login = login(f[0]);
                if (login == null || !login.getString("Password").equals(f[1])) {
                    return rows(new JSONObject().put("Status", "NG"));
                }
                JSONObject row = copy(login, "LoginID", "FullName", "Phone_Num", "Public_User");
                if (!login.getBoolean("Active")) {
                    return rows(row.put("Status", "Inactive"));
                }
                data.getJSONArray("History").put(new JSONObject().put("LoginID", f[0]).put("Device", f[2])
                        .put("FactoryID", f[3]).put("Time", new java.util.Date().toString()));
                return rows(row.put("Status", "OK"));
            }
            case "Get_Active_Code": {
                String[] f = fields(code); // phone, LoginID, LG, device, MAC, factory
                JSONObject login = login(f[1]);
                if (login == null || !login.getString("Phone_Num").equals(f[0])) {
                    return new JSONArray();
                }
                String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
                StringBuilder active = new StringBuilder();
                while (active.length() < 6) {
                    active.append(letters.charAt(random.nextInt(letters.length())));
                }
                login.put("Active_Code", active.toString());
                System.out.println("Get_Active_Code.php: the code for " + f[1] + " is " + active);
                String phone = f[0];
                return rows(new JSONObject().put("Phone_Num", phone.substring(0, 2) + "******" + phone.substring(phone.length() - 3)));
            }
            case "Active_User": {
                String[] f = fields(code); // code, LoginID, LG, device, MAC, factory
                JSONObject login = login(f[1]);
                if (login == null || !f[0].equals(login.optString("Active_Code"))) {
                    return rows(new JSONObject().put("Status", "NG"));
                }
                login.put("Active", true);
                return rows(copy(login, "LoginID", "Password", "FullName").put("Status", "OK").put("Active_Code", f[0]));
            }
            case "ChangePassword": {
                String[] f = secretFields(code); // old password or code, new MD5, LoginID, device, factory, LG, MAC
                JSONObject login = login(f[2]);
                if (login == null || !(md5(f[0]).equals(login.getString("Password")) || f[0].equals(login.optString("Active_Code")))) {
                    return rows(new JSONObject().put("Phone_Num", "NG"));
                }
                login.put("Password", f[1]).remove("Active_Code");
                return rows(copy(login, "LoginID", "Phone_Num"));
            }
            case "ChangePhone": {
                String[] f = secretFields(code); // new phone, password MD5, LoginID, device, factory, LG, MAC, old phone
                JSONObject login = login(f[2]);
                if (login == null || !login.getString("Password").equals(f[1]) || !login.getString("Phone_Num").equals(f[7])) {
                    return rows(new JSONObject().put("Phone_Num", "NG"));
                }
                login.put("Phone_Num", f[0]);
                return rows(copy(login, "LoginID", "Phone_Num"));
            }
            case "LogOut": {
                String[] f = fields(code); // "Emp_no", "pass", device, ...
                data.getJSONArray("Logouts").put(f[2]);
                return new JSONArray();
            }
            case "UnRead_Summary": {
                String[] f = fields(code); // LoginID, factory, "Android"
                int[] unread = new int[CATEGORY.length];
                JSONArray items = data.getJSONArray("Items");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (!isRead(f[0], item.getString("ID"))) {
                        unread[item.getInt("feature")]++;
                    }
                }
                int badge = 0;
                for (JSONObject n : notifications(f[0])) {
                    badge += n.getBoolean("Read") ? 0 : 1;
                }
                JSONObject row = new JSONObject().put("TT_badge", "" + badge)
                        .put("Android_v", data.getJSONObject("SYS_Infor").getString("Android_v"));
                for (int k = 1; k < CATEGORY.length; k++) {
                    row.put(CATEGORY[k] + "_N", "" + unread[k]);
                }
                return rows(row);
            }
            case "feature_homepage": {
                String[] f = fields(code); // feature, LoginID, factory, Public_User, Page_N
                boolean guest = f[3].equals("G");
                List<JSONObject> shown = new ArrayList<>();
                JSONArray items = data.getJSONArray("Items");
                for (int i = items.length() - 1; i >= 0; i--) {
                    JSONObject item = items.getJSONObject(i);
                    String feature = item.getString("feature");
                    if ((f[0].equals("0") || f[0].equals(feature)) && (!guest || feature.equals("1") || feature.equals("5"))) {
                        shown.add(item);
                    }
                }
                JSONArray page = new JSONArray();
                for (JSONObject item : page(shown, f[4])) {
                    page.put(new JSONObject().put("ID", item.get("ID")).put("feature", item.get("feature"))
                            .put("News_Category", CATEGORY[item.getInt("feature")]).put("News_Title", item.get("Title"))
                            .put("News_Author", item.get("Author")).put("Read_N", isRead(f[1], item.getString("ID")) ? "1" : "0")
                            .put("News_img", BASE + "img/item" + item.get("ID") + ".png"));
                }
                return new JSONObject().put("feature", page);
            }
            case "feature_NotificationList": {
                String[] f = fields(code); // feature, LoginID, factory, Public_User, Page_N, "Android"
                List<JSONObject> shown = new ArrayList<>();
                for (JSONObject n : notifications(f[1])) {
                    if (f[0].equals("0") || f[0].equals(n.getString("feature"))) {
                        shown.add(0, n);
                    }
                }
                JSONArray page = new JSONArray();
                for (JSONObject n : page(shown, f[4])) {
                    page.put(new JSONObject().put("Notification_ID", n.get("ID")).put("feature", n.get("feature"))
                            .put("News_Category", CATEGORY[n.getInt("feature")]).put("News_Title", n.get("Title"))
                            .put("Factory", f[2]).put("News_Body", n.get("Body")).put("MoreData", n.get("MoreData"))
                            .put("News_Author", item(n.getString("Item_ID")).get("Author"))
                            .put("Read_N", n.getBoolean("Read") ? "1" : "0")
                            .put("News_img", BASE + "img/item" + n.get("Item_ID") + ".png"));
                }
                return new JSONObject().put("feature", page);
            }
            case "feature_Get_Notification": {
                String[] f = fields(code); // LoginID, device, factory
                JSONArray out = new JSONArray();
                for (JSONObject n : notifications(f[0])) {
                    if (!n.getBoolean("Delivered")) {
                        out.put(new JSONObject().put("Title", n.get("Title")).put("ID", n.get("Item_ID")).put("feature", n.get("feature")));
                    }
                }
                return out;
            }
            case "feature_Get_Notification_Finished": {
                String[] f = fields(code); // LoginID, item ID, feature, device, factory
                for (JSONObject n : notifications(f[0])) {
                    if (n.getString("Item_ID").equals(f[1]) && n.getString("feature").equals(f[2])) {
                        n.put("Delivered", true);
                    }
                }
                return new JSONArray();
            }
            default:
                return null;
        }
    }

    private String page(String name, String lg, String code, String form) throws JSONException {
        String[] f = fields(code);
        StringBuilder html = new StringBuilder();
        switch (name) {
            case "webview_NewsDetail": // item ID, feature, LoginID, factory, factory, device, phone, MAC, "Android", Public_User
            case "webview_Survey": { // item ID, LoginID, factory, ...
                JSONObject item = item(f[0]);
                if (item == null) {
                    return html("Not found", "");
                }
                markRead(name.equals("webview_Survey") ? f[1] : f[2], item.getString("ID"));
                html.append("<p>").append(esc(item.getString("Author"))).append("</p><p>").append(esc(item.getString("Body")))
                        .append("</p><img src=\"").append(BASE).append("img/item").append(item.get("ID")).append(".png\">");
                if (name.equals("webview_Survey")) {
                    html.append("<form method=\"post\"><input name=\"Answer\"><button>OK</button></form>");
                }
                return html(item.getString("Title"), html.toString());
            }
            case "webview_Notification": { // notification ID, feature, LoginID, ...
                JSONObject n = notification(f[0]);
                if (n == null) {
                    return html("Not found", "");
                }
                n.put("Read", true);
                return html(n.getString("Title"), "<p>" + esc(n.getString("Body")) + "</p>");
            }
            case "webview_LoginHistory": // LoginID, phone, device, factory, MAC
                JSONArray history = data.getJSONArray("History");
                for (int i = 0; i < history.length(); i++) {
                    JSONObject h = history.getJSONObject(i);
                    if (h.getString("LoginID").equals(f[0])) {
                        html.append("<tr><td>").append(esc(h.getString("Time"))).append("</td><td>").append(esc(h.getString("Device")))
                                .append("</td><td>").append(esc(h.getString("FactoryID"))).append("</td></tr>");
                    }
                }
                return html(text("Menu_LoginHistory", lg), "<table>" + html + "</table>");
            case "webview_PaySlip_1step":
                return html(text("Menu_Payslip", lg), table(data.getJSONObject("PaySlips").optJSONArray(f[0])));
            case "webview_OtherAllowance_1step":
                return html(text("Menu_oas", lg), table(data.getJSONObject("OtherAllowances").optJSONArray(f[0])));
            case "webview_Feedback":
                if (form != null) {
                    String sent = query(form).getOrDefault("Feedback", "");
                    data.getJSONArray("Feedback").put(new JSONObject().put("LoginID", f[0]).put("Text", sent));
                    html.append("<p>").append(esc(sent)).append("</p>");
                }
                return html(text("Menu_Feedback", lg), html + "<form method=\"post\"><textarea name=\"Feedback\"></textarea><button>OK</button></form>");
            default:
                return html("Not found", "");
        }
    }

    private JSONObject basicInfor() throws JSONException {
        JSONArray values = new JSONArray().put(new JSONObject().put("NameID", "AppName").put("txt_Values", data.getString("AppName")));
        JSONObject texts = data.getJSONObject("Texts");
        for (java.util.Iterator<String> keys = texts.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject byLanguage = texts.getJSONObject(key);
            for (java.util.Iterator<String> lgs = byLanguage.keys(); lgs.hasNext(); ) {
                String lg = lgs.next();
                values.put(new JSONObject().put("NameID", key + "_" + lg).put("txt_Values", byLanguage.getString(lg)));
            }
        }
        JSONArray factories = new JSONArray();
        JSONArray list = data.getJSONArray("FactoryList");
        for (int i = 0; i < list.length(); i++) {
            JSONObject fac = list.getJSONObject(i);
            factories.put(copy(fac, "ID", "FactoryID", "LC_Name", "EN_Name", "Act").put("LC_Logo", BASE + fac.getString("Logo"))
                    .put("EN_Logo", BASE + fac.getString("Logo")).put("Avatar", BASE + fac.getString("Avatar")).put("Domain", BASE));
        }
        return new JSONObject().put("SYS_CurrentValues", values).put("FactoryList", factories)
                .put("SYS_Language", data.getJSONArray("SYS_Language"));
    }

    /**
     * Code_G as most requests build it: md5(FacCode) + value + md5(value) + md5(random), then
     * "_"-joined fields. Returns the value followed by the fields.
     */
    private String[] fields(String code) {
        if (code == null || !code.startsWith(md5(data.optString("FacCode")))) {
            throw new Denied();
        }
        String rest = code.substring(32);
        for (int at = 0; at + 64 <= rest.length(); at++) { // the value may hold "_" (LogOut's "Emp_no")
            String value = rest.substring(0, at);
            if (md5(value).equals(rest.substring(at, at + 32))) {
                String tail = rest.substring(at + 64);
                String[] parts = (tail.startsWith("_") ? "x" + tail : "x").split("_", -1);
                parts[0] = value;
                return parts;
            }
        }
        throw new Denied();
    }

    /**
     * Code_G of ChangePassword and ChangePhone: md5(random) + md5(FacCode) + secret + md5(secret) +
     * md5(other) + "_" + LoginID + md5(random), then "_"-joined fields. Returns secret, other,
     * LoginID, then the fields.
     */
    private String[] secretFields(String code) {
        if (code == null || code.length() < 64 || !code.substring(32, 64).equals(md5(data.optString("FacCode")))) {
            throw new Denied();
        }
        String[] parts = code.substring(64).split("_", -1);
        String head = parts[0];
        String who = parts.length > 1 ? parts[1] : "";
        if (head.length() < 64 || !who.endsWith(code.substring(0, 32))) {
            throw new Denied();
        }
        String secret = head.substring(0, head.length() - 64);
        if (!md5(secret).equals(head.substring(secret.length(), secret.length() + 32))) {
            throw new Denied();
        }
        List<String> out = new ArrayList<>(Arrays.asList(secret, head.substring(head.length() - 32), who.substring(0, who.length() - 32)));
        out.addAll(Arrays.asList(parts).subList(2, parts.length));
        return out.toArray(new String[0]);
    }

    public JSONObject login(String loginID) {
        return find("Logins", "LoginID", loginID);
    }

    public JSONObject notification(String id) {
        return find("Notifications", "ID", id);
    }

    /** An item by its ID, or the item of the notification with that ID. */
    private JSONObject item(String id) {
        JSONObject item = find("Items", "ID", id);
        JSONObject n = item == null ? notification(id) : null;
        return n == null ? item : find("Items", "ID", n.optString("Item_ID"));
    }

    private JSONObject find(String table, String key, String value) {
        JSONArray rows = data.optJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i).optString(key).equals(value)) {
                return rows.optJSONObject(i);
            }
        }
        return null;
    }

    private List<JSONObject> notifications(String loginID) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray rows = data.getJSONArray("Notifications");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("LoginID").equals(loginID)) {
                out.add(rows.getJSONObject(i));
            }
        }
        return out;
    }

    public boolean isRead(String loginID, String itemID) {
        JSONObject login = login(loginID);
        JSONArray read = login == null ? null : login.optJSONArray("Read");
        return read != null && read.toString().contains("\"" + itemID + "\"");
    }

    private void markRead(String loginID, String itemID) throws JSONException {
        JSONObject login = login(loginID);
        if (login != null && !isRead(loginID, itemID)) {
            if (!login.has("Read")) {
                login.put("Read", new JSONArray());
            }
            login.getJSONArray("Read").put(itemID);
        }
    }

    private static List<JSONObject> page(List<JSONObject> rows, String pageN) {
        int from = Math.min(rows.size(), (Integer.parseInt(pageN) - 1) * PAGE_SIZE);
        return rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE));
    }

    private String text(String key, String lg) throws JSONException {
        return data.getJSONObject("Texts").getJSONObject(key).optString(lg, key);
    }

    private static JSONArray rows(JSONObject row) {
        return new JSONArray().put(row);
    }

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject to = new JSONObject();
        for (String key : keys) {
            to.put(key, from.get(key));
        }
        return to;
    }

    private static String table(JSONArray lines) throws JSONException {
        StringBuilder html = new StringBuilder("<table>");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            html.append("<tr><td>").append(esc(lines.getJSONArray(i).getString(0))).append("</td><td>")
                    .append(esc(lines.getJSONArray(i).getString(1))).append("</td></tr>");
        }
        return html.append("</table>").toString();
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.putIfAbsent(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
