// Stand-in for Brigadier's CommandContext: the source and the parsed arguments of a command line.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = Map.copyOf(arguments);
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        // Primitive classes such as int.class always throw here; Brigadier maps them to wrappers.
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException("No argument '" + name + "' of type " + type.getSimpleName());
        }
        return type.cast(value);
    }
}
