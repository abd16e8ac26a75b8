/*
 * Writes an order to the "follow2" Firestore collection under the order's own id.
 */
package com.renvetro.winner21.service;

import java.util.concurrent.ExecutionException;

import org.springframework.stereotype.Service;

import com.google.firebase.cloud.FirestoreClient;
import com.renvetro.winner21.model.FollowModel;

@Service
public class FolowService2 {

	public void updateDoc(FollowModel model) throws ExecutionException, InterruptedException {
		// set replaces the whole document, and get blocks until Firestore answers, rethrowing a
		// failed write as ExecutionException.
		FirestoreClient.getFirestore().collection("follow2").document(model.getId()).set(model).get();
	}
}
