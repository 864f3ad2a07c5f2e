/*
 * Builds the shared speech-bubble menu: a bubble sprite inside three layers, helpers that place
 * and shrink a translated title and subtitle, and scale animations for entering and leaving.
 * Subclasses add content through addChild, which puts it in the middle layer. They make their
 * buttons touchable in finishedEntry and remove them in startExit. triggerEntry grows the entity
 * from 0 to the computed maximum scale, then marks it on screen and calls finishedEntry.
 * triggerExit runs only after that, calls startExit first, and tells the GameScreen once the
 * shrink ends. addTitle must run before any subtitle call, because the subtitle is placed relative
 * to the title.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVScreen;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Layer;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.scene.text.AVText;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.text.AVWrappingTextObject;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.ScaleTransition;
import com.sytera.texture.AVTextureRegion;
import com.sytera.translations.AVTranslation;

public abstract class PipMenu extends Entity {

    /**
     * The scale the entry transition grows to and the exit starts from. It is 1 unless
     * calculateMaxScale shrinks it to keep the bubble's top under maxY.
     */
    private float m_MaxScale;
    /**
     * Becomes true only when the entry transition completes and is cleared at the start of exit,
     * so it is what lets triggerExit run.
     */
    private boolean m_IsOnScreen = false;
    protected ScaleButton m_CloseBtn;
    /**
     * True while an entry transition is running, so a second triggerEntry during that time starts
     * nothing.
     */
    private boolean m_Entering = false;
    /**
     * Set by the close-button constructor to the menu the close button opens; subclasses may
     * overwrite it afterwards.
     */
    protected Menu m_ParentScreen;
    protected GameScreen m_Screen;

    public enum Menu {
        BOOSTERS, GAME, LEADERBOARD, MINI_GAME, MINI_GAME_FINISH, GAME_RESUME, SETTINGS, HOW_TO_PLAY,
        PAUSED, CAPSULE, NEW_WEEKLY_BEST, LEVEL_UP, BUY_GEMS, BUY_CAPSULES, BUY_HEARTS, BUY_DROPS,
        CAPSULE_REWARDS, INSPECT_CAPSULE_PRIZE, DROP_GAME_RESUME, DROP_PAUSED, DAILY_PIP,
        SIGN_IN, REQUEST_HEARTS, WEEKLY_PRIZE, RATE, TOWER, BOOSTER_WARNING, CAPSULE_TUTORIAL, MESSAGES
    }

    /**
     * Attached to this entity in the order base, middle, top. Everything a subclass adds goes into
     * m_Middle, between the bubble in m_Base and the close button in m_Top.
     */
    private Layer m_Middle;
    protected Layer m_Top;
    protected Layer m_Base;

    protected AVWrappingTextObject m_SubTitle;
    protected AVTextObject m_Title;
    protected AVSprite m_Back;

    public boolean isOnScreen() {
        return m_IsOnScreen;
    }

    public abstract Menu getReturnMenu();

    public abstract void update(float deltaTime, GameScreen screen);

    /**
     * Builds a menu without a close button, so m_CloseBtn and m_ParentScreen stay null and the
     * close-button touch handling is skipped.
     */
    public PipMenu(GameScreen screen, float yPos, float maxY) {

        // Clears the shared static flag whenever any menu is constructed.
        Assets.inCapsuleArea = false;

        m_Top = new Layer();
        m_Middle = new Layer();
        m_Base = new Layer();

        // super.addChild is needed here: the overridden addChild would put the layers inside
        // m_Middle, including m_Middle itself.
        super.addChild(m_Base);
        super.addChild(m_Middle);
        super.addChild(m_Top);

        m_Screen = screen;

        m_Back = new AVSprite(Assets.menu.getTextureRegion("menuSpeechBubble"));
        m_Base.addChild(m_Back);
        // The bubble is centred on local x 50. With the entity at x -50, that centre lands at
        // parent x 0 at scale 1.
        m_Back.setPosition(50 - m_Back.getWidth() / 2, 0);


        x = -50;
        y = yPos - 70;

        // This must run after y is set, because the check uses the bubble's top in parent
        // coordinates.
        calculateMaxScale(maxY);
    }

    /**
     * Same setup as the other constructor, plus a cross button that plays a press sound and
     * switches the screen to closeTarget.
     */
    public PipMenu(GameScreen screen, float yPos, float maxY, final Menu closeTarget) {

        Assets.inCapsuleArea = false;

        m_Top = new Layer();
        m_Middle = new Layer();
        m_Base = new Layer();

        super.addChild(m_Base);
        super.addChild(m_Middle);
        super.addChild(m_Top);

        m_ParentScreen = closeTarget;

        m_Screen = screen;

        m_Back = new AVSprite(Assets.menu.getTextureRegion("menuSpeechBubble"));
        m_Back.setPosition(50 - m_Back.getWidth() / 2, 0);


        x = -50;
        y = yPos - 70;

        // The cross background is added to m_Base before m_Back, so it comes first in that layer's
        // child order.
        AVSprite closeBack = new AVSprite(Assets.menu.getTextureRegion("menuCrossButtonBackground"));
        m_Base.addChild(closeBack);

        m_Base.addChild(m_Back);

        // Pinned to the bubble's top-right corner, 2 in from the right edge and 5 down from the
        // top.
        closeBack.setPosition(m_Back.getX() + m_Back.getWidth() - closeBack.getWidth() - 2, m_Back.getY() + m_Back.getHeight() - closeBack.getHeight() - 5);

        AVTextureRegion t = Assets.menu.getTextureRegion("buttonCross");

        m_CloseBtn = new ScaleButton(t, 15) {
            @Override
            public void onClick(float tX, float tY) {
                super.onClick(tX, tY);
                AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
                m_Screen.changeToMenu(closeTarget);
            }
        };

        // setScale comes before the position is computed, so the width and height used below are
        // those at scale 0.65.
        m_CloseBtn.setScale(0.65f, 0.65f);
        m_CloseBtn.setPosition(m_Back.getX() + m_Back.getWidth() - m_CloseBtn.getWidth() - 12, m_Back.getY() + m_Back.getHeight() - m_CloseBtn.getHeight() - 15);
        // The button is shown but not yet touchable; finishedEntry registers it once the entry
        // animation ends.
        m_Top.addChild(m_CloseBtn);


        calculateMaxScale(maxY);
    }

    /**
     * Needs m_Back to exist. The title goes into m_Middle, centred on the bubble and 65 below its
     * top, and testTitleScale may then shrink and recentre it.
     */
    protected void addTitle(String text) {
        m_Title = new AVTextObject(Assets.font, AVTranslation.getTranslation(text));
        m_Title.setScale(0.65f, 0.65f);
        m_Title.setTint(GameColors.YELLOW);
        addChild(m_Title);


        m_Title.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_Title.getWidth() / 2, m_Back.getY() + m_Back.getHeight() - 65);

        testTitleScale();

    }

    /**
     * Valid only after addTitle, since it reuses m_Title.
     */
    protected void setTitle(String text) {
        m_Title.setText(AVTranslation.getTranslation(text));
        m_Title.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_Title.getWidth() / 2, m_Back.getY() + m_Back.getHeight() - 65);


        testTitleScale();

    }

    /**
     * Keeps the title at most 515 wide. wid is the unscaled width. For example, a title 650 wide
     * at scale 0.65 has wid 1000, giving scale 0.515. A title that fits at 0.65 goes back to 0.65,
     * so the fit is tested at 0.65 whatever an earlier shrink left.
     */
    private void testTitleScale() {


        float w = 515;
        float wid = (m_Title.getWidth() / m_Title.scaleX);

        if (wid * 0.65f > w) {
            m_Title.setScale(w / wid, w / wid);
        } else
            m_Title.setScale(0.65f, 0.65f);

        m_Title.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_Title.getWidth() / 2, m_Back.getY() + m_Back.getHeight() - 65);

    }

    /**
     * The wrap width is divided by the scale so that, drawn at 0.5, lines wrap at the bubble width
     * less 140. replacers, when not null, go to the translation lookup.
     */
    protected void addSubTitle(String text, String[] replacers) {
        float textScale = 0.5f;

        if (replacers != null)
            m_SubTitle = new AVWrappingTextObject(Assets.font, AVTranslation.getTranslation(text, replacers), (m_Back.getWidth() - 140) / textScale);
        else
            m_SubTitle = new AVWrappingTextObject(Assets.font, AVTranslation.getTranslation(text), (m_Back.getWidth() - 140) / textScale);

        m_SubTitle.setLineSpacing(10);
        m_SubTitle.setJustification(AVText.Justification.CENTER);
        m_SubTitle.setScale(textScale, textScale);

        addChild(m_SubTitle);

        testSubTitleScale();
    }

    /**
     * The subtitle starts centred. Only if its scaled width still exceeds the bubble width less
     * 140 does it switch to left justification and scale to fit exactly. For example, an unscaled
     * width of 1000 with w 460 gives scale 0.46. Its top then sits 10 below the title's y, so
     * m_Title must exist.
     */
    private void testSubTitleScale() {
        m_SubTitle.setJustification(AVText.Justification.CENTER);


        float w = m_Back.getWidth() - 140;
        float wid = (m_SubTitle.getWidth() / m_SubTitle.scaleX);

        if (m_SubTitle.getWidth() > w) {
            m_SubTitle.setJustification(AVText.Justification.LEFT);
            m_SubTitle.setScale(w / wid, w / wid);
        }

        m_SubTitle.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_SubTitle.getWidth() / 2, m_Title.getY() - m_SubTitle.getHeight() - 10);
    }

    /**
     * On first use this creates the subtitle. Otherwise it swaps the text and resets the scale to
     * 0.5 before refitting, so a shrink caused by earlier, longer text does not carry over.
     */
    protected void setSubTitle(String text, String[] replacers) {

        if (m_SubTitle == null) {
            addSubTitle(text, replacers);
        } else {


            if (replacers != null)
                m_SubTitle.setText(AVTranslation.getTranslation(text, replacers));
            else
                m_SubTitle.setText(AVTranslation.getTranslation(text));


            float textScale = 0.5f;

            m_SubTitle.setScale(textScale, textScale);

            testSubTitleScale();
        }
    }

    /**
     * Keeps scale 1 when the bubble's top (y plus m_Back's top) is within maxY. Otherwise the
     * scale is the room from the bubble's bottom to maxY divided by its height. For example, with
     * y 130, height 600 and maxY 630, the top 730 exceeds 630, so the scale is 500/600, about
     * 0.83.
     */
    private void calculateMaxScale(float maxY) {
        m_MaxScale = 1;

        if (m_Back.getY() + m_Back.getHeight() + y > maxY) {
            float myMin = m_Back.getY() + y;
            float myHeight = m_Back.getHeight();

            float targHeight = maxY - myMin;

            m_MaxScale = targHeight / myHeight;
        }
    }

    @Override
    public void addChild(Layer child) {
        m_Middle.addChild(child);
    }

    @Override
    public void removeChild(Layer child) {
        m_Middle.removeChild(child);
    }

    /**
     * Runs when the entry scale completes. The close button takes touches only from then on.
     */
    protected void finishedEntry() {

        if (m_CloseBtn != null)
            AVScreen.addTouchable(m_CloseBtn);

    }

    /**
     * Called by triggerExit before the shrink begins, so no button responds during the exit
     * animation. Overrides call super so the close button is removed too.
     */
    public void startExit() {
        if (m_CloseBtn != null)
            AVScreen.removeTouchable(m_CloseBtn);

    }

    /**
     * Ignored while an entry is already running. The menu grows from scale 0 to m_MaxScale over
     * 0.3 seconds and counts as on screen only when that finishes.
     */
    public void triggerEntry() {
        if (!m_Entering) {
            m_Entering = true;
            AVSound.getSoundPlayer().playSound(AVSound.MENU_OPEN);

            ScaleTransition st = new ScaleTransition(this);
            st.setStart(0, 0);
            st.setEnd(m_MaxScale, m_MaxScale);
            st.setDuration(0.3f);
            st.setOnComplete(new DelayedCode() {
                @Override
                public void codeToRun() {
                    m_Entering = false;
                    m_IsOnScreen = true;

                    finishedEntry();
                }
            });

            AVScreen.addTransition(st);
        }
    }

    public void triggerExit() {
        // Does nothing unless entry has completed, so an exit requested mid-entry is dropped.
        // Clearing the flag at once means repeated calls start only one exit.
        if (m_IsOnScreen) {
            m_IsOnScreen = false;
            AVSound.getSoundPlayer().playSound(AVSound.MENU_CLOSE);
            startExit();

            ScaleTransition st = new ScaleTransition(this);
            st.setStart(m_MaxScale, m_MaxScale);
            st.setEnd(0, 0);
            st.setDuration(0.3f);
            st.setOnComplete(new DelayedCode() {
                @Override
                public void codeToRun() {
                    // The screen learns the menu has gone only after the shrink has finished.
                    m_Screen.notifyMenuLeft();
                }
            });

            AVScreen.addTransition(st);
        }
    }
}
