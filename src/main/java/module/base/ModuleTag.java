/*
 * Identifiers the container uses to address modules in sendMessage, findModule and getModuleTag.
 */
package module.base;

public enum ModuleTag {
	ACTIVITY_PROXY_MODULE,
	PUSH_MODULE,
	CALL_MODULE,
	NETWORK_MODULE,
	FLOATING_WINDOW_MODULE,
	BUSINESS_MODULE,
	AUDIO_MODULE,
	CAMERA_MODULE,
	PERIPHERAL_PROXY_MODULE,
	SYSTEM_STATE_MODULE,
	NEMO_OPEN_API_MODULE,
	TEST_ENGINE,
	SHARING_MODULE;
}
