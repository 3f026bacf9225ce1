/*
 * A Date whose value is fixed at construction: each public setter inherited from Date is
 * overridden to throw. The value comes either from the current time or from another Date's
 * milliseconds.
 */
package dk.telmemex.app.util;

import java.util.Date;

    /**
     * An UnmodifiableDate cannot be modified, ie. it is "immutable".
     */
public class UnmodifiableDate extends Date {

        /**
         * Date's no-argument constructor takes the current time.
         */
        public UnmodifiableDate() {
        }

        public UnmodifiableDate(Date date) {
            // Only the milliseconds are copied, so later changes to the argument do not affect
            // this object.
            super(date.getTime());
        }

        /**
         * Each setter below throws UnsupportedOperationException instead of changing the value.
         */
        @Override
        public void setTime(long time) {
            throw new UnsupportedOperationException("UnmodifiableDate is unmodifiable");
        }
        @Override
        public void setDate(int date) {
            throw new UnsupportedOperationException("UnmodifiableDate is unmodifiable");
        }
        @Override
        public void setHours(int hours) {
            throw new UnsupportedOperationException("UnmodifiableDate is unmodifiable");
        }
        @Override
        public void setMinutes(int minutes) {
            throw new UnsupportedOperationException("UnmodifiableDate is unmodifiable");
        }
        @Override
        public void setMonth(int month) {
            throw new UnsupportedOperationException("UnmodifiableDate is unmodifiable");
        }
        @Override
        public void setSeconds(int seconds) {
            throw new UnsupportedOperationException("UnmodifiableDate is unmodifiable");
        }
        @Override
        public void setYear(int year) {
            throw new UnsupportedOperationException("UnmodifiableDate is unmodifiable");
        }
}
