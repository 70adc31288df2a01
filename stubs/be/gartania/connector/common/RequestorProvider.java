/*
 * Stand-in for the connector library's RequestorProvider (served by no registry).
 */
package be.gartania.connector.common;

public interface RequestorProvider {
}
