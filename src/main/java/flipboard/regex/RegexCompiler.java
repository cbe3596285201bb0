/*
 * Turns a list of lexer rules, each a small regular expression, into one deterministic automaton
 * for RegexLexer. Each addRule call parses its expression into NFA states hung off the shared
 * start state 0, ending in a state tagged with the rule's 1-based number. compile then runs a
 * subset construction over epsilon closures and replaces states with the resulting DFA states. It
 * returns false if an end-marker transition leads to a state without a rule, or if some rule can
 * never match. Character 1 marks a line start, and 2 marks a line end or end of input; all rules
 * must be added before compile.
 */
package flipboard.regex;

import flipboard.util.Log;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;

public final class RegexCompiler {

	/**
	 * All states of the automaton, indexed by id, with index 0 as the shared start state; it holds
	 * NFA states until compile replaces the list with DFA states.
	 */
	ArrayList	states;
	/**
	 * Rules in the order added; a rule's 1-based position is the pattern number stored in its end
	 * state.
	 */
	ArrayList	rules;
	/**
	 * Set by compile; afterwards addRule throws and RegexLexer.pushRegex accepts this compiler.
	 */
	boolean		compiled;

	public RegexCompiler() {
		states = new ArrayList();
		rules = new ArrayList();

		// State 0: every rule's expression is attached to it, so all rules start matching
		// together.
		addState();
	}

	private RegexState addState() {
		RegexState state = new RegexState(states.size());
		states.add(state);
		return state;
	}

	/**
	 * Builds the graph for the expression between start and end. Each atom adds an entry state
	 * (last), reached by an epsilon move from current, and a new current, reached from last on the
	 * atom's characters, so a following *, + or ? can loop or skip between last and current.
	 * Returns at ')' or at end of input, linking current to end.
	 */
	private void parse(Reader input, RegexState start, RegexState end) throws IOException {
		RegexState current = addState();
		start.addTransition(new Transition(current));

		int c = input.read();
		RegexState last;

		// ^ is recognised only as the first character of an expression or group.
		if (c == '^') {
			// handle ^ at start: match the line start marker (1)
			BitSet chars = new BitSet();
			chars.set(1);

			last = addState();
			current.addTransition(new Transition(last));
			current = addState();
			last.addTransition(new Transition(current, false, chars));

			c = input.read();
		}
		else {
			last = null;
		}

		while (c >= 0) {

			switch (c) {

				// match end (marker 2)
				case '$':
					{
						BitSet chars = new BitSet();
						chars.set(2);

						last = addState();
						current.addTransition(new Transition(last));
						current = addState();
						last.addTransition(new Transition(current, false, chars));

						// Reads one more character: $ must end the whole input, so even a closing
						// ')' after it is rejected.
						if (input.read() >= 0) {
							throw new IllegalArgumentException("stuff after $"); //$NON-NLS-1$
						}
						break;
					}

				// begin subexpression
				case '(':
					{
						last = addState();
						current.addTransition(new Transition(last));
						current = addState();
						// The group's entry and exit become last and current, so a quantifier
						// after ')' applies to the whole group.
						parse(input, last, current);
						break;
					}

				// end subexpression
				case ')':
					{
						// Closes the group opened by the caller's '('; end is that caller's
						// current state.
						current.addTransition(new Transition(end));
						return;
					}

				// match any sequence of last
				case '*':
					{
						if (last == null) {
							throw new IllegalArgumentException("invalid regex at *"); //$NON-NLS-1$
						}

						// The edge back from exit to entry allows repetition, and the edge from
						// entry to exit allows zero occurrences.
						current.addTransition(new Transition(last));
						last.addTransition(new Transition(current));
						break;
					}

				// match any sequence of last 1 or more times
				case '+':
					{
						if (last == null) {
							throw new IllegalArgumentException("invalid regex at +"); //$NON-NLS-1$
						}

						// Only the loop back is added, so the atom must be crossed at least once.
						current.addTransition(new Transition(last));
						break;
					}

				// match any character except newline and the line start/end markers
				case '.':
					{
						last = addState();
						current.addTransition(new Transition(last));
						current = addState();

						BitSet chars = new BitSet();
						chars.set('\n');
						chars.set(1);
						chars.set(2);

						last.addTransition(new Transition(current, true, chars));
						break;
					}

				//	match any sequence last 0 or 1 times
				case '?':
					{
						if (last == null) {
							throw new IllegalArgumentException("invalid regex at ?"); //$NON-NLS-1$
						}

						// Only the skip edge from entry to exit is added, so there is no
						// repetition.
						last.addTransition(new Transition(current));
						break;
					}

				case '[':
					{
						BitSet chars = new BitSet();
						boolean negated = false;
						// Previous class member, or -1 at the start of the class and right after a
						// range, so a '-' in those places is taken literally.
						int lastChar = -1;

						c = input.read();

						if (c == '^') {
							negated = true;
						}

						if (negated) {
							// don't match start or end
							chars.set(1);
							chars.set(2);
							c = input.read();
						}

						while (c >= 0 && c != ']') {

							if (c == '-' && lastChar != -1) {

								// parse ranges like: A-Z, 0-9
								c = input.read();

								// Fills from the previous character to the one after '-',
								// inclusive; for example, A-Z sets 65 through 90. If the end is
								// lower than the start, nothing is added.
								for (int cc = lastChar; cc <= c; cc++) {
									chars.set(cc);
								}

								// Setting c to -1 makes lastChar -1 below, so a '-' right after a
								// range is literal.
								c = -1;
							}
							else {
								if (c == '\\') {
									// escaped character
									c = input.read();

									switch (c) {
										case 'n':
											c = '\n';
											break;

										case 't':
											c = '\t';
											break;

										case 'r':
											c = '\r';
											break;

										case 'f':
											c = '\f';
											break;
									}
								}

								// Any other escaped character, such as \] or \-, stands for
								// itself.
								chars.set(c);
							}

							lastChar = c;
							c = input.read();
						}

						last = addState();
						current.addTransition(new Transition(last));
						current = addState();
						last.addTransition(new Transition(current, negated, chars));
						break;
					}

				case '\\':
					{
						BitSet chars = new BitSet();

						c = input.read();

						// Same escapes as inside a class; any other escaped character, for example
						// \. or \*, stands for itself.
						switch (c) {
							case 'n':
								c = '\n';
								break;

							case 't':
								c = '\t';
								break;

							case 'r':
								c = '\r';
								break;

							case 'f':
								c = '\f';
								break;
						}

						chars.set(c);

						last = addState();
						current.addTransition(new Transition(last));
						current = addState();
						last.addTransition(new Transition(current, false, chars));
						break;
					}

				case '|':
					{
						// branch
						current.addTransition(new Transition(end));
						// Clearing last makes a quantifier right after '|' an error; the new
						// alternative starts again from this level's start state.
						last = null;
						current = addState();
						start.addTransition(new Transition(current));
						break;
					}

				default:
					{
						BitSet chars = new BitSet();
						chars.set(c);

						last = addState();
						current.addTransition(new Transition(last));
						current = addState();
						last.addTransition(new Transition(current, false, chars));
					}
			}

			c = input.read();
		}

		// End of input closes the last alternative into end, which at top level is the rule's
		// numbered state.
		current.addTransition(new Transition(end));
	}

