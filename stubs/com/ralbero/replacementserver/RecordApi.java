/*
 * Part of the replacement server (stand-in for the app's backend): the user's records. Daily step
 * statistics, sleep records, the uploaded SQLite DB and its checksum, alarms, map routes and their
 * point files, route friends, and the data-file answers: banner, app property (update check),
 * firmware; support questions and uploaded log files.
 */
package com.ralbero.replacementserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralbero.replacementserver.ReplacementServer.ApiError;
import com.ralbero.replacementserver.ReplacementServer.Req;
import com.ralbero.replacementserver.ReplacementServer.Upload;
import com.ralbero.replacementserver.Store.User;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static com.ralbero.replacementserver.AccountApi.BAD_REQUEST;
import static com.ralbero.replacementserver.AccountApi.auth;
import static com.ralbero.replacementserver.ReplacementServer.err;
import static com.ralbero.replacementserver.ReplacementServer.obj;
import static com.ralbero.replacementserver.ReplacementServer.ok;

final class RecordApi {

    static final int BAD_FILE = -130;

    private RecordApi() {
    }

    static Object handle(Req r) throws ApiError {
        Store s = ReplacementServer.store;
        String p = r.path;
        if (p.equals("updateStatisticsData.do")) {
            return statistics(auth(s, r), r);
        } else if (p.equals("getLatestSleepDailyDataTime.do")) {
            return ok(latestSleep(auth(s, r)));
        } else if (p.equals("saveSleepDailyData.do")) {
            User u = auth(s, r);
            JsonArray days = array(r.get("p"));
            if (days == null) {
                return err(BAD_REQUEST, "The sleep data could not be read");
            }
            for (JsonElement e : days) {
                if (e.isJsonObject() && e.getAsJsonObject().has("sleepDate")) {
                    JsonObject d = e.getAsJsonObject();
                    String wristband = d.has("wristbandId") && !d.get("wristbandId").isJsonNull()
                            ? d.get("wristbandId").getAsString() : "";
                    u.sleep.put(wristband + "|" + d.get("sleepDate").getAsString(), d);
                }
            }
            return ok(latestSleep(u));
        } else if (p.equals("uploadDB.do") || p.equals("v2/uploadDB.do")) {
            return uploadDb(s, auth(s, r), r);
        } else if (p.equals("downloadDB.do")) {
            User u = auth(s, r);
            return ok(obj("result", u.dbUrl, "checksum", u.dbChecksum));
        } else if (p.equals("getAlarm.do")) {
            return ok(obj("p", auth(s, r).alarms));
        } else if (p.equals("setAlarm.do")) {
            User u = auth(s, r);
            JsonArray alarms = array(r.get("p"));
            if (alarms == null) {
                return err(BAD_REQUEST, "The alarms could not be read");
            }
            u.alarms = alarms;
            return ok(1);
        } else if (p.equals("uploadRouteTracking.do")) {
            return uploadRoute(s, auth(s, r), r);
        } else if (p.equals("addRouteTracking.do")) {
            User u = auth(s, r);
            JsonObject body = ReplacementServer.parseObject(r.get("p"));
            if (body == null || !body.has("mapStepData") || !body.get("mapStepData").isJsonArray()) {
                return err(BAD_REQUEST, "The route could not be read");
            }
            for (JsonElement e : body.getAsJsonArray("mapStepData")) {
                if (e.isJsonObject() && e.getAsJsonObject().has("id")) {
                    u.routes.put(id(e.getAsJsonObject().get("id")), e.getAsJsonObject());
                }
            }
            return ok(1);
        } else if (p.equals("getRouteTracking.do")) {
            return ok(obj("mapStepData", routes(s, auth(s, r))));
        } else if (p.equals("deleteRouteTracking.do")) {
            User u = auth(s, r);
            for (String id : r.get("buId").split(",")) {
                JsonObject route = u.routes.remove(id.trim());
                if (route != null) {
                    s.files.remove("routes/" + pointsName(u, route) + ".json");
                }
            }
            return ok(1);
        } else if (p.equals("getRouteFriends.do")) {
            return routeFriends(s, auth(s, r));
        } else if (p.equals("v2/banner.do")) {
            JsonObject banner = ReplacementServer.dataJson("banner.json");
            if (banner == null) {
                return err(BAD_FILE, "No banner data");
            }
            banner.addProperty("bannerZipUrl", ReplacementServer.baseUrl() + "files/static/banner.zip");
            return ok(banner);
        } else if (p.equals("getAppProperty.do")) {
            return appProperty(r);
        } else if (p.equals("getFirmwareInfo.do")) {
            return firmware(r.get("type").toUpperCase(Locale.US));
        } else if (p.equals("addUserQandA.do")) {
            User u = auth(s, r);
            if (r.get("questions").length() == 0) {
                return err(BAD_REQUEST, "Please enter your question");
            }
            s.questions.add(obj("userId", u.userId, "name", r.get("name"), "email", r.get("email"), "topics",
                    r.get("topics"), "questions", r.get("questions"), "time", Store.now()));
            System.out.println("[replacement server] support question from " + r.get("email") + ": " + r.get("questions"));
            return ok(1);
        } else if (p.equals("uploadFile.do")) {
            Upload f = r.files.get("file");
            if (f == null || f.data.length == 0) {
                return err(BAD_FILE, "No file was uploaded");
            }
            User u = s.bySession(r.get("userId"), r.get("session"));
            String owner = u == null ? "" : u.userId;
            String url = s.putUpload("reports/" + (u == null ? "anonymous" : u.userId), f);
            s.reports.add(obj("userId", owner, "fileName", f.fileName, "size", f.data.length, "url", url));
            return ok(1);
        }
        return null;
    }

