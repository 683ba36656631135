/*
 * Exposes the CommandSource held by a CommandSourceStack, implemented by CommandSourceStackMixin.
 */
package ac.epsilon.fabric.bridge;

import net.minecraft.commands.CommandSource;

public interface CommandSourceStackHooks {
    CommandSource epsilon$source();
}
