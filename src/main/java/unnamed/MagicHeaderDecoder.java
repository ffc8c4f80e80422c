package unnamed;

import android.util.Log;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

/**
 * Splits incoming data into packets framed by the magic header and a length field.
 * When a binary transfer is pending, hands the pipeline over to FileReceiveDecoder.
 */
public class MagicHeaderDecoder extends FrameDecoder {
    public static final String MAGIC_HEADER = "GWXV";
    private final NettyClient client;

    public MagicHeaderDecoder(NettyClient client) {
        this.client = client;
    }

    @Override
    protected Object decode(ChannelHandlerContext ctx, Channel channel,
	    ChannelBuffer buffer) {
        // A pending binary length means the rest of this buffer is file data. It is handed on, and
        // FileReceiveDecoder is installed after this handler to take over.
        if (!client.getBinaryLength().equals( "")) {
            Log.v("mClient", "开始判断BinaryLen");
            ChannelBuffer xmlBuffer = buffer.readBytes(buffer.readableBytes());
            ctx.getPipeline().addAfter("framer", "stream", new FileReceiveDecoder(client));
            ctx.getPipeline().remove(this);
            if (buffer.readable()) {
                ChannelBuffer copiedBuffer = buffer.readBytes(buffer.readableBytes());
                return new Object[]{xmlBuffer, copiedBuffer};
            } else return xmlBuffer;
        }
        
	// 8 bytes is the 4-byte header plus the 4-byte length. Anything shorter cannot be a frame.
	if (buffer.readableBytes() < 8) {
            return null;
        }
	buffer.markReaderIndex();

	// Search for the magic header, skipping one more byte from the mark on each attempt
	int offset = 0;
	ChannelBuffer magicBuffer = buffer.readBytes(4);
	while (!MAGIC_HEADER.equals(new String(magicBuffer.array()))) {
	    buffer.resetReaderIndex();
	    // Stops once fewer than 5 bytes remain past the next offset. The reader index is back at
	    // the mark, so the next call rescans from the start.
	    if (offset >= buffer.readableBytes() || offset + 5 > buffer.readableBytes()) return null;
	    offset++;
	    buffer.skipBytes(offset);
	    magicBuffer = buffer.readBytes(4);
	}

	if (buffer.readableBytes() < 4) {
	    buffer.resetReaderIndex();
	    return null;
	}

	// Big-endian 32-bit count of payload bytes after this field.
	int length = buffer.readInt();

	// Incomplete frame: rewinding lets the header and length be read again when more bytes arrive.
	if (buffer.readableBytes() < length) {
	    buffer.resetReaderIndex();
	    return null;
	}

        // Only the payload goes on. The header, the length and any bytes skipped before the header
        // are consumed.
        ChannelBuffer xmlBuffer = buffer.readBytes(length);
        return xmlBuffer;
    }
}
