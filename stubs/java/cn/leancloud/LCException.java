// Stand-in for the LeanCloud client's error type: a BaaS error code and message.
package cn.leancloud;

/**
 * An error of the BaaS stand-in. Codes: 401 no session issued by login, 403 authData not accepted,
 * 404 object not found, 500 the requested class cannot be created.
 */
public class LCException extends Exception {
    private final int code;

    public LCException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
