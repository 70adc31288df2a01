/*
 * Stand-in for the connector library's ThreeStateBoolean (served by no registry).
 */
package be.gartania.connector.gfddpp.domain;

public enum ThreeStateBoolean {
	TRUE, FALSE, NULL
}
