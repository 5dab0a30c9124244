/*
 * Part of the replacement server (stand-in for the app's backend): the community. Friends and
 * friend requests, user search, phone-book and SNS matching, invitations to the app, groups with
 * their members, invitations, QR join requests and chat feed, the partner group probe, group
 * missions with their challengers, and group rewards; and a Weibo uid's friends.
 */
package com.ralbero.replacementserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralbero.replacementserver.ReplacementServer.ApiError;
import com.ralbero.replacementserver.ReplacementServer.Req;
import com.ralbero.replacementserver.Store.Feed;
import com.ralbero.replacementserver.Store.Group;
import com.ralbero.replacementserver.Store.Mission;
import com.ralbero.replacementserver.Store.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.ralbero.replacementserver.AccountApi.NOT_FOUND;
import static com.ralbero.replacementserver.AccountApi.auth;
import static com.ralbero.replacementserver.ReplacementServer.err;
import static com.ralbero.replacementserver.ReplacementServer.obj;
import static com.ralbero.replacementserver.ReplacementServer.ok;

final class CommunityApi {

    static final int NOT_MEMBER = -112;
    static final int INVALID_NAME = -114;
    static final int GROUP_REJECTED = -117;
    static final int COMMENT_REJECTED = -129;
    static final int REFUSED = -120;

    /** Members that must reach the goal on one day for group rewards 8..12. */
    private static final int[] REWARD_MEMBERS = { 2, 5, 10, 20, 100 };
    private static final int PAGE = 20;

    private CommunityApi() {
    }

