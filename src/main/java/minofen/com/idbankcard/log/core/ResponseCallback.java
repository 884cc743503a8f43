/*
 * Callback for a request that yields either JSON data or an error code, message and exception.
 */
package minofen.com.idbankcard.log.core;

import org.json.JSONObject;

/**
 * @描述<p>网络请求回调</p>
 *           
 **/

public interface ResponseCallback {
	 void	 onSuccess(JSONObject data);
	 void	 onError(int code,String msg,Exception  e);
}
