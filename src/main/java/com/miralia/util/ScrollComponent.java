/*
 * Scrolls a component continuously inside a JViewport. A Swing Timer calls actionPerformed on each
 * tick, which runs step to shift the view by horStep and verStep and then repaints. setDirection
 * chooses those steps, and the start and stop methods drive the timer. Offsets wrap within half
 * the view's size, and getRounds reports how many wraps have happened.
 */
package com.miralia.util;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Timer;

public class ScrollComponent extends JPanel implements ActionListener {

  public static final int UP    = 0x0001;
  public static final int DOWN  = 0x0002;
  public static final int LEFT  = 0x0004;
  public static final int RIGHT = 0x0008;
  public static final int STOP  = 0x0010;

  private JViewport jvp = new JViewport();

  private int direction;
  /**
   * Offset of the view inside the viewport; step keeps each axis between 0 and half the view's
   * size.
   */
  private Point currentPos = new Point(0,0);
  private Timer timer = null;

  private Dimension viewSize = new Dimension(0,0);
  private int stepSize = 1;
  /**
   * Pixels added to currentPos on each tick; positive values move the view up or left, since the
   * view is placed at minus the offset.
   */
  private int verStep = 0, horStep = 0;
  private int rounds = 0; 

  private void step() {

    // Until setView has added content there is nothing to move.
    if (jvp.getView() == null) return;
    int scrWidth = jvp.getView().getSize().width / 2;
    int scrHeight = jvp.getView().getSize().height / 2;

    currentPos.x += horStep;
    currentPos.y += verStep;

    // Example: width 200 gives scrWidth 100; x = 101 wraps to 1, x = -1 to 99, and rounds grows by
    // one.
    if(currentPos.x < 0 || currentPos.x > scrWidth){
      currentPos.x = currentPos.x < 0 ? currentPos.x + scrWidth : currentPos.x - scrWidth;
      rounds++;
    }
    if(currentPos.y < 0 || currentPos.y > scrHeight){
      currentPos.y = currentPos.y < 0 ? currentPos.y + scrHeight : currentPos.y - scrHeight;
      rounds++;
    }

    // The view is moved directly: setViewPosition would revalidate the viewport, whose layout
    // pulls the view back inside it.
    jvp.getView().setLocation(-currentPos.x, -currentPos.y);
  }

  private JComponent makePanningComponent(JComponent content) {

    JPanel panner = new JPanel();
    panner.setLayout(new GridLayout(2,2,0,0));
    panner.add(content);
    panner.add(content);
    panner.add(content);
    panner.add(content);
    panner.validate();
    return panner;
  }

  public void setDirection(int direction) {
    // Each case sets only one axis, so UP followed by LEFT scrolls diagonally. STOP clears both
    // axes, and a value that matches no constant, such as UP|LEFT, changes nothing.
    switch(direction){
      case UP:
        verStep = Math.abs(stepSize);
        break;
      case DOWN:
        verStep = -Math.abs(stepSize);
        break;
      case LEFT:
        horStep = Math.abs(stepSize);
        break;
      case RIGHT:
        horStep = -Math.abs(stepSize);
        break;
      case STOP:
        horStep = 0;
        verStep = 0;
        break;
    }
  }

  public void setScrollSpeed(int delay){
    timer.setDelay(delay);
  }

  public void startScrolling(){
    timer.start();
  }

  public void stopScrolling(){
    timer.stop();
  }

  public void actionPerformed(ActionEvent evt){
    step();
    repaint();
  }

  public void setView(JComponent content){
    jvp.add(content);
  }

  public int getRounds(){
    return rounds;
  }

  public static void main(String[] args){

    JFrame jf = new JFrame("Hello World");
    JButton jb1 = new JButton("Hello!");
    JButton jb2 = new JButton("World");

    JPanel jp = new JPanel();
    jp.add(jb1);
    jp.add(jb2);
    jp.setLayout(new FlowLayout());
    jp.validate();

    // The demo scrolls the buttons leftward with a tick every 10 ms.
    ScrollComponent sc = new ScrollComponent(jp,10,ScrollComponent.LEFT);
    sc.setView(jp);
    jf.getContentPane().add(sc);
    jf.setSize(new Dimension(300,300));
    jf.show();

    sc.startScrolling();

  }

	
  public ScrollComponent() {
    // A delay of 0 fires as often as the timer allows until setScrollSpeed sets another delay.
    this.timer = new Timer(0, this);
    add(jvp);
  }

  public ScrollComponent(JComponent content, int timerSpeed) { 
    this.timer = new Timer(timerSpeed, this);
    setView(content);
    setBorder(null);
    add(jvp);
  }

  public ScrollComponent(JComponent content, int timerSpeed, int direction) {
    this(content, timerSpeed);
    // The direction is applied once the timer exists, but no steps run until startScrolling is
    // called.
    setDirection(direction);
  }

}
