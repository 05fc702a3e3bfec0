/*
 * Manages one working file, split into byte-range blocks that chains claim and give back. blocks
 * lists every block created or split off, with free blocks carrying chain index -1; chains is the
 * registry that BlockChain methods check before acting. allocate reuses free blocks first,
 * zero-filling them, and grows the file only for the shortfall; release marks a chain's blocks
 * free again. The file is deleted if it already exists when the storage is built, and again on
 * close or finalization.
 */
package app.audio.track;

import app.audio.TimeRange;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;

public final class BlockStorage {

    private ArrayList blocks = new ArrayList();
    private ArrayList chains = new ArrayList();

    /**
     * Largest size, in bytes, of each block appended to the file when free blocks fall short.
     */
    private long blockSize = 10000000L;
    private File file;
    private RandomAccessFile raf;

    public BlockStorage(String fileName) throws FileNotFoundException {
        super();
        this.file = new File(fileName);

        if (this.file.exists()) {
            this.file.delete();
        }

        this.raf = new RandomAccessFile(fileName, "rw");
    }

    static ArrayList getBlocks(BlockStorage storage) {
        return storage.blocks;
    }

    static ArrayList getChains(BlockStorage storage) {
        return storage.chains;
    }

    static long getBlockSize(BlockStorage storage) {
        return storage.blockSize;
    }

    static RandomAccessFile getRaf(BlockStorage storage) {
        return storage.raf;
    }

    static Block newBlock(BlockStorage storage, long size, int chainIndex) {
        return storage.createBlock(chainIndex, size);
    }

    static Block nextFreeBlock(BlockStorage storage) {
        return storage.findFreeBlock();
    }

    /**
     * Appends size bytes at the end of the file and wraps them in a block. Example: with file
     * length 0 and size 10,000,000, the range is 0..9,999,999 and the file grows to 10,000,000
     * bytes. On an I/O error it prints the trace and returns null.
     */
    private synchronized Block createBlock(int chainIndex, long size) {
        try {
            TimeRange range = new TimeRange(this.raf.length(), this.raf.length() + size - 1L);
            this.raf.setLength(this.raf.length() + size);
            Block block = new Block(chainIndex, range);
            this.blocks.add(block);

            return block;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the first free block in list order, or null; each call scans the list from the
     * start.
     */
    private synchronized Block findFreeBlock() {
        for (int i = 0; i < this.blocks.size(); i++) {
            Block next = (Block) this.blocks.get(i);
            if (Block.getChainIndex(next) == -1) {
                return next;
            }
        }

        return null;
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        this.raf.close();

        if (this.file.exists()) {
            this.file.delete();
        }
    }

    /**
     * Builds a chain of exactly nbBytes and registers it; the chain's index is chains.size() at
     * this moment. Example: nbBytes 0 claims nothing and creates no blocks, so an empty chain is
     * registered.
     */
    public final BlockChain allocate(long nbBytes) {
        synchronized (this) {
            ArrayList freeBlocks = new ArrayList();
            try {
                int chainIndex = this.chains.size();
                Block freeBlock = this.findFreeBlock();
                long chunkLen = 0L;

                while (freeBlock != null && chunkLen < nbBytes) {
                    // Stamping the block before findFreeBlock runs again makes the scan move on to
                    // the next free block.
                    Block.setChainIndex(freeBlock, chainIndex);

                    chunkLen += Block.getRange(freeBlock).getLength();
                    freeBlocks.add(freeBlock);

                    byte[] zeros = new byte[(int) Block.getRange(freeBlock).getLength()];
                    this.raf.seek(Block.getRange(freeBlock).getStart());
                    this.raf.write(zeros);

                    freeBlock = this.findFreeBlock();
                }

                // Overshoot: the last block is shortened by toCut and the cut tail stays free,
                // with the same arithmetic as BlockChain.truncate.
                if (chunkLen > nbBytes) {
                    int lastBlockIdx = freeBlocks.size() - 1;

                    Block last = (Block) freeBlocks.get(lastBlockIdx); // last block in the new chunk
                    long toCut = chunkLen - nbBytes;

                    long newStart = Block.getRange(last).getEnd() - toCut + 1L;
                    long newEnd = Block.getRange(last).getEnd();

                    TimeRange cutRange = new TimeRange(newStart, newEnd);

                    Block.getRange(last).setEnd(Block.getRange(last).getEnd() - toCut);

                    Block cutBlock = new Block(-1, cutRange);
                    this.blocks.add(cutBlock);

                    BlockChain chain = new BlockChain(this, freeBlocks);
                    this.chains.add(chain);
                    return chain;
                }

                if (chunkLen > nbBytes) return null;

                // Example: missing 15,000,000 gives (15,000,000 + 9,999,999) / 10,000,000 = 2 new
                // blocks, sized 10,000,000 and 5,000,000.
                long missing = nbBytes - chunkLen;

                // alloc new blocks
                long newBlocksCount = (missing + this.blockSize - 1L) / this.blockSize; // the remainder goes into the last block

                for (long i = 0L; i < newBlocksCount; i = i + 1) {
                    long blockSize_;

                    if (i == (newBlocksCount - 1L)) {
                        blockSize_ = missing - (newBlocksCount - 1L) * this.blockSize;
                    } else {
                        blockSize_ = this.blockSize;
                    }

                    Block newBlock = this.createBlock(chainIndex, blockSize_);
                    // createBlock reports failure with null; turning that into an IOException
                    // sends control to the rollback below.
                    if (newBlock == null) {
                        throw new IOException("Could not grow storage file");
                    }

                    freeBlocks.add(newBlock);
                }

                BlockChain chain = new BlockChain(this, freeBlocks);
                this.chains.add(chain);
                return chain;
            } catch (IOException ex) {
                ex.printStackTrace();
                // Rollback: every block claimed or created so far is marked free again, and no
                // chain is registered.
                for (int i = 0; i < freeBlocks.size(); i++) {
                    Block.setChainIndex((Block) freeBlocks.get(i), -1);
                }
            }

            return null;
        }
    }

    /**
     * Closes the file and deletes it; the chains and blocks lists are left as they are.
     */
    public final synchronized void close() {
        if (this.raf != null) {
            try {
                this.raf.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        if (this.file.exists()) {
            this.file.delete();
        }
    }

    public final synchronized int getChainCount() {
        return this.chains.size();
    }

    /**
     * Releases the earliest-registered chain that is still present, if there is one.
     */
    public final synchronized void releaseFirst() {
        BlockChain first = this.chains.isEmpty() ? null : (BlockChain) this.chains.get(0);

        if (first != null) {
            this.release(first);
        }
    }

    /**
     * Marks every block of the chain free and unregisters it, so later read2, write2, free and
     * truncate calls on that chain find it unregistered; the chain's own block list is not
     * cleared.
     */
    public final synchronized void release(BlockChain chain) {
        Iterator iterator = BlockChain.getBlocks(chain).iterator();

        while (iterator.hasNext()) {
            Block.setChainIndex((Block) iterator.next(), -1);
        }

        this.chains.remove(chain);
    }
}
