/*
 * Netty decoding stage that casts each incoming message to a ChannelBuffer. It replaces the
 * message with the string that CryptoUtil.decrypt makes from the buffer's backing array, or with
 * null if decryption fails.
 */
package unnamed;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneDecoder;

public class DecryptDecoder extends OneToOneDecoder {

    @Override
    protected Object decode(ChannelHandlerContext ctx, Channel channel,
			    Object msg) {
	ChannelBuffer rawBuffer = (ChannelBuffer) msg;
	return CryptoUtil.decrypt(rawBuffer.array());
    }
}
