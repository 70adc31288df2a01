/*
 * Serves HTTP GET and POST by reading a patient's NISS, sex, names, a care provider reference, two
 * dates and a CNK product code from request parameters, then querying the Chapter IV medical
 * advisor agreement service. doPost checks the required parameters and either replies with a
 * missing-parameter message or calls getChapterFour. getChapterFour builds a KMEHR folder holding
 * one consultation transaction with four items, passes it to the connector's consultation builder,
 * sends the request, and returns the marshalled Kmehrresponse. The folder, the response and any
 * error trace are saved through the shared server object's logZip, and every text reply ends with
 * CRLF.
 */
package org.veltelio.servlet;

import be.gartania.connector.core.utils.PropertyHandler;
import be.ehealth.businessconnector.chapterIV.builders.BuilderFactory;
import be.ehealth.businessconnector.chapterIV.builders.ConsultationBuilder;
import be.ehealth.businessconnector.chapterIV.builders.ResponseBuilder;
import be.ehealth.businessconnector.chapterIV.domain.ChapterIVBuilderResponse;
import be.ehealth.businessconnector.chapterIV.domain.ChapterIVKmehrResponseWithTimeStampInfo;
import be.ehealth.businessconnector.chapterIV.domain.ChapterIVReferences;
import be.ehealth.businessconnector.chapterIV.session.ChapterIVService;
import be.ehealth.businessconnector.chapterIV.session.ChapterIVSessionServiceFactory;
import be.ehealth.businessconnector.chapterIV.utils.FolderTypeUtils;
import be.ehealth.technicalconnector.utils.MarshallerHelper;
import be.fgov.ehealth.chap4.protocol.v1.ConsultChap4MedicalAdvisorAgreementRequest;
import be.fgov.ehealth.chap4.protocol.v1.ConsultChap4MedicalAdvisorAgreementResponse;
import be.fgov.ehealth.medicalagreement.core.v1.Kmehrresponse;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDCONTENT;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDCONTENTschemes;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDITEMschemes;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDSEX;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDSEXvalues;
import be.fgov.ehealth.standards.kmehr.cd.v1.CDTRANSACTIONschemes;
import be.fgov.ehealth.standards.kmehr.id.v1.IDKMEHRschemes;
import be.fgov.ehealth.standards.kmehr.id.v1.IDPATIENTschemes;
import be.fgov.ehealth.standards.kmehr.schema.v1.AuthorType;
import be.fgov.ehealth.standards.kmehr.schema.v1.ContentType;
import be.fgov.ehealth.standards.kmehr.schema.v1.FolderType;
import be.fgov.ehealth.standards.kmehr.schema.v1.ItemType;
import be.fgov.ehealth.standards.kmehr.schema.v1.PersonType;
import be.fgov.ehealth.standards.kmehr.schema.v1.SexType;
import be.fgov.ehealth.standards.kmehr.schema.v1.TransactionType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Objects;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.veltelio.forms.IServer;
import org.veltelio.forms.MyCareNetFrame;
import org.joda.time.DateTime;

public class ChapterFourServlet extends HttpServlet {

	private static final long serialVersionUID = 8348210233348520421L;

