// Stand-in for app.codec.b, an exception of the Play-services security-provider installer (not served by any registry).
package app.codec;

public class b extends Exception {
}
