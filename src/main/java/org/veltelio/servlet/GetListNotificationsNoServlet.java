/*
 * Fetches prescription notifications from the executor integration module and shows each one
 * through NotificationDialog, without any servlet container involved. The constructor builds a
 * CommonIntegrationModuleImpl from the connector properties file, loads the session from the
 * IServer token and wraps it in an ExecutorIntegrationModuleImpl, so the token must already be
 * usable when the object is created. readNotifications parses each notification's XML content,
 * takes the first text element as the message body and passes the parsed document on only when it
 * holds other child elements.
 */
package org.veltelio.servlet;

import be.gartania.connector.common.CommonIntegrationModuleImpl;
import be.gartania.connector.core.exceptions.IntegrationModuleException;
import be.gartania.connector.recipe.executor.ExecutorIntegrationModule;
import be.gartania.connector.recipe.executor.ExecutorIntegrationModuleImpl;
import be.recipe.client.services.executor.ListNotificationsItem;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.veltelio.forms.IServer;
import org.veltelio.forms.NotificationDialog;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetListNotificationsNoServlet {
    private IServer server;
    private ExecutorIntegrationModule module;
 
    /**
     * The session is loaded once here; a token set on the server later is not seen by this object.
     */
    public GetListNotificationsNoServlet(IServer server) throws IntegrationModuleException {
        this.server = server;
        CommonIntegrationModuleImpl impl = new CommonIntegrationModuleImpl("/velteLio/mycarenet/conf/connector-client.properties");
        impl.loadSession(this.server.getToken());
        module = new ExecutorIntegrationModuleImpl(impl, impl);
    }
    
    /**
     * readFlag goes straight to listNotifications, and each returned item leads to one
     * NotificationDialog.SHOW call, in list order.
     */
    public void readNotifications(boolean readFlag) throws IntegrationModuleException{
		List<ListNotificationsItem> out = module.listNotifications(readFlag);
		Iterator<ListNotificationsItem> i = out.iterator();
		while (i.hasNext()){
			boolean attach = false;
			Document xmlNotification = null;
			ListNotificationsItem item = i.next();
			StringBuffer text = new StringBuffer();
			byte[] content = item.getContent();
			// new String decodes the raw content with the platform default charset.
			System.out.println(">1> "+new String(content));
			try{
	            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	            // no external entities or DTDs in received notifications
	            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	            factory.setExpandEntityReferences(false);
	            DocumentBuilder builder = factory.newDocumentBuilder();
	            xmlNotification = builder.parse(new ByteArrayInputStream(content));
	            Element element = xmlNotification.getDocumentElement();
	            text = new StringBuffer();
	            try {
	                NodeList textList = element.getElementsByTagName("text");
	                // getElementsByTagName searches all descendants, not only direct children, and
	                // only index 0 is used, so with several text elements just the first one's
	                // content becomes the message.
	                for(int ii=0; ii<textList.getLength() ; ii++) {
	                    if(ii==0) {
	                        Element elem = (Element)textList.item(ii);
	                        text.append(elem.getTextContent());
	                        System.out.println(">2> "+text.toString());
	                    }
	                }
	            }catch(Exception e){e.printStackTrace();}

	            // any child element other than <text> counts as an attachment
	            NodeList allNodes = element.getChildNodes();
	            // Only direct element children count; whitespace and other non-element nodes are
	            // skipped by the instanceof test.
	            for(int ii=0; ii<allNodes.getLength();ii++){
	            	Node node = allNodes.item(ii);
	            	if (node instanceof Element){
	            		Element elem = (Element)node;
	            		if(!elem.getTagName().equals("text")){
	            			attach=true;
	            		}
	            	}
	            }
	            
			}catch(Exception e){e.printStackTrace();}
			// A document with only text children, or one whose parsing failed, reaches the dialog
			// as null; after a parse failure the message text is also empty.
			if (!attach) xmlNotification=null;
			
			// Both values are dereferenced below, so a null sender or send date would throw and
			// end the loop.
			Long sentBy = item.getSentBy();
			Calendar sentDate = item.getSentDate();
			// The message shows the sender number and the send time in Timestamp form (yyyy-mm-dd
			// hh:mm:ss.f...), followed by the extracted text.
			NotificationDialog.SHOW("Message de "+sentBy, "Le prescripteur "+sentBy+" a envoyé \r\n"+
						"le "+new Timestamp(sentDate.getTimeInMillis()).toString()+" :\r\n"+
						text.toString(), sentBy.toString(), sentDate, xmlNotification);
		}
    }
 
}
