/*
 * Binds one topic to a RabbitMQ publisher and a configured number of subscriber threads. start
 * lazily opens one connection held in a static field shared by every ItsNode, then builds the
 * publisher and subscribers on it. Before start, pub does nothing. close shuts that shared
 * connection and clears the field, so the next start of any node reconnects.
 */
package com.tornedor.its;

import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ITS 节点：发布+订阅 一个应用一个节点
 * 
 *
 */
public class ItsNode {

	// 所有节点共用一个连接
	private static Connection sConn;

	// its配置
	private ItsConf itsConf;
	// 代理执行器
	private ItsProc itsProc;
	// 订阅
	private List<ItsSub> itsSubs;
	// 发布
	private ItsPub itsPub;

	private static final Logger logger = LoggerFactory.getLogger(ItsNode.class);

	/**
	 * 初始化配置和代理执行器
	 *
	 * @param
	 */
	public ItsNode(ItsConf conf, ItsProc itsProc) throws Exception {
		this.itsConf = conf;
		this.itsProc = itsProc;
		itsSubs = new ArrayList<ItsSub>();
	}

	/**
	 * this node's topic
	 * 
	 * @return
	 */
	public String getTopic() {
		return itsConf.getTopic();
	}

	/**
	 * pub
	 * 
	 * @return
	 */
	public ItsPub getPub() {
		return itsPub;
	}

	/**
	 * subs
	 * 
	 * @return
	 */
	public List<ItsSub> getSubs() {
		return itsSubs;
	}

	/**
	 * 初始化客户端
	 * 
	 * @throws Exception
	 */
	public void start() throws Exception {
		// The first node to get here decides host, port, credentials and virtual host for every
		// node. Other nodes' connection settings are not used while the field is set.
		if (sConn == null) {
			synchronized (ItsNode.class) {
				if (sConn == null) {
					ConnectionFactory factory = new ConnectionFactory();
					factory.setHost(itsConf.getHost());
					factory.setPort(itsConf.getPort());
					factory.setUsername(itsConf.getUsername());
					factory.setPassword(itsConf.getPassword());
					factory.setVirtualHost(itsConf.getDb());
					sConn = factory.newConnection();
				}
			}
		}
		// Both the publisher and the subscribers receive the shared connection as it is at this
		// moment.
		startPub();
		startSub();
	}

	/**
	 * 销毁连接
	 * 
	 * @throws Exception
	 */
	public void close() throws Exception {
		if (sConn != null) {
			try {
				sConn.close();
			} catch (IOException e) {
				logger.error("", e); // ignore
			} finally {
				// Cleared even when closing throws IOException, so a later start builds a fresh
				// connection.
				sConn = null;
			}
		}
	}

	/**
	 * 发布
	 * 
	 * @param message
	 * @throws Exception
	 */
	public void pub(String message) throws Exception {
		if (itsPub == null) {
			return;
		}
		itsPub.pub(itsConf.getTopic(), message);
	}

	/**
	 * 启动订阅者
	 */
	private void startSub() {
		// Subscribers are appended, so each call to start adds another getConSub threads to
		// itsSubs. With a count of 0 the node only publishes.
		for (int i = 0; i < itsConf.getConSub(); i++) {
			ItsSub itsSub = new ItsSub(sConn, itsConf.getTopic(), itsProc);
			itsSubs.add(itsSub);
			itsSub.start();
		}
	}

	/**
	 * 启动发布者
	 */
	private void startPub() {
		itsPub = new ItsPub(sConn);
	}
}
