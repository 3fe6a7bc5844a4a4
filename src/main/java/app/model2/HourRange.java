/*
 * Tests an hour against an inclusive byte range that wraps past the end when start is not below
 * end.
 */
package app.model2;

public class HourRange {
    public byte start;
    public byte end;

    public boolean contains(int hour) {
        if (this.start < this.end) {
            return hour >= this.start && hour <= this.end;
        }
        // Wrapped case: start 22 and end 3 accept 23 and 2 but reject 12. When start equals end,
        // every hour passes.
        return hour >= this.start || hour <= this.end;
    }
}
