/*
 * Action strings for connecting, checking and disconnecting a session and for heartbeats, kept as
 * constants so that senders and receivers match on the same text.
 */
package unnamed;

public class SessionActions {
    public static final String ACTION_CONNECT_SESSION = "com.cydador.go.netty.ACTION_CONNECT_SESSION";
    public static final String ACTION_CHECK_SESSION = "com.cydador.go.netty.ACTION_CHECK_SESSION";
    public static final String ACTION_DISCONNECT_SESSION = "com.cydador.go.netty.ACTION_DISCONNECT_SESSION";
    public static final String ACTION_HEARTBEAT = "com.cydador.go.netty.ACTION_HEARTBEAT";

}
