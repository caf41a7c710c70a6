package api.app;

/**
 * 设备类型
 * 
 *
 */
public enum DeviceType {
	// 软
	SOFT,
	// 硬
	HARD,
	// 网页
	BROWSER,
	// NEMO
	NEMONO,
	// 带号会议
	CONFNO,
	// h.323
	H323
}
