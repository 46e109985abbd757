/*
 * Scheduled sync intervals, each with its length in milliseconds and a translated label.
 */
package com.miberex.daisho.sync.funambol.prefs;

/**
 * Intervals for the scheduled sync; offset in milliseconds.
 */
public enum SyncInterval {
    _5_MINUTES( 5 ), _15_MINUTES( 15 ), _30_MINUTES( 30 ), _1_HOUR( 60 ), _2_HOURS( 120 ), _4_HOURS( 240 );

    public final long offset;

    private SyncInterval( int minutes ) {
        // Fifteen minutes give 15 * 60 * 1000 = 900000 ms, computed in long.
        this.offset = minutes * 60L * 1000L;
    }

    @Override
    public String toString() {
        return Messages.getString( "SyncInterval." + name() ); //$NON-NLS-1$
    }
}
