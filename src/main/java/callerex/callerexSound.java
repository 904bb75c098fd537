/*
 * Plays sound files from the working directory through three paths: MIDI sequences on one shared
 * sequencer, sampled Clips, and applet AudioClips. Each loaded item is cached in a map keyed by
 * the file name as given, so later play, loop or stop calls with that name reuse it. The
 * constructor opens the sequencer and registers this object for meta events, so when a MIDI track
 * ends, meta rewinds and restarts it. This object also listens to every Clip and rewinds it to
 * frame 0 on each STOP. Most methods return 0 for success and a nonzero code, mostly 8, for
 * failure.
 */
package callerex;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public class callerexSound implements MetaEventListener, LineListener {

    /**
     * Meta message type 47 is the standard MIDI end-of-track event.
     */
    private static final int MIDI_END = 47;
    /**
     * Caps on entries per cache, also used as each map's initial capacity.
     */
    private static final int MIDI_MAX = 128;
    private static final int AUDIO_MAX = 128;
    private static final int CLIP_MAX = 128;
    /**
     * Set by initSequencer and nulled by MIDIclose; the play and stop paths check it for null.
     */
    Sequencer MIDIsequencer;
    Synthesizer MIDIsynthesizer;
    /**
     * Current sequence, replaced by each MIDIload and replayed by MIDIplay().
     */
    Sequence MIDIsequence;
    HashMap<String, Sequence> MIDIFiles;
    HashMap<String, Clip> CLIPFiles;
    HashMap<String, AudioClip> AUDIOFiles;

    public callerexSound() {
        // The return code is dropped, so construction succeeds even when no MIDI device is
        // available.
        initSequencer();
        MIDIFiles = new HashMap<String, Sequence>(MIDI_MAX);
        AUDIOFiles = new HashMap<String, AudioClip>(AUDIO_MAX);
        CLIPFiles = new HashMap<String, Clip>(CLIP_MAX);
    }

    /**
     * Returns 0, or 8 when a sequencer or synthesizer cannot be obtained or opened; fields
     * assigned before the failing call keep their values.
     */
    private int initSequencer() {
        try {
            MIDIsequencer = MidiSystem.getSequencer();
            MIDIsequencer.open();
            MIDIsequencer.addMetaEventListener(this);
            // もし、シーケンサが Synthesizerを実装したものでなければ、Synthesizerを開く
            if (!(MIDIsequencer instanceof Synthesizer)) {
                // Synthesizerを取得して開く
                MIDIsynthesizer = MidiSystem.getSynthesizer();
                MIDIsynthesizer.open();
                // Synthesizerからレシーバを取得する
                Receiver receiver = MIDIsynthesizer.getReceiver();
                // Sequencerが使うTransmitterに、Reveiverを接続する。
                MIDIsequencer.getTransmitter().setReceiver(receiver);
            } else {
                MIDIsynthesizer = (Synthesizer) MIDIsequencer;
            }
        } catch (MidiUnavailableException e) {
            return 8;
        }
        return 0;
    }

    @Override
    public void meta(MetaMessage message) {
        // Rewinding and restarting on end of track makes every sequence loop until MIDIstop or
        // MIDIclose.
        if (message.getType() == MIDI_END && MIDIsequencer != null) {
            if (MIDIsequencer.isOpen() == true) {
                MIDIsequencer.setMicrosecondPosition(0);
                MIDIsequencer.start();
            }
        }
    }

    /**
     * Makes the named file the current sequence and stops playback without starting it. Codes: 8
     * when the cache holds 128 entries, checked even for a cached name; 1 for bad MIDI data, 2 for
     * a read error, 3 for a null pointer.
     */
    public int MIDIload(String filename) {
        if (MIDIFiles.size() >= MIDI_MAX) {
            return 8;
        }
        if (MIDIFiles.containsKey(filename)) {
            MIDIsequence = MIDIFiles.get(filename);
            MIDIstop();
        } else {
            // The name is resolved relative to the working directory.
            File file = new File("./" + filename);
            try {
                MIDIsequence = MidiSystem.getSequence(file);
            } catch (InvalidMidiDataException e) {
                return 1;
            } catch (IOException e) {
                return 2;
            } catch (NullPointerException e) {
                return 3;
            }
            MIDIFiles.put(filename, MIDIsequence);
            MIDIstop();
        }
        return 0;
    }

    /**
     * Preloads a Clip: 0 when cached already or loaded now, 8 when the cache is full or loading
     * fails.
     */
    public int CLIPload(String filename) {
        if (CLIPFiles.size() >= CLIP_MAX) {
            return 8;
        }
        if (CLIPFiles.containsKey(filename)) {
            return 0;
        }
        if (getClip(filename) == null) {
            return 8;
        }
        return 0;
    }

    /**
     * A cached clip is looped without the size check; loop starts from the current frame, which
     * update resets to 0 after any stop.
     */
    public int CLIPLoop(String filename) {
        if (CLIPFiles.containsKey(filename)) {
            CLIPFiles.get(filename).loop(Clip.LOOP_CONTINUOUSLY);
            return 0;
        }
        if (CLIPFiles.size() >= CLIP_MAX) {
            return 8;
        }
        Clip clip = getClip(filename);
        if (clip == null) {
            return 8;
        }
        clip.loop(Clip.LOOP_CONTINUOUSLY);
        return 0;
    }

    /**
     * Opens the file, converts companded audio to linear PCM, opens a Clip on it and caches it; on
     * any caught error prints the trace and returns null without caching.
     */
    private Clip getClip(String filename) {
        File file = new File("./" + filename);
        Clip clip;
        try {
            AudioInputStream ais = AudioSystem.getAudioInputStream(file.toURI().toURL());
            AudioFormat format = ais.getFormat();
            if ((format.getEncoding() == AudioFormat.Encoding.ULAW)
                    || (format.getEncoding() == AudioFormat.Encoding.ALAW)) {
                // Doubles sample and frame size for signed big-endian PCM; for example, 8-bit mono
                // μ-law at 8000 Hz with 1-byte frames becomes 16-bit samples in 2-byte frames.
                AudioFormat temp = new AudioFormat(
                        AudioFormat.Encoding.PCM_SIGNED,
                        format.getSampleRate(),
                        format.getSampleSizeInBits() * 2,
                        format.getChannels(),
                        format.getFrameSize() * 2,
                        format.getFrameRate(),
                        true);
                ais = AudioSystem.getAudioInputStream(temp, ais);
                format = temp;
            }
            DataLine.Info info = new DataLine.Info(Clip.class, format);
            clip = (Clip) AudioSystem.getLine(info);
            // The listener is added before open so update sees every STOP from this clip.
            clip.addLineListener(this);
            clip.open(ais);
            // The opened Clip holds the audio data, so the stream is no longer needed.
            ais.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedAudioFileException e) {
            e.printStackTrace();
            return null;
        } catch (LineUnavailableException e) {
            e.printStackTrace();
            return null;
        }
        CLIPFiles.put(filename, clip);
        return clip;
    }

    /**
     * Names that are not cached are ignored; the STOP this triggers makes update rewind the clip.
     */
    public void CLIPStop(String filename) {
        if (CLIPFiles.containsKey(filename)) {
            CLIPFiles.get(filename).stop();
        }
    }

    /**
     * Any MIDIload failure code is reported as 8.
     */
    public int MIDIplay(String filename) {
        if (MIDIload(filename) == 0) {
            MIDIplay();
            return 0;
        } else {
            return 8;
        }
    }

    public int MIDIplay() {
        if (MIDIsequence == null) {
            return 8;
        }
        return MIDIplay(MIDIsequence);
    }

    /**
     * Stops the running sequence before switching, and also when s or the sequencer is null, in
     * which case 8 is returned.
     */
    public int MIDIplay(Sequence s) {
        MIDIstop();
        if (MIDIsequencer == null || s == null) {
            return 8;
        }
        try {
            MIDIsequencer.setSequence(s);
            MIDIsequencer.start();
        } catch (InvalidMidiDataException e) {
            return 8;
        }
        return 0;
    }

    public void MIDIstop() {
        if (MIDIsequencer == null) {
            return;
        }
        if (MIDIsequencer.isRunning()) {
            MIDIsequencer.stop();
        }
    }

    /**
     * The constructor is the only place the sequencer is opened, so after this every MIDIplay call
     * returns 8.
     */
    public void MIDIclose() {
        MIDIstop();
        if (MIDIsequencer != null) {
            MIDIsequencer.removeMetaEventListener(this);
            MIDIsequencer.close();
        }
        MIDIsequencer = null;
    }

    @Override
    public void update(LineEvent event) {
        // STOP arrives both from stop() and when playback reaches the end; rewinding to frame 0
        // makes the next start() play from the beginning. The clip has already stopped, so it is
        // not stopped again: the event can arrive after the next cliploop has restarted it.
        if (event.getType() == LineEvent.Type.STOP) {
            Clip clip = (Clip) event.getSource();
            clip.setFramePosition(0);
        }
    }

    /**
     * Same contract as CLIPload, for applet AudioClips.
     */
    public int AUDIOload(String filename) {
        if (AUDIOFiles.size() >= AUDIO_MAX) {
            return 8;
        }
        if (AUDIOFiles.containsKey(filename)) {
            return 0;
        }
        if (getAudioClip(filename) == null) {
            return 8;
        }
        return 0;
    }

    public int AUDIOPlay(String filename) {
        if (AUDIOFiles.containsKey(filename)) {
            AUDIOFiles.get(filename).play();
            return 0;
        }
        if (AUDIOFiles.size() >= AUDIO_MAX) {
            return 8;
        }
        AudioClip audioClip = getAudioClip(filename);
        if (audioClip == null) {
            return 8;
        }
        audioClip.play();
        return 0;
    }

    /**
     * Unlike AUDIOPlay, a new file is loaded here without checking the cache size.
     */
    public int AUDIOLoop(String filename) {
        if (AUDIOFiles.containsKey(filename)) {
            AUDIOFiles.get(filename).loop();
            return 0;
        }
        AudioClip audioClip = getAudioClip(filename);
        if (audioClip == null) {
            return 8;
        }
        audioClip.loop();
        return 0;
    }

    /**
     * Builds an AudioClip from the file's URL and caches it; null is returned on a null pointer or
     * malformed URL.
     */
    private AudioClip getAudioClip(String filename) {
        File file = new File("./" + filename);
        AudioClip clip;
        try {
            clip = Applet.newAudioClip(file.toURI().toURL());
        } catch (NullPointerException e) {
            return null;
        } catch (MalformedURLException e) {
            return null;
        }
        AUDIOFiles.put(filename, clip);
        return clip;
    }

    /**
     * Names that are not cached are ignored.
     */
    public void AUDIOStop(String filename) {
        if (AUDIOFiles.containsKey(filename)) {
            AUDIOFiles.get(filename).stop();
        }
    }
}
