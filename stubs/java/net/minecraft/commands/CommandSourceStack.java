// Stand-in for Minecraft's CommandSourceStack: the source a command runs for.
package net.minecraft.commands;

public class CommandSourceStack {
    private final CommandSource source;

    public CommandSourceStack(CommandSource source) {
        this.source = source;
    }

    public void sendFailure(String message) {
        source.sendSystemMessage(message);
    }
}