    static Object handle(Req r) throws ApiError {
        Store s = ReplacementServer.store;
        String p = r.path;
        if (p.equals("getFriendList.do")) {
            return friendList(s, auth(s, r), r.getInt("type", 1));
        } else if (p.equals("acceptFriend.do")) {
            User u = auth(s, r);
            User f = s.users.get(r.get("friendId"));
            if (f == null || !u.requestsFrom.remove(f.userId)) {
                return err(NOT_FOUND, "This friend request no longer exists");
            }
            if (r.getInt("status", 1) == 1) {
                u.friends.add(f.userId);
                f.friends.add(u.userId);
                f.requestsFrom.remove(u.userId);
            }
            return ok(1);
        } else if (p.equals("deleteFriend.do")) {
            User u = auth(s, r);
            User f = s.users.get(r.get("friendId"));
            if (f == null || !u.friends.contains(f.userId)) {
                return err(NOT_FOUND, "This user is not your friend");
            }
            u.friends.remove(f.userId);
            f.friends.remove(u.userId);
            return ok(1);
        } else if (p.equals("inviteFriend.do")) {
            return inviteFriend(s, auth(s, r), r.get("friendId"));
        } else if (p.equals("getFriendsByNickName.do")) {
            User u = auth(s, r);
            String q = r.get("nickName").toLowerCase(Locale.US);
            List<Object> list = new ArrayList<Object>();
            for (User o : s.users.values()) {
                if (o != u && q.length() > 0 && !o.guest && o.userName.toLowerCase(Locale.US).contains(q)) {
                    list.add(contact(u, o, o.userName));
                }
            }
            return ok(list);
        } else if (p.equals("getContactFriendList.do")) {
            return contactList(s, auth(s, r), r.get("contact"), false);
        } else if (p.equals("getSnsFriendList.do")) {
            return contactList(s, auth(s, r), r.get("snsFriends"), true);
        } else if (p.equals("getInviteNum.do")) {
            User u = auth(s, r);
            int n = u.requestsFrom.size();
            for (Group g : s.groups.values()) {
                if (g.invited.contains(u.userId)) {
                    n++;
                }
            }
            return ok(n);
        } else if (p.equals("inviteContactFriendByMobile.do") || p.equals("inviteContactFriendByEmail.do")) {
            User u = auth(s, r);
            String to = r.get("to");
            if (to.length() == 0) {
                return err(AccountApi.BAD_REQUEST, "No contact was given");
            }
            u.invitedContacts.add(to);
            Outbox.send(p.contains("Email") ? "E-mail" : "SMS", to,
                    u.userName + " invites you to walk together. Install the app and add " + u.userName + ".", "");
            return ok(1);
        } else if (p.equals("inviteSnsFriend.do")) {
            User u = auth(s, r);
            u.invitedContacts.add(r.get("contactInfo"));
            Outbox.send("SNS", r.get("contactInfo"), u.userName + " invites you to walk together.", "");
            return ok(1);
        } else if (p.equals("getGroupList.do")) {
            return groupList(s, auth(s, r));
        } else if (p.equals("getGroupDetail.do")) {
            auth(s, r);
            Group g = s.groups.get(r.get("groupId"));
            if (g == null) {
                return err(NOT_FOUND, "This group does not exist");
            }
            return ok(groupDetail(s, g));
        } else if (p.equals("getGroupMemberDetail.do")) {
            User u = auth(s, r);
            Group g = s.groups.get(r.get("groupId"));
            if (g == null || !g.members.containsKey(u.userId)) {
                return err(NOT_MEMBER, "You are not a member of this group");
            }
            List<Object> members = ranked(s.members(g), r.getInt("type", 1) == 2);
            return ok(obj("isAdmin", u.userId.equals(g.adminId) ? 1 : 0, "groupMembers", members));
        } else if (p.equals("getGroupFeedDetail.do")) {
            return feedPage(s, auth(s, r), r);
        } else if (p.equals("addGroupComment.do")) {
            return addComment(s, auth(s, r), r);
        } else if (p.equals("createGroup.do")) {
            return createGroup(s, auth(s, r), r);
        } else if (p.equals("groupSetting.do")) {
            return groupSetting(s, auth(s, r), r);
        } else if (p.equals("searchGroupMember.do")) {
            User u = auth(s, r);
            Group g = s.groups.get(r.get("groupId"));
            List<Object> list = new ArrayList<Object>();
            for (String id : u.friends) {
                User f = s.users.get(id);
                if (f != null) {
                    boolean taken = g != null && (g.members.containsKey(id) || g.invited.contains(id));
                    list.add(obj("userId", f.userId, "userName", f.userName, "icon", f.icon, "status", taken ? 1 : 0));
                }
            }
            return ok(list);
        } else if (p.equals("accetptGroup.do")) {
            User u = auth(s, r);
            Group g = s.groups.get(r.get("groupId"));
            if (g == null || !g.invited.remove(u.userId)) {
                return err(NOT_FOUND, "This invitation no longer exists");
            }
            if (r.getInt("status", 1) == 1) {
                join(s, g, u);
            }
            return ok(1);
        } else if (p.equals("getGroupInfo.do")) {
            auth(s, r);
            Group g = s.groups.get(r.get("groupId"));
            if (g == null) {
                return err(NOT_FOUND, "This group does not exist");
            }
            return ok(obj("groupId", g.groupId, "groupName", g.groupName, "groupIcon", g.image,
                    "groupDiscription", g.description));
        } else if (p.equals("requestForJoiningQRCode.do")) {
            User u = auth(s, r);
            Group g = s.groups.get(r.get("groupId"));
            if (g == null) {
                return err(NOT_FOUND, "This group does not exist");
            }
            if (g.members.containsKey(u.userId)) {
                return err(NOT_FOUND, "You are already a member of this group");
            }
            g.joinRequests.put(u.userId, r.get("referralsId"));
            return ok(1);
        } else if (p.equals("getRequesterApprovalList.do")) {
            User u = auth(s, r);
            Group g = s.groups.get(r.get("groupId"));
            List<Object> list = new ArrayList<Object>();
            if (g != null && u.userId.equals(g.adminId)) {
                for (String id : g.joinRequests.keySet()) {
                    User a = s.users.get(id);
                    if (a != null) {
                        list.add(obj("applicantId", a.userId, "applicantName", a.userName, "applicantIcon", a.icon));
                    }
                }
            }
            return ok(list);
        } else if (p.equals("approveJoinGroup.do")) {
            User u = auth(s, r);
            Group g = s.groups.get(r.get("groupID"));
            if (g == null) {
                return err(NOT_FOUND, "This group does not exist");
            }
            if (!u.userId.equals(g.adminId)) {
                return err(REFUSED, "Only the group administrator can approve requests");
            }
            User a = s.users.get(r.get("applicantID"));
            if (a == null || g.joinRequests.remove(a.userId) == null) {
                return err(NOT_FOUND, "This request no longer exists");
            }
            if (r.getInt("status", 1) == 1) {
                join(s, g, a);
            }
            return ok(1);
        } else if (p.equals("getUserGroupInfo.do")) {
            return partnerGroups(s, r);
        } else if (p.equals("getMissions.do")) {
            auth(s, r);
            return missions(s, s.groups.get(r.get("groupId")));
        } else if (p.equals("countdownMission.do")) {
            auth(s, r);
            Mission m = current(s.groups.get(r.get("groupId")), r.get("missionId"));
            if (m == null) {
                return err(NOT_FOUND, "This mission does not exist");
            }
            User c = s.users.get(m.creatorId);
            return ok(obj("startDate", m.startDate, "endDate", m.endDate, "name", c == null ? "" : c.userName,
                    "icon", c == null ? "" : c.icon, "createdTime", m.createdTime));
        } else if (p.equals("creatMissions.do")) {
            return createMission(s, auth(s, r), r);
        } else if (p.equals("getChallengers.do")) {
            auth(s, r);
            return challengers(s, r);
        } else if (p.equals("getCompletedMissions.do")) {
            auth(s, r);
            Group g = s.groups.get(r.get("groupId"));
            List<Object> list = new ArrayList<Object>();
            if (g != null) {
                for (int i = g.missions.size() - 1; i >= 0; i--) {
                    Mission m = g.missions.get(i);
                    JsonObject c = catalogue(m.missionId);
                    if (m.endDate.compareTo(Store.today()) < 0 && c != null) {
                        list.add(obj("missionId", m.missionId, "startDate", m.startDate, "endDate", m.endDate,
                                "title", str(c, "title"), "content", str(c, "content"), "icon", icon(c),
                                "missionType", c.get("missionType").getAsInt()));
                    }
                }
            }
            return ok(list);
        } else if (p.equals("getGroupReward.do")) {
            return groupRewards(s, auth(s, r));
        }
        return null;
    }

