package com.miberex.daisho.core.schedule;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** The background scheduler: a repeat with an end time. */
public class EventSchedulerTest {

	@Test
	public void anEndingRepeatDoesNotRunAfterItsEnd() throws Exception {
		final AtomicInteger runs = new AtomicInteger();
		EventScheduler<String> scheduler = new EventScheduler<String>() {
			@Override
			protected void run(String t) {
				runs.incrementAndGet();
			}
		};
		GregorianCalendar start = new GregorianCalendar();
		start.add(Calendar.SECOND, -1); // the first run was due a period ago, the second is due now
		GregorianCalendar end = new GregorianCalendar();
		end.add(Calendar.MILLISECOND, 900); // the third would start after the end
		scheduler.schedule("check", start, end, 1000);
		scheduler.start();
		Thread.sleep(2500);
		scheduler.stop();
		scheduler.schedule("wake", null); // wakes the stopped runner so that its thread ends
		assertEquals(2, runs.get());
	}
}
