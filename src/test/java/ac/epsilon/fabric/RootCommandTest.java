/*
 * Checks the root command registered on Commands: who may reach the executor, how its answer
 * becomes the command result, and how the last argument's suggestions come from the suggester. The
 * three command hooks are cleared after each test.
 */
package ac.epsilon.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ac.epsilon.fabric.bridge.CommandSourceStackHooks;
import ac.epsilon.fabric.bridge.FabricHooks;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// The root command that the mixin registers on the stand-in game's Commands.
class RootCommandTest {
    @AfterEach
    void clearHooks() {
        FabricHooks.canUseRoot = null;
        FabricHooks.commandExecutor = null;
        FabricHooks.commandSuggester = null;
    }

    @Test
    void consoleLineReachesTheExecutorOnlyWhenTheSourceMayUseIt() throws Exception {
        List<String> seen = new ArrayList<>();
        MinecraftServer server = new MinecraftServer() {
            @Override
            public void sendSystemMessage(String message) {
                seen.add(message);
            }
        };
        server.handleConsoleInput("epsilon kick Steve");
        server.tickServer(() -> true);
        assertEquals(List.of("Unknown or incomplete command: epsilon kick Steve"), seen);

        seen.clear();
        FabricHooks.canUseRoot = source -> ((CommandSourceStackHooks) source).epsilon$source() == server;
        // The executor records the joined arguments and succeeds only with at least one: "kick
        // Steve" splits into two and gives kick|Steve, while the bare command passes an empty
        // array, which joins to the empty string.
        FabricHooks.commandExecutor = (source, args) -> seen.add(String.join("|", args)) && args.length > 0;
        server.handleConsoleInput("epsilon kick Steve");
        server.handleConsoleInput("epsilon");
        server.tickServer(() -> true);
        assertEquals(List.of("kick|Steve", ""), seen);

        // Constructing Commands runs the injection at the end of its constructor, so this new
        // dispatcher has the root too.
        CommandDispatcher<CommandSourceStack> dispatcher = new Commands().getDispatcher();
        CommandSourceStack source = new CommandSourceStack(server);
        assertEquals(1, dispatcher.execute("epsilon a", source));
        // The result is the executor's answer as 1 or 0: the bare command fails the length check
        // and gives 0, as does any input once the executor is gone.
        assertEquals(0, dispatcher.execute("epsilon", source));
        FabricHooks.commandExecutor = null;
        assertEquals(0, dispatcher.execute("epsilon a", source));
    }

    @Test
    void suggestionsOfTheLastArgumentComeFromTheSuggester() {
        FabricHooks.canUseRoot = source -> true;
        CommandDispatcher<CommandSourceStack> dispatcher = new Commands().getDispatcher();
        CommandSourceStack source = new CommandSourceStack(message -> { });
        List<String> asked = new ArrayList<>();
        FabricHooks.commandSuggester = (stack, args) -> {
            // "kick St" gives kick|St; the split keeps a trailing empty part, so "kick " would
            // give kick| with an empty last argument.
            asked.add(String.join("|", args));
            return List.of("Steve", "Alex");
        };
        String input = "epsilon kick St";
        List<Suggestion> suggestions = dispatcher.getCompletionSuggestions(dispatcher.parse(input, source)).join().getList();
        assertEquals(List.of("kick|St"), asked);
        // The suggestions start after the last space: builder start 8, plus 4 for the index of
        // that space, plus 1 gives 13, where St begins, so applying one keeps "epsilon kick ".
        assertEquals(List.of("epsilon kick Steve", "epsilon kick Alex"), suggestions.stream().map(s -> s.apply(input)).toList());

        FabricHooks.commandSuggester = null;
        assertEquals(List.of(), dispatcher.getCompletionSuggestions(dispatcher.parse(input, source)).join().getList());
    }
}