    // ------------------------------------------------------------------ friends

    private static Map<String, Object> user(User o, int status) {
        return obj("userId", o.userId, "userName", o.userName, "icon", o.icon, "totalStep", Store.weekSteps(o),
                "currentStep", Store.todaySteps(o), "status", status, "starNum", Store.stars(o), "isBrand", o.isBrand,
                "isBand", o.isBrand, "rank", 0);
    }

    private static Object friendList(Store s, User u, int type) {
        List<User> people = new ArrayList<User>();
        people.add(u);
        for (String id : u.friends) {
            if (s.users.get(id) != null) {
                people.add(s.users.get(id));
            }
        }
        List<Object> friends = ranked(people, type == 2);
        List<Object> requests = new ArrayList<Object>();
        for (String id : u.requestsFrom) {
            User o = s.users.get(id);
            if (o != null) {
                requests.add(user(o, 0));
            }
        }
        return ok(obj("friendList", friends, "requestList", requests));
    }

    /** People ranked by today's steps (today) or the last seven days' steps. */
    private static List<Object> ranked(List<User> people, final boolean today) {
        List<User> sorted = new ArrayList<User>(people);
        Collections.sort(sorted, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                long x = today ? Store.todaySteps(a) : Store.weekSteps(a);
                long y = today ? Store.todaySteps(b) : Store.weekSteps(b);
                return x == y ? a.userId.compareTo(b.userId) : (x > y ? -1 : 1);
            }
        });
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < sorted.size(); i++) {
            Map<String, Object> m = user(sorted.get(i), 1);
            m.put("rank", i + 1);
            list.add(m);
        }
        return list;
    }

    private static Object inviteFriend(Store s, User u, String friendId) {
        User f = s.users.get(friendId);
        if (f == null || f == u) {
            return err(NOT_FOUND, "This user does not exist");
        }
        if (u.friends.contains(f.userId)) {
            return err(REFUSED, "You are already friends");
        }
        if (u.requestsFrom.contains(f.userId)) {
            // both asked: they become friends
            u.requestsFrom.remove(f.userId);
            u.friends.add(f.userId);
            f.friends.add(u.userId);
            return ok(1);
        }
        f.requestsFrom.add(u.userId);
        return ok(1);
    }

    /** status 0: a request or invitation can be sent; 1: already friends, asked or invited. */
    private static Map<String, Object> contact(User me, User o, String contactInfo) {
        boolean taken = me.friends.contains(o.userId) || o.requestsFrom.contains(me.userId);
        return obj("userId", o.userId, "userName", o.userName, "icon", o.icon, "contactInfo", contactInfo,
                "status", taken ? 1 : 0);
    }

    /**
     * Weibo's friendships/friends/bilateral.json for the uid that comes with an access token: that
     * uid's friends in data/weibo_friends.json ({"uid":[{"id":..,"screen_name":..}]}), "count" a
     * "page"; null without a token.
     */
    static String weiboFriends(Req r) {
        // Any non-empty access_token is accepted here without a check, and the uid is taken from
        // the request as given. Weibo itself rejects an invalid or expired token with a JSON error
        // object, whereas this method returns null.
        if (r.get("access_token").length() == 0) {
            return null;
        }
        // The friends come from a local file keyed by uid and are copied as that file holds them.
        // Each user therefore carries only the fields the file gives (such as id and screen_name),
        // not Weibo's full user objects.
        JsonObject all = ReplacementServer.dataJson("weibo_friends.json");
        JsonArray friends = all != null && all.has(r.get("uid")) ? all.getAsJsonArray(r.get("uid")) : new JsonArray();
        int count = Math.max(1, r.getInt("count", 50));
        int from = (Math.max(1, r.getInt("page", 1)) - 1) * count;
        JsonArray users = new JsonArray();
        for (int i = from; i < friends.size() && i < from + count; i++) {
            users.add(friends.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("users", users);
        page.addProperty("total_number", friends.size());
        return page.toString();
    }

    private static Object contactList(Store s, User u, String joined, boolean sns) {
        List<Object> app = new ArrayList<Object>();
        List<Object> notApp = new ArrayList<Object>();
        for (String entry : joined.split(";")) {
            entry = entry.trim();
            if (entry.length() == 0) {
                continue;
            }
            User o = sns ? s.bySns(entry) : byContact(s, entry);
            if (o != null && o != u) {
                app.add(contact(u, o, entry));
            } else if (o == null) {
                notApp.add(obj("userId", "", "userName", "", "icon", "", "contactInfo", entry, "status",
                        u.invitedContacts.contains(entry) ? 1 : 0));
            }
        }
        Map<String, Object> m = ok();
        m.put("data", obj("contactApp", app, "contactNotApp", notApp));
        return m;
    }

    /** A phone-book entry: an e-mail, or a phone number with or without its area code. */
    private static User byContact(Store s, String entry) {
        if (entry.indexOf('@') >= 0) {
            return s.byAccount(entry, "");
        }
        String digits = entry.replaceAll("[^0-9]", "");
        for (User u : s.users.values()) {
            if (u.mobile.length() > 0 && (digits.equals(u.mobile) || digits.equals(u.areaCode.replaceAll("[^0-9]", "") + u.mobile))) {
                return u;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ groups

    private static Map<String, Object> group(Store s, Group g, User me) {
        User admin = s.users.get(g.adminId);
        return obj("groupId", g.groupId, "groupName", g.groupName, "groupImage", g.image, "memberNum",
                g.members.size(), "avgStep", avg(s, g, Store.today()), "adminName",
                admin == null ? "" : admin.userName, "isAdmin", me.userId.equals(g.adminId) ? 1 : 0, "unReadNum",
                g.members.containsKey(me.userId) ? s.unread(g, me.userId) : 0);
    }

    private static long avg(Store s, Group g, String date) {
        List<User> members = s.members(g);
        if (members.isEmpty()) {
            return 0;
        }
        long sum = 0;
        for (User m : members) {
            sum += Store.day(m, date).steps;
        }
        return sum / members.size();
    }

    private static Object groupList(Store s, User u) {
        List<Object> invites = new ArrayList<Object>();
        List<Object> mine = new ArrayList<Object>();
        List<Object> world = new ArrayList<Object>();
        for (Group g : s.groups.values()) {
            if (g.members.containsKey(u.userId)) {
                mine.add(group(s, g, u));
            } else if (g.invited.contains(u.userId)) {
                invites.add(group(s, g, u));
            } else {
                world.add(group(s, g, u));
            }
        }
        return ok(obj("inviteList", invites, "myGroupList", mine, "worldGroupList", world));
    }

    private static Object groupDetail(Store s, Group g) {
        List<User> members = s.members(g);
        int n = Math.max(1, members.size());
        long todaySteps = 0;
        double todayCal = 0;
        double todayKm = 0;
        long pastSteps = 0;
        double pastCal = 0;
        double pastKm = 0;
        for (User m : members) {
            Store.Day d = Store.day(m, Store.today());
            todaySteps += d.steps;
            todayCal += d.calories;
            todayKm += d.kilometer;
            for (int i = 1; i <= 7; i++) {
                Store.Day p = Store.day(m, Store.dayBefore(i));
                pastSteps += p.steps;
                pastCal += p.calories;
                pastKm += p.kilometer;
            }
        }
        User admin = s.users.get(g.adminId);
        return obj("groupId", g.groupId, "adminName", admin == null ? "" : admin.userName, "createdTime", g.createdTime,
                "groupName", g.groupName, "groupNum", members.size(), "groupImage", g.image, "groupDec", g.description,
                "todayTotalSteps", todaySteps, "todayAvgSteps", todaySteps / n, "todayAvgCalories", todayCal / n,
                "todayAvgKilometers", todayKm / n, "pastTotalSteps", pastSteps, "pastAvgSteps", pastSteps / n,
                "pastAvgCalories", pastCal / n, "pastAvgKilometers", pastKm / n);
    }

    private static void join(Store s, Group g, User u) {
        if (!g.members.containsKey(u.userId)) {
            g.members.put(u.userId, Store.now());
            g.joinRequests.remove(u.userId);
            g.invited.remove(u.userId);
            s.addFeed(g, u.userId, u.userName + " joined the group", "", 1);
        }
    }

    private static void leave(Store s, Group g, User u) {
        g.members.remove(u.userId);
        g.lastRead.remove(u.userId);
        if (g.members.isEmpty()) {
            s.groups.remove(g.groupId);
            return;
        }
        if (u.userId.equals(g.adminId)) {
            g.adminId = g.members.keySet().iterator().next();
        }
        s.addFeed(g, u.userId, u.userName + " left the group", "", 1);
    }

    private static boolean nameTaken(Store s, String name, Group except) {
        for (Group g : s.groups.values()) {
            if (g != except && g.groupName.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private static Object createGroup(Store s, User u, Req r) {
        String name = r.get("groupName");
        if (name.length() == 0 || name.length() > 30) {
            return err(INVALID_NAME, "This group name cannot be used");
        }
        if (nameTaken(s, name, null)) {
            return err(GROUP_REJECTED, "A group with this name already exists");
        }
        Group g = s.newGroup();
        g.groupName = name;
        g.description = r.get("groupDescription");
        g.adminId = u.userId;
        g.members.put(u.userId, Store.now());
        ReplacementServer.Upload icon = r.files.get("icon");
        if (icon != null && icon.data.length > 0) {
            g.image = s.putUpload("groups/" + g.groupId, icon);
        }
        return ok(1);
    }

    private static Object groupSetting(Store s, User u, Req r) {
        Group g = s.groups.get(r.get("groupId"));
        if (g == null || !g.members.containsKey(u.userId)) {
            return err(NOT_MEMBER, "You are not a member of this group");
        }
        boolean admin = u.userId.equals(g.adminId);
        switch (r.getInt("type", 0)) {
        case 1:
            if (!admin) {
                return err(REFUSED, "Only the group administrator can edit the group");
            }
            String name = r.has("groupName") ? r.get("groupName") : g.groupName;
            if (name.length() == 0 || name.length() > 30) {
                return err(INVALID_NAME, "This group name cannot be used");
            }
            if (nameTaken(s, name, g)) {
                return err(GROUP_REJECTED, "A group with this name already exists");
            }
            g.groupName = name;
            if (r.has("groupDescription")) {
                g.description = r.get("groupDescription");
            }
            ReplacementServer.Upload icon = r.files.get("icon");
            if (icon != null && icon.data.length > 0) {
                g.image = s.putUpload("groups/" + g.groupId, icon);
            }
            return ok(1);
        case 2:
            leave(s, g, u);
            return ok(1);
        case 4: {
            User t = s.users.get(r.get("targetUserId"));
            if (t == null) {
                return err(NOT_FOUND, "This user does not exist");
            }
            if (!g.members.containsKey(t.userId)) {
                g.invited.add(t.userId);
            }
            return ok(1);
        }
        case 5: {
            if (!admin) {
                return err(REFUSED, "Only the group administrator can remove members");
            }
            User t = s.users.get(r.get("targetUserId"));
            if (t == null || !g.members.containsKey(t.userId) || t == u) {
                return err(NOT_FOUND, "This user is not a member of the group");
            }
            leave(s, g, t);
            return ok(1);
        }
        default:
            return err(AccountApi.BAD_REQUEST, "Unknown group setting");
        }
    }

    // ------------------------------------------------------------------ feed

    private static Map<String, Object> feedItem(Store s, Feed f, boolean unreadBar) {
        User a = s.users.get(f.userId);
        Map<String, Object> m = obj("feedId", String.valueOf(f.feedId), "userId", f.userId, "userName",
                a == null ? "" : a.userName, "icon", a == null ? "" : a.icon, "createdTime", f.createdTime,
                "comment", f.comment, "rewardImage", f.image, "isSystemMsg", f.isSystemMsg);
        if (unreadBar) {
            m.put("unreadBar", true);
        }
        return m;
    }

    /** feedId "-1": the newest page; else the page of messages older than that feedId. */
    private static Object feedPage(Store s, User u, Req r) {
        Group g = s.groups.get(r.get("groupId"));
        if (g == null || !g.members.containsKey(u.userId)) {
            return err(NOT_MEMBER, "You are not a member of this group");
        }
        int before = Integer.MAX_VALUE;
        if (!r.get("feedId").equals("-1") && r.get("feedId").length() > 0) {
            before = r.getInt("feedId", Integer.MAX_VALUE);
        }
        List<Feed> page = new ArrayList<Feed>();
        for (int i = g.feeds.size() - 1; i >= 0 && page.size() < PAGE; i--) {
            if (g.feeds.get(i).feedId < before) {
                page.add(0, g.feeds.get(i));
            }
        }
        Integer last = g.lastRead.get(u.userId);
        List<Object> read = new ArrayList<Object>();
        List<Object> unread = new ArrayList<Object>();
        int newest = last == null ? 0 : last;
        for (Feed f : page) {
            if (last != null && f.feedId <= last) {
                read.add(feedItem(s, f, false));
            } else {
                unread.add(feedItem(s, f, unread.isEmpty()));
            }
            newest = Math.max(newest, f.feedId);
        }
        if (!page.isEmpty()) {
            g.lastRead.put(u.userId, newest);
        }
        String cursor = page.isEmpty() ? "0" : String.valueOf(page.get(0).feedId);
        return ok(obj("feedId", cursor, "unReadNum", unread.size(), "readList", read, "unReadList", unread));
    }

    private static Object addComment(Store s, User u, Req r) {
        Group g = s.groups.get(r.get("groupId"));
        if (g == null || !g.members.containsKey(u.userId)) {
            return err(COMMENT_REJECTED, "You are not a member of this group");
        }
        ReplacementServer.Upload icon = r.files.get("icon");
        boolean hasImage = icon != null && icon.data.length > 0;
        String comment = r.get("comment");
        if (comment.length() == 0 && !hasImage) {
            return err(COMMENT_REJECTED, "Please enter a message");
        }
        if (comment.length() > 500) {
            return err(COMMENT_REJECTED, "This message is too long");
        }
        String image = hasImage ? s.putUpload("feeds/" + g.groupId, icon) : "";
        Feed f = s.addFeed(g, u.userId, comment, image, 0);
        int after = r.getInt("feedId", 0);
        List<Object> read = new ArrayList<Object>();
        for (Feed x : g.feeds) {
            if (x.feedId > after) {
                read.add(0, feedItem(s, x, false)); // newest first: the sender pages back from the last one
            }
        }
        g.lastRead.put(u.userId, f.feedId);
        return ok(obj("feedId", String.valueOf(f.feedId), "unReadNum", 0, "readList", read, "unReadList",
                new ArrayList<Object>()));
    }

    // ------------------------------------------------------------------ partner probe (JSON body)

    private static Object partnerGroups(Store s, Req r) {
        String expected = ReplacementServer.md5(("WALKING" + Store.today()).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        List<Object> content = new ArrayList<Object>();
        JsonObject body = r.json != null && r.json.isJsonObject() ? r.json.getAsJsonObject() : null;
        if (body == null || !expected.equalsIgnoreCase(r.get("code"))) {
            Map<String, Object> m = err(REFUSED, "The request code is not valid");
            m.put("content", content);
            return m;
        }
        JsonArray users = body.has("content") && body.get("content").isJsonArray() ? body.getAsJsonArray("content")
                : new JsonArray();
        for (JsonElement e : users) {
            String id = e.isJsonObject() && e.getAsJsonObject().has("userId")
                    ? e.getAsJsonObject().get("userId").getAsString() : "";
            List<Object> groups = new ArrayList<Object>();
            for (Group g : s.groups.values()) {
                if (g.members.containsKey(id)) {
                    groups.add(obj("groupId", g.groupId, "groupName", g.groupName));
                }
            }
            content.add(obj("userId", id, "groups", groups));
        }
        Map<String, Object> m = ok();
        m.put("content", content);
        return m;
    }

    // ------------------------------------------------------------------ missions

    private static JsonArray catalogue() {
        JsonObject data = ReplacementServer.dataJson("missions.json");
        return data == null || !data.has("missions") ? new JsonArray() : data.getAsJsonArray("missions");
    }

    private static JsonObject catalogue(String missionId) {
        for (JsonElement e : catalogue()) {
            if (str(e.getAsJsonObject(), "missionId").equals(missionId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String icon(JsonObject c) {
        String icon = str(c, "icon");
        return icon.length() == 0 || icon.startsWith("http") ? icon : ReplacementServer.baseUrl() + "files/static/" + icon;
    }

    /** The group's running or scheduled mission (any id when missionId is ""). */
    private static Mission current(Group g, String missionId) {
        if (g == null) {
            return null;
        }
        for (Mission m : g.missions) {
            if (m.endDate.compareTo(Store.today()) >= 0 && (missionId.length() == 0 || m.missionId.equals(missionId))) {
                return m;
            }
        }
        return null;
    }

    private static Object missions(Store s, Group g) {
        List<Object> list = new ArrayList<Object>();
        Mission cur = current(g, "");
        if (cur != null && catalogue(cur.missionId) != null) {
            String status = cur.startDate.compareTo(Store.today()) <= 0 ? "1" : "2";
            list.add(mission(catalogue(cur.missionId), status));
        }
        for (JsonElement e : catalogue()) {
            JsonObject c = e.getAsJsonObject();
            if (cur == null || !str(c, "missionId").equals(cur.missionId)) {
                list.add(mission(c, "0"));
            }
        }
        return ok(list);
    }

    private static Map<String, Object> mission(JsonObject c, String status) {
        return obj("missionId", str(c, "missionId"), "missionStatus", status, "missionType",
                c.get("missionType").getAsInt(), "standardDays", c.get("standardDays").getAsInt(), "title",
                str(c, "title"), "content", str(c, "content"), "icon", icon(c));
    }

    private static Object createMission(Store s, User u, Req r) {
        Group g = s.groups.get(r.get("groupId"));
        if (g == null || !g.members.containsKey(u.userId)) {
            return err(NOT_MEMBER, "You are not a member of this group");
        }
        if (catalogue(r.get("missionId")) == null) {
            return err(NOT_FOUND, "This mission does not exist");
        }
        String start = r.get("startTime");
        String end = r.get("endTime");
        if (!valid(start) || !valid(end) || end.compareTo(start) < 0 || start.compareTo(Store.today()) < 0) {
            return err(AccountApi.BAD_REQUEST, "Please choose a valid start and end date");
        }
        if (current(g, "") != null) {
            return err(REFUSED, "This group already has a mission");
        }
        Mission m = new Mission();
        m.missionId = r.get("missionId");
        m.startDate = start;
        m.endDate = end;
        m.creatorId = u.userId;
        m.createdTime = Store.now();
        g.missions.add(m);
        return ok(1);
    }

    private static boolean valid(String date) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            f.setLenient(false);
            Date d = f.parse(date);
            return f.format(d).equals(date);
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    private static Object challengers(Store s, Req r) {
        Group g = s.groups.get(r.get("groupId"));
        Mission m = null;
        if (g != null) {
            for (Mission x : g.missions) {
                boolean dates = r.get("startDate").length() == 0
                        ? x.endDate.compareTo(Store.today()) >= 0
                        : x.startDate.equals(r.get("startDate")) && x.endDate.equals(r.get("endDate"));
                if (x.missionId.equals(r.get("missionId")) && dates) {
                    m = x;
                }
            }
        }
        if (m == null) {
            return err(NOT_FOUND, "This mission does not exist");
        }
        String to = m.endDate.compareTo(Store.today()) < 0 ? m.endDate : Store.today();
        final List<String> days = Store.daysBetween(m.startDate, to);
        List<User> members = s.members(g);
        final String from = m.startDate;
        final String until = to;
        Collections.sort(members, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                long x = Store.stepsBetween(a, from, until);
                long y = Store.stepsBetween(b, from, until);
                return x == y ? a.userId.compareTo(b.userId) : (x > y ? -1 : 1);
            }
        });
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < members.size(); i++) {
            User u = members.get(i);
            List<Object> steps = new ArrayList<Object>();
            int stars = 0;
            for (String d : days) {
                long n = Store.day(u, d).steps;
                steps.add(obj("dayTitle", d, "step", n));
                if (n >= Store.GOAL) {
                    stars++;
                }
            }
            list.add(obj("userId", u.userId, "name", u.userName, "icon", u.icon, "ranking", i + 1, "starNum", stars,
                    "missionEndDate", m.endDate, "steps", steps));
        }
        return ok(list);
    }

    // ------------------------------------------------------------------ rewards

    /** Per group of the user: days since joining on which 2/5/10/20/100 members reached the goal. */
    private static Object groupRewards(Store s, User u) {
        List<Object> list = new ArrayList<Object>();
        for (Group g : s.groups.values()) {
            String joined = g.members.get(u.userId);
            if (joined == null) {
                continue;
            }
            List<Object> rewards = new ArrayList<Object>();
            for (String d : Store.daysBetween(joined.substring(0, 10), Store.today())) {
                int reached = 0;
                for (User m : s.members(g)) {
                    if (Store.day(m, d).steps >= Store.GOAL) {
                        reached++;
                    }
                }
                for (int i = 0; i < REWARD_MEMBERS.length; i++) {
                    if (reached >= REWARD_MEMBERS[i]) {
                        rewards.add(obj("rewardId", 8 + i, "rewardDate", d));
                    }
                }
            }
            list.add(obj("groupId", g.groupId, "joinGroupDate", joined, "rewardList", rewards));
        }
        return ok(list);
    }
}
