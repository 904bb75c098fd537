/*
 * Runs scripts through ScriptRun, which writes them into a temporary folder and starts the
 * interpreter in a child JVM. Each test then checks the child's exit status, its standard error
 * and the output that printed() returns after the first line. Each test covers one group of
 * console commands: encodings, variables and arithmetic, branching, loops, labels, chained
 * scripts, text output, standard input, random and abs, save and load, and debug tracing. Bad
 * scripts are checked by a nonzero exit status and a message on standard error.
 */
package callerex;

import static callerex.ScriptRun.lines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Test;

/** The interpreter's console jobs, each on a script run in a child JVM. */
public class ConsoleJobsTest {

	@Test
	public void runsScriptInGivenAndDefaultEncodingAndStopsOnUnbalancedBraces() throws Exception {
		ScriptRun r = new ScriptRun().script(lines("print(\"日本語 UTF\")"));
		assertEquals(0, r.code);
		assertEquals("日本語 UTF\n", r.printed());

		// With null for the encoding the child gets only the script name; the test expects it to
		// report CODE:EUC_JP and still print the Japanese text correctly.
		r = new ScriptRun().file("euc.txt", lines("print(\"日本語 EUC\")"), Charset.forName("EUC_JP"))
				.run("euc.txt", null, "");
		assertEquals(0, r.code);
		assertTrue(r.out.contains("CODE:EUC_JP"));
		assertEquals("日本語 EUC\n", r.printed());

		// The while block is never closed, so the script stops with status 8 and the brace message
		// instead of running.
		r = new ScriptRun().script(lines("int a", "while(a<3) {", "a = a + 1"));
		assertEquals(8, r.code);
		assertTrue(r.err, r.err.contains("スクリプトの｛｝の対応がとれていません"));
	}

	@Test
	public void variablesArraysAndArithmetic() throws Exception {
		ScriptRun r = new ScriptRun().script(lines(
				"int a, b[3], h",
				"str s",
				"a = 2 + 3 * 4 - 10 / 2 % 3",
				"b[1] = 0x1F",
				"b[2] = b[1] + a",
				"h = 7",
				"s = \"HP=\"+h",
				"print(a)",
				"print(b[2])",
				"print(s)"));
		assertEquals(0, r.code);
		// a is 2 + 12 - (10 / 2 % 3 = 5 % 3 = 2) = 12, so b[2] is 0x1F (31) + 12 = 43, and a
		// number added to a string gives HP=7.
		assertEquals(lines("12", "43", "HP=7"), r.printed());
	}

	@Test
	public void branching() throws Exception {
		ScriptRun r = new ScriptRun().script(lines(
				"int a",
				"str s",
				"a = 1",
				"s = \"abc\"",
				"if(a==1) {",
				"print(\"if-true\")",
				"} else {",
				"print(\"if-false\")",
				"}",
				"if(a!=1) {",
				"print(\"bad-ne\")",
				"} else {",
				"print(\"else-ok\")",
				"}",
				"if(a==1) print(\"one-line\")",
				"if(a<2 && a>0) print(\"and\")",
				"if(a>0 && a>5) print(\"bad-and\")",
				"if(a>5 || a==1) print(\"or\")",
				"if(!a==2) print(\"not\")",
				"if(a<=1) print(\"le\")",
				"if(a>=1) print(\"ge\")",
				"if(a<1) print(\"bad-lt\")",
				"if(a>1) print(\"bad-gt\")",
				"if(s==\"abc\") print(\"streq\")",
				"if(s!=\"abc\") print(\"bad-strne\")",
				"if(s==\"abc\" && a==1) print(\"str-and\")",
				"if(a==1) {",
				"print(\"last-block\")",
				"}"));
		// r.err is the assertion message, so a failure shows what the child wrote to standard
		// error.
		assertEquals(r.err, 0, r.code);
		assertFalse(r.err, r.err.contains("Exception"));
		// Only the lines whose conditions hold appear, in script order, and every bad- line must
		// stay out.
		assertEquals(lines("if-true", "else-ok", "one-line", "and", "or", "not", "le", "ge", "streq", "str-and", "last-block"),
				r.printed());
	}

	@Test
	public void whileAndForLoops() throws Exception {
		ScriptRun r = new ScriptRun().script(lines(
				"int i, n",
				"while(n<3) {",
				"n = n + 1",
				"}",
				"print(\"n=\"+n)",
				"for(i=0,i<3,i=i+1) print(\"i=\"+i)",
				"print(\"after=\"+i)"));
		assertEquals(0, r.code);
		// The for header separates its parts with commas, and i keeps its last value, 3, after the
		// loop.
		assertEquals(lines("n=3", "i=0", "i=1", "i=2", "after=3"), r.printed());
	}

	@Test
	public void gotoGosubReturnAndMissingLabel() throws Exception {
		ScriptRun r = new ScriptRun().script(lines(
				"gosub(sub)",
				"print(\"back\")",
				"goto(skip)",
				"print(\"skipped\")",
				"skip:",
				"print(\"after-skip\")",
				"goto(finish)",
				"sub:",
				"print(\"in-sub\")",
				"return",
				"finish:",
				"print(\"end\")"));
		assertEquals(0, r.code);
		// gosub runs the lines after sub: until return, then comes back to the next line;
		// goto(finish) jumps over the sub body, so in-sub prints once.
		assertEquals(lines("in-sub", "back", "after-skip", "end"), r.printed());

		// A goto to a label that does not exist stops the run with status 8 before the next line
		// and names the label on standard error.
		r = new ScriptRun().script(lines("goto(nowhere)", "print(\"ran on\")"));
		assertEquals(8, r.code);
		assertFalse(r.out.contains("ran on"));
		assertTrue(r.err, r.err.contains("nowhere"));
	}

