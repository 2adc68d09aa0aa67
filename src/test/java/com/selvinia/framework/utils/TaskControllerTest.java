package com.selvinia.framework.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * Periodic tasks by TaskController, as the station monitor drives it (TaskBufGroup groups through
 * a TaskGroupCreator), and bounded batches by ThreadController.
 */
class TaskControllerTest {

	/** Counts its runs. */
	static class Counting extends TimerTask {
		final CountDownLatch runs;
		final AtomicInteger count = new AtomicInteger();

		Counting(int expected) {
			runs = new CountDownLatch(expected);
		}

		public void run() {
			count.incrementAndGet();
			runs.countDown();
		}
	}

	/** A creator like the monitor's: buffered groups that report each pass's keys. */
	static TaskGroupCreator reporting(final List passes) {
		return new TaskGroupCreator() {
			protected TaskGroup createTaskGroup(int interval) {
				return new TaskBufGroup(interval) {
					protected void notifyEndPoint(String[] keys) {
						passes.add(String.join(",", keys));
					}
				};
			}
		};
	}

	/** Scheduled tasks run every second, in groups of at most the limit, until cancelAll. */
	@Test
	void tasksRunPeriodicallyInLimitedGroups() throws Exception {
		List passes = new CopyOnWriteArrayList();
		TaskController controller = new TaskController(reporting(passes), 2);
		Counting a = new Counting(3), b = new Counting(2), c = new Counting(2);
		try {
			assertTrue(controller.schedule("a", a, 1));
			assertTrue(controller.schedule("b", b, 1));
			assertTrue(controller.schedule("c", c, 1));
			assertEquals(3, controller.getTaskCount());
			assertTrue(a.runs.await(5, TimeUnit.SECONDS));
			assertTrue(b.runs.await(5, TimeUnit.SECONDS));
			assertTrue(c.runs.await(5, TimeUnit.SECONDS));
			assertTrue(passes.contains("a,b"), passes.toString());
			assertTrue(passes.contains("c"), passes.toString());
		} finally {
			controller.cancelAll();
		}
		assertEquals(0, controller.getTaskCount());
		assertFalse(controller.containsKey("a"));
		int runs = a.count.get();
		Thread.sleep(1500);
		assertEquals(runs, a.count.get());
	}

	/** A task whose first run (on the group's worker) throws is dropped; the task after it still runs periodically. */
	@Test
	void aFailingTaskStopsNoOther() throws Exception {
		TaskController controller = new TaskController(reporting(new CopyOnWriteArrayList()), 5);
		Counting c = new Counting(2);
		try {
			assertTrue(controller.schedule("a", new Counting(1), 1));
			assertTrue(controller.schedule("b", new TimerTask() {
				public void run() {
					throw new IllegalStateException("expected by the test");
				}
			}, 1));
			assertTrue(controller.schedule("c", c, 1));
			assertTrue(c.runs.await(5, TimeUnit.SECONDS));
		} finally {
			controller.cancelAll();
		}
	}

	/** Keys are unique per interval; bad arguments and unknown keys are refused; a cancelled task stops. */
	@Test
	void scheduleAndCancelRules() throws Exception {
		TaskController controller = new TaskController();
		Counting a = new Counting(1), b = new Counting(1);
		try {
			assertFalse(controller.schedule("a", a, -1));
			assertFalse(controller.schedule(null, a, 1));
			assertFalse(controller.schedule("a", null, 1));
			assertTrue(controller.schedule("a", a, 1));
			assertFalse(controller.schedule("a", b, 1));
			assertTrue(controller.schedule("a", b, 2));
			assertEquals(2, controller.getTaskCount());
			assertTrue(a.runs.await(5, TimeUnit.SECONDS));
			assertTrue(controller.cancel("a"));
			assertTrue(controller.containsKey("a"));
			assertTrue(controller.cancel("a"));
			assertFalse(controller.cancel("a"));
			assertEquals(0, controller.getTaskCount());
			int runs = a.count.get();
			Thread.sleep(1500);
			assertEquals(runs, a.count.get());
		} finally {
			controller.cancelAll();
		}
	}

	/** Every runnable of the batch runs, a throwing one included, with no more than maxCount at once. */
	@Test
	void threadControllerBoundsConcurrency() {
		final AtomicInteger running = new AtomicInteger(), peak = new AtomicInteger(), done = new AtomicInteger();
		Runnable[] runnables = new Runnable[5];
		for (int i = 0; i < runnables.length; i++) {
			final boolean fails = i == 1;
			runnables[i] = new Runnable() {
				public void run() {
					peak.accumulateAndGet(running.incrementAndGet(), Math::max);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
					running.decrementAndGet();
					done.incrementAndGet();
					if (fails) {
						throw new IllegalStateException("expected by the test");
					}
				}
			};
		}
		ThreadController controller = new ThreadController("batch");
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> controller.start(2, runnables));
		assertEquals(5, done.get());
		assertEquals(2, peak.get());
		assertThrows(IllegalArgumentException.class, () -> controller.start(0, runnables));
	}
}
