package com.dravelor.wristband2.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.Time;

import com.dravelor.wristband2.api.model.SleepMemory;
import com.dravelor.wristband2.api.model.StepMemory;
import com.ralbero.standinwristband.StandInWristband;
import com.ralbero.standinwristband.StandInWristbandGatt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Memory notifications reaching the activity through the app's BLE service. */
@RunWith(RobolectricTestRunner.class)
public class WristbandBaseActivityTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:02";
    /** Size reply: SLEEP, PAST_DAY, 22 bytes, 1 packet. */
    private static final byte[] SLEEP_SIZE = { 0x09, (byte) 0x86, 0x02, 0x01, 22, 0, 0, 0, 1, 0 };
    /**
     * Header SLEEP, N = 22; bed 2026-03-01 23:10:00, set wake-up 2026-03-02 07:05:00; fall asleep 0:15, in bed
     * 8:00, sleep 7:00, awake 0:30; 2 times awakened; 88 %.
     */
    private static final byte[] SLEEP_PACKET = { 0x02, 22, 0, 26, 3, 1, 23, 10, 0, 26, 3, 2, 7, 5, 0, 0, 15, 8, 0, 7,
            0, 0, 30, 2, 88 };

    public static class Host extends WristbandBaseActivity {
        /**
         * The Host keeps every map it receives and the last profile weight. The weight starts at
         * -1, so an unchanged value shows that no profile arrived.
         */
        final List<Map<String, Object>> sleeps = new ArrayList<Map<String, Object>>();
        final List<Map<String, Object>> steps = new ArrayList<Map<String, Object>>();
        double weight = -1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setWristbandDataAdapter(new WristbandDataAdapter() {
                @Override
                public void onSleepMemoryReceived(Map<String, Object> dataMap) {
                    sleeps.add(dataMap);
                }

                @Override
                public void onStepMemoryReceived(Map<String, Object> dataMap) {
                    steps.add(dataMap);
                }

                @Override
                public void onUserProfileReceived(int gender, Time birthday, double weight, int height, int BMRType,
                        int unit, int clock, int hand, int displayDirection, boolean includeBMR) {
                    Host.this.weight = weight;
                }
            });
        }

        /**
         * The connection callbacks are left empty because these tests check only the adapter.
         */
        @Override
        protected void onServiceReady() {
        }

        @Override
        protected void onDeviceConnected(String deviceAddress) {
        }

        @Override
        protected void onDeviceConnecting() {
        }

        @Override
        protected void onDeviceDisconnected() {
        }

        @Override
        protected void onDeviceFound(String deviceName, String deviceAddress, String deviceType, int RSSIValue) {
        }
    }

    /** The host activity, with the app's BLE service connected to a stand-in wristband. */
    private static Host connectedHost() {
        Application app = RuntimeEnvironment.getApplication();
        StandInWristbandGatt.install(app, ADDRESS, "PE288", new StandInWristband());
        Host host = Robolectric.buildActivity(Host.class).create().resume().get();
        Robolectric.buildService(WristbandService.class).create();
        Intent connect = new Intent(app.getPackageName() + ".BluetoothLeService");
        connect.putExtra("ACTION_ID", 101);
        connect.putExtra("VALUE_DEVICE_ADDRESS", ADDRESS);
        app.sendBroadcast(connect);
        // Idling the main looper delivers the connect broadcast before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    @Test
    public void aSleepPacketSplitOverTwoNotificationsCompletesOnlyWithTheSecond() {
        Host host = connectedHost();

        // The packet is a 3-byte header with N = 22, followed by 22 payload bytes. The first
        // 20-byte chunk carries the header and 17 payload bytes, so even after two seconds nothing
        // reaches the adapter.
        StandInWristbandGatt.notify(ADDRESS, "ee08", SLEEP_SIZE);
        StandInWristbandGatt.notify(ADDRESS, "ee03", Arrays.copyOfRange(SLEEP_PACKET, 0, 20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(host.sleeps.isEmpty());

        // The remaining 5 bytes complete the payload, so exactly one sleep map arrives.
        StandInWristbandGatt.notify(ADDRESS, "ee03", Arrays.copyOfRange(SLEEP_PACKET, 20, 25));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, host.sleeps.size());
        Map<String, Object> sleep = host.sleeps.get(0);
        Time wake = (Time) sleep.get(SleepMemory.SET_WAKE_UP_TIME);
        // Time counts months from zero, so the header's month byte 3 reads back as 2.
        assertEquals("2026-2-2 7:5", wake.year + "-" + wake.month + "-" + wake.monthDay + " " + wake.hour + ":" + wake.minute);
        assertEquals(15, sleep.get(SleepMemory.FALLING_ASLEEP_TIME));
        // Each duration arrives as an hour byte and a minute byte and becomes minutes: 0,15 is 15,
        // 8,0 is 480, 7,0 is 420, and 0,30 is 30.
        assertEquals(480, sleep.get(SleepMemory.IN_BED_DURATION));
        assertEquals(420, sleep.get(SleepMemory.ACTUAL_SLEEP_DURATION));
        assertEquals(30, sleep.get(SleepMemory.ACTUAL_WAKEN_UP_DURATION));
        assertEquals(2, sleep.get(SleepMemory.TIMES_AWAKENED));
        assertEquals(88, sleep.get(SleepMemory.SLEEP_EFFICIENT));
    }

    @Test
    public void aSleepMemoryFollowingAStepMemoryWithinASecondReachesTheAdapterToo() {
        Host host = connectedHost();

        // size reply: STEP, CURRENT_DAY, 8 bytes, 1 packet; the packet: 2026-03-02 08:00:00, 100 steps
        StandInWristbandGatt.notify(ADDRESS, "ee08", new byte[] { 0x09, (byte) 0x86, 0x01, 0x00, 8, 0, 0, 0, 1, 0 });
        // The layout is header 0x01 with N = 8 as two bytes, then six time bytes, then one
        // little-endian 16-bit count (100, 0) for a single minute.
        StandInWristbandGatt.notify(ADDRESS, "ee03", new byte[] { 0x01, 8, 0, 26, 3, 2, 8, 0, 0, 100, 0 });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // the sleep memory starts before the step memory is handed over
        StandInWristbandGatt.notify(ADDRESS, "ee08", SLEEP_SIZE);
        StandInWristbandGatt.notify(ADDRESS, "ee03", SLEEP_PACKET);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Each adapter callback must fire exactly once, so the later sleep memory must not
        // displace the step memory still pending.
        assertEquals(1, host.steps.size());
        // STEPS holds a per-minute list, here with the single count 100.
        assertEquals(Arrays.asList(100), host.steps.get(0).get(StepMemory.STEPS));
        assertEquals(1, host.sleeps.size());
        assertEquals(88, host.sleeps.get(0).get(SleepMemory.SLEEP_EFFICIENT));
    }

    /** A profile weight of 70.6 kg is 70 whole kilograms on the wristband (and .60 apart). */
    @Test
    public void aProfileWeightOf70point6IsStored70OnTheWristband() {
        Host host = connectedHost();
        WristbandHelper.initialize(host);
        Time birthday = new Time();
        // The arguments are day of month, zero-based month and year.
        birthday.set(1, 0, 1990);

        // The profile is written and then read back, and only the reported weight is checked. Its
        // fraction is dropped on the device, so 70.6 comes back as 70.0.
        WristbandHelper.getInstance().setUserProfile(0, birthday, 70.6, 170, 0, 0, 0, 0, 0, true);
        WristbandHelper.getInstance().requestInformation(WristbandProtocol.InformationType.USER_PROFILE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A delta of 0.0 demands exactly 70.0.
        assertEquals(70.0, host.weight, 0.0);
    }
}
