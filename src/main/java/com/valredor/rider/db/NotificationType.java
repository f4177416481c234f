package com.valredor.rider.db;

/**
 * Delay alert channel, a row of res/raw/notification_types.
 */
public class NotificationType extends Entity
{
}
