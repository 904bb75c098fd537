/*
 * Interprets a line-oriented script language by compiling a script file into two parallel vectors
 * and then stepping through them on its own thread. getScript resets the per-script state and
 * feeds each trimmed line to setScriptOneLine, which appends an opcode to scriptCode and its
 * keyword plus arguments to scriptParams at the same index. After parsing, getScript wraps
 * single-statement if/else/while/for bodies in begin/end entries, records label positions, and
 * links each begin to its end through extra params. run then calls oneLineExec until scriptPointer
 * passes the last entry. Statements use Calc and judge over the shared varIntMap/varStrMap, and
 * delegate screen and sound work to dmng and sound. getScript must be called before start, and
 * Error with code 8 ends the whole process.
 */
package callerex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * CALLEREX SCRIPT INTERPRETER
 */
public class JongScripter extends Thread {

    //定数テーブル//////
    //論理演算定数
    public static final int LGK_and = 1;//論理積
    public static final int LGK_or = 2;//論理和
    //データ型
    public static final int TYPE_int = 100;//整数型
    /**
     * Type codes are the values stored in typeMap; VarResist switches on them to decide whether a
     * declared name goes into varIntMap or varStrMap.
     */
    public static final int TYPE_str = 200;//文字列型
    //基本コマンド共通用バイトコード
    public static final int CMD_if = 1001;
    public static final int CMD_else = 1002;
    public static final int CMD_while = 1003;
    public static final int CMD_for = 1004;
    public static final int CMD_goto = 1005;
    public static final int CMD_gosub = 1006;
    public static final int CMD_goScript = 1007;
    public static final int CMD_return = 1008;
    public static final int CMD_begin = 1009;
    public static final int CMD_end = 1010;
    public static final int CMD_set = 1011;
    public static final int CMD_exit = 1012;
    public static final int CMD_input = 1013;
    public static final int CMD_switch = 1014;
    public static final int CMD_case = 1015;
    public static final int CMD_label = 1016;
    public static final int CMD_break = 1017;
    public static final int CMD_continue = 1018;
    public static final int CMD_text = 1019;
    public static final int CMD_WaitText = 1020;
    public static final int CMD_print = 1021;
    //ディスプレイ共通用バイトコード
    public static final int CMD_setCellNumber = 2001;
    public static final int CMD_setCellImage = 2002;
    public static final int CMD_setCellPosition = 2003;
    public static final int CMD_setCellSize = 2004;
    public static final int CMD_setCellTransColor = 2005;
    public static final int CMD_setCellFlag = 2006;
    public static final int CMD_setCellCanvas = 2007;
    public static final int CMD_setCellTextParam = 2008;
    public static final int CMD_setCellText = 2009;
    public static final int CMD_setShiftView = 2010;
    public static final int CMD_setShiftHide = 2011;
    public static final int CMD_viewDisplay = 2012;
    public static final int CMD_transitionDisplay = 2013;
    public static final int CMD_setDisplaySize = 2014;
    public static final int CMD_wait = 2015;
    public static final int CMD_setFontColor = 2016;
    public static final int CMD_setFont = 2017;
    public static final int CMD_setTextArea = 2018;
    public static final int CMD_setTextInterval = 2019;
    public static final int CMD_select = 2020;
    public static final int CMD_setSelectArea = 2021;
    public static final int CMD_setSelectColor = 2022;
    public static final int CMD_midiPlay = 2023;
    public static final int CMD_midiLoad = 2024;
    public static final int CMD_midiStop = 2025;
    public static final int CMD_audioPlay = 2026;
    public static final int CMD_audioLoop = 2027;
    public static final int CMD_audioStop = 2028;
    public static final int CMD_clipLoop = 2029;
    public static final int CMD_clipStop = 2030;
    public static final int CMD_setWaitTime = 2031;
    public static final int CMD_cellClick = 2032;
    public static final int CMD_debug = 2033;
    public static final int CMD_display = 2034;
    public static final int CMD_save = 2035;
    public static final int CMD_load = 2036;
    public static final int CMD_random = 2037;
    public static final int CMD_abs = 2038;

    //スクリプト情報格納変数////
    Vector<Vector<String>> scriptParams;//スクリプトに含まれる命令のパラメータ
    /**
     * Each entry is a one-element array holding an opcode, often the very array stored in basicMap
     * or cmdMap; the entry is only read. The entry at the same index of scriptParams holds the
     * keyword and the comma-split arguments of that statement.
     */
    Vector<int[]> scriptCode;//スクリプトに含まれる命令のバイトコード
    /**
     * Index of the statement oneLineExec will run next; run stops once it reaches
     * scriptCode.size(), which is how exit and reaching the last line both end the script.
     */
    int scriptPointer;//実行中バイトコード
    /**
     * Declaration keywords (int, integer, str, string) mapped to TYPE codes; a line starting with
     * one of these registers variables at parse time instead of producing a statement.
     */
    HashMap<String, int[]> typeMap;//型マップ
    /**
     * Lowercase keywords mapped to core opcodes; it is also used in reverse at run time, when an
     * end entry looks up the header keyword stored in its params to decide whether to loop.
     */
    HashMap<String, int[]> basicMap;//基本命令マップ
    HashMap<String, int[]> cmdMap;//登録命令マップ
    /**
     * Label name mapped to the index of its label entry; goto and gosub jump to that entry, which
     * then runs as a no-op and advances.
     */
    HashMap<String, int[]> labelMap;//ラベルマップ
    /**
     * Values are int[] (String[] in varStrMap): a scalar is a one-element array and a declared
     * array has its declared length, so "x" and "x[0]" read the same cell of a scalar.
     */
    HashMap<String, Object> varIntMap;//変数マップ整数用
    HashMap<String, Object> varStrMap;//変数マップ文字列用
    /**
     * Used by getScript while linking braces: holds indices of begin entries whose end has not
     * been seen yet.
     */
    Stack<int[]> parStack;//処理途中命令スタック(時次でBEGIN命令などが解決する)
    /**
     * gosub pushes its own statement index here; return pops it and resumes one statement later,
     * so nested calls unwind in reverse order.
     */
    Stack<int[]> subroutineStack;//サブルーチンスタック
    ///////////////////////////
    int th_wtime;//待ち時間
    /**
     * Toggled by the debug command; while nonzero, run prints each statement's params before
     * executing it.
     */
    int debug;//デバッグフラグ
    /**
     * Console-mode text buffer used by drawText when no display exists; a leading '+' on new text
     * appends to it, otherwise it is replaced.
     */
    String Text;//文字変数
    /**
     * Shared standard-input reader for the input statement; it is created once per interpreter so
     * buffered input carries over between input statements.
     */
    BufferedReader bread = new BufferedReader(new InputStreamReader(System.in));//標準入力
    //スクリプトエラー用/////
    String now_Line;
    //ディスプレイ制御//////
    callerexDisplayManagement dmng;
    /**
     * sound is created in the constructor and used by the audio and MIDI commands and by shutdown
     * in Error and run; dmng above stays null until a display statement runs, and most screen
     * commands stop with Error while it is null.
     */
    callerexSound sound;
    //コンストラクタ///////
    public JongScripter() {
        // Names the thread; the script itself is loaded later by getScript, so a new interpreter
        // has empty program state but ready keyword maps and variable maps.
        super("CALLEREX");
        varIntMap = new HashMap();//変数マップ
        varStrMap = new HashMap();//変数マップ
        // The keyword maps must exist before any parsing, since setScriptOneLine, checkLabelName
        // and checkVariableName all consult them.
        initBasicCode();
        initCommandCode();
        th_wtime = 0;
        debug = 0;
        Text = "";
        sound = new callerexSound();
    }

    //コマンドマップを作成する
    private void initBasicCode() {
        // Two spellings map to each type; lookups use the lowercased first word, so "INT" and
        // "Integer" also declare variables.
        typeMap = new HashMap();//型マップ
        typeMap.put("int", getIntArray(TYPE_int));
        typeMap.put("integer", getIntArray(TYPE_int));
        typeMap.put("str", getIntArray(TYPE_str));
        typeMap.put("string", getIntArray(TYPE_str));
        // Keys are lowercase because setScriptOneLine lowercases the keyword before looking it up;
        // printf is an alias that yields the same print opcode.
        basicMap = new HashMap();//基本命令マップ
        basicMap.put("if", getIntArray(CMD_if));
        basicMap.put("else", getIntArray(CMD_else));
        basicMap.put("while", getIntArray(CMD_while));
        basicMap.put("for", getIntArray(CMD_for));
        basicMap.put("goto", getIntArray(CMD_goto));
        basicMap.put("gosub", getIntArray(CMD_gosub));
        basicMap.put("goscript", getIntArray(CMD_goScript));
        basicMap.put("return", getIntArray(CMD_return));
        basicMap.put("begin", getIntArray(CMD_begin));
        basicMap.put("end", getIntArray(CMD_end));
        basicMap.put("set", getIntArray(CMD_set));
        basicMap.put("exit", getIntArray(CMD_exit));
        basicMap.put("input", getIntArray(CMD_input));
        basicMap.put("switch", getIntArray(CMD_switch));
        basicMap.put("case", getIntArray(CMD_case));
        basicMap.put("label", getIntArray(CMD_label));
        basicMap.put("break", getIntArray(CMD_break));
        basicMap.put("continue", getIntArray(CMD_continue));
        basicMap.put("text", getIntArray(CMD_text));
        basicMap.put("waittext", getIntArray(CMD_WaitText));
        basicMap.put("print", getIntArray(CMD_print));
        basicMap.put("printf", getIntArray(CMD_print));
    }

    /**
     * Several names share one code (showimage and viewdisplay, setfont and settextfont, sound* and
     * audio*), so oneLineExec handles each alias through the same case.
     */
    private void initCommandCode() {
        cmdMap = new HashMap();//登録命令マップ
        cmdMap.put("setcellnumber", getIntArray(CMD_setCellNumber));
        cmdMap.put("setcellimage", getIntArray(CMD_setCellImage));
        cmdMap.put("setcellposition", getIntArray(CMD_setCellPosition));
        cmdMap.put("setcellsize", getIntArray(CMD_setCellSize));
        cmdMap.put("setcelltranscolor", getIntArray(CMD_setCellTransColor));
        cmdMap.put("setcellflag", getIntArray(CMD_setCellFlag));
        cmdMap.put("setcellcanvas", getIntArray(CMD_setCellCanvas));
        cmdMap.put("setcelltextparam", getIntArray(CMD_setCellTextParam));
        cmdMap.put("setcelltext", getIntArray(CMD_setCellText));
        cmdMap.put("setshiftview", getIntArray(CMD_setShiftView));
        cmdMap.put("setshifthide", getIntArray(CMD_setShiftHide));
        cmdMap.put("viewdisplay", getIntArray(CMD_viewDisplay));
        cmdMap.put("transitiondisplay", getIntArray(CMD_transitionDisplay));
        cmdMap.put("showimage", getIntArray(CMD_viewDisplay));
        cmdMap.put("setdisplaysize", getIntArray(CMD_setDisplaySize));
        cmdMap.put("wait", getIntArray(CMD_wait));
        cmdMap.put("setfontcolor", getIntArray(CMD_setFontColor));
        cmdMap.put("settextfont", getIntArray(CMD_setFont));
        cmdMap.put("setfont", getIntArray(CMD_setFont));
        cmdMap.put("settextarea", getIntArray(CMD_setTextArea));
        cmdMap.put("settextinterval", getIntArray(CMD_setTextInterval));
        cmdMap.put("select", getIntArray(CMD_select));
        cmdMap.put("setselectarea", getIntArray(CMD_setSelectArea));
        cmdMap.put("setselectcolor", getIntArray(CMD_setSelectColor));
        cmdMap.put("midiload", getIntArray(CMD_midiLoad));
        cmdMap.put("midiplay", getIntArray(CMD_midiPlay));
        cmdMap.put("midistop", getIntArray(CMD_midiStop));
        cmdMap.put("audioloop", getIntArray(CMD_audioLoop));
        cmdMap.put("audioplay", getIntArray(CMD_audioPlay));
        cmdMap.put("audiostop", getIntArray(CMD_audioStop));
        cmdMap.put("soundloop", getIntArray(CMD_audioLoop));
        cmdMap.put("soundplay", getIntArray(CMD_audioPlay));
        cmdMap.put("soundstop", getIntArray(CMD_audioStop));
        cmdMap.put("cliploop", getIntArray(CMD_clipLoop));
        cmdMap.put("clipstop", getIntArray(CMD_clipStop));
        cmdMap.put("setwaittime", getIntArray(CMD_setWaitTime));
        cmdMap.put("cellclick", getIntArray(CMD_cellClick));
        cmdMap.put("debug", getIntArray(CMD_debug));
        cmdMap.put("display", getIntArray(CMD_display));
        cmdMap.put("save", getIntArray(CMD_save));
        cmdMap.put("load", getIntArray(CMD_load));
        cmdMap.put("random", getIntArray(CMD_random));
        cmdMap.put("abs", getIntArray(CMD_abs));
    }

