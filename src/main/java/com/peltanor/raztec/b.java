/*
 * Queues bits in a BitSet between two indexes: writes append at end and reads advance first, so
 * bits come back in the order they were written.
 */
package com.peltanor.raztec;

import java.util.BitSet;

/**
 * A list of bits, taken off the front in the order they were added.
 */
public class b {

	private BitSet bits=new BitSet();
	private int first=0; // Index of the next bit to take
	private int end=0; // Index after the last bit added

	public b() {
	}

	/**
	 * Adds the low numBits bits of value, most significant first; e.g. -23 in 8 bits is 11101001.
	 */
	public void a(int value, int numBits) {
		for (int i=numBits-1;i>=0;i--) bits.set(end++,((value>>i)&1)==1);
	}

	/**
	 * Number of bits still to take.
	 */
	public int a() {
		return end-first;
	}

	/**
	 * Takes numBits bits off the front, the first most significant. Past the end each missing bit
	 * reads as 1, as Aztec pads the last codeword with ones.
	 */
	public int a(int numBits) {
		int value=0;
		for (int i=0;i<numBits;i++) {
			// first stops at end, so reading past it keeps yielding ones; e.g. with 101 left, a(5)
			// gives 10111, which is 23.
			value=(value<<1)|(first>=end || bits.get(first) ? 1 : 0);
			if (first<end) first++;
		}
		return value;
	}
}
