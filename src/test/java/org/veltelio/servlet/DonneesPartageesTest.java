/*
 * Exercises the shared-data endpoints: messages are registered, updated and revoked by url-encoded
 * form, multipart body or GET query, and read back through GETDATATYPES, GETDATA,
 * GETPHARMACYDETAILS and the status endpoints. Fresh GUIDs and patient ids keep each run apart
 * from data left in the shared database.
 */
package org.veltelio.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.veltelio.forms.Pont;

public class DonneesPartageesTest {

	/**
	 * Text shared by the three write endpoints when singleMessage or requestPatientSignature is
	 * missing.
	 */
	private static final String MANQUE = "no [singleMessage] | [requestPatientSignature] parameter(s) provided";

	@Before
	public void demarrer() throws Exception {
		Pont.demarrer();
	}

	@Test
	public void enregistrerModifierRevoquerSeVoientDansTypesDonneesEtStatuts() throws Exception {
		// s is the shared sGuid; a and b are data items for patients pa and pb.
		String s = guid(), a = guid(), b = guid(), pa = patient(), pb = patient();
		assertTrue(formulaire("/REGISTERDATA", "singlemessage", message(s, a, pa, "medication"), "tipid", "TIP-APB",
				"requestpatientsignature", "false").contains("<registered"));
		multipart("/REGISTERDATA", "singlemessage", message(s, b, pb, "vaccination"), "tipid", "TIP-APB",
				"requestpatientsignature", "true", "patientconsent", "true");
		// message() inserts type unescaped, so this value yields two events, <event type="allergy"
		// /><event type="bvac" />, replacing medication for pa.
		assertTrue(multipart("/UPDATEDATA", "singlemessage", message(s, a, pa, "allergy\" /><event type=\"bvac"),
				"tipid", "TIP-APB", "requestpatientsignature", "true").contains("<updated"));
		// Revoking with patientconsent false still answers done.
		assertEquals("done\r\n", multipart("/REVOKEDATA", "singlemessage", message(s, b, pb, "vaccination"),
				"tipid", "TIP-APB", "requestpatientsignature", "true", "patientconsent", "false"));
		// b is already revoked, so a second revoke reports an unknown DGuid.
		assertTrue(formulaire("/REVOKEDATA", "singlemessage", message(s, b, pb, "vaccination"),
				"requestpatientsignature", "false").startsWith("exception: Unknown DGuid"));

		String donnees = "/GETDATA?patienttypeid=INSS&datarange=all&requestpatientsignature=false&patientid=";
		assertEquals("<DataTypes patientId=\"" + pa + "\">\r\n<DataType>allergy</DataType>\r\n<DataType>bvac</DataType>\r\n</DataTypes>\r\n",
				Pont.get("/GETDATATYPES?patienttypeid=INSS&requestpatientsignature=false&patientid=" + pa));
		// Once revoked, pb has no data type left.
		assertFalse(Pont.get("/GETDATATYPES?patienttypeid=INSS&requestpatientsignature=false&patientid=" + pb)
				.contains("<DataType>"));
		assertTrue(Pont.get(donnees + pa + "&datatype=allergy&excludeowndata=false").contains(a));
		assertFalse(Pont.get(donnees + pa + "&datatype=medication&excludeowndata=false").contains(a));
		// excludeowndata=true hides a, which this pharmacy registered itself.
		assertFalse(Pont.get(donnees + pa + "&datatype=allergy&excludeowndata=true").contains(a));
		assertFalse(Pont.get(donnees + pb + "&datatype=vaccination&excludeowndata=false").contains(b));
		assertTrue(Pont.get("/GETPHARMACYDETAILS?patienttypeid=INSS&requestpatientsignature=false&motivationtype=x&patientid="
				+ pa + "&dguid=" + a).contains("nihii=\"12345625\""));

		// les valeurs des parties multipart s'arrêtent où finit la partie
		String statutsA = Pont.get("/GETSTATUSMESSAGES?sguid=" + s + "&dguid=" + a);
		// The update was sent without patientconsent, hence NULL; the register and revoke of b
		// carry TRUE and FALSE from their parts.
		assertTrue(statutsA.matches("(?s)[^\n]*\n[^\n]*action=\"registered\"[^\n]*\n[^\n]*action=\"updated\" pharmacy=\"12345625\" "
				+ "tipId=\"TIP-APB\" requestPatientSignature=\"true\" patientConsent=\"NULL\"/>\r\n</StatusMessages>\r\n"));
		String statutsB = Pont.get("/GETSTATUS?sguid=" + s + "&dguid=" + b);
		assertTrue(statutsB.matches("(?s)[^\n]*\n[^\n]*action=\"registered\" pharmacy=\"12345625\" tipId=\"TIP-APB\" "
				+ "requestPatientSignature=\"true\" patientConsent=\"TRUE\"/>\r\n[^\n]*action=\"revoked\" pharmacy=\"12345625\" "
				+ "tipId=\"TIP-APB\" requestPatientSignature=\"true\" patientConsent=\"FALSE\"/>\r\n</StatusMessages>\r\n"));
	}

