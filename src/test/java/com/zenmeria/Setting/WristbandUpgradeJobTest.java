package com.zenmeria.Setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbero.R;
import com.ralbero.standinwristband.StandInWristband;
import com.ralbero.testsupport.Accounts;
import com.ralbero.testsupport.AppDriver;
import com.zenmeria.WristbandSDK.Wristbands;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** Job 49: upgrade a Dao's firmware from the server's file; the Dao takes the image over its DFU service. */
@RunWith(RobolectricTestRunner.class)
public class WristbandUpgradeJobTest {

    @Before
    public void freshInstall() throws Exception {
        Wristbands.freshApp();
    }

    static Fragment visible(Activity main, Class<?> type) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /** Pairs a Dao that runs an older firmware and opens Settings > firmware version > upgrade. */
    static Fragment openUpgrade(String name) throws Exception {
        upgradeMark(name, "I0130_B65").performClick();
        AppDriver.settle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(100);
        Fragment upgrade = visible(main, WristbandUpgradeFragment.class);
        assertNotNull(upgrade);
        return upgrade;
    }

    /** Pairs a Dao that runs the given firmware and opens Settings: the firmware row's upgrade mark. */
    static View upgradeMark(String name, String firmware) throws Exception {
        band = new StandInWristband();
        Wristbands.worn(band, "PE000049", firmware, 80);
        band.setUpgradeVersion("I0130_B67");
        Accounts.User user = Accounts.register(name);
        Wristbands.Paired paired = Wristbands.pair(user, Wristbands.login(user, true), "HeHa Dao",
                Wristbands.daoInRange(Wristbands.dao(band, "AA:BB:CC:DD:EE:49")));
        main = paired.main.get();
        Wristbands.idleFor(2000);
        Accounts.openMenu(main, main.getString(R.string.sm_setting));
        Wristbands.idleFor(1000);
        ListView rows = (ListView) Wristbands.shownFragment(main).getView().findViewById(R.id.settingLV);
        View upgradeMark = rows.getAdapter().getView(11, null, rows).findViewById(R.id.settingUpgradeView);
        assertEquals(View.VISIBLE, upgradeMark.getVisibility());
        return upgradeMark;
    }

    static Activity main;
    static StandInWristband band;

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** Runs the screen until it shows the given message (or fails); the messages seen on the way. */
    static List<String> runUntil(Fragment upgrade, String message) throws Exception {
        List<String> seen = new ArrayList<String>();
        for (int i = 0; i < 60 && upgrade.getView() != null; i++) {
            String shown = text(upgrade, R.id.msg_view) + " " + text(upgrade, R.id.progress_value_view);
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(shown)) {
                seen.add(shown);
            }
            if (text(upgrade, R.id.msg_view).equals(message)) {
                return seen;
            }
            Wristbands.idleFor(500);
            Wristbands.runStartedServices();
        }
        throw new AssertionError("never showed " + message + ": " + seen);
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Test
    public void upgradeADaosFirmware() throws Exception {
        Fragment upgrade = openUpgrade("Upgrader");
        List<String> seen = runUntil(upgrade, main.getString(R.string.upgrade_fw_success_msg));
        // the server's file came down whole (its checksum matched), then the upgrade service ran to the end
        assertTrue(seen.toString(), seen.contains(main.getString(R.string.download_fw_finish_msg) + " 100%"));
        assertEquals(main.getString(R.string.upgrade_fw_success_msg), text(upgrade, R.id.msg_view));
        assertEquals(View.VISIBLE, upgrade.getView().findViewById(R.id.status_img_view).getVisibility());
        File hex = new File(main.getExternalCacheDir(), "I0130_B67.hex");
        JsonObject info = Accounts.post("getFirmwareInfo.do", "type", "IDT").getAsJsonObject("result");
        assertEquals(info.get("firmwareMd5").getAsString(), md5(Files.readAllBytes(hex.toPath())));
        // the wristband holds the file's firmware bytes, and the screen closes by itself
        assertArrayEquals(hexData(hex), band.getFirmware());
        Wristbands.idleFor(2000);
        assertTrue(visible(main, WristbandUpgradeFragment.class) == null);
        // once reconnected, the app's version query answers the new firmware's version
        final String[] version = new String[1];
        WalkingSdkManager.instance().requestFirmwareVersion(new WristbandCallBack<String>() {
            @Override
            public void callback(int status, String value) {
                version[0] = value;
            }
        });
        Wristbands.idleFor(2000);
        assertEquals("I0130_B67", version[0]);
    }

    /** A Dao that runs the firmware the server reports is told it is up to date, not offered an upgrade. */
    @Test
    public void aDaoOnTheServersFirmwareIsNotOfferedAnUpgrade() throws Exception {
        upgradeMark("Current", "I0130_B67").performClick();
        AppDriver.settle(100);
        assertEquals(main.getString(R.string.ota_already_updated), ShadowToast.getTextOfLatestToast());
    }

    /** The data records of an Intel HEX file, in file order. */
    private static byte[] hexData(File hex) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String line : Files.readAllLines(hex.toPath())) {
            for (int i = 9; line.startsWith("00", 7) && i < line.length() - 2; i += 2) {
                out.write(Integer.parseInt(line.substring(i, i + 2), 16));
            }
        }
        return out.toByteArray();
    }
}
