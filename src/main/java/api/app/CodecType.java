package api.app;

/**
 * 编码类型
 * 
 *
 */
public enum CodecType {
	// SVC编码
	SVC,
	// OMAP编码
	OMAP
}