    /**
     * スクリプトファイルを読み込み命令セットをセットする
     *
     * @param scriptFile スクリプトファイル名
     * @param code 文字コード
     */
    public void getScript(String scriptFile, String code) {
        // Resets program, labels and both stacks, so a goscript that calls this while running
        // replaces the program entirely; varIntMap and varStrMap are not reset and carry values
        // over to the new script.
        scriptParams = new Vector();//スクリプトに含まれる命令のパラメータ
        scriptCode = new Vector();//スクリプトに含まれる命令のバイトコード
        scriptPointer = 0;//実行中バイトコード
        labelMap = new HashMap();//ラベルマップ
        parStack = new Stack();//処理途中命令スタック(時次でBEGIN命令などが解決する)
        subroutineStack = new Stack();//サブルーチンスタック
        try {
            // The file is opened relative to the working directory; code is the charset name for
            // the reader, and an unknown charset fails like a missing file.
            FileInputStream in = new FileInputStream("./" + scriptFile);
            System.out.println("CALLEREX GetScript:./" + scriptFile + ":CODE:" + code);
            InputStreamReader insr = new InputStreamReader(in, code);
            BufferedReader br = new BufferedReader(insr);
            String str;
            // Blank lines are skipped here; one nonblank line can still yield several entries
            // because setScriptOneLine recurses on text left after labels, braces, else and basic
            // commands.
            while ((str = br.readLine()) != null) {
                str = str.trim();
                if (str.length() == 0) {
                    continue;
                }
                setScriptOneLine(str);
            }
            insr.close();
            in.close();
        } catch (Exception e) {
            Error(8, "スクリプトファイル[" + scriptFile + "]を読み込めません");
        }
        //スクリプト読み込み直後の補正を行う
        for (int i = 0; i < scriptCode.size(); i++) {
            int code2 = scriptCode.get(i)[0];
            switch (code2) {
                case CMD_if:
                case CMD_else:
                case CMD_while:
                case CMD_for:
                    // A header on the last entry has nothing to wrap and is left alone.
                    if (i + 1 == scriptCode.size()) {
                        continue;
                    }
                    int next_code = scriptCode.get(i + 1)[0];
                    if (next_code == CMD_begin) {
                        continue;
                    }
                    // end is inserted at i+2 before begin goes in at i+1; doing it the other way
                    // would shift the wrapped entry to i+2 and put end in front of it instead of
                    // after it.
                    scriptCode.add(i + 2, getIntArray(CMD_end));
                    Vector end = new Vector();
                    end.add("end");
                    scriptParams.add(i + 2, end);
                    scriptCode.add(i + 1, getIntArray(CMD_begin));
                    Vector begin = new Vector();
                    begin.add("begin");
                    scriptParams.add(i + 1, begin);
                    break;
            }
        }
        //全ての登録ラベルをスキャンする
        for (int i = 0; i < scriptCode.size(); i++) {
            int code2 = scriptCode.get(i)[0];
            if (code2 == CMD_label) {
                String labelName = scriptParams.get(i).get(1);
                if (labelName.length() > 0) {
                    if (labelMap.containsKey(labelName)) {
                        Error(8, "ラベル[" + labelName + "]が重複しています。");
                    }
                    // Stores the index of the label entry itself, not of the statement after it.
                    labelMap.put(labelName, getIntArray(i));//ラベルの命令位置を登録する
                }
            }
        }
        //IF文系コマンドの｛に対応する}を解決し、追加パラメータとして登録する。
        parStack.clear();
        //BEGINに対し対応するENDが見つかるまで処理対象の上位命令を検索し複製する
        for (int i = 0; i < scriptCode.size(); i++) {
            // Links braces with parStack: each begin is pushed and each end pops the nearest open
            // begin. The begin gets the end index and the header keyword appended; the end gets
            // the begin index, the header keyword, and for while its condition or for for its
            // condition and step. Example: [0 while(i<3), 1 begin, 2 set, 3 end] yields begin
            // params [begin, 3, while] and end params [end, 1, while, i<3].
            int code2 = scriptCode.get(i)[0];
            if (code2 == CMD_begin) {
                parStack.push(getIntArray(i));
            } else if (code2 == CMD_end) {
                if (parStack.size() == 0) {
                    Error(8, "スクリプトの｛｝の対応がとれていません、｝が多いようです");
                }
                int pb = parStack.pop()[0];//END直近のBEGINの位置を取得する(BEGINからENDの命令領域になる)
                int pe = i;
                int ph = pb - 1;//ヘッダー位置
                // A block whose begin is the very first entry has no preceding statement to act as
                // its header, so it is rejected.
                if (ph < 0) {
                    Error(8, "｛｝の記述位置が不正です");
                }
                //機能:上位命令を複製して追加する
                Vector par_begin = scriptParams.get(pb);
                // Indices are stored as strings because params are string vectors; oneLineExec and
                // getBlockEnd parse them back with Integer.parseInt.
                par_begin.add(Integer.toString(pe));
                Vector par_end = scriptParams.get(pe);
                par_end.add(Integer.toString(pb));
                Vector par_head = scriptParams.get(ph);
                int head_code = scriptCode.get(ph)[0];
                par_begin.add(par_head.get(0));
                par_end.add(par_head.get(0));
                // Only loops copy extra header params to the end, because only their end re-tests:
                // getParams gives for(init, cond, step) as [for, init, cond, step], so the end
                // receives cond and step.
                if (head_code == CMD_while) {
                    if (par_head.size() < 2) {
                        Error(8, "WHILE文の構文に誤りがあります。");
                    }
                    par_end.add(par_head.get(1));
                } else if (head_code == CMD_for) {
                    if (par_head.size() < 4) {
                        Error(8, "FOR文の構文に誤りがあります。");
                    }
                    par_end.add(par_head.get(2));
                    par_end.add(par_head.get(3));
                }
            }
        }
        // scriptPointer is pointed at the unmatched begin before Error so the message includes
        // that entry's params, since Error prints the current entry only when the pointer is
        // nonzero.
        if (parStack.size() > 0) {//if文系命令のSTACKに残りがある場合
            scriptPointer = parStack.pop()[0];
            Error(8, "スクリプトの｛｝の対応がとれていません。}が不足です");
        }
    }

    /**
     * スクリプトを1行単位で解析する
     *
     * @param str
     */
    private void setScriptOneLine(String str) {
        // Classifies one statement and appends entries in this order of checks: comments and
        // semicolons, label or case before a colon, braces, declarations and else, name(args)
        // forms, bare keywords, assignments to already-declared variables, and finally plain text.
        // Most branches recurse on what follows, so "} else {" becomes end, else, begin.
        int flag = 0;
        String pars;
        str = str.trim();//前空白の削除
        now_Line = str;
        if (str.length() == 0) {
            return;
        }
        // Quotes are not tracked, so a // inside a quoted string also cuts the line at that point.
        if ((flag = str.indexOf("//")) >= 0) {
            str = str.substring(0, flag).trim();
            if (str.length() == 0) {
                return;
            }
        }
        // Everything after the first semicolon is dropped, not parsed as a further statement.
        if ((flag = str.indexOf(";")) >= 0) {
            str = str.substring(0, flag).trim();
            if (str.length() == 0) {
                return;
            }
        }
        //処理系判断開始
        //!!! LABELとCASEを登録する
        if ((flag = str.indexOf(':')) > 0) {
            String sub_str = str.substring(0, flag);
            sub_str = sub_str.trim();
            int ii = sub_str.indexOf(' ');
            if (ii < 0) {
                ii = sub_str.indexOf('\t');
            }
            // No whitespace before the colon means the whole prefix is a label name; labels keep
            // their case, while keywords are lowercased, so label lookups are case-sensitive.
            if (ii <= 0) {
                sub_str = str.substring(0, flag).trim();
                checkLabelName(sub_str);
                scriptCode.add(basicMap.get("label"));
                scriptParams.add(getParams("label," + sub_str));
                sub_str = str.substring(flag + 1).trim();
                if (sub_str.length() > 0) {
                    setScriptOneLine(sub_str);
                }
                return;
            }
            String sub_str2 = sub_str.substring(0, ii).toLowerCase();
            // "case 2: text a" yields [case, 2] and then parses "text a"; the case value is
            // everything between the keyword and the colon.
            if (basicMap.containsKey(sub_str2) && basicMap.get(sub_str2)[0] == CMD_case) {
                pars = sub_str.substring(ii).trim();
                scriptCode.add(basicMap.get(sub_str2));
                scriptParams.add(getParams(sub_str2 + "," + pars));
                String sub_str3 = str.substring(flag + 1).trim();
                if (sub_str3.length() > 0) {
                    setScriptOneLine(sub_str3);
                }
                return;
            }
            // A colon after a multi-word prefix that is not a case is rejected; code 16 goes
            // through Error's default branch, which also exits.
            Error(16, "ラベルに空白やTABの含まれる文字を使用できません[" + str + "]");
        }
        // A leading brace becomes its own begin (or end below) entry, and the rest of the line is
        // parsed separately, so "{ text hi" and "} else" both work.
        if (str.charAt(0) == '{') {
            scriptCode.add(basicMap.get("begin"));
            Vector ves = new Vector();
            ves.add("begin");
            scriptParams.add(ves);
            String sub_str = str.substring(1).trim();
            if (sub_str.length() > 0) {
                setScriptOneLine(sub_str);
            }
            return;
        }
        if (str.charAt(0) == '}') {
            scriptCode.add(basicMap.get("end"));
            Vector ves = new Vector();
            ves.add("end");
            scriptParams.add(ves);
            String sub_str = str.substring(1).trim();
            if (sub_str.length() > 0) {
                setScriptOneLine(sub_str);
            }
            return;
        }
        if ((flag = str.indexOf(' ')) < 0) {
            flag = str.indexOf('\t');
        }
        int bflag = str.indexOf('(');
        // The first word is taken only when whitespace comes before any '(', so "int a, b[3]" is a
        // declaration while "if (x>0)" falls through to the parenthesis branch.
        if (flag > 0 && (bflag < 0 || flag < bflag)) {
            String val_key = str.substring(0, flag).trim().toLowerCase();
            if (typeMap.containsKey(val_key)) {
                // Declarations take effect during parsing, not at run time, so they apply
                // regardless of control flow; an assignment written above its variable's
                // declaration line is not recognized and becomes text.
                VarResist(str.substring(flag).trim(), typeMap.get(val_key)[0]);
                return;
            }
            if (basicMap.containsKey(val_key)) {
                int[] code = basicMap.get(val_key);
                if (code[0] == CMD_else) {
                    scriptCode.add(code);
                    scriptParams.add(getParams(val_key));
                    String sub_str = str.substring(flag).trim();
                    if (sub_str.length() > 0) {
                        setScriptOneLine(sub_str);
                    }
                    return;
                }
            }
        }
        // The name before '(' selects the command and the matching ')' is found with nesting; the
        // argument text is split only on commas, so f(a, g(b,c)) yields the four params f, a, g(b
        // and c).
        if ((flag = str.indexOf('(')) > 0) {
            String par;
            String key = str.substring(0, flag).trim().toLowerCase();
            int j = ParenthesesIndexOf(str, flag, '(', ')');
            par = str.substring(flag + 1, j);
            if (basicMap.containsKey(key)) {
                scriptCode.add(basicMap.get(key));
                scriptParams.add(getParams(key + "," + par));
                // For basic commands the text after ')' is parsed as a further statement, which is
                // how "if(x>0) text hi" puts the body on the same line.
                if (j > 0 && j < str.length()) {
                    str = str.substring(j + 1).trim();
                    if (str.length() > 0) {
                        setScriptOneLine(str);
                    }
                }
                return;
            }
            // Registered commands drop any text after ')'; a name found in neither map falls
            // through to the assignment and text checks.
            if (cmdMap.containsKey(key)) {
                scriptCode.add(cmdMap.get(key));
                scriptParams.add(getParams(key + "," + par));
                return;
            }
        } else {
            // Handles keywords without arguments such as else, exit, return, break and continue; a
            // following '{' is split off so "exit{" would still give the exit entry and then a
            // begin.
            int p = str.indexOf('{');//{が続く場合はその手前までを命令名とし、{以降は別の行として解析する
            if (p < 0) {
                p = str.length();
            }
            String key = str.substring(0, p).trim().toLowerCase();
            if (basicMap.containsKey(key)) {
                scriptCode.add(basicMap.get(key));
                scriptParams.add(getParams(key));
                if (p > 0 && p < str.length()) {
                    str = str.substring(p).trim();
                    if (str.length() > 0) {
                        setScriptOneLine(str);
                    }
                }
                return;
            }
        }
        //変数代入文判断
        if (isSubstitution(str)) {
            scriptCode.add(basicMap.get("set"));
            Vector ves = new Vector();
            ves.add("set");
            ves.add(str);
            scriptParams.add(ves);
            return;
        }
        //上記以外の文字列全て文字列表示命令
        scriptCode.add(basicMap.get("text"));
        Vector ves = new Vector();
        ves.add("text");
        ves.add(str);
        scriptParams.add(ves);
    }

