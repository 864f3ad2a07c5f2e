/*
 * Builds a scrollable tower screen that stacks one piece per completed tower level, writes
 * friends' names beside the levels they have reached, and tops the stack with a play button and
 * the next level's points target. The constructor nests each piece inside the one below, places
 * friend labels on alternating sides, and works out how far the content may scroll. When a new
 * level is pending, it instead drops a fresh piece in from above and builds the button and bubble
 * in showLevelUp once the drop ends. update advances the pieces, the spring-back or fling scroll
 * and the sparkles. Every child added through addChild lands in m_Contents, so it scrolls with the
 * tower, and Touchable children get press and release events forwarded.
 */
package com.sytera.pippop.entity.menu.piptower;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.core.AnalyticsControl;
import com.sytera.core.Updateable;
import com.sytera.facebook.FacebookInterface;
import com.sytera.facebook.FacebookUser;
import com.sytera.math.AVMathFunctions;
import com.sytera.math.Point;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.GameValues;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.network.ServerManager;
import com.sytera.pippop.entity.SparkleLayer;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Layer;
import com.sytera.scene.Touchable;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.scene.renderer.Renderer;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.transitions.CodeOnEndOfTransition;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.MoveTransition;
import com.sytera.scene.transitions.ScaleTransition;
import com.sytera.scene.transitions.TintTransition;
import com.sytera.translations.AVTranslation;
import com.sytera.utils.FixedSizeQueue;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public class PipTower extends Entity implements Touchable, Updateable {

    /**
     * Screen whose closeTower is called when the play button is released.
     */
    private final GameScreen m_Screen;

    /**
     * Largest positive drag offset (content moved up from its press position) seen by
     * sendTouchInfo.
     */
    private float m_TotalOffset;
    /**
     * Content y at the moment of the press; the drag position is measured from it.
     */
    private float m_MyStartY;
    /**
     * Touch y at the moment of the press.
     */
    private float m_StartY;
    /**
     * True from onPress until onTouchUp; while true, updateScroll leaves the content alone so the
     * finger controls it.
     */
    private boolean m_Touching;

    /**
     * Container for everything added through the overridden addChild; its y is the scroll offset,
     * kept between m_Limit and 0 except during spring-back.
     */
    private Entity m_Contents;

    /**
     * Touchable children registered by addChild, which receive forwarded onPress and onRelease
     * calls.
     */
    private List<Touchable> m_Touchables;

    /**
     * Scroll speed in units per second; positive values move the content up.
     */
    private float m_Speed;
    private final Renderer m_Renderer;
    private Vector3 m_LastTouch;

    /**
     * Time of the last touch-up in milliseconds, used to decay a fling.
     */
    private long m_ReleaseTime;
    /**
     * Pieces from bottom to top; each one after the first is a child of the piece before it.
     */
    private List<TowerPiece> m_Pieces;


    private ScaleButton m_Topper;

    /**
     * Lowest allowed content y, zero or negative; zero means the tower does not scroll.
     */
    private int m_Limit;


    /**
     * Up to four recent drag points, read when the finger lifts to work out the fling speed.
     */
    private final FixedSizeQueue<Point> m_TouchHistory;

    /**
     * Created only when a new tower level is being shown.
     */
    private SparkleLayer m_Sparkles;

    public PipTower(Renderer renderer, FacebookInterface facebook, GameScreen screen, AnalyticsControl analyticsControl) {
        m_Touching = false;
        m_Touchables = new ArrayList<Touchable>();


        analyticsControl.sendScreenView("tower");

        m_Screen = screen;
        m_Renderer = renderer;
        m_LastTouch = new Vector3();

        m_Pieces = new ArrayList<TowerPiece>();

        // The tower's origin sits half a screen height below centre, so content starts at the
        // bottom of the view.
        setPosition(0, -AVGame.getScreenHeight() / 2);

        m_Contents = new Entity();
        m_Children.add(m_Contents);
        m_Contents.parent = this;

        // A null friend list is treated as having no friends.
        FacebookUser[] friends = facebook.getFriends();
        if (friends == null) {
            friends = new FacebookUser[0];
        }

        String myId = facebook.getUserId();


        boolean onLeft = true;


        // -1 marks that the first piece has no piece below it; each later piece receives the type
        // of the one beneath it.
        int prevType = -1;

        // Read before the level-up branch below increments Settings.towerLevel, so this is the
        // count of pieces already earned.
        int towerHeight = Settings.towerLevel;

        int i;

        float top = 0;

        for (i = 0; i < towerHeight; i++) {

            TowerPiece tp = new TowerPiece(i, towerHeight, prevType);

            prevType = tp.getType();

            top += tp.getTop();

            m_Pieces.add(tp);

            // The bottom piece goes into the content at y 20; each later piece is nested in the
            // one below at that piece's top, so positions and rotations build up along the chain.
            if (i == 0) {
                addChild(tp);
                tp.setPosition(0, 20);
            } else {
                m_Pieces.get(i - 1).addPip(tp);
                tp.setPosition(0, m_Pieces.get(i - 1).getTop());
            }

            // Friends whose level is exactly this level (i + 1), excluding the current user.
            List<String> names = new ArrayList<String>();
            for (int j = 0; j < friends.length; j++) {
                if (friends[j].level == i + 1 && !friends[j].id.equals(myId)) {
                    names.add(friends[j].name);
                }
            }

            // Vertical middle of the piece just added, converted into this entity's space to
            // anchor the labels for that level.
            Point pt = m_Pieces.get(m_Pieces.size() - 1).getGlobal(new Point(0, m_Pieces.get(m_Pieces.size() - 1).getHeight() / 2));

            pt = getLocal(pt);


            // friend labels alternate sides each time a level has names
            if (addNames(names, onLeft, pt, i + 1)) {
                if (onLeft == true) {
                    onLeft = false;
                } else {
                    onLeft = true;
                }
            }

        }

        // Runs one zero-length update of the pieces and the scroll before the top position is
        // read.
        update(0);

        Point pt;

        // Top of the highest piece, or (0, 30) when the tower has no pieces.
        if (m_Pieces.size() > 0) {
            pt = m_Pieces.get(m_Pieces.size() - 1).getGlobal(new Point(0, m_Pieces.get(m_Pieces.size() - 1).getHeight()));
        } else {
            pt = new Point(0, 30);
        }

        pt = getLocal(pt);

        // friends on the next ten levels above the current tower top
        int extraHeight = 350;
        // Labels for the next ten levels sit above the tower at 80-unit steps: the first at 430
        // above the top, the last at 1150.
        for (i = towerHeight; i < towerHeight + 10; i++) {

            extraHeight += 80;

            List<String> names = new ArrayList<String>();
            for (int j = 0; j < friends.length; j++) {
                if (friends[j].level == i + 1 && !friends[j].id.equals(myId)) {
                    names.add(friends[j].name);
                }
            }

            // A copy is used because addNames lowers pt.y by the dotted line's height.
            Point pt2 = new Point(pt.x, pt.y);
            pt2.y += extraHeight;


            if (addNames(names, onLeft, pt2, i + 1)) {
                if (onLeft == true) {
                    onLeft = false;
                } else {
                    onLeft = true;
                }
            }
        }


        // With no pending level, the play button and target bubble are placed right away;
        // otherwise showLevelUp builds animated ones after the drop.
        if (Settings.hasNewTowerLevel == false) {
            m_Topper = new PlayBtn();
            m_Topper.setScale(.5f, .5f);
            // The button sits 10 below the tower top; with an empty tower it is moved to y 300
            // instead.
            m_Topper.setPosition(-m_Topper.getWidth() / 2, (float) pt.y - 10);
            addChild(m_Topper, 0);

            if (m_Pieces.size() == 0) {
                m_Topper.setPosition(-m_Topper.getWidth() / 2, 300);
            }

            {
                AVSprite bubble = new AVSprite(Assets.pieces.getTextureRegion("buttonFacebookBig"));
                bubble.setTint(GameColors.ORANGE);
                bubble.setScale(0.8f, 0.8f);
                bubble.setPosition(-bubble.getWidth() / 2, m_Topper.getY() + m_Topper.getHeight() + 20);
                addChild(bubble);

                // Shows the next level number (towerHeight + 1) and its target from
                // GameValues.getTowerValue(towerHeight).
                final AVTextObject levelNum = new AVTextObject(Assets.font, AVTranslation.getTranslation("level x", new String[]{"" + (towerHeight + 1)}));
                addChild(levelNum);

                levelNum.setScale(.75f, 0.75f);
                levelNum.setTint(0, 0, 0, .5f);

                levelNum.setPosition(bubble.getX() + bubble.getWidth() / 2 - levelNum.getWidth() / 2, bubble.getY() + bubble.getHeight() / 2 + 10);


                final AVTextObject levelPts = new AVTextObject(Assets.font, AVMathFunctions.commaCoder(GameValues.getTowerValue(towerHeight)) + " PTS");
                addChild(levelPts);

                levelPts.setScale(.6f, 0.6f);

                levelPts.setPosition(bubble.getX() + bubble.getWidth() / 2 - levelPts.getWidth() / 2, bubble.getY() + bubble.getHeight() / 2 - levelPts.getHeight() - 10);

            }
        }

        // Example: a tower top at pt.y 900 on an 800-high screen gives top = 900 - 400 + 200 = 700
        // and a limit of -700.
        top = (float) (pt.y - AVGame.getScreenHeight() / 2) + 200;

        m_Limit = (int) -top;
        m_TouchHistory = new FixedSizeQueue<Point>(Point.class, 4);


        // short towers don't scroll
        if (m_Limit > -250) {
            // Example: a top at pt.y 300 on an 800-high screen gives a limit of -100, which is
            // reset to 0.
            m_Limit = 0;
        }

        // Content starts at the far end of the scroll range.
        m_Contents.y = m_Limit;

        if (Settings.hasNewTowerLevel == true) {


            // Added through super.addChild, so the sparkles do not scroll with the content and are
            // not registered as touchables.
            m_Sparkles = new SparkleLayer();

            m_Sparkles.setPosition(0, AVGame.getScreenHeight() / 2);

            super.addChild(m_Sparkles, 0);

            m_Sparkles.startFall();

            AVSound.getSoundPlayer().playSound(AVSound.DROP_SHOUT);

            // The flag is cleared, the level incremented and submitted right away, before the drop
            // animation runs, so the level-up is shown once.
            Settings.hasNewTowerLevel = false;

            Settings.towerLevel++;

            ServerManager.submitTowerLevel(Settings.towerLevel);

            // Empty tower: a single piece falls from one screen height down to y 30 over one
            // second, then showLevelUp runs.
            if (m_Pieces.size() == 0) {
                final TowerPiece tp = new TowerPiece(0, 1, -1);
                addChild(tp);
                tp.setPosition(0, AVGame.getScreenHeight());
                final MoveTransition mt = new MoveTransition(tp);
                mt.setEnd(0, 30);
                mt.setDuration(1);
                AVScreen.addTransition(mt);
                m_Pieces.add(tp);
                Settings.towerPips.add(tp.getType());


                mt.setOnComplete(new DelayedCode() {
                    @Override
                    public void codeToRun() {
                        showLevelUp();
                    }
                });

            } else {

                // Advances the pieces and scroll by one second before the top is measured; a
                // matching update(-1) follows once the drop is set up.
                update(1);

                // place the new piece on top to find its spot, then drop it in from above
                final TowerPiece tp = new TowerPiece(m_Pieces.size(), m_Pieces.size() + 1, m_Pieces.get(m_Pieces.size() - 1).getType());
                m_Pieces.get(m_Pieces.size() - 1).addChild(tp);
                tp.setPosition(0, m_Pieces.get(m_Pieces.size() - 1).getTop());

                // Top of the current highest piece, expressed in m_Contents coordinates, becomes
                // the landing point.
                Point lp = m_Pieces.get(m_Pieces.size() - 1).getGlobal(new Point(0, m_Pieces.get(m_Pieces.size() - 1).getTop()));
                lp = m_Contents.getLocal(lp);

                // The piece is moved out of the nested chain into the flat content so it can fall
                // on its own path.
                m_Pieces.get(m_Pieces.size() - 1).removeChild(tp);
                m_Contents.addChild(tp);

                float extraRotation = 0;

                // Sums the rotations of every piece except the current top one and gives the total
                // to the free-falling piece.
                for (i = 0; i < m_Pieces.size() - 1; i++) {
                    extraRotation += m_Pieces.get(i).getRotation();
                }

                tp.setExtraRotation(extraRotation);

                // Starts one screen height above the landing point and moves down to it over one
                // second.
                tp.setPosition((float) lp.x, (float) lp.y + AVGame.getScreenHeight());

                final MoveTransition mt = new MoveTransition(tp);
                mt.setEnd((float) lp.x, (float) lp.y);
                mt.setDuration(1);
                AVScreen.addTransition(mt);
                // Added now, so in the completion code index size - 2 is the piece it lands on.
                m_Pieces.add(tp);


                mt.setOnComplete(new DelayedCode() {
                    @Override
                    public void codeToRun() {
                        // On landing, the piece is re-nested in the piece below at that piece's
                        // top; its extra rotation is cleared because it now inherits rotation from
                        // the chain.
                        removeChild(tp);
                        tp.setExtraRotation(0);
                        tp.setPosition(0, m_Pieces.get(m_Pieces.size() - 2).getTop());
                        m_Pieces.get(m_Pieces.size() - 2).addChild(tp);
                        showLevelUp();
                    }
                });
                Settings.towerPips.add(tp.getType());


                update(-1);

            }
        }
    }

    /**
     * Shows the play button fading in over 0.5 s and a bubble growing from zero over 0.4 s,
     * reading "level N complete" and, three seconds later, the next level's target. It reads the
     * last piece, so it runs only after a piece has been added. Settings.towerLevel has already
     * been incremented by then, so N is the level just finished.
     */
    private void showLevelUp() {
        // Top of the newest piece in content coordinates; addChild also puts the button into
        // m_Contents, so the two match.
        Point pt = m_Pieces.get(m_Pieces.size() - 1).getGlobal(new Point(0, m_Pieces.get(m_Pieces.size() - 1).getHeight()));
        pt = m_Contents.getLocal(pt);

        m_Topper = new PlayBtn();
        m_Topper.setScale(.5f, .5f);
        m_Topper.setPosition(-m_Topper.getWidth() / 2, (float) pt.y);
        addChild(m_Topper, 0);


        {

            TintTransition tt = new TintTransition(m_Topper);
            tt.setStartTint(1f, 1f, 1f, 0f);
            tt.setEndTint(1, 1, 1, 1);
            tt.setDuration(.5f);
            AVScreen.addTransition(tt);
        }

        {
            // Holder for the bubble and its texts, so one ScaleTransition grows all of them
            // together.
            Entity bubbleHold = new Entity();
            bubbleHold.setPosition(0, m_Topper.getY() + m_Topper.getHeight() + 20);
            addChild(bubbleHold);


            AVSprite bubble = new AVSprite(Assets.pieces.getTextureRegion("buttonFacebookBig"));
            bubble.setTint(GameColors.ORANGE);
            bubble.setScale(0.8f, 0.8f);
            bubble.setPosition(-bubble.getWidth() / 2, 0);
            bubbleHold.addChild(bubble);

            final ScaleTransition st = new ScaleTransition(bubbleHold);
            st.setStart(0, 0);
            st.setEnd(1, 1);
            st.setDuration(.4f);
            AVScreen.addTransition(st);


            final AVTextObject levelNum = new AVTextObject(Assets.font, AVTranslation.getTranslation("level x", new String[]{"" + Settings.towerLevel}));

            levelNum.setScale(.75f, 0.75f);
            bubbleHold.addChild(levelNum);
            levelNum.setTint(0, 0, 0, .5f);

            levelNum.setPosition(bubble.getX() + bubble.getWidth() / 2 - levelNum.getWidth() / 2, bubble.getY() + bubble.getHeight() / 2 + 10);


            final AVTextObject levelPts = new AVTextObject(Assets.font, AVTranslation.getTranslation("complete"));
            bubbleHold.addChild(levelPts);

            levelPts.setScale(.6f, 0.6f);

            levelPts.setPosition(bubble.getX() + bubble.getWidth() / 2 - levelPts.getWidth() / 2, bubble.getY() + bubble.getHeight() / 2 - levelPts.getHeight() - 10);


            // after a delay, switch the bubble to show the next level's target
            final CodeOnEndOfTransition cd = new CodeOnEndOfTransition(new DelayedCode() {
                @Override
                public void codeToRun() {
                    // Uses the same numbering as the constructor: next level is towerLevel + 1,
                    // and its target comes from getTowerValue(towerLevel).
                    levelNum.setText(AVTranslation.getTranslation("level x", new String[]{"" + (Settings.towerLevel + 1)}));

                    levelPts.setText(AVMathFunctions.commaCoder(GameValues.getTowerValue(Settings.towerLevel)) + " PTS");

                    levelPts.setPosition(bubble.getX() + bubble.getWidth() / 2 - levelPts.getWidth() / 2, bubble.getY() + bubble.getHeight() / 2 - levelPts.getHeight() - 10);
                }
            });

            cd.setDuration(3);
            AVScreen.addTransition(cd);
        }

    }

    /**
     * Draws a dotted line, a level label and up to three friend names on one side; returns true
     * only when names is non-empty, which tells the caller to switch sides. It lowers pt.y by the
     * line's height.
     */
    private boolean addNames(List<String> names, boolean onLeft, Point pt, int num) {
        boolean result;

        if (names.size() > 0) {


            AVSprite line = new AVSprite(Assets.pieces.getTextureRegion("hudMinigameDottedLine"));
            addChild(line);

            pt.y -= line.getHeight();

            final AVTextObject levNum = new AVTextObject(Assets.font, AVTranslation.getTranslation("level x", new String[]{"" + num}));
            addChild(levNum);

            levNum.setScale(0.45f, 0.45f);
            levNum.setTint(GameColors.GREY);

            if (onLeft == true) {
                // Left side: the line reaches 250 in from the left edge, and the texts sit 10 in
                // from that edge.
                line.setPosition(-AVGame.getScreenWidth() / 2 - line.getWidth() + 250, (float) pt.y);
                levNum.setPosition(-AVGame.getScreenWidth() / 2 + 10, (float) (pt.y - levNum.getHeight()));


                float yPos = line.getY() + line.getHeight();
                // Names stack upward from the top of the line; only the first three are shown, and
                // a 14-character name keeps its first 10 characters plus "..." before being
                // uppercased.
                for (int j = 0; j < names.size() && j < 3; j++) {
                    String nm = names.get(j);
                    if (nm.length() > 10) {
                        nm = nm.substring(0, 10);
                        nm += "...";
                    }

                    final AVTextObject name = new AVTextObject(Assets.font, nm.toUpperCase());
                    name.setScale(.45f, 0.45f);
                    addChild(name);
                    name.setTint(GameColors.GREY);

                    name.setPosition(-AVGame.getScreenWidth() / 2 + 10, yPos);
                    yPos += name.getHeight();
                }
            } else {
                // Right side mirrors the left, aligning each text's right edge 10 in from the
                // screen edge by using its width.
                line.setPosition(AVGame.getScreenWidth() / 2 - 250, (float) pt.y);

                levNum.setPosition(AVGame.getScreenWidth() / 2 - levNum.getWidth() - 10, (float) (pt.y - levNum.getHeight()));


                float yPos = line.getY() + line.getHeight();
                for (int j = 0; j < names.size() && j < 3; j++) {
                    String nm = names.get(j);
                    if (nm.length() > 10) {
                        nm = nm.substring(0, 10);
                        nm += "...";
                    }

                    final AVTextObject name = new AVTextObject(Assets.font, nm.toUpperCase());
                    name.setScale(.45f, 0.45f);
                    addChild(name);
                    name.setTint(GameColors.GREY);

                    name.setPosition(AVGame.getScreenWidth() / 2 - name.getWidth() - 10, yPos);
                    yPos += name.getHeight();
                }
            }

            result = true;

        } else {
            result = false;
        }


        return result;
    }


    @Override
    public void update(float t) {


        for (int i = 0; i < m_Pieces.size(); i++) {
            m_Pieces.get(i).update(t);
        }

        updateScroll(t);


        if (m_Sparkles != null) {
            m_Sparkles.update(t);
        }

    }

    /**
     * Runs only while no finger is down. Below the limit, the content springs back up at a speed
     * that shrinks by 100 per second. Above zero, it snaps to zero. Otherwise, a fling moves it
     * until the speed decays.
     */
    private void updateScroll(float t) {
        if (m_Touching == false) {

            // pulled past the bottom limit: spring back
            if (m_Contents.y < m_Limit) {

                m_Speed = m_Speed - 100 * t;

                // Example: a speed of 700 at 60 updates per second moves the content about 11.7
                // units per update until it reaches the limit.
                m_Contents.y += m_Speed * t;

                if (m_Contents.y > m_Limit) {
                    m_Contents.y = m_Limit;
                    m_Speed = 0;
                }
            } else if (m_Contents.y > 0) {
                m_Speed = 0;
                m_Contents.y = 0;

            } else if (m_Speed != 0) {
                // fling speed decays linearly to zero over the stop period
                float time = (System.currentTimeMillis() - m_ReleaseTime) / 1000f;
                float stopPeriod = .5f;
                if (time > stopPeriod) {
                    m_Speed = 0;
                } else {
                    // Example: 0.25 s after release, the factor (0.5 - 0.25) / 0.5 halves the
                    // fling speed.
                    m_Contents.y += m_Speed * (stopPeriod - time) * (1 / stopPeriod) * t;
                }

                // A fling can overshoot either end, so the content is clamped to the range m_Limit
                // to 0.
                if (m_Contents.y < m_Limit) {
                    m_Contents.y = m_Limit;
                    m_Speed = 0;
                } else if (m_Contents.y > 0) {
                    m_Contents.y = 0;
                    m_Speed = 0;
                }

            }
        }
    }

    @Override
    public boolean contains(float tX, float tY) {
        return true;
    }

    @Override
    public void sendTouchInfo(float tX, float tY) {
        if (m_Touching == true) {
            m_TouchHistory.add(new Point(tX, tY));

            // Content follows the finger: its start y plus how far the touch has moved from its
            // start.
            m_Contents.y =  m_MyStartY - (m_StartY - tY);

            float offset = (m_Contents.y - m_MyStartY);

            if (offset > m_TotalOffset) {
                m_TotalOffset = offset;
            }

            // resist dragging past the limit
            if (m_Contents.y < m_Limit) {
                float endOffset = (m_Limit - m_Contents.y);
                m_Contents.y = m_Limit - (endOffset / 3);
            }

            if (m_Contents.y > 0) {
                m_Contents.y = 0;

            }
        }
    }

    @Override
    public void onPress(float tX, float tY) {

        // A press stops any fling or spring in progress and records the start of a new drag.
        m_Speed = 0;

        m_Touching = true;

        m_StartY = tY;

        m_MyStartY = m_Contents.y;

        // Touch coordinates are passed on unchanged to each registered child that contains them.
        for (int i = 0; i < m_Touchables.size(); i++) {
            if (m_Touchables.get(i).contains(tX, tY) == true) {
                m_Touchables.get(i).onPress(tX, tY);
            }
        }
    }

    @Override
    public void onRelease(float tX, float tY) {
        for (int i = 0; i < m_Touchables.size(); i++) {
            if (m_Touchables.get(i).contains(tX, tY) == true) {
                m_Touchables.get(i).onRelease(tX, tY);
            }
        }
    }

    @Override
    public void onClick(float tX, float tY) {


    }

    @Override
    public void onTouchUp(float x, float y) {

        if (m_Touching == true) {

            m_Touching = false;

            if (m_Contents.y < m_Limit) {
                // Past the limit: updateScroll springs the content back up from this speed.
                m_Speed = 700;
            } else if (m_Contents.y > 0) {
                m_Speed = 0;
                m_Contents.y = 0;
            } else {
                m_Speed = 0;
                // fling speed from the oldest and newest recent touch points
                Point p1 = m_TouchHistory.remove();
                Point p2 = p1;

                boolean looking = true;
                while (looking == true) {
                    Point temp = m_TouchHistory.remove();
                    if (temp == null) {
                        looking = false;
                    } else {
                        p2 = temp;
                    }
                }

                if (p1 != null && p2 != null && AVMathFunctions.distanceBetweenPoints(p1, p2) > 3) {
                    // The change in y divided by 1/15 s; example: a change of 20 units gives a
                    // fling speed of 300.
                    m_Speed =  (float)(p2.y - p1.y) / .06666666666666666666666666666667f;
                }
            }

            m_ReleaseTime = System.currentTimeMillis();

        }
    }

    @Override
    public void addChild(Layer child, int position) {
        child.parent = this;
        m_Contents.addChild(child, position);
        if (child instanceof Touchable) {
            m_Touchables.add((Touchable) child);
        }
    }

    @Override
    public void addChild(Layer child) {
        child.parent = this;
        m_Contents.addChild(child);
        if (child instanceof Touchable) {
            m_Touchables.add((Touchable) child);
        }
    }

    @Override
    public void removeChild(Layer child) {
        child.parent = null;
        m_Contents.removeChild(child);
        if (child instanceof Touchable) {
            m_Touchables.remove((Touchable) child);
        }
    }


    /**
     * Circular button with a pulsing "PLAY" label; releasing it after a press inside it schedules
     * closeTower on the screen.
     */
    private class PlayBtn extends ScaleButton implements Updateable {

        private boolean m_Press;
        private float m_Time;
        private final AVTextObject m_Text;
        /**
         * Base label scale, below 1 only for wide labels.
         */
        private float m_Sc = 1;

        public PlayBtn() {
            super(Assets.menu.getTextureRegion("menuNoPodsCircle"), 15);

            m_Text = new AVTextObject(Assets.font, AVTranslation.getTranslation("PLAY"));
            m_Text.setTint(GameColors.ORANGE);
            addChild(m_Text);
            m_Text.setPosition(-m_Text.getWidth() / 2, -m_Text.getHeight() / 2);

            // A label wider than 170 px is scaled down to 170; a shorter one keeps scale 1.
            if (m_Text.getWidth() > 170) {
                m_Sc = 170 / m_Text.getWidth();
            }


        }

        @Override
        public void setTint(float r, float g, float b, float a) {
            m_Sprite.setTint(r, g, b, a);

            m_Text.setTint(GameColors.ORANGE);
            m_Text.setAlpha(a);


        }

        @Override
        public void onPress(float tX, float tY) {
            if (contains(tX, tY) == true) {
                m_Press = true;


            }
        }

        @Override
        public void onTouchUp(float tX, float tY) {
            m_Press = false;
        }

        @Override
        public void onRelease(float tX, float tY) {
            // Closing needs both a press that started inside the button and a release inside it;
            // the press state is cleared and the button unpressed either way.
            if (m_Press == true && contains(tX, tY) == true) {


                final CodeOnEndOfTransition cd = new CodeOnEndOfTransition(new DelayedCode() {
                    @Override
                    public void codeToRun() {
                        m_Screen.closeTower();
                    }
                });

                AVScreen.addTransition(cd);

            }

            m_Press = false;
            unpress();
        }

        @Override
        public void draw(SpriteBatch batch) {
            super.draw(batch);

            // The button updates itself from draw using the frame delta, since the tower's update
            // only covers pieces, scroll and sparkles.
            update(Gdx.graphics.getDeltaTime());
        }

        @Override
        public void update(float t) {
            m_Time += t;
            // pulsing label scale
            float sc = m_Sc * ((float) (1f + Math.abs(Math.sin(m_Time) * 0.4f)));
            m_Text.setScale(sc, sc);
            // Re-centred each frame because the label's width changes with its scale.
            m_Text.setPosition(-m_Text.getWidth() / 2, -m_Text.getHeight() / 2);
        }


    }

}
