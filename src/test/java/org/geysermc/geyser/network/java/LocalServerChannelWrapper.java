package org.geysermc.geyser.network.java;

import io.netty.channel.local.LocalServerChannel;

// Test double under the name of Geyser's local server channel, which the mod matches by name.
public class LocalServerChannelWrapper extends LocalServerChannel {
}
