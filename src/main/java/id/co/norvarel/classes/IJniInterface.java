/*
 * Declares one static native boolean method implemented outside Java.
 */
package id.co.norvarel.classes;

public class IJniInterface {
    public static final native boolean iJNIE();
}