	@Test
	public void goscriptKeepsVariables() throws Exception {
		ScriptRun r = new ScriptRun()
				.file("second.txt", lines("print(\"v=\"+v)", "v = v + 1", "goscript(third.txt, UTF-8)"),
						Charset.forName("EUC_JP"))
				.file("third.txt", lines("print(\"v=\"+v)"))
				.script(lines("int v", "v = 5", "goscript(second.txt)", "print(\"not here\")"));
		assertEquals(0, r.code);
		// second.txt is written in EUC_JP and called with no encoding, so the expected log line
		// shows EUC_JP; third.txt is called with UTF-8 given.
		assertTrue(r.out.contains("GetScript:./second.txt:CODE:EUC_JP"));
		assertTrue(r.out.contains("GetScript:./third.txt:CODE:UTF-8"));
		assertFalse(r.out.contains("not here"));
		// v keeps its value across both chained scripts, and the output must end with v=6, so
		// control never comes back to print not here.
		assertTrue(r.out, r.out.matches("(?s).*v=5\n.*v=6\n"));
	}

	@Test
	public void printTextAndWaittextWithoutWindow() throws Exception {
		ScriptRun r = new ScriptRun().script(lines(
				"print(\"p\")",
				"printf(\"q\")",
				"Plain line",
				"waittext(Waited)"));
		assertEquals(0, r.code);
		// With no window open, print, printf, a plain text line and waittext each write their text
		// to standard output as one line.
		assertEquals(lines("p", "q", "Plain line", "Waited"), r.printed());
	}

	@Test
	public void inputReadsStandardInput() throws Exception {
		ScriptRun r = new ScriptRun().file("script.txt", lines(
				"str s",
				"int n",
				"input(s)",
				"input(n)",
				"print(s)",
				"n = n + 1",
				"print(n)")).run("script.txt", "UTF-8", "hello there\n41\n");
		assertEquals(0, r.code);
		// Standard input is fed as UTF-8; the string input keeps the inner space, and the number
		// 41 becomes 42 after the addition.
		assertEquals(lines("hello there", "42"), r.printed());
	}

	@Test
	public void randomStaysInRangeAndAbs() throws Exception {
		ScriptRun r = new ScriptRun().script(lines(
				"int r, k, m, c[3]",
				"for(k=0,k<60,k=k+1) {",
				"random(r, 3)",
				"c[r] = 1",
				"}",
				"k = c[0] + c[1] + c[2]",
				"print(k)",
				"m = -7",
				"abs(m)",
				"print(m)"));
		assertEquals(r.err, 0, r.code);
		// The sum is 3 only if each of 0, 1 and 2 is drawn at least once in 60 draws, which fails
		// by chance with odds near 3 x (2/3)^60, about 8 in 10^11; abs changes m itself from -7 to
		// 7.
		assertEquals(lines("3", "7"), r.printed());
	}

	@Test
	public void saveThenLoadVariables() throws Exception {
		ScriptRun r = new ScriptRun().script(lines(
				"int a, b[3]",
				"str s",
				"a = 7",
				"b[0] = 1",
				"b[1] = 2",
				"b[2] = 3",
				"s = \"word\"",
				"save(data.txt, a, b, s)",
				"a = 0",
				"b[0] = 0",
				"b[1] = 0",
				"b[2] = 0",
				"s = \"x\"",
				"load(data.txt, a, b, s)",
				"print(a)",
				"print(b[0]+b[1]+b[2])",
				"print(s)"));
		assertEquals(0, r.code);
		// The saved file holds one variable per line, in the order given to save, with array
		// elements separated by tabs.
		assertEquals("7\n1\t2\t3\nword\n", Files.readString(r.dir.resolve("data.txt")));
		assertEquals(lines("7", "123", "word"), r.printed());
	}

	@Test
	public void debugTracesUntilNextDebugAndWaitsRun() throws Exception {
		ScriptRun r = new ScriptRun().script(lines(
				"int a",
				"debug()",
				"a = 1",
				"debug()",
				"a = 2",
				"wait(10)",
				"setwaittime(5)",
				"print(\"done\")"));
		assertEquals(0, r.code);
		// Between the two debug() calls each line that runs is traced, the second debug included;
		// after it nothing is traced, and wait and setwaittime print nothing.
		assertEquals(lines("CALLEREX Line:[set, a = 1]", "CALLEREX Line:[debug]", "done"), r.printed());
	}

	@Test
	public void undeclaredVariableStops() throws Exception {
		ScriptRun r = new ScriptRun().script(lines("int a", "a = b + 1", "print(\"ran on\")"));
		// Reading the undeclared b stops the run with status 8 and names b on standard error, so
		// the print after it never runs.
		assertEquals(8, r.code);
		assertFalse(r.out.contains("ran on"));
		assertTrue(r.err, r.err.contains("[b]という数値型の変数は存在しません"));
	}
}
