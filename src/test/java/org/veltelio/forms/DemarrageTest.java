/*
 * Starts the application through Pont and checks the startup chain. The window must be visible and
 * the database script written. The obtained token must be stored with FIN equal to its
 * NotOnOrAfter as read by Assertion. The ping and status servlets must both answer over HTTP.
 */
package org.veltelio.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;
import org.veltelio.tools.Assertion;

public class DemarrageTest {

	@Test
	public void mainOuvreLaFenetreObtientUnTokenEtRepond() throws Exception {
		MyCareNetFrame frame = Pont.demarrer();
		assertTrue(frame.isVisible());
		assertTrue(new File("/veltelio/mycarenet/hypersql/mycarenet.script").exists());
		PreparedStatement statement = frame.hsqldb.prepareStatement("select FIN from TOKEN where TOKEN = ?");
		statement.setString(1, frame.getToken());
		ResultSet rs = statement.executeQuery();
		assertTrue(rs.next());
		assertEquals(new Assertion(frame.getToken()).getFourchetteConditionsUtilisable()[1], rs.getTimestamp("FIN"));
		assertTrue(Pont.get("/PING").contains(IServer.Version));
		assertTrue(Pont.get("/STATUS").contains("<token present=\"true\""));
	}
}
