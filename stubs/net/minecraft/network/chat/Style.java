// Stand-in for Minecraft's Style: an immutable colour plus text formats.
package net.minecraft.network.chat;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, 0);

    private static final int BOLD = 1;
    private static final int ITALIC = 2;
    private static final int UNDERLINED = 4;
    private static final int STRIKETHROUGH = 8;
    private static final int OBFUSCATED = 16;

    @Nullable private final TextColor color;
    /**
     * One bit per format, so a format is only set or not; the game's Style can also leave one
     * unset to inherit it, and keeps click, hover, font and insertion, all absent here.
     */
    private final int formats;

    private Style(@Nullable TextColor color, int formats) {
        this.color = color;
        this.formats = formats;
    }

    @Nullable
    public TextColor getColor() {
        return color;
    }

    public boolean isBold() { return (formats & BOLD) != 0; }
    public boolean isItalic() { return (formats & ITALIC) != 0; }
    public boolean isUnderlined() { return (formats & UNDERLINED) != 0; }
    public boolean isStrikethrough() { return (formats & STRIKETHROUGH) != 0; }
    public boolean isObfuscated() { return (formats & OBFUSCATED) != 0; }

    public Style withColor(@Nullable TextColor newColor) {
        return new Style(newColor, formats);
    }

    // A colour replaces the colour, a format is added, RESET clears everything.
    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case RESET -> EMPTY;
            case BOLD -> new Style(color, formats | BOLD);
            case ITALIC -> new Style(color, formats | ITALIC);
            case UNDERLINE -> new Style(color, formats | UNDERLINED);
            case STRIKETHROUGH -> new Style(color, formats | STRIKETHROUGH);
            case OBFUSCATED -> new Style(color, formats | OBFUSCATED);
            default -> withColor(TextColor.fromLegacyFormat(format));
        };
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Style style && Objects.equals(style.color, color) && style.formats == formats;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(color) * 32 + formats;
    }
}
