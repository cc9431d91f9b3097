package it.qualador.five5colors.utils;

import it.qualador.five5colors.R;

/**
 * The bundled avatars: 1-5 men, 6-10 women; rotondo picks the round version. Any other number
 * (-1 is the Facebook picture) gives the first.
 */
public class Avatar {

	private static final int[] QUADRATI = { R.drawable.a_man_1, R.drawable.a_man_2, R.drawable.a_man_3, R.drawable.a_man_4, R.drawable.a_man_5,
			R.drawable.a_woman_1, R.drawable.a_woman_2, R.drawable.a_woman_3, R.drawable.a_woman_4, R.drawable.a_woman_5 };
	private static final int[] ROTONDI = { R.drawable.man_1_rotondi, R.drawable.man_2_rotondi, R.drawable.man_3_rotondi, R.drawable.man_4_rotondi, R.drawable.man_5_rotondi,
			R.drawable.woman_1_rotondi, R.drawable.woman_2_rotondi, R.drawable.woman_3_rotondi, R.drawable.woman_4_rotondi, R.drawable.woman_5_rotondi };
	public static final int NUMERO_AVATAR = QUADRATI.length;

	public static int getAvatar(int numero, boolean rotondo) {
		if (numero < 1 || numero > NUMERO_AVATAR)
			numero = 1;
		return rotondo ? ROTONDI[numero - 1] : QUADRATI[numero - 1];
	}
}
