/*
 * Runs an automated order loop off a Firestore listener on the "wefinex_chart" collection: each
 * snapshot is merged into a local result list, and when the newest result falls in the previous
 * minute the callback either runs the ManagerHistory analysis chain to open a round or settles the
 * last order and sends the next one. State carries between callbacks in fields: count (stake
 * step), bet/betBefore (pending side), landau (round start), tamdung (pause counter) and the
 * profit tallies. guilenhtiepthep must run before the next callback, because settlement compares
 * the new result with the betBefore it set. Site 2 mirrors every order and settlement with the
 * opposite side and outcome.
 */
package com.renvetro.winner21.service;

import com.renvetro.winner21.model.FollowModel;
import com.renvetro.winner21.model.TotalAmountModel;
import com.renvetro.winner21.model.WefinetModel;
import com.renvetro.winner21.ultils.Lenh;
import com.renvetro.winner21.ultils.ManagerHistory;
import com.google.cloud.firestore.EventListener;
import com.google.cloud.firestore.Firestore;
import com.google.cloud.firestore.Query;
import com.google.cloud.firestore.QuerySnapshot;
import com.google.firebase.cloud.FirestoreClient;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@Service
@DependsOn("FirebaseInitialization")
public class BotTinhXs11WeServerService {
	private static final Logger logger = Logger.getLogger(BotTinhXs11WeServerService.class.getName());

	@Autowired
	FolowService flsService;
	@Autowired
	ProductService prService;
	@Autowired
	FolowService2 flsService2;
	@Autowired
	ProductService2 prService2;
	private static final SimpleDateFormat sdfdatetimemm = new SimpleDateFormat("dd:MM:yyyy HH:mm");

	int tamdung = 0;
	double lailo = 0;
	double chotlailo = 0;

	// tinh lai lo rieng 2 bên để khi âm >3 thì chuyểm chắn
	double lailosite1 = 0;
	double lailosite2 = 0;
	boolean site1 = true;
	boolean site2 = false;

	String bet = "";
	String betBefore = "";
	int pricebetvip = 1;
	int pricebetvip1 = 1;
	String thualandau = "G";
	int count = 0;
	int countMuc = 6;
	int countMuc1 = 4;
	int countMucVipDup = 3;
	FollowModel flmodel;
	WefinetModel wemodel;

	FollowModel flmodeltemp;
	WefinetModel wemodeltemp;

	String[] arrayBetT = new String[] { "G", "T", "T", "G", "G", "T", "T", "G", "G", "T", "T", "G" };
	String[] arrayBetG = new String[] { "T", "G", "G", "T", "T", "G", "G", "T", "T", "G", "G", "T" };
	/**
	 * Stake for each step of a round, indexed by count; its length becomes gioihan in init, so a
	 * round allows three orders here.
	 */
	int[] arrayPriceBet = new int[] { 1, 1, 1 };
	double[] arrayPriceBetdup = new double[] { 1.2, 1.4, 1.8, 3.16, 5.32, 11.64, 22.128 };
	double min = 1;
	int countvipthua = 0;
	int countvipthua1 = 0;

	@Autowired
	TotalAmountService tmservice;
	@Autowired
	TotalAmountService2 tmservice2;

	TotalAmountModel tmmodel;
	TotalAmountModel tmmodeltemp;
	TotalAmountModel tmmodel2;
	TotalAmountModel tmmodeltemp2;
	double buget;
	private int countlenh = 0;
	private int gttg = 1;
	private ManagerHistory managerHistory;

	double bugetvipdup;
	@Autowired
	TotalAmountVipService tmvipservice;
	TotalAmountModel tmmodelvip;
	TotalAmountModel tmmodeltempvip;

	double bugetvip;

	@PreDestroy
	public void destroy() {

	}

