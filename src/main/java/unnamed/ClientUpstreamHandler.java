/*
 * Receives decoded String messages for a NettyClient and hands each to NettyClient.dispatchMessage
 * while holding a partial wake lock, and turns channel errors into reconnect requests. An
 * exception on an open channel closes it and sets closeRequested; channelClosed then sees the flag
 * and calls scheduleReconnect. An exception on a closed or absent channel calls scheduleReconnect
 * at once.
 */
package unnamed;

import android.os.PowerManager;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

public class ClientUpstreamHandler extends SimpleChannelUpstreamHandler {

    private NettyClient client;

    /**
     * Set only by exceptionCaught and cleared by channelClosed, so a close not caused by an
     * exception schedules no reconnect.
     */
    private boolean closeRequested;

    public ClientUpstreamHandler(NettyClient client) {
        super();
        this.client = client;
    }

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        super.channelConnected(ctx, e);
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        String wakelockTag = ClientUpstreamHandler.class.getSimpleName();
        // The lock comes from WakeLockManager under this class's simple name, so every handler
        // instance shares one lock; the finally block keeps acquire and release paired even if
        // dispatch throws.
        PowerManager.WakeLock wakelock = WakeLockManager.getWakeLock(client.getContext(), wakelockTag);
        wakelock.acquire();
        try {
            String msg = (String) e.getMessage();
            if (client != null) {
                client.dispatchMessage(msg);
            }
        } finally {
            wakelock.release();
        }
        super.messageReceived(ctx, e);
    }

    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e)
            throws Exception {
        super.channelDisconnected(ctx, e);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        if (ctx.getChannel() != null && ctx.getChannel().isOpen()) {
            closeRequested = true;
            ctx.getChannel().close();
        } else {
            client.scheduleReconnect();
        }
    }

    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        super.channelClosed(ctx, e);
        if (closeRequested) {
            // the channel was closed after an exception, so reconnect
            client.scheduleReconnect();
            closeRequested = false;
        }
    }
}
