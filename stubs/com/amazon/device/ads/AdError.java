// Stand-in for Amazon APS's AdError: code and message of a failed bid request.
package com.amazon.device.ads;

public class AdError {
    private final ErrorCode code;
    private final String message;

    public AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public enum ErrorCode {
        INTERNAL_ERROR,
        REQUEST_ERROR
    }
}
