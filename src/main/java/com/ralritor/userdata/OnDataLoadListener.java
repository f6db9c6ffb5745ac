package com.ralritor.userdata;

/**
 * 数据读取回调接口
 * 
 * @param <T>
 *            返回值
 */
public interface OnDataLoadListener<T>
{
	/**
	 * 数据回调
	 * 
	 * @param data
	 *            返回结果
	 */
	public void onDataCallback(T data);
}
