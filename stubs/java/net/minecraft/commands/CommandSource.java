// Stand-in for Minecraft's CommandSource: what a command's messages are sent to.
package net.minecraft.commands;

public interface CommandSource {
    void sendSystemMessage(String message);
}
