/*
 * Base of the server replies: a status code and a message.
 */
package com.ralritor.http.base;

public class HttpResponseEntity {
	/** 所有http响应的status */
	public int error_code;
	/** 消息，错误信息 */
	public String msg;
}
