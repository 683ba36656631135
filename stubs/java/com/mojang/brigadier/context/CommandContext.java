// Stand-in for Brigadier's CommandContext: the source, the input and the parsed arguments.
package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments = new HashMap<>();

    public CommandContext(S source, String input) {
        this.source = source;
        this.input = input;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public void withArgument(String name, Object value) {
        arguments.put(name, value);
    }

    /**
     * A missing name gives null here, unlike Brigadier, which throws IllegalArgumentException.
     */
    public <V> V getArgument(String name, Class<V> type) {
        return type.cast(arguments.get(name));
    }
}