	boolean thiTruongXau = true;
	boolean landau = true;
	int getData = 0;
	List<WefinexResult> list = new ArrayList<WefinexResult>();
	/**
	 * Counts matching callbacks to skip, not wall-clock minutes; one is used up per callback whose
	 * newest result matches the previous minute.
	 */
	int tamdung1 = 3;// số phút trì hoãn
	int countThang = 0;
	int countThua = 0;
	int gioihan=3;
	@PostConstruct
	public void init() {
		managerHistory = new ManagerHistory();
		buget = 300;
		bugetvip = 15;
		flmodel = new FollowModel();

		wemodel = new WefinetModel();

		flmodeltemp = new FollowModel();
		wemodeltemp = new WefinetModel();
		tmmodeltemp = new TotalAmountModel();
		tmmodel = new TotalAmountModel();
		tmmodeltemp2 = new TotalAmountModel();
		tmmodel2 = new TotalAmountModel();

		gioihan = arrayPriceBet.length;
		EventListener<QuerySnapshot> eventListener = (querySnapshot, error) -> {
			if (error != null) {
				managerHistory.ghilogvip("lắng nghe lỗi" + error);
				return;
			}

			// The query is ordered by settledDateTime descending, but the code below treats
			// list.get(0) as the newest result after sorting by WefinexResult's natural order.
			List<WefinexResult> listtemp = querySnapshot.toObjects(WefinexResult.class);
			// có thế khi reload lịch sử sẽ có cùng lúc số page cũ và new thì kiểm tra
			// trùng khi add để xử lý

			if (list.size() == 0) {
				list.addAll(listtemp);
			} else {
				list = add(list, listtemp);
				Collections.sort(list);
				// Drops the element that sorts last after the merge, trimming the growth from each
				// new snapshot.
				list.remove(list.size()-1);
			}
			flmodel.setId("command");
			// With no pending bet the stake step restarts at index 0.
			if (bet.equals("")) {
				count = 0;
			}

			String idwe1 = dateToStringPlus(new Date(list.get(0).getCreatedTime()), 0);
			// Both strings use the "dd:MM:yyyy HH:mm" format: at 10:05:20 timeCk is the 10:04
			// minute, so only a result created during 10:04 triggers work.
			String timeCk = getNextTimeTrade(-1);

			managerHistory.ghilogvip("gio lệnh cuối" + timeCk + "--" + idwe1);

			// only act when the latest result belongs to the previous minute
			if (idwe1.equals(timeCk) && getData > 0) {
				if (tamdung > 0) {
					tamdung--;
				} else {
					if (landau) {
						System.out.println("landau" + count);
						managerHistory.ghilogvip("soluondat" + countlenh);
						// Example: three settled losses at stake 1 on site 1 give -3, so orders
						// switch to site 2 and site 1's tally restarts from 0.
						if (lailosite1 <= -3) {
							site2 = true;
							site1 = false;
							lailosite1 = 0;
						}
						if (lailosite2 <= -3) {
							site2 = false;
							site1 = true;
							lailosite2 = 0;
						}
						managerHistory.resetlistsx();
						try {
							managerHistory.readKqListens(list);
						} catch (IOException e2) {
							e2.printStackTrace();
						}
						managerHistory.genlenhtrade();
						managerHistory.calculateRs();
						managerHistory.countGapThep();
						// When the analysis flags the market, the bot waits tamdung1 callbacks and
						// stays in round-start mode, so the analysis runs again afterwards.
						if (managerHistory.isCheckquagapthep()) {
							managerHistory.ghilogvip("thị trường xấu vui long chờ");
							tamdung = tamdung1;
						} else {
							if (count < gioihan) {
								guilenhtiepthep();
							}
							landau = false;
						}
					} else {
						System.out.println("lansau" + count);
						wemodel.setId(idwe1);
						wemodel.setTime(idwe1);
						wemodel.setType(betBefore);
						wemodel.setLastUpdate(new Date());
						// Both models record the stake of the order being settled, so they must be
						// filled before count changes below.
						wemodel.setPrice(arrayPriceBet[count] + "");
						wemodeltemp.setId(idwe1);
						wemodeltemp.setTime(idwe1);
						wemodeltemp.setType(betBefore);
						wemodeltemp.setLastUpdate(new Date());
						wemodeltemp.setPrice(arrayPriceBet[count] + "");
						// A non-empty bet means an order was actually sent; site 1 books a loss
						// while site 2, which held the opposite side, books a win.
						if (!bet.equals("") && !list.get(0).getType().equals(betBefore)) {

							wemodel.setAction("THUA");
							countlenh++;
							countThua++;
							try {
								managerHistory.ghilogvip("đẩy lệnh thua" + wemodel.toString());
								capnhatLaiLo(wemodel);
								wemodeltemp.setAction("THANG");
								capnhatLaiLo2(wemodeltemp);
								if (site1) {
									prService.updateDoc(wemodel);
								}
								if (site2) {
									prService2.updateDoc(wemodeltemp);
								}

							} catch (Exception ex1) {
								managerHistory.ghilogvip("đẩy lệnh thua fail");
							}

							count++;
							// After gioihan straight losses the round ends with a pause and a
							// fresh analysis on resumption.
							if (count >= gioihan) {
								tamdung = tamdung1;
								landau = true;
								count = 0;
								return;
							}
						}
						// Mutually exclusive with the branch above: the newest type either equals
						// betBefore or not.
						if (!bet.equals("") && list.get(0).getType().equals(betBefore)) {
							wemodel.setAction("THANG");
							countThang++;
							countlenh++;
							try {
								managerHistory.ghilogvip("đẩy lệnh thang" + wemodel.toString());
								capnhatLaiLo(wemodel);
								wemodeltemp.setAction("THUA");
								capnhatLaiLo2(wemodeltemp);
								if (site1) {
									prService.updateDoc(wemodel);
								}
								if (site2) {
									prService2.updateDoc(wemodeltemp);
								}
							} catch (Exception ex1) {
								managerHistory.ghilogvip("đẩy lệnh thang fail");
							}

							count = 0;
							// lailo holds only site-1 profit since the round began; a win that
							// lifts it above zero ends the round. Example: loss -1 then win +0.95
							// leaves -0.05, so betting continues; a first-order win gives 0.95 and
							// pauses.
							if (lailo > 0) {
								tamdung = tamdung1;
								landau = true;
								lailo = 0;
								return;
							}
						}
						// Reached after a win that does not end the round, after a loss below the
						// limit, or when no bet was pending.
						if (count < gioihan) {
							guilenhtiepthep();
						}
					}

				}

			}

		};

		Firestore firestore = FirestoreClient.getFirestore();
		// At init getData is 0, so the listener watches the ten newest results; the increment
		// afterwards lets callbacks pass their getData > 0 check.
		if (getData > 0) {
			firestore.collection("wefinex_chart").orderBy("settledDateTime", Query.Direction.DESCENDING).limit(1)
					.addSnapshotListener(eventListener);

		} else {
			firestore.collection("wefinex_chart").orderBy("settledDateTime", Query.Direction.DESCENDING).limit(10)
					.addSnapshotListener(eventListener);
			getData++;
		}

	}


