/*
 * Pairs a byte range of the storage file with the index of the chain that holds it; chain index -1
 * marks the block free for reuse.
 */
package app.audio.track;

import app.audio.TimeRange;

final class Block {

    private TimeRange range;
    private int chainIndex;

    public Block(int chainIndex, TimeRange range) {
        super();
        this.range = range;
        this.chainIndex = chainIndex;
    }

    static int getChainIndex(Block block) {
        return block.chainIndex;
    }

    static TimeRange getRange(Block block) {
        return block.range;
    }

    static void setChainIndex(Block block, int chainIndex) {
        block.chainIndex = chainIndex;
    }
}