	@Test
	public void parGetSansTypeDeContenuEtRefusDuServiceEnErreur() throws Exception {
		// Query string only, so no Content-Type header is sent.
		String requete = "?requestpatientsignature=false&singlemessage="
				+ URLEncoder.encode(message(guid(), guid(), patient(), "medication"), "UTF-8");
		String journal = Pont.sortieStandard(() -> {
			assertTrue(Pont.get("/REGISTERDATA" + requete).contains("<registered"));
			return null;
		});
		// The token's assertion ID must not appear on standard output while registering; demarrer
		// only returns the running frame here.
		assertFalse(journal.contains(Pont.identifiant(Pont.demarrer().getToken())));
		// Registering the same message again gets 500, and after the revoke so does an update.
		assertEquals(500, Pont.statut("/REGISTERDATA" + requete));
		assertTrue(Pont.get("/UPDATEDATA" + requete).contains("<updated"));
		assertEquals("done\r\n", Pont.get("/REVOKEDATA" + requete));
		assertEquals(500, Pont.statut("/UPDATEDATA" + requete));
	}

	@Test
	public void sansParametreRequisLeTexteExistant() throws Exception {
		assertEquals(MANQUE, formulaire("/REGISTERDATA", "tipid", "TIP-APB", "requestpatientsignature", "true"));
		// A singlemessage alone is not enough: requestpatientsignature is required too.
		assertEquals(MANQUE, multipart("/UPDATEDATA", "singlemessage", "<x/>"));
		assertEquals(MANQUE, multipart("/REVOKEDATA", "requestpatientsignature", "true"));
		assertEquals("no [patientTypeId] | [patientId] | [requestPatientSignature] parameter(s) provided",
				Pont.get("/GETDATATYPES?patientid=1"));
		assertTrue(Pont.get("/GETDATA?patienttypeid=INSS&patientid=1").startsWith("no [patientTypeId]"));
		assertTrue(Pont.get("/GETPHARMACYDETAILS?patienttypeid=INSS&patientid=1").startsWith("no [patientTypeId]"));
	}

	private static String guid() {
		return UUID.randomUUID().toString();
	}

	private static String patient() {
		return String.valueOf(System.nanoTime());
	}

	/**
	 * Builds a one-event SingleMessage; sGuid, dGuid, patient and type go in unescaped.
	 */
	private static String message(String sGuid, String dGuid, String patient, String type) {
		return "<?xml version=\"1.0\"?>\n<SingleMessage xmlns=\"urn:icarenet:smoa\">\n<header><sGuid>" + sGuid
				+ "</sGuid><dGuid>" + dGuid + "</dGuid></header>\n<patient><id>" + patient
				+ "</id></patient>\n<events><event type=\"" + type + "\" /></events>\n</SingleMessage>";
	}

	/**
	 * paires alternates names and values; only values are URL-encoded, so ("tipid", "TIP APB")
	 * becomes tipid=TIP+APB.
	 */
	private static String formulaire(String chemin, String... paires) throws Exception {
		StringBuilder corps = new StringBuilder();
		for (int i = 0; i < paires.length; i += 2) {
			corps.append(i == 0 ? "" : "&").append(paires[i]).append('=').append(URLEncoder.encode(paires[i + 1], "UTF-8"));
		}
		return poster(chemin, "application/x-www-form-urlencoded", corps.toString());
	}

	/**
	 * Each part starts with --limite and its value ends with the CRLF that precedes the next
	 * delimiter; values are sent raw and must not contain --limite.
	 */
	private static String multipart(String chemin, String... paires) throws Exception {
		StringBuilder corps = new StringBuilder();
		for (int i = 0; i < paires.length; i += 2) {
			corps.append("--limite\r\nContent-Disposition: form-data; name=\"").append(paires[i]).append("\"\r\n\r\n")
					.append(paires[i + 1]).append("\r\n");
		}
		return poster(chemin, "multipart/form-data; boundary=limite", corps.append("--limite--\r\n").toString());
	}

	/**
	 * setDoOutput turns the request into a POST; the body is UTF-8 and so is the decoded answer,
	 * while a status of 400 or more throws from getInputStream.
	 */
	private static String poster(String chemin, String type, String corps) throws Exception {
		HttpURLConnection connexion = (HttpURLConnection) new URL("http://127.0.0.1:27562" + chemin).openConnection();
		connexion.setDoOutput(true);
		connexion.setRequestProperty("Content-Type", type);
		try (OutputStream out = connexion.getOutputStream()) {
			out.write(corps.getBytes("UTF-8"));
		}
		try (InputStream in = connexion.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
