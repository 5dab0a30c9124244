/*
 * Part of the replacement server (stand-in for the app's backend): everything it keeps, in memory.
 * Users and sessions, profiles and photos, friends and requests, groups, members, invitations and
 * join requests, feed messages, group missions, alarms, daily steps, sleep records, routes and their
 * point files, uploaded DB files and checksums, support questions, uploaded files.
 */
package com.ralbero.replacementserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps users, session tokens, groups (with members, feeds and missions) and uploaded file bytes
 * in memory, in insertion-ordered maps and lists, handing out user ids from 10001 and group ids
 * from 501. A session resolves to a user only when the token maps to the same user id the caller
 * gives. Accounts match by lower-cased e-mail or by digits-only area code plus number, and a phone
 * number given without an area code falls back to an exact account match. Dates come from a clock
 * shifted by ReplacementServer.dayOffset days, and today's steps, weekly sums and stars are read
 * from per-day records keyed by "yyyy-MM-dd" strings, with a missing day counting as zero steps.
 */
final class Store {

    /** Daily step goal used for stars and rewards. */
    static final int GOAL = 10000;

    static final class Day {
        long steps;
        double calories;
        double kilometer;
        double hour;
    }

    static final class User {
        String userId;
        String account = "";
        String areaCode = "";
        String password = "";
        int accountType;
        String email = "";
        String mobile = "";
        String userName = "";
        String birthday = "";
        String gender = "";
        String height = "";
        String weight = "";
        int heightUnit;
        int weightUnit;
        String icon = "";
        int avatar;
        int themeId;
        int accStatus;
        int mobVldFlg;
        int emlVldFlg;
        String lang = "";
        String snsId = "";
        String snsToken = "";
        String regDate = "";
        boolean readTandC;
        boolean guest;
        int pushStatus;
        String activationCode = "";
        // wristband
        String serialNo = "";
        String address = "";
        String uuid = "";
        int isBrand;
        final Map<String, JsonObject> deviceTokens = new LinkedHashMap<String, JsonObject>();
        // totals reported by the app (S1)
        long allSteps;
        double allHours;
        double allKiloMeters;
        double allCalories;
        final Map<String, Day> days = new LinkedHashMap<String, Day>();
        // social
        final Set<String> friends = new LinkedHashSet<String>();
        /** Users who asked to be my friend and wait for my answer. */
        final Set<String> requestsFrom = new LinkedHashSet<String>();
        /** Phones, e-mails and SNS ids I invited to the app. */
        final Set<String> invitedContacts = new LinkedHashSet<String>();
        // records
        JsonArray alarms = new JsonArray();
        final Map<String, JsonObject> sleep = new LinkedHashMap<String, JsonObject>();
        final Map<String, JsonObject> routes = new LinkedHashMap<String, JsonObject>();
        String dbUrl = "";
        String dbChecksum = "";
        String maxMeasureTimestamp = "-1";
        String maxTrainingTimestamp = "-1";
    }

    static final class Feed {
        int feedId;
        String userId;
        String comment = "";
        String image = "";
        String createdTime;
        int isSystemMsg;
    }

    static final class Mission {
        String missionId;
        String startDate;
        String endDate;
        String creatorId;
        String createdTime;
    }

    static final class Group {
        String groupId;
        String groupName = "";
        String description = "";
        String image = "";
        String adminId;
        String createdTime;
        /** member userId -> join time "yyyy-MM-dd HH:mm:ss" */
        final Map<String, String> members = new LinkedHashMap<String, String>();
        final Set<String> invited = new LinkedHashSet<String>();
        /** applicant userId -> referral userId */
        final Map<String, String> joinRequests = new LinkedHashMap<String, String>();
        final List<Feed> feeds = new ArrayList<Feed>();
        /** userId -> newest feedId that user has seen */
        final Map<String, Integer> lastRead = new LinkedHashMap<String, Integer>();
        final List<Mission> missions = new ArrayList<Mission>();
    }

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, String> sessions = new LinkedHashMap<String, String>();
    final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    final List<Map<String, Object>> questions = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
    final List<NianApi.UserNian> nians = new ArrayList<NianApi.UserNian>();
    int nextNian = 1;

    private int nextUser = 10001;
    private int nextGroup = 501;
    private int nextFeed = 1;
    private int nextFile = 1;

    // ------------------------------------------------------------------ users and sessions

    User newUser() {
        User u = new User();
        u.userId = String.valueOf(nextUser++);
        u.regDate = now();
        users.put(u.userId, u);
        return u;
    }

    String newSession(User u) {
        String s = UUID.randomUUID().toString().replace("-", "");
        sessions.put(s, u.userId);
        return s;
    }

    User bySession(String userId, String session) {
        String owner = sessions.get(session);
        if (owner == null || !owner.equals(userId)) {
            return null;
        }
        return users.get(owner);
    }

