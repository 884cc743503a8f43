/*
 * Integer error codes for message, data and network failures, and one more negative code.
 */
package minofen.com.idbankcard.log.core;

/**
 * 应用程序错误代码管理
 **/

public class ResponseCode {
	
	public static final int msgError = 1000;
	
	public static final int dataError = 1001;
	
	public static final int networkError = -1;

	public static final int msg_50=-50;
}
