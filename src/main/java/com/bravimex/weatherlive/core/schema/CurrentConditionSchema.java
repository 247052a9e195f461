/*
 * Public subclass that exposes the package-private condition column list to other packages.
 */
package com.bravimex.weatherlive.core.schema;

public class CurrentConditionSchema extends CurrentConditionColumns {
}
