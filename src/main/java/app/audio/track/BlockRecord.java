/*
 * Mutable holder that groups a chain with four public numeric fields.
 */
package app.audio.track;

public final class BlockRecord {

    public BlockChain chain;
    public int count;
    public long total;
    public int first;
    public int last;
}
