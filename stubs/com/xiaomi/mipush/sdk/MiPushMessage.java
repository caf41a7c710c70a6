// Stand-in for the Xiaomi MiPush client SDK's MiPushMessage (com.xiaomi.mipush.sdk): a pushed
// message as PushMessageReceiver reads it from its intent (see there). Only the members the SDK calls.
package com.xiaomi.mipush.sdk;

import java.util.Map;

public class MiPushMessage {
    private final String topic;
    private final String alias;
    private final Map<String, String> extra;

    MiPushMessage(String topic, String alias, Map<String, String> extra) {
        this.topic = topic;
        this.alias = alias;
        this.extra = extra;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{topic=" + topic + ", alias=" + alias + ", extra=" + extra + "}";
    }
}
