/* Stand-in for javax.comm's NoSuchPortException, which no registry serves. */
package javax.comm;

public class NoSuchPortException extends Exception {
}
