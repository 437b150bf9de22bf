package com.lorvonix.biz.shortdistance.biz.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Close button of a notification card: shows the seconds the card still plays ("12s 关闭"), or
 * just "关闭" when second is -1 (no limit) or has run out. Tapping it closes the card.
 */
public class NotificationCardTimerTipView extends TextView {
    private int second = -1;

    public NotificationCardTimerTipView(Context context) {
        this(context, null);
    }

    public NotificationCardTimerTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setSecond(second);
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
        setText(second > 0 ? second + "s 关闭" : "关闭");
    }
}
