/*
 * Each broker test builds a cluster from ItsNode configs on a fresh topic, starts it, publishes,
 * then polls ItsStats until subscribers catch up before asserting counts and received messages.
 * tearDown closes whatever cluster the test stored in the shared field. The last two tests drive
 * ItsPub and ItsStat directly and need no broker.
 */
package com.tornedor.its;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

/**
 * 对 localhost:5672 上的 RabbitMQ 测试
 */
public class ItsClusterTest {

	/**
	 * Kept in a field so tearDown can close it even when an assertion fails mid-test.
	 */
	private ItsCluster cluster;

	@After
	public void tearDown() {
		// It stays null in the tests that never build a cluster.
		if (cluster != null) {
			cluster.close();
		}
	}

	private static ItsConf conf(String topic, int port, int conSub) {
		ItsConf conf = new ItsConf();
		conf.setHost("localhost");
		conf.setPort(port);
		conf.setUsername("guest");
		conf.setPassword("guest");
		conf.setDb("/");
		conf.setTopic(topic);
		conf.setConSub(conSub);
		return conf;
	}

	private static String topic(String name) {
		// The nanoTime suffix gives each run its own queue, so messages left from earlier runs are
		// not consumed.
		return "its-test-" + name + "-" + System.nanoTime();
	}

	private static ItsProc recorder(List<String> got) {
		// This runs on subscriber threads, which is why callers pass a synchronized list.
		return message -> got.add(message);
	}

	/**
	 * Polls every 20 ms and fails with "timed out" once 10 s pass without done becoming true.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}

	/**
	 * Sums successes over all subscribers; for example, 1 and 2 give 3.
	 */
	private static long subSucc(ItsStats stats) {
		long n = 0;
		for (ItsStat stat : stats.getSubStats()) {
			n += stat.getSuccCnt();
		}
		return n;
	}

	@Test
	public void pubIsConsumedOnceAndCounted() throws Exception {
		String topic = topic("pub");
		List<String> got = Collections.synchronizedList(new ArrayList<String>());
		cluster = new ItsCluster(Arrays.asList(new ItsNode(conf(topic, 5672, 2), recorder(got))));
		// 启动前发布：无发布者，丢弃
		cluster.pub(topic, "early");
		cluster.start();
		for (String m : Arrays.asList("a", "b", "c")) {
			cluster.pub(topic, m);
		}
		await(() -> subSucc(cluster.stat(topic)) >= 3);
		ItsStats stats = cluster.stat(topic);
		// Expect 3, not 4: the early message must not be counted.
		assertEquals(3L, (long) stats.getPubStat().getSuccCnt());
		// There is one stat per subscriber thread, matching conSub 2.
		assertEquals(2, stats.getSubStats().size());
		assertEquals(3L, subSucc(stats));
		// Sorted because two threads may handle messages in any order.
		List<String> sorted = new ArrayList<>(got);
		Collections.sort(sorted);
		assertEquals(Arrays.asList("a", "b", "c"), sorted);
	}

	@Test
	public void failingProcCountsFailAndIsNotRedelivered() throws Exception {
		String topic = topic("fail");
		List<String> got = Collections.synchronizedList(new ArrayList<String>());
		ItsProc proc = message -> {
			got.add(message);
			if (message.equals("bad")) {
				throw new IllegalStateException("boom");
			}
		};
		cluster = new ItsCluster(Arrays.asList(new ItsNode(conf(topic, 5672, 1), proc)));
		cluster.start();
		cluster.pub(topic, "bad");
		cluster.pub(topic, "good");
		// Fetched once before waiting, so the test relies on this object updating live.
		ItsStat stat = cluster.stat(topic).getSubStats().get(0);
		await(() -> stat.getTotalCnt() >= 2);
		// Order is checked only because conSub 1 gives a single subscriber.
		assertEquals(Arrays.asList("bad", "good"), got);
		assertEquals(1L, (long) stat.getFailCnt());
		assertEquals(1L, (long) stat.getSuccCnt());
		assertEquals("boom", stat.getExps().values().iterator().next().getMessage());
	}

	@Test
	public void firstNodeOfATopicIsKept() throws Exception {
		String topic = topic("dup");
		List<String> first = Collections.synchronizedList(new ArrayList<String>());
		List<String> second = Collections.synchronizedList(new ArrayList<String>());
		cluster = new ItsCluster(Arrays.asList(new ItsNode(conf(topic, 5672, 1), recorder(first)),
				new ItsNode(conf(topic, 5672, 1), recorder(second))));
		cluster.start();
		cluster.pub(topic, "m");
		await(() -> first.size() == 1);
		// The first node got the message, so an empty second list shows the duplicate topic was
		// ignored.
		assertTrue(second.isEmpty());
	}

	@Test
	public void unknownAndUnreachableTopicsThrowAndHaveNoStat() throws Exception {
		int port;
		// Binds a free port and releases it at once, giving a port where the connection is
		// expected to fail.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String topic = topic("down");
		cluster = new ItsCluster(Arrays.asList(new ItsNode(conf(topic, port, 1), null)));
		cluster.start();
		// Both the unreachable topic and one never configured must throw ItsException and leave no
		// stat.
		for (String t : Arrays.asList(topic, "its-test-unknown")) {
			try {
				cluster.pub(t, "m");
				fail("pub on " + t);
			} catch (ItsException e) {
				assertNull(cluster.stat(t));
			}
		}
	}

	@Test
	public void pubAfterCloseThrowsAndCountsFail() throws Exception {
		String topic = topic("close");
		// conSub 0, so only the publishing side is exercised.
		cluster = new ItsCluster(Arrays.asList(new ItsNode(conf(topic, 5672, 0), null)));
		cluster.start();
		cluster.close();
		try {
			cluster.pub(topic, "m");
			fail("pub after close");
		} catch (Exception e) {
			// The failure must be counted even though pub threw, and the stat must survive close.
			assertEquals(1L, (long) cluster.stat(topic).getPubStat().getFailCnt());
		}
	}

	@Test
	public void pubWithoutConnectionCountsSucc() throws Exception {
		ItsPub pub = new ItsPub(null);
		pub.pub("its-test-none", "m");
		assertEquals(1L, (long) pub.getStat().getSuccCnt());
	}

	@Test
	public void statKeepsTwentyNewestExceptions() throws Exception {
		ItsStat stat = new ItsStat();
		Stopwatch watch = new Stopwatch();
		// Failures e0 to e24; keeping the newest twenty drops e0 to e4, so e5 comes first.
		for (int i = 0; i < 25; i++) {
			stat.fail(watch, new Exception("e" + i));
			Thread.sleep(2);
		}
		assertEquals(20, stat.getExps().size());
		assertEquals("e5", stat.getExps().values().iterator().next().getMessage());
	}
}
