/*
 * Mutable holder whose public TaggedValue reference callers may read or replace directly.
 */
package com.bravimex.weatherlive.event;

public class ValueBox {

    public TaggedValue value;
    public ValueBox(TaggedValue value) {
        this.value = value;
    }
}
