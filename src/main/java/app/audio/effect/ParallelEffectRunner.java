package app.audio.effect;

import app.audio.AudioSession;
import app.audio.TimeRange;

import app.audio2.AudioBuffer;

import processing.Converter;
import processing.ProcessState;

import java.io.IOException;
import java.util.Map;
import java.util.Timer;

/**
 * This class applies effect to the audio session
 */
public final class ParallelEffectRunner implements Converter {


	/** Workers of the current chunk, one per thread */
	EffectWorker[] workers;

	/** Process state */
	private volatile ProcessState state = ProcessState.NOT_STARTED;

	/** Progress */
	int progress;


    /**
     * @see Converter#getState()
     */
    @Override
    public ProcessState getState() {
        return state;
    }


    /**
     * @see Converter#stop()
     */
    @Override
    public void stop() {
        // Forwards the stop to the workers of the big chunk now running. process() sees STOPPING
        // only after that chunk, or sooner if a worker reports STOPPED.
        if (workers != null && workers.length > 0) {
            for (EffectWorker worker: workers) {
                if (worker != null)
                    worker.stop();
            }
        }
        synchronized (this) {
            if (state == ProcessState.IN_PROCESS)
                state = ProcessState.STOPPING;
        }
    }

    /** Sets the state under the lock that stop() uses. */
    private synchronized void setState(ProcessState newState) {
        state = newState;
    }

    @Override
    public Exception getError() {
        // Always null; an IOException shows only as state ERROR.
        return null;
    }

    /**
     * @see Converter#getProgress()
     */
    @Override
    public int getProgress() {
        return progress;
    }

