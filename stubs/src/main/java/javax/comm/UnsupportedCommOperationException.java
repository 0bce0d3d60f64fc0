/* Stand-in for javax.comm's UnsupportedCommOperationException, which no registry serves. */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {
}
