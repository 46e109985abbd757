/*
 * Models a span between two GregorianCalendar instants whose start never lies after its end, with
 * containment tests and set-style operations on such spans. encloses tests one instant, during
 * builds on it to test a whole span, and intersect, subtractOnBorders and subtractSplit combine
 * both to cut spans apart, while joinAndFill covers two spans. Results mostly share the calendar
 * objects of their inputs; only clone, the full-containment cases of intersect and joinAndFill
 * with null return copies.
 */
package com.miberex.daisho.core.utils;

import java.util.GregorianCalendar;

public class Timespan implements Cloneable {

    /**
     * Kept no later than end by the setters, and stored by reference, not copied.
     */
    private GregorianCalendar start = null;

    private GregorianCalendar end = null;

    /**
     * Accepts the two instants in either order; equal instants take the second branch and give an
     * empty span. A null pair or a null element raises IllegalArgumentException.
     */
    public static Timespan createFromUnorderedPair(Pair<GregorianCalendar, GregorianCalendar> unorderedPair) {
        GregorianCalendar newStart, newEnd;

        if ((unorderedPair == null) || (unorderedPair.getE1() == null) || (unorderedPair.getE2() == null)) {
            throw new IllegalArgumentException();
        }

        if (unorderedPair.getE1().before(unorderedPair.getE2())) {
            newStart = unorderedPair.getE1();
            newEnd = unorderedPair.getE2();
        } else {
            newStart = unorderedPair.getE2();
            newEnd = unorderedPair.getE1();
        }
        assert !newStart.after(newEnd);
        return new Timespan(newStart, newEnd);
    }

    /**
     * The start is set while end is still null, where GregorianCalendar.after(null) is false, so
     * only setEnd checks the order and rejects an end before the start.
     */
    public Timespan(GregorianCalendar start, GregorianCalendar end) {
        if ((start == null) || (end == null)) {
            throw new IllegalArgumentException();
        }
        this.setStart(start);
        this.setEnd(end);
    }

    @Override
    public Timespan clone() {
        // Copies both calendars so the clone can be changed without touching this span.
        return new Timespan((GregorianCalendar) this.getStart().clone(), (GregorianCalendar) this.getEnd()
                .clone());
    }

