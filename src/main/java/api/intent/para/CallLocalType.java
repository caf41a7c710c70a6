/*
 * Fixed string values for the local caller type, shared as constants by any class that implements
 * or references this interface.
 */
package api.intent.para;

public interface CallLocalType {
	
	public static final String LOCAL_TYPE_THIRD_APP		=	"third_app";
	public static final String LOCAL_TYPE_TELEPHONE		=	"app_telephone";
	public static final String LOCAL_TYPE_CONTACT		=	"app_contact";
	public static final String LOCAL_TYPE_WEB			=	"web";
	public static final String LOCAL_TYPE_AUTOMATION	=	"automation";
}
