/*
 * Drives the Swing form that Main.main opens and checks what a user sees and gets from it. Before
 * each test, open resets WaveInputStream's static volume and phase, starts Main, then on the Swing
 * thread picks up the showing frame and sorts its content-pane children by type. The tests change
 * controls through invokeAndWait, then read the widgets or read samples from a new
 * WaveInputStream. A test that moves a slider expects that stream to follow the new setting. The
 * click helper presses Play and reports any refusal dialog. After each test, close disposes every
 * window, so the next open finds only the new frame.
 */
package evvavel;

import static java.awt.EventQueue.invokeAndWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Drives the window that Main opens, as a user does; runs under Xvfb, Play under the sound-card stand-in. */
public class MainTest {

    /**
     * Formats with two decimals and the default locale's separator, so expected texts are built
     * the same way; with a point as the separator, 440.0 becomes 440.00.
     */
    static final DecimalFormat df = new DecimalFormat("0.00");

    JFrame frame;
    JTextField hz;
    JComboBox<?> notes, shapes;
    JSlider volume, phase;
    JButton play;
    List<JLabel> labels = new ArrayList<>();

    @Before
    public void open() throws Exception {
        // Reset before the form is built, because another test may have left other values in this
        // static state, and startShowsTheForm expects the labels to read 50% and +0°.
        WaveInputStream.setVolume(0.5);
        WaveInputStream.setPhase(0);
        Main.main(new String[0]);
        invokeAndWait(() -> {
            // Disposed frames still appear in getFrames, so isShowing is what selects Main's new
            // frame.
            for (Frame f : Frame.getFrames())
                if (f.isShowing())
                    frame = (JFrame) f;
            List<JComboBox<?>> combos = new ArrayList<>();
            List<JSlider> sliders = new ArrayList<>();
            // Only direct children are scanned. The index lookups below rely on the notes combo
            // being added before the shapes combo, and the volume slider before the phase slider.
            for (Component c : frame.getContentPane().getComponents()) {
                if (c instanceof JTextField) hz = (JTextField) c;
                if (c instanceof JComboBox) combos.add((JComboBox<?>) c);
                if (c instanceof JSlider) sliders.add((JSlider) c);
                if (c instanceof JButton) play = (JButton) c;
                if (c instanceof JLabel) labels.add((JLabel) c);
            }
            notes = combos.get(0);
            shapes = combos.get(1);
            volume = sliders.get(0);
            phase = sliders.get(1);
        });
    }

    @After
    public void close() throws Exception {
        invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    /**
     * Matches by prefix, because each label's text ends with its current value. Returns the first
     * match, or null.
     */
    String label(String start) {
        for (JLabel l : labels)
            if (l.getText().startsWith(start))
                return l.getText();
        return null;
    }

    /**
     * Clicks the button later on the Swing thread, where a refused Play waits in its dialog. Then
     * waits for the button to read text and returns null, or closes the dialog and returns its message.
     */
    String click(String text) throws Exception {
        // invokeLater is used because a refused Play opens a modal dialog inside doClick, which
        // would block invokeAndWait. The loop polls every 100 ms up to 100 times, about ten
        // seconds.
        EventQueue.invokeLater(play::doClick);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) {
                    // The option pane is taken to be the dialog's first content-pane child.
                    JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    // Disposing the modal dialog lets the pending doClick return on the Swing
                    // thread.
                    EventQueue.invokeLater(w::dispose);
                    return String.valueOf(pane.getMessage());
                }
            if (play.getText().equals(text))
                return null;
        }
        // A non-null result makes assertNull fail, and the message shows the button's text.
        return "the button still reads " + play.getText();
    }

    @Test
    public void startShowsTheForm() {
        assertEquals("Evvavel - acoustics tester", frame.getTitle());
        assertEquals(new Dimension(460, 210), frame.getSize());
        assertEquals(df.format(440.0), hz.getText());
        // 96 items are eight octaves of twelve notes, from C-1 to B-8.
        assertEquals(96, notes.getItemCount());
        assertEquals("C-1", notes.getItemAt(0));
        assertEquals("B-8", notes.getItemAt(95));
        assertEquals("A-4", notes.getSelectedItem());
        assertEquals(3, shapes.getItemCount());
        assertEquals("Sine Sawtooth Square", shapes.getItemAt(0) + " " + shapes.getItemAt(1) + " " + shapes.getItemAt(2));
        assertEquals("Volume 50%", label("Volume"));
        assertEquals("Right phase +0°", label("Right phase"));
        assertEquals("Play", play.getText());
    }

    @Test
    public void noteWritesItsFrequency() throws Exception {
        invokeAndWait(() -> notes.setSelectedItem("C-4"));
        assertEquals(df.format(261.63), hz.getText());
    }

    @Test
    public void volumeSliderSetsLabelAndPeak() throws Exception {
        invokeAndWait(() -> volume.setValue(75));
        assertEquals("Volume 75%", label("Volume"));
        // One second at 440 Hz. The peak must be 0.75 × 32767 ≈ 24575, within about 33.
        short[] s = WaveInputStreamTest.channel(new WaveInputStream(440.0, WaveInputStream.WAVE_SINE), 44100, false);
        int peak = 0;
        for (short x : s)
            peak = Math.max(peak, Math.abs(x));
        assertEquals(0.75 * Short.MAX_VALUE, peak, 0.001 * Short.MAX_VALUE);
    }

    @Test
    public void phaseSliderShiftsTheRightChannel() throws Exception {
        invokeAndWait(() -> phase.setValue(90));
        assertEquals("Right phase +90°", label("Right phase"));
        // 441 Hz is 100 frames a cycle: 90° ahead is the left channel 25 frames later
        short[] left = WaveInputStreamTest.channel(new WaveInputStream(441.0, WaveInputStream.WAVE_SINE), 200, false);
        // Reading 175 right frames keeps f + 25 within the 200 left frames. The tolerance of 1
        // allows for rounding.
        short[] right = WaveInputStreamTest.channel(new WaveInputStream(441.0, WaveInputStream.WAVE_SINE), 175, true);
        for (int f = 0; f < right.length; f++)
            assertEquals("frame " + f, left[f + 25], right[f], 1);
    }

    @Test
    public void playLocksTheFieldsAndStopUnlocksThem() throws Exception {
        // A second round checks that Stop leaves the form ready to play again.
        for (int round = 0; round < 2; round++) {
            assertNull(click("Stop"));
            assertFalse(hz.isEnabled() || notes.isEnabled() || shapes.isEnabled());
            assertNull(click("Play"));
            assertTrue(hz.isEnabled() && notes.isEnabled() && shapes.isEnabled());
        }
    }

    @Test
    public void playRefusesTextThatIsNoFrequencyInRange() throws Exception {
        // The inputs are a non-number, a value just below 1 and a value just above 22050, so the
        // accepted range is expected to run from 1 to 22050.
        for (String text : new String[] { "abc", df.format(0.99), df.format(22050.01) }) {
            invokeAndWait(() -> hz.setText(text));
            // The input text is the assertion message. click returns the dialog's message here
            // instead of waiting for Stop.
            assertEquals(text, "Incorrect frequency !", click("Stop"));
            assertEquals("Play", play.getText());
            assertTrue(hz.isEnabled());
        }
    }
}
