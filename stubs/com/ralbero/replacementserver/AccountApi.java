/*
 * Part of the replacement server (stand-in for the app's backend): accounts, sessions and
 * profiles. Login (phone/e-mail and SNS), SNS binding, register, guest account and its upgrade,
 * activation codes (by SMS, or a link in the e-mail), forgotten and changed passwords, logout,
 * T&C flag and text, push tokens, own and other users' profiles, wristband binding.
 */
package com.ralbero.replacementserver;

import com.google.gson.JsonObject;
import com.ralbero.replacementserver.ReplacementServer.ApiError;
import com.ralbero.replacementserver.ReplacementServer.Req;
import com.ralbero.replacementserver.Store.User;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;

import static com.ralbero.replacementserver.ReplacementServer.err;
import static com.ralbero.replacementserver.ReplacementServer.obj;
import static com.ralbero.replacementserver.ReplacementServer.ok;

/**
 * Serves the account paths of the replacement server, reading and changing User records in the
 * shared ReplacementServer.store and answering with maps built by ok, err and obj. handle picks
 * the code by the request path. Most paths first call auth, which turns userId plus session into a
 * User or throws ApiError -7, so nothing changes for a bad session. Login, SNS login and SNS
 * binding all end in loginReply, which opens a new session and returns the profile with that
 * session in it. Registration, guest upgrade, activation and forgotten passwords make random
 * numeric codes or passwords and hand them to Outbox; activation clears the code so that it works
 * once.
 */
final class AccountApi {

    static final int SESSION_INVALID = -7;
    static final int NOT_FOUND = -101;
    static final int WRONG_OLD_PASSWORD = -102;
    static final int DUPLICATE_ACCOUNT = -103;
    static final int WRONG_PASSWORD = -104;
    static final int WRONG_CODE = -105;
    static final int BAD_REQUEST = -106;
    static final int SNS_NOT_BOUND = -111;
    static final int INVALID_NAME = -114;

    private static final Random RANDOM = new Random();

    private AccountApi() {
    }

