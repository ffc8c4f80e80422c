/*
 * Owns one Netty TCP connection for an Android context. connect builds the bootstrap, waits for
 * the attempt and starts a TaskQueue; send writes String packets and waits for each write;
 * disconnect sends an exit packet and releases Netty resources. Inbound messages come from
 * ClientUpstreamHandler into dispatchMessage, which offers them to a MessageListener or queues a
 * result-sender task for the Messenger. handleIntent reacts to alarms set through AlarmScheduler,
 * and connect must run before send, disconnect or sendToService, since it creates connectFuture,
 * bootstrap and messageQueue.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.os.PowerManager;

import com.cydador.go.app.network.ContactWithService;
import com.cydador.go.app.network.ServiceSD;
import com.cydador.go.app.network.ServiceSU;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

public class NettyClient {

    private Context context;

    /**
     * Set true by dispatchMessage for every message, on either path, and cleared only by
     * clearHandled; isHandled reads it.
     */
    private boolean handled;

    private Messenger messenger;

    private TaskQueue messageQueue;

    private MessageListener messageListener;

    private ChannelFuture connectFuture;

    private ClientBootstrap bootstrap;

    private Channel channel;

    private String binaryLength = "";

    private String binaryFileName = "";

    static final long HEARTBEAT_INTERVAL_MS = 30000;

    static final long RECONNECT_BASE_MS = 10000;

    static final long RECONNECT_MAX_MS = 1800000;

    /**
     * Static, so the reconnect flag and delay are shared by every NettyClient in the process; the
     * constructor clears the flag but leaves the delay as it was.
     */
    static boolean reconnectScheduled = false;

    static long reconnectDelayMs = RECONNECT_BASE_MS;

    public NettyClient(Context context) {
        this.context = context;

        reconnectScheduled = false;
    }

    public Context getContext() {
        return context;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public ClientBootstrap getBootstrap() {
        return bootstrap;
    }

    public void setBootstrap(ClientBootstrap value) {
        this.bootstrap = value;
    }

    public ChannelFuture getConnectFuture() {
        return connectFuture;
    }

    public void setConnectFuture(ChannelFuture connectFuture) {
        this.connectFuture = connectFuture;
    }

    /**
     * tryHandle returns true when it took the message, so dispatchMessage does not forward it to
     * the service.
     */
    public interface MessageListener extends Serializable {
        boolean tryHandle(String message);
    }

    public void setMessageListener(MessageListener value) {
        messageListener = value;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public void setMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

    public boolean isHandled() {
        return handled;
    }

    public void clearHandled() {
        handled = false;
    }

    public String getBinaryLength() {
        return binaryLength;
    }

    public void setBinaryLength(String binaryLength) {
        this.binaryLength = binaryLength;
    }

    public String getBinaryFileName() {
        return binaryFileName;
    }

    public void setBinaryFileName(String binaryFileName) {
        this.binaryFileName = binaryFileName;
    }

    public int connect(String server, int port) {
        // Keyed by the context's simple class name, so this lock is shared with other
        // WakeLockManager users of that tag.
        String wakelockTag = context.getClass().getSimpleName();
        PowerManager.WakeLock wakelock = WakeLockManager.getWakeLock(context, wakelockTag);
        wakelock.acquire();
        try {
            System.setProperty("java.net.preferIPv4Stack", "true");
            System.setProperty("java.net.preferIPv6Addresses", "false");
            bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
                    Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
            bootstrap.setPipelineFactory(new ClientPipelineFactory(this));
            bootstrap.setOption("tcpNoDelay", true);
            bootstrap.setOption("keepAlive", true);
            bootstrap.setOption("connectTimeoutMillis", 10000);
            connectFuture = bootstrap.connect(new InetSocketAddress(server, port));
            connectFuture.awaitUninterruptibly();
            // The channel is taken whether or not the attempt succeeded, so callers check
            // isConnected rather than null; the method returns 1 in every case.
            channel = connectFuture.awaitUninterruptibly().getChannel();
            messageQueue = new TaskQueue();
            messageQueue.start();
        } finally {
            wakelock.release();
        }
        return 1;
    }

    public void disconnect() {
        // Clearing the messenger and listener first means messages still arriving during shutdown
        // are dropped by dispatchMessage and sendToService instead of queued.
        messageQueue = null;
        messenger = null;
        messageListener = null;
        connectFuture.awaitUninterruptibly();
        if (!connectFuture.isSuccess()) {
            connectFuture.getCause().printStackTrace();
            bootstrap.releaseExternalResources();
        }
        if (channel != null && channel.isConnected()) {
            ChannelFuture future = channel.write("<退出 />");
            if (future != null) {
                future.awaitUninterruptibly();
            }
            channel.close();
        }
        connectFuture.getChannel().getCloseFuture().awaitUninterruptibly();
        channel = null;
        bootstrap.releaseExternalResources();
    }

    public void send(String packet) {
        if (packet == null || "".equals(packet)) {
            return;
        }
        connectFuture.awaitUninterruptibly();
        ChannelFuture future = null;
        if (channel != null && channel.isConnected()) {
            future = channel.write(packet);
        } else {
            // With no connected channel the packet is dropped and the whole client is torn down,
            // which also clears the messenger and listener.
            disconnect();
        }
        if (future != null) {
            future.awaitUninterruptibly();
        }
    }

    public void dispatchMessage(String message) {
        if (messageListener != null && messageListener.tryHandle(message)) {
            handled = true;
        } else {
            sendToService(message);
            handled = true;
        }
    }

    /**
     * The sender type follows the context's class: ContactWithService uses ServiceResultSender,
     * ServiceSD uses LoginResultSender and ServiceSU uses ResourceResultSender; the task goes on
     * the TaskQueue started by connect.
     */
    public void sendToService(String packet) {
        if (messenger != null) {
            MessageTask task = null;
            if (context instanceof ContactWithService) {
                task = new ServiceResultSender(packet, messenger);
            } else if (context instanceof ServiceSD) {
                task = new LoginResultSender(packet, messenger);
            } else if (context instanceof ServiceSU) {
                task = new ResourceResultSender(packet, messenger);
            }
            messageQueue.enqueue(task);
        }
    }

    /**
     * CONNECT drops any current session and then, if unconnected, scheduleHeartbeat arms a CHECK
     * alarm in 30 s; HEARTBEAT does the same when unconnected; CHECK calls scheduleReconnect,
     * which arms the next CONNECT after a backoff delay. An intent with any other action, or none,
     * is ignored.
     */
    public void handleIntent(Intent intent, int startId) {
        if (SessionActions.ACTION_CONNECT_SESSION.equals(intent.getAction())) {
            if (channel != null) {
                disconnectSession();
            }
            scheduleHeartbeat();
        } else if (SessionActions.ACTION_HEARTBEAT.equals(intent.getAction())) {
            if (!isChannelConnected()) {
                scheduleHeartbeat();
            }
        } else if (SessionActions.ACTION_CHECK_SESSION.equals(intent.getAction())) {
            scheduleReconnect(); // 创建新的连接
        } else if (SessionActions.ACTION_DISCONNECT_SESSION.equals(intent.getAction())) {
            disconnectSession();
        }
    }

    private boolean isChannelConnected() {
        return channel != null && channel.isConnected();
    }

    private void disconnectSession() {
        if (isChannelConnected()) {
            channel.disconnect().awaitUninterruptibly();
        }
    }

    private void scheduleHeartbeat() {
        if (!isChannelConnected()) {
            AlarmScheduler.scheduleBroadcast(context, SessionActions.ACTION_CHECK_SESSION,
                    HEARTBEAT_INTERVAL_MS);
            AlarmScheduler.cancelBroadcast(context, SessionActions.ACTION_HEARTBEAT);
        }
    }

    public void scheduleReconnect() {
        // Runs only while no reconnect is pending and the delay is under 1800000 ms (30 minutes).
        // reconnectScheduled is set here and cleared only by the constructor, so each instance
        // arms at most one CONNECT, while the static delay keeps growing across instances.
        // Example: 10000 plus up to 999 ms of jitter is scheduled, then doubled to about 20000;
        // the scheduled delays run about 10000, 20000, 40000 and so on up to about 1280000, after
        // which the doubled value exceeds 1800000 and nothing more is armed, eight in all.
        if (!reconnectScheduled && reconnectDelayMs < RECONNECT_MAX_MS) {
            // 延迟加上随机抖动, 之后每次翻倍
            reconnectDelayMs += new Random().nextInt(1000);

            AlarmScheduler.scheduleBroadcast(context, SessionActions.ACTION_CONNECT_SESSION,
                    reconnectDelayMs);

            reconnectDelayMs *= 2;
            reconnectScheduled = true;
        }
    }
}
