/* Stand-in for javax.comm's PortInUseException, which no registry serves. */
package javax.comm;

public class PortInUseException extends Exception {
}
