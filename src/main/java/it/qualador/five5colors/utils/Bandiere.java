/*
 * Maps a nationality code to one of six flag pairs, ignoring case, and returns the left- or
 * right-facing image of that pair.
 */
package it.qualador.five5colors.utils;

import it.qualador.five5colors.R;

/**
 * The flag of a nationality (the country code that the login stores), facing left or right.
 */
public class Bandiere {

	public static int getBandieraRes(String nazionalita, boolean sinistra) {
		// A null code becomes empty, matches no branch and falls through to the English flag;
		// upper-casing makes "it" and "IT" the same.
		String n = nazionalita == null ? "" : nazionalita.toUpperCase();
		if (n.equals("IT"))
			return sinistra ? R.drawable.flag_ita_sx : R.drawable.flag_ita_dx;
		if (n.equals("DE") || n.equals("AT"))
			return sinistra ? R.drawable.flag_deu_sx : R.drawable.flag_deu_dx;
		if (n.equals("ES"))
			return sinistra ? R.drawable.flag_esp_sx : R.drawable.flag_esp_dx;
		if (n.equals("FR"))
			return sinistra ? R.drawable.flag_fra_sx : R.drawable.flag_fra_dx;
		if (n.equals("PT") || n.equals("BR"))
			return sinistra ? R.drawable.flag_por_sx : R.drawable.flag_por_dx;
		return sinistra ? R.drawable.flag_eng_sx : R.drawable.flag_eng_dx;
	}
}