    /**
     * True when both ends of this lie inside baseSpan; with strict, touching a border of baseSpan
     * fails, e.g. 10–15 is during 10–20 only when strict is false.
     */
    public boolean during(Timespan baseSpan, boolean strict) {
        if ((baseSpan != null) && baseSpan.encloses(this.getStart(), strict)
                && baseSpan.encloses(this.getEnd(), strict)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Associated when the other span starts strictly inside this, ends inside or on a border of
     * this, or contains this entirely.
     */
    public boolean wouldCountAsAssociated(Timespan associatedTimespan) {
        if (this.encloses(associatedTimespan.getStart(), true) || this.encloses(associatedTimespan.getEnd(), false)) {
            return true;
        }
        if (this.during(associatedTimespan, false)) {
            return true;
        }
        return false;
    }

    /**
     * Calendar.equals compares the instant and calendar settings such as time zone, so equal
     * instants in different zones are unequal.
     */
    @Override
    public boolean equals(Object otherObj) {
        if (!(otherObj instanceof Timespan)) {
            return false;
        }
        Timespan other = (Timespan) otherObj;
        if ((this.getStart() == null && other.getStart() == null)
                || (this.getStart() != null && this.getStart().equals(other.getStart()))) {
            if ((this.getEnd() == null && other.getEnd() == null)
                    || (this.getEnd() != null && this.getEnd().equals(other.getEnd()))) {
                return true;
            }
        }
        return false;
    }

    public long getDurationInMillis() {
        long ret = this.end.getTimeInMillis() - this.start.getTimeInMillis();
        assert ret >= 0;
        return ret;
    }

    /**
     * Start equal to end, by the same Calendar.equals rule.
     */
    public boolean isEmpty() {
        return (this.getStart().equals(this.getEnd()));
    }

    @Override
    public String toString() {
        return "(" + DT_Utils.humanReadable(getStart()) + ", " + DT_Utils.humanReadable(getEnd()) + ")";
    }

    /**
     * Full containment returns a copy of the inner span. If subtracting either span from the other
     * leaves it unchanged they do not overlap and null results, which includes spans that only
     * touch, e.g. 10–20 and 20–30. Otherwise one end of the other span lies strictly inside this,
     * e.g. this 10–20 and other 15–25 give 15–20.
     */
    public Timespan intersect(Timespan otherSpan) {
        if (otherSpan.during(this, false)) {
            return otherSpan.clone();
        }
        if (this.during(otherSpan, false)) {
            return this.clone();
        }
        if (this.subtractOnBorders(otherSpan).equals(this) || otherSpan.subtractOnBorders(this).equals(otherSpan)) {
            return null;
        }
        if (this.encloses(otherSpan.getStart(), true)) {
            assert !otherSpan.getStart().equals(this.getStart());
            assert !otherSpan.getEnd().equals(this.getEnd());
            assert !this.encloses(otherSpan.getEnd(), false);
            return new Timespan(otherSpan.getStart(), this.getEnd());
        } else {
            assert this.encloses(otherSpan.getEnd(), true);
            return new Timespan(this.getStart(), otherSpan.getEnd());
        }

    }

    /**
     * Checked against the current end, so moving a span past its end needs setEnd first; setEnd
     * likewise checks the current start.
     */
    public void setStart(GregorianCalendar start) {
        if ((start == null) || start.after(end)) {
            throw new IllegalArgumentException();
        }
        this.start = start;
    }

    public GregorianCalendar getStart() {
        return start;
    }

    public void setEnd(GregorianCalendar end) {
        if ((end == null) || end.before(start)) {
            throw new IllegalArgumentException();
        }
        this.end = end;
    }

    public GregorianCalendar getEnd() {
        return end;

    }

    public String humanReadable() {
        return "<" + DT_Utils.humanReadable(this.getStart()) + " " + DT_Utils.humanReadable(this.getEnd()) + ">";
    }

    /**
     * Strict admits only instants strictly between start and end; non-strict also admits the two
     * borders. Null gives false.
     */
    public boolean encloses(GregorianCalendar date, boolean strict) {
        if (date == null) {
            return false;
        }
        if (this.getStart().before(date) && this.getEnd().after(date)) {
            return true;
        }
        if (!strict && (this.getStart().equals(date) || this.getEnd().equals(date))) {
            return true;
        }
        return false;
    }

    /**
     * Removes the part of subtrahend that overlaps a border of this. A subtrahend strictly inside
     * this would split it and raises IllegalArgumentException, a case subtractSplit handles; a
     * subtrahend covering this gives null; no overlap returns this itself. With this 10–20: minus
     * 5–12 gives 12–20, minus 15–25 gives 10–15, minus 10–15 gives 15–20.
     */
    public Timespan subtractOnBorders(Timespan subtrahend) {
        if (subtrahend.during(this, true)) {
            throw new IllegalArgumentException();
        }

        if (this.during(subtrahend, false)) {
            return null;
        }

        if (subtrahend.getStart().before(this.getStart())) {
            if (this.encloses(subtrahend.getEnd(), false)) {
                return new Timespan(subtrahend.getEnd(), this.getEnd());
            } else {
                return this;
            }
        }
        if (this.encloses(subtrahend.getStart(), false)) {
            if (!subtrahend.getEnd().before(this.getEnd())) {
                assert !this.getStart().equals(subtrahend.getStart());
                return new Timespan(this.getStart(), subtrahend.getStart());
            }
            assert subtrahend.getEnd().before(this.getEnd());
            return new Timespan(subtrahend.getEnd(), this.getEnd());
        }
        return this;

    }

    /**
     * Only for a subtrahend strictly inside this; returns the pieces before and after it, e.g.
     * 10–20 minus 12–15 gives (10–12, 15–20).
     */
    public Pair<Timespan, Timespan> subtractSplit(Timespan subtrahend) {
        if (!subtrahend.during(this, true)) {
            throw new IllegalArgumentException();
        }
        return new Pair<Timespan, Timespan>(new Timespan(this.getStart(),
                subtrahend.getStart()),
                new Timespan(subtrahend.getEnd(), this.getEnd()));
    }

    /**
     * Takes the earliest start and latest end of both, so any gap between them is filled, e.g.
     * 10–12 and 15–20 give 10–20; null gives a copy of this.
     */
    public Timespan joinAndFill(Timespan other) {
        GregorianCalendar unionStart, unionEnd;

        if (other == null) {
            return this.clone();
        }
        if (other.getStart().before(this.getStart())) {
            unionStart = other.getStart();
        } else {
            unionStart = this.getStart();
        }
        if (other.getEnd().after(this.getEnd())) {
            unionEnd = other.getEnd();
        } else {
            unionEnd = this.getEnd();
        }
        return new Timespan(unionStart, unionEnd);
    }
}
