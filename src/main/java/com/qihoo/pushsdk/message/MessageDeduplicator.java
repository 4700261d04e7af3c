package com.qihoo.pushsdk.message;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Remembers the ids of the last messages delivered, so that a message the server sends again (after
 * a lost ack) reaches the app once. reset forgets them, at each new connection.
 */
public class MessageDeduplicator {
    static final int CAPACITY = 200;
    private static final MessageDeduplicator instance = new MessageDeduplicator();
    private final LinkedHashSet<Long> seen = new LinkedHashSet<Long>();

    public static MessageDeduplicator getInstance() {
        return instance;
    }

    public synchronized boolean isDuplicate(Long messageId) {
        if (seen.contains(messageId)) {
            return true;
        }
        seen.add(messageId);
        if (seen.size() > CAPACITY) {
            Long oldest = seen.iterator().next();
            seen.remove(oldest);
        }
        return false;
    }

    public synchronized void reset() {
        seen.clear();
    }
}
