package ac.epsilon.fabric.mixin;

import ac.epsilon.fabric.bridge.FabricHooks;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Registers the root command, named after the mod id, that hands its arguments to the command hooks.
@Mixin(Commands.class)
public abstract class CommandsMixin {
    @Unique
    private static final String EPSILON_ROOT = "epsilon";

    @Unique
    private static final String EPSILON_ARGS = "args";

    @Shadow
    @Final
    private CommandDispatcher<CommandSourceStack> dispatcher;

    /**
     * Runs once the dispatcher is built; with no canUseRoot hook no source may use the command.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void epsilon$registerRoot(CallbackInfo ci) {
        dispatcher.register(LiteralArgumentBuilder.<CommandSourceStack>literal(EPSILON_ROOT)
                .requires(source -> {
                    Predicate<CommandSourceStack> hook = FabricHooks.canUseRoot;
                    return hook != null && hook.test(source);
                })
                .executes(context -> epsilon$execute(context.getSource(), new String[0]))
                .then(RequiredArgumentBuilder.<CommandSourceStack, String>argument(EPSILON_ARGS, StringArgumentType.greedyString())
                        .suggests((context, builder) -> epsilon$suggest(context, builder))
                        .executes(context -> epsilon$execute(context.getSource(), StringArgumentType.getString(context, EPSILON_ARGS).split(" ")))));
    }

    /**
     * The command's result is 1 when the executor succeeds, and 0 when it fails or is not installed.
     */
    @Unique
    private static int epsilon$execute(CommandSourceStack source, String[] args) {
        FabricHooks.CommandExecutor hook = FabricHooks.commandExecutor;
        return hook != null && hook.execute(source, args) ? 1 : 0;
    }

    /**
     * The suggester sees every argument typed so far; its answers replace the last one, which starts after the last
     * space.
     */
    @Unique
    private static CompletableFuture<Suggestions> epsilon$suggest(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        FabricHooks.CommandSuggester hook = FabricHooks.commandSuggester;
        if (hook == null) {
            return builder.buildFuture();
        }
        String typed = builder.getRemaining();
        SuggestionsBuilder last = builder.createOffset(builder.getStart() + typed.lastIndexOf(' ') + 1);
        hook.suggest(context.getSource(), typed.split(" ", -1)).forEach(last::suggest);
        return last.buildFuture();
    }
}
