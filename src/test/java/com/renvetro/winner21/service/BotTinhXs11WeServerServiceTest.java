package com.renvetro.winner21.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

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

	/** The side that the forecast 1,2,3,4 plays in epoch minute m: a history of these never loses. */
	private static String side(long m) {
		return String.valueOf("GTTG".charAt((int) (m % 4)));
	}

	private void result(WriteBatch batch, long m) {
		batch.set(FirestoreClient.getFirestore().collection("wefinex_chart").document(String.valueOf(m * MINUTE)),
				Map.of("type", side(m), "createdTime", m * MINUTE, "settledDateTime", (m + 1) * MINUTE));
	}

	private static DocumentSnapshot await(DocumentReference doc) throws Exception {
		for (int i = 0; i < 100 && !doc.get().get().exists(); i++) {
			Thread.sleep(200);
		}
		return doc.get().get();
	}

	@Test
	void placesSettlesAndBooksAnOrderForSite1() throws Exception {
		// the listener goes by the real clock: start well inside a minute
		while (System.currentTimeMillis() % MINUTE > 30000 || System.currentTimeMillis() % MINUTE < 3000) {
			Thread.sleep(500);
		}
		long now = System.currentTimeMillis() / MINUTE;
		Firestore db = FirestoreClient.getFirestore();
		WriteBatch batch = db.batch();
		for (long m = now - 10; m < now; m++) {
			result(batch, m);
		}
		batch.commit().get();

		String minute = sdfdatetimemm.format(new Date(now * MINUTE));
		DocumentSnapshot order = await(db.collection("follow").document("command"));
		assertEquals(minute, order.getString("time"));
		assertEquals(side(now), order.getString("type"));
		assertEquals("1", order.getString("price"));
		assertTrue(db.collection("follow2").get().get().isEmpty());

		Thread.sleep((now + 1) * MINUTE + 2000 - System.currentTimeMillis());
		batch = db.batch();
		result(batch, now);
		batch.commit().get();

		assertEquals("THANG", await(db.collection("wefinex").document(minute)).getString("action"));
		DocumentSnapshot total = await(db.collection("totalamount").document(minute.split(" ")[0]));
		assertEquals(0.95, total.getDouble("profit"), 1e-9);
		assertEquals("300.95", total.getString("totalAmount"));
	}
}
