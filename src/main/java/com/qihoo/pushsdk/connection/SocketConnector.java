/*
 * Runs one NIO selector loop on a pool thread that connects a non-blocking socket channel, writes
 * queued packets and passes decoded incoming packets to a ConnectionListener. Other threads never
 * touch the selector directly. connect() and send() append ChangeRequest entries to
 * pendingChanges, and packets to pendingWrites, and run() applies those requests at the top of
 * each pass before selecting. A key moves from OP_CONNECT to OP_WRITE once connected, and to
 * OP_READ once its channel's write queue is empty. The same loop expires response-timeout events
 * on every pass, at least about once a second because of the select timeout.
 */
package com.qihoo.pushsdk.connection;

import com.qihoo.pushsdk.event.ResponseTimeOutEvent;
import com.qihoo.pushsdk.event.ResponseTimeOutManager;
import com.qihoo.pushsdk.protocol.ConnectionListener;
import com.qihoo.pushsdk.protocol.MessageDecoder;
import com.qihoo.pushsdk.message.MessageDeduplicator;
import com.qihoo.pushsdk.message.MessagePacket;
import com.qihoo.pushsdk.utils.LogUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SocketConnector implements ResponseTimeOutManager, Runnable {

    private static final String TAG = SocketConnector.class.getSimpleName();

    /**
     * Each connect() submits this Runnable here, so the selector loop runs on a pool thread and a
     * superseded loop can overlap briefly with its replacement.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private SocketChannel channel;
    private Selector selector;
    private ConnectionListener listener;
    /** The constructor's listener, which connect() puts back after disconnect() cleared listener. */
    private final ConnectionListener boundListener;
    /**
     * Reused for every read pass and cleared at the start of handleRead, so one pass takes at most
     * 1,048,576 bytes before read() returns 0 for lack of space.
     */
    private ByteBuffer readBuffer = ByteBuffer.allocate(1024 * 1024); // 1M

    /**
     * Holds ChangeRequest entries, guarded by its own monitor, that run() applies and then clears
     * at the start of each pass.
     */
    private final List pendingChanges = new LinkedList();
    /**
     * A FIFO per channel. The head packet is the one currently being written, and it is removed
     * only after it is fully written.
     */
    private Map<SocketChannel, List<MessagePacket>> pendingWrites = new HashMap<>();

    /**
     * Every access locks the queue itself. expireTasks and removeTask walk the whole queue with an
     * iterator instead of polling the head, so they do not rely on heap order.
     */
    private final PriorityQueue<ResponseTimeOutEvent> taskQueue = new PriorityQueue<ResponseTimeOutEvent>() {

        @Override
        public Comparator comparator() {
            return taskOrder;
        }
    };

    /**
     * Returns 1 when the first deadline is not later than the second (100 vs 200 gives 1) and -1
     * otherwise, so it never reports two events as equal.
     */
    private static Comparator<ResponseTimeOutEvent> taskOrder = new Comparator() {
        @Override
        public int compare(Object o, Object o1) {
            return compareTasks((ResponseTimeOutEvent) o, (ResponseTimeOutEvent) o1);

        }

        public int compareTasks(ResponseTimeOutEvent b1, ResponseTimeOutEvent b2) {
            return b1.deadline - b2.deadline <= 0 ? 1 : -1;
        }
    };
    private MessageDecoder<MessagePacket> decoder;
    private Future<?> runFuture;

    public SocketConnector(ConnectionListener l, MessageDecoder decoder) {

        this.listener = l;
        // Stored apart from listener because disconnect() sets listener to null.
        this.boundListener = l;
        this.decoder = decoder;
    }

    /**
     * Puts back the listener, opens the selector once, then starts a fresh loop thread. If opening
     * the channel fails, everything is closed and onDisconnected fires without starting the thread.
     */
    public synchronized void connect(SocketAddress address) throws IOException {

        listener = boundListener;
        // closeAll() nulls the selector, so after a failed connect or a finished loop, a new
        // selector is opened here.
        if (selector == null) {

            selector = Selector.open();
        }

        try {

            // If this fails, closeAll() runs before onDisconnected, so the selector just opened is
            // closed and set to null again.
            openChannel(address);
        } catch (Exception e) {

            closeAll();
            if (listener != null) {
                listener.onDisconnected();
            }

            return;
        }

        // 没调用stop而多次start
        if (runFuture != null) {
            // cancel(true) interrupts the old loop. Its finally block waits on this monitor until
            // connect() returns, then sees a non-null runFuture and skips cleanup, leaving the
            // shared selector and channel to the new loop.
            runFuture.cancel(true);
        }

        // 启动线程
        runFuture = executor.submit(this);
        if (runFuture == null) {
            LogUtils.d(TAG, "start but mFuture == null!! ! ");
        }

        MessageDeduplicator.getInstance().reset();
    }

    /**
     * The listener is cleared before cancelling, so the loop's finally block only logs and does
     * not report a disconnect. The next connect() puts it back.
     */
    public synchronized void disconnect() {

        // runFuture is also set to null, so the cancelled loop is not treated as superseded: it
        // clears timeout tasks and closes the channel and selector.
        listener = null;
        if (runFuture != null) {

            runFuture.cancel(true);
            runFuture = null;
        }
    }

    /**
     * Registration is not done here, because SelectableChannel.register blocks while another
     * thread is inside select() on the same selector. connect() starts the loop afterwards, so its
     * first pass applies this request without needing a wakeup.
     */
    private void openChannel(SocketAddress address) throws IOException {

        // 已经存在一个通道并且正在连接中。
        if (channel != null && channel.isConnectionPending()) {

            return;
        }

        // 确保connection是关闭状态
        if (channel != null && channel.isOpen()) {

            channel.close();
        }

        channel = SocketChannel.open();
        channel.configureBlocking(false);

        // On a non-blocking channel this usually returns at once with the connection pending, and
        // finishConnect() completes it later.
        channel.connect(address);

        // 注册成连接状态，一旦可用会立即回调
        synchronized (pendingChanges) {

            pendingChanges.add(new ChangeRequest(channel, 1, SelectionKey.OP_CONNECT));
        }
    }

    /**
     * Called by the loop when the key is connectable. finishConnect() throwing cancels the key,
     * reports a disconnect and leaves the interest set unchanged.
     */
    private void handleConnect(SelectionKey key) throws IOException {

        SocketChannel socketChannel = (SocketChannel) key.channel();
        try {

            boolean isconnect = socketChannel.finishConnect();
            if (listener != null) {
                if (isconnect) {
                    listener.onConnected(socketChannel);
                } else {
                    listener.onDisconnected();
                }
            }
        } catch (IOException e) {

            key.cancel();
            if (listener != null) {
                listener.onDisconnected();
            }

            return;
        }

        // 连接成功，准备读写
        key.interestOps(SelectionKey.OP_WRITE);
    }

    /**
     * Does nothing when the selector is null, meaning never connected or already closed, and the
     * packet is then dropped. Locks pendingChanges before pendingWrites, while handleWrite takes
     * only pendingWrites.
     */
    public void send(SocketChannel c, MessagePacket m) {

        if (selector == null) {

            return;
        }

        synchronized (pendingChanges) {

            // 注册成写状态
            pendingChanges.add(new ChangeRequest(c, 2, SelectionKey.OP_WRITE));
            synchronized (pendingWrites) {

                List<MessagePacket> queue = pendingWrites.get(c);
                if (queue == null) {
                    queue = new ArrayList<>();
                    pendingWrites.put(c, queue);
                }
                queue.add(m);
            }
        }
        // 通道检查，wakeup保证尽快唤醒select
        selector.wakeup();
    }

    @Override
    public void run() {

        try {

            while (true) {

                synchronized (pendingChanges) {

                    Iterator changes = pendingChanges.iterator();
                    while (changes.hasNext()) {

                        ChangeRequest change = (ChangeRequest) changes.next();
                        switch (change.type) {

                            case 2:

                                // Updates the interest set on an existing key. register() on a
                                // channel that is already registered then sets the same interest
                                // set and returns that key. If the channel is closed, register()
                                // throws ClosedChannelException and the loop ends.
                                SelectionKey changeKey = change.channel.keyFor(selector);
                                if (changeKey != null) {

                                    changeKey.interestOps(change.ops);
                                }
                                change.channel.register(selector, change.ops);
                                break;
                            case 1:

                                change.channel.register(selector, change.ops);
                                break;
                        }
                    }

                    pendingChanges.clear();
                }

                // Checked after applying changes, so an interrupt from cancel(true) stops the loop
                // within one pass, at most about a second later.
                if (Thread.currentThread().isInterrupted()) {

                    break;
                }

                if (selector == null) {
                    break;
                }

                // 这里有一个timeout,保证下面的任务管理器能有机会执行
                int num = selector.select(1000);
                // Runs on every pass, including one that timed out with no ready keys, so timeouts
                // fire even on an idle connection.
                expireTasks();
                if (num == 0) {

                    continue;
                }

                Iterator keys = selector.selectedKeys().iterator();
                while (keys.hasNext()) {

                    SelectionKey key = (SelectionKey) keys.next();
                    // Selected keys stay in the set until removed, so without this the same key
                    // would be handled again after the next select.
                    keys.remove();

                    if (!key.isValid()) {

                        continue;
                    }

                    // Each key is handled for only one event per pass, in the order connect, read,
                    // write.
                    if (key.isConnectable()) {

                        handleConnect(key);
                        continue;
                    } else if (key.isReadable()) {

                        handleRead(key);
                        continue;
                    } else if (key.isWritable()) {

                        handleWrite(key);
                        continue;
                    }
                }
            }
        } catch (ClosedChannelException e) {

            // do Nothing
        } catch (InterruptedIOException e) {

            // Puts back the interrupt flag so the finally block can tell that this loop was
            // cancelled.
            Thread.currentThread().interrupt();
        } catch (IOException e) {

            // do Nothing
        } finally {

            // True only when this loop was interrupted and runFuture is non-null, the state
            // connect() leaves when it replaces this loop. After disconnect() (runFuture null) or
            // an I/O error without an interrupt, cleanup runs and onDisconnected fires if a
            // listener is still set.
            boolean superseded;
            synchronized (this) {
                superseded = Thread.currentThread().isInterrupted() && runFuture != null;
            }
            if (!superseded) {
                // 清理所有任务
                clearTasks();
                closeAll();
                if (listener != null) {
                    listener.onDisconnected();
                } else {
                    LogUtils.d(TAG, "run finally and is stop");
                }
            }
        }
    }

    /**
     * Drops pending timeout events without calling their callbacks.
     */
    private void clearTasks() {

        synchronized (taskQueue) {
            taskQueue.clear();
        }
    }

    private void handleRead(SelectionKey key) throws IOException {

        SocketChannel socketChannel = (SocketChannel) key.channel();

        int numRead;
        int totalRead;

        readBuffer.clear();

        totalRead = 0;
        try {
            // Reads until read() returns 0 (drained, or buffer full) or -1 (end of stream). For
            // example, 300 bytes followed by 0 leaves totalRead at 300, and those bytes are
            // dispatched.
            do {
                numRead = socketChannel.read(readBuffer);
                totalRead += numRead;
            } while (numRead != 0 && numRead != -1);

        } catch (IOException e) {

            // Closes the channel and rethrows so the loop ends and its finally block reports the
            // disconnect.
            key.cancel();
            socketChannel.close();
            throw e;
        }

        if (numRead == -1) {

            // Bytes read in the same pass before the -1 are not dispatched.
            key.channel().close();
            key.cancel();
            throw new ClosedChannelException();
        } else if (totalRead > 0) {

            dispatchData(readBuffer, totalRead);
        }
    }

    /**
     * The buffer is passed unflipped, with its position at the end of the data, together with the
     * byte count. With no listener, the decoded packets are dropped.
     */
    private void dispatchData(ByteBuffer b, int read) throws IOException {

        List<MessagePacket> list = decoder.decode(b, read);
        if (listener != null) {

            listener.onMessagesReceived(list);
        }
    }

    /**
     * Writes packets in order until the queue is empty or the socket accepts only part of one. On
     * a write error, the channel's whole queue is discarded and the exception ends the loop.
     */
    private void handleWrite(SelectionKey key) throws IOException {

        SocketChannel socketChannel = (SocketChannel) key.channel();

        synchronized (pendingWrites) {

            List<MessagePacket> queue = pendingWrites.get(socketChannel);

            while ((queue != null) && !queue.isEmpty()) {

                MessagePacket p = queue.get(0);
                ByteBuffer b = p.toByteBuffer();
                try {
                    socketChannel.write(b);
                } catch (IOException e) {

                    key.cancel();
                    if (socketChannel != null) {

                        socketChannel.close();
                    }
                    pendingWrites.remove(socketChannel);
                    throw e;
                }

                // A partial write keeps the packet at the head and the key on OP_WRITE, so the
                // rest is retried when the channel is writable again.
                if (b.remaining() > 0) {

                    break;
                }

                // Reported only after the packet's buffer has been fully written.
                if (listener != null) {

                    listener.onMessageSent(p, true);
                }

                queue.remove(0);
            }

            if (queue == null || queue.isEmpty()) {

                // While packets are pending, the key is interested only in writes, so incoming
                // data is not read until the queue drains.
                key.interestOps(SelectionKey.OP_READ);
            }
        }
    }

    /**
     * Afterwards both fields are null, so send() becomes a no-op and the next connect() opens a
     * new selector. An exception partway through skips the remaining steps.
     */
    private synchronized void closeAll() {

        try {

            if (channel != null) {

                channel.close();
                channel = null;
            }

            if (selector != null && selector.isOpen()) {

                selector.close();
                selector = null;
            }
            if (!pendingChanges.isEmpty()) {
                pendingChanges.clear();
            }
            decoder.reset();
        } catch (Exception e) {
        }
    }

    /**
     * Fires each overdue callback at most once, guarded by notified, and removes the event either
     * way. For example, added at 10,000 ms with a 5,000 ms timeout gives a deadline of 15,000, and
     * a pass at 15,001 fires it. Callbacks run on the loop thread while the queue lock is held.
     */
    private void expireTasks() {

        synchronized (taskQueue) {

            long now = System.currentTimeMillis();
            Iterator<ResponseTimeOutEvent> ite = taskQueue.iterator();
            while (ite.hasNext()) {

                ResponseTimeOutEvent event = ite.next();
                if (event.deadline < now) {

                    if (event.callback != null && !event.notified) {

                        event.callback.onTimeOut(event.msgId, true);
                        event.notified = true;
                    }
                    ite.remove();
                }
            }
        }
    }

    @Override
    public void addTask(ResponseTimeOutEvent event) {

        synchronized (taskQueue) {

            // Overwrites the event's deadline with an absolute time in milliseconds.
            event.deadline = System.currentTimeMillis() + event.timeout;
            taskQueue.add(event);
        }
    }

    @Override
    public void removeTask(String msgId) {

        // Removes every event with a matching msgId, not only the first one.
        synchronized (taskQueue) {

            Iterator<ResponseTimeOutEvent> ite = taskQueue.iterator();
            while (ite.hasNext()) {

                ResponseTimeOutEvent event = ite.next();
                if (event.msgId.equals(msgId)) {

                    ite.remove();
                }
            }
        }
    }

    @Override
    public void addMessage(MessagePacket m) {

        ResponseTimeOutEvent event = ResponseTimeOutEvent.fromMessage(m);
        addTask(event);
    }

    @Override
    public void clear() {

        // Drops events without calling their callbacks, the same as clearTasks().
        synchronized (taskQueue) {
            taskQueue.clear();
        }
    }
}
