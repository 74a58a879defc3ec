/*
 * A Swing log viewer that shows Log entries filtered by topic. It registers with Log as a listener
 * and passes each entry first to the control panel, which adds an enabled checkbox for any topic
 * it has not seen, and then to the text area, which appends the entry if its topic is enabled and
 * logging is not paused. Both inner panels read and write state held in the outer instance: the
 * topic map and the pause, thread-display and auto-update flags. Changing a selection rebuilds the
 * text from Log's retained entries.
 */
package com.miralia.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class SelectiveLog extends JPanel implements Log.LogListener {

  JSplitPane splitPane;

  /**
   * Goes into the window title, so it must be set before the first create call to appear there.
   */
  static String appName = "";

  /**
   * A mutable holder, so a checkbox listener can flip a topic's state in place without putting a
   * new value into the map.
   */
  static class MutableBoolean {
    boolean value;

    MutableBoolean(boolean b) {
      value = b;
    }
  }

  // The key is a LogTopic
  Hashtable topics = new Hashtable(); // of MutableBoolean

  SelectiveLogControlPanel control;

  SelectiveLogTextArea logarea;

  boolean loggingPaused = false;

  boolean threadsShown = false;

  boolean autoUpdate = true;

  public static void setAppName(String appName) {
    SelectiveLog.appName = appName;
  }

  /**
   * The control panel must go first: it registers a new topic as enabled, and the text area would
   * otherwise find no map entry and drop the topic's first message.
   */
  public void logMessage(Log.LogEntry le) {
    // Update the topics panel and display the entry
    control.logMessage(le);
    logarea.logMessage(le);
  }

  private static JFrame logFrame = null;

  /**
   * Only one frame exists per process. Later calls just show it again, and HIDE_ON_CLOSE keeps it
   * available for reuse.
   */
  public static synchronized void create() {
    if (logFrame == null) {
      logFrame = new JFrame();
      logFrame.setTitle("SelectiveLog " + appName);
      final SelectiveLog l = new SelectiveLog();
      logFrame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
      logFrame.setContentPane(l);
      logFrame.pack();
      Dimension d = logFrame.getSize();
      Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
      // On a 1920x1080 screen the width is at least 1728 and the height is 350, and the bottom
      // edge sits at y=1026, so the top is at 676.
      d.width = Math.max(d.width, s.width * 9 / 10);
      d.height = 350;
      logFrame.setSize(d);
      logFrame.setLocation(0, s.height * 95 / 100 - d.height);
      logFrame.setVisible(true);
    } else {
      logFrame.setVisible(true);
    }
  }

  /**
   * Registers with Log before replaying the retained history, and the replay with true also
   * creates checkboxes for the topics found in that history.
   */
  private SelectiveLog() {
    control = new SelectiveLogControlPanel(this);
    logarea = new SelectiveLogTextArea(this);
    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    setLayout(new BorderLayout());
    add(splitPane, BorderLayout.CENTER);

    splitPane.setLeftComponent(control);
    splitPane.setRightComponent(logarea);

    Log.addLogListener(this);

    logarea.updateLog(true);
  }

  static class SelectiveLogControlPanel extends JPanel implements
          Log.LogListener {

    JPanel buttons;

    JScrollPane scroller;

    JPanel panel;
    
    final SelectiveLog owner;

    /**
     * Each checkbox whose state actually changes fires its listener, which updates the map and may
     * rebuild the log, and then one more rebuild follows.
     */
    void selectAll(boolean state) {
      Component[] comps = panel.getComponents();
      for (int i = 0; i < comps.length; i++) {
        if (comps[i] instanceof JCheckBox) {
          ((JCheckBox) comps[i]).setSelected(state);
        }
      }
      // Redraw the checkboxes
      panel.repaint();

      if (owner.autoUpdate) {
        owner.logarea.updateLog();
      }
    }

    /**
     * Acts only on topics that are not yet in the map. The client property lets the item listener
     * map a checkbox back to its topic.
     */
    public void logMessage(Log.LogEntry le) {
      MutableBoolean b = (MutableBoolean) owner.topics.get(le.topic);
      if (b == null) {
        b = new MutableBoolean(true);
        owner.topics.put(le.topic, b);
        JCheckBox jcb = new JCheckBox(le.topic.getName(), b.value);
        jcb.putClientProperty("com.miralia.util.LogTopic", le.topic);
        jcb.addItemListener(new ItemListener() {
          public void itemStateChanged(ItemEvent e) {
            LogTopic topic = (LogTopic) ((JCheckBox) e.getItem())
            .getClientProperty("com.miralia.util.LogTopic");
            MutableBoolean b = (MutableBoolean) owner.topics.get(topic);
            if (b != null) {
              b.value = e.getStateChange() == ItemEvent.SELECTED;
            }
            if (owner.autoUpdate) {
              owner.logarea.updateLog();
            }
          }
        });
        panel.add(jcb);
        panel.revalidate();
      }
    }

    public SelectiveLogControlPanel(final SelectiveLog owner) {
      this.owner = owner;
      buttons = new JPanel();
      scroller = new JScrollPane();
      panel = new JPanel();

      setLayout(new BorderLayout());
      add(buttons, BorderLayout.NORTH);
      add(scroller, BorderLayout.CENTER);

      scroller.setViewportView(panel);

      buttons.setLayout(new BoxLayout(buttons, BoxLayout.Y_AXIS));
      buttons.setBorder(new EmptyBorder(3, 3, 3, 3));

      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.setBorder(new EmptyBorder(3, 3, 3, 3));

      JLabel l1 = new JLabel("Topics");
      l1.setFont(new Font("Serif", Font.BOLD, 20));
      buttons.add(l1);

      JButton b1 = new JButton("Select All");
      b1.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          selectAll(true);
        }
      });

      buttons.add(b1);

      b1 = new JButton("Select None");
      b1.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          selectAll(false);
        }
      });
      buttons.add(b1);

      // The Update button is shown only while auto-update is off. Auto-update starts on, so the
      // button is not added at first.
      final JButton b2 = new JButton("Update");
      JCheckBox cb2 = new JCheckBox("Auto-update", owner.autoUpdate);
      cb2.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) {
            buttons.remove(b2);
            owner.autoUpdate = true;
            owner.logarea.updateLog();
            buttons.revalidate();
          } else {
            buttons.add(b2);
            owner.autoUpdate = false;
            buttons.revalidate();
          }
        }
      });
      buttons.add(cb2);

      // This will be added/removed in auto-update changer
      b2.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          owner.logarea.updateLog();
        }
      });

      // Always rebuilds, whatever the auto-update setting, because the thread column changes every
      // line's prefix.
      cb2 = new JCheckBox("Show threads", owner.threadsShown);
      cb2.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) {
            owner.threadsShown = true;
            owner.logarea.updateLog();
          } else {
            owner.threadsShown = false;
            owner.logarea.updateLog();
          }
        }
      });
      buttons.add(cb2);

      // While paused, live entries are skipped. Unpausing rebuilds from history, so entries logged
      // during the pause appear if Log still retains them.
      cb2 = new JCheckBox("Pause", owner.loggingPaused);
      cb2.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) {
            owner.loggingPaused = true;
          } else {
            owner.loggingPaused = false;
            owner.logarea.updateLog();
          }
        }
      });
      buttons.add(cb2);
    }
  }

  /**
   * The message column. filler supplies the padding, so it must hold at least tabSize characters.
   */
  static final int tabSize = 35;

  static final char[] filler = "                                          "
          .toCharArray();

  static class SelectiveLogTextArea extends JScrollPane implements
          Log.LogListener {

    JTextArea textArea;
    
    private final SelectiveLog owner;

    // Reused to avoid Dimension object creation
    Dimension textAreaSize;

    // Reused to avoid Rectangle object creation
    Rectangle scrollDestRect;

    /**
     * For a topic named "Net" without threads, 32 spaces follow, so the message starts at column
     * 35. With threads shown, the thread name and a space count toward the width. A prefix of 35
     * or more characters gets no padding.
     */
    private void addToTextArea(Log.LogEntry le) {

      StringBuffer buf = new StringBuffer();
      int count = 0;
      buf.append(le.topic.getName());
      count += le.topic.getName().length();

      if (owner.threadsShown) {
        buf.append(le.thread).append(' ');
        count += le.thread.length() + 1;
      }
      // Pad to the message column
      if (count < tabSize) {
        buf.append(filler, 0, tabSize - count);
      }
      buf.append(le.message);
      buf.append('\n');
      textArea.append(buf.toString());
    }

    /**
     * Entries whose topic has no map entry, or whose topic is unchecked, are not shown.
     */
    public void logMessage(Log.LogEntry le) {
      MutableBoolean b = (MutableBoolean) owner.topics.get(le.topic);
      if ((!owner.loggingPaused) && b != null && b.value) {
        addToTextArea(le);

        // Uses the reused size to move the one-pixel target rectangle to the bottom row before
        // scrolling.
        textArea.getSize(textAreaSize);
        scrollDestRect.y = textAreaSize.height - 1;
        // Scroll to the last line
        getViewport().scrollRectToVisible(scrollDestRect); 
      }
    }

    void updateLog() {
      updateLog(false);
    }

    /**
     * Clears the text and replays Log's retained entries while holding the lock on the entries
     * array. Unlike the live path, it ignores the pause flag. Passing true also feeds each entry
     * to the control panel so that checkboxes exist for historical topics.
     */
    void updateLog(boolean updateTopics) {
      Log.LogEntry[] entries = Log.getLastlog();
      synchronized (entries) {
        int n = Log.getLastlogSize();
        textArea.setText("");
        for (int i = 0; i < n; i++) {

          if (updateTopics) {
            owner.control.logMessage(entries[i]);
          }
          MutableBoolean b = (MutableBoolean) owner.topics.get(entries[i].topic);
          if (b != null && b.value) {
            addToTextArea(entries[i]);
          }
        }

        textArea.getSize(textAreaSize);
        scrollDestRect.y = textAreaSize.height - 1;
        // Scroll to the last line
        getViewport().scrollRectToVisible(scrollDestRect); 
      }
    }

    /**
     * The font is monospaced and one point smaller so that the space padding lines up the message
     * column.
     */
    public SelectiveLogTextArea(final SelectiveLog owner) {
      this.owner = owner;
      textArea = new JTextArea();
      textAreaSize = new Dimension();
      scrollDestRect = new Rectangle(0, 0, 1, 1);

      setViewportView(textArea);
      textArea.setEditable(false);
      Font f = textArea.getFont();
      textArea.setFont(new Font("Monospaced", f.getStyle(), f.getSize() - 1));
    }
  }
}
