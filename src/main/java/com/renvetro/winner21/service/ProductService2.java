/*
 * Writes a settled order to the "wefinex2" Firestore collection under the order's own id.
 */
package com.renvetro.winner21.service;

import java.util.concurrent.ExecutionException;

import org.springframework.stereotype.Service;

import com.google.firebase.cloud.FirestoreClient;
import com.renvetro.winner21.model.WefinetModel;

@Service
public class ProductService2 {

	public void updateDoc(WefinetModel model) throws ExecutionException, InterruptedException {
		// set replaces the whole document, and get blocks until Firestore answers, rethrowing a
		// failed write as ExecutionException.
		FirestoreClient.getFirestore().collection("wefinex2").document(model.getId()).set(model).get();
	}
}
