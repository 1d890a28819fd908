/*
 * Declares DataParser as an empty interface with no methods to implement.
 */
package com.bravetor.radio.business;

public interface DataParser {}
