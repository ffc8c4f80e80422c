package unnamed;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

/**
 * Frames an outgoing packet the way MagicHeaderDecoder and DecryptDecoder read one: the magic
 * header, the length of the encrypted text as a big-endian int, then the encrypted text.
 */
public class MessageEncoder extends OneToOneEncoder {

    @Override
    protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg) {
        if (!(msg instanceof String)) {
            // Anything other than a String passes on unchanged.
            return msg;
        }
        byte[] body = CryptoUtil.encrypt((String) msg);
        // Fixed capacity of 8 bytes for header and length plus the body, so a 100-byte body makes
        // a 108-byte frame.
        ChannelBuffer buffer = ChannelBuffers.buffer(8 + body.length);
        buffer.writeBytes(MagicHeaderDecoder.MAGIC_HEADER.getBytes());
        buffer.writeBytes(IntBytes.toBytes(body.length));
        buffer.writeBytes(body);
        return buffer;
    }
}
