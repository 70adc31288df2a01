/*
 * Stand-in for the connector library's CommonIntegrationModule (served by no registry).
 */
package be.gartania.connector.common;

public interface CommonIntegrationModule {
}
