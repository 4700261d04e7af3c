package com.qihoo.pushsdk.protocol;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Turns the bytes read from the socket into frames; bytes of an incomplete frame wait for the next
 * read, and reset drops them.
 */
public interface MessageDecoder<T> {
    List<T> decode(ByteBuffer buffer, int size);

    void reset();
}
