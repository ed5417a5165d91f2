package internal.support.net.callback.handler;

import retrofit2.HttpException;

/**
 * Turns a request that got no usable answer into the result code and message given to its
 * callback: the HTTP status when the server refused it, else -1.
 */
public class ApiResultHandler {
    public static final int CODE_FAILED = -1;

    public int getErrorCode(Throwable e) {
        if (e instanceof HttpException) {
            // An HttpException gives its status, for example 404. Timeouts, I/O errors and null
            // all give -1.
            return ((HttpException) e).code();
        }
        return CODE_FAILED;
    }

    public String getErrorMessage(Throwable e) {
        if (e == null) {
            return "unknown error";
        }
        // A throwable with no message is named by its class, for example "SocketTimeoutException".
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }
}
