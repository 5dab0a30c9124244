package com.dravelor.wristband2.api.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** How Memory.fillData collects a packet from notifications cut at any byte. */
@RunWith(RobolectricTestRunner.class)
public class MemoryTest {

    @Test
    public void fillDataCollectsExactlyTheHeadersLengthWhereverTheNotificationsAreCut() {
        // header split after 2 bytes; N = 10: start 2026-03-02 09:00:00 and 2 minutes (7, 300);
        // 2 bytes after N are ignored, and nothing counts once the packet is complete
        StepMemory steps = new StepMemory();
        assertFalse(steps.fillData(new byte[] { 0x01, 10 }));
        assertFalse(steps.fillData(new byte[] { 0, 26, 3, 2, 9, 0 }));
        assertTrue(steps.fillData(new byte[] { 0, 7, 0, 44, 1, 5, 5 }));
        assertFalse(steps.fillData(new byte[] { 0x01, 2, 0, 9, 9 }));
        Time start = (Time) steps.getStepsDataMap().get(StepMemory.START_TIME);
        assertEquals(2026, start.year);
        assertEquals(9, start.hour);
        assertEquals(Arrays.asList(7, 300), steps.getStepsDataMap().get(StepMemory.STEPS));

        // a step packet too short for its start time completes without one and without minutes
        StepMemory shortPacket = new StepMemory();
        assertTrue(shortPacket.fillData(new byte[] { 0x01, 4, 0, 26, 3, 2, 9 }));
        assertNull(shortPacket.getStepsDataMap().get(StepMemory.START_TIME));
        assertEquals(Arrays.asList(), shortPacket.getStepsDataMap().get(StepMemory.STEPS));
    }
}
