/*
 * Iterates an inclusive integer range from first to last by step, boxing each value. An ascending
 * range needs a positive step and first <= last; a non-positive step needs first >= last. Any
 * other combination gives an empty range.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntRangeIterator implements Iterator {

    public final int step;
    public final int end;
    public boolean inRange;
    public int nextValue;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        boolean inRange = false;
        if (step > 0) {
            if (first <= last) {
                inRange = true;
            }
        } else if (first >= last) {
            inRange = true;
        }
        this.inRange = inRange;
        // An empty range parks nextValue on end, so a call to next takes the end branch and throws
        // NoSuchElementException because inRange is false.
        this.nextValue = inRange ? first : last;
    }

    @Override
    public final boolean hasNext() {
        return this.inRange;
    }

    @Override
    public final Object next() {
        int value = this.nextValue;
        // Reaching end returns it as the last value and clears inRange: for 1 to 3 by 1, next
        // yields 1, 2, then 3, after which hasNext is false.
        if (value == this.end) {
            if (!this.inRange) {
                throw new NoSuchElementException();
            }
            this.inRange = false;
        } else {
            this.nextValue = this.step + value;
        }
        return value;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
