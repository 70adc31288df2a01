/*
 * Stand-in for the connector library's ExecutorIntegrationModule (served by no registry).
 */
package be.gartania.connector.recipe.executor;

import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.recipe.executor.domain.GetPrescriptionForExecutorResult;
import be.recipe.client.services.executor.ListNotificationsItem;

import java.util.List;

public interface ExecutorIntegrationModule {

	GetPrescriptionForExecutorResult getPrescription(String rid) throws IntegrationModuleException;

	void markAsDelivered(String rid) throws IntegrationModuleException;

	void markAsUndelivered(String rid) throws IntegrationModuleException;

	void markAsArchived(String rid) throws IntegrationModuleException;

	List<ListNotificationsItem> listNotifications(boolean readFlag) throws IntegrationModuleException;
}
