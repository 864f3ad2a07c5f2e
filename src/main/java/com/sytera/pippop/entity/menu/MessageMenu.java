package com.sytera.pippop.entity.menu;

import com.badlogic.gdx.Gdx;
import com.sytera.core.AVScreen;
import com.sytera.facebook.FacebookInterface;
import com.sytera.math.Rectangle;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.network.ServerManager;
import com.sytera.pippop.engine.network.ServerMessage;
import com.sytera.pippop.entity.PipButtonWide;
import com.sytera.pippop.entity.menu.components.MessagePanel;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.scroll.AVVerticalScroll;
import com.sytera.scene.transitions.DelayedCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cached server messages in a vertical scroll between two mask sprites, with a button
 * that marks every not-yet-sent message as read on the server.
 */
public class MessageMenu extends PipMenu {
    private final FacebookInterface m_Facebook;
    private final Entity m_ScrollLayer;
    private final AVSprite m_Top;
    private final AVSprite m_Base;
    private final float m_CollisionHeight;
    private PipButtonWide m_AllBtn;
    private AVVerticalScroll m_Scroll;
    private List<MessagePanel> m_Slots;
    private boolean m_AddedScroll, m_CanSelectAll = true, m_Exited;

    public MessageMenu(GameScreen screen, float yPos, float maxY, PipMenu.Menu returnMenu, final FacebookInterface facebook) {
        super(screen, yPos, maxY, returnMenu);
        m_Facebook = facebook;
        Settings.unreadMessages = false;
        final Entity coverLayer = new Entity();
        m_ScrollLayer = new Entity();
        // The scroll layer is added before the masks, so the masks come later in child order and
        // cover panels scrolled past the edges.
        addChild(m_ScrollLayer);
        addChild(coverLayer);
        m_Top = new AVSprite(Assets.menu.getTextureRegion("menuSpeechBubbleMaskTop"));
        addChild(m_Top);
        // Aligns the top edge of the top mask with the top edge of m_Back.
        m_Top.setPosition(m_Back.getX(), m_Back.getY() + m_Back.getHeight() - m_Top.getHeight());

        m_Base = new AVSprite(Assets.menu.getTextureRegion("menuSpeechBubbleMaskBottom"));
        addChild(m_Base);
        m_Base.setPosition(m_Back.getX(), m_Back.getY());

        // Visible height between the bottom of the top mask and the top of the base mask. It sets
        // the scroll viewport height and is subtracted from the content height.
        m_CollisionHeight = m_Top.getY() - (m_Base.getY() + m_Base.getHeight());

        addTitle("message title");
        addSubTitle("message num", new String[]{"0"});

        m_AllBtn = new PipButtonWide("accept all", GameColors.PINK, 0.8f) {
            @Override
            public void onClick(float tX, float tY) {
                // Builds a comma-separated list of IDs, only from slots not yet sent. If it stays
                // empty, no server request is made. setSent(false) gives each heart but leaves
                // telling the server to the single call below.
                String mIds = "";
                for (int i = 0; i < m_Slots.size(); i++) {
                    if (!m_Slots.get(i).isMessageSent()) {
                        m_Slots.get(i).setSent(false);
                        mIds += (mIds.isEmpty() ? "" : ",") + m_Slots.get(i).getMessageID();
                    }
                }
                if (!mIds.isEmpty()) {
                    ServerManager.markMessagesAsRead(mIds);
                }
            }
        };
        addChild(m_AllBtn);
        m_AllBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_AllBtn.getWidth() / 2, m_Back.getY() + 85);
        m_Slots = new ArrayList<>();
        // Shows the cached messages at once, then rebuilds the list when the server load
        // completes. The load calls back on its request thread, so the rebuild is handed to the
        // render thread, which walks the scene and the touchables.
        displayMessages();
        ServerManager.loadMessages(new DelayedCode() {
            @Override
            public void codeToRun() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        displayMessages();
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the scroll from scratch. The old scroll is unregistered as a touchable only when it
     * was registered, which m_AddedScroll tracks.
     */
    private void displayMessages() {
        Settings.unreadMessages = false;
        if (m_Scroll != null) {
            m_ScrollLayer.removeChild(m_Scroll);
            AVScreen.removeUpdateable(m_Scroll);
            if (m_AddedScroll) {
                AVScreen.removeTouchable(m_Scroll);
            }
        }
        List<ServerMessage> messages = ServerManager.getCachedMessages();
        setSubTitle("message num", new String[]{messages.size() + ""});
        // Content height is 129 per message minus the visible height. For example, 5 messages with
        // a visible height of 400 give 645 - 400 = 245 of scroll range. When the messages fit, the
        // result is negative and is clamped to 0.
        int scrollHeight = (int) (messages.size() * 129 - m_CollisionHeight);
        System.out.println(scrollHeight);
        if (scrollHeight < 0) {
            scrollHeight = 0;
        }
        System.out.println(scrollHeight);
        // The viewport hangs below the scroll origin. The origin is placed at the top mask's y, so
        // the viewport spans down by m_CollisionHeight.
        m_Scroll = new AVVerticalScroll(scrollHeight, new Rectangle(-m_Back.getWidth() / 2, -m_CollisionHeight, m_Back.getWidth(), m_CollisionHeight));
        m_ScrollLayer.addChild(m_Scroll);
        m_Slots.clear();
        for (int i = 0; i < messages.size(); i++) {
            final MessagePanel mp = new MessagePanel(messages.get(i), i, m_Facebook);
            m_Scroll.addChild(mp);
            m_Slots.add(mp);
            // Stacks panels downward from the scroll origin, with the first panel ending at 0.
            mp.setPosition(-mp.getWidth() / 2, -(i + 1) * mp.getHeight());
        }
        // A rebuild after exit leaves the new scroll unregistered, as startExit has already run.
        if (!m_Exited) {
            AVScreen.addUpdateable(m_Scroll);
        }
        m_Scroll.setPosition(m_Back.getX() + m_Back.getWidth() / 2, m_Top.getY());

        // With no messages the button is dimmed, and finishedEntry does not register it for touch.
        if (messages.size() == 0) {
            m_AllBtn.setAlpha(.3f);
            m_CanSelectAll = false;
        }
        else {
            m_CanSelectAll = true;
            m_AllBtn.setAlpha(1f);
        }

        // Registers touch only if the menu has already finished entry. Otherwise finishedEntry
        // does it. A load that brings the first messages after entry also enables accept all.
        if (m_AddedScroll) {
            AVScreen.addTouchable(m_Scroll);
            if (m_CanSelectAll) {
                AVScreen.addTouchable(m_AllBtn);
            }
        }
    }

    @Override
    public PipMenu.Menu getReturnMenu() {
        return m_ParentScreen;
    }

    @Override
    public void update(float deltaTime, GameScreen gameScreen) {
    }


    @Override
    public void finishedEntry() {
        super.finishedEntry();
        m_Screen.sendScreenView("messages");
        if (m_CanSelectAll) {
            AVScreen.addTouchable(m_AllBtn);
        }
        // Set so that a rebuild from the load callback registers the new scroll for touch.
        m_AddedScroll = true;
        AVScreen.addTouchable(m_Scroll);
    }

    @Override
    public void startExit() {
        super.startExit();
        // Set first so that a rebuild arriving after exit does not re-register touch or updates.
        m_AddedScroll = false;
        m_Exited = true;
        AVScreen.removeTouchable(m_Scroll);
        AVScreen.removeUpdateable(m_Scroll);
        AVScreen.removeTouchable(m_AllBtn);
    }
}
