package com.renvetro.winner21.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doThrow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;

import com.google.cloud.firestore.DocumentReference;
import com.google.cloud.firestore.DocumentSnapshot;
import com.google.cloud.firestore.Firestore;
import com.google.cloud.firestore.WriteBatch;
import com.google.firebase.cloud.FirestoreClient;

/** Runs the service in its Spring context against the Firestore emulator (stubs/firestore/run.sh). */
@SpringBootTest
class BotTinhXs11WeServerServiceTest {
	private static final long MINUTE = 60000;
	private final SimpleDateFormat sdfdatetimemm = new SimpleDateFormat("dd:MM:yyyy HH:mm");
	@SpyBean
	FolowService flsService;
	@SpyBean
	ProductService prService;
	@SpyBean
	TotalAmountService tmservice;

	/** The side that the forecast 1,2,3,4 plays in epoch minute m: a history of these never loses. */
	private static String side(long m) {
		// Minute 8 gives index 0, "G"; minute 9 gives index 1, "T".
		return String.valueOf("GTTG".charAt((int) (m % 4)));
	}

	private void result(WriteBatch batch, long m, String type) {
		// Named by the start millisecond, so writing the same minute again overwrites it.
		batch.set(FirestoreClient.getFirestore().collection("wefinex_chart").document(String.valueOf(m * MINUTE)),
				Map.of("type", type, "createdTime", m * MINUTE, "settledDateTime", (m + 1) * MINUTE));
	}

	private String minute(long m) {
		return sdfdatetimemm.format(new Date(m * MINUTE));
	}

	/** Writes the result of minute m at the start of minute m + 1. */
	private void resultAfter(long m, String type) throws Exception {
		// Sleeps until 2 s into minute m + 1; a negative wait throws IllegalArgumentException.
		Thread.sleep((m + 1) * MINUTE + 2000 - System.currentTimeMillis());
		WriteBatch batch = FirestoreClient.getFirestore().batch();
		result(batch, m, type);
		batch.commit().get();
	}

	/** Waits for the order of the given minute. */
	private static DocumentSnapshot awaitOrder(String minute) throws Exception {
		return await(FirestoreClient.getFirestore().collection("follow").document("command"),
				order -> minute.equals(order.getString("time")));
	}

	private static DocumentSnapshot await(DocumentReference doc, Predicate<DocumentSnapshot> done) throws Exception {
		DocumentSnapshot snapshot = doc.get().get();
		// Polls at most 100 times, 200 ms apart (about 20 s), then returns the last snapshot for
		// the assertion to judge.
		for (int i = 0; i < 100 && !done.test(snapshot); i++) {
			Thread.sleep(200);
			snapshot = doc.get().get();
		}
		return snapshot;
	}

	@Test
	void placesSettlesAndBooksAnOrderForSite1() throws Exception {
		// the listener goes by the real clock: start well inside a minute
		while (System.currentTimeMillis() % MINUTE > 30000 || System.currentTimeMillis() % MINUTE < 3000) {
			Thread.sleep(500);
		}
		// The current epoch minute; the results fill the ten whole minutes before it.
		long now = System.currentTimeMillis() / MINUTE;
		Firestore db = FirestoreClient.getFirestore();
		WriteBatch batch = db.batch();
		// The forecast 1,2,3,4 wins all of these, so no run of losses reaches the limit.
		for (long m = now - 10; m < now; m++) {
			result(batch, m, side(m));
		}
		batch.commit().get();

		DocumentSnapshot order = awaitOrder(minute(now));
		assertEquals(minute(now), order.getString("time"));
		assertEquals(side(now), order.getString("type"));
		// The first stake of the series is 1.
		assertEquals("1", order.getString("price"));
		// Only the first site gets orders, so follow2 must stay empty.
		assertTrue(db.collection("follow2").get().get().isEmpty());

		// the loss comes in while the server fails: it still counts, and the next order is not sent
		doThrow(new IllegalStateException("offline")).doCallRealMethod().when(prService).updateDoc(any());
		doThrow(new IllegalStateException("offline")).doCallRealMethod().when(tmservice).getDocId(any());
		doThrow(new IllegalStateException("offline")).doCallRealMethod().when(flsService).updateDoc(any());
		// The opposite of the placed side, so that order loses.
		resultAfter(now, side(now).equals("G") ? "T" : "G");

		// nothing is booked for the order that was not sent, and the next one is sent
		resultAfter(now + 1, side(now + 1));
		// The order for now + 1 was never sent, so the next one awaited is for now + 2.
		order = awaitOrder(minute(now + 2));
		assertEquals(minute(now + 2), order.getString("time"));
		// A minute whose order was not sent gets no settled record.
		assertFalse(db.collection("wefinex").document(minute(now + 1)).get().get().exists());

		// a win after the loss leaves the profit below 0, so it goes on with the next order
		resultAfter(now + 2, order.getString("type"));
		// Playing the order's own side makes it a win.
		assertEquals("THANG", await(db.collection("wefinex").document(minute(now + 2)), DocumentSnapshot::exists)
				.getString("action"));
		// The day's total is keyed by the date part "dd:MM:yyyy" of the minute.
		DocumentSnapshot total = await(db.collection("totalamount").document(minute(now + 2).split(" ")[0]),
				DocumentSnapshot::exists);
		assertEquals(0.95, total.getDouble("profit"), 1e-9);
		// Text: 300 plus the 0.95 profit.
		assertEquals("300.95", total.getString("totalAmount"));
		// Orders continue after the win.
		assertEquals(minute(now + 3), awaitOrder(minute(now + 3)).getString("time"));
	}
}
