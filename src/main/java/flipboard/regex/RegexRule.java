package flipboard.regex;

/**
 * One expression added to a RegexCompiler and the token type it yields.
 */
final class RegexRule {

	final String	pattern;
	final int		action;

	RegexRule(String pattern, int action) {
		this.pattern = pattern;
		this.action = action;
	}
}
