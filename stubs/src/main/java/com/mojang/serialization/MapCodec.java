// Stand-in for DataFixerUpper's MapCodec: a type only (Block.simpleCodec, Block.codec()).
package com.mojang.serialization;

public class MapCodec<A> {
}