	/**
	 * Turns ManagerHistory's prediction into a side and sends it: chon 1 to 4 picks one of the
	 * Lenh numbers into gttg, and any other chon keeps the previous gttg. A gttg of 1 or 4 gives
	 * "G", anything else "T".
	 */
	private void guilenhtiepthep() {
		Lenh l = managerHistory.getDubaotheothoigian();
		managerHistory.ghilogvip("lenh" + l.toString());
		int chon = l.getChon();
		if (chon == 1) {
			gttg = l.getNo1();
		}
		if (chon == 2) {
			gttg = l.getNo2();
		}
		if (chon == 3) {
			gttg = l.getNo3();
		}
		if (chon == 4) {
			gttg = l.getNo4();
		}
		managerHistory.ghilogvip("chon" + chon + "no." + gttg);
		if (gttg == 1 || gttg == 4) {
			bet = "G";
		} else {
			bet = "T";
		}

		// The order is stamped with the current minute, which the next matching callback later
		// settles.
		flmodel.setTime(getNextTimeTrade(0));
		flmodel.setType(bet);
		// Set before sending, so betBefore keeps the side even if sending fails and bet is
		// cleared.
		betBefore = bet;
		flmodel.setPrice(arrayPriceBet[count] + "");

		try {
			managerHistory.ghilogvip("đẩy lệnh lên server" + flmodel.toString());
			if (site1) {
				flsService.updateDoc(flmodel);
			}
			// site 2 receives the same order with the opposite side
			if (site2) {
				flmodeltemp.setId(flmodel.getId());
				flmodeltemp.setPrice(flmodel.getPrice());
				flmodeltemp.setTime(flmodel.getTime());
				flmodeltemp.setType(flmodel.getType().equals("G") ? "T" : "G");
				flsService2.updateDoc(flmodeltemp);

			}
		} catch (Exception ex) {
			managerHistory.ghilogvip("đẩy lệnh lên server fail");
			// no order was placed, so the next result is not booked
			bet = "";
		}
	}

	/**
	 * Appends each incoming result not already present by equals, changing the passed list in
	 * place, then returns a new ArrayList copy of it.
	 */
	private static List<WefinexResult> add(List<WefinexResult> list, List<WefinexResult> listtemp) {
		for (int i = 0; i < listtemp.size(); i++) {
			if (!list.contains(listtemp.get(i))) {
				list.add(listtemp.get(i));
			}
		}
		return new ArrayList<>(list);
	}

