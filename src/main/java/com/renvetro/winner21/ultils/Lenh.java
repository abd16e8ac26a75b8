package com.renvetro.winner21.ultils;

import lombok.Data;

/**
 * One forecast by time: no1..no4 give the code (1..4) of each of four minute slots, 1 or 4 for
 * "G" and 2 or 3 for "T"; chon is the slot in use; thang and thua count its wins and losses over
 * the history.
 */
@Data
public class Lenh {
	private int no1;
	private int no2;
	private int no3;
	private int no4;
	/**
	 * 1..4, matching ManagerHistory's slot; 0 until getDubaotheothoigian sets it.
	 */
	private int chon;
	private int thang;
	private int thua;
}
