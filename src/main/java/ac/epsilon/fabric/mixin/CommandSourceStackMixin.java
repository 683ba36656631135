/*
 * Implements CommandSourceStackHooks on CommandSourceStack by returning its private final source
 * field, which is shadowed so code outside the class can read it.
 */
package ac.epsilon.fabric.mixin;

import ac.epsilon.fabric.bridge.CommandSourceStackHooks;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(CommandSourceStack.class)
public abstract class CommandSourceStackMixin implements CommandSourceStackHooks {
    @Shadow
    @Final
    private CommandSource source;

    @Override
    public CommandSource epsilon$source() {
        return source;
    }
}
