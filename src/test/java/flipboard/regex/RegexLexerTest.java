/*
 * RegexCompiler gathers rules, each a pattern with a token type, and compiles them. RegexLexer
 * then splits text into typed tokens once a compiled compiler is pushed, with nextToken advancing
 * and getTokenType and getText describing the current token. The tests check that the longest
 * match wins, that ^ and $ anchor a match to a line's start and end, and that bad rules, an
 * uncompiled compiler and rules added after compiling are refused.
 */
package flipboard.regex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Under Robolectric, since the compiler logs through android.util.Log. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RegexLexerTest {

    /** The template rules the RSS detail view expands its HTML with. */
    private static RegexCompiler templateTokens() {
        // The last rule is the fallback: a lone { or <, or a run of other characters, so any text
        // lexes even where no named rule matches.
        RegexCompiler compiler = new RegexCompiler();
        compiler.addRule("{title}", 3);
        compiler.addRule("{author}", 7);
        compiler.addRule("<head>", 9);
        compiler.addRule("({|<)|[^{<]+", 0);
        assertTrue(compiler.compile());
        return compiler;
    }

    private static List<String> lex(RegexCompiler compiler, String text) throws Exception {
        RegexLexer lexer = new RegexLexer(text);
        lexer.pushRegex(compiler);
        List<String> tokens = new ArrayList<String>();
        // nextToken returns -1 at the end of the text, and each token is recorded as "type:text".
        while (lexer.nextToken() != -1) {
            tokens.add(lexer.getTokenType() + ":" + lexer.getText());
        }
        return tokens;
    }

    @Test
    public void templateTokensTakeTheLongestMatch() throws Exception {
        // "{tit " does not match {title}, so its brace falls to the fallback alone and "tit "
        // becomes the run after it. "<p>" splits the same way into "<" and "p>".
        assertEquals(List.of("0:<", "0:p>", "9:<head>", "0:By ", "7:{author}", "0:, ", "0:{", "0:tit ", "3:{title}"),
                lex(templateTokens(), "<p><head>By {author}, {tit {title}"));
    }

    @Test
    public void lineMarkersAndClasses() throws Exception {
        RegexCompiler compiler = new RegexCompiler();
        compiler.addRule("^#[a-z]+", 1);
        compiler.addRule("[0-9]+$", 2);
        compiler.addRule(".", 3);
        assertTrue(compiler.compile());
        // "#abc" matches rule 1 because it starts the line, and "42" matches rule 2 because it
        // ends its line. The final "#" is not at a line start, so it falls to the "." rule.
        assertEquals(List.of("1:#abc", "3: ", "2:42", "3:x", "3:#"), lex(compiler, "#abc 42\nx#"));
    }

    @Test
    public void badRulesAreRefused() {
        RegexCompiler compiler = new RegexCompiler();
        try {
            // An operator with no operand before it is refused at addRule, before compile is ever
            // called.
            compiler.addRule("*a", 1);
            fail("an operator with nothing before it");
        } catch (IllegalArgumentException expected) {
        }
        try {
            new RegexLexer("x").pushRegex(new RegexCompiler());
            fail("an uncompiled regex");
        } catch (RuntimeException expected) {
        }
        RegexCompiler unused = new RegexCompiler();
        unused.addRule("a", 1);
        unused.addRule("a", 2);
        // Two identical rules let the earlier one take every match, so compile reports false, yet
        // the compiler is still closed to new rules afterwards.
        assertFalse("the second rule can never win", unused.compile());
        try {
            unused.addRule("b", 3);
            fail("a rule after compile");
        } catch (RuntimeException expected) {
        }
    }
}
