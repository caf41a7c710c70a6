/*
 * Collects intent action strings in nested holder classes for receivers, services, activities and
 * calls, each with a private constructor so none is instantiated. Two methods build
 * package-specific actions from the VALVIREX_APP_ID meta-data of the calling app: the service
 * lookup falls back to a fixed action when the package is not found, while the web page activity
 * lookup returns null instead.
 */
package api.intent;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/***
 * NEMO跳转路径
 * 
 *
 */
public class IntentActions {
	  /**
	   * Private so the holder is used only through its static members.
	   */
	  private IntentActions() {
	  }
	  
	  /**
	   * 接收广播Action
	   * 
	   *
	   */
	  public final static class Receiver {
		  /**
		   * Public and static but not final, so other code can reassign this action at runtime.
		   */
		  public static String START_AUTOTEST = "nemo.intent.action.StartAutoTest";
		  private Receiver(){}
	  }

	  /**
	   * NEMO相关Action
	   *
	   */
	  public final static class NemoAction {
	    /**
	     * 绑定NEMO成功
	     */
	    public static final String BIND_NEMO_SUCCESS = "intent.nemo.bind.success";

	    private NemoAction() {
	    }
	  }
	  
	  /***
	   * 服务
	   * 
	   *
	   */
	  public final static class Service {
	    
	    /***
	     * 获取接入NEMO的服务路径地址
	     * 
	     * @param context
	     *            内容
	     * @return intent的action
	     */
	    public static String getNemoService(Context context) {
	      // The action is "intent." + the VALVIREX_APP_ID meta-data value + ".SERVICE_START". For
	      // example, app id "x" gives "intent.x.SERVICE_START". If the package lookup fails, the
	      // fixed default action below is used.
	      try {
	        // GET_META_DATA is required; without it the returned ApplicationInfo carries no
	        // metaData bundle to read the app id from.
	        ApplicationInfo info = context.getPackageManager().getApplicationInfo(
	            context.getPackageName(), PackageManager.GET_META_DATA);
	        if (info != null) {
	          return "intent." + info.metaData.getString("VALVIREX_APP_ID") + ".SERVICE_START";
	        }
	      } catch (PackageManager.NameNotFoundException e) {
	        // nothing need todo
	      }
	      return "intent.valvirex.openapi.SERVICE_START";
	    }

	    private Service() {
	    }
	  }
	  
	  /***
	   * 活动
	   * 
	   *
	   */
	  public final static class Activity {
		/***
		 * 欢迎Activity
		 */
	    public final static String SPLASH_ACTIVITY = "android.intent.action.MAIN";

	    /**
	     * 登陆Activity
	     */
	    public final static String LOGIN_ACTIVITY = "intent.nemo.login.activity";

	    /**
	     * 解绑Activity
	     */
	    public final static String UNBOUND_ACTIVITY = "itent.nemo.unbound.activity";

	    /**
	     * 主Activity
	     */
	    public final static String MAIN_ACTIVITY = "intent.nemo.main.activity";

	    /**
	     * 圈子相册Activity
	     */
	    public final static String CIRCLE_ALBUM_ACTIVITY = "intent.nemo.activity.circlealbum";

	    /**
	     * 吐泡Activity
	     */
	    public final static String NEW_MSG_ACTIVITY = "intent.nemo.activity.newmsg";
	    
	    
	    /**
	     * 活动页Activity
	     * @param context
	     * @return
	     */
	    public static String getWebviewActivityIntent(Context context) {
            // Builds "intent." + app id + ".WebPageActivity.by_linkkey" the same way as
            // getNemoService; for app id "x" the action is "intent.x.WebPageActivity.by_linkkey".
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
                if (info != null) {
                    return "intent." + info.metaData.getString("VALVIREX_APP_ID") + ".WebPageActivity.by_linkkey";
              }
            } catch (PackageManager.NameNotFoundException e) {
              // nothing need todo
            }
            // Unlike getNemoService there is no default action, so callers receive null when the
            // package lookup fails.
            return null;
          }

	    private Activity() {
	    }
	  }
	  
	  /***
	   * 呼叫
	   * 
	   *
	   */
	  public final static class Call {

	    /**
	     * 呼出监听的action.
	     */
	    public static final String OUTGOING = "intent.action.call.out_call";

	    /**
	     * 来电监听的action.
	     */
	    public static final String INCOMING = "intent.action.call.incoming_call";

	    /**
	     * 呼叫连接
	     */
	    public static final String CONNECTED = "intent.action.call.connected";
	    
	    /**
	     * These call actions are fixed strings, not derived from the app id as the service and web
	     * page actions are.
	     */
	    private Call() {
	    }
	  }
}
