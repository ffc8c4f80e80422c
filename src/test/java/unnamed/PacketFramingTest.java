/*
 * Checks framing with Netty 3 embedders: MessageEncoder turns a packet string into a framed
 * buffer, and MagicHeaderDecoder followed by DecryptDecoder turn it back. The first 12 bytes alone
 * give nothing, since the decoder waits for the whole frame; once the rest arrives exactly the
 * original string comes out.
 */
package unnamed;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.handler.codec.embedder.DecoderEmbedder;
import org.jboss.netty.handler.codec.embedder.EncoderEmbedder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PacketFramingTest {

    @Test
    public void anEncodedPacketIsReadBackWholeEvenWhenItArrivesInParts() {
        String packet = "<Packet Cmd=\"q用户登录IA\"><q用户登录IA 设备Id=\"abc\"/></Packet>";
        EncoderEmbedder<ChannelBuffer> encoder = new EncoderEmbedder<>(new MessageEncoder());
        encoder.offer(packet);
        ChannelBuffer framed = encoder.poll();

        DecoderEmbedder<String> decoder = new DecoderEmbedder<>(
                new MagicHeaderDecoder(new NettyClient(RuntimeEnvironment.getApplication())),
                new DecryptDecoder());
        // readBytes(12) also moves framed's reader index, so the next offer sends only the
        // remaining bytes.
        decoder.offer(framed.readBytes(12));
        assertNull(decoder.poll());
        decoder.offer(framed);
        assertEquals(packet, decoder.poll());
    }
}