    private static JsonArray array(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonArray() ? e.getAsJsonArray() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String id(JsonElement e) {
        try {
            return String.valueOf(e.getAsLong());
        } catch (RuntimeException ex) {
            return e.getAsString();
        }
    }

    // ------------------------------------------------------------------ steps and sleep

    private static Object statistics(User u, Req r) {
        JsonArray days = array(r.get("p"));
        if (days == null) {
            return err(BAD_REQUEST, "The step data could not be read");
        }
        for (JsonElement e : days) {
            if (!e.isJsonObject() || !e.getAsJsonObject().has("date")) {
                continue;
            }
            JsonObject o = e.getAsJsonObject();
            String date = o.get("date").getAsString();
            if (date.length() > 10) {
                date = date.substring(0, 10);
            }
            Store.Day d = new Store.Day();
            d.steps = number(o, "steps").longValue();
            d.calories = number(o, "calories").doubleValue();
            d.kilometer = number(o, "kilometer").doubleValue();
            d.hour = number(o, "hour").doubleValue();
            u.days.put(date, d);
        }
        u.allSteps = (long) parse(r.get("allSteps"), u.allSteps);
        u.allHours = parse(r.get("allHours"), u.allHours);
        u.allKiloMeters = parse(r.get("allKiloMeters"), u.allKiloMeters);
        u.allCalories = parse(r.get("allCalories"), u.allCalories);
        return ok(1);
    }

    private static Number number(JsonObject o, String key) {
        try {
            return o.has(key) ? o.get(key).getAsDouble() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double parse(String text, double def) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String latestSleep(User u) {
        String latest = "";
        for (JsonObject d : u.sleep.values()) {
            String date = d.get("sleepDate").getAsString();
            if (date.compareTo(latest) > 0) {
                latest = date;
            }
        }
        return latest;
    }

    // ------------------------------------------------------------------ DB backup

    private static Object uploadDb(Store s, User u, Req r) {
        Upload db = r.files.get("icon");
        if (db == null || db.data.length == 0) {
            return err(BAD_FILE, "No database file was uploaded");
        }
        String md5 = ReplacementServer.md5(db.data);
        String checksum = r.get("checksum");
        if (r.path.startsWith("v2/") && !md5.equalsIgnoreCase(checksum)) {
            return err(BAD_FILE, "The database file does not match its checksum");
        }
        u.dbUrl = s.putFile("db/" + u.userId, md5 + ".db", db.data);
        u.dbChecksum = checksum;
        if (r.has("maxMeasureTimestamp")) {
            u.maxMeasureTimestamp = r.get("maxMeasureTimestamp");
        }
        if (r.has("maxTrainingTimestamp")) {
            u.maxTrainingTimestamp = r.get("maxTrainingTimestamp");
        }
        return ok(1);
    }

    // ------------------------------------------------------------------ routes

    /** The zip holds one entry "<userId>_<routeId>" with the points JSON; kept as routes/<entry>.json. */
    private static Object uploadRoute(Store s, User u, Req r) {
        Upload zip = r.files.get("fileName");
        if (zip == null || zip.data.length == 0) {
            return err(BAD_FILE, "No route file was uploaded");
        }
        String name = zip.fileName.toLowerCase(Locale.US);
        if (name.matches("[0-9a-f]{32}\\.zip") && !name.startsWith(ReplacementServer.md5(zip.data))) {
            return err(BAD_FILE, "The route file is damaged");
        }
        int stored = 0;
        try {
            ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.data));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                String entryName = entry.getName();
                entryName = entryName.substring(entryName.lastIndexOf('/') + 1);
                byte[] data = ReplacementServer.readAll(in);
                if (entryName.startsWith(u.userId + "_") && ReplacementServer.parseObject(new String(data, "UTF-8")) != null) {
                    s.putFile("routes", entryName + ".json", data);
                    stored++;
                }
            }
            in.close();
        } catch (IOException e) {
            return err(BAD_FILE, "The route file is damaged");
        }
        if (stored == 0) {
            return err(BAD_FILE, "The route file holds no route of this user");
        }
        return ok(1);
    }

