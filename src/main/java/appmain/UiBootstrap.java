package appmain;

import java.awt.AWTEvent;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.RepaintManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Initializes the UI Framework to an appropriate state.
 *
 */
public class UiBootstrap {
  /**
   * Client property key for the default focus color.
   */
  public static final String defaultFocusColorKey = UiBootstrap.class.getName() + "#defaultFocusColor";

  /**
   * Client property key for the ui effect manager.
   */
  private static final String uiEffectManagerKey = UiEffectManager.class.getName() + "#uiEffectManager";

  /**
   * The client property key for whether the component is active.
   */
  public static final String activeKey = UiBootstrap.class.getSimpleName() + "#active";
  /**
   * The client property key for whether a component's mouse button is active.
   */
  public static final String mouseActiveKey = UiBootstrap.class.getSimpleName() + "#mouseActive";
  /**
   * The client property key for whether the mouse is over a component.
   */
  public static final String mouseRolloverKey = UiBootstrap.class.getSimpleName() + "#mouseRollover";
  /**
   * The client property key for whether the component is being pressed.
   */
  public static final String mousePressedKey = UiBootstrap.class.getSimpleName() + "#mousePressed";
  /**
   * An Event that can be interpreted as a request to reset the undo queue.
   */
  public static final Object resetUndoQueue = "reset undo queue";

  /**
   * The mouse buttons currently pressed.  Maintained via an AWT listener.
   */
  final static Collection pressedButtons = new HashSet();

