/*
 * Boots the Spring context, which picks up the services in this package and its subpackages.
 */
package com.renvetro.winner21;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class Winner21Application {

	public static void main(String[] args) {
		SpringApplication.run(Winner21Application.class, args);
	}
}