    private void checkLabelName(String label) {
        // Rejects reserved words and punctuation from the limit string; keyword maps hold
        // lowercase keys, so only a lowercase spelling of a keyword is refused, and the first
        // violation ends the process.
        String limit = "!\"#$%&'()*+,-./:;<=>?[\\]^`{|}~";
        label = label.trim();
        if (labelMap.containsKey(label)) {
            Error(8, "ラベル[" + label + "]は重複しています。");
        }
        if (basicMap.containsKey(label)) {
            Error(8, "ラベル[" + label + "]は予約語であり登録できません。");
        }
        if (cmdMap.containsKey(label)) {
            Error(8, "ラベル[" + label + "]は予約語であり登録できません。");
        }
        if (typeMap.containsKey(label)) {
            Error(8, "ラベル[" + label + "]は予約語であり登録できません。");
        }
        for (int i = 0; i < label.length(); i++) {
            if (limit.indexOf(label.charAt(i)) > -1) {
                Error(8, "ラベルに使用してはならない文字が使用されています。[" + label + "]");
            }
        }
    }

    /**
     * 変数名に対しチェックを実施する
     *
     * @param str
     */
    private void checkVariableName(String str) {
        // Both variable maps are checked, so an int and a str variable cannot share a name; names
        // are also refused when they collide with any keyword, start with a digit or contain
        // punctuation.
        String limit = "!\"#$%&'()*+,-./:;<=>?[\\]^`{|}~";
        str = str.trim();
        if (varIntMap.containsKey(str)) {
            Error(8, "変数名[" + str + "]は重複しています。");
        }
        if (varStrMap.containsKey(str)) {
            Error(8, "変数名[" + str + "]は重複しています。");
        }
        if (basicMap.containsKey(str)) {
            Error(8, "変数名[" + str + "]は予約語であり登録できません。");
        }
        if (cmdMap.containsKey(str)) {
            Error(8, "変数名[" + str + "]は予約語であり登録できません。");
        }
        if (typeMap.containsKey(str)) {
            Error(8, "変数名[" + str + "]は予約語であり登録できません。");
        }
        char ch = str.charAt(0);
        if ('0' <= ch && ch <= '9') {
            Error(8, "変数名の先頭に半角数字が使用されています。[" + str + "]");
        }
        for (int i = 0; i < str.length(); i++) {
            if (limit.indexOf(str.charAt(i)) > -1) {
                Error(8, "変数名に使用してはならない文字が使用されています。[" + str + "]");
            }
        }
    }

