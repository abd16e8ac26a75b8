package com.renvetro.winner21.service;

import com.google.cloud.firestore.annotation.IgnoreExtraProperties;

import lombok.Data;
import lombok.EqualsAndHashCode;

/** One chart result as the feed stores it in wefinex_chart; sorts newest first. */
@Data
@EqualsAndHashCode(of = "createdTime")
@IgnoreExtraProperties
public class WefinexResult implements Comparable<WefinexResult> {
	private String type;
	private long createdTime;

	@Override
	public int compareTo(WefinexResult other) {
		// The arguments are reversed, so a sort puts the largest createdTime first.
		return Long.compare(other.createdTime, createdTime);
	}
}
