package com.cydador.go.app.network;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;

import org.jboss.netty.channel.Channel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.NettyClient;
import unnamed.NetworkConstants;
import unnamed.SessionActions;
import unnamed.XmlPacketBuilder;

/**
 * Sends the command of each start intent to the server over one kept connection and hands the
 * reply back: to the intent's "Handler" Messenger (NettyClient picks the result sender by the
 * service's class), or, when the intent names an "Action", as a broadcast of that action with the
 * reply in "Msg". Commands run one at a time, each waiting for its reply, so a reply reaches the
 * command that asked for it. The reconnect alarms of SessionActions go to the client as well.
 */
public abstract class NettyService extends Service {
    // The screens give up after 20 s; a command waits as long for its reply.
    private static final int REPLY_WAIT_STEPS = 200, REPLY_WAIT_STEP_MS = 100;

    /**
     * One thread runs every command, alarm and the final disconnect in arrival order, so only one
     * task uses the client at a time.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private NettyClient client;

    private final BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    // The client gets the alarm first; a connect alarm then opens a fresh
                    // connection.
                    client.handleIntent(intent, 0);
                    if (SessionActions.ACTION_CONNECT_SESSION.equals(intent.getAction())) {
                        connect();
                    }
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        client = new NettyClient(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(SessionActions.ACTION_CONNECT_SESSION);
        filter.addAction(SessionActions.ACTION_CHECK_SESSION);
        filter.addAction(SessionActions.ACTION_DISCONNECT_SESSION);
        filter.addAction(SessionActions.ACTION_HEARTBEAT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the receiver is not exported, so only this app's broadcasts reach
            // it.
            registerReceiver(alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(alarmReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    request(intent);
                }
            });
        }
        // If the service is killed it is not restarted, so a pending command is dropped rather
        // than replayed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(alarmReceiver);
        // Queued behind any waiting commands, so they finish before the connection closes.
        // Shutdown then refuses new work.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (client.getChannel() != null) {
                    client.disconnect();
                }
            }
        });
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started with intents only; binding is not supported.
        return null;
    }

    private void request(Intent intent) {
        if (!isConnected()) {
            connect();
        }
        Messenger messenger = intent.getParcelableExtra("Handler");
        final String action = intent.getStringExtra("Action");
        // Clearing first keeps the previous command's reply from ending this command's wait.
        client.clearHandled();
        client.setMessenger(messenger);
        // Without an action the listener is removed, and the reply goes only to the messenger.
        client.setMessageListener(action == null ? null : new NettyClient.MessageListener() {
            @Override
            public boolean tryHandle(String message) {
                Intent reply = new Intent(action);
                reply.setPackage(getPackageName());
                reply.putExtra("Msg", message);
                sendBroadcast(reply);
                return true;
            }
        });
        client.send(buildPacket(intent));
        // A command nobody listens to is sent without waiting. Otherwise it waits up to 200 × 100
        // ms = 20 s, stopping early on a reply or a dropped connection.
        if (messenger != null || action != null) {
            for (int i = 0; i < REPLY_WAIT_STEPS && !client.isHandled() && isConnected(); i++) {
                try {
                    Thread.sleep(REPLY_WAIT_STEP_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * "Xml" sends the intent's "Xml" as it is; registration nests the fields in a user record;
     * any other command takes the string extras as its attributes.
     */
    private String buildPacket(Intent intent) {
        String cmd = intent.getStringExtra("Cmd");
        if ("Xml".equals(cmd)) {
            return intent.getStringExtra("Xml");
        }
        Bundle args = intent.getExtras();
        // These extras steer the service and must not become packet attributes.
        args.remove("Cmd");
        args.remove("Handler");
        args.remove("Action");
        if ("q注册新账号".equals(cmd)) {
            return XmlPacketBuilder.getInstance().buildRegisterPacket(args);
        }
        return XmlPacketBuilder.getInstance().buildCommandWithArgs(cmd, args);
    }

    /**
     * Drops a connection the server has closed before opening a new one.
     */
    private void connect() {
        // Skipped before the first connection, when there is no channel yet.
        if (client.getChannel() != null) {
            client.disconnect();
        }
        client.connect(NetworkConstants.SERVER_HOST, NetworkConstants.SERVER_PORT);
    }

    private boolean isConnected() {
        Channel channel = client.getChannel();
        return channel != null && channel.isConnected();
    }
}
