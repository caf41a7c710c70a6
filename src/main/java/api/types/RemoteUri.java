/*
 * Models a remote party address as a value string joined to a device type by "@", such as
 * "1001@SOFT". It can be built from the combined string or from its two parts, and static helpers
 * split or build such strings without making an object. equals and hashCode compare the combined
 * string, the type and the value together. Parcel transport writes the whole object as one
 * Serializable, and CREATOR reads it back.
 */
package api.types;

import android.os.Parcel;
import android.os.Parcelable;

import api.app.DeviceType;

import java.io.Serializable;
import java.util.Objects;

public final class RemoteUri implements Parcelable, Serializable {
	private static final long serialVersionUID = -2299030547953697247L;
	public static final String SEPARATOR = "@";
	/**
	 * Combined form; set only by the constructors, so the setters below never change it.
	 */
	private String uri;
	private DeviceType remoteType;  //设备类型
	private String uriValue;

	public static final Parcelable.Creator<RemoteUri> CREATOR = new Parcelable.Creator<RemoteUri>()
	{
		public RemoteUri createFromParcel(Parcel in) 
		{
		    return (RemoteUri)in.readSerializable();
		}
		
		public RemoteUri[] newArray(int size) 
		{
		    return new RemoteUri[size];
		}
	};

	/**
	 * 构造函数.
	 */
	public RemoteUri(String uri)
	{
		super();

		// split takes a regex, but "@" has no special meaning there, so it splits on the literal
		// character; only parts 0 and 1 are read.
		String[] uris = uri.split(SEPARATOR);
		this.uri = uri;
		this.uriValue = uris[0];
		// Fails on input with no "@" (index out of range) or with a second part that is not an
		// exact DeviceType constant name; "1001@soft" throws where getRemoteTypeByUri would accept
		// it.
		remoteType = DeviceType.valueOf(uris[1]);
	}

	/**
	 * 构造函数.
	 * @param uriValue
	 * @param remoteDeviceType
	 */
	public RemoteUri(String uriValue, DeviceType remoteDeviceType)
	{
		super();

		this.uriValue = uriValue;
		this.remoteType = remoteDeviceType;
		this.uri = generateUri(uriValue, remoteDeviceType);
	}

	/**
	 * 根据uri获得原始uri.
	 * @param uri
	 */
	public static String getUriValue(String uri) 
	{
		String primaryUri = null;
		try
		{
			// A null uri throws here and is swallowed, so the method returns null; text without
			// "@" comes back whole.
			primaryUri = uri.split(RemoteUri.SEPARATOR)[0];
		}
		catch(Exception e)
		{
		}
		return primaryUri;
	}
	
	/**
	 * 生成uri.
	 */
	public static String generateUri(String uriValue, DeviceType remoteDeviceType)
	{
		// Throws on a null argument; reading the result back with the string constructor works
		// only when the type's toString equals its constant name.
		return uriValue.concat(RemoteUri.SEPARATOR).concat(remoteDeviceType.toString());
	}

	/**
	 * 获取给定远端uri的设备类型.
	 * @param uri
	 */
	public static DeviceType getRemoteTypeByUri(String uri) 
	{
		try 
		{
			String[] uris = uri.split(SEPARATOR);
			// Matches case-insensitively, so "1001@Hard" gives HARD.
			if(uris[1].equalsIgnoreCase("soft"))
			{
				return DeviceType.SOFT;
			}
			else if(uris[1].equalsIgnoreCase("hard"))
			{
				return DeviceType.HARD;
			}
			else if(uris[1].equalsIgnoreCase("nemono"))
		    {
				return DeviceType.NEMONO;
		    }
			else if(uris[1].equalsIgnoreCase("confno"))
		    {
				return DeviceType.CONFNO;
		    }
		} 
		catch (Exception e) 
		{
		}
		
		// Fallback for a null uri, a missing type part, or text matching none of the four names:
		// "1001" and "1001@x" both give SOFT.
		return DeviceType.SOFT;
	}
	
	public DeviceType getRemoteType() 
	{
		return remoteType;
	}

	/**
	 * Leaves uri unchanged, so after a setter the combined form and the parts can disagree, and
	 * equals sees the old uri.
	 */
	public void setRemoteType(DeviceType remoteType) 
	{
		this.remoteType = remoteType;
	}

	public String getUriValue() 
	{
		return uriValue;
	}

	public void setUriValue(String uriValue) 
	{
		this.uriValue = uriValue;
	}

	public String getUri() 
	{
		return this.uri;
	}

	@Override
	public String toString() 
	{
		return "RemoteUri [uri=" + uri + ", remoteType=" + remoteType
				+ ", uriValue=" + uriValue + "]";
	}

	@Override
	public boolean equals(Object obj) 
	{
		if(this == obj)
		{
			return true;
		}
		if(obj == null)
		{
			return false;
		}
		if(getClass() != obj.getClass())
		{
			return false;
		}
		final RemoteUri other = (RemoteUri)obj;
		if(remoteType != other.remoteType)
		{
			return false;
		}
		if(uri == null)
		{
			if(other.uri != null)
			{
				return false;
			}
		}
		else if(!uri.equals(other.uri))
		{
			return false;
		}
		if(uriValue == null ? other.uriValue != null : !uriValue.equals(other.uriValue))
		{
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() 
	{
		return Objects.hash(uri, remoteType, uriValue);
	}

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		// Pairs with CREATOR, which casts the read Serializable back to RemoteUri.
		out.writeSerializable(this);
	}
}
