package com.miberex.daisho.ical.util.exporting;

import com.miberex.daisho.core.attributes.DA_RepeatEntry;
import com.miberex.daisho.ical.util.adapter.RRuleAdapter;
import com.miberex.daisho.ical.util.builder.AbstractRRuleBuilder;

import net.fortuna.ical4j.model.Date;
import net.fortuna.ical4j.model.Recur;

/**
 * Builds {@link Recur}objects.
 */
public class RRuleBuilder extends AbstractRRuleBuilder {

    /*
     * (non-Javadoc)
     * @see com.miberex.daisho.ical.util.builder.AbstractRRuleBuilder#getRecur(com.miberex.daisho.ical.util.adapter.RRuleAdapter.Frequency, com.miberex.daisho.core.attributes.DA_RepeatEntry, com.miberex.daisho.core.attributes.DA_RepeatEntry.E_RepeatLimitType)
     */
    @Override
    public Recur getRecur(RRuleAdapter.Frequency frequency, DA_RepeatEntry entry,
            DA_RepeatEntry.E_RepeatLimitType repeatType) {
        Recur recur;
        // get recur:
        // - NO limit: set count = -1
        // - N times or limited by date = set date
        switch (repeatType) {
        case SET_TO_N_TIMES:
            // A count limit is first turned into an end date, so both limited kinds are written as
            // UNTIL and never as COUNT.
            entry = convertToDateBoundedRepeat(entry);
            // note: no break, since there is inherent fall through
        case SET_TO_BY_DATE:
            // This is reached for SET_TO_N_TIMES, through the missing break, as well as for
            // SET_TO_BY_DATE.
            Date until = getUntil(entry);
            recur = new Recur(frequency.iCalFrequency, until);
            break;
        default:
            // A count of -1 means no limit, so neither COUNT nor UNTIL is written.
            recur = new Recur(frequency.iCalFrequency, -1); // =
                                                            // "forever"
            break;
        }
        // The interval is read from the entry after any conversion, so the converted entry's value
        // is the one used.
        int interval = getInterval(entry);
        recur.setInterval(interval);
        return recur;
    }

}
