/*
 * Gives every caller the same MainThreadBus, created once when the class loads.
 */
package com.ralbero.bus;

public class BusProvider {

    private static final MainThreadBus _instance = new MainThreadBus();

    private BusProvider() {
    }

    public static MainThreadBus instance() {
        return _instance;
    }

}