	/**
	 * Logging sink taken from the frame singleton; doPost's error path uses it for log and
	 * getChapterFour uses it for logZip.
	 */
	private IServer server = MyCareNetFrame.INSTANCE;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/**
	 * Any exception raised while handling parameters, calling getChapterFour or writing the reply
	 * ends up in the outer catch, which answers with status 500 and the stack trace as the body.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		try {

			OutputStream stream = response.getOutputStream();
			String resp = "";
			// ok turns false when cnk, niss or sexe is absent; in that case no service call is
			// made and the reply is only the missing-parameter message.
			boolean ok = true;
			String cnk = request.getParameter("cnk");
			if (cnk == null) {
				ok = false;
			}
			String niss = request.getParameter("niss");
			if (niss == null) {
				ok = false;
			}
			String sexe = request.getParameter("sexe");
			if (sexe == null) {
				// Gives sexe a non-null value so the male checks below do not throw; ok is cleared
				// as well, so this value never reaches getChapterFour.
				sexe = "4";
				ok = false;
			}
			String nom = Objects.toString(request.getParameter("nom"), "");
			String prenom = Objects.toString(request.getParameter("prenom"), "");
			String reference = Objects.toString(request.getParameter("ref"), "");
			// Male when sexe is exactly "1" or starts with m in any case, for example "1", "M" or
			// "male"; any other value, such as "2" or "f", is treated as female in getChapterFour.
			boolean male = false;
			if (sexe.equals("1")) {
				male = true;
			}
			if (sexe.toLowerCase().startsWith("m")) {
				male = true;
			}
			System.out.println("SEXE: " + sexe + " male=" + male);

			// Both dates are epoch milliseconds; a missing or non-numeric value falls back to the
			// current time, because parseLong also throws on null.
			long startDate = 0L;
			try {
				startDate = Long.parseLong(request.getParameter("startdate"));
			} catch (Exception e) {
				startDate = System.currentTimeMillis();
			}

			long execDate = 0L;
			try {
				execDate = Long.parseLong(request.getParameter("executiondate"));
			} catch (Exception e) {
				execDate = System.currentTimeMillis();
			}

			// A missing istest parameter makes equalsIgnoreCase run on null and throw, and the
			// catch turns that into false; only "true" in any letter case gives true.
			boolean istest = false;
			try {
				istest = request.getParameter("istest").equalsIgnoreCase("true");
			} catch (Exception e) {
				istest = false;
			}

			if (!ok) {
				resp = "missing [cnk] ||& [niss] ||& [sex] parameter(s)";
			}
			else {
				resp = getChapterFour(niss, nom, prenom, male, reference, startDate, execDate, cnk, istest);
			}
			// getBytes uses the platform default charset, so any non-ASCII text in the response
			// XML is encoded in that charset.
			resp = resp + "\r\n";
			stream.write(resp.getBytes());
			System.out.println(resp);
			stream.flush();

			stream.close();

		} catch (Exception e) {

			try {
				// The stack trace is collected into a byte buffer so it can be sent as the 500
				// body; only the message and the class name go to the server log.
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				PrintWriter writer = new PrintWriter(outputStream);
				e.printStackTrace(writer);
				writer.close();
				server.log(e.getMessage());
				server.log(e.getClass().getName());
				// The 500 status reaches the client only if nothing has been committed yet;
				// failures inside getChapterFour occur before any write, so in that case it does.
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				OutputStream stream = response.getOutputStream();
				stream.write(outputStream.toByteArray());
				stream.flush();
				stream.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET and POST share one handler, so parameters may come from the query string or from a
		// form body.
		doPost(request, response);
	}

	/**
	 * Builds the consultation folder from the caller's values, sends it and returns the response
	 * XML; any failure after the folder is built is saved to err.log and then rethrown to doPost.
	 */
	private String getChapterFour(
			String nissPatient,
			String nom,
			String prenom,
			boolean sexeMale,
			String reference,
			long startDate,
			long execDate,
			String cnk,
			boolean isTest)
			throws Exception {

		// Obtained before the folder is built; the response builder is used only at the end, to
		// turn the service reply into the object whose Kmehrresponse is returned.
		final ResponseBuilder responseBuilder = BuilderFactory.getBuilderFactoryForSession().getResponseBuilder();

		ChapterIVService service = ChapterIVSessionServiceFactory.getChapterIVService();

		final FolderType folder = new FolderType();

		// The folder and the transaction each carry ID-KMEHR value 1, and the four items carry
		// values 1 to 4 in the order they are added.
		folder.getIds().clear();
		
		final be.fgov.ehealth.standards.kmehr.id.v1.IDKMEHR idkmehr = new be.fgov.ehealth.standards.kmehr.id.v1.IDKMEHR();
		idkmehr.setS(IDKMEHRschemes.ID_KMEHR);
		idkmehr.setSV("1.0");
		idkmehr.setValue("1");
		folder.getIds().add(idkmehr);

		// The patient block holds a sex code, the NISS as ID-PATIENT, a family name and one first
		// name; empty strings are sent when nom or prenom were not given.
		PersonType patient = new PersonType();

		CDSEX sex = new CDSEX();
		sex.setSV("1.0");
		sex.setL("en");
		sex.setS("CD-SEX");

		CDSEXvalues values = null;

		// Only male and female are encoded; sexeMale being false covers every input that is not
		// male.
		if (sexeMale) {
			values = CDSEXvalues.MALE;
		}
		else {
			values = CDSEXvalues.FEMALE;
		}
		sex.setValue(values);
		SexType sexType = new SexType();
		sexType.setCd(sex);
		patient.setSex(sexType);
		patient.getIds().clear();
		final be.fgov.ehealth.standards.kmehr.id.v1.IDPATIENT idpatient = new be.fgov.ehealth.standards.kmehr.id.v1.IDPATIENT();
		idpatient.setS(IDPATIENTschemes.ID_PATIENT);
		idpatient.setSV("1.0");
		idpatient.setValue(nissPatient);
		patient.getIds().add(idpatient);
		patient.setFamilyname(nom);
		patient.getFirstnames().clear();
		patient.getFirstnames().add(prenom);

		folder.setPatient(patient);

		folder.getTransactions().clear();

		// The transaction is typed twice: as medicaladvisoragreement in the general CD-TRANSACTION
		// scheme and as consultationrequest in the MAA scheme.
		final TransactionType transaction = new TransactionType();
		transaction.getIds().clear();
		final be.fgov.ehealth.standards.kmehr.id.v1.IDKMEHR idkmehr1 = new be.fgov.ehealth.standards.kmehr.id.v1.IDKMEHR();
		idkmehr1.setS(IDKMEHRschemes.ID_KMEHR);
		idkmehr1.setSV("1.0");
		idkmehr1.setValue("1");
		transaction.getIds().add(idkmehr1);
		transaction.getCds().clear();
		final be.fgov.ehealth.standards.kmehr.cd.v1.CDTRANSACTION cdtransaction =
				new be.fgov.ehealth.standards.kmehr.cd.v1.CDTRANSACTION();
		cdtransaction.setSV("1.3");
		cdtransaction.setS(CDTRANSACTIONschemes.CD_TRANSACTION);
		cdtransaction.setValue("medicaladvisoragreement");
		transaction.getCds().add(cdtransaction);

		final be.fgov.ehealth.standards.kmehr.cd.v1.CDTRANSACTION cdtransaction1 =
				new be.fgov.ehealth.standards.kmehr.cd.v1.CDTRANSACTION();
		cdtransaction1.setSV("1.0");
		cdtransaction1.setS(CDTRANSACTIONschemes.CD_TRANSACTION_MAA);
		cdtransaction1.setValue("consultationrequest");
		transaction.getCds().add(cdtransaction1);

		// Date and time are both taken from the moment the folder is built, not from startDate or
		// execDate.
		DateTime dt = new DateTime(System.currentTimeMillis());
		transaction.setDate(dt);
		transaction.setTime(dt);

		AuthorType authorType = new AuthorType();

		// The author party is built from three configuration properties: the pharmacy holder's
		// SSIN, the NIHII number and the KMEHR quality.
		authorType.getHcparties().add(
				be.ehealth.business.kmehrcommons.HcPartyUtil.createProfessionalParty(
						PropertyHandler.getInstance().getProperty("pharmacy-holder.ssin"),
						PropertyHandler.getInstance().getProperty("pharmacy-holder.nihii"),
						PropertyHandler.getInstance().getProperty("main.kmehr.quality")));

		transaction.setAuthor(authorType);

		transaction.setIscomplete(true);

		transaction.setIsvalidated(true);
		transaction.getItem().clear();
		// Item 1 states the agreement type, chapter4.
		ItemType itemType = new ItemType();
		itemType.getIds().clear();
		final be.fgov.ehealth.standards.kmehr.id.v1.IDKMEHR idkmehr2 = new be.fgov.ehealth.standards.kmehr.id.v1.IDKMEHR();
		idkmehr2.setSV("1.0");
		idkmehr2.setS(IDKMEHRschemes.ID_KMEHR);
		idkmehr2.setValue("1");
		itemType.getIds().add(idkmehr2);
		itemType.getCds().clear();
		final be.fgov.ehealth.standards.kmehr.cd.v1.CDITEM cditem = new be.fgov.ehealth.standards.kmehr.cd.v1.CDITEM();
		cditem.setSV("1.0");
		cditem.setS(CDITEMschemes.CD_ITEM_MAA);
		cditem.setValue("agreementtype");
		itemType.getCds().add(cditem);
		itemType.getContents().clear();
		final ContentType contentType = new ContentType();
		contentType.getCds().clear();
		final CDCONTENT cdcontent = new CDCONTENT();
		cdcontent.setSV("1.0");
		cdcontent.setS(CDCONTENTschemes.CD_MAA_TYPE);
		cdcontent.setValue("chapter4");
		contentType.getCds().add(cdcontent);
		itemType.getContents().add(contentType);
		transaction.getItem().add(itemType);
		// Item 2 carries startDate as consultationstartdate; it is the only date content in the
		// folder.
		ItemType itemType2 = new ItemType();
		itemType2.getIds().clear();
		final be.fgov.ehealth.standards.kmehr.id.v1.IDKMEHR idkmehr3 = new be.fgov.ehealth.standards.kmehr.id.v1.IDKMEHR();
		idkmehr3.setSV("1.0");
		idkmehr3.setS(IDKMEHRschemes.ID_KMEHR);
		idkmehr3.setValue("2");
		itemType2.getIds().add(idkmehr3);
		itemType2.getCds().clear();
		final be.fgov.ehealth.standards.kmehr.cd.v1.CDITEM cditem1 = new be.fgov.ehealth.standards.kmehr.cd.v1.CDITEM();
		cditem1.setSV("1.0");
		cditem1.setS(CDITEMschemes.CD_ITEM_MAA);
		cditem1.setValue("consultationstartdate");
		itemType2.getCds().add(cditem1);
		itemType2.getContents().clear();

		final ContentType contentType2 = new ContentType();
		contentType2.setDate(new DateTime(startDate));
		itemType2.getContents().add(contentType2);
		transaction.getItem().add(itemType2);

		// Item 3 carries the caller's reference text, tagged with language FR, as
		// careproviderreference; an absent ref parameter yields an empty text.
		ItemType itemType3 = new ItemType();
		itemType3.getIds().clear();
		final be.fgov.ehealth.standards.kmehr.id.v1.IDKMEHR idkmehr4 = new be.fgov.ehealth.standards.kmehr.id.v1.IDKMEHR();
		idkmehr4.setSV("1.0");
		idkmehr4.setS(IDKMEHRschemes.ID_KMEHR);
		idkmehr4.setValue("3");
		itemType3.getIds().add(idkmehr4);
		itemType3.getCds().clear();
		final be.fgov.ehealth.standards.kmehr.cd.v1.CDITEM cditem2 = new be.fgov.ehealth.standards.kmehr.cd.v1.CDITEM();
		cditem2.setSV("1.0");
		cditem2.setS(CDITEMschemes.CD_ITEM_MAA);
		cditem2.setValue("careproviderreference");
		itemType3.getCds().add(cditem2);
		itemType3.getContents().clear();

		final ContentType contentType3 = new ContentType();
		contentType3.getTexts().clear();
		final be.fgov.ehealth.standards.kmehr.dt.v1.TextType textType = new be.fgov.ehealth.standards.kmehr.dt.v1.TextType();
		textType.setL("FR");
		textType.setValue(reference);
		contentType3.getTexts().add(textType);

		itemType3.getContents().add(contentType3);
		transaction.getItem().add(itemType3);

		// Item 4 names the product as a CD-DRUG-CNK code, whose scheme version is derived from
		// execDate below.
		ItemType itemType4 = new ItemType();
		itemType4.getIds().clear();
		final be.fgov.ehealth.standards.kmehr.id.v1.IDKMEHR idkmehr5 = new be.fgov.ehealth.standards.kmehr.id.v1.IDKMEHR();
		idkmehr5.setSV("1.0");
		idkmehr5.setS(IDKMEHRschemes.ID_KMEHR);
		idkmehr5.setValue("4");
		itemType4.getIds().add(idkmehr5);
		itemType4.getCds().clear();
		final be.fgov.ehealth.standards.kmehr.cd.v1.CDITEM cditem3 = new be.fgov.ehealth.standards.kmehr.cd.v1.CDITEM();
		cditem3.setSV("1.0");
		cditem3.setS(CDITEMschemes.CD_ITEM_MAA);
		cditem3.setValue("chapter4reference");
		itemType4.getCds().add(cditem3);
		itemType4.getContents().clear();
		final ContentType contentType4 = new ContentType();
		contentType4.getCds().clear();
		final CDCONTENT cdcontent1 = new CDCONTENT();

		// the date part of the execution date is used as the CNK code version
		String sv = new Timestamp(execDate).toString().split("\\ ")[0];
		// Timestamp.toString formats the instant in the JVM's default time zone as yyyy-mm-dd
		// hh:mm:ss.f, so splitting at the space keeps only the yyyy-mm-dd part.
		System.out.println("sv=" + sv);
		cdcontent1.setSV(sv);
		cdcontent1.setS(CDCONTENTschemes.CD_DRUG_CNK);
		cdcontent1.setValue(cnk);

		contentType4.getCds().add(cdcontent1);
		itemType4.getContents().add(contentType4);

		transaction.getItem().add(itemType4);

		folder.getTransactions().add(transaction);
		// Logging the folder is best effort: a failure to marshal it or to call logZip is printed,
		// and the request continues.
		try {
			String log = convertJaxbObjectToStringE(folder);
			System.out.println("FOLDER CONTENT:\r\n" + log + "\r\nEND FOLDER CONTENT");
			server.logZip(log, "ChIV", "ask.xml");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Derived by the connector from the folder just built rather than passed in; the
			// builder receives it together with the folder.
			final DateTime agreementStartDate = FolderTypeUtils.retrieveConsultationStartDateOrAgreementStartDate(folder);

			System.out.println("agreementStartDate: " + agreementStartDate);

			final ChapterIVReferences references = new ChapterIVReferences(true);

			final ConsultationBuilder builder = BuilderFactory.getBuilderFactoryForSession().getConsultationBuilder();

			// the request is always built in non-test mode
			isTest = false;

			// The builder returns a wrapper, and only its consultation request is used afterwards.
			final ChapterIVBuilderResponse builderResponse =
					builder.build(folder, isTest, references, agreementStartDate);

			final ConsultChap4MedicalAdvisorAgreementRequest chap4MedicalAdvisorAgreementRequest =
					builderResponse.getConsultChap4MedicalAdvisorAgreementRequest();

			final String log =
					convertJaxbObjectToStringE(chap4MedicalAdvisorAgreementRequest);
			System.out.println("AgreementRequest CONTENT:\r\n" + log +
					"\r\nEND AgreementRequest CONTENT");

			System.out.println(chap4MedicalAdvisorAgreementRequest);

			// This is the only call that goes to the remote service; a failure here jumps to the
			// outer catch, is written to err.log and is rethrown to doPost.
			final ConsultChap4MedicalAdvisorAgreementResponse consultChap4MedicalAdvisorAgreementResponse =
					service.consultChap4MedicalAdvisorAgreement(chap4MedicalAdvisorAgreementRequest);

			System.out
					.println("--- start Chap4MedicalAdvisorAgreement -------------------------------------------");
			System.out.println(convertJaxbObjectToStringE(consultChap4MedicalAdvisorAgreementResponse));
			System.out
					.println("--- end Chap4MedicalAdvisorAgreement -------------------------------------------");

			// The response builder converts the raw service reply into the wrapper that holds the
			// Kmehrresponse returned below.
			ChapterIVKmehrResponseWithTimeStampInfo chapterIVKmehrResponseWithTimeStampInfo =
					responseBuilder
							.validateTimestampAndretrieveChapterIVKmehrResponseWithTimeStampInfo(consultChap4MedicalAdvisorAgreementResponse);

			System.out
					.println("--- start chapterIVKmehrResponseWithTimeStampInfo -------------------------------------------");
			// Marshalling this wrapper for the console may fail; that failure is only printed, so
			// the response is still returned.
			try {
				System.out.println(convertJaxbObjectToStringE(chapterIVKmehrResponseWithTimeStampInfo));
			} catch (Exception e) {
				System.out.println(e.getClass().getName() + " " + e.getMessage());
			}
			System.out
					.println("--- end chapterIVKmehrResponseWithTimeStampInfo -------------------------------------------");

			// The Kmehrresponse is marshalled with a helper typed to its class, and the resulting
			// string becomes the servlet's reply body.
			MarshallerHelper<Kmehrresponse, Kmehrresponse> kmehrResponseMarshaller =
					new MarshallerHelper<>(Kmehrresponse.class, Kmehrresponse.class);

			String resp =
					kmehrResponseMarshaller.toString(chapterIVKmehrResponseWithTimeStampInfo.getKmehrresponse());
			// As with the folder log, a failure to log the response does not stop the return.
			try {
				server.logZip(resp, "ChIV", "response.xml");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return resp;
		} catch (Exception e) {

			// The trace is saved to err.log through logZip, then the original exception is
			// rethrown so that doPost answers with status 500.
			try {
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				PrintWriter writer = new PrintWriter(outputStream);
				e.printStackTrace(writer);
				writer.close();
				System.out.println("Exc:" + outputStream.toString());
				server.logZip(outputStream.toString(), "ChIV", "err.log");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			throw e;
		}
	}

	/**
	 * Marshals any JAXB object by creating a MarshallerHelper for its runtime class on each call;
	 * a null argument throws NullPointerException at getClass.
	 */
	private static <T> String convertJaxbObjectToStringE(T jaxbObject) {
		Class<T> clazz = (Class<T>) jaxbObject.getClass();
		MarshallerHelper<T, T> marshaller = new MarshallerHelper<>(clazz, clazz);
		return marshaller.toString(jaxbObject);
	}

	public String getServletInfo() {
		return "Rien à ajouter";
	}
}
