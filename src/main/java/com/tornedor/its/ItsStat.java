/*
 * Accumulates operation counts and total elapsed time, plus recent exceptions keyed by the
 * millisecond they were recorded.
 */
package com.tornedor.its;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * its统计数据实体类
 * 
 *
 */
public class ItsStat {

	private Long totalCst = 0L;
	private Long totalCnt = 0L;
	private Long succCnt = 0L;
	private Long failCnt = 0L;
	// 创建时间
	private Date ctime = new Date();
	// 异常信息
	private Map<Long, Exception> exps = new LinkedHashMap<Long, Exception>() {

		@Override
		protected boolean removeEldestEntry(Map.Entry<Long, Exception> eldest) {
			// Keeps the 20 newest exceptions: inserting the 21st evicts the oldest. Two failures
			// in the same millisecond share a key, so the later replaces the earlier.
			return size() > 20;
		}
	};

	/**
	 * fail and succ are synchronized so concurrent callers do not lose increments. Through these
	 * two methods totalCnt stays equal to succCnt plus failCnt; the setters bypass that.
	 */
	public synchronized void fail(Stopwatch watch, Exception e) {
		// 总次数
		totalCnt++;
		// 失败数
		failCnt++;
		// 记录异常信息
		exps.put(System.currentTimeMillis(), e);
		// 总消耗
		totalCst += watch.elapse();
	}

	public synchronized void succ(Stopwatch watch) {
		// 总次数
		totalCnt++;
		// 成功数
		succCnt++;
		// 总消耗
		totalCst += watch.elapse();
	}

	public Long getTotalCst() {
		return totalCst;
	}

	public void setTotalCst(Long totalCst) {
		this.totalCst = totalCst;
	}

	public Long getTotalCnt() {
		return totalCnt;
	}

	public void setTotalCnt(Long totalCnt) {
		this.totalCnt = totalCnt;
	}

	public Long getSuccCnt() {
		return succCnt;
	}

	public void setSuccCnt(Long succCnt) {
		this.succCnt = succCnt;
	}

	public Long getFailCnt() {
		return failCnt;
	}

	public void setFailCnt(Long failCnt) {
		this.failCnt = failCnt;
	}

	public Date getCtime() {
		return ctime;
	}

	public void setCtime(Date ctime) {
		this.ctime = ctime;
	}

	public Map<Long, Exception> getExps() {
		return exps;
	}

	/**
	 * Shares the 20-entry cap and millisecond key with fail but changes no counter.
	 */
	public void addExp(Exception e) {
		exps.put(System.currentTimeMillis(), e);
	}
}
