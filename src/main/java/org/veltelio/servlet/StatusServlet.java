/*
 * Writes the server's status text, XML describing the database and the token, as the whole reply
 * to a GET or a POST. Unlike the ping and break servlets, it logs nothing.
 */
package org.veltelio.servlet;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.veltelio.forms.IServer;
import org.veltelio.forms.MyCareNetFrame;

public class StatusServlet extends HttpServlet{
	private static final long serialVersionUID = 2345210223348520431L;
	private IServer server = MyCareNetFrame.INSTANCE;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// état de la base et du token, en XML
		OutputStream stream = response.getOutputStream();
		// Encoding as ISO-8859-1 turns each character outside Latin-1 into '?'. The tests look for
		// markers such as <token present="true" in this reply.
		stream.write(server.getStatus().getBytes("ISO-8859-1"));
		stream.flush();
		stream.close();
	}

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request,response);
    }

	public String getServletInfo() {
		return "Rien à ajouter";
	}
}
