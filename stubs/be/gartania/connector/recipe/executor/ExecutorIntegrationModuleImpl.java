/*
 * Stand-in for the connector library's ExecutorIntegrationModuleImpl (SKELETON, to be written).
 */
package be.gartania.connector.recipe.executor;

import be.gartania.connector.common.CommonIntegrationModule;
import be.gartania.connector.common.RequestorProvider;
import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.recipe.executor.domain.GetPrescriptionForExecutorResult;
import be.recipe.client.services.executor.ListNotificationsItem;

import java.util.ArrayList;
import java.util.List;

public class ExecutorIntegrationModuleImpl implements ExecutorIntegrationModule {

	public ExecutorIntegrationModuleImpl(RequestorProvider requestorProvider, CommonIntegrationModule common) {
	}

	public GetPrescriptionForExecutorResult getPrescription(String rid) throws IntegrationModuleException {
		throw new IntegrationModuleException("TODO");
	}

	public void markAsDelivered(String rid) throws IntegrationModuleException {
		throw new IntegrationModuleException("TODO");
	}

	public void markAsUndelivered(String rid) throws IntegrationModuleException {
		throw new IntegrationModuleException("TODO");
	}

	public void markAsArchived(String rid) throws IntegrationModuleException {
		throw new IntegrationModuleException("TODO");
	}

	public List<ListNotificationsItem> listNotifications(boolean readFlag) throws IntegrationModuleException {
		return new ArrayList<ListNotificationsItem>();
	}
}
