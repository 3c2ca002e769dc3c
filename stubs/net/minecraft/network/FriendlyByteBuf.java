// Stand-in for Minecraft's FriendlyByteBuf: real encoding and decoding of the values the mod sends, over a netty ByteBuf.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Wraps a ByteBuf instead of extending it as the game's class does, so only the methods written
 * here exist.
 */
public class FriendlyByteBuf {
    private static final int DEFAULT_MAX_STRING = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public FriendlyByteBuf writeByte(int value) {
        source.writeByte(value);
        return this;
    }

    public byte readByte() {
        return source.readByte();
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    public float readFloat() {
        return source.readFloat();
    }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    // Seven bits per byte, low bits first; the high bit says another byte follows.
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte part = source.readByte();
            value |= (part & 0x7F) << shift;
            if ((part & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    // Length-prefixed UTF-8; more than maxLength characters is refused on both sides.
    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (text.length() > maxLength || bytes.length > maxLength * 3) {
            // Throws IllegalArgumentException, where the game's encoder throws netty's
            // EncoderException.
            throw new IllegalArgumentException("String too big (" + text.length() + " > " + maxLength + ")");
        }
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf(int maxLength) {
        int byteLength = readVarInt();
        if (byteLength < 0 || byteLength > maxLength * 3 || byteLength > source.readableBytes()) {
            // Throws IllegalStateException for a bad length or an over-long string, where the game
            // throws netty's DecoderException.
            throw new IllegalStateException("Bad string length " + byteLength);
        }
        String text = source.readCharSequence(byteLength, StandardCharsets.UTF_8).toString();
        if (text.length() > maxLength) {
            throw new IllegalStateException("String too big (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        return writeUtf(id.toString(), DEFAULT_MAX_STRING);
    }

    public ResourceLocation readResourceLocation() {
        return new ResourceLocation(readUtf(DEFAULT_MAX_STRING));
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        source.writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(source.readLong());
    }
}
