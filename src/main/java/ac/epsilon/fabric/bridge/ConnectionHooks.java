/*
 * Exposes a connection's Netty channel; ConnectionPipelineMixin implements it on Connection.
 */
package ac.epsilon.fabric.bridge;

import io.netty.channel.Channel;

public interface ConnectionHooks {
    Channel epsilon$channel();
}
