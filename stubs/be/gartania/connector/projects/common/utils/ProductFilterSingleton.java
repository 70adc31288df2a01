/*
 * Stand-in for the connector library's ProductFilterSingleton: the one product filter, of the
 * settings given first. No product is filtered out here.
 */
package be.gartania.connector.projects.common.utils;

import be.gartania.connector.core.utils.PropertyHandler;

public class ProductFilterSingleton {

	private static ProductFilterSingleton instance;

	public static synchronized ProductFilterSingleton getInstance(PropertyHandler propertyHandler) {
		if (instance == null) {
			instance = new ProductFilterSingleton();
		}
		return instance;
	}
}
