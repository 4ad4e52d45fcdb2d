/*
 * Produces an endless stream of stereo, signed 16-bit, little-endian PCM samples at 44100 Hz for a
 * sine, sawtooth or square wave. Samples are made one second at a time. read() calls the fill
 * method for the chosen shape, which writes interleaved left/right doubles into wavebuf, then
 * converts them into bytes in buf and hands them out one by one. Volume and the right channel's
 * phase offset are static, so every instance shares them, and a change made while a tone plays is
 * used from the next fill. The wave position is kept as sampleCount plus angleOffset and is
 * rebased after 50 cycles.
 */
package evvavel;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;

/** This class implements a stream of samples of a wave of a particular
* frequency and shape.
*/
public class WaveInputStream extends InputStream {

    /**
     * Wave types for the choice in constructor
     */
    // sine wave
    public static final int WAVE_SINE = 1;
    // sawtooth wave
    public static final int WAVE_SAWTOOTH = 2;
    // square wave (high from 0° to 180°)
    public static final int WAVE_SQUARE = 3;

    /**
     * Base sampling frequency (CD quality=44100 Hz).
     */
    public static final int baseHz = 44100;

    /** Frequency of this WaveInputStream in Hz */
    private double hz;

    /**
     * Wave shape
     */
    private int wave;

    /** Set up the stream to produce samples of a frequency in Hz.
     * @param hz Frequency in Hz
     * @param wave Wave shape
     */
    public WaveInputStream(double hz, int wave) {
        // Out-of-range frequencies are clamped, not rejected: 0.5 becomes 1.0 and 30000 becomes
        // 22050.
        if (hz < 1.0) hz = 1.0;
        if (hz > 22050.0) hz = 22050.0;
        // These clamp the shared static settings, and the assignments through this below write
        // them back to themselves.
        if (volume < 0) volume = 0.0;
        if (volume > 1) volume = 1.0;
        if (phase < 0) phase = 0.0;
        if (phase > 359) phase = 359;

        this.hz = hz;
        this.volume = volume;
        this.phase = phase;
        if (wave!=WAVE_SINE && wave!=WAVE_SAWTOOTH && wave!=WAVE_SQUARE)
            wave=WAVE_SINE;
        this.wave = wave;

        // Samples per wave cycle, e.g. 44100/440 ≈ 100.23. Fractional values are fine, since
        // angles are computed from this ratio.
        samplesPerCycle = baseHz / hz;
        sampleCount = 0;
        angle = 0;
        angleOffset = 0;

        AudioFormat af = getFormat();
        // One second of audio is 44100 frames × 2 bytes × 2 channels = 176400 bytes, and wavebuf
        // holds 88200 doubles with left and right interleaved.
        buf = new byte[baseHz * (af.getSampleSizeInBits() / 8) * af.getChannels()];
        wavebuf = new double[baseHz * af.getChannels()];
        // Starting past the end makes the first read() fill the buffer.
        bytepos = buf.length;
    }

    public int available() throws IOException {
        // Constant however much has been read, since the stream never runs out.
        return baseHz;
    }

    public void close() throws IOException {
    }

    public void mark(int readlimit) {
    }

    public boolean markSupported() {
        return false;
    }

    private static double volume = 0.5;
    private static double phase = 0.0;  

    private double angle;
    private double angleOffset;
    private double samplesPerCycle;
    private long sampleCount;

    private static final int framelen = baseHz;

    private byte [] buf = null;
    private double [] wavebuf = null;
    private int bytepos = 0;

    public static double getVolume() {
        return volume;
    }

    /**
     * Clamped to 0.0..1.0 and used from the next buffer fill on.
     */
    public static void setVolume(double v) {
        volume = Math.max(Math.min(v, 1.0), 0.0);
    }

    public static double getPhase() {
        return phase;
    }

    public static void setPhase(double v) {
        // Degrees 0..359 by which the right channel runs ahead of the left.
        phase = Math.max(Math.min(v, 359), 0.0);
    }

    public int getByteBufferSize() {
        return buf == null ? 0 : buf.length;
    }

    public static AudioFormat getFormat() {
        // 44100 Hz, 16-bit, 2 channels, signed, little-endian. The buffer sizes in the constructor
        // and the conversion in read() follow this format.
        return new AudioFormat(baseHz, 16, 2, true, false);
    }

    public int read(byte [] buf, int offset, int length) throws IOException {
        // Always fills exactly length bytes and never returns -1, so a reader never sees the end
        // of the stream.
        for (int i = 0; i < length; ++i)
            buf[i + offset] = (byte) read();
        return length;
    }

