package com.ellavel.exceptions;

/**
 * 服务器返回 code==0 时抛出，message 是服务器的 msg。
 * 不继承 JSONException：调用方把 JSONException 当作"没有数据"，其它异常当作网络错误。
 */
public class DataException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataException(String msg) {
		super(msg);
	}
}
