/*
 * Declares how a DA_RepeatEntry is broken into the parts of an ical4j recurrence: limit type,
 * frequency, count, interval, until date, weekdays, day of month, day of week, set positions and
 * month. Each of the four Recur methods builds a rule for one frequency. They take the limit type
 * as a separate argument, such as the value getMainType returns.
 */
package com.miberex.daisho.ical.util.builder;

import com.miberex.daisho.core.attributes.DA_RepeatEntry;
import com.miberex.daisho.ical.util.adapter.RRuleAdapter;

import java.util.List;

import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Recur;
import net.fortuna.ical4j.model.WeekDay;

public interface IRRuleBuilder {
    
    DA_RepeatEntry.E_RepeatLimitType getMainType(DA_RepeatEntry entry);
    
    RRuleAdapter.Frequency getFrequency(DA_RepeatEntry entry);
    
    int getCount(DA_RepeatEntry entry);

    int getInterval(DA_RepeatEntry entry);

    DateTime getUntil(DA_RepeatEntry entry);

    List<WeekDay> getWeekDays(DA_RepeatEntry entry);

    int getDayOfMonth(DA_RepeatEntry entry);

    RRuleAdapter.Day getDayOfWeek(DA_RepeatEntry entry);

    List<Integer> getSetPos(DA_RepeatEntry entry);

    RRuleAdapter.Month getMonth(DA_RepeatEntry entry, boolean removeDuplicates);

    Recur getDailyRecur(DA_RepeatEntry entry, DA_RepeatEntry.E_RepeatLimitType type);

    Recur getWeeklyRecur(DA_RepeatEntry entry, DA_RepeatEntry.E_RepeatLimitType type);

    Recur getMonthlyRecur(DA_RepeatEntry entry, DA_RepeatEntry.E_RepeatLimitType type);

    Recur getYearlyRecur(DA_RepeatEntry entry, DA_RepeatEntry.E_RepeatLimitType type);
}
