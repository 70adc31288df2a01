/*
 * Stand-in for the eHealth connector's JAXB type FolderType (served by no registry).
 */
package be.fgov.ehealth.standards.kmehr.schema.v1;

import be.fgov.ehealth.standards.kmehr.id.v1.IDKMEHR;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class FolderType {

	/**
	 * Lists marshal under their field names here (ids, transactions); kmehr uses id and
	 * transaction.
	 */
	private List<IDKMEHR> ids;
	private PersonType patient;
	private List<TransactionType> transactions;

	public List<IDKMEHR> getIds() {
		if (ids == null) {
			ids = new ArrayList<IDKMEHR>();
		}
		return ids;
	}

	public PersonType getPatient() {
		return patient;
	}

	public void setPatient(PersonType value) {
		this.patient = value;
	}

	public List<TransactionType> getTransactions() {
		if (transactions == null) {
			transactions = new ArrayList<TransactionType>();
		}
		return transactions;
	}
}