    private static String pointsName(User u, JsonObject route) {
        return u.userId + "_" + id(route.get("id"));
    }

    private static List<Object> routes(Store s, User u) {
        List<Object> list = new ArrayList<Object>();
        for (JsonObject route : u.routes.values()) {
            JsonObject copy = route.deepCopy();
            String key = "routes/" + pointsName(u, route) + ".json";
            copy.addProperty("filePath", s.files.containsKey(key) ? ReplacementServer.baseUrl() + "files/" + key : "");
            copy.addProperty("uploadFlag", true);
            copy.addProperty("deleteFlag", false);
            list.add(copy);
        }
        return list;
    }

    /** Up to three walkers who recorded routes and are not yet friends; status 1 when already asked. */
    private static Object routeFriends(Store s, User u) {
        List<User> walkers = new ArrayList<User>();
        for (User o : s.users.values()) {
            if (o != u && !o.guest && !u.friends.contains(o.userId) && !o.routes.isEmpty()) {
                walkers.add(o);
            }
        }
        for (User o : s.users.values()) {
            if (o != u && !o.guest && !u.friends.contains(o.userId) && !walkers.contains(o)) {
                walkers.add(o);
            }
        }
        List<Object> list = new ArrayList<Object>();
        for (Iterator<User> it = walkers.iterator(); it.hasNext() && list.size() < 3;) {
            User o = it.next();
            list.add(obj("userId", o.userId, "userName", o.userName, "icon", o.icon, "status",
                    o.requestsFrom.contains(u.userId) ? 1 : 0));
        }
        return ok(list);
    }

    // ------------------------------------------------------------------ data files

    /** isUpdate when the app's version is below latestVersion, forceUpdate when below minimumVersion. */
    private static Object appProperty(Req r) {
        JsonObject data = ReplacementServer.dataJson("app_property.json");
        if (data == null) {
            return err(BAD_FILE, "No app property data");
        }
        String version = r.get("deviceVerNum");
        boolean update = compare(version, data.get("latestVersion").getAsString()) < 0;
        boolean force = compare(version, data.get("minimumVersion").getAsString()) < 0;
        String url = data.get("updateUrl").getAsString();
        if (!url.startsWith("http")) {
            url = ReplacementServer.baseUrl() + url;
        }
        Map<String, Object> result = obj("individualRward", list(data, "individualRward"), "sustainabilityRward",
                list(data, "sustainabilityRward"), "groupRward", list(data, "groupRward"), "updateUrl",
                url, "forceUpdate", force ? 1 : 0, "isUpdate", update || force ? 1 : 0,
                "systemTime", Store.clock().getTime());
        return ok(result);
    }

    private static JsonArray list(JsonObject data, String key) {
        return data.has(key) && data.get(key).isJsonArray() ? data.getAsJsonArray(key) : new JsonArray();
    }

    /** Compares dotted version numbers part by part ("1.10" > "1.9"); non-digits are ignored. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? digits(x[i]) : 0;
            long q = i < y.length ? digits(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static long digits(String s) {
        String d = s.replaceAll("[^0-9]", "");
        if (d.length() == 0) {
            return 0;
        }
        try {
            return Long.parseLong(d.length() > 18 ? d.substring(0, 18) : d);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Object firmware(String type) {
        JsonObject data = ReplacementServer.dataJson("firmware.json");
        if (data == null || !data.has(type)) {
            return err(BAD_FILE, "No firmware for this device type");
        }
        JsonObject f = data.getAsJsonObject(type);
        String file = f.get("file").getAsString();
        byte[] bytes = ReplacementServer.dataFile(file);
        if (bytes == null) {
            return err(BAD_FILE, "No firmware for this device type");
        }
        return ok(obj("firmwareVersion", f.get("firmwareVersion").getAsString(), "firmwareName",
                f.get("firmwareVersion").getAsString(), "firmwareMd5", ReplacementServer.md5(bytes), "firmwareUrl",
                ReplacementServer.baseUrl() + "files/static/" + file));
    }
}