  static {
    // Runs once when the class loads, so the tracker sees every mouse press and release in the
    // application from then on.
    Toolkit.getDefaultToolkit().addAWTEventListener(
        new MouseButtonTracker(),
        AWTEvent.MOUSE_EVENT_MASK);
    // Prefers the desktop's own foreground events; without them, foreground state is inferred from
    // focus moving to or from outside the application.
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_EVENT_FOREGROUND))
      Desktop.getDesktop().addAppEventListener(new AppForegroundHandler());
    else
      Toolkit.getDefaultToolkit().addAWTEventListener(
          new FocusForegroundListener(),
          AWTEvent.FOCUS_EVENT_MASK);

    WindowWatcher.install();
  }
  
  /**
   * Configures the UI library to the application's preferred look.
   */
  public static void installLookAndFeel()
  throws ClassNotFoundException, IllegalAccessException, InstantiationException, UnsupportedLookAndFeelException {
    // Install a system Look and Feel.
    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    // Must follow setLookAndFeel, because both steps read and replace values in the defaults that
    // look and feel just installed.
    if (Platform.isWindows()) {
      replaceCheckBoxRadioIcons();
      scaleFontSizes();
    }
  }

  /**
   * Replaces the checkbox and radiobutton icons with wrappers that render them at the display's scale,
   * since the bitmaps do not scale nicely on high-res displays.
   */
  private static void replaceCheckBoxRadioIcons() {
    // Each icon is replaced in the defaults by a wrapper around the look and feel's own icon.
    for (String key : new String[] { "CheckBox.icon", "RadioButton.icon" }) {
      Icon icon = UIManager.getIcon(key);
      UIManager.put(key, new ScaledIcon(icon));
    }
  }

  /**
   * Sets the look and feel fonts to the sizes listed here.
   */
  private static void scaleFontSizes() {
    // Sizes are in points. Keys that are missing, or whose value is not a Font, are skipped below.
    Map<String, Float> desiredSizes = new HashMap<String, Float>();
    desiredSizes.put("Slider.font", 11.0f);
    desiredSizes.put("PasswordField.font", 11.0f);
    desiredSizes.put("TableHeader.font", 11.0f);
    desiredSizes.put("TextPane.font", 11.0f);
    desiredSizes.put("MenuItem.font", 12.0f);
    desiredSizes.put("ProgressBar.font", 11.0f);
    desiredSizes.put("Viewport.font", 11.0f);
    desiredSizes.put("TabbedPane.font", 11.0f);
    desiredSizes.put("RadioButtonMenuItem.font", 12.0f);
    desiredSizes.put("List.font", 11.0f);
    desiredSizes.put("CheckBox.font", 11.0f);
    desiredSizes.put("PopupMenu.font", 12.0f);
    desiredSizes.put("MenuItem.acceleratorFont", 12.0f);
    desiredSizes.put("Table.font", 11.0f);
    desiredSizes.put("ToggleButton.font", 11.0f);
    desiredSizes.put("ScrollPane.font", 11.0f);
    desiredSizes.put("OptionPane.buttonFont", 12.0f);
    desiredSizes.put("MenuBar.font", 12.0f);
    desiredSizes.put("ToolBar.font", 12.0f);
    desiredSizes.put("FileChooser.listFont", 12.0f);
    desiredSizes.put("CheckBoxMenuItem.acceleratorFont", 12.0f);
    desiredSizes.put("TitledBorder.font", 11.0f);
    desiredSizes.put("RadioButtonMenuItem.acceleratorFont", 12.0f);
    desiredSizes.put("TextField.font", 11.0f);
    desiredSizes.put("Spinner.font", 11.0f);
    desiredSizes.put("Menu.font", 12.0f);
    desiredSizes.put("ColorChooser.font", 12.0f);
    desiredSizes.put("TextArea.font", 13.0f);
    desiredSizes.put("Button.font", 11.0f);
    desiredSizes.put("EditorPane.font", 11.0f);
    desiredSizes.put("Label.font", 11.0f);
    desiredSizes.put("ComboBox.font", 11.0f);
    desiredSizes.put("InternalFrame.titleFont", 12.0f);
    desiredSizes.put("CheckBoxMenuItem.font", 12.0f);
    desiredSizes.put("Tree.font", 11.0f);
    desiredSizes.put("OptionPane.font", 12.0f);
    desiredSizes.put("Menu.acceleratorFont", 12.0f);
    desiredSizes.put("Panel.font", 11.0f);
    desiredSizes.put("OptionPane.messageFont", 12.0f);
    desiredSizes.put("RadioButton.font", 11.0f);
    desiredSizes.put("ToolTip.font", 12.0f);
    desiredSizes.put("FormattedTextField.font", 11.0f);

    // Map order is unspecified, so the log lines have no fixed order. Only fonts whose size
    // differs are replaced; for example, a 12.0 Label.font becomes 11.0.
    for (Map.Entry<String, Float> entry : desiredSizes.entrySet()) {
      Object obj = UIManager.get(entry.getKey());
      if (obj instanceof Font) {
        Font font = (Font)obj;
        float size2D = font.getSize2D();
        if (size2D != entry.getValue()) {
          UIManager.put(entry.getKey(), font.deriveFont(entry.getValue()));
          Log.log("Fonts: changed \"" + entry.getKey() + "\" font size from " + size2D + " to " + entry.getValue());
        }
      }
    }
  }

  /**
   * Shared application properties, such as whether the app is in the foreground.
   */
  private static Map properties = new HashMap();
  /**
   * Listeners notified when a property changes.
   */
  private static List listeners = new ArrayList();
  /**
   * Stores a property and, if its value changed, fires a property change event to all listeners.
   * Returns the previous value.
   */
  static Object putProperty(String key, Object value) {
    // The put and the comparison share the properties lock, but listeners run outside it. Equality
    // is by identity. Autoboxed booleans are the shared Boolean constants, so storing true twice
    // fires once.
    Object o;
    synchronized (properties) {
      o = properties.put(key, value);
      // Nothing to report if the value is unchanged
      if (o == value)
        return o;
    }
    PropertyChangeListener[] arr;
    synchronized (listeners) {
      // Takes a snapshot so listeners may be added or removed during notification, and so no lock
      // is held while calling out.
      arr = (PropertyChangeListener[])listeners.toArray(new PropertyChangeListener[0]);
    }
    for (PropertyChangeListener l : arr) {
      // The source is the class object. The old value is null when the key was not present before.
      l.propertyChange(new PropertyChangeEvent(UiBootstrap.class, key, o, value));
    }
    return o;
  }

  /**
   * Adds a listener told of every property change, such as appInForeground.
   */
  static void addPropertyChangeListener(PropertyChangeListener listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  private static BufferedImage scratchImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
  /**
   * A hint key whose only valid values are Booleans.
   */
  public static final RenderingHints.Key customHintKey = new BooleanHintKey(0xAD);
  static Map values = new HashMap();
  
  /**
   * Synchronized so filters can be added from any thread. The repaint manager reads it through
   * toArray, which holds the list's lock.
   */
  static List dirtyRegionFilters = Collections.synchronizedList(new LinkedList());
  static {
    // Installed at class load, so every dirty-region request goes past dirtyRegionFilters.
    RepaintManager.setCurrentManager(new FilteringRepaintManager());
  }
}
