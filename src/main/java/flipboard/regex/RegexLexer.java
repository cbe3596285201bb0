/*
 * Reads text and returns one token per nextToken call, using the compiled automaton of the
 * RegexCompiler on top of regexStack. It follows the DFA as far as it can and falls back to the
 * longest match seen, rewinding the BufferedReader with mark and reset. CR and CR LF become
 * newline, each line start is fed as marker 1, and each line end or end of input is fed as marker
 * 2. line and column track where the token began, and getTokenType and getText give the last
 * token's rule action (-1 at end of input) and its matched text.
 */
package flipboard.regex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Stack;

public final class RegexLexer {

	BufferedReader	reader;
	StringBuilder	text = new StringBuilder();
	/**
	 * When set, the next nextToken call starts by feeding a synthetic newline, which scans as line
	 * start marker 1.
	 */
	boolean			atLineStart;

	int				line;
	int				column;
	int				tokenLine;
	int				tokenColumn;
	int				tokenType;

	/**
	 * nextToken uses the top compiler and fails with EmptyStackException if none was pushed.
	 */
	Stack			regexStack;

	private RegexLexer(BufferedReader reader) {
		this.reader = reader;

		atLineStart = true;
		regexStack = new Stack();
	}

	public RegexLexer(String text) {
		this(new StringReader(text));
	}

	private RegexLexer(Reader reader) {
		this(new BufferedReader(reader));
	}

	public final void pushRegex(RegexCompiler regex) {
		if (!regex.compiled) {
			throw new RuntimeException("Regex not compiled: " + regex);
		}

		regexStack.push(regex);
	}

	public final int nextToken() throws IOException {
		RegexCompiler regex = (RegexCompiler)regexStack.peek();
		text.setLength(0);
		tokenType = 0;

		// pushed back character, -3333 when there is none
		int push;

		if (atLineStart) {
			atLineStart = false;
			// Undoes the increment the synthetic newline will cause; on the first call, line goes
			// from 0 to -1 and back to 0.
			line--;
			push = '\n';
		}
		else {
			push = -3333;
		}

		scan:
		while (true) {
			int c;

			if (push == -3333) {
				c = reader.read();
			}
			else {
				c = push;
				push = -3333;
			}

			if (c < 0) {
				tokenType = -1;
				break;
			}

			// normalize to EOL
			if (c == '\r') {
				// A lone CR counts as a newline; after CR LF, the LF is consumed too.
				reader.mark(1);
				c = reader.read();

				if (c != '\n') {
					reader.reset();
					c = '\n';
				}
			}

			if (c == '\n') {
				line++;
				column = 0;
				tokenLine = line;
				tokenColumn = column;

				// line start marker
				c = 1;
			}
			else {
				tokenLine = line;
				tokenColumn = column;
				column++;
			}

			// A character with no transition from the start state is skipped, and scanning moves
			// on.
			RegexState state = ((RegexState)regex.states.get(0)).step(c);

			if (state != null) {

				// save position for best matching pattern at the end of input
				int	bestLine = line;
				int	bestColumn = column;

				// Marks the position after the first character so that reset can return here if it
				// alone is the longest match; the limit bounds how far a match may read ahead.
				reader.mark(32768);

				if (c != 1) {

					// concat the first character
					text.append((char)c);
				}

				int bestPosition = text.length();
				int bestPattern = state.pattern;

				while (true) {

					if (push == -3333) {
						c = reader.read();
					}
					else {
						c = push;
						push = -3333;
					}

					// match END
					if (c < 0) {
						// End of input is fed as marker 2, so a rule ending in $ also matches at
						// the end of the text.
						RegexState next = state.step(2);

						if (next != null) {
							tokenType = ((RegexRule)regex.rules.get(next.pattern - 1)).action;
							break scan;
						}

						// use the longest match position
						if (bestPattern != 0) {
							text.setLength(bestPosition);
							line = bestLine;
							column = bestColumn;
							reader.reset();
							tokenType = ((RegexRule)regex.rules.get(bestPattern - 1)).action;
							break scan;
						}

						tokenType = -1;
						break scan;
					}

					if (c == '\r') {
						RegexState onNewline = state.step('\n');

						// Peek with mark/reset unless the mark of the longest match must be kept.
						if (state.step(2) != null || bestPattern == 0 || (onNewline != null && onNewline.pattern != 0)) {
							reader.mark(1);
							c = reader.read();

							if (c != '\n') {
								reader.reset();
								c = '\n';
							}
						}
						else {
							// Reading on without a new mark keeps the longest-match mark; a
							// character other than LF is held in push and read next.
							c = reader.read();

							if (c != '\n') {
								push = c;
								c = '\n';
							}
						}
					}

					if (c == '\n') {

						// matching newline
						line++;
						column = 0;

						// match a line end
						RegexState next = state.step(2);

						// The line end is tried before the newline itself is stepped. The newline
						// stays consumed and out of the text, and atLineStart makes the next token
						// start with marker 1.
						if (next != null) {
							tokenType = ((RegexRule)regex.rules.get(next.pattern - 1)).action;
							atLineStart = true;
							break scan;
						}
					}
					else {
						column++;
					}

					state = state.step(c);

					if (state == null) {

						// use the longest match position
						if (bestPattern != 0) {
							text.setLength(bestPosition);
							line = bestLine;
							column = bestColumn;
							reader.reset();
							tokenType = ((RegexRule)regex.rules.get(bestPattern - 1)).action;
							break scan;
						}

						// skip character
						text.setLength(0);

						if (c == '\n') {
							line--;
						}
						else {
							column--;
						}

						push = c;
						break;
					}

					// continue by recording length to this point
					text.append((char)c);

					// Each pattern state reached moves the best match forward, so the longest
					// wins; for example, with rules for 'a' and 'ab' on input 'abc', 'ab' is kept
					// when 'c' fails.
					if (state.pattern != 0) {
						bestPattern = state.pattern;
						bestPosition = text.length();
						bestLine = line;
						bestColumn = column;
						reader.mark(32768);
					}
				}
			}
		}

		return tokenType;
	}

	public final int getTokenType() {
		return tokenType;
	}

	public final String getText() {
		return text.toString();
	}
}
