/*
 * Builds and runs a fixed-layout Swing window for choosing a tone's frequency, wave shape,
 * amplitude and right-channel phase, and for starting and stopping playback. Picking a note copies
 * its frequency from Generator's table into the text field, which Generator.play later parses. The
 * amplitude and phase sliders write straight into WaveInputStream's static settings, so they still
 * act while a tone plays. The Play/Stop button tracks its state by its own caption and locks the
 * frequency, note and shape controls during playback.
 */
package evvavel;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Config extends javax.swing.JFrame {
    
    /** Creates new form Config */
    public Config() {
        // Listeners are attached inside initComponents, so filling noteHelp below already fires
        // noteHelpItemStateChanged. The first added item becomes selected and writes its frequency
        // into playHz, and selecting "A-4" then replaces that with "440.00".
        initComponents();
        int i;
        for (i=0;i<Generator.notes.length;i++)
            noteHelp.addItem(Generator.notes[i]);
        noteHelp.setSelectedItem("A-4");
        waveType.addItem("Sine");
        waveType.addItem("Sawtooth");
        waveType.addItem("Square");
        // The slider shows the shared volume as a share of its maximum, e.g. 0.5 times the default
        // maximum of 100 gives 50.
        volume.setValue((int)(volume.getMaximum() * WaveInputStream.getVolume()));
        phase.setValue((int)WaveInputStream.getPhase());
        // These direct calls set the label texts and push the values to WaveInputStream. They are
        // needed because setValue fires no change event when the value does not change, as with 50
        // on a slider that already starts at 50, or 0 on the phase slider.
        phaseStateChanged(null);
        volumeStateChanged(null);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        noteHelp = new JComboBox<>();
        playHz = new JTextField();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        waveType = new JComboBox<>();
        jLabel4 = new JLabel();
        volume = new JSlider();
        playBtn = new JButton();
        jLabel5 = new JLabel();
        phase = new JSlider();

        // With no layout manager, each component is placed only by its setBounds call below.
        getContentPane().setLayout(null);

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setResizable(false);
        noteHelp.addItemListener(new ItemListener () {
            public void itemStateChanged(ItemEvent evt) {
                noteHelpItemStateChanged(evt);
            }
        }
        );

        getContentPane().add(noteHelp);
        noteHelp.setBounds(360, 20, 80, 30);

        getContentPane().add(playHz);
        playHz.setBounds(160, 20, 70, 30);

        jLabel1.setText("Playback frequency");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(20, 20, 130, 30);

        jLabel2.setText("freq. from note");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(260, 20, 100, 30);

        jLabel3.setText("Wave shape");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(20, 60, 80, 30);

        waveType.addItemListener(new ItemListener () {
            public void itemStateChanged(ItemEvent evt) {
                waveTypeItemStateChanged(evt);
            }
        }
        );

        getContentPane().add(waveType);
        waveType.setBounds(160, 60, 120, 30);

        jLabel4.setText("Amplitude");
        getContentPane().add(jLabel4);
        jLabel4.setBounds(20, 100, 130, 30);

        volume.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                volumeStateChanged(evt);
            }
        });

        getContentPane().add(volume);
        volume.setBounds(160, 100, 120, 30);

        playBtn.setText("Play");
        playBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                playBtnActionPerformed(evt);
            }
        });

        getContentPane().add(playBtn);
        playBtn.setBounds(330, 80, 110, 40);

        jLabel5.setText("Right phase offset");
        getContentPane().add(jLabel5);
        jLabel5.setBounds(20, 140, 130, 30);

        // The range 0..359 matches the clamp in WaveInputStream.setPhase, so every slider position
        // is passed on unchanged.
        phase.setMaximum(359);
        phase.setValue(0);
        phase.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                phaseStateChanged(evt);
            }
        });

        getContentPane().add(phase);
        phase.setBounds(160, 140, 120, 24);

        pack();
    }//GEN-END:initComponents
    
    private void phaseStateChanged(ChangeEvent evt) {
        // Runs on every slider move, and the next wave buffer fill picks up the new offset, so a
        // tone that is already playing changes too.
        jLabel5.setText("Right phase +" + phase.getValue() + "°");
        WaveInputStream.setPhase(phase.getValue());
    }
    
    private void volumeStateChanged(ChangeEvent evt) {
        jLabel4.setText("Volume " + volume.getValue() + "%");
        // Maps the slider to 0.0..1.0, e.g. 75 of 100 gives 0.75, which WaveInputStream.setVolume
        // clamps again.
        WaveInputStream.setVolume((double)volume.getValue() / volume.getMaximum());
    }
    
    private void playBtnActionPerformed(ActionEvent evt) {
        // The caption doubles as the play state. Inputs are locked only when Generator reports
        // success, so a rejected frequency leaves the form editable with "Play" still shown.
        if (playBtn.getText().equals("Play")) {
            if (Generator.play(playHz.getText(), (String)waveType.getSelectedItem(), volume.getValue())) {
                playHz.setEnabled(false);
                waveType.setEnabled(false);
                noteHelp.setEnabled(false);
                playBtn.setText("Stop");
            }
        } else
            if (Generator.stop()) {
                playHz.setEnabled(true);
                waveType.setEnabled(true);
                noteHelp.setEnabled(true);
                playBtn.setText("Play");
            }
    }
    
    private void waveTypeItemStateChanged(ItemEvent evt) {
        
    }
    
    private void noteHelpItemStateChanged(ItemEvent evt) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Combo indexes match the Generator tables one to one, e.g. index 45 gives "440.00". The
        // "0.00" pattern is the same one play() parses, and both use the default locale, so the
        // text survives the round trip.
        playHz.setText(df.format(Generator.freqs[noteHelp.getSelectedIndex()]));
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Creates and shows the window on the Swing event thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Config().setVisible(true);
            }
        });
    }
    
    // Variables declaration//GEN-BEGIN:variables
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JComboBox noteHelp;
    private JSlider phase;
    private JButton playBtn;
    private JTextField playHz;
    private JSlider volume;
    private JComboBox waveType;
    // End of variables declaration//GEN-END:variables
    
}
