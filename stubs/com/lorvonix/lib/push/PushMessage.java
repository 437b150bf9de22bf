// Stand-in for the host app's push message (PushMessage), made from a push's JSON.
package com.lorvonix.lib.push;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PushMessage {
    private final String originalMessage;
    private final String pushId;
    private final String pushBizType;
    private final String title;
    private final String text;
    private final String viewUrl;
    private final String speech;
    private final String soundUrl;
    private final List<String> soundSegmentUrls;
    private final long expireTime;
    private final JSONObject payload;

    /**
     * Fields: pushId, bizType, title, text, viewUrl, speech, soundUrl, soundSegmentUrls (array),
     * expireTime (ms since epoch, 0 = never) and payload (an object or a JSON string).
     */
    public PushMessage(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        originalMessage = json;
        pushId = o.optString("pushId", null);
        pushBizType = o.optString("bizType", null);
        title = o.optString("title", null);
        text = o.optString("text", null);
        viewUrl = o.optString("viewUrl", null);
        speech = o.optString("speech", null);
        soundUrl = o.optString("soundUrl", null);
        JSONArray segments = o.optJSONArray("soundSegmentUrls");
        if (segments != null) {
            soundSegmentUrls = new ArrayList<>();
            for (int i = 0; i < segments.length(); i++) {
                soundSegmentUrls.add(segments.getString(i));
            }
        } else {
            soundSegmentUrls = null;
        }
        expireTime = o.optLong("expireTime", 0L);
        Object p = o.opt("payload");
        if (p instanceof JSONObject) {
            payload = (JSONObject) p;
        } else if (p instanceof String) {
            payload = new JSONObject((String) p);
        } else {
            payload = null;
        }
    }

    public String getOriginalMessage() {
        return originalMessage;
    }

    public String getPushId() {
        return pushId;
    }

    public String getPushBizType() {
        return pushBizType;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public String getSpeech() {
        return speech;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public List<String> getSoundSegmentUrls() {
        return soundSegmentUrls;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public boolean isExpired() {
        return expireTime > 0 && System.currentTimeMillis() > expireTime;
    }

    @Override
    public String toString() {
        return "PushMessage{" + originalMessage + "}";
    }
}
