package com.qihoo.pushsdk.event;

import com.qihoo.pushsdk.message.MessagePacket;

import java.util.HashMap;
import java.util.Map;

/**
 * One awaited answer: its id (the frame's op, or eventIdBase for the connect), how long to wait,
 * and the callback told when the wait ran out.
 */
public class ResponseTimeOutEvent {
    /** Id of the connect wait, apart from the ids of frames (their ops). */
    public static final int eventIdBase = 10000;

    public interface TimeOutCallback {
        void onTimeOut(String eventId, boolean isWriteTimeout);
    }

    public final String msgId;
    public final long timeout;
    public final TimeOutCallback callback;
    public long deadline;
    public boolean notified;
    private static final Map<String, ResponseTimeOutEvent> waiting = new HashMap<String, ResponseTimeOutEvent>();

    public ResponseTimeOutEvent(String msgId, long timeout, TimeOutCallback callback) {
        this.msgId = msgId;
        this.timeout = timeout;
        this.callback = callback;
        if (callback != null) {
            synchronized (waiting) {
                waiting.put(msgId, this);
            }
        }
    }

    /** Waits for the answer to the packet: the ack of a bind (op 2) is op 6, the pong of a ping (op 0) is op 1. */
    public ResponseTimeOutEvent(MessagePacket packet, long timeout, TimeOutCallback callback) {
        this(String.valueOf(answerOp(packet.getOp())), timeout, callback);
    }

    private static int answerOp(int op) {
        switch (op) {
            case 0:
                return 1;
            case 2:
                return 6;
            case 5:
                return 7;
            default:
                return op;
        }
    }

    /**
     * A received frame: the wait for it is answered (marked notified, so its callback no longer
     * fires); a frame nobody waited for is recorded with no wait and no callback.
     */
    public static ResponseTimeOutEvent fromMessage(MessagePacket packet) {
        String id = String.valueOf(packet.getOp());
        synchronized (waiting) {
            ResponseTimeOutEvent event = waiting.remove(id);
            if (event != null) {
                event.notified = true;
                return event;
            }
        }
        return new ResponseTimeOutEvent(id, 0, null);
    }
}
