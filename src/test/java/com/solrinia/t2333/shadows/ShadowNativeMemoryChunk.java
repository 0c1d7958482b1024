/*
 * Robolectric routes NativeMemoryChunk's native calls here, so every allocate, copy, read and free
 * goes through one static map from chunk number to a Java array. memory() decodes an address: its
 * high 32 bits find the array, and the low 32 bits, cast to int, give the offset. Every native
 * method is synchronized on the shadow class, so pipeline threads that touch the map and the
 * counter take turns.
 */
package com.solrinia.t2333.shadows;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Fresco keeps fetched bytes in NativeMemoryChunks, whose memory lives in a native library
 * (libmemchunk) that the JVM doesn't have. This shadow keeps each chunk's memory in a Java array
 * instead. NativeMemoryChunk's own code (bounds checks, closing) still runs; only its native
 * methods and the library load are replaced.
 *
 * A chunk's address holds its number in the high 32 bits and the offset into it in the low 32
 * bits, so the address arithmetic NativeMemoryChunk does on mNativePtr keeps working.
 */
@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {

    /**
     * Keyed by chunk number; a chunk stays here from nativeAllocate until nativeFree removes it.
     */
    private static final Map<Long, byte[]> sChunks = new HashMap<>();
    /**
     * Starts at 0 and only grows, so a freed chunk's number is never handed out again.
     */
    private static long sLastChunk;

    @Implementation
    protected static void __staticInitializer__() {
        // Nothing to load.
    }

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        // The pre-increment makes the first chunk 1, and its address 1 << 32 = 4294967296, at
        // offset 0. Offset 5 of chunk 2 is (2 << 32) + 5: shifting right by 32 gives 2, and the
        // int cast gives 5.
        sChunks.put(++sLastChunk, new byte[size]);
        return sLastChunk << 32;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        // The unsigned shift drops the offset, so any address inside the chunk frees it.
        sChunks.remove(address >>> 32);
    }

    @Implementation
    protected static synchronized void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        System.arraycopy(memory(address), (int) address, array, offset, count);
    }

    @Implementation
    protected static synchronized void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        System.arraycopy(array, offset, memory(address), (int) address, count);
    }

    @Implementation
    protected static synchronized void nativeMemcpy(long to, long from, int count) {
        // The two addresses may fall in one chunk or in two; within one array, System.arraycopy
        // copies overlapping ranges as if through a temporary copy.
        System.arraycopy(memory(from), (int) from, memory(to), (int) to, count);
    }

    @Implementation
    protected static synchronized byte nativeReadByte(long address) {
        return memory(address)[(int) address];
    }

    /**
     * A number with no live chunk gives null from the map, and System.arraycopy or the array read
     * then throws NullPointerException.
     */
    private static byte[] memory(long address) {
        return sChunks.get(address >>> 32);
    }
}
