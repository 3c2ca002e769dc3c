// Stand-in for Minecraft's TranslatableContents: a key resolved through the mod's en_us.json, with %s arguments.
package net.minecraft.network.chat.contents;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    private static final String LANG_FILE = "/assets/neotechendgame/lang/en_us.json";
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s|%%");
    private static Map<String, String> language;

    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object... args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    // Loaded once; with no lang file on the classpath every key stays untranslated.
    private static synchronized Map<String, String> language() {
        if (language == null) {
            try (InputStream in = TranslatableContents.class.getResourceAsStream(LANG_FILE)) {
                language = in == null ? Map.of() : new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<Map<String, String>>() { }.getType());
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return language;
    }

    // %s takes the next argument, %2$s the second, %% is a percent sign; a missing argument leaves the marker.
    @Override
    public String text() {
        // Only the mod's own English file is read, so vanilla keys and the player's chosen
        // language are never applied.
        Matcher matcher = ARGUMENT.matcher(language().getOrDefault(key, key));
        StringBuilder text = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = matcher.group();
            if (!replacement.equals("%%")) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                if (index >= 0 && index < args.length) {
                    // A component argument is flattened to its plain text and loses its style,
                    // where the game inserts the component itself.
                    replacement = args[index] instanceof Component component ? component.getString() : String.valueOf(args[index]);
                }
            } else {
                replacement = "%";
            }
            matcher.appendReplacement(text, Matcher.quoteReplacement(replacement));
        }
        return matcher.appendTail(text).toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TranslatableContents contents && contents.key.equals(key) && Arrays.equals(contents.args, args);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
