package com.brirolia.flyairport.util;

// 动作完成回调接口
public interface OnActionDoneCallBack {
	/**
	 * 回调方法
	 * 
	 * @param whatever
	 *            当前的 tab 标志
	 */
	public void callback(int whatever);
}
