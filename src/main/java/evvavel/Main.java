/*
 * Entry point that applies the system look and feel, ignoring any failure, then shows the titled
 * Config window at 460×210.
 */
package evvavel;

import javax.swing.UIManager;

public class Main {
    public static void main(String[] argv)
    {
        Generator g = new Generator();

        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }
        Config c = new Config();
        c.setTitle("Evvavel - acoustics tester");
        c.setSize(460,210);
        c.show();
    }
}
