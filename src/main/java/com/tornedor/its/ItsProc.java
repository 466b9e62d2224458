package com.tornedor.its;

/**
 * 代理处理接口
 * 
 *
 */
public interface ItsProc {

	/**
	 * 执行回调函数
	 * 
	 * @param message
	 * @throws Exception
	 */
	public void execute(String message) throws Exception;

}
