/*
 * Stores chunk objects and their sizes in two maps keyed by an integer index. Only clearing both
 * maps, under the object lock, and a count-reporting toString are exposed here.
 */
package socket;

import java.util.HashMap;

public class ChunkQueue {

    private String logTag = this.getClass().getSimpleName();
    HashMap<Integer, Object> chunks = new HashMap<>();
    HashMap<Integer, Integer> chunkSizes = new HashMap<>();
    private int totalChunks = 0;

    public synchronized void clear() {
        this.chunks.clear();
        this.chunkSizes.clear();
    }

    @Override
    public String toString() {
        return "VtnChunkQueue: " + this.chunks.size() + " chunk(s) available";
    }
}
