/*
 * Runs each scheduled item of type T through the subclass's run(T) on one background thread, in
 * order of start time. Scheduling wraps an item in a one-shot Event, a RepeatEvent or an
 * EndingRepeatEvent and adds it to a shared sorted set. The EventRunner thread started by start()
 * repeatedly takes the earliest event, sleeps until its start and runs it. Repeating events queue
 * their next occurrence from inside their own run. Adding an event while the runner is alive
 * refreshes the runner's target time and wakes it if it is waiting on an empty set.
 */
package com.miberex.daisho.core.schedule;

import java.util.GregorianCalendar;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicLong;

public abstract class EventScheduler<T>
{
	/**
	 * Ordered by start time, then by scheduling order, so two events with the same start are both
	 * kept in the sorted set.
	 */
	private class Event implements Comparable<Event>
	{
		protected final T t;
		/**
		 * Each event takes the next number from the scheduler's shared counter, so a
		 * later-scheduled event sorts after an earlier one with the same start.
		 */
		private final long seq = sequence.getAndIncrement();
		protected GregorianCalendar start;

		public Event(T t, GregorianCalendar start)
		{
			super();

			this.t = t;
			if (start == null)
			{
				// A null start means now, so the event runs at the runner's next check.
				this.start = new GregorianCalendar();
			}
			else
			{
				this.start = start;
			}
		}

		@Override
		public int compareTo(Event o)
		{
			int c = start.compareTo(o.start);
			return c != 0 ? c : Long.compare(seq, o.seq);
		}

		protected void run()
		{
			EventScheduler.this.run(t);
		}
	}

	/**
	 * Polling step of the runner's wait, so an event can start up to about this many milliseconds
	 * after its start time.
	 */
	private final long SLEEP = 1000;
	private final SortedSet<Event> events = new ConcurrentSkipListSet<>();
	private final AtomicLong sequence = new AtomicLong();

	protected abstract void run(T t);

	public void clear()
	{
		if (runner != null)
		{
			runner.cancel();
		}
		events.clear();
	}

	public void deSchedule(T t)
	{
		// Removes every event whose item is the same object as t or equal to it, including repeats
		// already queued; the concurrent set allows removal during this iteration.
		for (Event e : events)
		{
			if (e.t == t || e.t.equals(t))
			{
				events.remove(e);
			}
		}
	}

	public void schedule(T t, GregorianCalendar start)
	{
		if (t != null)
		{
			schedule(new Event(t, start));
		}
	}

	public void schedule(T t, GregorianCalendar start, long repeatPeriodMs)
	{
		if (t != null)
		{
			schedule(new RepeatEvent(t, start, repeatPeriodMs));
		}
	}

	public void schedule(T t, long repeatPeriodMs)
	{
		schedule(t, new GregorianCalendar(), repeatPeriodMs);
	}

	public void schedule(T t, GregorianCalendar start, GregorianCalendar end,
			long repeatPeriodMs)
	{
		if (t != null)
		{
			schedule(new EndingRepeatEvent(t, start, end, repeatPeriodMs));
		}
	}

	private void schedule(Event event)
	{
		events.add(event);
		// With no live runner the event stays in the set until start() is called.
		if (runner != null && runner.isAlive())
		{
			runner.schedule();
			synchronized (runner)
			{
				runner.notify();
			}
		}
	}

	private class RepeatEvent extends Event
	{
		protected final long repeatPeriodMs;

		public RepeatEvent(T t, GregorianCalendar start, long repeatPeriodMs)
		{
			super(t, start);
			this.repeatPeriodMs = repeatPeriodMs;
		}

		@Override
		protected void run()
		{
			super.run();
			reschedule();
		}

		protected void reschedule()
		{
			GregorianCalendar newStart = new GregorianCalendar();
			// The next start is the previous scheduled start plus the period, not the finish time,
			// so a late run does not shift later ones: a start of 10:00:00 with a period of 60000
			// gives 10:01:00 next.
			newStart.setTimeInMillis(start.getTimeInMillis() + repeatPeriodMs);
			EventScheduler.this.schedule(t, newStart, repeatPeriodMs);
		}
	}

	private class EndingRepeatEvent extends RepeatEvent
	{
		protected final GregorianCalendar end;

		public EndingRepeatEvent(T t, GregorianCalendar start,
				GregorianCalendar end, long repeatPeriodMs)
		{
			super(t, start, repeatPeriodMs);
			this.end = end;
		}

		@Override
		protected void reschedule()
		{
			GregorianCalendar now = new GregorianCalendar();
			// The end time is checked against the clock after the run, so once "now" passes end no
			// further repeat is queued; nor is one whose next start lies after end.
			if (now.before(end))
			{
				GregorianCalendar newStart = new GregorianCalendar();
				newStart.setTimeInMillis(start.getTimeInMillis()
						+ repeatPeriodMs);
				if (!newStart.after(end))
				{
					EventScheduler.this.schedule(t, newStart, end, repeatPeriodMs);
				}
			}
		}
	}

	private EventRunner runner = null;

	public void start()
	{
		// A cancelled or finished runner is replaced by a new thread, and a live one is kept.
		if (runner == null || !runner.isAlive())
		{
			runner = new EventRunner();
			runner.start();
		}
	}

	public void stop()
	{
		if (runner != null)
		{
			runner.cancel();
		}
	}

	public boolean isRunning()
	{
		if (runner != null)
		{
			return runner.isAlive();
		}
		return false;
	}

	private class EventRunner extends Thread
	{
		private boolean cancelled = false;
		private long nextEvent = 0;

		public EventRunner()
		{
			setName("Event Runner");
		}

		@Override
		public void run()
		{
			while (!cancelled)
			{
				// Reads the earliest start into nextEvent; with an empty set it is 0, so the sleep
				// loop is skipped and the thread goes on to wait.
				schedule();

				long now = System.currentTimeMillis();
				while (now < nextEvent)
				{
					try
					{
						Thread.sleep(SLEEP);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					// stop() and clear() only set this flag, so the thread ends at the next
					// one-second check or loop test.
					if (cancelled)
					{
						return;
					}

					now = System.currentTimeMillis();
				}

				if (events.isEmpty())
				{
					try
					{
						// Woken up by schedule(Event) when a new event is added.
						synchronized (this)
						{
							if (events.isEmpty())
							{
								wait();
							}
						}
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// The earliest event is looked up again here, because another thread may have
					// added an earlier one during the sleep.
					Event event = events.first();
					events.remove(event);
					event.run();
				}
			}
		}

		private void schedule()
		{
			Event event = events.isEmpty() ? null : events.first();

			if (event != null)
			{
				nextEvent = event.start.getTimeInMillis();
			}
			else
			{
				nextEvent = 0;
			}
		}

		private void cancel()
		{
			cancelled = true;
		}
	}
}
