/*
 * Exposes the Connection that backs a server-side packet listener.
 */
package ac.epsilon.fabric.bridge;

import net.minecraft.network.Connection;

public interface ServerCommonPacketListenerHooks {
    Connection epsilon$connection();
}
