/*
 * Stand-in for the eHealth chapter IV agreements service (the medical advisors' agreements, which
 * can't be had here): a small working replacement. The agreements it knows are the lines of
 * agreements.txt in the stubs folder chapterIV, one per agreement:
 *     NISS;CNK;start date;end date;agreement reference
 * with the dates as yyyy-MM-dd, both included; blank lines and lines starting with # are skipped.
 * A consultation answers the agreements of its patient and CNK in force at its consultation start
 * date, as a kmehr folder with one transaction per agreement. Without a current session it refuses.
 */
package be.ehealth.businessconnector.chapterIV.session;

import be.ehealth.technicalconnector.exception.TechnicalConnectorException;
import be.fgov.ehealth.chap4.protocol.v1.ConsultChap4MedicalAdvisorAgreementRequest;
import be.fgov.ehealth.chap4.protocol.v1.ConsultChap4MedicalAdvisorAgreementResponse;
import be.fgov.ehealth.medicalagreement.core.v1.Kmehrresponse;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDCONTENT;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDCONTENTschemes;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDITEM;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDITEMschemes;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDTRANSACTION;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDTRANSACTIONschemes;
import be.fgov.ehealth.standards.kmehr.dt.v1.TextType;
import be.fgov.ehealth.standards.kmehr.id.v1.IDKMEHR;
import be.fgov.ehealth.standards.kmehr.id.v1.IDKMEHRschemes;
import be.fgov.ehealth.standards.kmehr.schema.v1.ContentType;
import be.fgov.ehealth.standards.kmehr.schema.v1.FolderType;
import be.fgov.ehealth.standards.kmehr.schema.v1.ItemType;
import be.fgov.ehealth.standards.kmehr.schema.v1.TransactionType;
import be.gartania.connector.common.Session;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.joda.time.LocalDate;

public class ChapterIVServiceImpl implements ChapterIVService {

	public ConsultChap4MedicalAdvisorAgreementResponse consultChap4MedicalAdvisorAgreement(
			ConsultChap4MedicalAdvisorAgreementRequest request) throws TechnicalConnectorException {
		Session.requireTechnical();
		FolderType folder = new FolderType();
		folder.getIds().add(id(1));
		if (request.getFolder() != null) {
			folder.setPatient(request.getFolder().getPatient());
		}
		LocalDate date = request.getConsultationStartDate().toLocalDate();
		File file = new File(Session.dir("chapterIV"), "agreements.txt");
		try {
			// Without agreements.txt the answer is a folder with no transaction rather than an
			// error.
			for (String line : file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)
					: Collections.<String>emptyList()) {
				if (line.trim().isEmpty() || line.trim().startsWith("#")) {
					continue;
				}
				String[] fields = line.split(";", -1);
				// A malformed line, one without five fields or with a date that does not parse,
				// fails the whole consultation as a TechnicalConnectorException naming the file,
				// even if other lines match.
				if (fields.length != 5) {
					throw new IllegalArgumentException("5 fields expected: " + line);
				}
				LocalDate start = LocalDate.parse(fields[2].trim());
				LocalDate end = LocalDate.parse(fields[3].trim());
				if (fields[0].trim().equals(request.getSsin()) && fields[1].trim().equals(request.getCnk())
						&& !date.isBefore(start) && !date.isAfter(end)) {
					// Transactions are numbered 1, 2, ... in file order, one per matching line, so
					// duplicate lines give duplicate agreements.
					folder.getTransactions().add(agreement(folder.getTransactions().size() + 1, request.getCnk(),
							start, end, fields[4].trim()));
				}
			}
		} catch (IOException | IllegalArgumentException e) {
			throw new TechnicalConnectorException(file + ": " + e.getMessage(), e);
		}
		Kmehrresponse kmehrresponse = new Kmehrresponse();
		kmehrresponse.setFolder(folder);
		ConsultChap4MedicalAdvisorAgreementResponse response = new ConsultChap4MedicalAdvisorAgreementResponse();
		response.setKmehrresponse(kmehrresponse);
		return response;
	}

	private static TransactionType agreement(int n, String cnk, LocalDate start, LocalDate end, String reference) {
		TransactionType transaction = new TransactionType();
		transaction.getIds().add(id(n));
		transaction.getCds().add(cd(CDTRANSACTIONschemes.CD_TRANSACTION, "1.3", "medicaladvisoragreement"));
		transaction.getCds().add(cd(CDTRANSACTIONschemes.CD_TRANSACTION_MAA, "1.0", "agreementresponse"));
		transaction.setIscomplete(true);
		transaction.setIsvalidated(true);
		ContentType content = new ContentType();
		TextType text = new TextType();
		text.setL("FR");
		text.setValue(reference);
		content.getTexts().add(text);
		transaction.getItem().add(item(1, "decisionreference", content));
		content = new ContentType();
		content.setDate(start.toDateTimeAtStartOfDay());
		transaction.getItem().add(item(2, "agreementstartdate", content));
		content = new ContentType();
		content.setDate(end.toDateTimeAtStartOfDay());
		transaction.getItem().add(item(3, "agreementenddate", content));
		content = new ContentType();
		CDCONTENT cd = new CDCONTENT();
		cd.setS(CDCONTENTschemes.CD_DRUG_CNK);
		cd.setSV("1.0");
		cd.setValue(cnk);
		content.getCds().add(cd);
		transaction.getItem().add(item(4, "chapter4reference", content));
		return transaction;
	}

	private static ItemType item(int n, String cd, ContentType content) {
		ItemType item = new ItemType();
		item.getIds().add(id(n));
		CDITEM cditem = new CDITEM();
		cditem.setS(CDITEMschemes.CD_ITEM_MAA);
		cditem.setSV("1.0");
		cditem.setValue(cd);
		item.getCds().add(cditem);
		item.getContents().add(content);
		return item;
	}

	private static CDTRANSACTION cd(CDTRANSACTIONschemes s, String sv, String value) {
		CDTRANSACTION cd = new CDTRANSACTION();
		cd.setS(s);
		cd.setSV(sv);
		cd.setValue(value);
		return cd;
	}

	private static IDKMEHR id(int n) {
		IDKMEHR id = new IDKMEHR();
		id.setS(IDKMEHRschemes.ID_KMEHR);
		id.setSV("1.0");
		id.setValue(String.valueOf(n));
		return id;
	}
}
