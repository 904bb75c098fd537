package callerex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * Runs a script the way a user does: a child JVM {@code java -cp target/classes
 * callerex.JongScripter SCRIPT ENC} in a temporary folder that the test fills. The interpreter
 * exits the JVM on errors, so error paths run here.
 */
class ScriptRun {
	final Path dir;
	int code;
	String out;
	String err;

	ScriptRun() throws Exception {
		dir = Files.createTempDirectory("callerex");
	}

	/** Writes a file of the test folder in the given encoding. */
	ScriptRun file(String name, String text, Charset cs) throws Exception {
		Files.write(dir.resolve(name), text.getBytes(cs));
		return this;
	}

	ScriptRun file(String name, String text) throws Exception {
		return file(name, text, StandardCharsets.UTF_8);
	}

	/** Runs SCRIPT with ENC (none for the default) and stdin; stdout and stderr are read as UTF-8. */
	ScriptRun run(String script, String enc, String stdin) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String classes = new File("target/classes").getAbsolutePath();
		ProcessBuilder pb = enc == null
				? new ProcessBuilder(java, "-Dfile.encoding=UTF-8", "-cp", classes, "callerex.JongScripter", script)
				: new ProcessBuilder(java, "-Dfile.encoding=UTF-8", "-cp", classes, "callerex.JongScripter", script, enc);
		pb.directory(dir.toFile());
		Process p = pb.start();
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		Thread to = pipe(p.getInputStream(), o), te = pipe(p.getErrorStream(), e);
		try (OutputStream in = p.getOutputStream()) {
			in.write(stdin.getBytes(StandardCharsets.UTF_8));
		}
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError("script did not end: " + script);
		}
		to.join();
		te.join();
		code = p.exitValue();
		out = o.toString(StandardCharsets.UTF_8).replace("\r", "");
		err = e.toString(StandardCharsets.UTF_8);
		return this;
	}

	/** Writes script.txt in UTF-8 and runs it with that encoding. */
	ScriptRun script(String text) throws Exception {
		return file("script.txt", text).run("script.txt", "UTF-8", "");
	}

	static String lines(String... l) {
		return String.join("\n", l) + "\n";
	}

	/** Standard output after the GetScript line. */
	String printed() {
		return out.substring(out.indexOf('\n') + 1);
	}

	private static Thread pipe(InputStream in, ByteArrayOutputStream to) {
		Thread t = new Thread(() -> {
			try {
				in.transferTo(to);
			} catch (Exception ex) {
				// the stream ends with the process
			}
		});
		t.start();
		return t;
	}
}
