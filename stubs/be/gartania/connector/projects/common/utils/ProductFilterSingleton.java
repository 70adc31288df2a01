/*
 * Stand-in for the connector library's ProductFilterSingleton (SKELETON, to be written).
 */
package be.gartania.connector.projects.common.utils;

import be.gartania.connector.core.utils.PropertyHandler;

public class ProductFilterSingleton {

	public static ProductFilterSingleton getInstance(PropertyHandler propertyHandler) {
		return new ProductFilterSingleton();
	}
}
