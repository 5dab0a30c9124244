package com.zenmeria.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.MainPage.CommunityFriendsTest;
import com.zenmeria.Community.MainPage.CommunityGroupPageTest;
import com.zenmeria.Community.Screen;
import com.zenmeria.zxing.CaptureActivity;
import com.zenmeria.zxing.MyQrCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Sharing to one of my groups: my QR code, with a line of text, posted to the group's feed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareCommunityPageFragmentTest {

    @Test
    public void shareMyQrCodeToAGroup() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Accounts.User bob = Accounts.register(Accounts.unique("Bob"));
        String group = Accounts.unique("Canal");
        String gid = CommunityFriendsTest.createGroup(bob, group);
        bob.call("groupSetting.do", "type", "4", "groupId", gid, "targetUserId", alice.userId);
        alice.call("accetptGroup.do", "groupId", gid, "status", "1");

        Activity main = Screen.community(alice);
        Screen.tapId(main, R.id.add_fd_icon);
        Screen.tapId(main, R.id.qr_tab_iv);
        Screen.await("the scanner", () -> Screen.top(main) instanceof CaptureActivity);
        Screen.tap(main, main.getString(R.string.my_qr_btn));
        Screen.await("my QR code", () -> Screen.top(main) instanceof MyQrCodeActivity);
        Screen.tapOnPage(main, R.id.image_share);
        Screen.sheet(R.id.tvCommunityContainer);
        Screen.await("my groups to share to", () -> Screen.top(main) instanceof ShareCommunityPageFragment);
        Screen.tapInRow(main, group, R.id.share_unselected);
        Screen.await("the share page", () -> Screen.top(main) instanceof ShareContentPage);
        EditText text = (EditText) Screen.shownById(main.getWindow().getDecorView(), R.id.share_content);
        text.setText("Add me!");
        Screen.tapOnPage(main, R.id.share_button);
        Screen.await("shared", () -> CommunityGroupPageTest.feed(bob, gid).toString().contains("Add me!"));
        JsonObject post = null;
        for (com.google.gson.JsonElement e : CommunityGroupPageTest.feed(bob, gid)) {
            if (e.getAsJsonObject().get("comment").getAsString().equals("Add me!")) {
                post = e.getAsJsonObject();
            }
        }
        assertEquals(alice.userId, post.get("userId").getAsString());
        assertTrue("the picture went with it", post.get("rewardImage").getAsString().startsWith("http://127.0.0.1"));
        Screen.await("the toast", () -> main.getString(R.string.share_shared).equals(ShadowToast.getTextOfLatestToast()));
    }
}
