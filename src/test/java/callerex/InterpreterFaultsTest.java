/*
 * Runs short scripts in a child JVM through ScriptRun, each built around one interpreter case. The
 * cases are parentheses in expressions, exit with and without a window, break and continue in
 * nested loops, switch with case labels at several nesting levels, text lines that begin with a
 * plus, and a colon line that is not a valid label.
 */
package callerex;

import static callerex.ScriptRun.lines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The interpreter faults that stopped script jobs, each on a script run in a child JVM. */
public class InterpreterFaultsTest {

	@Test
	public void parenthesesAsLastOperand() throws Exception {
		ScriptRun r = new ScriptRun().script(lines(
				"int a",
				"a = (2+3)*(4-1)",
				"print(a)",
				"a = 2*(3+4)",
				"print(a)",
				"a = (5)",
				"print(a)",
				"a = 1",
				"if((a+1)==2) print(\"yes\")",
				"if((a+1)==3) print(\"no\")"));
		assertEquals(r.err, 0, r.code);
		// (2+3)*(4-1) = 15, 2*(3+4) = 14 and (5) = 5, and with a = 1 only (a+1)==2 holds.
		assertEquals(lines("15", "14", "5", "yes"), r.printed());
	}

	@Test
	public void exitEndsScriptAndClosesWindow() throws Exception {
		ScriptRun r = new ScriptRun().script(lines("print(\"before\")", "exit", "print(\"after\")"));
		assertEquals(0, r.code);
		assertEquals(lines("before"), r.printed());

		r = new ScriptRun().script(lines("display(100,80)", "exit", "display(100,80)"));
		// With a window open, exit must still end the child with status 0, so the second display
		// never runs and ScriptRun's 60 s limit is not reached.
		assertEquals(r.err, 0, r.code);
	}

	@Test
	public void breakAndContinueInInnermostLoop() throws Exception {
		ScriptRun r = new ScriptRun().script(lines(
				"int k, i, n",
				"while(1==1) {",
				"k = k + 1",
				"if(k==5) break",
				"}",
				"print(\"k=\"+k)",
				"for(i=0,i<5,i=i+1) {",
				"if(i==2) continue",
				"print(\"i=\"+i)",
				"}",
				"while(n<4) {",
				"n = n + 1",
				"if(n==2) continue",
				"print(\"n=\"+n)",
				"}",
				"while(k<7) {",
				"k = k + 1",
				"for(i=0,i<9,i=i+1) {",
				"if(i==1) break",
				"}",
				"print(\"ki=\"+k+i)",
				"}"));
		assertEquals(r.err, 0, r.code);
		// The last loop runs twice, with k at 6 and then 7; its inner break leaves only the for,
		// with i at 1, and + joins the numbers as text into ki=61 and ki=71.
		assertEquals(lines("k=5", "i=0", "i=1", "i=3", "i=4", "n=1", "n=3", "n=4", "ki=61", "ki=71"), r.printed());
	}

	@Test
	public void switchGoesToMatchingCaseOfItsOwnLevel() throws Exception {
		ScriptRun r = new ScriptRun().script(lines(
				"int v",
				"str s",
				"v = 2",
				"switch(v) {",
				"case 1:",
				"print(\"one\")",
				"case 2:",
				"print(\"two\")",
				"case 3:",
				"print(\"three\")",
				"break",
				"case 4:",
				"print(\"four\")",
				"}",
				"s = \"b\"",
				"switch(s) {",
				"case a: print(\"A\")",
				"break",
				"case b: print(\"B\")",
				"break",
				"}",
				"switch(v+5) {",
				"case 1:",
				"print(\"none\")",
				"}",
				"switch(v) {",
				"case 1:",
				"if(v==1) {",
				"case 2:",
				"print(\"inner\")",
				"}",
				"case 2:",
				"print(\"outer\")",
				"}",
				"print(\"end\")"));
		assertEquals(r.err, 0, r.code);
		// v = 2 falls through from case 2 into case 3 until break, and v+5 = 7 matches nothing and
		// prints nothing. In the last switch the case 2 inside the if block is passed over for the
		// one at the switch's own level.
		assertEquals(lines("two", "three", "B", "outer", "end"), r.printed());
	}

	@Test
	public void textLineWithPlusAppends() throws Exception {
		ScriptRun r = new ScriptRun().script(lines("Hello", "+ world", "waittext(+ more)"));
		assertEquals(0, r.code);
		// A text line or waittext argument starting with + adds to the text before it, so each
		// output line shows all the text so far.
		assertEquals(lines("Hello", "Hello world", "Hello world more"), r.printed());
	}

	@Test
	public void colonLineWithSeveralWordsGivesLabelError() throws Exception {
		ScriptRun r = new ScriptRun().script(lines("Taro says: hello"));
		// The line is taken as a label containing a space, so the run stops with status 16 and
		// quotes the whole line, and the other message the test rules out does not appear.
		assertEquals(16, r.code);
		assertTrue(r.err, r.err.contains("ラベルに空白やTABの含まれる文字を使用できません[Taro says: hello]"));
		assertFalse(r.err.contains("を読み込めません"));
	}
}
