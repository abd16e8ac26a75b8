package com.renvetro.winner21.service;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Service;

import com.google.firebase.FirebaseApp;

/**
 * Initialises the default FirebaseApp from Application Default Credentials
 * (GOOGLE_APPLICATION_CREDENTIALS; the project id comes from them or GOOGLE_CLOUD_PROJECT).
 */
@Service("FirebaseInitialization")
public class FirebaseInitialization {

	/**
	 * Must run before any FirestoreClient call; a second default app in one JVM throws.
	 */
	@PostConstruct
	public void initialization() {
		FirebaseApp.initializeApp();
	}
}
