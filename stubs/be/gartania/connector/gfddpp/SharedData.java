/*
 * Part of the stand-in for the shared pharmaceutical data system (GFD-DPP), used by the TIP system
 * and PCDH stand-ins: the store in the folder gfddpp of the stubs folder.
 * <DGuid>.xml is a single message as registered; <DGuid>.properties tells sguid, patient (its id),
 * types (the data types of its events, comma-separated) and pharmacy (NIHII of the pharmacy that
 * registered it). status.txt has a line per call done: time, SGuid, DGuid, action, pharmacy, TIP
 * id, patient signature requested and patient consent, separated by tabs.
 */
package be.gartania.connector.gfddpp;

import be.gartania.connector.common.Session;
import be.gartania.connector.core.exceptions.IntegrationModuleException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public final class SharedData {

	private SharedData() {
	}

	/** The data of a DGuid, its message under "message"; null when none is held. */
	public static synchronized Properties get(String dGuid) throws IntegrationModuleException {
		File file = file(dGuid, ".properties");
		if (!String.valueOf(dGuid).matches("[\\w-]+") || !file.isFile()) {
			return null;
		}
		Properties data = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			data.load(in);
			data.setProperty("message", new String(Files.readAllBytes(file(dGuid, ".xml").toPath()),
					StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IntegrationModuleException("Cannot read the data " + dGuid + ": " + e, e);
		}
		return data;
	}

	/** All the data held, by DGuid. */
	public static synchronized List<Properties> all() throws IntegrationModuleException {
		String[] names = Session.dir("gfddpp").list();
		Arrays.sort(names);
		List<Properties> all = new ArrayList<Properties>();
		for (String name : names) {
			if (name.endsWith(".properties")) {
				all.add(get(name.substring(0, name.length() - ".properties".length())));
			}
		}
		return all;
	}

	/** Stores (data not null) or removes the data of a DGuid. */
	public static synchronized void put(String dGuid, Properties data, byte[] message)
			throws IntegrationModuleException {
		if (data == null) {
			file(dGuid, ".properties").delete();
			file(dGuid, ".xml").delete();
			return;
		}
		try (OutputStream out = new FileOutputStream(file(dGuid, ".properties"))) {
			data.store(out, null);
			Files.write(file(dGuid, ".xml").toPath(), message);
		} catch (Exception e) {
			throw new IntegrationModuleException("Cannot store the data " + dGuid + ": " + e, e);
		}
	}

	/** Adds a line to status.txt. */
	public static synchronized void status(String... fields) throws IntegrationModuleException {
		String line = Instant.now() + "\t" + String.join("\t", fields).replaceAll("[\r\n]", " ") + "\n";
		try {
			Files.write(file("status", ".txt").toPath(), line.getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (Exception e) {
			throw new IntegrationModuleException("Cannot write the status: " + e, e);
		}
	}

	/** The lines of status.txt, split at the tabs. */
	public static synchronized List<String[]> statusLines() throws IntegrationModuleException {
		File file = file("status", ".txt");
		List<String[]> lines = new ArrayList<String[]>();
		try {
			for (String line : file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)
					: Collections.<String>emptyList()) {
				lines.add(line.split("\t", -1));
			}
		} catch (Exception e) {
			throw new IntegrationModuleException("Cannot read the status: " + e, e);
		}
		return lines;
	}

	/** A value for an XML attribute or text. */
	public static String xml(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	private static File file(String name, String extension) {
		return new File(Session.dir("gfddpp"), name + extension);
	}
}