    static Object handle(Req r) throws ApiError {
        Store s = ReplacementServer.store;
        String p = r.path;
        if (p.equals("v2/login.do")) {
            return login(s, r);
        } else if (p.equals("login.do")) {
            return snsLogin(s, r);
        } else if (p.equals("bindSnsInLogin.do")) {
            return bindSns(s, r);
        } else if (p.equals("register.do")) {
            return register(s, r, false);
        } else if (p.equals("guestregister.do")) {
            return register(s, r, true);
        } else if (p.equals("updateGuestUserProfile.do")) {
            return upgradeGuest(s, r);
        } else if (p.equals("checkLogin.do")) {
            User u = s.byAccount(r.get("userAccount"), r.get("areaCode"));
            // Gives -1 when no user has this account, 3 when its accountType is 3, and 0 for any
            // other type; for example, accountType 1 gives 0.
            int from = u == null ? -1 : (u.accountType == 3 ? 3 : 0);
            return ok(obj("loginUserFrom", from));
        } else if (p.equals("sendActivation.do")) {
            return sendActivation(auth(s, r), r);
        } else if (p.equals("verifyActivationSMS.do")) {
            User u = auth(s, r);
            // The empty-code test makes a code work only once, because activate clears it; a
            // cleared code can never be matched, even by an empty actCode.
            if (u.activationCode.length() == 0 || !u.activationCode.equals(r.get("actCode"))) {
                return err(WRONG_CODE, "The activation code is not correct");
            }
            activate(u);
            return ok(1);
        } else if (p.equals("forgetPassword.do") || p.equals("recoverPassword.do")) {
            return forgetPassword(s, r);
        } else if (p.equals("resetPassword.do")) {
            User u = auth(s, r);
            // The old password must match before anything changes; if the new one is empty, the
            // request fails and the old password stays.
            if (!u.password.equals(r.get("password"))) {
                return err(WRONG_OLD_PASSWORD, "The old password is not correct");
            }
            if (r.get("newPassword").length() == 0) {
                return err(BAD_REQUEST, "Please enter a new password");
            }
            u.password = r.get("newPassword");
            return ok(1);
        } else if (p.equals("logout.do")) {
            User u = auth(s, r);
            // Logging out drops this session from the store and forgets every push token of the
            // user, so no device of theirs is listed for pushes until it registers again.
            s.sessions.remove(r.get("session"));
            u.deviceTokens.clear();
            return ok(1);
        } else if (p.equals("updateUserTandCFlag.do")) {
            auth(s, r).readTandC = true;
            return ok(1);
        } else if (p.equals("getDetails.do")) {
            // When the terms file gives null, the rules are sent as an empty string.
            byte[] terms = ReplacementServer.dataFile("terms.txt");
            return ok(obj("rules", terms == null ? "" : new String(terms, StandardCharsets.UTF_8)));
        } else if (p.equals("registerDeviceToken.do")) {
            User u = auth(s, r);
            JsonObject t = new JsonObject();
            t.addProperty("deviceType", r.get("deviceType"));
            t.addProperty("deviceToken", r.get("deviceToken"));
            t.addProperty("status", r.get("status"));
            t.addProperty("baiduChannelId", r.get("baiduChannelId"));
            // Tokens are keyed by deviceType, so a second registration from the same kind of
            // device replaces the first.
            u.deviceTokens.put(r.get("deviceType"), t);
            return ok(1);
        } else if (p.equals("getUserProfile.do")) {
            Map<String, Object> info = profile(auth(s, r));
            // profile leaves session empty; the caller's own session is put back in its place.
            info.put("session", r.get("session"));
            Map<String, Object> m = ok();
            m.put("resultInfo", info);
            return m;
        } else if (p.equals("getFriendsAndGroupsNum.do")) {
            User u = auth(s, r);
            Map<String, Object> m = ok();
            m.put("resultInfo", obj("friendsNum", String.valueOf(u.friends.size()), "groupNum",
                    String.valueOf(groupCount(s, u))));
            return m;
        } else if (p.equals("updateUserProfile.do")) {
            return updateProfile(s, auth(s, r), r);
        } else if (p.equals("getOtherUserProfile.do")) {
            auth(s, r);
            // Any valid session may read any user by id; an unknown id gives NOT_FOUND.
            User o = s.users.get(r.get("targetUserId"));
            if (o == null) {
                return err(NOT_FOUND, "This user does not exist");
            }
            return ok(obj("userId", o.userId, "userName", o.userName, "icon", o.icon,
                    "friendsNum", String.valueOf(o.friends.size()), "groupNum", String.valueOf(groupCount(s, o)),
                    "steps", String.valueOf(o.allSteps), "calories", round1(o.allCalories),
                    "hours", round1(o.allHours), "kilometers", round1(o.allKiloMeters), "isBrand", o.isBrand));
        } else if (p.equals("blindWristband.do")) {
            User u = auth(s, r);
            // status defaults to 1, which binds; any other value unbinds and clears serial,
            // address and uuid.
            if (r.getInt("status", 1) == 1) {
                // serialNo wins; blindSn is used only when serialNo is empty.
                u.serialNo = r.get("serialNo").length() > 0 ? r.get("serialNo") : r.get("blindSn");
                u.address = r.get("address");
                u.uuid = r.get("uuid");
                // isBrand is 0 when uuid is empty or equals "PHONE" in any case, else 1; for
                // example, "phone" gives 0 and any other non-empty id gives 1.
                u.isBrand = "PHONE".equalsIgnoreCase(u.uuid) || u.uuid.length() == 0 ? 0 : 1;
            } else {
                u.serialNo = "";
                u.address = "";
                u.uuid = "";
                u.isBrand = 0;
            }
            return ok(1);
        }
        // Any path not matched above gives null.
        return null;
    }

    /** The user named by the fields userId + session, else errorCode -7. */
    static User auth(Store s, Req r) throws ApiError {
        User u = s.bySession(r.get("userId"), r.get("session"));
        if (u == null) {
            // Throwing, not returning err, lets calls such as sendActivation(auth(s, r), r) stop
            // before their handler runs.
            throw new ApiError(SESSION_INVALID, "Your session has expired. Please log in again.");
        }
        return u;
    }

