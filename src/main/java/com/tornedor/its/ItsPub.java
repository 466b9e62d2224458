/*
 * Sends a string to the queue named after the topic through the default exchange and times each
 * attempt into its ItsStat.
 */
package com.tornedor.its;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * 持久化发布者
 * 
 *
 */
public class ItsPub {

	private Connection conn;
	// 统计数据
	private ItsStat itsStat;

	/**
	 * initialize connection
	 * 
	 * @param conn
	 */
	public ItsPub(Connection conn) {
		this.conn = conn;
		this.itsStat = new ItsStat();
	}

	/**
	 * its status
	 * 
	 * @return
	 */
	public ItsStat getStat() {
		return itsStat;
	}

	/**
	 * pub
	 * 
	 * @param topic
	 * @param message
	 * @throws IOException
	 */
	public void pub(String topic, String message) throws IOException {
		// 延迟估算
		Stopwatch watch = new Stopwatch();
		watch.start();
		// 未配置连接，不阻塞业务
		if (conn == null) {
			// A null connection counts as a success with almost no elapsed time, so callers are
			// not blocked or failed.
			watch.stop();
			itsStat.succ(watch);
			return;
		}
		Channel channel = null;
		try {
			// A new channel is opened per message and closed in finally. The queue flags
			// (non-durable, non-exclusive, not auto-delete) match ItsSub's declaration, which the
			// broker requires for the same queue.
			channel = conn.createChannel();
			channel.queueDeclare(topic, false, false, false, null);
			channel.basicPublish("", topic, null, message.getBytes("utf-8"));

			// 计数
			watch.stop();
			itsStat.succ(watch);
		} catch (Exception e) {
			// 记录异常统计
			watch.stop();
			itsStat.fail(watch, e);
			// The failure is counted before rethrowing, so both the caller and the stats see it.
			throw e;
		} finally {
			if (channel != null) {
				try {
					channel.close();
				} catch (TimeoutException e) {
					// ignore
				}
			}
		}
	}

}