	/**
	 * Books one settled site-1 order into a per-day document: the id keeps the text before the
	 * first space, the "dd:MM:yyyy" date. THANG earns price times 0.95, anything else loses the
	 * full price. Example: stored profit 2 and a win at stake 1 give profit 2.95 and total
	 * "302.95" with the budget of 300. Errors are caught and logged.
	 */
	private void capnhatLaiLo(WefinetModel wemodel2) throws ExecutionException, InterruptedException {
		try {
			String id = wemodel2.getId().split(" ")[0];
			tmmodel.setId(id);
			tmmodel.setBudget(buget);
			tmmodel.setLastUpdate(new Date());
			double profit = 0;

			if (wemodel2.getAction().equals("THANG")) {
				profit = Double.parseDouble(wemodel2.getPrice().trim()) * 0.95d;

			} else {
				profit = Double.parseDouble(wemodel2.getPrice().trim()) * -1d;
			}

			// The in-memory tallies change even when site 1 is inactive; only the Firestore write
			// depends on site1.
			lailo = lailo + profit;
			lailosite1 = lailosite1 + profit;
			tmmodeltemp = tmservice.getDocId(id);
			if (tmmodeltemp != null) {
				tmmodel.setProfit(profit + tmmodeltemp.getProfit());
				tmmodel.setTotalAmount(buget + profit + tmmodeltemp.getProfit() + "");
				if (site1) {
					tmservice.updateDoc(tmmodel);
				}
			} else {
				tmmodel.setProfit(profit);
				tmmodel.setTotalAmount(buget + profit + "");
				if (site1) {
					tmservice.saveDoc(tmmodel);
				}
			}

			managerHistory.ghilogvip("cập nhật lãi lỗ ok");
		} catch (Exception e) {
			e.printStackTrace();
			managerHistory.ghilogvip("cập nhật lãi lỗ fail");
		}

	}

	/**
	 * Same booking for site 2's tally and documents; it leaves lailo untouched, so only site-1
	 * results can end a round early.
	 */
	private void capnhatLaiLo2(WefinetModel wemodel2) throws ExecutionException, InterruptedException {
		try {
			String id = wemodel2.getId().split(" ")[0];
			tmmodel2.setId(id);
			tmmodel2.setBudget(buget);
			tmmodel2.setLastUpdate(new Date());
			double profit = 0;

			if (wemodel2.getAction().equals("THANG")) {
				profit = Double.parseDouble(wemodel2.getPrice().trim()) * 0.95d;

			} else {
				profit = Double.parseDouble(wemodel2.getPrice().trim()) * -1d;
			}

			lailosite2 = lailosite2 + profit;
			tmmodeltemp2 = tmservice2.getDocId(id);
			if (tmmodeltemp2 != null) {
				tmmodel2.setProfit(profit + tmmodeltemp2.getProfit());
				tmmodel2.setTotalAmount(buget + profit + tmmodeltemp2.getProfit() + "");
				if (site2) {
					tmservice2.updateDoc(tmmodel2);
				}
			} else {
				tmmodel2.setProfit(profit);
				tmmodel2.setTotalAmount(buget + profit + "");
				if (site2) {
					tmservice2.saveDoc(tmmodel2);
				}
			}

			managerHistory.ghilogvip("cập nhật lãi lỗ ok");
		} catch (Exception e) {
			e.printStackTrace();
			managerHistory.ghilogvip("cập nhật lãi lỗ fail");
		}

	}

	/**
	 * Formats the current time shifted by the given minutes to minute precision; -1 yields the
	 * previous minute compared against results in the listener.
	 */
	public String getNextTimeTrade(int minutes) {
		String time = "";
		try {
			time = sdfdatetimemm.format(new Timestamp(System.currentTimeMillis() + (minutes * 60000)));
		} catch (Exception ev) {
		}
		return time;
	}

	/**
	 * Same format applied to a given date plus an offset; returns an empty string if formatting
	 * throws.
	 */
	public String dateToStringPlus(Date date, int minutes) {
		String time = "";
		try {
			time = sdfdatetimemm.format(new Timestamp(date.getTime() + (minutes * 60000)));
		} catch (Exception ev) {
		}
		return time;
	}

	/**
	 * Formats the date without an offset, returning an empty string on failure.
	 */
	public String dateToString(Date date) {
		String time = "";
		try {
			time = sdfdatetimemm.format(date);
		} catch (Exception ev) {
		}
		return time;
	}
}
