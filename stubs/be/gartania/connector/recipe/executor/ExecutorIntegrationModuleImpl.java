/*
 * Stand-in for the connector library's ExecutorIntegrationModuleImpl (the Recip-e prescription
 * server, which can't be had here): a small working replacement keeping its data in the stubs
 * folder "recipe". A prescription is the file named by its RID (letters and digits), its content
 * as given; its state is in <RID>.state ("delivered" or "archived", no file: not delivered).
 * A notification waiting is a file notification_<sender>_<yyyyMMddHHmmss>.xml (its content XML,
 * the sender's id and the date sent, local time); once read it is renamed <name>.read.
 * Every call needs a current session.
 */
package be.gartania.connector.recipe.executor;

import be.gartania.connector.common.CommonIntegrationModule;
import be.gartania.connector.common.RequestorProvider;
import be.gartania.connector.common.Session;
import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.recipe.executor.domain.GetPrescriptionForExecutorResult;
import be.recipe.client.services.executor.ListNotificationsItem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExecutorIntegrationModuleImpl implements ExecutorIntegrationModule {

	private static final String DELIVERED = "delivered";
	private static final String ARCHIVED = "archived";
	private static final Pattern NOTIFICATION = Pattern.compile("notification_(\\d+)_(\\d{14})\\.xml");

	public ExecutorIntegrationModuleImpl(RequestorProvider requestorProvider, CommonIntegrationModule common) {
	}

	public GetPrescriptionForExecutorResult getPrescription(String rid) throws IntegrationModuleException {
		GetPrescriptionForExecutorResult result = new GetPrescriptionForExecutorResult();
		result.setPrescription(read(prescription(rid)));
		return result;
	}

	public void markAsDelivered(String rid) throws IntegrationModuleException {
		String state = state(rid);
		if (state != null) {
			throw new IntegrationModuleException("Prescription " + rid + " is " + state);
		}
		setState(rid, DELIVERED);
	}

	public void markAsUndelivered(String rid) throws IntegrationModuleException {
		if (!DELIVERED.equals(state(rid))) {
			throw new IntegrationModuleException("Prescription " + rid + " is not delivered");
		}
		setState(rid, null);
	}

	public void markAsArchived(String rid) throws IntegrationModuleException {
		if (ARCHIVED.equals(state(rid))) {
			throw new IntegrationModuleException("Prescription " + rid + " is archived");
		}
		setState(rid, ARCHIVED);
	}

	public List<ListNotificationsItem> listNotifications(boolean readFlag) throws IntegrationModuleException {
		Session.require();
		File dir = Session.dir("recipe");
		String[] names = dir.list();
		Arrays.sort(names);
		List<ListNotificationsItem> items = new ArrayList<ListNotificationsItem>();
		for (String name : names) {
			Matcher matcher = NOTIFICATION.matcher(name);
			if (!matcher.matches()) {
				continue;
			}
			File file = new File(dir, name);
			ListNotificationsItem item = new ListNotificationsItem();
			item.setContent(read(file));
			item.setSentBy(Long.valueOf(matcher.group(1)));
			Calendar date = Calendar.getInstance();
			try {
				date.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(matcher.group(2)));
			} catch (Exception e) {
				throw new IntegrationModuleException("Notification " + name + ": " + e.getMessage(), e);
			}
			item.setSentDate(date);
			if (readFlag && !file.renameTo(new File(dir, name + ".read"))) {
				throw new IntegrationModuleException("Notification " + name + " can't be marked read");
			}
			items.add(item);
		}
		return items;
	}

	/** The prescription's file; no session, or a RID naming none, throws. */
	private static File prescription(String rid) throws IntegrationModuleException {
		Session.require();
		File file = new File(Session.dir("recipe"), String.valueOf(rid));
		if (rid == null || !rid.matches("[A-Za-z0-9]+") || !file.isFile()) {
			throw new IntegrationModuleException("Unknown prescription " + rid);
		}
		return file;
	}

	private static String state(String rid) throws IntegrationModuleException {
		File file = new File(prescription(rid).getPath() + ".state");
		return file.exists() ? new String(read(file)).trim() : null;
	}

	private static void setState(String rid, String state) throws IntegrationModuleException {
		File file = new File(prescription(rid).getPath() + ".state");
		try {
			if (state == null) {
				Files.deleteIfExists(file.toPath());
			} else {
				Files.write(file.toPath(), state.getBytes("US-ASCII"));
			}
		} catch (IOException e) {
			throw new IntegrationModuleException("Prescription " + rid + ": " + e.getMessage(), e);
		}
	}

	private static byte[] read(File file) throws IntegrationModuleException {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new IntegrationModuleException("Cannot read " + file + ": " + e.getMessage(), e);
		}
	}
}
