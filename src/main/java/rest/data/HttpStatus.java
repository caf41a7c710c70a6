package rest.data;

/**
 * Possible HTTP status codes for responses.
 */
public enum HttpStatus {
    /**
     * Status indicating a success request.
     */
    SUCCESS_OK(200),
    /**
     * Status indicating creation of a resource.
     */
    SUCCESS_CREATED(201),
    /**
     * Status indicating a bad request from the client.
     */
    CLIENT_ERROR_BAD_REQUEST(400),

    /**
     * Status indicating the client is not authorized.
     */
    CLIENT_ERROR_UNAUTHORIZED(401),

    /**
     * Status indicating payment is required.
     */
    CLIENT_ERROR_PAYMENT_REQUIRED(402),

    /**
     * client not allowed to do something
     */
    CLIENT_ERROR_FORBIDDEN(403),

    /**
     * Status indicating an resource requested by the client could not be found.
     */
    CLIENT_ERROR_NOT_FOUND(404),

    /**
     * Status indicating a response to a conflict in the request, such as an edit conflict
     * in the case of multiple updates.
     */
    CLIENT_ERROR_CONFLICT(409),

    /**
     * Status indicating a generic server error.
     */
    SERVER_ERROR_INTERNAL(500),

    /**
     * Status indicating a server does not support the function needed to fulfill the request.
     */
    SERVER_ERROR_NOT_IMPLEMENTED(501);

    /**
     * The numeric HTTP status. Compare responses with code(), not ordinal(); for example,
     * SUCCESS_CREATED has ordinal 1 but code 201.
     */
    private int code;

    /**
     * Enum constructors are implicitly private, so each constant's code is fixed at declaration.
     */
    HttpStatus(int _code) {
        code = _code;
    }

    public int code() {
        return code;
    }
}
