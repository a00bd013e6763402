package appmain;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The progress window shown while versions and jars download: a message (HTML with working
 * links), a progress bar, and a button that shows with an error. Every change may come from the
 * update thread and is carried out on the Swing thread.
 */
public class UpdateWindow {
    final JFrame frame = new JFrame();
    final JTextPane messagePane = new JTextPane();
    final JProgressBar progressBar = new JProgressBar(0, 100);
    final JButton button = new JButton();
    private volatile Runnable onClose;

    /**
     * @param onTop whether the window starts above other windows
     */
    public UpdateWindow(String message, boolean onTop) {
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.setAlwaysOnTop(onTop);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                runOnClose();
            }
        });
        button.setVisible(false);
        button.addActionListener(e -> runOnClose());
        messagePane.setOpaque(false);
        HtmlPaneUtils.setHtml(messagePane, message);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        buttons.add(button);
        JPanel south = new JPanel(new BorderLayout(0, 8));
        south.add(progressBar, BorderLayout.NORTH);
        south.add(buttons, BorderLayout.SOUTH);
        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        content.add(messagePane, BorderLayout.CENTER);
        content.add(south, BorderLayout.SOUTH);
        frame.setContentPane(content);
        frame.setSize(460, 180);
        frame.setLocationRelativeTo(null);
    }

    private void runOnClose() {
        Runnable r = onClose;
        if (r != null) {
            r.run();
        }
    }

    private static void onSwing(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * Run when the window is closed or its button pressed.
     */
    public void setOnClose(Runnable onClose) {
        this.onClose = onClose;
    }

    public void setTitle(String title) {
        onSwing(() -> frame.setTitle(title));
    }

    public void setIconImage(Image image) {
        onSwing(() -> frame.setIconImage(image));
    }

    public void display() {
        onSwing(() -> frame.setVisible(true));
    }

    public void close() {
        onSwing(frame::dispose);
    }

    public void setMessage(String message) {
        onSwing(() -> HtmlPaneUtils.setHtml(messagePane, message));
    }

    public void setProgress(int percent) {
        onSwing(() -> progressBar.setValue(percent));
    }

    /**
     * Shows the error in place of the progress, with a button that closes the window.
     */
    public void showError(String message, String buttonText) {
        onSwing(() -> {
            HtmlPaneUtils.setHtml(messagePane, message);
            progressBar.setVisible(false);
            button.setText(buttonText);
            button.setVisible(true);
            frame.validate();
        });
    }

    public void setAlwaysOnTop(boolean onTop) {
        onSwing(() -> frame.setAlwaysOnTop(onTop));
    }

    public boolean isVisible() {
        return frame.isVisible();
    }
}
