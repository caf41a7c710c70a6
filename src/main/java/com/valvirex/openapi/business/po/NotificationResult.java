package com.valvirex.openapi.business.po;

import java.util.List;

import rest.data.NotificationRest;

/**
 * A real-time push message: the events it carries.
 */
public class NotificationResult {
    private List<NotificationRest> events;

    public List<NotificationRest> getEvents() {
        return events;
    }
}
