/*
 * Accumulates a running sum and a sample count and reports their integer mean.
 */
package layout.precreate;

final class RunningAverage {
    private int count;
    private long total;

    public final void addSample(long amount) {
        addToTotal(amount);
        this.count++;
    }

    /**
     * Adds to the total without counting a sample, so later averages rise while the count stays
     * the same.
     */
    public final void addToTotal(long amount) {
        this.total += amount;
    }

    public final long getAverage() {
        int i = this.count;
        // Integer division truncates, e.g. a total of 7 over 2 samples gives 3; zero samples give
        // 0 instead of dividing by zero.
        return i == 0 ? 0L : this.total / i;
    }

    public final int getCount() {
        return this.count;
    }

    public final long getTotal() {
        return this.total;
    }

    public final void reset() {
        this.total = 0L;
        this.count = 0;
    }
}
