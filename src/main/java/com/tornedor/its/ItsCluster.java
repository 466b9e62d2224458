/*
 * Groups nodes by topic and routes lifecycle and publish calls to them. The constructor keys each
 * node by its topic. start and close walk every entry, log any node whose call throws, and drop it
 * from the map, so later pub and stat calls no longer see it. pub throws ItsException for a topic
 * with no node. stat gathers that node's publisher and subscriber counters into one ItsStats.
 */
package com.tornedor.its;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Its集群 一个应用一个集群
 * 
 *
 */
public class ItsCluster {

	// topic->ItsNode映射
	private Map<String, ItsNode> itsNodes = new HashMap<String, ItsNode>();

	private static final Logger logger = LoggerFactory.getLogger(ItsCluster.class);

	/**
	 * 初始化集群
	 * 
	 * @param nodes
	 */
	public ItsCluster(List<ItsNode> nodes) {
		// When two nodes share a topic the first one wins, so for topics [a, b, a] the map holds
		// two nodes and the second a is ignored.
		for (ItsNode node : nodes) {
			if (!itsNodes.containsKey(node.getTopic())) {
				itsNodes.put(node.getTopic(), node);
			}
		}
	}

	/**
	 * 集群启动
	 */
	public void start() {
		if (itsNodes.isEmpty()) {
			return;
		}
		Iterator<Map.Entry<String, ItsNode>> it = itsNodes.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, ItsNode> entry = it.next();
			try {
				if (entry != null) {
					entry.getValue().start();
				}
			} catch (Exception e) {
				logger.error("Start Node[{}] error, cause: {}", entry.getKey(), e.getMessage());
				// Removing through the iterator is what allows dropping the entry mid-loop without
				// a ConcurrentModificationException.
				it.remove();
			}
		}
	}

	/**
	 * 集群关闭
	 */
	public void close() {
		if (itsNodes.isEmpty()) {
			return;
		}
		Iterator<Map.Entry<String, ItsNode>> it = itsNodes.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, ItsNode> entry = it.next();
			try {
				if (entry != null) {
					entry.getValue().close();
				}
			} catch (Exception e) {
				logger.error("Close Node[{}] error, cause: {}", entry.getKey(), e.getMessage());
				it.remove();
			}
		}
	}

	/**
	 * 发布
	 * 
	 * @param message
	 * @throws Exception
	 */
	public void pub(String topic, String message) throws Exception {
		if (!itsNodes.containsKey(topic)) {
			throw new ItsException("Unknown topic : " + topic);
		}
		itsNodes.get(topic).pub(message);
	}

	/**
	 * 统计
	 * 
	 * @return
	 */
	public ItsStats stat(String topic) {
		ItsStats stats = null;
		// An unknown topic yields null rather than an empty ItsStats. A node with no subscribers
		// leaves subStats null.
		ItsNode node = itsNodes.get(topic);
		if (node != null) {
			stats = new ItsStats();
			ItsPub pub = node.getPub();
			if (pub != null) {
				stats.setPubStat(pub.getStat());
			}
			List<ItsSub> subs = node.getSubs();
			if (subs != null && !subs.isEmpty()) {
				List<ItsStat> subStats = new ArrayList<>();
				for (ItsSub sub : subs) {
					if (sub != null) {
						subStats.add(sub.getStat());
					}
				}
				stats.setSubStats(subStats);
			}
		}
		return stats;
	}
}
