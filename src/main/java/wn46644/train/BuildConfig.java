package wn46644.train;

public final class BuildConfig {

	public final static boolean DEBUG = true;
}
