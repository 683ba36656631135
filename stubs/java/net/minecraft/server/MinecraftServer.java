// Stand-in for Minecraft's dedicated server: one level and the console's commands, ticked every 50 ms on the server
// thread.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;

public class MinecraftServer implements CommandSource {
    private final ServerLevel overworld = new ServerLevel();
    private final Commands commands = new Commands();
    private final Queue<String> consoleInput = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;
    private int tickCount;

    public void runServer() {
        while (running) {
            tickServer(() -> true);
            try {
                // A fixed 50 ms sleep, unlike the game, which times ticks against a schedule and
                // catches up when behind.
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        ++this.tickCount;
        for (String line; (line = consoleInput.poll()) != null; ) {
            commands.performPrefixedCommand(new CommandSourceStack(this), line);
        }
        overworld.tick();
    }

    public void handleConsoleInput(String line) {
        consoleInput.add(line);
    }

    public void halt() {
        running = false;
    }

    public int getTickCount() {
        return tickCount;
    }

    @Override
    public void sendSystemMessage(String message) {
        System.out.println(message);
    }
}
