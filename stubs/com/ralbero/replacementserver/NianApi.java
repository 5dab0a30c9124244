/*
 * Part of the replacement server (stand-in for the app's backend): the New Year "nian" step
 * challenge. A user takes a nian (own, or by accepting a friend's invitation), invites friends to
 * help, reports the share of the result, and ends the challenge once the day's steps reach its
 * target. The nians (ids, names, targets) come from data/nian.json.
 */
package com.ralbero.replacementserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralbero.replacementserver.ReplacementServer.ApiError;
import com.ralbero.replacementserver.ReplacementServer.Req;
import com.ralbero.replacementserver.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.ralbero.replacementserver.AccountApi.NOT_FOUND;
import static com.ralbero.replacementserver.AccountApi.auth;
import static com.ralbero.replacementserver.ReplacementServer.err;
import static com.ralbero.replacementserver.ReplacementServer.obj;
import static com.ralbero.replacementserver.ReplacementServer.ok;

final class NianApi {

    static final int ACTIVE = 1;
    static final int DONE = 3;
    static final int MAX_HELPERS = 2;
    static final int NOT_REACHED = -121;

    /** One user's challenge. */
    static final class UserNian {
        int userNianId;
        int nianId;
        String userId;
        String inviteUserId = "";
        int status = ACTIVE;
        String date;
        String shareStatus = "";
        String shareDate = "";
        final List<String> helpers = new ArrayList<String>();
        final Map<String, Integer> helperStatus = new LinkedHashMap<String, Integer>();
    }

    private NianApi() {
    }

    static Object handle(Req r) throws ApiError {
        Store s = ReplacementServer.store;
        String p = r.path;
        if (p.equals("addUserNian.do")) {
            User u = auth(s, r);
            JsonObject n = nian(r.getInt("nianId", 0));
            if (n == null) {
                return err(NOT_FOUND, "This nian does not exist");
            }
            UserNian un = new UserNian();
            un.userNianId = s.nextNian++;
            un.nianId = n.get("nianId").getAsInt();
            un.userId = u.userId;
            un.date = Store.today();
            if (r.getInt("type", 0) == 1) {
                // accepting a friend's invitation: that invitation is answered
                un.inviteUserId = r.get("inviteUserId");
                for (UserNian other : s.nians) {
                    if (other.userId.equals(un.inviteUserId) && other.helperStatus.containsKey(u.userId)) {
                        other.helperStatus.put(u.userId, 1);
                    }
                }
            }
            s.nians.add(un);
            return ok(obj("nianId", un.nianId, "userNianId", un.userNianId, "targetStep", n.get("targetStep").getAsInt(),
                    "nianName", n.get("nianName").getAsString()));
        } else if (p.equals("getUserNianList.do")) {
            User u = auth(s, r);
            List<Object> list = new ArrayList<Object>();
            int type = 0;
            for (UserNian un : s.nians) {
                if (un.userId.equals(u.userId)) {
                    JsonObject n = nian(un.nianId);
                    list.add(obj("userNianId", un.userNianId, "nianId", un.nianId, "nianName",
                            n == null ? "" : n.get("nianName").getAsString(), "targetStep",
                            n == null ? 0 : n.get("targetStep").getAsInt(), "status", un.status));
                    type = un.status == ACTIVE ? 1 : (type == 1 ? 1 : 3);
                }
            }
            return ok(obj("userNianList", list, "inviteCount", received(s, u).size(), "type", type));
        } else if (p.equals("getNianFriendList.do")) {
            User u = auth(s, r);
            List<Object> list = new ArrayList<Object>();
            for (String id : u.friends) {
                User f = s.users.get(id);
                if (f != null) {
                    list.add(obj("userId", f.userId, "name", f.userName, "icon", f.icon));
                }
            }
            return ok(obj("friendsList", list));
        } else if (p.equals("inviteFriendNian.do")) {
            User u = auth(s, r);
            UserNian un = mine(s, u, r.getInt("userNianId", -1));
            User f = s.users.get(r.get("friend"));
            if (un == null || f == null || !u.friends.contains(f.userId)) {
                return err(NOT_FOUND, "This challenge or friend does not exist");
            }
            if (!un.helpers.contains(f.userId)) {
                if (un.helpers.size() >= MAX_HELPERS) {
                    return err(CommunityApi.REFUSED, "You have already invited " + MAX_HELPERS + " friends");
                }
                un.helpers.add(f.userId);
                un.helperStatus.put(f.userId, 0);
            }
            List<Object> names = new ArrayList<Object>();
            for (String id : un.helpers) {
                names.add(obj("name", s.users.get(id) == null ? "" : s.users.get(id).userName));
            }
            return ok(names);
        } else if (p.equals("getAllReceivedFriendList.do")) {
            return ok(received(s, auth(s, r)));
        } else if (p.equals("checkShareStatus.do")) {
            User u = auth(s, r);
            List<Object> list = new ArrayList<Object>();
            for (int i = s.nians.size() - 1; i >= 0; i--) {
                UserNian un = s.nians.get(i);
                if (un.userId.equals(u.userId)) {
                    list.add(obj("date", un.shareDate.length() > 0 ? un.shareDate : un.date, "status",
                            un.shareStatus, "userNianId", String.valueOf(un.userNianId), "nianId",
                            String.valueOf(un.nianId)));
                }
            }
            return ok(list);
        } else if (p.equals("updateShareStatus.do")) {
            User u = auth(s, r);
            UserNian un = mine(s, u, r.getInt("userNianId", -1));
            if (un == null) {
                return err(NOT_FOUND, "This challenge does not exist");
            }
            un.shareStatus = r.get("shareStatus");
            un.shareDate = r.get("date").length() > 0 ? r.get("date") : Store.today();
            return ok(1);
        } else if (p.equals("updateUserNianStatus.do")) {
            User u = auth(s, r);
            UserNian un = mine(s, u, r.getInt("userNianId", -1));
            if (un == null) {
                return err(NOT_FOUND, "This challenge does not exist");
            }
            JsonObject n = nian(un.nianId);
            if (un.status != DONE && Store.todaySteps(u) < n.get("targetStep").getAsInt()) {
                return err(NOT_REACHED, "Keep walking: " + n.get("targetStep").getAsInt() + " steps win this nian");
            }
            un.status = DONE;
            Map<String, Object> m = ok(1);
            m.put("errorMessage", "You won " + n.get("nianName").getAsString() + "!");
            return m;
        }
        return null;
    }

    private static JsonObject nian(int nianId) {
        JsonObject data = ReplacementServer.dataJson("nian.json");
        if (data == null || !data.has("nians")) {
            return null;
        }
        for (JsonElement e : data.getAsJsonArray("nians")) {
            if (e.getAsJsonObject().get("nianId").getAsInt() == nianId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static UserNian mine(Store s, User u, int userNianId) {
        for (UserNian un : s.nians) {
            if (un.userNianId == userNianId && un.userId.equals(u.userId)) {
                return un;
            }
        }
        return null;
    }

    /** Invitations to help that the user received: 0 pending, 1 accepted. */
    private static List<Object> received(Store s, User u) {
        List<Object> list = new ArrayList<Object>();
        for (UserNian un : s.nians) {
            Integer status = un.helperStatus.get(u.userId);
            User from = s.users.get(un.userId);
            if (status != null && from != null) {
                list.add(obj("userId", from.userId, "name", from.userName, "icon", from.icon, "status", status));
            }
        }
        return list;
    }
}
