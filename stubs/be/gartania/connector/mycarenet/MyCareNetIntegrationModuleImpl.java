/*
 * Stand-in for the connector library's MyCareNetIntegrationModuleImpl (served by no registry): a
 * small insurability service. The members it knows are the lines of mycarenet/members.txt in the
 * stubs folder, "NISS;insurer code;membership number;begin;end;CT1;CT2" (dates yyyy-MM-dd, the
 * period taking both ends; blank lines and lines starting with # are skipped). A member is found by
 * NISS when one is given, else by insurer code and membership number; the answer tells whether the
 * day of the requested date (an xs:dateTime) lies in the period. An unknown member, a bad members
 * line or no current session throws.
 */
package be.gartania.connector.mycarenet;

import be.gartania.connector.common.CommonIntegrationModule;
import be.gartania.connector.common.RequestorProvider;
import be.gartania.connector.common.Session;
import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.mycarenet.domain.Insurability;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class MyCareNetIntegrationModuleImpl implements MyCareNetIntegrationModule {

	public MyCareNetIntegrationModuleImpl(RequestorProvider requestorProvider, CommonIntegrationModule common) {
	}

	public Insurability getInsurabilityForPharmacist(String softwareHouse, String password, String pharmacyHolder,
			String pharmacySsin, String pharmacyNihii, String date, String type, String niss, String insurer,
			String membership, String packageName, String reference, String userReference)
			throws IntegrationModuleException {
		Session.require();
		LocalDate day;
		try {
			XMLGregorianCalendar calendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(date);
			day = LocalDate.of(calendar.getYear(), calendar.getMonth(), calendar.getDay());
		} catch (Exception e) {
			throw new IntegrationModuleException("Invalid date: " + date, e);
		}
		String[] member = find(niss, insurer, membership);
		boolean insured;
		try {
			insured = !day.isBefore(LocalDate.parse(member[3])) && !day.isAfter(LocalDate.parse(member[4]));
		} catch (Exception e) {
			throw new IntegrationModuleException("Invalid period for member " + member[0] + ": " + e.getMessage(), e);
		}
		return new Insurability(date, insured, member, pharmacyNihii, pharmacyHolder, pharmacySsin, reference,
				userReference);
	}

	private static String[] find(String niss, String insurer, String membership) throws IntegrationModuleException {
		File file = new File(Session.dir("mycarenet"), "members.txt");
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] fields = line.split(";", -1);
				if (fields.length != 7) {
					throw new IntegrationModuleException("Bad line in " + file + ": " + line);
				}
				for (int i = 0; i < fields.length; i++) {
					fields[i] = fields[i].trim();
				}
				if (niss != null ? niss.equals(fields[0])
						: fields[1].equals(insurer) && fields[2].equals(membership)) {
					return fields;
				}
			}
		} catch (IntegrationModuleException e) {
			throw e;
		} catch (Exception e) {
			throw new IntegrationModuleException("Cannot read " + file + ": " + e, e);
		}
		throw new IntegrationModuleException("Unknown member: "
				+ (niss != null ? "NISS " + niss : "insurer " + insurer + ", membership " + membership));
	}
}