    /**
     * @param worker effect to apply
     * @param params effect parameters, or null for the defaults
     * @param range time range to process, or null for the whole session
     * @param audio audio session to change
     * @param isParallelizationEnabled false to process each chunk in one thread
     */
    public void process(EffectWorker worker, Map params, TimeRange range, AudioSession audio, boolean isParallelizationEnabled) {

        // STATE START
        state = ProcessState.IN_PROCESS;
        progress = 0;

        // length of chunk for each chunk: sample count
        long chunkSize;
        // time range to process
        TimeRange range2 = range;
        // chunks count
        long chunksQty;
        // offset between chunks
        int overlap;
        // length of chunk micro-chunk
        long microChunkLength;
        // start position of range
        long rangeStart = 0;

        // parameters to pass to effect conveerter
        Map sharedParams = null;

        // progress timer of the big chunk now running
        Timer progressTimer = null;

        try {

            // Find max chunk size
            long maxNumSamplesPerChunk = audio.maxChunkSize(audio.getSampleRate());
            // Each big chunk is an eighth of the session's maximum chunk size at its sample rate.
            chunkSize = maxNumSamplesPerChunk / 8;

            // Create number of chunks and chunksize for time range
            if (range2 == null) {
                // we have not the time range, so values are whole audio session length
                range2 = new TimeRange(0, audio.getLength() - 1);
            }

            // get chunks count
            chunksQty = (range2.getLength() + chunkSize - 1) / chunkSize;
            // The count is length / chunkSize rounded up, and the last chunk takes the rest. For example,
            // 1,000,000 samples with chunkSize 300,000 give 4 chunks, the last one 100,000 long.
            overlap = worker.getOverlap();


            // if chunks count is too small, then set it to 1
            if (chunksQty < 1) {
                chunksQty = 1;
                chunkSize = range2.getLength();
            }

            // define paramerters to use
            if (params == null) {
                // we have not parameters, so use default
                sharedParams = worker.getDefaultParams2();
            } else {
                // we have parameters, so use them
                sharedParams = params;
            }

            // overlap carried between big chunks
            AudioBuffer windowPrev = new AudioBuffer(
                        audio.getSampleRate(),      // just sample rate
                        audio.getBitDepth(),        // just bit depth
                        overlap,              // overlap size is 1 window size
                        audio.getChannels());       // all channels

            // rangeStart advances by each written chunk's final length less the overlap, so later chunks follow any
            // samples an effect added or removed.
            rangeStart = range2.getStart();

            // do all chunks (big chunks)
            for (int chunkno = 0; chunkno < chunksQty; chunkno++) {

                // When this is skipped, the STOPPING check below ends the run.
                if (state == ProcessState.IN_PROCESS) {


                    // find out how many processors and workers we should run
                    int activeWorkersQty = Runtime.getRuntime().availableProcessors();

                    // if plugin can't be parallelized - set to 1
                    if (!worker.isParallelizable()) {
                        // One thread is used if the worker can't split work or parallelization is
                        // off; otherwise there is one per available processor.
                        activeWorkersQty = 1;
                    }

                    // disable parallelization
                    if (!isParallelizationEnabled) {
                        activeWorkersQty = 1;
                    }

                    // if it's last chunk, then make micro-chunk length equal to remaining length
                    if (chunkno == chunksQty - 1) {
                        microChunkLength = range2.getLength() - (chunkno * chunkSize);
                    } else {
                        microChunkLength = chunkSize;
                    }

                    // length of chunk for each thread in active threads
                    long microchunkLengths = microChunkLength / activeWorkersQty;

                    // Get chunks (with overlap zones)
                    AudioBuffer[] chunks = new AudioBuffer[activeWorkersQty];
                    // Each thread gets microChunkLength / threads samples; 100,000 over 4 threads
                    // gives 25,000 each. chunkLengths keeps each decoded length so a length change
                    // by the effect can be detected.
                    int[] chunkLengths = new int[activeWorkersQty];

                    // all threads must work in chunks, so let's create them
                    Thread[] threads = new Thread[activeWorkersQty];

                    // create temp time ranges for each thread
                    TimeRange[] tempRanges = new TimeRange[activeWorkersQty];

                    // create new workers for multithreading
                    workers = new EffectWorker[activeWorkersQty];
                    for (int channel = 0; channel < activeWorkersQty; channel++) {
                        try {
                            // A fresh instance per thread and per big chunk means workers share no
                            // state. This needs an accessible no-argument constructor.
                            workers[channel] = (EffectWorker) worker.getClass().newInstance();
                        } catch (java.lang.InstantiationException e) {
                            e.printStackTrace();
                        } catch (java.lang.IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }

                    // create progress timer
                    progressTimer = new Timer();
                    // Refreshes progress every 600 ms from the first run, until it is cancelled
                    // after the threads finish.
                    progressTimer.scheduleAtFixedRate(new ProgressTimer(this, chunkno, chunksQty), 0, 600);


                    // read and paste overlaps
                    for (int channel = 0; channel < activeWorkersQty; channel++) {

                        // we have one chunk assigned to this particular worker. So we decode this chunk

                        // set start and end position of chunks values
                        long chunkStart = rangeStart + (microchunkLengths * channel);
                        // Each range extends overlap samples past its share into the next thread's
                        // share. Start 0, share 25,000 and overlap 1024 give 0 to 26,023.
                        long chunkEnd = chunkStart + microchunkLengths + overlap - 1;
                        // the last thread also takes the remainder of the division
                        if (channel == activeWorkersQty - 1)
                            chunkEnd += microChunkLength % activeWorkersQty;

                        // create time range for chunk
                        tempRanges[channel] = new TimeRange(chunkStart, chunkEnd);

                        // decode chunk
                        chunks[channel] = audio.decodeRange(tempRanges[channel]);


                        if (chunks[channel] != null) {


                            // paste overlaps

                            // for first thread - paste previous overlap
                            if (channel == 0 && chunkno > 0) {
                                // windowPrev carries overlap samples of every channel from the
                                // last thread of one big chunk into the start of the first
                                // thread's chunk in the next.
                                for (int ch = 0; ch < windowPrev.getChannels(); ch++) {
                                    for (int i = 0; i < overlap; i++) {
                                        chunks[channel].setSampleLong(ch, i, windowPrev.getSample(ch, i));
                                    }
                                }
                            }

                            // fill next overpal buffer for last thread (or for single thread,
                            // if only 1 thread used). We take samples for that buffer right from
                            // current thread
                            if (channel == activeWorkersQty - 1) {
                                for (int ch = 0; ch < windowPrev.getChannels(); ch++) {
                                    for (int i = chunks[channel].getSampleCount() - overlap; i < chunks[channel].getSampleCount(); i++) {
                                        windowPrev.setSampleLong(ch, i - (chunks[channel].getSampleCount() - overlap), chunks[channel].getSample(ch, i));
                                    }
                                }
                            }

                            // count chunk length
                            chunkLengths[channel] = chunks[channel].getSampleCount();
                        }

                    }


                    // run the converter
                    for (int channel = 0; channel < activeWorkersQty; channel++) {
                        // All threads share the chunks array and the params map; each ChunkWorker
                        // passes only its own chunk.
                        threads[channel] = new Thread(new ChunkWorker(this, channel, chunks, sharedParams));
                        threads[channel].start();
                    }

                    // wait for all thread finish
                    boolean interrupted = false;
                    for (int channel = 0; channel < activeWorkersQty; channel++) {
                        try {
                            // Pasting waits for every thread, so no chunk is read while it is
                            // still being changed.
                            threads[channel].join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            interrupted = true;
                            channel--;
                        }
                    }
                    if (interrupted)
                        Thread.currentThread().interrupt();


                    for (EffectWorker channel: workers) {
                        // One stopped worker abandons this big chunk unpasted; big chunks already
                        // written stay changed.
                        if (channel.getState() == ProcessState.STOPPED) {
                            progressTimer.cancel();
                            setState(ProcessState.STOPPED);
                            return;
                        }
                    }

                    // stop progress timer
                    progressTimer.cancel();


                    // Paste all chunks
                    for (int channel = 0; channel < activeWorkersQty; channel++) {


                        // samples added or removed by the effect
                        int insertedBytes = chunks[channel].getSampleCount() - chunkLengths[channel];

                        // When the effect changed the length, the session range is resized and
                        // every later thread's range shifts by the difference. For example, 100
                        // extra samples move each later start by 100.
                        if (insertedBytes != 0) {

                            // read data to buffer
                            audio.readRange(tempRanges[channel]);

                            // flush data

                            audio.flushRange(tempRanges[channel].getStart(), chunks[channel].getSampleCount());

                            // set new range length
                            tempRanges[channel].setEnd(tempRanges[channel].getStart() + chunks[channel].getSampleCount() - 1);

                            // fix positions of all next threads by added sample count
                            for (int i = channel + 1; i < activeWorkersQty; i++) {
                                tempRanges[i].shift(insertedBytes);
                            }

                        }

                        // cut off zones
                        AudioBuffer removedOverlap = chunks[channel];

                        // overlap between the sample regions.
                        int overlapSize = overlap;


                        // Initial fade-in region
                        for (int ch = 0; ch < removedOverlap.getChannels(); ch++) {
                            // The fade-in factor for sample i is i / overlap: with overlap 4 the
                            // factors are 0, 0.25, 0.5 and 0.75. With overlap 0 neither fade loop
                            // runs. The range's first chunk follows no other chunk, so its head
                            // is not faded.
                            int i = chunkno == 0 && channel == 0 ? overlapSize : 0;
                            double fadeFactor = 0.0;
                            double fadeStep = 1.0 / (double)overlapSize;
                            while (i < overlapSize) {
                                removedOverlap.setSampleLong(ch, i, (long) (removedOverlap.getSample(ch, i) * fadeFactor));
                                i++;
                                fadeFactor += fadeStep;
                            }
                        }

                        // Final fade-out region
                        for (int ch = 0; ch < removedOverlap.getChannels(); ch++) {
                            // The fade-out mirrors this over the last overlap samples: 1, 0.75,
                            // 0.5, 0.25.
                            int i = removedOverlap.getSampleCount() - overlapSize;
                            double fadeFactor = 1.0;
                            double fadeStep = 1.0 / (double)overlapSize;
                            while (i < removedOverlap.getSampleCount()) {
                                removedOverlap.setSampleLong(ch, i, (long)(removedOverlap.getSample(ch, i) * fadeFactor));
                                i++;
                                fadeFactor -= fadeStep;
                            }
                        }

                        // read next overlap
                        AudioBuffer nextOverlap = audio.decodeRange(new TimeRange(tempRanges[channel].getStart(), tempRanges[channel].getStart() + overlap - 1));

                        // paste next overlap
                        for (int ch = 0; ch < nextOverlap.getChannels(); ch++) {
                            // The faded head is summed with what the session currently holds at
                            // that position; the range's first chunk replaces it.
                            for (int i = chunkno == 0 && channel == 0 ? overlap : 0; i < overlap; i++) {
                                removedOverlap.setSampleLong(ch, i, removedOverlap.getSample(ch, i) + nextOverlap.getSample(ch, i));
                            }
                        }


                        // Writes the result back at the chunk's range start, after any resize
                        // above.
                        audio.readInto(removedOverlap, null, tempRanges[channel].getStart());


                        // move start position to next chunk
                        rangeStart += removedOverlap.getSampleCount() - overlap;


                    }

                    // set progress percent
                    progress = (int)(chunkno * 100 / chunksQty);

                }

                // Checked after each big chunk; the chunk just processed is already written.
                if (state == ProcessState.STOPPING) {
                    // STATE STOPPED
                    state = ProcessState.STOPPED;
                    return;
                }
            }

            progress = 100;

        } catch (IOException e) {
            // The range handled so far stays changed.
            e.printStackTrace();
            if (progressTimer != null)
                progressTimer.cancel();
            setState(ProcessState.ERROR);
            return;
        }

        // STATE DONE.
        setState(ProcessState.DONE);

    }
}
