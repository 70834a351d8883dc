package com.dorrevo.bikerace.fest.modes;

/**
 * The fest screen's tab controller.
 */
public class ModeContext {

    public enum Tab {
        GARAGE,
        TOURNAMENTS,
        MACHINE,
        SHOP
    }
}
