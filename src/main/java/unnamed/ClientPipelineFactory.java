/*
 * Builds a new Netty pipeline per channel: inbound data passes MagicHeaderDecoder, then
 * DecryptDecoder, then ClientUpstreamHandler, while outbound writes pass MessageEncoder.
 */
package unnamed;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;

public class ClientPipelineFactory implements ChannelPipelineFactory {

    private NettyClient client;

    public ClientPipelineFactory(NettyClient client) {
        this.client = client;
    }

    @Override
    public ChannelPipeline getPipeline() {
        ChannelPipeline pipeline = Channels.pipeline();
        pipeline.addLast("framer", new MagicHeaderDecoder(client));
        pipeline.addLast("decoder", new DecryptDecoder());
        pipeline.addLast("encoder", new MessageEncoder());
        // ClientUpstreamHandler casts each message to String, so the decoders before it must yield
        // Strings.
        pipeline.addLast("handler", new ClientUpstreamHandler(client));
        return pipeline;
    }
}
