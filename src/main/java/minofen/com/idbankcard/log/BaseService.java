/*
 * Gives subclasses a shared main-thread Handler and the HttpHelper from getInstance, both created
 * once when the class loads.
 */
package minofen.com.idbankcard.log;

import android.os.Handler;
import android.os.Looper;

import minofen.com.idbankcard.log.core.HttpHelper;

public class BaseService {

    protected static Handler handler = new Handler(Looper.getMainLooper());
    protected static HttpHelper httpHelper = HttpHelper.getInstance();
}
