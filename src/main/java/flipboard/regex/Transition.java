package flipboard.regex;

import java.util.BitSet;

/**
 * An edge of the NFA or DFA. With no chars it is an epsilon edge; otherwise it matches the
 * characters in chars, or every character outside them when negated.
 */
final class Transition {

	RegexState	target;
	boolean		negated;
	BitSet		chars;

	Transition(RegexState target) {
		this.target = target;
	}

	Transition(RegexState target, boolean negated, BitSet chars) {
		this.target = target;
		this.negated = negated;
		this.chars = chars;
	}

	final boolean matches(int c) {
		return chars != null && chars.get(c) != negated;
	}

	@Override
	public final String toString() {
		return (chars == null ? "e" : (negated ? "^" : "") + chars) + "->" + target.id;
	}
}
