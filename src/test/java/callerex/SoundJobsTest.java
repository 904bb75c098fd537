/*
 * Builds a 0.2 s WAV tone and a one-note MIDI file once, then runs sound scripts in two ways. In
 * this JVM, the test inspects the interpreter's sequencer and clip map while input(x) holds the
 * script. In a child JVM through ScriptRun, a command only has to finish cleanly or fail as
 * expected. start gives the interpreter a piped reader so that next releases one input(x) at a
 * time, and within polls the interpreter's state until a condition holds.
 */
package callerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sound jobs, on a short WAV and a short MIDI file made here. The surefire configuration
 * points ALSA at stubs/asound.conf, so Java Sound has a mixer without a sound card.
 */
public class SoundJobsTest {
	private static final String DIR = "target/st/";

	@BeforeClass
	public static void sounds() throws Exception {
		new File(DIR).mkdirs();
		// 0.2 s of a 440 Hz tone
		AudioFormat fmt = new AudioFormat(8000f, 16, 1, true, false);
		// 1600 mono 16-bit frames at 8000 Hz last 0.2 s and take 3200 bytes.
		byte[] pcm = new byte[1600 * 2];
		for (int i = 0; i < 1600; i++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
			// Each sample is stored low byte first, to match the little-endian format set in fmt.
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), fmt, 1600), AudioFileFormat.Type.WAVE,
				new File(DIR + "tone.wav"));
		// one note of 0.5 s
		Sequence seq = new Sequence(Sequence.PPQ, 480);
		Track track = seq.createTrack();
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 90), 0));
		// At 480 ticks per quarter note the note lasts one quarter, which is 0.5 s at the default
		// MIDI tempo of 120 beats a minute.
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 480));
		MidiSystem.write(seq, 0, new File(DIR + "note.mid"));
	}

	/** Runs the script in this JVM; each input(x) waits for a line from the returned writer. */
	private static PipedWriter start(JongScripter js, String name, String... lines) throws Exception {
		Files.write(new File(DIR + name).toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
		PipedWriter w = new PipedWriter();
		// The reader has to be set before start, because the script's input(x) reads from it.
		js.bread = new BufferedReader(new PipedReader(w));
		js.getScript(DIR + name, "UTF-8");
		js.start();
		return w;
	}

	private static void next(PipedWriter w) throws Exception {
		w.write("1\n");
		w.flush();
	}

	private static boolean within(long ms, BooleanSupplier cond) throws Exception {
		long until = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			// Returns false once the time has passed, and checks the condition again every 20 ms
			// until then.
			if (System.currentTimeMillis() > until)
				return false;
			Thread.sleep(20);
		}
		return true;
	}

	@Test
	public void midiPlaysUntilStoppedAndMissingFileStops() throws Exception {
		JongScripter js = new JongScripter();
		PipedWriter w = start(js, "midi.txt", "int x", "midiload(" + DIR + "note.mid)", "midiplay()", "input(x)", "midistop()",
				"input(x)");
		assertTrue("sequencer started", within(5000, () -> js.sound.MIDIsequencer.isRunning()));
		// The cache key is the path exactly as written in midiload.
		assertTrue("sequence cached", js.sound.MIDIFiles.containsKey(DIR + "note.mid"));
		next(w);
		assertTrue("sequencer stopped", within(5000, () -> !js.sound.MIDIsequencer.isRunning()));
		next(w);
		// The second line releases the last input(x), so the script thread can end within the
		// join.
		js.join(10000);
		assertFalse(js.isAlive());

		ScriptRun r = new ScriptRun().script("midiload(nofile.mid)\nmidiplay()\n");
		// The missing MIDI file stops the child with status 8 and a message naming the file.
		assertEquals(8, r.code);
		assertTrue(r.err, r.err.contains("このMIDI [nofile.mid] を開くことができません。"));
	}

	@Test
	public void audioCommandsRun() throws Exception {
		ScriptRun r = new ScriptRun();
		// The child runs in r.dir and opens the WAV by a relative name, so the file must be copied
		// there first.
		Files.copy(new File(DIR + "tone.wav").toPath(), r.dir.resolve("tone.wav"));
		// Each wait(300) outlasts the 0.2 s tone, and the run must end with status 0, no
		// CALLEREX-Error on standard error and ok as the last output.
		r.script("audioplay(tone.wav)\naudioloop(tone.wav)\nwait(300)\naudiostop(tone.wav)\n"
				+ "soundplay(tone.wav)\nsoundloop(tone.wav)\nwait(300)\nsoundstop(tone.wav)\nprint(\"ok\")\n");
		assertEquals(r.err, 0, r.code);
		assertFalse(r.err, r.err.contains("CALLEREX-Error"));
		assertTrue(r.out.endsWith("ok\n"));
	}

	@Test
	public void cliploopLoopsUntilClipstop() throws Exception {
		JongScripter js = new JongScripter();
		String wav = DIR + "tone.wav";
		// the restart comes on the line right after clipstop, while the clip is looping
		PipedWriter w = start(js, "clip.txt", "int x", "cliploop(" + wav + ")", "input(x)", "clipstop(" + wav + ")",
				"cliploop(" + wav + ")", "input(x)", "clipstop(" + wav + ")", "input(x)");
		assertTrue("clip started", within(5000, () -> js.sound.CLIPFiles.containsKey(wav) && js.sound.CLIPFiles.get(wav).isRunning()));
		Thread.sleep(800); // four times the clip's length
		assertTrue("still looping", js.sound.CLIPFiles.get(wav).isRunning());
		next(w);
		assertTrue("restarted", within(5000, () -> js.scriptPointer == 4)); // at the second input(x)
		Thread.sleep(1000); // past the stale STOP event and the clip's own length
		assertTrue("looping after the restart", js.sound.CLIPFiles.get(wav).isRunning());
		next(w);
		assertTrue("clip stopped", within(5000, () -> !js.sound.CLIPFiles.get(wav).isRunning()));
		next(w);
		js.join(10000);
		// The third line releases the final input(x), after which the script has no more lines, so
		// the thread must have ended.
		assertFalse(js.isAlive());
	}
}
