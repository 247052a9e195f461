/*
 * Pairs an int with an untyped tag; instances come only from the static factory, and only the int
 * can be read.
 */
package com.bravimex.weatherlive.event;

public class TaggedValue {
    int value;
    Object tag;

    private TaggedValue(int value, Object tag) {
        this.value = value;
        this.tag = tag;
    }

    public static TaggedValue of(int value) {
        return new TaggedValue(value, "");
    }

    public int getValue() {
        return value;
    }
}
