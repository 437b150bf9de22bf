package com.lorvonix.biz.shortdistance.model.list.notification;

/**
 * A card of the notification slot; leftSec is the play time left in seconds (-1: no limit).
 */
public class NotificationItem {

    private int leftSec;

    public int getLeftSec() {
        return leftSec;
    }

    public void setLeftSec(int leftSec) {
        this.leftSec = leftSec;
    }
}
