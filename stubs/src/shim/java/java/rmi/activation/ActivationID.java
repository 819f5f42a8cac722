/*
 * Stand-in for java.rmi.activation.ActivationID, which Java 17 no longer has and Apache River's JERI
 * export still links to. Compiled on its own into target/shim and patched into java.rmi.
 */
package java.rmi.activation;

public class ActivationID implements java.io.Serializable {
	private ActivationID() {
	}
}