    /**
     * Rounds half up to one decimal: 12.345 becomes 123.45, then 123, then "12.3"; a whole number
     * such as 5 gives "5.0".
     */
    static String round1(double d) {
        return String.valueOf(Math.round(d * 10) / 10.0);
    }

    /**
     * Counts the groups whose members map holds this user's id, by scanning every group in the
     * store.
     */
    static int groupCount(Store s, User u) {
        int n = 0;
        for (Store.Group g : s.groups.values()) {
            if (g.members.containsKey(u.userId)) {
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ login

    private static Object login(Store s, Req r) {
        User u = s.byAccount(r.get("userAccount"), r.get("areaCode"));
        // An unknown account and a wrong password give the same error.
        if (u == null || !u.password.equals(r.get("password"))) {
            return err(WRONG_PASSWORD, "The account or password is not correct");
        }
        return loginReply(s, u, r);
    }

    private static Object snsLogin(Store s, Req r) {
        // userAccount carries the SNS id here
        User u = s.bySns(r.get("userAccount"));
        if (u == null) {
            return err(SNS_NOT_BOUND, "This social account is not bound to an account yet");
        }
        // The SNS token is replaced on every SNS login.
        u.snsToken = r.get("snsToken");
        return loginReply(s, u, r);
    }

    private static Object bindSns(Store s, Req r) {
        User u = s.byAccount(r.get("userAccount"), r.get("areaCode"));
        if (u == null || !u.password.equals(r.get("password"))) {
            return err(WRONG_PASSWORD, "The account or password is not correct");
        }
        if (r.get("snsId").length() == 0) {
            return err(BAD_REQUEST, "No social account was given");
        }
        User other = s.bySns(r.get("snsId"));
        // Binding an SNS id again to the user who already holds it is allowed; binding one held by
        // another user is refused.
        if (other != null && other != u) {
            return err(BAD_REQUEST, "This social account is bound to another account");
        }
        u.snsId = r.get("snsId");
        u.snsToken = r.get("snsToken");
        return loginReply(s, u, r);
    }

    private static Map<String, Object> loginReply(Store s, User u, Req r) {
        // lang changes only when the request gives a non-empty value.
        if (r.get("lang").length() > 0) {
            u.lang = r.get("lang");
        }
        // Each login makes a new session; earlier sessions of the user are not removed here.
        String session = s.newSession(u);
        Map<String, Object> info = profile(u);
        info.put("session", session);
        info.put("loginMessage", "");
        Map<String, Object> m = ok();
        m.put("resultInfo", info);
        return m;
    }

    /** The profile as login (resultInfo) and getUserProfile.do (resultInfo) give it. */
    static Map<String, Object> profile(User u) {
        // icon and proPicPath both carry u.icon; session is an empty placeholder that callers
        // overwrite.
        Map<String, Object> m = obj("userId", u.userId, "session", "", "userName", u.userName, "email", u.email,
                "mobile", u.mobile, "icon", u.icon, "proPicPath", u.icon, "height", u.height, "weight", u.weight,
                "heightUnit", u.heightUnit, "weightUnit", u.weightUnit, "birthday", u.birthday, "gender", u.gender,
                "age", String.valueOf(age(u.birthday)), "lang", u.lang, "alam", "", "snsId", u.snsId,
                "regDate", u.regDate, "uuid", u.uuid, "address", u.address, "accountType", u.accountType,
                "avatar", u.avatar, "themeId", u.themeId, "accStatus", u.accStatus, "mobVldFlg", u.mobVldFlg,
                "emlVldFlg", u.emlVldFlg, "isBrand", u.isBrand, "hasReadTandC", u.readTandC);
        return m;
    }

    private static int age(String birthday) {
        // Counts whole years only, from the first four characters of the birthday and of today, so
        // month and day are ignored; a later year is clamped to 0, and non-numeric text gives 0.
        if (birthday == null || birthday.length() < 4) {
            return 0;
        }
        try {
            int year = Integer.parseInt(birthday.substring(0, 4));
            return Math.max(0, Integer.parseInt(Store.today().substring(0, 4)) - year);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------ register

    private static Object register(Store s, Req r, boolean guest) {
        String account = r.get("userAccount");
        // Account and password are both required; a duplicate is checked by account plus areaCode,
        // and by SNS id only when one is given.
        if (account.length() == 0 || r.get("password").length() == 0) {
            return err(BAD_REQUEST, "Please enter your account and password");
        }
        if (s.byAccount(account, r.get("areaCode")) != null) {
            return err(DUPLICATE_ACCOUNT, "This account is already registered");
        }
        if (r.get("snsId").length() > 0 && s.bySns(r.get("snsId")) != null) {
            return err(DUPLICATE_ACCOUNT, "This social account is already registered");
        }
        User u = s.newUser();
        u.guest = guest;
        setCredentials(u, r);
        u.lang = r.get("lang");
        u.pushStatus = r.getInt("pushStatus", 0);
        String session = s.newSession(u);
        // Only non-guest accounts with a phone number get a code at registration; e-mail accounts
        // ask for one through sendActivation.do.
        if (!guest && u.mobile.length() > 0) {
            sendCode(u, "SMS");
        }
        // The profile is built after setCredentials, so email, mobile and snsId show the new
        // values.
        Map<String, Object> result = profile(u);
        result.put("session", session);
        return ok(result);
    }

    private static void setCredentials(User u, Req r) {
        u.account = r.get("userAccount");
        u.areaCode = r.get("areaCode");
        u.password = r.get("password");
        u.accountType = r.getInt("accountType", 0);
        // An account containing '@' is taken as an e-mail address, anything else as a phone
        // number, and the other field is emptied.
        if (u.account.indexOf('@') >= 0) {
            u.email = u.account;
            u.mobile = "";
        } else {
            u.email = "";
            u.mobile = u.account;
        }
        // The SNS fields change only when snsId is given, so an upgrade without one keeps an
        // existing binding.
        if (r.get("snsId").length() > 0) {
            u.snsId = r.get("snsId");
            u.snsToken = r.get("snsToken");
        }
    }

    private static Object upgradeGuest(Store s, Req r) throws ApiError {
        User u = auth(s, r);
        String account = r.get("userAccount");
        if (account.length() == 0 || r.get("password").length() == 0) {
            return err(BAD_REQUEST, "Please enter your account and password");
        }
        User other = s.byAccount(account, r.get("areaCode"));
        // Reusing the account this user already holds is allowed; another user's account is
        // refused.
        if (other != null && other != u) {
            return err(DUPLICATE_ACCOUNT, "This account is already registered");
        }
        u.guest = false;
        setCredentials(u, r);
        // pushStatus keeps its current value when the request has none.
        u.pushStatus = r.getInt("pushStatus", u.pushStatus);
        // accStatus goes back to 0 so that the upgraded account waits for activation; the code
        // goes by SMS when a phone number is set, else by e-mail.
        u.accStatus = 0;
        sendCode(u, u.mobile.length() > 0 ? "SMS" : "E-mail");
        return ok(1);
    }

    // ------------------------------------------------------------------ activation and password

    private static Object sendActivation(User u, Req r) {
        // activationType 1, the default, sends by e-mail and any other value by SMS; each fails
        // when the account has no such contact.
        if (r.getInt("activationType", 1) == 1) {
            if (u.email.length() == 0) {
                return err(BAD_REQUEST, "This account has no e-mail address");
            }
            sendCode(u, "E-mail");
        } else {
            if (u.mobile.length() == 0) {
                return err(BAD_REQUEST, "This account has no phone number");
            }
            sendCode(u, "SMS");
        }
        return ok(1);
    }

    /** An SMS carries the code; an e-mail carries a link to the server that activates the account. */
    private static void sendCode(User u, String channel) {
        // Six digits, zero-padded, from 0 to 999999; for example, 42 becomes "000042". It
        // overwrites any earlier code, so only the latest one works.
        u.activationCode = String.format("%06d", RANDOM.nextInt(1000000));
        // A phone target is "+" then areaCode, a space, then the number.
        String to = channel.equals("SMS") ? "+" + u.areaCode + " " + u.mobile : u.email;
        Outbox.send(channel, to, channel.equals("SMS") ? "Your activation code is " + u.activationCode
                : "Open this link to activate your account: " + ReplacementServer.baseUrl() + "activate?userId="
                        + u.userId + "&code=" + u.activationCode, u.activationCode);
    }

    /** The activation link of an e-mail was opened: activates its account when the code is that account's. */
    static boolean activateByLink(Store s, Req r) {
        User u = s.users.get(r.get("userId"));
        // A used code has been cleared, so opening the same link again fails.
        if (u == null || u.activationCode.length() == 0 || !u.activationCode.equals(r.get("code"))) {
            return false;
        }
        activate(u);
        return true;
    }

    private static void activate(User u) {
        u.accStatus = 1;
        // Which flag is set depends on whether the account contains '@', not on the channel the
        // code went by.
        if (u.account.indexOf('@') >= 0) {
            u.emlVldFlg = 1;
        } else {
            u.mobVldFlg = 1;
        }
        u.activationCode = "";
    }

    private static Object forgetPassword(Store s, Req r) {
        User u = s.byAccount(r.get("userAccount"), r.get("areaCode"));
        // Guest accounts are reported as not existing.
        if (u == null || u.guest) {
            return err(NOT_FOUND, "This account does not exist");
        }
        // The new password, eight zero-padded random digits, is set before it is sent, so the old
        // one stops working at once.
        u.password = String.format("%08d", RANDOM.nextInt(100000000));
        boolean mail = u.account.indexOf('@') >= 0;
        Outbox.send(mail ? "E-mail" : "SMS", mail ? u.email : "+" + u.areaCode + " " + u.mobile,
                "Your new password is " + u.password, u.password);
        return ok(1);
    }

    // ------------------------------------------------------------------ profile

    private static Object updateProfile(Store s, User u, Req r) {
        if (r.has("userName")) {
            String name = r.get("userName");
            // A name must be 1 to 30 characters with no angle brackets; a bad name returns before
            // any field is changed.
            if (name.length() == 0 || name.length() > 30 || name.indexOf('<') >= 0 || name.indexOf('>') >= 0) {
                return err(INVALID_NAME, "This name cannot be used");
            }
            u.userName = name;
        }
        if (r.has("weight")) {
            // A decimal comma is turned into a point: "70,5" becomes "70.5".
            u.weight = r.get("weight").replace(',', '.');
        }
        if (r.has("height")) {
            u.height = r.get("height");
        }
        if (r.has("birthday")) {
            u.birthday = r.get("birthday");
        }
        if (r.has("gender")) {
            u.gender = r.get("gender");
        }
        if (r.has("weightUnit")) {
            u.weightUnit = unit(r.get("weightUnit"), "lbs");
        }
        if (r.has("heightUnit")) {
            u.heightUnit = unit(r.get("heightUnit"), "ft");
        }
        if (r.has("avatar")) {
            // The current value is passed as getInt's default for avatar and theme.
            u.avatar = r.getInt("avatar", u.avatar);
        }
        if (r.has("themeId")) {
            u.themeId = r.getInt("themeId", u.themeId);
        }
        if (r.has("lang") && r.get("lang").length() > 0) {
            u.lang = r.get("lang");
        }
        ReplacementServer.Upload icon = r.files.get("icon");
        // The icon changes only when a non-empty file is uploaded, and it is stored under users/
        // followed by the userId.
        if (icon != null && icon.data.length > 0) {
            u.icon = s.putUpload("users/" + u.userId, icon);
        }
        return ok(1);
    }

    /** "0"/"1", or the unit's name when the user never chose one ("kg", "cm"). */
    private static int unit(String value, String second) {
        // "1" or the second unit's name, in any case, gives 1; anything else gives 0. For example,
        // "ft" gives 1 and "cm" gives 0 for height.
        if (value.equals("1") || value.equalsIgnoreCase(second)) {
            return 1;
        }
        return 0;
    }
}
