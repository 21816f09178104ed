package com.misavo.library.events;

/**
 * An in-stream ad's event, by its VPAID name ("AdLoaded", "AdVideoComplete" ...).
 */
public class VPAIDEvent {
    private final String type;

    public VPAIDEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override public String toString() {
        return type;
    }
}
