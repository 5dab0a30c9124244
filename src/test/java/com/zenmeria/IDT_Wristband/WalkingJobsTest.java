package com.zenmeria.IDT_Wristband;

import android.app.Activity;

import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 15-17 and 19: the Walking page, its statistics, badges and tutorial. */
@RunWith(RobolectricTestRunner.class)
public class WalkingJobsTest {

    @Test
    public void explore() throws Exception {
        long t0 = System.currentTimeMillis();
        Accounts.User u = Accounts.register(Accounts.unique("Wal"));
        Activity main = Accounts.login(u).get();
        System.out.println("EXPLORE login " + (System.currentTimeMillis() - t0) + " " + Screen.texts(main) + " top " + Screen.top(main));
        for (int i = 0; i < 60; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        System.out.println("EXPLORE clock only anim " + MyUtilities.haveAnimationDone);
        for (int i = 0; i < 40; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Screen.layout(main);
            main.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888)));
        }
        System.out.println("EXPLORE after " + (System.currentTimeMillis() - t0) + " " + Screen.texts(main) + " top " + Screen.top(main)
                + " anim " + MyUtilities.haveAnimationDone);
    }
}
