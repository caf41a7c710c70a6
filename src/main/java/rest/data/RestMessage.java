package rest.data;

/**
 * Error body of a failed REST call. It is only passed on as the result's obj; nobody reads its
 * fields.
 */
public class RestMessage {
}
