package com.dramevel.kooclassandroidmainsdk.event;

/**
 * Posted when the main screen's tab changes; carries the chosen tab's id (its name).
 */
public class TabChangeEvent {
    private String tabId;

    public TabChangeEvent(String tabId) {
        this.tabId = tabId;
    }
}
