package api.app;

/**
 * Developer SDK的公共接口类
 *
 */
public interface DragoonAppInterface {
	
	/**
	 * 获取当前呼叫的编码类型
	 * 
	 * @return CodecType
	 */
	CodecType getCodecType();
	
	/**
	 * 获取当前呼叫的设备类型
	 * 
	 * @return DeviceType
	 */
	DeviceType getDeviceType();
}
