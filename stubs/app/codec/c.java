// Stand-in for app.codec.c, an exception of the Play-services security-provider installer (not served by any registry).
package app.codec;

public class c extends Exception {
}
