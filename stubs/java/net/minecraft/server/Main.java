// Stand-in for Minecraft's dedicated server main: boots the game, ticks it on the server thread and hands each
// typed console line to it until "stop".
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.spongepowered.asm.mixin.MixinEnvironment;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        // Like the game's bootstrap, which loads its classes before the server starts: Mixin's audit loads each
        // mixin target, and reports any that was not transformed.
        MixinEnvironment.getCurrentEnvironment().audit();
        MinecraftServer server = new MinecraftServer();
        Thread thread = new Thread(server::runServer, "Server thread");
        thread.start();
        System.out.println("Done! Type commands, or stop to end.");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); ) {
            server.handleConsoleInput(line);
        }
        server.halt();
        thread.join();
        System.out.println("Stopped after " + server.getTickCount() + " ticks");
    }
}
