package com.zenmeria.Network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.miun.app.ApplicationController;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralbero.testsupport.Accounts;
import com.ralbero.testsupport.AppDriver;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.IDT_Wristband.LoginActivity;
import com.zenmeria.IDT_Wristband.LoginTestSupport;
import com.zenmeria.IDT_Wristband.OnboardingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

/**
 * The rules every call of the network layer rests on: BaseAPI's handling of an ended session
 * (-7) and of a reply that is not JSON, and what a multipart WalkingApiRequest carries.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.prepare();
    }

    /**
     * What a BaseAPI call handed to its caller (a caller that acts on nothing itself), and what
     * the app showed by the time the caller heard of it.
     */
    static final class Reply implements APIDataResponeInterface {
        final Activity watched;
        String response;
        boolean errorCalled;
        boolean signedIn;
        String toast;
        Intent started;

        Reply(Activity watched) {
            this.watched = watched;
        }

        @Override
        public void onResponse(String r) {
            response = r;
            if (watched != null) {
                signedIn = LoginActivity.checkLoginStatus(watched);
                toast = ShadowToast.getTextOfLatestToast();
                started = Shadows.shadowOf(watched).peekNextStartedActivity();
            }
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            errorCalled = true;
        }
    }

    static Reply send(BaseAPI api, Activity watched) throws Exception {
        final Reply reply = new Reply(watched);
        api.setApiDataResponeInterface(reply);
        api.getAPIData();
        AppDriver.await("the reply of " + api.getAPIURL(), 15000, new AppDriver.Check() {
            @Override
            public boolean ok() {
                return reply.response != null || reply.errorCalled;
            }
        });
        return reply;
    }

    @Test
    public void errorCodeMinus7LogsTheUserOutOnlyWhenAMainScreenAsked() throws Exception {
        Accounts.User u = Accounts.register(Accounts.unique("Sev"));
        Activity main = Accounts.login(u).get();
        AppDriver.settle(1000); // the main screen's start-up calls answered
        while (Shadows.shadowOf(main).getNextStartedActivity() != null) {
            // screens the main screen opened at its start
        }
        ShadowToast.reset();
        // the session ends on the server (signed out on another phone); the state is read as the
        // caller hears of the reply, before the main screen's own calls can meet the ended session
        Accounts.post("logout.do", "userId", u.userId, "session", ApplicationController.userSession);

        // asked from another screen: the caller gets the reply, the user stays signed in
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Reply other = send(new ProfileAPI(screen), screen);
        JsonObject body = JsonParser.parseString(other.response).getAsJsonObject();
        assertEquals(-7, body.get("errorCode").getAsInt());
        assertTrue(other.signedIn);
        assertNull(other.started);
        assertNull(other.toast);
        assertFalse(screen.isFinishing());

        // asked from the main screen: the server's message, signed out, back at the start screen
        Reply fromMain = send(new ProfileAPI(main), main);
        assertEquals(body.get("errorMessage").getAsString(), fromMain.toast);
        assertFalse(fromMain.signedIn);
        assertNotNull(fromMain.started);
        assertEquals(OnboardingActivity.class.getName(), fromMain.started.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aReplyThatIsNotJsonReachesOnErrorResponse() throws Exception {
        // a proxy or portal page in place of the server's JSON
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                byte[] page = "<html><body>Please sign in to the Wi-Fi</body></html>".getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "text/html");
                ex.sendResponseHeaders(200, page.length);
                OutputStream out = ex.getResponseBody();
                out.write(page);
                out.close();
            }
        });
        portal.start();
        String domain = GsonConstant.DOMAIN;
        try {
            GsonConstant.DOMAIN = "http://127.0.0.1:" + portal.getAddress().getPort() + "/api/";
            Reply r = send(new ProfileAPI(RuntimeEnvironment.getApplication()), null);
            assertTrue(r.errorCalled);
            assertNull(r.response);
        } finally {
            GsonConstant.DOMAIN = domain;
            portal.stop(0);
        }
    }

    /** What a WalkingApiRequest handed to its handler. */
    static final class Outcome implements WalkingApiResponeHandler {
        volatile String response;
        volatile Exception error;

        @Override
        public void onResponse(String r) {
            response = r;
        }

        @Override
        public void onErrorResponse(Exception e) {
            error = e;
        }

        void await() throws Exception {
            AppDriver.await("the multipart reply", 15000, new AppDriver.Check() {
                @Override
                public boolean ok() {
                    return response != null || error != null;
                }
            });
        }
    }

    @Test
    public void aMultipartRequestCarriesTheSignedInUserAndItsFileByteForByte() throws Exception {
        Accounts.User u = Accounts.register(Accounts.unique("Mul"));
        // signed in as the app does it after login or register; the caller adds no identity itself
        ApplicationController.userID = u.userId;
        ApplicationController.userSession = u.session;
        Context app = RuntimeEnvironment.getApplication();
        byte[] data = new byte[3 * 256];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i; // every byte value, CR, LF and '-' included
        }
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), data);

        WalkingApiRequest up = new WalkingApiRequest(Accounts.API + "updateUserProfile.do");
        up.addParam("icon", photo);
        Outcome sent = new Outcome();
        up.setWalkingApiResponeHandler(sent);
        up.execute(app);
        sent.await();
        assertNull(sent.error);
        assertEquals(sent.response, 0, JsonParser.parseString(sent.response).getAsJsonObject().get("errorCode").getAsInt());
        String icon = LoginTestSupport.stored(u.userId).get("icon").getAsString();
        assertArrayEquals(data, new URL(icon).openStream().readAllBytes());

        // no server to answer: the handler hears of it
        ServerSocket gone = new ServerSocket(0);
        int closed = gone.getLocalPort();
        gone.close();
        WalkingApiRequest lost = new WalkingApiRequest("http://127.0.0.1:" + closed + "/api/updateUserProfile.do");
        lost.addParam("icon", photo);
        Outcome failed = new Outcome();
        lost.setWalkingApiResponeHandler(failed);
        lost.execute(app);
        failed.await();
        assertNotNull(failed.error);
        assertNull(failed.response);
    }
}