    /**
     * 代入文ならtrueを返す判断は変数名で決定する
     *
     * @param str
     * @return
     */
    private boolean isSubstitution(String str) {
        String key;
        // Decides by the name before '=' or before '[' if that comes first: "a[i] = 3" checks "a".
        // Only names already declared at parse time qualify.
        int flag = str.indexOf('=');
        int flag2;
        if (flag > 0) {
            if ((flag2 = str.indexOf('[')) > 0) {
                if (flag2 < flag) {
                    flag = flag2;
                }
            }
            key = str.substring(0, flag).trim();
            if (varIntMap.containsKey(key)) {
                return true;
            }
            if (varStrMap.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 変数を登録する
     *
     * @param v_str
     * @param type
     */
    private void VarResist(String v_str, int type) {
        String key;
        int length;
        // "int a, b[3]" gives pars [a, b[3]]: a becomes a one-element array and b an array of
        // Calc("3") = 3 elements. A length of 0 also yields a scalar, and int cells start at 0
        // while String cells start as null.
        Vector<String> pars = getParams(v_str);
        for (int i = 0; i < pars.size(); i++) {
            String valuables = pars.get(i);
            key = valuables;
            length = 0;
            if (valuables.indexOf('[') > 0) {
                int top = valuables.indexOf('[');
                key = valuables.substring(0, top).trim();
                int k = ParenthesesIndexOf(valuables, top, '[', ']');
                // The length is evaluated while parsing, so a variable used here contributes its
                // parse-time value (0 for ints, since no statement has run yet).
                length = Calc(valuables.substring(top + 1, k));
            }
            checkVariableName(key);//文法的に変数を確定する
            // Only the first bracket is used for the size, so a second dimension in a declaration
            // has no effect on the allocated array.
            switch (type) {
                case TYPE_int:
                    switch (length) {
                        case 0:
                            int[] val_int = new int[1];
                            varIntMap.put(key, val_int);
                            break;
                        default:
                            int[] array_int = new int[length];
                            varIntMap.put(key, array_int);
                            break;
                    }
                    break;
                case TYPE_str:
                    switch (length) {
                        case 0:
                            String[] val_str = new String[1];
                            varStrMap.put(key, val_str);
                            break;
                        default:
                            String[] array_str = new String[length];
                            varStrMap.put(key, array_str);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * 領域指定演算子がある場合は、その内容を解析し返す
     *
     * @param p
     * @return
     */
    public Vector<String> getArrayMatrixParams(String p) {
        // Splits "b[i][2]" into [b, i, 2]: element 0 is the trimmed name and each bracket's
        // content follows, with nested brackets kept intact by ParenthesesIndexOf. Callers read at
        // most element 1, the first index.
        Vector par = new Vector();
        int flag = p.indexOf('[');
        if (flag < 0) {
            par.add(p.trim());
            return par;
        }
        par.add(p.substring(0, flag).trim());
        // indexOf returns -1 once no further '[' follows the last ']', which ends the loop.
        while (flag > 0) {
            int i = ParenthesesIndexOf(p, flag, '[', ']');
            if (i == -1) {
                Error(8, "[]の対応がとれていません[" + p + "]");
            }
            par.add(p.substring(flag + 1, i));
            flag = p.indexOf('[', i);
        }
        return par;
    }

    /**
     * パラメータ,でばらすだけ
     *
     * @param str
     * @return
     */
    private Vector<String> getParams(String str) {
        Vector pars = new Vector();
        // StringTokenizer skips empty tokens, so "a,,b" gives [a, b] and later arguments shift
        // position; a trailing comma adds nothing.
        StringTokenizer st = new StringTokenizer(str, ",", false);
        while (st.countTokens() > 0) {
            pars.add(st.nextToken().trim());//文字列をトリムし格納する
        }
        return pars;
    }

    /**
     * 文字列(str)を区切り文字(div)で割り、値をベクターにして返す
     *
     * @param str
     * @param div
     * @return
     */
    private Vector<String> stringToVector(String str, String div) {
        // Unlike getParams, empty fields are kept and nothing is trimmed: "1\t\t3" split on a tab
        // gives ["1", "", "3"], which keeps field positions aligned for loadVariable.
        Vector vec = new Vector();
        int length = div.length();
        int i = 0;
        int j;
        while ((j = str.indexOf(div, i)) >= 0) {
            vec.add(str.substring(i, j));
            i = j + length;
        }
        vec.add(str.substring(i));
        return vec;
    }

    /**
     * スクリプトの内容を表示する
     */
    public void outScriptState() {
        System.err.println("----------------------------");
        System.err.println("----- JONG Script State-----");
        System.err.println("----------------------------");
        System.err.println("★基本型★");
        Object[] objs = typeMap.keySet().toArray();
        for (int i = 0; i < objs.length; i++) {
            System.err.print("KEY:" + objs[i]);
            System.err.println(" CODE:" + typeMap.get(objs[i])[0]);
        }
        System.err.println();
        System.err.println("★基本コマンド★");
        objs = basicMap.keySet().toArray();
        for (int i = 0; i < objs.length; i++) {
            System.err.print("KEY:" + objs[i]);
            System.err.println(" CODE:" + basicMap.get(objs[i])[0]);
        }
        System.err.println();
        System.err.println("★登録コマンド★");
        objs = cmdMap.keySet().toArray();
        for (int i = 0; i < objs.length; i++) {
            System.err.print("KEY:" + objs[i]);
            System.err.println(" CODE:" + cmdMap.get(objs[i])[0]);
        }
        System.err.println();
        System.err.println("★ラベル★");
        objs = labelMap.keySet().toArray();
        for (int i = 0; i < objs.length; i++) {
            System.err.print("KEY:" + objs[i]);
            System.err.println(" CODE:" + labelMap.get(objs[i])[0]);
        }
        System.err.println();
        System.err.println("★スクリプト★");
        for (int i = 0; i < scriptCode.size(); i++) {
            int[] code = scriptCode.get(i);
            Vector pars = scriptParams.get(i);
            // Prefixing zeros and keeping the last digits pads the listing: index 7 becomes "0007"
            // and then "007", opcode 1001 stays "1001".
            String c = "0000" + code[0];
            String in = "000" + i;
            System.err.print(in.substring(in.length() - 3));
            System.err.print(" Cmd:" + c.substring(c.length() - 4));
            System.err.println(" Param[" + pars.size() + "]" + pars.toString());
        }
    }

    /**
     * VALUABLESを変更する
     *
     * @param exp
     */
    private void setVariable(String exp) {
        // Splits at the first '=' only, so "s = a=b" assigns the text "a=b"; key keeps trailing
        // spaces, which isIntVar and getArrayMatrixParams trim away. A key that is neither an int
        // nor a str variable is ignored.
        int index = exp.indexOf('=');
        String key = exp.substring(0, index);
        String value = exp.substring(index + 1).trim();
        if (isIntVar(key)) {
            setVarIntValue(key, Calc(value));
        } else if (isStrVar(key)) {
            setVarStrValue(key, getStrValue(value));
        }
    }

    //INT型変数からの値問い合わせ
    private int getIntValue(String str) {
        // Variable names are tried first, then numeric literals via strToInt; because strToInt
        // also returns 0 for text it cannot parse, a zero result is accepted only when the text
        // starts with '0'. Example: "12abc" fails to parse, gives 0, does not start with '0', and
        // stops with Error.
        str = str.trim();
        if (isIntVar(str)) {
            return getVarIntValue(str);
        }
        int flag = strToInt(str);
        if (flag != 0) {
            return flag;
        }
        // Reaching here with a nonzero-looking or non-numeric term means it is neither a variable
        // nor a literal, which ends the process.
        if (str.charAt(0) != '0') {
            Error(8, "[" + str + "]という数値型の変数は存在しません");
        }
        return 0;
    }
    //STR型変数からの値問い合わせ

    private String getStrValue(String str) {
        // A leading '+' is removed, the rest is evaluated, and the '+' is put back so drawText can
        // append instead of replace. Evaluation order: string variable, int variable, any
        // remaining '+' expression via strToStr, a fully quoted literal without its quotes,
        // otherwise the raw text.
        char ic = (str = str.trim()).charAt(0);
        if (ic == '+') {
            str = str.substring(1);
        }
        // Only an exact variable reference such as "s" or "s[2]" matches here; longer text goes on
        // to the '+' and quote checks.
        if (isStrVar(str)) {
            str = getVarStrValue(str);
        } else if (isIntVar(str)) {
            str = "" + getVarIntValue(str);
        } else if (str.indexOf('+') >= 0) {
            str = strToStr(str);
        } else if (str.charAt(0) == '"' && str.charAt(str.length() - 1) == '"') {
            str = str.substring(1, str.length() - 1);
        }
        // Restoring the prefix keeps the append marker for drawText, which checks the first
        // character.
        if (ic == '+') {
            str = "+" + str;
        }
        return str;
    }

    /**
     * 文字式があれば、それを実行して文字列を返す
     *
     * @param str 演算対象文字列
     * @return
     */
    private String strToStr(String str) {
        // Splits on both quote and '+' characters and substitutes any token that is a variable.
        // Spaces around the operators survive: with int n = 5, "n=" + n gives the tokens n=, a
        // space, and " n", so the result is "n= 5".
        StringTokenizer st = new StringTokenizer(str, "\"+", false);
        String fn = "";
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            // Int tokens go through getIntValue, which trims, so " n" still resolves to the
            // variable n.
            if (isIntVar(token)) {
                fn += getIntValue(token);
            } else if (isStrVar(token)) {
                fn += getVarStrValue(token);
            } else {
                fn += token;
            }
        }
        return fn;
    }

    private int strToInt(String str) {
        int flag = 0;
        if (str.length() == 0) {
            return 0;
        }
        String Str;
        // The sign is stripped first so both hex and decimal parsing see only digits; "-0x10"
        // parses 10 in base 16 to 16 and then negates it to -16.
        if (str.charAt(0) == '-' || str.charAt(0) == '+') {
            Str = str.substring(1);
        } else {
            Str = str;
        }
        try {
            // Only a lowercase "0x" prefix counts as hex; "0X10" goes to decimal parsing, fails,
            // and yields 0, as does any text not starting with a digit.
            if (Str.length() > 2 && Str.charAt(0) == '0' && Str.charAt(1) == 'x') {
                flag = Integer.parseInt(Str.substring(2), 16);
            } else if (Str.charAt(0) >= '0' && Str.charAt(0) <= '9') {
                flag = Integer.parseInt(Str, 10);
            }
        } catch (NumberFormatException e) {
            flag = 0;
        }
        if (str.charAt(0) == '-') {
            flag = -flag;
        }
        return flag;
    }

    /**
     * 指定した変数の現在の値を取得する
     *
     * @param key 変数名（[]演算子が含まれる場合は演算子内容も取得する）
     * @return 変数の現在値
     */
    private int getVarIntValue(String key) {
        // Only the first index is used; it is evaluated with Calc, so "a[i+1]" works. Error exits
        // when the name is unknown, so the read below is reached only with a real array.
        Vector<String> Keys = getArrayMatrixParams(key);
        int[] value = (int[]) varIntMap.get(Keys.get(0).trim());
        if (value == null) {
            Error(8, "変数" + Keys.get(0).trim() + "は存在しません。");
        }
        if (Keys.size() == 1) {
            return value[0];
        } else {
            // The index is not checked here, so one outside the array raises Java's
            // ArrayIndexOutOfBoundsException.
            return value[Calc(Keys.get(1))];
        }
    }

    private String getVarStrValue(String key) {
        Vector<String> Keys = getArrayMatrixParams(key);
        String[] value = (String[]) varStrMap.get(Keys.get(0).trim());
        if (value == null) {
            Error(8, "変数" + Keys.get(0).trim() + "は存在しません。");
        }
        if (Keys.size() == 1) {
            return value[0];
        } else {
            // The index goes through getIntValue rather than Calc, so it must be a single variable
            // or literal: "s[i+1]" stops with Error while "s[i]" works.
            return value[getIntValue(Keys.get(1))];
        }
    }

    private void setVarIntValue(String key, int value) {
        // Callers confirm the name is an int variable first, since val is used without a null
        // check; an index at or past the array length stops with Error before any write.
        Vector<String> Keys = getArrayMatrixParams(key);
        int[] val = (int[]) varIntMap.get(Keys.get(0).trim());
        if (Keys.size() == 1) {
            val[0] = value;
        } else {
            int ii = Calc(Keys.get(1));
            // Example: for int a[3], "a[2]" writes the last cell and "a[3]" reports an overflow of
            // 3 and exits.
            if (ii < val.length) {
                val[ii] = value;
            } else {
                Error(8, "変数" + key + "の配列添字をオーバー" + ii + "しました");
            }
        }
    }

    private void setVarStrValue(String key, String value) {
        Vector<String> Keys = getArrayMatrixParams(key);
        String[] val = (String[]) varStrMap.get(Keys.get(0).trim());
        if (Keys.size() == 1) {
            val[0] = value;
        } else {
            int ii = Calc(Keys.get(1));
            if (ii < val.length) {
                val[ii] = value;
            } else {
                Error(8, "変数" + key + "の配列添字をオーバー" + ii + "しました");
            }
        }
    }

    /**
     * 渡されたパラメータが整数型変数か判断する
     *
     * @param key
     * @return
     */
    private boolean isIntVar(String key) {
        if (key.length() == 0) {
            return false;
        }
        // Anything from the first '[' on is ignored, so "a[5]" is recognized as variable a; the
        // check requires at least one character before the bracket.
        int flag = key.indexOf('[');
        if (flag > 0) {
            key = key.substring(0, flag).trim();
        } else {
            key = key.trim();
        }
        return varIntMap.containsKey(key);
    }

    /**
     * 渡されたパラメータが文字列型変数か判断する
     *
     * @param key
     * @return
     */
    private boolean isStrVar(String key) {
        if (key.length() == 0) {
            return false;
        }
        int flag = key.indexOf('[');
        if (flag > 0) {
            key = key.substring(0, flag).trim();
        } else {
            key = key.trim();
        }
        return varStrMap.containsKey(key);
    }

    /**
     * 演算子が表れるまでを正規表現として切り出す、いない場合はそのまま数値型変換する
     *
     * @param str
     * @return
     */
    public int Calc(String str) {
        // Integer arithmetic with *, / and % binding tighter than + and -, evaluated left to
        // right; expressions without parentheses take the cheaper flat path.
        if (str.indexOf('(') < 0) {
            return singleCalc(str);
        } else {
            return parenthesesCalc(str);
        }
    }

    /**
     * '(' ')'で囲まれた正規表現を計算する
     *
     * @param str
     * @return
     */
    public int parenthesesCalc(String str) {
        String operator = "+-*/%";
        str = str.trim();
        // A leading minus becomes "0-...", so "-3" evaluates as 0 - 3; the same is done in
        // singleCalc.
        if (str.charAt(0) == '-') {
            str = "0" + str.trim();
        }
        Vector<String> val = new Vector<>();
        char ch;
        String opr = "";
        int i = 0;
        int j = 0;
        // Splits at top-level operators only: a '(' or '[' makes the scan jump to its matching
        // closer. Example "(1+2)*3" gives operands "(1+2)" and "3" with operator "*", and the
        // final value is 3 * 3 = 9.
        while (i < str.length()) {
            if (operator.indexOf(ch = str.charAt(i)) >= 0) {
                val.add(str.substring(j, i).trim());
                j = i + 1;
                opr = opr + str.substring(i, j);
            } else if (ch == '(') {
                i = ParenthesesIndexOf(str, i, '(', ')');//マーカーの終端まで進める
            } else if (ch == '[') {
                i = ParenthesesIndexOf(str, i, '[', ']');//マーカーの終端まで進める
            }
            i++;
        }
        val.add(str.substring(j, i).trim());//マーカーを標準的に処理する
        //各パラメータをINTに変換する
        Vector values = new Vector();
        for (int k = 0; k < val.size(); k++) {
            String x = val.get(k);
            // A parenthesized operand loses its outer pair and is evaluated recursively, so
            // nesting depth is handled by recursion.
            if (x.charAt(0) == '(') {
                x = x.substring(1, x.length() - 1).trim();//マーカーをはずす
            }
            values.add(getIntArray(Calc(x)));
        }
        return vectorCalc(values, opr);
    }

    /**
     * マーカーが存在しない式を計算する
     *
     * @param str
     * @return
     */
    private int singleCalc(String str) {
        String operator = "+-*/%";
        str = str.trim();
        // Operands here are single terms, each resolved by getIntValue as a variable (with
        // optional index) or a literal.
        if (str.charAt(0) == '-') {
            str = "0" + str.trim();
        }
        Vector<String> val = new Vector<>();
        char ch;
        String opr = "";
        int i = 0;
        int j = 0;
        while (i < str.length()) {
            if (operator.indexOf(ch = str.charAt(i)) >= 0) {
                val.add(str.substring(j, i));
                j = i + 1;
                opr += str.substring(i, j);
            } else if (ch == '[') {
                i = ParenthesesIndexOf(str, i, '[', ']');
            }
            i++;
        }
        val.add(str.substring(j, i).trim());
        //各パラメータをINTに変換する
        Vector values = new Vector();
        for (int k = 0; k < val.size(); k++) {
            // Each operand is wrapped in its own fresh array because vectorCalc overwrites them in
            // place.
            values.add(getIntArray(getIntValue(val.get(k))));
        }
        return vectorCalc(values, opr);
    }

    /**
     * 値をベクターに保存し(valuesBuf)記号で演算をする
     *
     * @param valuesBuf
     * @param opestr
     * @return
     */
    private int vectorCalc(Vector<int[]> valuesBuf, String opestr) {
        // Applies *, / and % first, left to right, writing each result into both neighbouring
        // cells and blanking the operator. Trace "2+3*4": values [2,3,4] become [2,12,12] with
        // operators "+ "; the backward pass leaves them, and the last pass gives [14,14,14],
        // returning 14. Division and remainder follow Java's truncating integer rules.
        char[] operator = opestr.toCharArray();
        for (int j = 0; j < operator.length; j++) {
            switch (operator[j]) {
                case '%':
                    valuesBuf.get(j + 1)[0] = valuesBuf.get(j)[0] % valuesBuf.get(j + 1)[0];
                    valuesBuf.get(j)[0] = valuesBuf.get(j + 1)[0];
                    operator[j] = ' ';
                    break;
                case '*':
                    valuesBuf.get(j + 1)[0] = valuesBuf.get(j)[0] * valuesBuf.get(j + 1)[0];
                    valuesBuf.get(j)[0] = valuesBuf.get(j + 1)[0];
                    operator[j] = ' ';
                    break;
                case '/':
                    valuesBuf.get(j + 1)[0] = valuesBuf.get(j)[0] / valuesBuf.get(j + 1)[0];
                    valuesBuf.get(j)[0] = valuesBuf.get(j + 1)[0];
                    operator[j] = ' ';
                    break;
            }
        }
        // Copies each multiplicative result leftward across blanked operators, so the '+' or '-'
        // before a run like 3*4*5 sees the product in its right-hand cell.
        for (int j = operator.length - 1; 0 <= j; j--) {
            if (operator[j] == ' ') {
                valuesBuf.get(j)[0] = valuesBuf.get(j + 1)[0];
            }
        }
        // Additive operators run left to right, so "8-2-1" gives (8-2)-1 = 5; a blank passes the
        // running value forward to the next cell.
        for (int j = 0; j < operator.length; j++) {
            switch (operator[j]) {
                case ' ':
                    valuesBuf.get(j + 1)[0] = valuesBuf.get(j)[0];
                    break;
                case '+':
                    valuesBuf.get(j + 1)[0] = valuesBuf.get(j)[0] + valuesBuf.get(j + 1)[0];
                    valuesBuf.get(j)[0] = valuesBuf.get(j + 1)[0];
                    operator[j] = ' ';
                    break;
                case '-':
                    valuesBuf.get(j + 1)[0] = valuesBuf.get(j)[0] - valuesBuf.get(j + 1)[0];
                    valuesBuf.get(j)[0] = valuesBuf.get(j + 1)[0];
                    operator[j] = ' ';
                    break;
            }
        }
        // After the last pass every result has been carried into the final cell, which also covers
        // a single operand with no operators.
        return valuesBuf.get(valuesBuf.size() - 1)[0];
    }

    /**
     * 条件式を判断する
     *
     * @param exp
     * @return
     */
    private boolean judge(String exp) {
        // Only connectors after the first character count; a plain comparison goes straight to
        // singleJudge.
        if (exp.indexOf("&&") <= 0 && exp.indexOf("||") <= 0) {
            return singleJudge(exp);
        } else {
            return someJudge(exp);
        }
    }

    /**
     * 論理演算
     *
     * @param str
     * @return
     */
    private boolean someJudge(String str) {
        // Splits at top-level && and || (skipping groups in parentheses, brackets and quotes),
        // strips one outer pair of parentheses from each piece, and judges each piece recursively.
        // The results are then combined strictly left to right with no precedence: "a>0 || b>0 &&
        // c>0" is evaluated as (a>0 || b>0) && c>0.
        Vector<String> v = new Vector<>();
        char ch;
        StringBuffer op_sts = new StringBuffer();
        int i = 0, buf = 0;
        while (i < str.length()) {
            switch (ch = str.charAt(i)) {
                case '(':
                    i = ParenthesesIndexOf(str, i, '(', ')');
                    break;
                case '[':
                    i = ParenthesesIndexOf(str, i, '[', ']');
                    break;
                case '"':
                    i = ParenthesesIndexOf(str, i, '"', '"');
                    break;
                case '&':
                    // After a piece is taken, i jumps past both connector characters and the
                    // loop's i++ moves one more, so the character right after the connector is not
                    // examined by the scan.
                    if (str.charAt(i + 1) == '&') {
                        String st = str.substring(buf, i).trim();
                        if (st.length() > 2 && st.charAt(0) == '(' && st.charAt(st.length() - 1) == ')') {
                            st = st.substring(1, st.length() - 1).trim();
                        }
                        if (st.length() > 0) {
                            v.add(st);
                            buf = i += 2;
                        }
                    }
                    op_sts.append('&');
                    break;
                case '|':
                    if (str.charAt(i + 1) == '|') {
                        String st = str.substring(buf, i).trim();
                        if (st.length() > 2 && st.charAt(0) == '(' && st.charAt(st.length() - 1) == ')') {
                            st = st.substring(1, st.length() - 1).trim();
                        }
                        if (st.length() > 0) {
                            v.add(st);
                            buf = i += 2;
                        }
                    }
                    op_sts.append('|');
                    break;
            }
            i++;
        }
        // The text after the last connector becomes the final piece, with the same
        // outer-parenthesis stripping as the others.
        String st = str.substring(buf, i).trim();
        if (st.length() > 2 && st.charAt(0) == '(' && st.charAt(st.length() - 1) == ')') {
            st = st.substring(1, st.length() - 1).trim();
        }
        if (st.length() > 0) {
            v.add(st);
            buf = i + 2;
        }
        char[] op_s = op_sts.toString().toCharArray();
        boolean[] jd = new boolean[v.size()];
        for (int j = 0; j < v.size(); j++) {
            jd[j] = judge(v.get(j));
        }
        // Each step stores the combined result in the right-hand slot, so the value at index
        // op_s.length holds the whole expression.
        for (int j = 0; j < op_s.length; j++) {
            if (op_s[j] == '&') {
                jd[j + 1] = jd[j] && jd[j + 1];
                jd[j] = jd[j + 1];
            } else if (op_s[j] == '|') {
                jd[j + 1] = jd[j] || jd[j + 1];
                jd[j] = jd[j + 1];
            }
        }
        return jd[op_s.length];
    }

    /**
     * 単一項目の比較式を判断する
     *
     * @param str
     * @return
     */
    private boolean singleJudge(String str) {
        String argA = "";
        String argB = "";
        boolean jd = false;
        // A leading '!' negates the result of the whole comparison, applied at the end of the
        // method.
        if (str.trim().charAt(0) == '!') {
            argA = str.substring(1).trim();
        } else {
            argA = str.trim();
        }
        int mark = 2;//比較記号の文字数
        int judge = 0;//比較記号の種類
        // Operators are searched in this order, so "<=" is found before "<" and "==" before the
        // rest; the alternative spellings "=!", "=<" and "=>" mean the same as "!=", "<=" and
        // ">=".
        int j = argA.indexOf("==");
        if (j < 0) {
            mark = 2;
            j = argA.indexOf("!=");
            judge = 1;
        }
        if (j < 0) {
            mark = 2;
            j = argA.indexOf("=!");
            judge = 2;
        }
        if (j < 0) {
            mark = 2;
            j = argA.indexOf("<=");
            judge = 3;
        }
        if (j < 0) {
            mark = 2;
            j = argA.indexOf("=<");
            judge = 4;
        }
        if (j < 0) {
            mark = 2;
            j = argA.indexOf(">=");
            judge = 5;
        }
        if (j < 0) {
            mark = 2;
            j = argA.indexOf("=>");
            judge = 6;
        }
        if (j < 0) {
            mark = 1;
            j = argA.indexOf("<");
            judge = 7;
        }
        if (j < 0) {
            mark = 1;
            j = argA.indexOf(">");
            judge = 8;
        }
        if (j < 0) {
            Error(8, "比較の記述に誤りがあります。");
        }
        argB = argA.substring(j + mark).trim();
        argA = argA.substring(0, j).trim();
        // String comparison happens only when at least one side is a string variable; two quoted
        // literals go to Calc and stop with Error. For strings, only "==" tests equality and every
        // other operator means not-equal, so name < "x" is true whenever they differ.
        if (isStrVar(argA) || isStrVar(argB)) {
            String A = getStrValue(argA);
            String B = getStrValue(argB);
            if (judge == 0) {
                jd = A.equals(B);
            } else {
                jd = !A.equals(B);
            }
        } else {
            int A = Calc(argA);
            int B = Calc(argB);
            switch (judge) {
                case 0:
                    jd = (A == B);
                    break;
                case 1:
                case 2:
                    jd = (A != B);
                    break;
                case 3:
                case 4:
                    jd = (A <= B);
                    break;
                case 5:
                case 6:
                    jd = (A >= B);
                    break;
                case 7:
                    jd = (A < B);
                    break;
                case 8:
                    jd = (A > B);
                    break;
            }
        }
        if (str.trim().charAt(0) == '!') {
            jd = !jd;
        }
        return jd;
    }

    /**
     * INT値を単一要素INT配列として返す関数
     *
     * @param val
     * @return
     */
    private int[] getIntArray(int val) {
        // Wraps an int so it can be stored in the maps and vectors; each call makes a new array,
        // which vectorCalc relies on when it overwrites values.
        int[] value = new int[1];
        value[0] = val;
        return value;
    }

    /**
     * 対応する閉区切り記号の位置を返す
     *
     * @param str
     * @param flag
     * @param startSt
     * @param endSt
     * @return
     */
    private int ParenthesesIndexOf(String str, int flag, char startSt, char endSt) {
        // Counts nesting starting at position flag, which should hold the opening character.
        // "f(a(b))" with flag 1 gives 6. When both characters are the same, as with '"', the next
        // one closes. Code 8 exits the process, so callers never receive the -1.
        int stringLength = str.length();
        int markCounter = 0;
        for (int j = flag; j < stringLength; j++) {
            if (str.charAt(j) == startSt && (startSt != endSt || markCounter == 0)) {
                markCounter++;
            } else if (str.charAt(j) == endSt) {
                markCounter--;
                if (markCounter == 0) {
                    return j;
                }
            }
        }
        Error(8, "括弧の対応がとれていません。(" + str + ")");
        return -1;
    }

    /**
     * 外部テキストファイルの読み取り
     *
     * @param FILENAME
     * @param code
     * @return
     */
    public String loadText(String FILENAME, String code) {
        // Lines are trimmed and joined without separators: "ab" and " cd " become "abcd". A
        // failure to open or read ends the process through Error.
        StringBuffer sb = new StringBuffer();
        try {
            FileInputStream in = new FileInputStream("./" + FILENAME);
            InputStreamReader isr = new InputStreamReader(in, code);
            BufferedReader br = new BufferedReader(isr);
            String str;
            sb = new StringBuffer();
            while ((str = br.readLine()) != null) {
                // Line breaks are dropped here, so the returned text is a single line.
                sb.append(str.trim());
            }
            isr.close();
            in.close();
        } catch (Exception e) {
            Error(8, "ファイル[" + FILENAME + "]を読み込めません");
        }
        return sb.toString();
    }

    /**
     * テキストの外部ファイルへの書き込み
     *
     * @param FILENAME
     * @param str
     * @param code
     */
    public void saveText(String FILENAME, String str, String code) {
        // Writes the whole string to a file relative to the working directory, replacing any
        // existing content; closing the BufferedWriter flushes it before the underlying streams
        // are closed.
        try {
            FileOutputStream out = new FileOutputStream("./" + FILENAME);
            OutputStreamWriter os = new OutputStreamWriter(out, code);
            BufferedWriter bw = new BufferedWriter(os);
            bw.write(str);
            bw.close();
            os.close();
            out.close();
        } catch (Exception e) {
            Error(8, "ファイル[" + FILENAME + "]を書き込めません");
        }
    }

    /**
     * 指定変数内容をセーブする
     *
     * @param params
     */
    public void saveVariable(Vector<String> params) {
        // params[1] is the file name (evaluated with getStrValue) and each later param names one
        // variable to write, one line per param. Example: save("sv.txt", a, s[1]) with a = {1,2,3}
        // and s[1] = "x" writes "1\t2\t3\nx\n".
        StringBuffer sb = new StringBuffer();
        int index;
        int length;
        String key;
        String FILENAME = getStrValue(params.get(1));//ファイル名の取得(1項目目)
        // num counts the variables after the keyword and the file name; the oneLineExec case
        // requires at least one.
        int num = params.size() - 2;
        for (int j = 0; j < num; j++) {
            String tags = params.get(j + 2);
            if ((index = tags.indexOf('[')) > 0) {//配列ポインター
                int i = ParenthesesIndexOf(tags, index, '[', ']');
                length = Calc(tags.substring(index + 1, i).trim());
                key = tags.substring(0, index);
            } else {
                length = -1;
                key = tags.trim();//配列ポインタが無ければトリムのみ
            }
            if (isIntVar(key)) {
                int[] array = (int[]) varIntMap.get(key);
                if (length >= 0) {
                    sb.append(array[length]);
                    sb.append("\t");
                } else {
                    for (int i = 0; i < array.length; i++) {
                        sb.append(array[i]);
                        sb.append('\t');
                    }
                }
            } else if (isStrVar(key)) {
                String[] array = (String[]) varStrMap.get(key);
                if (length >= 0) {
                    sb.append(array[length]);
                    sb.append('\t');
                } else {
                    for (int i = 0; i < array.length; i++) {
                        sb.append(array[i]);
                        sb.append('\t');
                    }
                }
            } else {
                Error(8, key + "という変数は存在しません。");
            }
            // Every value is followed by a tab, so the last character of each line is always a tab
            // here; it is replaced by the newline.
            sb.deleteCharAt(sb.length() - 1);
            sb.append("\n");
        }
        // The encoding is fixed to EUC_JP, matching what loadVariable reads back.
        saveText(FILENAME, sb.toString(), "EUC_JP");
    }

    /**
     * 変数内容をロードする
     *
     * @param params
     */
    public void loadVariable(Vector<String> params) {
        // Mirrors saveVariable: the index part of each target is evaluated first, then line i of
        // the file fills the i-th listed variable. A whole array takes as many tab fields as both
        // sides have; an indexed target takes the first field. Lines beyond the targets are
        // ignored, and missing lines leave the remaining targets unchanged.
        int i;
        int index;
        String str;
        String FILENAME = getStrValue(params.get(1));//ファイル名の取得(1項目目)
        String[] key = new String[params.size() - 2];
        int[] length = new int[params.size() - 2];
        for (i = 0; i < key.length; i++) {
            String tags = params.get(i + 2);
            if ((index = tags.indexOf('[')) > 0) {//配列ポインター
                int j = ParenthesesIndexOf(tags, index, '[', ']');
                length[i] = Calc(tags.substring(index + 1, j).trim());
                key[i] = tags.substring(0, index);
            } else {
                length[i] = -1;
                key[i] = tags.trim();//配列ポインタが無ければトリムのみ
            }
        }
        try {
            FileInputStream in = new FileInputStream("./" + FILENAME);
            InputStreamReader isr = new InputStreamReader(in, "EUC_JP");
            BufferedReader br = new BufferedReader(isr);
            i = 0;
            // Reading stops at whichever runs out first, the file's lines or the listed targets.
            while ((str = br.readLine()) != null && i < key.length) {
                Vector<String> ves = stringToVector(str, "\t");
                String keys = key[i];
                int ll = length[i];
                if (isIntVar(key[i])) {
                    int[] array = (int[]) varIntMap.get(keys);
                    if (ll == -1) {
                        for (int j = 0; j < array.length && j < ves.size(); j++) {
                            array[j] = Integer.parseInt(ves.get(j));
                        }
                    } else {
                        array[ll] = Integer.parseInt(ves.get(0));
                    }
                } else if (isStrVar(key[i])) {
                    String[] array = (String[]) varStrMap.get(keys);
                    if (ll == -1) {
                        for (int j = 0; j < array.length && j < ves.size(); j++) {
                            array[j] = ves.get(j);
                        }
                    } else {
                        array[ll] = ves.get(0);
                    }
                } else {
                    Error(8, keys + "という変数は存在しません。");
                }
                i++;
            }
            isr.close();
            in.close();
        } catch (Exception e) {
            // This also catches number-format failures from Integer.parseInt, so a non-numeric
            // field for an int target is reported as an unreadable file and ends the process.
            Error(8, "ファイル[" + FILENAME + "]を読み込めません");
        }
    }
    //キーの内容を変数に退避する

    private void inputValue(String key) {
        // Blocks on one line from standard input; string variables store it as read.
        String str = "";
        try {
            str = bread.readLine();
        } catch (IOException e) {
            Error(8, "キー入力に失敗");
        }
        if (isStrVar(key)) {
            setVarStrValue(key, str);
        } else if (isIntVar(key)) {
            // Int variables go through strToInt, so non-numeric input stores 0 rather than
            // stopping the script.
            int k = strToInt(str);
            setVarIntValue(key, k);
        }
    }

    /**
     * params[1] names the result variable; each later param is evaluated with strToStr (quotes
     * removed, variables substituted) and the list is handed to dmng. The method then waits until
     * the display is idle and stores the chosen button number in an int variable or the chosen
     * text in a string variable.
     */
    private void buttonSelect(Vector<String> params) {
        Vector pars = new Vector();
        String key = params.get(1);//結果代入用の変数名(1項目目)
        for (int i = 2; i < params.size(); i++) {
            pars.add(strToStr(params.get(i)));
        }
        dmng.setSelectParam(pars);
        waitDisplayExec();
        // The result is read only after waitDisplayExec returns, so the selection is complete
        // before it is stored.
        if (isIntVar(key)) {
            setVarIntValue(key, dmng.getSelectButton());
        } else if (isStrVar(key)) {
            setVarStrValue(key, dmng.getSelectText());
        }
    }

    /**
     * Unlike buttonSelect, the raw params vector goes to dmng unchanged, still including the
     * keyword and the result variable name as its first two items.
     */
    private void arrayButtonSelect(Vector<String> params) {
        String key = params.get(1);//結果代入用の変数名(1項目目)
        dmng.setSelectParam(params);
        waitDisplayExec();
        if (isIntVar(key)) {
            setVarIntValue(key, dmng.getSelectButton());
        } else if (isStrVar(key)) {
            setVarStrValue(key, dmng.getSelectText());
        }
    }

    /**
     * With no visible cells, -1 is stored at once and no wait happens; otherwise dmng is put into
     * click mode and polled until getSelectCell returns something other than -1. The result is
     * written with setVarIntValue, so params[1] must name an int variable.
     */
    private void cellClick(Vector<String> params) {
        int p;
        String key = params.get(1);//結果代入用の変数名(1項目目)
        if (dmng.visibleCellNum() == 0) {
            setVarIntValue(key, -1);
            return;
        }
        dmng.cellClick();
        p = -1;
        // Each round waits for the display to go idle before asking for the selected cell, and
        // loops again while the answer is still -1.
        while (p == -1) {
            waitDisplayExec();
            p = dmng.getSelectCell();
        }
        setVarIntValue(key, p);
    }

    //ディスプレイ表示完了まで待つ
    private void waitDisplayExec() {
        // Polls every 100 ms and blocks the interpreter thread until dmng reports it is no longer
        // busy; callers must have a display, since dmng is used without a null check.
        while (dmng.displayBusy()) {
            waitMiliSec(100);
        }
    }

    /**
     * ミリ秒待ち
     *
     * @param mTime
     */
    public void waitMiliSec(int mTime) {
        // sleep is Thread's static method, so this pauses whichever thread calls it, normally the
        // interpreter thread in run; an interrupt just ends the pause early.
        try {
            sleep(mTime);
        } catch (InterruptedException e) {
        }
    }

    /**
     * ディスプレイ上へテキスト描写する
     *
     * @param text
     * @param flag
     */
    private void drawText(String text, boolean flag, int timer) {
        // Without a display the text is printed to standard output: a leading '+' appends to Text,
        // anything else replaces it, and the whole buffer is printed. Example: "Hi" then "+!"
        // prints "Hi" and then "Hi!".
        text = text.trim();
        if (dmng == null) {
            if (text.charAt(0) == '+') {
                Text = Text + text.substring(1);
            } else {
                Text = text;
            }
            System.out.println(Text);
        } else {
            // With a display the text, '+' included, goes to dmng: text waits for drawing to
            // finish, while waittext passes its timer and returns without waiting here.
            if (flag) {
                dmng.drawText(text);
                waitDisplayExec();
            } else {
                dmng.drawWaitText(text, timer);
            }
        }
    }

    //一行をサービスして次へ進める
    private void oneLineExec() {
        int code;
        int a, b, c, d;
        // Runs the statement at scriptPointer and must leave scriptPointer on the next statement
        // to run; a case that did not move it would make run repeat it forever.
        code = scriptCode.get(scriptPointer)[0];
        Vector<String> params = scriptParams.get(scriptPointer);
        switch (code) {
//命令に応じた処理をここで実行する
            case CMD_end://END-LABEL「｝」制御記号の解析
                //システム的には飛ばされたアドレスからの戻りのと言える
                int pointer = Integer.parseInt(params.get(1));
                String end = params.get(2);//PARAMs->{0}==END{1}==pointer{2}==while
                int endCode = basicMap.get(end)[0];
                // Only loop ends re-test: a while end re-judges its condition and a for end first
                // runs its step and then judges, jumping to the statement after begin when true.
                // So the for header's init and first test run only once, on entry. Example
                // for(i=0, i<3, i=i+1) runs its body for i = 0, 1 and 2.
                switch (endCode) {
                    case CMD_while://WHILE文
                        if (judge(params.get(3))) {
                            scriptPointer = pointer + 1;//BEGINの文へ
                        } else {
                            scriptPointer = scriptPointer + 1;
                        }
                        break;
                    case CMD_for:
                        setVariable(params.get(4));
                        if (judge(params.get(3))) {
                            scriptPointer = pointer + 1;//BEGINの文へ
                        } else {
                            scriptPointer = scriptPointer + 1;
                        }
                        break;
                    case CMD_if:
                        // An if block whose end is directly followed by else jumps past the else
                        // block: scriptPointer+2 is the else's begin, whose first param is its end
                        // index, and one more gets past it.
                        if (scriptPointer + 1 < scriptCode.size() && scriptCode.get(scriptPointer + 1)[0] == CMD_else) {
                            scriptPointer = Integer.parseInt(scriptParams.get(scriptPointer + 2).get(1)) + 1;
                        } else {
                            scriptPointer = scriptPointer + 1;
                        }
                        break;
                    default:
                        scriptPointer = scriptPointer + 1;
                        break;
                }
                break;
            case CMD_set://整数更新
                setVariable(params.get(1));
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_input://入力コマンド受付
                if (params.size() != 2) {//引数は2つ
                    Error(8, "パラメータ数が誤っています");
                }
                inputValue(params.get(1));
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_goto://GOTO文
                if (params.size() != 2) {//引数は2つ
                    Error(8, "パラメータ数が誤っています");
                }
                // The label name goes through getStrValue, so a string variable can hold it; the
                // jump lands on the label entry itself, which then runs as a no-op and advances.
                if (labelMap.containsKey(getStrValue(params.get(1)))) {
                    scriptPointer = labelMap.get(getStrValue(params.get(1)))[0];
                } else {
                    Error(8, getStrValue(params.get(1)) + "というラベルはスクリプト内に存在しません。");
                }
                break;
            case CMD_gosub://GOSUB文(サブルーチン)
                if (params.size() != 2) {//引数は2つ
                    Error(8, "パラメータ数が誤っています");
                }
                if (labelMap.containsKey(getStrValue(params.get(1)))) {
                    // The gosub's own index is saved; return adds one to resume after it.
                    subroutineStack.add(getIntArray(scriptPointer));//現在のアドレスを保持
                    scriptPointer = labelMap.get(getStrValue(params.get(1)))[0];
                } else {
                    Error(8, getStrValue(params.get(1)) + "というラベルはスクリプト内に存在しません。");
                }
                break;
            // getScript resets the program, labels and stacks while variables carry over; a new
            // script that declares a name the old one already declared stops in checkVariableName
            // with a duplicate error.
            case CMD_goScript://GOSCRIPT文(スプリクトのチェンジ)命令のみで動的に呼び出したスクリプトの終了においては自身に戻らずそのまま終了
                if (params.size() == 2) {//引数は2つ
                    getScript(getStrValue(params.get(1)), "EUC_JP");
                } else if (params.size() == 3) {//引数は3つ
                    getScript(getStrValue(params.get(1)), getStrValue(params.get(2)));
                } else {
                    Error(8, "パラメータ数が誤っています");
                }
                scriptPointer = 0;
                break;
            case CMD_return://RETURN文(サブルーチンからの復帰)
                if (subroutineStack.empty()) {
                    Error(8, "return文の戻り先がありません");
                }
                // Popping the saved gosub index and adding one resumes at the statement after the
                // call.
                scriptPointer = subroutineStack.pop()[0] + 1;//1プラス次の命令へ
                break;
            case CMD_exit://EXIT文(スクリプトの終了)
                // Moving the pointer past the last entry ends run's loop, so the normal cleanup in
                // run still happens.
                scriptPointer = scriptCode.size();
                break;
            case CMD_break://BREAK文(while,for,switchのENDの次へ)
                // Leaves the innermost enclosing while, for or switch by going to the statement
                // after its end, so a loop is not re-tested; outside any such block break just
                // advances.
                a = getBlockEnd("|while|for|switch|");
                scriptPointer = (a < 0 ? scriptPointer : a) + 1;
                break;
            case CMD_continue://CONTINUE文(while,forのENDへ)
                a = getBlockEnd("|while|for|");
                // Goes to the loop's end entry rather than past it, so a while re-judges its
                // condition and a for runs its step before testing.
                scriptPointer = a < 0 ? scriptPointer + 1 : a;
                break;
            // Goes to the first case of this block's own level whose value equals the expression,
            // compared as == in a condition; with none it goes past the block's end.
            case CMD_switch://SWITCH文は一致するCASEの次へ、無ければENDの次へ
                // switch needs an explicit { } block because the wrapping pass in getScript covers
                // only if, else, while and for; b is the end index read from that begin. Each
                // candidate is tested by building "expr==value" and judging it, so a string
                // variable as the expression compares as text.
                b = Integer.parseInt(scriptParams.get(scriptPointer + 1).get(1));//ENDの位置
                a = scriptPointer + 2;
                while (a < b && !(scriptCode.get(a)[0] == CMD_case
                        && judge(params.get(1) + "==" + scriptParams.get(a).get(1)))) {
                    if (scriptCode.get(a)[0] == CMD_begin) {
                        // A nested block is skipped whole, so case entries inside inner blocks are
                        // never matched by this switch; without a match the loop stops at b and
                        // execution resumes past the end.
                        a = Integer.parseInt(scriptParams.get(a).get(1));//入れ子のブロックを飛ばす
                    }
                    a++;
                }
                scriptPointer = a + 1;
                break;
            case CMD_abs:
                if (params.size() != 2) {//引数は1つ
                    Error(8, "パラメータ数が誤っています");
                }
                String key = params.get(1);
                if (!isIntVar(key)) {
                    Error(8, key + "は整数型の変数ではありません");
                }
                // Calc evaluates the key as an expression, so "x" or "x[i]" is read, made
                // non-negative and written back to the same cell.
                setVarIntValue(key, Math.abs(Calc(key)));
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_random:
                if (params.size() != 3) {
                    Error(8, "パラメータ数が誤っています");
                }
                key = params.get(1);
                if (!isIntVar(key)) {
                    Error(8, key + "は整数型の変数ではありません");
                }
                int p = Calc(params.get(2));
                // Math.random() is at least 0 and below 1, and the int cast truncates, so for p =
                // 6 the result is 0 through 5, and p = 0 always gives 0.
                setVarIntValue(key, (int) (Math.random() * p));
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_cellClick://CELLCLICK(セルのクリック待ち)命令
                if (dmng == null) {
                    Error(8, "画面が存在しないので、画面系の処理はできません");
                }
                if (params.size() != 2) {
                    Error(8, "パラメータ数が誤っています");
                }
                cellClick(params);
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_select://SELECT(選択命令)命令
                if (dmng == null) {
                    Error(8, "画面が存在しないので、画面系の処理はできません");
                }
                if (params.size() >= 3) {
                    buttonSelect(params);
                } else {
                    Error(8, "パラメータ数が誤っています");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_text://TEXT(文章表示)命令
                // Exactly one argument is allowed; the parse-time text fallback always produces
                // this shape, while text(...) with commas does not.
                if (params.size() != 2) {//引数は1つ
                    Error(8, "パラメータ数が誤っています");
                }
                drawText(getStrValue(params.get(1)), true, 0);
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_WaitText://WaitText
                if (params.size() == 2) {//引数は2つ
                    // Without a timer argument the wait text is given 2000 ms; a third param is
                    // evaluated with Calc.
                    drawText(getStrValue(params.get(1)), false, 2000);
                } else if (params.size() == 3) {//引数は3つ
                    drawText(getStrValue(params.get(1)), false, Calc(params.get(2)));
                } else if (params.size() != 2) {
                    Error(8, "パラメータ数が誤っています");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_print://PRINT(標準出力)命令
                if (params.size() != 2) {//引数は1つ
                    Error(8, "パラメータ数が誤っています");
                }
                // Uses strToStr rather than getStrValue, so quotes are removed and variables
                // substituted, and a leading '+' is not kept as an append marker.
                String str = strToStr(params.get(1));
                System.out.println(str);
                scriptPointer = scriptPointer + 1;
                break;
            // Screen commands follow one pattern: stop with Error when no display exists, check
            // the argument count, evaluate numbers with Calc and strings with getStrValue, call
            // dmng, then advance one statement.
            case CMD_setCellNumber://「SETDISPLAY」表示へのSETCELLNUMBERによるセル表示数変更命令
                if (dmng == null) {
                    Error(8, "画面が存在しないので、画面系の処理はできません");
                }
                if (params.size() != 2) {
                    Error(8, "パラメータ数が誤っています");
                }
                a = Calc(params.get(1));
                dmng.setCellNumber(a);
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_setCellImage://「SETCELLIMAGE」表示へのSETCELLIMAGEによるセル表示用イメージ追加命令
                if (dmng == null) {
                    Error(8, "画面が存在しないので、画面系の処理はできません");
                }
                if (params.size() == 3) {
                    a = Calc(params.get(1));
                    String fname = getStrValue(params.get(2));
                    if (!dmng.setCellImage(a, fname)) {
                        Error(8, "画像ファイル" + fname + "が読み込めません");
                    }
                } else {
                    Error(8, "パラメータ数が誤っています");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_setCellPosition://「SETPOSITION」表示へのSETCELLPOSITIONによるセル位置変更命令
                if (params.size() == 4) {
                    a = Calc(params.get(1));
                    int x, y;
                    str = params.get(2).trim();//CENTER等の認識
                    // getPositionCode translates named positions; a return of 0 is taken as "not a
                    // name", and the argument is evaluated as a numeric expression instead.
                    x = dmng.getPositionCode(str);
                    if (x == 0) {
                        x = Calc(params.get(2));
                    }
                    str = params.get(3).trim();//CENTER等の認識
                    y = dmng.getPositionCode(str);
                    if (y == 0) {
                        y = Calc(params.get(3));
                    }
                    dmng.setCellPosition(a, x, y);
                } else {
                    Error(8, "パラメータ数が誤っています");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_setCellSize://「SETCELLSIZE」表示へのSETCELLSIZEによるセルサイズ変更命令
                if (params.size() == 4) {
                    a = Calc(params.get(1));
                    int w, h;
                    w = Calc(params.get(2));
                    h = Calc(params.get(3));
                    dmng.setCellSize(a, w, h);
                } else {
                    Error(8, "パラメータ数が誤っています");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_setCellTransColor://「SETTRANSCOLOR」表示へのSETTRANSCOLORによるセル透過色付加命令
                if (dmng == null) {
                    Error(8, "画面が存在しないので、画面系の処理はできません");
                }
                // Two, three or four numeric arguments select among dmng's setTransColor
                // overloads; other counts stop with Error.
                if (params.size() == 3) {
                    a = Calc(params.get(1));
                    b = Calc(params.get(2));
                    dmng.setTransColor(a, b);
                } else if (params.size() == 4) {
                    a = Calc(params.get(1));
                    b = Calc(params.get(2));
                    c = Calc(params.get(3));
                    dmng.setTransColor(a, b, c);
                } else if (params.size() == 5) {
                    a = Calc(params.get(1));
                    b = Calc(params.get(2));
                    c = Calc(params.get(3));
                    d = Calc(params.get(4));
                    dmng.setTransColor(a, b, c, d);
                } else {
                    Error(8, "パラメータ数が誤っています");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_setCellFlag://「SETVIEWFLAG」表示へのSETCELLFLAGによるセル表示フラグ変更命令
                if (dmng == null) {
                    Error(8, "画面が存在しないので、画面系の処理はできません");
                }
                // One argument is passed as a string and two as numbers, selecting different
                // setCellView overloads.
                if (params.size() == 2) {
                    str = getStrValue(params.get(1));
                    dmng.setCellView(str);
                } else if (params.size() == 3) {
                    a = Calc(params.get(1));
                    b = Calc(params.get(2));
                    dmng.setCellView(a, b);
                } else {
                    Error(8, "パラメータ数が誤っています");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_setCellCanvas://「SETCELLCANVAS」表示へのSETCELLCANVASによるセルキャンバス作成命令
                if (dmng == null) {
                    Error(8, "画面が存在しないので、画面系の処理はできません");
                }
                if (params.size() == 5) {
                    a = Calc(params.get(1));
                    b = Calc(params.get(2));
                    c = Calc(params.get(3));
                    d = Calc(params.get(4));
                    dmng.setCellCanvas(a, b, c, d);
                } else {
                    Error(8, "パラメータ数が誤っています");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_setCellTextParam://「SETCELLTEXTPARAM」表示へのSETCELLTEXTPARAMによるセル文字パラメータ設定命令
                if (dmng == null) {
                    Error(8, "画面が存在しないので、画面系の処理はできません");
                }
                if (params.size() == 6) {
                    a = Calc(params.get(1));
                    str = getStrValue(params.get(2));
                    String s2 = getStrValue(params.get(3));
                    b = Calc(params.get(4));
                    c = Calc(params.get(5));
                    dmng.setCellTextParameter(a, str, s2, b, c);
                } else {
                    Error(8, "パラメータ数が誤っています");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_setCellText://「SETCELLTEXT」表示へのSETCELLTEXTによるセル文字追加命令
                if (dmng == null) {
                    Error(8, "画面が存在しないので、画面系の処理はできません");
                }
                if (params.size() == 3) {
                    a = Calc(params.get(1));
                    str = getStrValue(params.get(2));
                    dmng.setCellText(a, str);
                } else {
                    Error(8, "パラメータ数が誤っています");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_setShiftView://「SHIFTVIEWCHANGE」表示へのSETSHIFTVIEWによる画面スクロール命令
                if (dmng == null) {
                    Error(8, "画面が存在しないので、画面系の処理はできません");
                }
                if (params.size() == 2) {
                    a = Calc(params.get(1));
                    dmng.setShiftView(a);
                } else {
                    Error(8, "パラメータ数が誤っています");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_setShiftHide://「setShiftHide」表示へのSETSHIFTHIDEによるセル非表示命令
                if (dmng == null) {
                    Error(8, "画面が存在しないので、画面系の処理はできません");
                }
                if (params.size() == 2) {
                    a = Calc(params.get(1));
                    dmng.setShiftHide(a);
                } else {
                    Error(8, "パラメータ数が誤っています");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_viewDisplay://「VIEWDISPLAY」表示へのVIEWDISPLAYによる表示制御
                if (dmng == null) {
                    Error(8, "画面が存在しないので、画面系の処理はできません");
                }
                // No argument, one string or two strings are accepted; the two-string form calls
                // transitionDisplay, and every form waits for the display to go idle before the
                // next statement.
                if (params.size() == 1) {
                    dmng.viewDisplay();
                } else if (params.size() == 2) {
                    str = getStrValue(params.get(1));
                    dmng.viewDisplay(str);
                } else if (params.size() == 3) {//既存のTRANSITIONを呼び出す
                    str = getStrValue(params.get(1));
                    String s2 = getStrValue(params.get(2));
                    dmng.transitionDisplay(str, s2);
                } else {
                    Error(8, "パラメータ数が誤っています");
                }
                waitDisplayExec();
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_transitionDisplay:
                if (dmng == null) {
                    Error(8, "画面が存在しないので、画面系の処理はできません");
                }
                if (params.size() == 2) {
                    //既存のTRANSITIONを呼び出す
                    str = getStrValue(params.get(1));
                    dmng.transitionDisplay(str);
                } else if (params.size() == 3) {
                    str = getStrValue(params.get(1));
                    String s2 = getStrValue(params.get(2));
                    dmng.transitionDisplay(str, s2);
                } else {
                    Error(8, "パラメータ数が誤っています");
                }
                waitDisplayExec();
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_setDisplaySize://「SETDISPLAYSIZE」表示へのSETDISPLAYSIZEによる画面サイズ設定命令
                if (dmng == null) {
                    Error(8, "画面が存在しないので、画面系の処理はできません");
                }
                if (params.size() == 3) {
                    a = Calc(params.get(1));
                    b = Calc(params.get(2));
                    dmng.setDisplaySize(a, b);
                } else {
                    Error(8, "パラメータ数が誤っています");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_wait://「WAIT」待ち命令
                if (params.size() != 2) {//引数は1つ
                    Error(8, "パラメータ数が誤っています");
                }
                a = Calc(params.get(1));
                // With a display the wait is delegated to dmng, otherwise the interpreter thread
                // sleeps itself.
                if (dmng == null) {
                    waitMiliSec(a);
                } else {
                    dmng.waitMiliSec(a);
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_setWaitTime://「WAITTIME」表示へのSETWAITTIMEによる待ち事前設定命令
                if (params.size() < 2) {
                    Error(8, "パラメータ数が誤っています");
                }
                // The new value applies from the next statement on, since run sleeps th_wtime
                // after every statement.
                th_wtime = Calc(params.get(1));
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_clipLoop://「CLIPLOOP」音源のループ再生
                if (params.size() < 2) {
                    Error(8, "パラメータ数が誤っています");
                }
                str = getStrValue(params.get(1));
                a = sound.CLIPLoop(str);
                // A positive result from sound is treated as failure and ends the process with
                // that code in the message; zero or negative continues. The other audio and MIDI
                // load commands follow the same rule.
                if (a > 0) {
                    Error(8, "このオーディオファイル [" + str + "] を演奏できません。(" + a + ")");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_clipStop://「CLIPSTOP」音源のループ再生停止命令
                if (params.size() < 2) {
                    Error(8, "パラメータ数が誤っています");
                }
                str = getStrValue(params.get(1));
                sound.CLIPStop(str);
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_audioLoop://「AUDIOLOOP」音源ループ再生命令
                if (params.size() < 2) {
                    Error(8, "パラメータ数が誤っています");
                }
                str = getStrValue(params.get(1));
                a = sound.AUDIOLoop(str);
                if (a > 0) {
                    Error(8, "このオーディオファイル [" + str + "] を演奏できません。(" + a + ")");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_audioPlay://「AUDIOPLAY」音源再生命令(指定されたオーディオファイルを演奏する)
                if (params.size() < 2) {
                    Error(8, "パラメータ数が誤っています");
                }
                str = getStrValue(params.get(1));
                a = sound.AUDIOPlay(str);
                if (a > 0) {
                    Error(8, "このオーディオファイル [" + str + "] を演奏できません。(" + a + ")");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_audioStop://「AUDIOSTOP」音源停止命令
                if (params.size() < 2) {
                    Error(8, "パラメータ数が誤っています");
                }
                str = getStrValue(params.get(1));
                sound.AUDIOStop(str);
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_midiLoad://「MIDILOAD」音源読み込み命令
                if (params.size() < 2) {
                    Error(8, "パラメータ数が誤っています");
                }
                str = getStrValue(params.get(1));
                a = sound.MIDIload(str);
                if (a > 0) {
                    Error(8, "このMIDI [" + str + "] を開くことができません。(" + a + ")");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_midiPlay://「MIDIPLAY」音源演奏命令
                a = sound.MIDIplay();
                if (a > 0) {
                    Error(8, "このMIDIを演奏できません。");
                }
                // Forces a 30 ms pause after every following statement until midistop resets it or
                // setwaittime changes it.
                th_wtime = 30;
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_midiStop://「MIDISTOP」音源停止命令
                sound.MIDIstop();
                th_wtime = 0;
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_setFontColor://文字色指定
                if (dmng == null) {
                    Error(8, "画面が存在しないので、画面系の処理はできません");
                }
                if (params.size() == 2) {
                    a = Calc(params.get(1));
                    // With one color the second is derived by anotherColor, so text and its
                    // companion color always contrast.
                    dmng.setFontColor(a, anotherColor(a));
                } else if (params.size() == 3) {
                    a = Calc(params.get(1));
                    b = Calc(params.get(2));
                    dmng.setFontColor(a, b);
                } else {
                    Error(8, "パラメータ数が誤っています");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_setTextArea://表示エリアの設定
                if (dmng == null) {
                    Error(8, "画面が存在しないので、画面系の処理はできません");
                }
                if (params.size() == 5) {
                    a = Calc(params.get(1));
                    b = Calc(params.get(2));
                    c = Calc(params.get(3));
                    d = Calc(params.get(4));
                    dmng.setTextArea(a, b, c, d);
                } else {
                    Error(8, "パラメータ数が誤っています");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_setTextInterval://表示形式の設定
                if (dmng == null) {
                    Error(8, "画面が存在しないので、画面系の処理はできません");
                }
                if (params.size() == 3) {
                    a = Calc(params.get(1));
                    b = Calc(params.get(2));
                    dmng.setTextInterval(a, b);
                } else {
                    Error(8, "パラメータ数が誤っています");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_setFont://Font設定
                if (dmng == null) {
                    Error(8, "画面が存在しないので、画面系の処理はできません");
                }
                if (params.size() == 4) {
                    str = getStrValue(params.get(1));
                    String s2 = getStrValue(params.get(2));
                    a = Calc(params.get(3));
                    dmng.setTextFont(str, s2, a);
                } else {
                    Error(8, "パラメータ数が誤っています");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_setSelectArea://選択エリアの設定
                if (dmng == null) {
                    Error(8, "画面が存在しないので、画面系の処理はできません");
                }
                if (params.size() == 5) {
                    a = Calc(params.get(1));
                    b = Calc(params.get(2));
                    c = Calc(params.get(3));
                    d = Calc(params.get(4));
                    // Four, six or eight numbers select the matching setSelectArea overload.
                    dmng.setSelectArea(a, b, c, d);
                } else if (params.size() == 7) {
                    a = Calc(params.get(1));
                    b = Calc(params.get(2));
                    c = Calc(params.get(3));
                    d = Calc(params.get(4));
                    int e = Calc(params.get(5));
                    int f = Calc(params.get(6));
                    dmng.setSelectArea(a, b, c, d, e, f);
                } else if (params.size() == 9) {
                    a = Calc(params.get(1));
                    b = Calc(params.get(2));
                    c = Calc(params.get(3));
                    d = Calc(params.get(4));
                    int e = Calc(params.get(5));
                    int f = Calc(params.get(6));
                    int g = Calc(params.get(7));
                    int h = Calc(params.get(8));
                    dmng.setSelectArea(a, b, c, d, e, f, g, h);
                } else {
                    Error(8, "パラメータ数が誤っています");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_setSelectColor://選択肢の色設定
                if (dmng == null) {
                    Error(8, "画面が存在しないので、画面系の処理はできません");
                }
                if (params.size() == 5) {
                    a = Calc(params.get(1));
                    b = Calc(params.get(2));
                    c = Calc(params.get(3));
                    d = Calc(params.get(4));
                    dmng.setSelectColor(a, b, c, d);
                } else {
                    Error(8, "パラメータ数が誤っています");
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_if://IFコマンドは条件が真なら次へ、偽ならENDの次へ移動
                if (params.size() != 2) {//引数は1つ
                    Error(8, "パラメータ数が誤っています");
                }
                // When false the pointer moves to the block's end index and the common increment
                // below moves past it; if an else follows, it runs as a no-op and its block is
                // entered.
                if (judge(params.get(1))) {
                    scriptPointer = scriptPointer + 1;
                } else {
                    scriptPointer = Integer.parseInt(scriptParams.get(scriptPointer + 1).get(1));//ENDの位置も飛ばす
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_while://WHILE文は真なら次へそうでなければENDへ
                if (params.size() != 2) {//引数は1つ
                    Error(8, "パラメータ数が誤っています");
                }
                // Only entry is tested here; repetition comes from the end entry, which jumps back
                // to the statement after begin while the condition holds.
                if (judge(params.get(1))) {
                    scriptPointer = scriptPointer + 1;
                } else {
                    scriptPointer = Integer.parseInt(scriptParams.get(scriptPointer + 1).get(1));//ENDの位置も飛ばす
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_for://FOR文は真なら次へ(引数3)
                if (params.size() != 4) {//引数は3つ
                    Error(8, "パラメータ数が誤っています");
                }
                // The init assignment runs each time the header runs, which is only on entry,
                // since the end jumps back inside the block rather than to the header.
                setVariable(params.get(1));
                if (judge(params.get(2))) {
                    scriptPointer = scriptPointer + 1;
                } else {
                    scriptPointer = Integer.parseInt(scriptParams.get(scriptPointer + 1).get(1));//ENDの位置
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_debug://デバッグ変数切り替え
                if (debug == 0) {
                    debug = 1;
                } else {
                    debug = 0;
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_display://「DISPLAY」表示形成命令
                if (params.size() == 3) {
                    a = Calc(params.get(1));
                    b = Calc(params.get(2));
                    dmng = new callerexDisplayManagement(a, b);
                } else {
                    dmng = new callerexDisplayManagement();
                }
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_save:
                if (params.size() < 3) {
                    Error(8, "パラメータ数が誤っています");
                }
                saveVariable(params);
                scriptPointer = scriptPointer + 1;
                break;
            case CMD_load:
                if (params.size() < 3) {
                    Error(8, "パラメータ数が誤っています");
                }
                loadVariable(params);
                scriptPointer = scriptPointer + 1;
                break;
            default:
                // Reached by label, case, begin, else and any code without its own case; these
                // just advance, which is how case entries allow fall-through into the next case's
                // statements.
                scriptPointer = scriptPointer + 1;
                break;
        }
    }

    /**
     * 実行中の命令を囲む最も内側のブロックで、先頭命令名がheadsに含まれるもののEND位置を返す(無ければ-1)
     *
     * @param heads
     * @return
     */
    private int getBlockEnd(String heads) {
        // Scans backward from the current statement for a begin whose end index lies after the
        // pointer and whose header keyword, wrapped in bars, appears in heads; the first hit is
        // the innermost such block. The bars keep "for" from matching inside a longer keyword.
        for (int i = scriptPointer - 1; i >= 0; i--) {
            Vector<String> par = scriptParams.get(i);
            // Blocks already closed before the pointer fail the end-index check, and enclosing
            // blocks of other kinds, such as if, fail the header check and are passed over.
            if (scriptCode.get(i)[0] == CMD_begin && Integer.parseInt(par.get(1)) > scriptPointer
                    && heads.indexOf("|" + par.get(2) + "|") >= 0) {
                return Integer.parseInt(par.get(1));
            }
        }
        return -1;
    }

    /**
     * カラーから補色を求める
     *
     * @param s
     * @return
     */
    private int anotherColor(int s) {
        // Each channel above 127 is halved and each other channel is averaged with 127, giving a
        // mid-tone contrast with full alpha. Example: 0xFFFFFF gives 0xFF7F7F7F and 0x000000 gives
        // 0xFF3F3F3F.
        int red = s >> 16 & 0xff;
        int green = s >> 8 & 0xff;
        int blue = s & 0xff;
        if (red > 127) {
            red = red / 2;
        } else {
            red = (red + 127) / 2;
        }
        if (green > 127) {
            green = green / 2;
        } else {
            green = (green + 127) / 2;
        }
        if (blue > 127) {
            blue = blue / 2;
        } else {
            blue = (blue + 127) / 2;
        }
        // The alpha byte is always set to 255, whatever the input's top byte was.
        return 255 << 24 | red << 16 | green << 8 | blue;
    }

    /**
     * エラー表示(コード0と4以外はスクリプトを終了する)
     *
     * @param code
     * @param str
     */
    private void Error(int code, String str) {
        // The message goes to standard error without a trailing newline, with the current entry's
        // params added when the pointer is nonzero; during parsing the pointer is 0, so only the
        // message is shown.
        if (scriptPointer != 0 && scriptParams != null) {
            System.err.print("CALLEREX-Error:" + str + ":" + scriptParams.get(scriptPointer));//パラメータSTRの表示
        } else {
            System.err.print("CALLEREX-Error:" + str);//パラメータSTRの表示
        }
        // Codes 0 and 4 return to the caller, which keeps going; any other code closes MIDI,
        // disposes the display if one exists and exits the JVM, and callers using code 8 rely on
        // not getting control back.
        switch (code) {
            case 4:
            case 0:
                break;
            case 8:
                sound.MIDIclose();
                if (dmng != null) {
                    dmng.dispose();
                }
                System.exit(code);
                break;
            default:
                sound.MIDIclose();
                if (dmng != null) {
                    dmng.dispose();
                }
                System.exit(code);
                break;
        }
    }

    @Override
    public void run() {
        // Executes statements until the pointer passes the last entry; scriptCode must already be
        // filled by getScript, since it is used without a null check.
        while (scriptPointer < scriptCode.size()) {
            if (debug > 0) {
                System.out.println("CALLEREX Line:" + scriptParams.get(scriptPointer).toString());
            }
            oneLineExec();
            // The per-statement pause is applied after the statement, so a change to th_wtime
            // affects the very next gap.
            if (th_wtime > 0) {
                waitMiliSec(th_wtime);
            }
        }
        sound.MIDIclose();
        if (dmng != null) {
            dmng.dispose();
        }
    }

    /**
     * Entry Point For Test
     *
     * @param args
     */
    public static void main(String[] args) {
        // args[0] is the script file and the optional args[1] its charset, defaulting to EUC_JP;
        // with no arguments nothing is loaded or started.
        JongScripter js = new JongScripter();
        if (args.length > 0) {
            if (args.length >= 2) {
                js.getScript(args[0], args[1]);
            } else {
                js.getScript(args[0], "EUC_JP");
            }
            // start runs run on the new thread named CALLEREX, so main returns while the script
            // keeps executing.
            js.start();
        }
    }
}
