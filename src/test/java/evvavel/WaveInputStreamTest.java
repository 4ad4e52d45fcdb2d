/*
 * Reads raw bytes from WaveInputStream and decodes them as stereo frames of two little-endian
 * 16-bit samples, taking 44100 frames as one second. The tests then check the wave's shape,
 * frequency, continuity and frequency clamping. Before each test, defaults resets the stream's
 * static volume and phase, which the peak constants depend on. MainTest reuses channel to check
 * what the sliders change.
 */
package evvavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

public class WaveInputStreamTest {

    // peaks at the default volume 0.5, rounded as the stream rounds them
    static final long HIGH = Math.round(0.5 * Short.MAX_VALUE), LOW = Math.round(-0.5 * Short.MAX_VALUE);

    @Before
    public void defaults() {
        WaveInputStream.setVolume(0.5);
        WaveInputStream.setPhase(0);
    }

    /** Reads frames from a stream and returns the left channel, or the right one. */
    static short[] channel(WaveInputStream wis, int frames, boolean right) throws IOException {
        // Four bytes a frame: left low and high bytes, then right low and high bytes. A single
        // read is expected to fill the buffer.
        byte[] b = new byte[frames * 4];
        wis.read(b, 0, b.length);
        short[] s = new short[frames];
        int o = right ? 2 : 0;
        for (int i = 0; i < frames; i++)
            s[i] = (short) ((b[i * 4 + o] & 0xFF) | (b[i * 4 + o + 1] << 8));
        return s;
    }

    @Test
    public void sineHasTheFrequencyInZeroCrossings() throws IOException {
        short[] s = channel(new WaveInputStream(440.0, WaveInputStream.WAVE_SINE), 44100, false);
        // Counts one negative-to-nonnegative step per cycle. The tolerance of 1 covers where the
        // first cycle starts.
        int rising = 0;
        for (int i = 1; i < s.length; i++)
            if (s[i - 1] < 0 && s[i] >= 0)
                rising++;
        assertEquals(440, rising, 1);
    }

    @Test
    public void squareIsExactlyPlusOrMinusVolume() throws IOException {
        short[] s = channel(new WaveInputStream(440.0, WaveInputStream.WAVE_SQUARE), 44100, false);
        int high = 0;
        for (short x : s) {
            assertTrue("sample " + x, x == HIGH || x == LOW);
            if (x == HIGH) high++;
        }
        // Half of 44100 frames should be high. The slack of 440 allows one frame of imbalance per
        // cycle.
        assertEquals(22050, high, 440);
    }

    @Test
    public void sawtoothRisesThroughOneCycle() throws IOException {
        // 441 Hz is exactly 100 frames a cycle
        short[] s = channel(new WaveInputStream(441.0, WaveInputStream.WAVE_SAWTOOTH), 101, false);
        assertEquals(LOW, s[0]);
        for (int i = 1; i < 100; i++)
            assertTrue("frame " + i, s[i] > s[i - 1]);
        // One step short of the top leaves s[99] within (HIGH - LOW) / 50 = 655 of HIGH. Frame 100
        // then wraps back to LOW.
        assertEquals(HIGH, s[99], (HIGH - LOW) / 50);
        assertEquals(LOW, s[100]);
    }

    @Test
    public void followsTheContinuousWaveAcrossBlocks() throws IOException {
        // Below 50 Hz a block ends with no restart; at 32.70 Hz the restart comes after the second
        // block. A frame may match the wave from one frame ahead to two behind.
        double hz = 32.70;
        int[] waves = { WaveInputStream.WAVE_SINE, WaveInputStream.WAVE_SAWTOOTH, WaveInputStream.WAVE_SQUARE };
        for (int wave : waves) {
            short[] s = channel(new WaveInputStream(hz, wave), 4 * 44100, false);
            // Starting at frame 2 keeps the compared position f - d from going negative.
            for (int f = 2; f < s.length - 1; f++) {
                boolean near = false;
                for (int d = -1; d <= 2; d++)
                    near |= Math.abs(s[f] - ideal(wave, (f - d) * hz / 44100)) <= 2;
                assertTrue("wave " + wave + " frame " + f + " is " + s[f], near);
            }
        }
    }

    static double ideal(int wave, double cycles) {
        // Only the fractional cycle matters. For example, cycles 1.25 gives a = 0.25: sine 16384,
        // sawtooth -8192 and square HIGH.
        double a = cycles - Math.floor(cycles);
        if (wave == WaveInputStream.WAVE_SINE)
            return Math.round(Math.sin(2 * Math.PI * a) * 0.5 * Short.MAX_VALUE);
        if (wave == WaveInputStream.WAVE_SAWTOOTH)
            return Math.round((2 * a - 1) * 0.5 * Short.MAX_VALUE);
        return a < 0.5 ? HIGH : LOW;
    }

    @Test
    public void clampsFrequencyTo22050() throws IOException {
        // A request above 22050 Hz is expected to produce exactly the bytes of 22050 Hz over one
        // second.
        WaveInputStream over = new WaveInputStream(30000.0, WaveInputStream.WAVE_SQUARE);
        WaveInputStream top = new WaveInputStream(22050.0, WaveInputStream.WAVE_SQUARE);
        assertArrayEquals(channel(top, 44100, false), channel(over, 44100, false));
    }
}
