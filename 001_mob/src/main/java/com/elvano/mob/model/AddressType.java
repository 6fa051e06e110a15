/*
 * Declares a fixed set of exactly two constants, IP and POI.
 */
package com.elvano.mob.model;

public enum AddressType {
	IP,
	POI;
}
