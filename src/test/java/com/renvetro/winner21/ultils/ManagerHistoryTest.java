/*
 * Tests ManagerHistory's forecast on histories built from the real clock, so each result falls in
 * a known minute slot. The forecast helper makes the calls in the order they depend on: reset,
 * read, generate candidates, score, then count losing runs.
 */
package com.renvetro.winner21.ultils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.renvetro.winner21.service.WefinexResult;

class ManagerHistoryTest {
	private static final long MINUTE = 60000;

	/**
	 * The results of the ten minutes before now, newest first, each on the side that the forecast
	 * 1,2,3,4 plays in its minute (G T T G by minute % 4), but for the flipped ones (1 = newest).
	 */
	private static List<WefinexResult> history(Integer... flipped) {
		long now = System.currentTimeMillis() / MINUTE;
		List<WefinexResult> list = new ArrayList<>();
		for (int i = 1; i <= 10; i++) {
			WefinexResult kq = new WefinexResult();
			kq.setCreatedTime((now - i) * MINUTE);
			boolean g = "GTTG".charAt((int) ((now - i) % 4)) == 'G';
			// g != flipped toggles the side, so each flipped minute becomes a loss for candidate
			// 1,2,3,4.
			kq.setType(g != List.of(flipped).contains(i) ? "G" : "T");
			list.add(kq);
		}
		return list;
	}

	private static ManagerHistory forecast(List<WefinexResult> list) throws IOException {
		ManagerHistory managerHistory = new ManagerHistory();
		managerHistory.resetlistsx();
		managerHistory.readKqListens(list);
		managerHistory.genlenhtrade();
		managerHistory.calculateRs();
		managerHistory.countGapThep();
		return managerHistory;
	}

	@Test
	void forecastsTheCandidateWithTheMostWinsForTheCurrentSlot() throws IOException {
		ManagerHistory managerHistory = forecast(history());
		Lenh l = managerHistory.getDubaotheothoigian();
		// Candidate 1,2,3,4 wins all ten minutes, while a rotation such as 2,3,4,1 plays T T G G
		// and loses some.
		assertEquals(List.of(1, 2, 3, 4, 10, 0), List.of(l.getNo1(), l.getNo2(), l.getNo3(), l.getNo4(), l.getThang(), l.getThua()));
		assertFalse(managerHistory.isCheckquagapthep());

		long now = System.currentTimeMillis() / MINUTE;
		// chon is the current slot, now % 4 + 1, and its code maps back to the side that GTTG
		// gives.
		assertEquals(now % 4 + 1, l.getChon());
		int code = List.of(l.getNo1(), l.getNo2(), l.getNo3(), l.getNo4()).get(l.getChon() - 1);
		assertEquals("GTTG".charAt((int) (now % 4)), code == 1 || code == 4 ? 'G' : 'T');

		// on a tie the first candidate stays
		assertEquals(1, forecast(List.of()).getDubaotheothoigian().getNo1());
	}

	@Test
	void aBadMarketIsThreeLossesInARowOfTheForecast() throws IOException {
		// Flipping the third to fifth newest gives three losses in a row, reaching the limit of 3.
		assertTrue(forecast(history(3, 4, 5)).isCheckquagapthep());
		// Here the win at 5 resets the count, leaving two runs of two.
		assertFalse(forecast(history(3, 4, 6, 7)).isCheckquagapthep());
	}
}
