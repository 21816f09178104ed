/*
 * Receives the events AdView dispatches to the type it was registered under.
 */
package com.misavo.library.events;

public interface VPAIDEventListener {
    void onEvent(VPAIDEvent event);
}
