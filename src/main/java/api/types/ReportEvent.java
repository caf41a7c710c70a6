/*
 * Holds one client fault report: an id, a collection (category) string, and device, time, module,
 * content and details fields kept in a ReportContent. toString joins them as one
 * semicolon-separated line, and getFormatTime supplies a millisecond timestamp string. Parcel
 * transport writes the whole object as a single Serializable.
 */
package api.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * 客户端故障上报事件对象
 */
public class ReportEvent implements Serializable, Parcelable 
{

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	/**
	 * Six slots filled in the order device, time, collection, module, content, details; a null
	 * field prints as "null".
	 */
	private static final String FORMAT_TEMPLATE = "%s;%s;%s;%s;%s;%s";
	
	public static final String EVENT_LOGIN 				= "LoginEvent";
	public static final String EVENT_CALL 				= "CallEvent";
	public static final String EVENT_ASSERT 			= "AssertEvent";
	public static final String EVENT_ALARM 				= "AlarmEvent";
	public static final String EVENT_USER_COMPLAIN 		= "UserComplainEvent";
	public static final String EVENT_OTHER 				= "OtherEvent";
	
	private static final long serialVersionUID = -3102179770388270472L;
	/**
	 * 序号
	 */
	private int id;
	/**
	 * 日志内容
	 */
	private ReportContent content = new ReportContent(); 
	
	/**
	 * Kept on this object, not in content, yet printed third in toString.
	 */
	private String collection;
		
	public static final Parcelable.Creator<ReportEvent> CREATOR = new Parcelable.Creator<ReportEvent>()
	{
		public ReportEvent createFromParcel(Parcel in) 
		{
		    return (ReportEvent)in.readSerializable();
		}
		
		public ReportEvent[] newArray(int size) 
		{
		    return new ReportEvent[size];
		}
	};
	/**
	 * One formatter shared by all callers, so every use must go through the synchronized
	 * getFormatTime, since SimpleDateFormat is not thread-safe.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
	 /**
	 * 获取格式化的日期
	 */
	public static synchronized String getFormatTime() 
	{
		// Gives a value like "2024-01-05 09:03:07.042", with a fixed US locale so digits do not
		// vary by device setting.
		return dateFormat.format(new Date());
	}

	/**
	 * Every accessor delegates to content, which starts empty and is replaced by Gson when the
	 * report it parses has one.
	 */
	public String getModule() 
	{
		return content.getModule();
	}

	public void setModule(String module) 
	{
		content.setModule(module);
	}

	public String getCollection() 
	{
		return collection;
	}

	public void setCollection(String collection) 
	{
		this.collection = collection;
	}

	public int getId() 
	{
		return id;
	}

	public void setId(int id) 
	{
		this.id = id;
	}

	public String getContent() 
	{
		return content.getContent();
	}

	public void setContent(String strContent)
	{
		content.setContent(strContent);
	}
	
	public String getDetails() 
	{
		return content.getDetails();
	}

	public void setDetails(String details) 
	{
		content.setDetails(details);
	}
	
	public String getTime() 
	{
		return content.getTime();
	}

	public void setTime(String time) 
	{
		content.setTime(time);
	}
	
	public String getDevice() 
	{
		return content.getDevice();
	}

	public void setDevice(String device) 
	{
		content.setDevice(device);
	}
	
	/**
	 * format 格式化字符串<br/>
	 * 用;分开，格式为<br/>
	 * 	 设备;时间;类别;模块;内容;详情
	 */
	@Override
	public String toString() 
	{
		// The id is not part of this line.
		return String.format(Locale.US, FORMAT_TEMPLATE,
			 content.getDevice(),
		     content.getTime(),  collection,
			 content.getModule(),   content.getContent(), content.getDetails());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Serializes content with it, so ReportContent must be Serializable too or this call
		// fails.
		out.writeSerializable(this);
	}
	
	
}