    public int read() throws IOException {
        // Refills only after every byte of the previous second has been handed out.
        if (bytepos >= buf.length) {
            switch(wave) {
                case WAVE_SINE:
                    fillSine();
                    break;
                case WAVE_SAWTOOTH:
                    fillSawtooth();
                    break;
                case WAVE_SQUARE:
                    fillSquare();
                    break;
            }

            AudioFormat af = getFormat();

            // convert double to short vector
            if (af.getChannels() == 2 && af.getSampleSizeInBits() == 16) {
                for (int src = 0, dst = 0; src < wavebuf.length; src += 2, dst += 4) {
                    // Scales -1..1 to the short range, e.g. 0.5 × 32767 = 16383.5 rounds to 16384,
                    // which is stored low byte first as 0x00, 0x40 to match the little-endian
                    // format.
                    final short leftSample = (short) (Math.round(wavebuf[src] * Short.MAX_VALUE));
                    final short rightSample = (short) (Math.round(wavebuf[src + 1] * Short.MAX_VALUE));
                    buf[dst +  0] = (byte) (leftSample & 0xFF);
                    buf[dst +  1] = (byte) (leftSample >> 8);
                    buf[dst +  2] = (byte) (rightSample & 0xFF);
                    buf[dst +  3] = (byte) (rightSample >> 8);
                }
            } else if (af.getChannels() == 2 && af.getSampleSizeInBits() == 8) {
                for (int src = 0, dst = 0; src < wavebuf.length; src += 2, dst += 2) {
                    final int leftSample = (int) (Math.round(wavebuf[src] * Byte.MAX_VALUE));
                    final int rightSample = (int) (Math.round(wavebuf[src + 1] * Byte.MAX_VALUE));
                    buf[dst +  0] = (byte) leftSample;
                    buf[dst +  1] = (byte) rightSample;
                }
            }

            // Reset the buffer position.
            bytepos = 0;
        }
        return buf[bytepos++];
    }

    private void fillSine() {
        double tmpAngle, leftAngle, rightAngle, leftSample, rightSample;

        tmpAngle = angle;

        // Each angle comes from the absolute sample index rather than from adding a step, so
        // rounding does not build up, e.g. at 440 Hz sample 50 gives 50/100.23 × 360 ≈ 179.6°.
        for (int i = 0; i < framelen; ++i) {
            // fill out the array
            tmpAngle = (angleOffset + ((sampleCount + i) / samplesPerCycle) * 360.0) % 360;
            // left & right angle
            leftAngle = tmpAngle % 360;
            // Adding phase puts the right channel ahead, e.g. with a 90° offset the right sine
            // peaks where the left crosses zero.
            rightAngle = (tmpAngle + phase) % 360;
            // convert to samples
            leftSample = Math.sin(Math.toRadians(leftAngle)) * volume;
            rightSample = Math.sin(Math.toRadians(rightAngle)) * volume;
            wavebuf[i*2] = leftSample;
            wavebuf[(i*2)+1] = rightSample;
        }

        sampleCount += framelen;
        // k counts cycles since the last restart. Past 50 cycles, the counter restarts from zero
        // with the next sample's angle kept as angleOffset, so sampleCount stays bounded. At 1 Hz
        // this takes 51 fills.
        double k = sampleCount / samplesPerCycle;
        // At 440 Hz the first fill already covers 440 cycles, so the counter restarts after every
        // fill with angleOffset (440 × 360) % 360 = 0.
        if (k > 50) {
            angleOffset = (angleOffset + (sampleCount / samplesPerCycle) * 360.0) % 360;
            sampleCount = 0;
        }

        angle = (angleOffset + (sampleCount / samplesPerCycle) * 360.0) % 360;

    }

    private void fillSawtooth() {
        double tmpAngle, leftAngle, rightAngle, leftSample, rightSample;

        tmpAngle = angle;

        for (int i = 0; i < framelen; ++i) {
            // fill out the array
            tmpAngle = (angleOffset + ((sampleCount + i) / samplesPerCycle) * 360.0) % 360;
            // left & right angle
            leftAngle = tmpAngle % 360;
            rightAngle = (tmpAngle + phase) % 360;
            // convert to samples
            leftSample = 2 * volume * leftAngle / 360 - volume;
            rightSample = 2 * volume * rightAngle / 360 - volume;
            wavebuf[i*2] = leftSample;
            wavebuf[(i*2)+1] = rightSample;
        }

        sampleCount += framelen;
        double k = sampleCount / samplesPerCycle;
        // The same 50-cycle rebase as in fillSine.
        if (k > 50) {
            angleOffset = (angleOffset + (sampleCount / samplesPerCycle) * 360.0) % 360;
            sampleCount = 0;
        }

        angle = (angleOffset + (sampleCount / samplesPerCycle) * 360.0) % 360;
    }

    private void fillSquare() {
        double tmpAngle, leftAngle, rightAngle, leftSample, rightSample;

        tmpAngle = angle;

        for (int i = 0; i < framelen; ++i) {
            // fill out the array
            tmpAngle = (angleOffset + ((sampleCount + i) / samplesPerCycle) * 360.0) % 360;
            // left & right angle
            leftAngle = tmpAngle % 360;
            rightAngle = (tmpAngle + phase) % 360;
            // convert to samples
            leftSample = (leftAngle<180)?volume:-volume;
            rightSample = (rightAngle<180)?volume:-volume;
            wavebuf[i*2] = leftSample;
            wavebuf[(i*2)+1] = rightSample;
        }

        sampleCount += framelen;
        double k = sampleCount / samplesPerCycle;
        if (k > 50) {
            angleOffset = (angleOffset + (sampleCount / samplesPerCycle) * 360.0) % 360;
            sampleCount = 0;
        }

        angle = (angleOffset + (sampleCount / samplesPerCycle) * 360.0) % 360;
    }

}
