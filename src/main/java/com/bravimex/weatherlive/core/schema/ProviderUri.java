package com.bravimex.weatherlive.core.schema;

/**
 * Base type of the provider URI holders
 */
abstract class ProviderUri {
}
