package com.lorvonix.biz.shortdistance.model.list.notification.guidance;

import com.lorvonix.biz.shortdistance.model.list.notification.NotificationItem;

/**
 * The order-receiving guidance card; read from the delivery options and posted as an event when the
 * guidance push arrives while the page shows.
 */
public class OrderReceivingGuidance extends NotificationItem {

    private String title;
    private String subTitle;
    private String button;
    private String pageUrl;
    // seconds the card stays
    private int playSec = 20;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public int getPlaySec() {
        return playSec;
    }

    public void setPlaySec(int playSec) {
        this.playSec = playSec;
    }
}
