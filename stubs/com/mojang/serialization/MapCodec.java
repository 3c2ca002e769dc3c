// Stand-in for DataFixerUpper's MapCodec: only the type that Block.codec() returns; it encodes nothing.
package com.mojang.serialization;

public class MapCodec<A> {
}
