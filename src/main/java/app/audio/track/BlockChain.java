/*
 * Presents an ordered list of storage blocks as one contiguous byte stream inside the shared
 * storage file. locate maps a stream position to a block index and an offset within that block.
 * read2, write2 and free use it to split their work or ranges at block boundaries. truncate and
 * free change the block list and hand split-off pieces to the storage's block list, marking freed
 * pieces with chain index -1 so BlockStorage can reuse them. read2, write2, free and truncate act
 * only while the chain is still in the storage's chain registry, and the instance methods
 * synchronize on the chain.
 */
package app.audio.track;

import app.audio.TimeRange;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BlockChain {

    /**
     * Blocks in stream order; each block's range length is its share of the stream, so stream
     * positions are running sums of lengths.
     */
    private List blocks;
    /**
     * Shared with every other chain; it supplies the file, the list of all blocks and the chain
     * registry.
     */
    final BlockStorage storage;

    /**
     * Keeps the list it is given; BlockStorage.allocate passes the list it has just filled.
     */
    BlockChain(BlockStorage storage, ArrayList blocks) {
        this.storage = storage;
        this.blocks = blocks;
    }

    static List getBlocks(BlockChain chain) {
        return chain.blocks;
    }

    /**
     * Walks the blocks, summing lengths, until it finds the block that covers position. Example:
     * with lengths 100 and 100 and position 150, block 0 covers 0..99 and the offset reaches 100;
     * since 100 + 100 > 150 it returns {1, 50}. It returns null when position is at or past
     * totalSize, and a negative position yields block 0 with a negative offset.
     */
    private synchronized long[] locate(long position) {
        // result is: <index of the block in this chain, offset inside that block>

        long offset = 0L;

        for (int i = 0; i < this.blocks.size(); i++) {
            long length = Block.getRange((Block) this.blocks.get(i)).getLength();
            if (offset + length > position) {
                return (new long[]{(long) i, position - offset});
            }
            offset = offset + length;
        }

        return null;
    }

    /**
     * The stream length is the sum of all block lengths; an empty chain gives 0.
     */
    public final synchronized long totalSize() {
        Iterator iterator = this.blocks.iterator();
        long size = 0L;

        while (iterator.hasNext()) {
            size = size + Block.getRange((Block) iterator.next()).getLength();
        }

        return size;
    }

    // inserts nbBytes of space into this chain at position start
    public final void truncate(long start, long nbBytes) {
        // A chain that is no longer registered gets index -1 here, and nothing is inserted.
        synchronized (this) {
            try {
                int chainIndex = BlockStorage.getChains(this.storage).indexOf(this);
                if (chainIndex < 0) return;
                // Taken before any block is added, so the start == total test below compares
                // against the old length.
                long total = this.totalSize();
                Block block = BlockStorage.nextFreeBlock(this.storage);
                ArrayList freeBlocks = new ArrayList();

                int rangeLen = 0;

                // Each claimed block is stamped with this chain's index before the next lookup, so
                // nextFreeBlock moves on instead of returning the same block again.
                while (block != null && (long) rangeLen < nbBytes) {
                    Block.setChainIndex(block, chainIndex);
                    rangeLen = (int) ((long) rangeLen + Block.getRange(block).getLength());
                    freeBlocks.add(block);
                    block = BlockStorage.nextFreeBlock(this.storage);
                }

                // Zero-fills each claimed block in the file so the inserted space reads as zeros.
                Iterator iterator = freeBlocks.iterator();
                while (iterator.hasNext()) {
                    Block free = (Block) iterator.next();
                    byte[] zeros = new byte[(int) Block.getRange(free).getLength()];
                    BlockStorage.getRaf(this.storage).seek(Block.getRange(free).getStart());
                    BlockStorage.getRaf(this.storage).write(zeros);
                }

                // Too much was reclaimed, so the last claimed block is shortened and its tail
                // becomes a new free block. Example: with a last block of 0..99, rangeLen 150 and
                // nbBytes 120, toCut is 30, the cut block is 70..99 and the last block becomes
                // 0..69, leaving exactly 120 bytes.
                if ((long) rangeLen > nbBytes) {
                    // split the last block

                    if (freeBlocks.size() > 0) {
                        int lastBlockIdx = freeBlocks.size() - 1;

                        Block last = (Block) freeBlocks.get(lastBlockIdx); // last block in the new chunk
                        long toCut = (long) rangeLen - nbBytes;

                        long newStart = Block.getRange(last).getEnd() - toCut + 1L;
                        long newEnd = Block.getRange(last).getEnd();

                        TimeRange cutRange = new TimeRange(newStart, newEnd);
                        Block.getRange(last).setEnd(cutRange.getStart() - 1L);
                        Block cutBlock = new Block(-1, cutRange);

                        BlockStorage.getBlocks(this.storage).add(cutBlock);
                    }
                } else if ((long) rangeLen < nbBytes) {
                    // Too little was reclaimed, so the file grows by the missing bytes in blocks
                    // of blockSize, with the last block taking the remainder. Example: missing
                    // 25,000,000 with blockSize 10,000,000 gives 3 blocks of 10,000,000,
                    // 10,000,000 and 5,000,000.
                    long missing = nbBytes - rangeLen;
                    long newBlocksCount = (missing + BlockStorage.getBlockSize(this.storage) - 1L) / BlockStorage.getBlockSize(this.storage);

                    for (long i = 0L; i < newBlocksCount; i = i + 1) {
                        long blockSize;

                        if (i == (newBlocksCount - 1L)) {
                            blockSize = missing - (newBlocksCount - 1L) * BlockStorage.getBlockSize(this.storage);
                        } else {
                            blockSize = BlockStorage.getBlockSize(this.storage);
                        }

                        Block newBlock = BlockStorage.newBlock(this.storage, blockSize, chainIndex);
                        freeBlocks.add(newBlock);
                    }
                }

                // The new blocks go at the front, at the end, or inside the stream; a start
                // outside 0..total matches none of the branches.
                if (start == 0L) {
                    this.blocks.addAll(0, freeBlocks);
                } else if (start == total) {
                    this.blocks.addAll(freeBlocks);
                } else if (start > 0L && start < total) {
                    // Splits the block that holds start: the original keeps its first loc[1]
                    // bytes, block1 takes the rest and goes right after it, and the new blocks are
                    // then inserted between the two. Example: with lengths 100 and 100 and start
                    // 150, loc is {1, 50}, so block 1 keeps 50 bytes and block1 holds the other
                    // 50.
                    long[] loc = this.locate(start);
                    long remainder = loc[1];
                    Block block1 = new Block(chainIndex, new TimeRange(Block.getRange((Block) this.blocks.get((int) loc[0])).getStart() + remainder, Block.getRange((Block) this.blocks.get((int) loc[0])).getEnd()));
                    Block.getRange((Block) this.blocks.get((int) loc[0])).setEnd(Block.getRange(block1).getStart() - 1L);

                    // block1 is a new piece of the file, so it is also added to the storage's list
                    // of blocks.
                    BlockStorage.getBlocks(this.storage).add(block1);
                    this.blocks.add((int) loc[0] + 1, block1);

                    this.blocks.addAll((int) loc[0] + 1, freeBlocks);
                }
            } catch (IOException ex) {
                // I/O failures are printed and not passed on to the caller.
                ex.printStackTrace();
            }
        }

    }

    /**
     * Copies up to dst.length bytes, starting at stream position skip, into dst, stopping at the
     * stream end. An empty dst, an unregistered chain or a negative skip raise an IOException that
     * is caught and printed, so the caller sees no error. Example: with lengths 100, 100 and 100,
     * skip 50 and a dst of 200, loc1 is {0, 50} and loc2 is {2, 49}; it reads 50, 100 and 50 bytes
     * and fills dst in that order.
     */
    public final synchronized void read2(long skip, byte[] dst) {
        try {
            if ((dst.length <= 0)
                || (!BlockStorage.getChains(this.storage).contains(this))
                || (skip < 0L)
            ) {
                throw new IOException("Wrong position.");
            }

            ByteBuffer buffer = ByteBuffer.wrap(dst);

            long total = this.totalSize();
            long remaining = (long) dst.length;
            // The read is limited to the bytes between skip and the end; when skip is at or past
            // the end, locate(skip) returns null and nothing is read.
            if (skip + (long) dst.length >= total) {
                remaining = total - skip;
            }

            long[] loc1 = this.locate(skip);
            long[] loc2 = this.locate(skip + remaining - 1L);

            if (loc1 == null || loc2 == null) return;

            // The whole range lies in one block, so one seek and one read go straight into dst.
            if (loc1[0] == loc2[0]) {
                BlockStorage.getRaf(this.storage).seek(Block.getRange((Block) this.blocks.get((int) loc1[0])).getStart() + loc1[1]);
                BlockStorage.getRaf(this.storage).read(dst, 0, (int) remaining);
            } else {
                // The range spans blocks: it reads the rest of the first block, then each whole
                // middle block, then the first loc2[1]+1 bytes of the last block, each appended to
                // dst at the buffer's advancing position.
                BlockStorage.getRaf(this.storage).seek(Block.getRange((Block) this.blocks.get((int) loc1[0])).getStart() + loc1[1]);
                byte[] range = new byte[(int) (Block.getRange((Block) this.blocks.get((int) loc1[0])).getLength() - loc1[1])];

                BlockStorage.getRaf(this.storage).read(range);
                buffer.put(range);

                long loc1Idx = loc1[0];
                long nextIdx;

                if (loc2[0] - loc1Idx > 1L) {
                    for (nextIdx = (loc1Idx + 1L); nextIdx < loc2[0]; nextIdx = nextIdx + 1L) {
                        BlockStorage.getRaf(this.storage).seek(Block.getRange((Block) this.blocks.get((int) nextIdx)).getStart());
                        range = new byte[(int) Block.getRange((Block) this.blocks.get((int) nextIdx)).getLength()];
                        BlockStorage.getRaf(this.storage).read(range);
                        buffer.put(range);
                    }
                }

                range = new byte[(int) loc2[1] + 1];
                BlockStorage.getRaf(this.storage).seek(Block.getRange((Block) this.blocks.get((int) loc2[0])).getStart());
                BlockStorage.getRaf(this.storage).read(range);
                buffer.put(range);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    // releases the given range of this chain back to the storage
    public final synchronized void free(TimeRange range) {
        // Range ends are inclusive stream positions. Three shapes are handled: a range reaching
        // the last byte, a range starting at 0, and a range strictly inside; every piece cut away
        // becomes a new block with index -1 in the storage list.
        if (BlockStorage.getChains(this.storage).contains(this)) {
            int chainIndex = BlockStorage.getChains(this.storage).indexOf(this);
            long total = this.totalSize();

            // Example: with total 300 and range 120..299, the block that holds 120 keeps its bytes
            // before 120, its remainder becomes a free tail, and every later block is dropped from
            // the chain and marked free.
            if (range.getEnd() >= total - 1L) {
                long[] startLoc = this.locate(range.getStart());

                Block tail = new Block(-1, new TimeRange(Block.getRange((Block) this.blocks.get((int) startLoc[0])).getStart() + startLoc[1], Block.getRange((Block) this.blocks.get((int) startLoc[0])).getEnd()));
                Block.getRange((Block) this.blocks.get((int) startLoc[0])).setEnd(Block.getRange((Block) this.blocks.get((int) startLoc[0])).getStart() + startLoc[1] - 1L);
                BlockStorage.getBlocks(this.storage).add(tail);

                long i;
                int blockCount = this.blocks.size();

                // Removes at the fixed index startLoc[0]+1 because each removal shifts the next
                // block into that slot; blockCount is read before the loop so the count stays
                // fixed.
                for (i = (startLoc[0] + 1L); i < ((long) blockCount); i = i + 1L) {
                    Block.setChainIndex((Block) this.blocks.get((int) startLoc[0] + 1), -1);
                    this.blocks.remove((int) startLoc[0] + 1);
                }
            } else if (range.getStart() == 0L) {
                long[] endLoc = this.locate(range.getEnd());

                // The block that holds the range end gives its first endLoc[1]+1 bytes to a free
                // head, and its start moves past them. Example: block 1000..1099 with endLoc[1] 29
                // gives head 1000..1029 and the block becomes 1030..1099. The blocks before it are
                // then removed from index 0 one by one.
                Block head = new Block(-1, new TimeRange(Block.getRange((Block) this.blocks.get((int) endLoc[0])).getStart(), Block.getRange((Block) this.blocks.get((int) endLoc[0])).getStart() + endLoc[1]));
                Block.getRange((Block) this.blocks.get((int) endLoc[0])).setStart(Block.getRange((Block) this.blocks.get((int) endLoc[0])).getStart() + endLoc[1] + 1L);
                BlockStorage.getBlocks(this.storage).add(head);

                long i;

                for (i = 0L; i < endLoc[0]; i = i + 1L) {
                    Block.setChainIndex((Block) this.blocks.get(0), -1);
                    this.blocks.remove(0);
                }
            } else {
                long[] loc1 = this.locate(range.getEnd());
                long[] startLoc = this.locate(range.getStart());

                // Both ends fall in one block, so it is cut in three: the first piece stays in
                // place, the middle piece (endSplit) is freed, and the rest is inserted right
                // after it in the chain with this chain's index.
                if (startLoc[0] == loc1[0]) {
                    Block endSplit = new Block(
                        -1,
                        new TimeRange(
                            Block.getRange((Block) this.blocks.get((int) startLoc[0])).getStart() + startLoc[1],
                            Block.getRange((Block) this.blocks.get((int) loc1[0])).getStart() + loc1[1]
                        )
                    );
                    Block rest = new Block(chainIndex, new TimeRange(Block.getRange((Block) this.blocks.get((int) loc1[0])).getStart() + loc1[1] + 1L, Block.getRange((Block) this.blocks.get((int) loc1[0])).getEnd()));
                    Block.getRange((Block) this.blocks.get((int) startLoc[0])).setEnd(Block.getRange((Block) this.blocks.get((int) startLoc[0])).getStart() + startLoc[1] - 1L);
                    this.blocks.add((int) startLoc[0] + 1, rest);
                    BlockStorage.getBlocks(this.storage).add(rest);
                    BlockStorage.getBlocks(this.storage).add(endSplit);
                } else {
                    // The ends fall in different blocks: the end block loses its freed head, the
                    // start block loses its freed tail, and the whole blocks between them are
                    // removed and freed.
                    Block head = new Block(-1, new TimeRange(Block.getRange((Block) this.blocks.get((int) loc1[0])).getStart(), Block.getRange((Block) this.blocks.get((int) loc1[0])).getStart() + loc1[1]));
                    Block.getRange((Block) this.blocks.get((int) loc1[0])).setStart(Block.getRange((Block) this.blocks.get((int) loc1[0])).getStart() + loc1[1] + 1L);
                    BlockStorage.getBlocks(this.storage).add(head);
                    Block tail = new Block(-1, new TimeRange(Block.getRange((Block) this.blocks.get((int) startLoc[0])).getStart() + startLoc[1], Block.getRange((Block) this.blocks.get((int) startLoc[0])).getEnd()));
                    Block.getRange((Block) this.blocks.get((int) startLoc[0])).setEnd(Block.getRange((Block) this.blocks.get((int) startLoc[0])).getStart() + startLoc[1] - 1L);
                    BlockStorage.getBlocks(this.storage).add(tail);

                    // Uses the same fixed-index removal as above and takes out loc1[0] -
                    // startLoc[0] - 1 blocks.
                    for (long i = startLoc[0] + 1L; i < loc1[0]; i = i + 1L) {
                        Block.setChainIndex((Block) this.blocks.get((int) startLoc[0] + 1), -1);
                        this.blocks.remove((int) startLoc[0] + 1);
                    }
                }
            }
        }
    }

    /**
     * Writes src into the stream at position skip across block boundaries, the same way read2
     * reads. An unregistered chain, a null or empty src, or a negative skip make it a no-op. When
     * skip is at or past the end, locate returns null and nothing is written. Unlike read2, I/O
     * errors reach the caller.
     */
    public final synchronized void write2(long skip, byte[] src) throws IOException {
        // Writes never extend the chain. A write reaching past totalSize is cut at the chain end,
        // as read2 cuts a read.
        if (BlockStorage.getChains(this.storage).contains(this)
            && src != null
            && src.length > 0
            && skip >= 0L) {

            // Example: with totalSize 300, skip 250 and a src of 100 bytes, length is 50, so only
            // src[0..49] is written.
            long length = Math.min((long) src.length, this.totalSize() - skip);
            long[] loc1 = this.locate(skip);
            long[] loc2 = this.locate(length + skip - 1L);

            if (loc1 == null || loc2 == null) return;

            if (loc1[0] == loc2[0]) {
                BlockStorage.getRaf(this.storage).seek(Block.getRange((Block) this.blocks.get((int) loc1[0])).getStart() + loc1[1]);
                BlockStorage.getRaf(this.storage).write(src, 0, (int) length);
            } else {
                BlockStorage.getRaf(this.storage).seek(Block.getRange((Block) this.blocks.get((int) loc1[0])).getStart() + loc1[1]);
                long firstLength = Block.getRange((Block) this.blocks.get((int) loc1[0])).getLength() - loc1[1];
                BlockStorage.getRaf(this.storage).write(src, 0, (int) firstLength);
                // written is the src offset where the next middle block's bytes start.
                int written = 0 + ((int) firstLength);

                if (loc2[0] - loc1[0] > 1L) {
                    long index = (loc1[0] + 1L);

                    while (index < loc2[0]) {
                        BlockStorage.getRaf(this.storage).seek(Block.getRange((Block) this.blocks.get((int) index)).getStart());
                        BlockStorage.getRaf(this.storage).write(src, written, (int) Block.getRange((Block) this.blocks.get((int) index)).getLength());
                        written = written + ((int) Block.getRange((Block) this.blocks.get((int) index)).getLength());
                        index = index + 1L;
                    }
                }

                BlockStorage.getRaf(this.storage).seek(Block.getRange((Block) this.blocks.get((int) loc2[0])).getStart());
                // The last block takes the final loc2[1]+1 bytes written, counted from the end of
                // the written part of src.
                BlockStorage.getRaf(this.storage).write(src, (int) length - ((int) loc2[1]) - 1, ((int) loc2[1]) + 1);
            }
        }
    }
}
