/*
 * Thread that opens its own channel on the shared connection, declares the topic queue and
 * registers a consumer. The consumer passes each message body, decoded as UTF-8, to the ItsProc
 * callback. run returns right after basicConsume; deliveries then arrive on the RabbitMQ client's
 * dispatch threads.
 */
package com.tornedor.its;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.Consumer;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 持久化订阅者
 * 
 *
 */
public class ItsSub extends Thread {

	private Connection conn;
	private ItsProc proc;
	private String topic;
	// 统计数据
	private ItsStat itsStat;

	private static final Logger logger = LoggerFactory.getLogger(ItsSub.class);

	/**
	 * initialize connection, topic and callback
	 * 
	 * @param conn
	 */
	public ItsSub(Connection conn, String topic, ItsProc proc) {
		this.conn = conn;
		this.proc = proc;
		this.topic = topic;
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

	@Override
	public void run() {
		Channel channel = null;
		try {
			channel = conn.createChannel();
			channel.queueDeclare(topic, false, false, false, null);

			// Prefetch at most one message at a time, only send new messages when
			// the previous one is ack'd.
			channel.basicQos(1);
			Consumer consumer = new DefaultConsumer(channel) {
				@Override
				public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties,
						byte[] body) throws IOException {
					// 耗时统计
					Stopwatch watch = new Stopwatch();
					// Timing covers decoding, logging and the callback. A null proc still counts
					// as a success.
					watch.start();
					String message = new String(body, "utf-8");
					logger.info("Recv message: {}", message);
					try {
						// 执行回调
						if (proc != null) {
							proc.execute(message);
						}
						// 计数
						watch.stop();
						itsStat.succ(watch);
					} catch (Exception e) {
						logger.error("", e);
						// 异常统计
						watch.stop();
						itsStat.fail(watch, e);
					} finally {
						// Acked in finally, so a message whose callback throws is counted as
						// failed yet still removed from the queue, never redelivered.
						getChannel().basicAck(envelope.getDeliveryTag(), false);
					}
				}
			};
			// Turning autoAck off makes the finally-block ack release each message. With prefetch
			// 1 this keeps at most one unacked message per subscriber.
			channel.basicConsume(topic, false, consumer);
		} catch (IOException e) {
			// A setup IOException leaves this subscriber without a consumer. It is only logged,
			// and the thread ends.
			logger.error("", e); // ignore
		}
	}

}
