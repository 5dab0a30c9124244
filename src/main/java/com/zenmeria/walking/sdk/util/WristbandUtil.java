/*
 * Keeps one static IdtWristbandFactory shared process-wide; getWristbandFactory returns whatever
 * setWristbandFactory last stored, or null before any set.
 */
package com.zenmeria.walking.sdk.util;

import com.zenmeria.walking.sdk.wristband.idt.IdtWristbandFactory;

public class WristbandUtil {

    private static IdtWristbandFactory idtWristbandFactory;

    public static IdtWristbandFactory getWristbandFactory() {
        return idtWristbandFactory;
    }

    public static void setWristbandFactory(IdtWristbandFactory idtWristbandFactory) {
        WristbandUtil.idtWristbandFactory = idtWristbandFactory;
    }
}
