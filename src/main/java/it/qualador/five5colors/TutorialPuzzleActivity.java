package it.qualador.five5colors;

/** Come il tutorial delle sfide: altro layout, altra chiave, poi PuzzleActivity. */
public class TutorialPuzzleActivity extends TutorialChallengeActivity {
	public static final String MOSTRARE_TUTORIAL_PUZZLE = "MOSTRARE_TUTORIAL_PUZZLE";

	@Override
	protected int getLayout() {
		return R.layout.activity_tutorial_puzzle;
	}

	@Override
	protected String getChiave() {
		return MOSTRARE_TUTORIAL_PUZZLE;
	}

	@Override
	protected Class<?> getProssima() {
		return PuzzleActivity.class;
	}
}
