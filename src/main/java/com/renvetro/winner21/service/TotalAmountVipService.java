/*
 * Declares an empty Spring service bean, with no fields or methods.
 */
package com.renvetro.winner21.service;

import org.springframework.stereotype.Service;

@Service
public class TotalAmountVipService {
}
