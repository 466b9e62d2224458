/*
 * Holds the settings for one node: the broker host, port, credentials, virtual host, the topic
 * used as the queue name, and the subscriber thread count. It enforces nothing. Setters accept any
 * value, and unset ints stay 0.
 */
package com.tornedor.its;

/**
 * its节点配置
 * 
 *
 */
public class ItsConf {

	// 服务器地址
	private String host;
	// 端口
	private int port;
	// 用户名
	private String username;
	// 密码
	private String password;
	// 虚拟主机
	private String db;
	// 主题，即队列名
	private String topic;
	// 订阅线程数
	private int conSub;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDb() {
		return db;
	}

	public void setDb(String db) {
		this.db = db;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public int getConSub() {
		return conSub;
	}

	/**
	 * There is no range check; the tests build nodes with 0, 1 and 2.
	 */
	public void setConSub(int conSub) {
		this.conSub = conSub;
	}
}
