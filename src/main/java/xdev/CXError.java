package xdev;

/**
 * A script error: its code and an optional detail text. Codes used by the runtime: 0 null value,
 * 1 not a whole number, 2 not a number, 10 wrong argument count, 11 conversion failed, 13 index
 * out of range, 14 wrong type, 26 server request failed, 27 value does not fit its column, 28
 * input or output failed, 29 grid list could not be loaded.
 */
public class CXError {
  public int code;
  public String message;

  public CXError(int code) {
    this(code, null);
  }

  public CXError(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public String toString() {
    return this.message == null ? "error " + this.code : "error " + this.code + ": " + this.message;
  }
}
