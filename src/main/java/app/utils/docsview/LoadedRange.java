package app.utils.docsview;

/**
 * Which documents of a query's result a view holds: those from start to end, both included; empty
 * when end is below start.
 */
class LoadedRange {

    private int start;
    /**
     * start 0 with end -1 makes the range empty at first.
     */
    private int end = -1;

    int getStart() {
        return start;
    }

    int getEnd() {
        return end;
    }

    /**
     * Holds count documents from start on.
     */
    void set(int start, int count) {
        this.start = Math.max(0, start);
        // start 10 with count 5 gives end 14; start -3 is taken as 0 before end is worked out.
        this.end = this.start + count - 1;
    }

    /**
     * Whether all size documents from start on are held.
     */
    boolean contains(int start, int size) {
        return end >= this.start && start >= this.start && start + size - 1 <= end;
    }

    /**
     * How many of the size documents from start on are held.
     */
    int overlap(int start, int size) {
        int from = Math.max(start, this.start);
        int to = Math.min(start + size - 1, end);
        // Holding 10..14, overlap(12, 10) gives 14 - 12 + 1 = 3.
        return Math.max(0, to - from + 1);
    }
}
