/*
 * Holds one automaton node: first an NFA state built by RegexCompiler.parse, linked by epsilon
 * transitions (chars null) and character-set transitions. After compile it is a DFA state whose
 * closure names the NFA states it stands for. compile reads NFA states through addClosure,
 * isAccepting, collectEpsilon, collectStates and collectReachable, and builds DFA states with
 * addCharTransition and addSetTransition. RegexLexer walks the result with step.
 */
package flipboard.regex;

import java.util.ArrayList;
import java.util.BitSet;

final class RegexState {

	ArrayList	transitions;
	int			id;
	/**
	 * 1-based number of the rule this state accepts, or 0 for none; for a DFA state, it is the
	 * lowest number among its NFA states.
	 */
	int			pattern;
	/**
	 * Set of NFA state ids: in an NFA state it is the epsilon closure, and in a DFA state it is
	 * the NFA set it stands for and its key in compile's cache.
	 */
	BitSet		closure;

	RegexState(int id) {
		this.id = id;
	}

	RegexState(int id, int pattern) {
		this.id = id;
		this.pattern = pattern;
	}

	final void addTransition(Transition transition) {
		if (transitions == null) {
			transitions = new ArrayList();
		}

		transitions.add(transition);
	}

	final void addCharTransition(RegexState state, int c) {
		if (transitions == null) {
			transitions = new ArrayList();
		}

		Transition transition;
		for (int i = transitions.size(); --i >= 0;) {
			transition = (Transition)transitions.get(i);

			// Keeps one transition per target: a character for an existing target is added to its
			// set. compile adds these before the state's set transition.
			if (transition.target == state) {
				transition.chars.set(c);
				return;
			}
		}

		BitSet chars = new BitSet();
		chars.set(c);
		transition = new Transition(state, false, chars);
		transitions.add(transition);
	}

	final void addSetTransition(RegexState state, BitSet set) {
		if (transitions == null) {
			transitions = new ArrayList();
		}

		Transition transition;
		for (int i = transitions.size(); --i >= 0;) {
			transition = (Transition)transitions.get(i);

			if (transition.target == state) {

				// merge with existing set
				if (transition.negated) {

					// just AND both sets
					transition.chars.and(set);
				}
				else {

					// negate the set and AND with existing
					transition.negated = true;
					// For example, with existing {a} and set {a,b}, the transition becomes negated
					// {b}, matching 'a' and every unnamed character. The passed set is modified
					// and stored.
					set.andNot(transition.chars);
					transition.chars = set;
				}

				return;
			}
		}

		// new set transition
		transition = new Transition(state, true, set);
		transitions.add(transition);
	}

	/**
	 * Transitions are tried newest first, and the first that matches wins.
	 */
	final RegexState step(int c) {
		if (transitions != null) {
			for (int i = transitions.size(); --i >= 0;) {
				if (((Transition)transitions.get(i)).matches(c)) {
					return ((Transition)transitions.get(i)).target;
				}
			}
		}

		return null;
	}

	final void collectStates(int c, BitSet states) {
		for (int i = transitions == null ? 0 : transitions.size(); --i >= 0;) {
			Transition transition = (Transition)transitions.get(i);
			if (transition.matches(c)) {
				states.or(transition.target.closure);
			}
		}
	}

	final void collectReachable(BitSet states) {
		for (int i = transitions == null ? 0 : transitions.size(); --i >= 0;) {
			Transition transition = (Transition)transitions.get(i);
			if (transition.negated) {
				states.or(transition.target.closure);
			}
		}
	}

	final void addClosure(BitSet closure) {
		if (this.closure != null) {
			closure.or(this.closure);
		}
		else {
			// The id check stops on cycles, such as the two epsilon edges added for '*'.
			if (!closure.get(id)) {
				closure.set(id);

				for (int i = transitions == null ? 0 : transitions.size(); --i >= 0;) {
					Transition transition = (Transition)transitions.get(i);
					if (transition.chars == null) {
						transition.target.addClosure(closure);
					}
				}
			}
		}
	}

	/**
	 * True for states that carry a pattern or any character transition; compile keeps only these
	 * in closures.
	 */
	final boolean isAccepting() {
		if (pattern != 0) {
			return true;
		}
		for (int i = transitions == null ? 0 : transitions.size(); --i >= 0;) {
			if (((Transition)transitions.get(i)).chars != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Positive sets go into the transitions argument and negated sets into epsilons; epsilon moves
	 * are skipped.
	 */
	final void collectEpsilon(BitSet transitions, BitSet epsilons) {
		for (int i = this.transitions == null ? 0 : this.transitions.size(); --i >= 0;) {
			Transition transition = (Transition)this.transitions.get(i);
			if (transition.chars != null) {
				if (transition.negated) {
					epsilons.or(transition.chars);
				}
				else {
					transitions.or(transition.chars);
				}
			}
		}
	}

	@Override
	public final String toString() {
		StringBuilder p = new StringBuilder();

		// Format: id, then the rule number or padding, then closure ids in braces, then each
		// transition.
		p.append(id + ":");

		if (pattern != 0) {
			p.append(" <" + pattern + ">");
		}
		else {
			p.append("    ");
		}

		if (closure != null) {
			p.append(" {");

			int count = 0;
			for (int i = 0, bitsLength = closure.length(); i < bitsLength; i++) {
				if (closure.get(i)) {
					if (count++ > 0) {
						p.append(",");
					}

					p.append(i);
				}
			}

			p.append("}");
		}

		if (transitions != null) {
			for (int i = 0; i < transitions.size(); i++) {
				p.append(' ');
				p.append(transitions.get(i));
			}
		}

		return p.toString();
	}
}
