// Stand-in for Fabric Loader: a Java agent that reads each fabric.mod.json on the class path, hands the mixin
// configs that it names to Mixin (with MixinExtras), and transforms the game's classes as they load.
package net.fabricmc.loader.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.Enumeration;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class StandInLoader {
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/",
            "com/llamalad7/mixinextras/", "org/junit/", "org/apache/maven/", "net/fabricmc/loader/"};

    private StandInLoader() {
    }

    /**
     * Runs as a Java agent, unlike Fabric Loader, which launches the game through its own class
     * loader.
     */
    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        Enumeration<URL> mods = ClassLoader.getSystemResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            try (InputStreamReader reader = new InputStreamReader(mods.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                // No mixins array makes this loop throw; Fabric Loader treats the field as
                // optional.
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    // An object entry's environment is ignored, unlike Fabric Loader, which skips
                    // configs meant for the other side.
                    String name = config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString();
                    Mixins.addConfiguration(name);
                    System.out.println("[Loader] mod " + mod.get("id").getAsString() + ": mixin config " + name);
                }
            }
        }
        // gotoPhase is package-private; without INIT and DEFAULT no mixin applies.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = StandInMixinService.transformerFactory.createTransformer();
        MixinExtrasBootstrap.init();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || redefined != null || name == null || Arrays.stream(SKIPPED).anyMatch(name::startsWith)) {
                    return null;
                }
                try {
                    return transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                } catch (Throwable t) {
                    // The JVM swallows what a transformer throws: log it and hand back bytes that cannot load.
                    System.err.println("[Loader] failed to transform " + name);
                    t.printStackTrace();
                    return new byte[0];
                }
            }
        });
    }
}
