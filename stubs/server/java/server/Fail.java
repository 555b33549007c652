/*
 * Stand-in for the app's server: a request that ends with an error code and message.
 */
package server;

class Fail extends RuntimeException {
    final int code;

    Fail(int code, String message) {
        super(message);
        this.code = code;
    }
}
