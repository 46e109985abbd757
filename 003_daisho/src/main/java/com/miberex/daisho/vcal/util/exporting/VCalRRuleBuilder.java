/*
 * Builds vCalendar recurrences from repeat entries, bounding them by an end date rather than by a
 * count.
 */
package com.miberex.daisho.vcal.util.exporting;

import com.miberex.daisho.core.attributes.DA_RepeatEntry;
import com.miberex.daisho.ical.util.adapter.RRuleAdapter;
import com.miberex.daisho.ical.util.builder.AbstractRRuleBuilder;
import com.miberex.vcal4j.model.Recur;

import net.fortuna.ical4j.model.Date;

public class VCalRRuleBuilder extends AbstractRRuleBuilder {
	
	public int getInterval( DA_RepeatEntry repeat ) {
		int interval = repeat.getRptInterval().getInt();
		// Zero or negative intervals become 1; for example, 0 gives 1.
		if( interval < 1 ) {
			interval = 1;
		}
		return interval;
	}
	
	public Recur getRecur( RRuleAdapter.Frequency frequency, DA_RepeatEntry repeat, DA_RepeatEntry.E_RepeatLimitType repeatType ) {
		Recur recur;
		switch( repeatType ) {
			case SET_TO_N_TIMES :
				// A count limit is first turned into an end date and then falls through to the
				// until case. The interval below is read from this converted entry.
				repeat = convertToDateBoundedRepeat( repeat );
				// falls through: the count has been turned into an end date
			case SET_TO_BY_DATE :
				Date until = getUntil( repeat );
				recur = new Recur( frequency.iCalFrequency, until );
				break;
			default :
				// Other limit types carry no end date.
				recur = new Recur( frequency.iCalFrequency, 0 );
		}
		int interval = getInterval( repeat );
		recur.setInterval( interval );
		return recur;
	}

}
