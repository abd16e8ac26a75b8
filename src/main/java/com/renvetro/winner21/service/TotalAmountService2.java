/*
 * Reads, creates and overwrites day totals in the "totalamount2" Firestore collection, and each
 * call blocks until Firestore answers.
 */
package com.renvetro.winner21.service;

import java.util.concurrent.ExecutionException;

import org.springframework.stereotype.Service;

import com.google.cloud.firestore.CollectionReference;
import com.google.firebase.cloud.FirestoreClient;
import com.renvetro.winner21.model.TotalAmountModel;

@Service
public class TotalAmountService2 {

	private CollectionReference collection() {
		return FirestoreClient.getFirestore().collection("totalamount2");
	}

	/** Returns the stored day's total, or null where there is none. */
	public TotalAmountModel getDocId(String id) throws ExecutionException, InterruptedException {
		// The first get starts the fetch and the second waits for it, so a missing day is no error
		// here.
		return collection().document(id).get().get().toObject(TotalAmountModel.class);
	}

	public void saveDoc(TotalAmountModel model) throws ExecutionException, InterruptedException {
		// create fails with ExecutionException if this id already exists, so it suits only a day
		// not yet stored.
		collection().document(model.getId()).create(model).get();
	}

	public void updateDoc(TotalAmountModel model) throws ExecutionException, InterruptedException {
		// set writes the document whether or not it exists, replacing all of its fields.
		collection().document(model.getId()).set(model).get();
	}
}
