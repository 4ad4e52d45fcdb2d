/*
 * Holds the note table and plays a tone by pushing WaveInputStream samples into a Java Sound
 * output line on a background thread. play checks the text frequency, creates the stream and the
 * line, stores both in static fields and starts a thread. That thread's run loop copies samples
 * for as long as the line is open, and stop closes the line to end the loop. These static fields
 * track one line at a time.
 */
package evvavel;

import java.text.DecimalFormat;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JOptionPane;

public class Generator implements Runnable {

    /**
     * 96 entries, 8 octaves of 12 notes, from C-1 at index 0 to B-8 at index 95.
     */
    public static String [] notes = new String[96];
    public static double [] freqs = new double[96];

    static {
        String nAll = "C-C#D-D#E-F-F#G-G#A-A#B-";
        int o,n,t,j;
        double hz;

        for (o=1;o<=8;o++)
            for (n=1;n<=12;n++) {
                // semitone distance from A-4 (440 Hz)
                t = o*12 + n - 1 - 57;
                // Equal temperament: A-4 (o=4, n=10) gives t=0 and 440 Hz, while C-1 gives t=-45
                // and about 32.70 Hz.
                hz = 440.0 * Math.pow(2.0, (double)t/12);
                t = (o-1)*12 + n-1;
                // Each note name takes two characters of nAll, e.g. n=2 gives "C#", so names read
                // like "C#3".
                j = (n-1)*2;
                notes[t] = nAll.substring(j,j+2)+o;
                freqs[t] = hz;
            }
    }

    private static SourceDataLine line = null;
    private static WaveInputStream wis = null;

    public static boolean play(String freq, String wave, int volume) {
        double hz = 0.0;

        try {
            DecimalFormat df = new DecimalFormat("0.00");
            // DecimalFormat.parse reads the longest valid prefix, so "440Hz" parses as 440 and
            // only text with no leading number fails.
            hz = df.parse(freq).doubleValue();
        } catch (Exception e1) {
            JOptionPane.showMessageDialog(null, "Incorrect frequency !");
            return false;
        }

        // The upper bound is half the 44100 Hz sample rate.
        if ((hz < 1.0) || (hz > 22050.0)) {
            JOptionPane.showMessageDialog(null, "Incorrect frequency !");
            return false;
        }

        try {
            int k = 0;
            if (wave.equals("Sine")) k=WaveInputStream.WAVE_SINE;
            if (wave.equals("Sawtooth")) k=WaveInputStream.WAVE_SAWTOOTH;
            if (wave.equals("Square")) k=WaveInputStream.WAVE_SQUARE;
            // An unknown wave name leaves k at 0, which the WaveInputStream constructor turns into
            // sine.
            wis = new WaveInputStream(hz,k);
            final SourceDataLine line;
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, wis.getFormat());
            line = (SourceDataLine) AudioSystem.getLine(info);
            System.out.println(info.toString());

            // The static field must be set before the thread starts, because run reads line and
            // wis from these fields.
            Generator.line = line;
            line.open(wis.getFormat());
            line.start();

            (new Thread(new Generator())).start();
        } catch (Exception e2) {
            JOptionPane.showMessageDialog(null, e2.getMessage());
            e2.printStackTrace();
            return false;
        }

        return true;
    }

    public void run() {
        if (line == null || wis == null)
            return;

        // One second of stereo 16-bit audio, 176400 bytes.
        byte [] data = new byte[wis.getByteBufferSize()];
        int len = 0;

        while (line.isOpen() && wis != null) {
            try {
                if ((len = line.available()) > 0) {
                    // Writing no more than the line reports as free keeps write from blocking.
                    len = wis.read(data, 0, Math.min(len, data.length));
                    if (len >= 0) {
                        line.write(data, 0, len);
                    }
                }
            } catch (Exception e3) {
                e3.printStackTrace();
                break;
            }
        }

    }

    public static boolean stop() {
        // With no line yet there is nothing to stop, and returning true lets Config switch the
        // button back.
        if (line == null)
            return true;
        line.stop();
        // closing the line ends the feeding thread's loop
        line.close();
        return true;
    }

}
