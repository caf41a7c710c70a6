/*
 * Lists call error causes, each with a string that getName returns.
 */
package api.types;

/**
 * 会议错误原因
 */

public enum CallException {

    /**
     * 超过呼叫的最大限制错误
     */
    exception_ExceedMaxCalls("exception_ExceedMaxCalls"),

    /**
     * 呼叫已存在
     */
    exception_CallExist("exception_CallExist"),

    /**
     * 呼叫不存在
     */
    exception_CallNotExist("exception_CallNotExist"),
    /***
     * 主机无法连接
     */
    exception_HostUnknown("exception_HostUnknown"),
    /**
     * 配置错误
     */
    exception_ConfigError("exception_ConfigError"),
    /**
     * 端口分配失败
     */
    EXCEPTION_ALLOCATE_PORT("EXCEPTION_ALLOCATE_PORT"),
    /**
     * 网络中断错误
     */
    exception_NetworkDisconnect("exception_NetworkDisconnect"),
    /**
     * 信令超时
     */
    EXCEPTION_SIGNAL_TIMEOUT("SIGNAL_TIMEOUT"),
    /**
     * The lone semicolon closes the constant list.
     */
    ;

    /**
     * Matches the constant name for every constant except EXCEPTION_SIGNAL_TIMEOUT, whose name is
     * "SIGNAL_TIMEOUT".
     */
    private String name;


    CallException(String name) {
        this.name = name;

    }

    public String getName() {
        return name;
    }
}
