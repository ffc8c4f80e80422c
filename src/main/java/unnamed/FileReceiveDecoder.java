/*
 * Writes a pending binary transfer from the Netty stream into a file in the app's external files
 * directory, using the length and file name that NettyClient holds as strings. The constructor
 * deletes any old file and opens an appending stream. decode writes pieces until the expected byte
 * count is reached, then clears the client's pending name and length. It then puts a
 * MagicHeaderDecoder back into the pipeline, removes itself and passes any bytes beyond the file
 * onward.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

/**
 * FileReceive的Callback. 当接受到MagicHeader完事儿之后,转化为FileReceiverDecoder,用来接收后续数据
 */
public class FileReceiveDecoder extends FrameDecoder {
    private OutputStream outputStream;
    /**
     * Bytes written so far; it stays zero until the first partial piece arrives.
     */
    private int receivedLength = 0;

    private final NettyClient client;
    private String fileName;

    public FileReceiveDecoder(NettyClient client) {
        super(true);
        this.client = client;

        fileName = client.getBinaryFileName();

        // A null directory, when external storage is unavailable, leaves outputStream unopened.
        File path = client.getContext().getExternalFilesDir(null);
        if (path != null) {
            File file = new File(path.getAbsolutePath() + File.separator +
		    fileName);
            if (file.exists()) {
                file.delete();
            }

            try {
                outputStream = new BufferedOutputStream(new FileOutputStream(file, true));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Object decode(ChannelHandlerContext ctx, Channel channel,
			    ChannelBuffer buffer) throws IOException {
        Object rest = null;

        // An empty length means no transfer is pending, so nothing is consumed.
        if (client.getBinaryLength().equals("")) return null;
	
        int length = Integer.parseInt(client.getBinaryLength());
        // For example, an expected length of 1000 with 1500 readable bytes writes 1000 bytes here
        // and leaves 500 as rest.
        if (receivedLength == 0 && buffer.readableBytes() >= length) {
            // The whole file came at once: the stream opened for the pieces is not needed.
            if (this.outputStream != null) this.outputStream.close();
            File path = client.getContext().getExternalFilesDir(null);
            if (path != null) {
                // This stream is opened without append, so it replaces the file that the
                // constructor created.
                OutputStream outputStream = new BufferedOutputStream(
                        new FileOutputStream(path.getAbsolutePath()
				+ File.separator + fileName));
                byte[] bytes = buffer.readBytes(length).array();
                outputStream.write(bytes);
                outputStream.flush();
                outputStream.close();
            }
        } else {
            // The last piece takes only the missing bytes; for example, 700 of 1000 received with
            // 500 readable reads 300.
            if (receivedLength +
		    buffer.readableBytes() >= length) {
                outputStream.write(buffer.readBytes(length -
					receivedLength).array());
                receivedLength = length;
                outputStream.flush();
                outputStream.close();
            } else {
                // Everything readable has been written; returning null makes FrameDecoder wait for
                // more data.
                receivedLength += buffer.readableBytes();
                outputStream.write(buffer.readBytes(buffer.readableBytes()).array());
                outputStream.flush();
                return null;
            }
        }

        client.setBinaryLength("");
        client.setBinaryFileName("");
        // The new decoder is placed after the handler named "stream", which is this one, so it has
        // to be added before the removal on the next line.
        ctx.getPipeline().addAfter("stream", "framer", new MagicHeaderDecoder(client));
        ctx.getPipeline().remove(this);

        if (buffer.readable()) rest = buffer.readBytes(buffer.readableBytes());
        return rest;
    }
}
