package com.renvetro.winner21.model;

import java.util.Date;

import lombok.Data;

/** A settled order: id its minute, action THANG or THUA. */
@Data
public class WefinetModel {
	/**
	 * The minute "dd:MM:yyyy HH:mm", so there is one settled order per minute.
	 */
	private String id;
	private String time;
	private String type;
	private String price;
	private String action;
	private Date lastUpdate;
}
