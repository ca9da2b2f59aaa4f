package com.dorrarex.SDK;

import java.util.Map;

/** Download events (13: finished, 14: failed); no server is named for them, so they go to the log. */
public class EventReporter {
    /**
     * eventId and data only reach Logcat under the given tag.
     */
    public static void report(String tag, Map<String, ?> data, int eventId) {
        Logger.info(tag, "event %s: %s", eventId, data);
    }
}
