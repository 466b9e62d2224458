/*
 * Command-line demo: the first argument is the topic and the rest are messages. It starts one node
 * with two printing subscribers, publishes each message, and polls until the subscribers have
 * handled them all or 10 s pass. Then it prints the pub and per-subscriber counts, and closes the
 * cluster in finally.
 */
package com.tornedor.its;

import java.util.Arrays;

/**
 * 示例：ItsExample TOPIC MESSAGE...
 * 
 *
 */
public class ItsExample {

	public static void main(String[] args) throws Exception {
		// With no arguments, this throws ArrayIndexOutOfBoundsException.
		String topic = args[0];
		ItsConf conf = new ItsConf();
		conf.setHost("localhost");
		conf.setPort(5672);
		conf.setUsername("guest");
		conf.setPassword("guest");
		conf.setDb("/");
		conf.setTopic(topic);
		conf.setConSub(2);
		ItsNode node = new ItsNode(conf, message -> System.out.println("received: " + message));
		ItsCluster cluster = new ItsCluster(Arrays.asList(node));
		cluster.start();
		try {
			for (int i = 1; i < args.length; i++) {
				cluster.pub(topic, args[i]);
			}
			// 等待订阅者处理完，最多10秒
			long deadline = System.currentTimeMillis() + 10000;
			// The target is args.length - 1 because args[0] is the topic; "t x y" waits for 2.
			while (handled(cluster.stat(topic)) < args.length - 1 && System.currentTimeMillis() < deadline) {
				Thread.sleep(50);
			}
			ItsStats stats = cluster.stat(topic);
			print("pub", stats.getPubStat());
			for (int i = 0; i < stats.getSubStats().size(); i++) {
				print("sub" + i, stats.getSubStats().get(i));
			}
		} finally {
			// Runs even when pub throws, so the connection is never left open.
			cluster.close();
		}
	}

	/**
	 * Counts total handled, not just successes, so failures also end the wait.
	 */
	private static long handled(ItsStats stats) {
		long n = 0;
		for (ItsStat stat : stats.getSubStats()) {
			n += stat.getTotalCnt();
		}
		return n;
	}

	private static void print(String name, ItsStat stat) {
		System.out.println(name + ": total=" + stat.getTotalCnt() + " succ=" + stat.getSuccCnt() + " fail="
				+ stat.getFailCnt() + " cost=" + stat.getTotalCst() + "ms");
	}
}
