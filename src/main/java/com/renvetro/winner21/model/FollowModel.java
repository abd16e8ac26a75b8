package com.renvetro.winner21.model;

import lombok.Data;

/** The order sent to a site: id "command", time "dd:MM:yyyy HH:mm", type G or T, price. */
@Data
public class FollowModel {
	private String id;
	private String time;
	private String type;
	/**
	 * Stored as text; the test expects the first stake as "1".
	 */
	private String price;
}
