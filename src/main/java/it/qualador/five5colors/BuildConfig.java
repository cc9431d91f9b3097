package it.qualador.five5colors;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
