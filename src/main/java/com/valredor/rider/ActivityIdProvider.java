package com.valredor.rider;

/**
 * A screen that other screens can return to: its id (R.id.*_activity) travels as the
 * "fromActivity" extra and decides where Up leads.
 */
public interface ActivityIdProvider {
    int getActivityId();
}
