package com.common.upgrade.jwt.token.core;

import com.bravimex.weatherlive.core.service.model.Certificate;

/**
 * The data of the whitelist call: the session id and the AES-encrypted uuid (see UUID$$JsonObjectMapper), as in
 * the weather API's Certificate.
 */
public class UUID extends Certificate {
}
