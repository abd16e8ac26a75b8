package com.renvetro.winner21.ultils;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.renvetro.winner21.service.WefinexResult;

/** Forecasts the next minute's side from the history of chart results, and keeps the log. */
public class ManagerHistory {
	/** The martingale steps the service can take (its arrayPriceBet.length). */
	private static final int GAP_THEP = 3;

	/**
	 * Oldest first; only resetlistsx clears it, so repeated reads accumulate.
	 */
	private final List<WefinexResult> listsx = new ArrayList<>();
	private final List<Lenh> listlenh = new ArrayList<>();
	private Lenh dubao;
	private boolean checkquagapthep;

	/** Appends the line, with date and time, to logvip.txt in the working directory and prints it. */
	public void ghilogvip(String s) {
		String line = new SimpleDateFormat("dd:MM:yyyy HH:mm:ss").format(new Date()) + " " + s;
		System.out.println(line);
		try (FileWriter writer = new FileWriter("logvip.txt", true)) {
			writer.write(line + System.lineSeparator());
		} catch (IOException e) {
			System.out.println("ghi log fail " + e);
		}
	}

	public void resetlistsx() {
		listsx.clear();
	}

	/** Takes the results (newest first) into the history oldest first. */
	public void readKqListens(List<WefinexResult> list) throws IOException {
		StringBuilder sides = new StringBuilder();
		for (int i = list.size() - 1; i >= 0; i--) {
			listsx.add(list.get(i));
			sides.append(list.get(i).getType());
		}
		ghilogvip("kq" + sides);
	}

	/** The four candidates: the turns of 1,2,3,4 over no1..no4. */
	public void genlenhtrade() {
		listlenh.clear();
		for (int i = 0; i < 4; i++) {
			Lenh l = new Lenh();
			// i = 0 gives 1,2,3,4; i = 1 gives 2,3,4,1, and so on.
			l.setNo1(i % 4 + 1);
			l.setNo2((i + 1) % 4 + 1);
			l.setNo3((i + 2) % 4 + 1);
			l.setNo4((i + 3) % 4 + 1);
			listlenh.add(l);
		}
	}

	/** Plays every candidate over the history; the one with the most wins (the first on a tie) is the forecast. */
	public void calculateRs() {
		// Counts are not reset here, so call genlenhtrade before each calculateRs or the wins add
		// up.
		dubao = null;
		for (Lenh l : listlenh) {
			for (WefinexResult kq : listsx) {
				if (thang(l, kq)) {
					l.setThang(l.getThang() + 1);
				} else {
					l.setThua(l.getThua() + 1);
				}
			}
			// Strict > keeps the first candidate on a tie, including on an empty history.
			if (dubao == null || l.getThang() > dubao.getThang()) {
				dubao = l;
			}
		}
	}

	/** Sets checkquagapthep when the forecast's longest run of losses reaches the step limit. */
	public void countGapThep() {
		int gap = 0;
		int maxGap = 0;
		for (WefinexResult kq : listsx) {
			// A win resets the run: L,L,W,L,L gives a longest run of 2, below 3.
			gap = thang(dubao, kq) ? 0 : gap + 1;
			maxGap = Math.max(maxGap, gap);
		}
		checkquagapthep = maxGap >= GAP_THEP;
	}

	public boolean isCheckquagapthep() {
		return checkquagapthep;
	}

	/** The forecast, with chon set to the slot of the current minute. */
	public Lenh getDubaotheothoigian() {
		// Throws when calculateRs has not run; chon follows the clock, not the history.
		dubao.setChon(slot(System.currentTimeMillis()));
		return dubao;
	}

	private static int slot(long time) {
		// Epoch minute modulo 4, plus 1: minute 101 gives slot 2.
		return (int) (time / 60000 % 4 + 1);
	}

	private static boolean thang(Lenh l, WefinexResult kq) {
		int[] no = { l.getNo1(), l.getNo2(), l.getNo3(), l.getNo4() };
		// Each result is judged by the slot of its own minute, not the current one.
		int code = no[slot(kq.getCreatedTime()) - 1];
		return (code == 1 || code == 4 ? "G" : "T").equals(kq.getType());
	}
}
