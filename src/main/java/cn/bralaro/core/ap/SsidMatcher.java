package cn.bralaro.core.ap;

/**
 * This is the class to match the given name with target.
 */
public interface SsidMatcher {

	/**
	 * Return "true" for the given ssid, otherwise return "false".
	 */
	public boolean matchesSsid(String name);
}
