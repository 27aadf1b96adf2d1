package org.welranix.athantime.util;

public final class Finals {

	/** The twelve Hijri months, Muharrem first. */
	public final static String[] hicriaylar = { "Muharrem", "Safer", "Rebiülevvel", "Rebiülahir",
			"Cemaziyelevvel", "Cemaziyelahir", "Recep", "Şaban", "Ramazan", "Şevval", "Zilkade",
			"Zilhicce" };
}