    static String accountKey(String account, String areaCode) {
        account = account == null ? "" : account.trim();
        if (account.indexOf('@') >= 0) {
            return account.toLowerCase(Locale.US);
        }
        return (areaCode == null ? "" : areaCode.replaceAll("[^0-9]", "")) + "-" + account;
    }

    User byAccount(String account, String areaCode) {
        String key = accountKey(account, areaCode);
        for (User u : users.values()) {
            if (u.account.length() > 0 && accountKey(u.account, u.areaCode).equals(key)) {
                return u;
            }
        }
        // a phone typed without its area code
        if (account != null && account.indexOf('@') < 0 && (areaCode == null || areaCode.trim().length() == 0)) {
            for (User u : users.values()) {
                if (u.account.equals(account.trim())) {
                    return u;
                }
            }
        }
        return null;
    }

    User bySns(String snsId) {
        if (snsId == null || snsId.length() == 0) {
            return null;
        }
        for (User u : users.values()) {
            if (snsId.equals(u.snsId)) {
                return u;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ files

    /** Keeps bytes and returns their absolute URL on this server. */
    String putFile(String dir, String name, byte[] data) {
        String key = dir + "/" + name;
        files.put(key, data);
        return ReplacementServer.baseUrl() + "files/" + key;
    }

    String putUpload(String dir, ReplacementServer.Upload up) {
        String ext = ".png";
        int dot = up.fileName.lastIndexOf('.');
        if (dot >= 0 && up.fileName.length() - dot <= 5) {
            ext = up.fileName.substring(dot).toLowerCase(Locale.US);
        }
        return putFile(dir, (nextFile++) + ext, up.data);
    }

    synchronized byte[] file(String key) {
        byte[] b = files.get(key);
        if (b == null && key.startsWith("static/")) {
            b = ReplacementServer.dataFile(key.substring("static/".length()));
        }
        return b;
    }

    // ------------------------------------------------------------------ groups and feeds

    Group newGroup() {
        Group g = new Group();
        g.groupId = String.valueOf(nextGroup++);
        g.createdTime = now();
        groups.put(g.groupId, g);
        return g;
    }

    Feed addFeed(Group g, String userId, String comment, String image, int system) {
        Feed f = new Feed();
        f.feedId = nextFeed++;
        f.userId = userId;
        f.comment = comment == null ? "" : comment;
        f.image = image == null ? "" : image;
        f.createdTime = now();
        f.isSystemMsg = system;
        g.feeds.add(f);
        return f;
    }

    int unread(Group g, String userId) {
        Integer last = g.lastRead.get(userId);
        int n = 0;
        for (Feed f : g.feeds) {
            if (last == null || f.feedId > last) {
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ step statistics

    /** The server's clock: now, moved by ReplacementServer.setDayOffset. */
    static Date clock() {
        return new Date(System.currentTimeMillis() + ReplacementServer.dayOffset * 86400000L);
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(clock());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(clock());
    }

    /** The day n days before today, "yyyy-MM-dd". */
    static String dayBefore(int n) {
        Calendar c = Calendar.getInstance();
        c.setTime(clock());
        c.add(Calendar.DAY_OF_MONTH, -n);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    static Day day(User u, String date) {
        Day d = u.days.get(date);
        return d == null ? new Day() : d;
    }

    static long todaySteps(User u) {
        return day(u, today()).steps;
    }

    /** Steps of the last seven days, today included. */
    static long weekSteps(User u) {
        long sum = 0;
        for (int i = 0; i < 7; i++) {
            sum += day(u, dayBefore(i)).steps;
        }
        return sum;
    }

    /** Days of the last seven that reached the goal. */
    static int stars(User u) {
        int n = 0;
        for (int i = 0; i < 7; i++) {
            if (day(u, dayBefore(i)).steps >= GOAL) {
                n++;
            }
        }
        return n;
    }

    static long stepsBetween(User u, String from, String to) {
        long sum = 0;
        for (Map.Entry<String, Day> e : u.days.entrySet()) {
            if (e.getKey().compareTo(from) >= 0 && e.getKey().compareTo(to) <= 0) {
                sum += e.getValue().steps;
            }
        }
        return sum;
    }

    static List<String> daysBetween(String from, String to) {
        List<String> list = new ArrayList<String>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(from));
            Date end = f.parse(to);
            while (!c.getTime().after(end) && list.size() < 366) {
                list.add(f.format(c.getTime()));
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
        } catch (java.text.ParseException e) {
            // no days
        }
        return list;
    }

    List<User> members(Group g) {
        List<User> list = new ArrayList<User>();
        for (String id : g.members.keySet()) {
            User u = users.get(id);
            if (u != null) {
                list.add(u);
            }
        }
        return list;
    }
}
