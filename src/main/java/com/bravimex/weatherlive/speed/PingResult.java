package com.bravimex.weatherlive.speed;

/**
 * The address that was pinged, and its round-trip time in whole ms or -1 on failure.
 */
public class PingResult {
	String address;
	int elapsedTime;
}
