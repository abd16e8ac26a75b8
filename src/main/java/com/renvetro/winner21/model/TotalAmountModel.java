/*
 * One day's budget, profit and total, mapped to and from a Firestore document by field name.
 */
package com.renvetro.winner21.model;

import java.util.Date;

import lombok.Data;

/** A day's total: id "dd:MM:yyyy". */
@Data
public class TotalAmountModel {
	private String id;
	private double budget;
	private double profit;
	private String totalAmount;
	private Date lastUpdate;
}
