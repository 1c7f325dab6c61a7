/*
 * Plain record of one payment: invoice number, subscription ID, date, amount and a status code. No
 * field is checked or defaulted, so unset references stay null and an unset status is 0, which
 * matches none of the STATUS_CODE values.
 */
package com.syledex.objects;

import java.math.BigDecimal;
import java.util.GregorianCalendar;

public class Payment {
	/**
	 * Status codes 1 to 3 for statusCode; setStatusCode accepts any int.
	 */
	public static int STATUS_CODE_PENDING = 1;
	public static int STATUS_CODE_DECLINED = 2;
	public static int STATUS_CODE_SUCCESSFUL = 3;
	private String invoiceNumber;
	private String subscriptionID;
	private GregorianCalendar paymentDate;
	private BigDecimal amount;
	private int statusCode;

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public BigDecimal getPaymentAmount() {
		return amount;
	}

	public GregorianCalendar getPaymentDate() {
		return paymentDate;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getSubscriptionID() {
		return subscriptionID;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public void setPaymentAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public void setPaymentDate(GregorianCalendar paymentDate) {
		this.paymentDate = paymentDate;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setSubscriptionID(String subscriptionID) {
		this.subscriptionID = subscriptionID;
	}
}