	// build up a direct regex graph
	public final boolean addRule(String expression, int type) {
		if (compiled) {
			throw new RuntimeException("Regex already compiled");
		}

		RegexRule rule = new RegexRule(expression, type);
		rules.add(rule);
		// The end state carries the rule's 1-based number, rules.size() after the add. An
		// IllegalArgumentException from parse propagates to the caller rather than giving false.
		RegexState end = new RegexState(states.size(), rules.size());
		states.add(end);

		try {
			Reader reader = new StringReader(expression);
			parse(reader, (RegexState)states.get(0), end);
		} catch (IOException e) {
			Log.main.warning("invalid regular expression: '%s', %s", expression, e.getMessage());
			return false;
		}
		return true;
	}

	// convert the NFA into a DFA
	public final boolean compile() {
		if (compiled) {
			Log.main.info("Regex already compiled");
			return true;
		}

		boolean pass = true;
		System.currentTimeMillis();

		// first part is to just collect the epsilon closure for each node
		ArrayList oldStates = states;
		BitSet acceptingStates = new BitSet();
		// Closures are computed from the highest index down; addClosure reuses any closure already
		// stored on a state, so those states are not walked again.
		for (int stateIndex = oldStates.size(); --stateIndex >= 0;) {
			RegexState state = (RegexState)oldStates.get(stateIndex);
			BitSet closure = new BitSet();
			state.addClosure(closure);
			state.closure = closure;
			if (state.isAccepting()) {
				acceptingStates.set(stateIndex);
			}
		}

		// Runs only after every closure is complete, since the unpruned closures were reused
		// above. Keeping only states with a pattern or a character transition drops pure epsilon
		// nodes, so closures that differ only in those nodes map to the same DFA state.
		for (int i = oldStates.size(); --i >= 0;) {
			RegexState state = (RegexState)oldStates.get(i);
			state.closure.and(acceptingStates);
		}

		// now we have closure bitsets for each state; a disjoint set of closures will define the new
		//		DFA states
		states = new ArrayList();
		RegexState start = addState();
		start.closure = ((RegexState)oldStates.get(0)).closure;
		// Keyed by the closure BitSet, which compares by content, so each distinct set of NFA
		// states becomes exactly one DFA state.
		HashMap stateCache = new HashMap();
		stateCache.put(start.closure, start);

		// Worklist loop: addState appends new DFA states, and the bound is reread on each pass
		// until no new sets appear.
		for (int s = 0; s < states.size(); s++) {
			RegexState dfaState = (RegexState)states.get(s);
			BitSet closures = dfaState.closure;
			BitSet transitions = new BitSet();
			BitSet epsilons = new BitSet();

			// find the best pattern for this state
			int pattern = 0;

			// Takes the smallest nonzero rule number; for example, if rules 3 and 1 both end here,
			// the state gets 1. It also collects the characters named by positive sets into
			// transitions and those named by negated sets into epsilons.
			for (int i = closures.length(); --i >= 0;) {
				if (closures.get(i)) {
					RegexState nfaState = (RegexState)oldStates.get(i);
					if (nfaState.pattern != 0) {
						if (pattern == 0 || nfaState.pattern < pattern) {
							pattern = nfaState.pattern;
						}
					}
					nfaState.collectEpsilon(transitions, epsilons);
				}
			}

			// Every character named anywhere, including those excluded by a negated set, is tried
			// one by one, because it may lead somewhere other than the unnamed characters do.
			transitions.or(epsilons);

			// the lowest numbered pattern wins
			dfaState.pattern = pattern;

			// for each character transition
			for (int c = transitions.length(); --c >= 0;) {
				if (transitions.get(c)) {

					// follow the possible states
					BitSet follow = new BitSet();
					for (int i = closures.length(); --i >= 0;) {
						if (closures.get(i)) {
							((RegexState)oldStates.get(i)).collectStates(c, follow);
						}
					}

					// With an empty follow, that character gets no transition from this state,
					// since the set transition below excludes every named character.
					if (!follow.isEmpty()) {

						// get existing state from the cache
						RegexState next = (RegexState)stateCache.get(follow);

						if (next == null) {
							next = addState();
							stateCache.put(follow, next);
							next.closure = follow;
						}

						dfaState.addCharTransition(next, c);
					}
				}
			}

			// handle set transitions
			epsilons.or(transitions);
			BitSet follow = new BitSet();

			// follow complement
			for (int i = closures.length(); --i >= 0;) {
				if (closures.get(i)) {
					((RegexState)oldStates.get(i)).collectReachable(follow);
				}
			}
			if (!follow.isEmpty()) {
				RegexState next = (RegexState)stateCache.get(follow);

				if (next == null) {
					next = addState();
					stateCache.put(follow, next);
					next.closure = follow;
				}

				// If a character transition already goes to next, addSetTransition folds it into
				// this one.
				dfaState.addSetTransition(next, epsilons);
			}
		}

		BitSet patterns = new BitSet();

		// make sure all states that should match something do match something!
		for (int stateIndex = 0; stateIndex < states.size(); stateIndex++) {
			RegexState state = (RegexState)states.get(stateIndex);

			// mark the corresponding rule as used
			if (state.pattern > 0) {
				patterns.set(state.pattern - 1);
			}

			// a transition on the end marker (2) must lead to a matching state
			state.closure = null;
			// RegexLexer ends a token on marker 2 and reads the rule of the state it leads to, so
			// that state must have a pattern.
			RegexState next = ((RegexState)states.get(stateIndex)).step(2);

			if (next != null && next.pattern == 0) {
				dump("compiled");
				Log.main.warning("invalid action after $ (state %d)", stateIndex);
				pass = false;
			}
		}

		// check for unused patterns
		for (int i = 0; i < rules.size(); i++) {
			if (!patterns.get(i)) {
				Log.main.info("pattern never matched: %s", ((RegexRule)rules.get(i)).pattern);
				pass = false;
			}
		}

		// Set even when checks fail, so a compiler with warnings can still be pushed on a lexer.
		compiled = true;

		return pass;
	}

	/**
	 * Prints each rule as its number, expression and action, then every state through
	 * RegexState.toString.
	 */
	private void dump(String type) {
		System.out.println("---- " + type + " ----");
		for (int i = 0; i < rules.size(); i++) {
			System.out.println("<" + (i + 1) + "> = /" + ((RegexRule)rules.get(i)).pattern + "/ --> " + ((RegexRule)rules.get(i)).action);
		}
		for (int i = 0; i < states.size(); i++) {
			System.out.println(states.get(i));
		}
	}
}
