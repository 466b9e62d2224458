/*
 * Millisecond timer whose start and stop each record System.currentTimeMillis and whose elapse
 * subtracts the two.
 */
package com.tornedor.its;

/**
 * 计时器，单位毫秒
 * 
 *
 */
public class Stopwatch {

	// 开始时间
	private long startTime;
	// 结束时间
	private long stopTime;

	public void start() {
		startTime = System.currentTimeMillis();
	}

	public void stop() {
		stopTime = System.currentTimeMillis();
	}

	/**
	 * start到stop的耗时
	 * 
	 * @return
	 */
	public long elapse() {
		// Before stop is called, stopTime is still 0, so the result is meaningless.
		return stopTime - startTime;
	}
}
