package com.valvirex.open.api.model;

/**
 * The outcome reported to ValvirexListener. Codes: 200 success; 0 the input was rejected
 * locally or the service is not bound (no request was made); -1 the number is of the wrong type
 * for the call; any other value is the server's HTTP-style code (500 also for a failed
 * connection).
 */
public class Result {
    private int code;
    private String message;

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static Result succeed() {
        return new Result(200, "success");
    }

    public static Result fail(int code, String message) {
        return new Result(code, message);
    }

    public static Result fail(String message) {
        return new Result(-1, message);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Result [code=" + code + ", message=" + message + "]";
    }
}
