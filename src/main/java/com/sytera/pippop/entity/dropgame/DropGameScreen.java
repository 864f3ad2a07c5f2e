/*
 * Builds and runs a Box2D drop mini-game in which a ball swings above a field of pegs and, after a
 * tap, falls into one of five prize slots. The constructor converts screen pixels to physics
 * metres through PTM_RATIO and builds the walls, the slot dividers with pegs on top, one sensor
 * per slot, the prizes, the peg grid, the dropper and the pause button. It also registers itself
 * as the world's contact listener. update() steps the world at a fixed 60 Hz, swings the kinematic
 * dropper until a tap and then makes it dynamic so gravity takes over. beginContact() runs inside
 * those steps, awards the prize whose index matches the touched sensor, and forwards every contact
 * to the pegs. The pause button's touchable registration is tracked by m_Added so removeButtons()
 * and addButtons() can be called repeatedly.
 */
package com.sytera.pippop.entity.dropgame;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.core.AnalyticsControl;
import com.sytera.math.Point;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.engine.GameUtility;
import com.sytera.pippop.entity.menu.PipMenu;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVColor;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.buttons.TintButton;
import com.sytera.scene.text.AVText;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.text.AVWrappingGlowTextObject;
import com.sytera.scene.transitions.CodeOnEndOfTransition;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.ScaleTransition;
import com.sytera.scene.transitions.TintTransition;
import com.sytera.scene.transitions.eases.BackEase;
import com.sytera.scene.transitions.eases.Ease;
import com.sytera.translations.AVTranslation;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.List;

public class DropGameScreen extends Entity implements ContactListener {

    /**
     * Pixels per Box2D metre: pixel coordinates are divided by this before reaching the world, so
     * a 30 px radius becomes 0.9375 m.
     */
    public static final float PTM_RATIO = 32;
    private static final float GRAVITY = -9.81f;
    private Entity m_Base;
    private Body m_Dropper;

    private GameScreen m_GameScreen;
    private World m_World;
    private List<DropPeg> m_DropPegs;
    private DropPrizes.Prize[] m_Prizes;
    private AVSprite m_DottedLine;

    private DropGamePip m_DropPip;
    private boolean m_Dropped = false;
    /**
     * Seconds of swinging before the drop; it is the argument of the cosine that drives the
     * dropper's sideways velocity.
     */
    private double m_Time = 0;
    /**
     * Frame time not yet consumed by fixed physics steps, carried from one update() to the next.
     */
    private float m_Accumulator;
    /**
     * Slot sensors; index k is the slot whose prize is m_Prizes[k].
     */
    private Body[] m_Sensors;
    private TintButton m_PauseButton;
    /**
     * True while the pause button is registered with AVScreen, so it is never added or removed
     * twice.
     */
    private boolean m_Added;
    private AVWrappingGlowTextObject m_Text;
    private Entity m_PegHolder;
    private AVTextObject m_DropText;

    private AVColor[] colors = {GameColors.RED, GameColors.GREEN, GameColors.BLUE, GameColors.ORANGE, GameColors.YELLOW, GameColors.PINK, GameColors.PURPLE};

    private final AnalyticsControl m_Analytics;

    public DropGameScreen(final GameScreen a_GameScreen, final AnalyticsControl a_Analytics) {
        m_Analytics = a_Analytics;
        m_GameScreen = a_GameScreen;

        m_Base = new Entity();
        addChild(m_Base);
        AVSprite baseBack = new AVSprite(Assets.pieces.getTextureRegion("hudMinigameSlots"));
        m_Base.addChild(baseBack);
        // The entity's origin is the screen centre, so this moves the background's corner to the
        // bottom-left of the screen.
        m_Base.setPosition(-AVGame.getScreenWidth() / 2, -AVGame.getScreenHeight() / 2);

        m_PegHolder = new Entity();
        addChild(m_PegHolder);

        Vector2 gravity = new Vector2(0.0f, GRAVITY);

        // The second argument disables sleeping, so bodies are never put to sleep by the world.
        m_World = new World(gravity, false);
        m_World.setContinuousPhysics(true);
        m_World.setContactListener(this);

        BodyDef groundBodyDef = new BodyDef();
        groundBodyDef.type = BodyDef.BodyType.StaticBody;
        Body groundBody = m_World.createBody(groundBodyDef);

        // left wall
        Vector2 start = new Vector2(-AVGame.getScreenWidth() / 2 / PTM_RATIO, -AVGame.getScreenHeight() / 2 / PTM_RATIO);
        Vector2 end = new Vector2(-AVGame.getScreenWidth() / 2 / PTM_RATIO, AVGame.getScreenHeight() / 2 / PTM_RATIO);

        makeWall(start, end, groundBody);

        // floor
        start = new Vector2(-AVGame.getScreenWidth() / 2 / PTM_RATIO, -AVGame.getScreenHeight() / 2 / PTM_RATIO);
        end = new Vector2(AVGame.getScreenWidth() / 2 / PTM_RATIO, -AVGame.getScreenHeight() / 2 / PTM_RATIO);
        makeWall(start, end, groundBody);

        // right wall
        start = new Vector2(AVGame.getScreenWidth() / 2 / PTM_RATIO, -AVGame.getScreenHeight() / 2 / PTM_RATIO);
        end = new Vector2(AVGame.getScreenWidth() / 2 / PTM_RATIO, AVGame.getScreenHeight() / 2 / PTM_RATIO);

        makeWall(start, end, groundBody);

        m_DropPegs = new ArrayList<DropPeg>();

        // Heights in pixels of six dividers; six dividers bound five slots, and the middle ones
        // are tallest.
        int[] rows = {100, 120, 135, 135, 120, 100};

        m_Sensors = new Body[5];

        // slot dividers along the bottom, with a prize sensor between each pair
        for (int i = 0; i < rows.length; i++) {

            // Slot width less 10 px, used as the width of each prize sensor.
            float boxWidth = AVGame.getScreenWidth() / 5.0f - 10.0f;

            // x of divider i: i = 0 is the left wall and i = 5 lands at +width/2, the right wall.
            float pos = -AVGame.getScreenWidth() / 2.0f + (AVGame.getScreenWidth() * i / 5.0f);

            start = new Vector2(pos / PTM_RATIO, -AVGame.getScreenHeight() / 2 / PTM_RATIO);
            end = new Vector2(pos / PTM_RATIO, (-AVGame.getScreenHeight() / 2.0f + rows[i]) / PTM_RATIO);

            makeWall(start, end, groundBody);

            // Each divider is capped with a peg at its top end.
            m_DropPegs.add(makePeg(pos, -AVGame.getScreenHeight() / 2.0f + rows[i]));

            if (i > 0) {
                BodyDef bodyDef = new BodyDef();
                // x works out to pos - width/10, the centre of the slot left of divider i. y is 35
                // px above the bottom, and the half-height of 0.9375 m (30 px) makes the sensor
                // span 5 to 65 px above the floor.
                bodyDef.position.set((pos - boxWidth / 2 - 5) / PTM_RATIO, (-AVGame.getScreenHeight() + 70) / 2 / PTM_RATIO);

                bodyDef.type = BodyDef.BodyType.StaticBody;
                Body groundBox2 = m_World.createBody(bodyDef);

                FixtureDef fixtureDef = new FixtureDef();
                fixtureDef.isSensor = true;
                PolygonShape polyShape = new PolygonShape(); //shape class for your sensor
                polyShape.setAsBox(boxWidth / 2 / PTM_RATIO, 0.9375f);
                fixtureDef.shape = polyShape;
                groundBox2.createFixture(fixtureDef);
                polyShape.dispose();

                // The slot between dividers i-1 and i is stored at i-1, matching the prize sprite
                // drawn at slot centre (i-1+0.5)/5.
                m_Sensors[i - 1] = groundBox2;

            }

        }

        m_Prizes = new DropPrizes.Prize[5];

        // The centre slot takes the centre prize. Each outer slot is then chosen by passing in the
        // prizes already picked, in the order 1, 3, 4, 0.
        m_Prizes[2] = DropPrizes.getCenterPize();
        m_Prizes[1] = DropPrizes.getOutCenterPrize(new DropPrizes.Prize[]{m_Prizes[2]});
        m_Prizes[3] = DropPrizes.getOutCenterPrize(new DropPrizes.Prize[]{m_Prizes[2], m_Prizes[1]});
        m_Prizes[4] = DropPrizes.getOutCenterPrize(new DropPrizes.Prize[]{m_Prizes[2], m_Prizes[1], m_Prizes[3]});

        m_Prizes[0] = DropPrizes.getOutCenterPrize(new DropPrizes.Prize[]{m_Prizes[2], m_Prizes[1], m_Prizes[3], m_Prizes[4]});

        for (int i = 0; i < m_Prizes.length; i++) {
            final AVSprite sprite = DropPrizes.getSpriteForPrize(m_Prizes[i]);
            addChild(sprite);
            sprite.setScale(.6f);
            // Slot centre x; for i = 0 this is a tenth of the width in from the left edge.
            float pos = -AVGame.getScreenWidth() / 2.0f + (AVGame.getScreenWidth() * (i + .5f) / 5.0f);

            float yPos = 100;
            sprite.setPosition(pos - sprite.getWidth() / 2, -AVGame.getScreenHeight() / 2 + yPos - sprite.getHeight() + 20);

        }

        // Peg colours come from a shared counter in DropPeg; advancing it by 2 here and after each
        // row shifts where each row starts in the colour cycle.
        DropPeg.s_Color += 2;

        float topPeg = 0;

        // Five rows alternating five and four pegs, which staggers the grid.
        int[] pegs = {5, 4, 5, 4, 5};

        boolean smallScreen = GameUtility.isSmallScreen();

        for (int j = 0; j < pegs.length; j++) {
            for (int i = 0; i < pegs[j]; i++) {

                m_DropPegs.add(makePeg(j, i, pegs[j], smallScreen));
                // Remembers the highest peg y so the dotted line can sit between it and the top of
                // the screen.
                float ty = m_DropPegs.get(m_DropPegs.size() - 1).getY();
                if (ty > topPeg) {
                    topPeg = ty;
                }

            }
            DropPeg.s_Color += 2;
        }
        m_DottedLine = new AVSprite(Assets.pieces.getTextureRegion("hudMinigameDottedLine"));
        addChild(m_DottedLine);
        // halfway between the top of the screen and the highest peg
        m_DottedLine.setPosition(-m_DottedLine.getWidth() / 2, (AVGame.getScreenHeight() / 2 + topPeg) / 2f);

        m_DropText = new AVTextObject(Assets.font, AVTranslation.getTranslation("TAP TO DROP!"));
        m_DropText.setScale(.5f, .5f);
        if (m_DropText.getWidth() > AVGame.getScreenWidth() - 50) {
            // Dividing by scaleX gives the unscaled width, and the scale is chosen so the text
            // fills the screen width less 50 px. For example, an unscaled 1400 px on a 640 px
            // screen gives 590 / 1400 ≈ 0.42.
            float scale = (AVGame.getScreenWidth() - 50) / (m_DropText.getWidth() / m_DropText.scaleX);
            m_DropText.setScale(scale, scale);
        } else {
            m_DropText.setScale(.5f, .5f);
        }
        addChild(m_DropText);
        m_DropText.setPosition(-m_DropText.getWidth() / 2, AVGame.getScreenHeight() / 2 - m_DropText.getHeight() - 15);
        m_DropText.setTint(GameColors.DARK_GREY);

        m_DropPip = new DropGamePip();
        addChild(m_DropPip);

        // Must come after the dotted line exists, because the dropper's start height is read from
        // it.
        makeDropper();

        makeMessage();

        m_PauseButton = new TintButton(Assets.menu.getTextureRegion("hudButtonPause"), GameColors.WHITE, GameColors.WHITE) {

            @Override
            public boolean contains(float a_X, float a_Y) {
                boolean ret = false;
                Point point = getGlobal(new Point(-30, -30));
                Point point2 = getGlobal(new Point(m_Sprite.getX() + getWidth(), m_Sprite.getY() + getHeight()));

                if (a_Y >= point.y && a_Y <= point2.y && a_X >= point.x && a_X <= point2.x) {
                    ret = true;
                }
                if (ret) {
                    m_Sprite.setTint(m_Pressed);
                } else {
                    m_Sprite.setTint(m_Unpressed);
                }
                return ret;
            }

            @Override
            public void onClick(float a_X, float a_Y) {
                // Pausing also unregisters the button; addButtons() puts it back.
                if (visible) {
                    m_GameScreen.togglePause(false);

                    removeButtons();

                }
            }
        };
        addChild(m_PauseButton);
        // Places the button in the top-right corner.
        m_PauseButton.setPosition(AVGame.getScreenWidth() / 2 - m_PauseButton.getWidth(), AVGame.getScreenHeight() / 2 - m_PauseButton.getHeight());
        AVScreen.addTouchable(m_PauseButton);
        m_Added = true;

    }

    /**
     * Shows the tilted "PIP DROP" title, which grows in, fades out and is then removed.
     */
    private void makeMessage() {
        final Entity message = new Entity();
        addChild(message);

        m_Text = new AVWrappingGlowTextObject(Assets.messageFont, Assets.messageGlowFont, AVTranslation.getTranslation("PIP DROP"), AVGame.getScreenWidth() * .7f);
        m_Text.setLineSpacing(5);
        m_Text.setJustification(AVText.Justification.CENTER);
        m_Text.setColors(colors);

        message.addChild(m_Text);

        // The title sits 130 px above the centre, and its scale starts at zero so the transition
        // below can grow it to 0.8 with a back-ease overshoot over half a second.
        m_Text.setPosition(0, 130);
        // The rotation is set on the parent, so the title is drawn tilted.
        message.setRotation(10);
        m_Text.setScale(0, 0);

        ScaleTransition st = new ScaleTransition(m_Text);
        st.setEnd(.8f, .8f);
        BackEase ease = new BackEase();
        ease.type = Ease.Type.OUT;
        ease.overGrow = 1.5f;
        st.setEase(ease);
        st.setDuration(.5f);
        AVScreen.addTransition(st);

        // after a pause, fade the message out and remove it
        final CodeOnEndOfTransition cd = new CodeOnEndOfTransition(new DelayedCode() {
            @Override
            public void codeToRun() {
                TintTransition tt = new TintTransition(m_Text);
                tt.setStartTint(1, 1, 1, 1);
                tt.setEndTint(1, 1, 1, 0);
                tt.setDuration(.3f);
                tt.setOnComplete(new DelayedCode() {
                    @Override
                    public void codeToRun() {
                        removeChild(message);
                        m_Text = null;
                    }
                });
                AVScreen.addTransition(tt);
            }
        });
        // The delayed code runs when this 1.5 s transition ends. It was added together with the
        // scale-in, so the 0.3 s fade starts 1.5 s after the title appears and the title is
        // removed when the fade completes.
        cd.setDuration(1.5f);
        AVScreen.addTransition(cd);
    }

    /**
     * The dropper is kinematic, so it ignores gravity and moves only by the velocity update()
     * sets, until a tap makes it dynamic.
     */
    private void makeDropper() {
        BodyDef bodyDef = new BodyDef();

        bodyDef.type = BodyDef.BodyType.KinematicBody;

        // Starts at x = 0, vertically centred on the dotted line.
        bodyDef.position.set(0, (m_DottedLine.getY() + m_DottedLine.getHeight() / 2) / PTM_RATIO);

        m_Dropper = m_World.createBody(bodyDef);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.friction = 1f;
        // Density only matters once the body becomes dynamic.
        fixtureDef.density = 1f;

        CircleShape shape = new CircleShape();
        // 30/PTM_RATIO m is a 30 px radius.
        shape.setRadius(30 / PTM_RATIO);

        fixtureDef.shape = shape;

        m_Dropper.createFixture(fixtureDef);
        shape.dispose();

    }

    /**
     * Creates a static circular body with a 15 px radius (0.46875 m) at a pixel position, and a
     * matching DropPeg sprite at the same pixel position inside the peg holder. Restitution 0.6
     * makes the ball bounce off it.
     */
    private DropPeg makePeg(float x, float y) {
        BodyDef pl = new BodyDef();

        pl.position.set(x / PTM_RATIO, y / PTM_RATIO);
        pl.type = BodyDef.BodyType.StaticBody;

        Body body = m_World.createBody(pl);

        FixtureDef fixtureDef = new FixtureDef();

        fixtureDef.restitution = 0.6f;
        fixtureDef.friction = 1f;
        CircleShape peg1 = new CircleShape();
        // 15 px radius.
        peg1.setRadius(15 / PTM_RATIO);
        fixtureDef.shape = peg1;

        body.createFixture(fixtureDef);
        peg1.dispose();

        final DropPeg dp = new DropPeg(body, new Point(x, y));
        m_PegHolder.addChild(dp);

        return dp;
    }

    /**
     * Grid pegs are spaced 180 px apart and centred on x = 0. A five-peg row spans -360 to 360 and
     * a four-peg row spans -270 to 270. Row j sits 280 + 130·j px above the bottom, or 120 px per
     * row on small screens, so row 4 is at 800 px (760 px on small screens).
     */
    private DropPeg makePeg(int j, int i, int count, final boolean smallScreen) {
        float x = (i - 2) * 180f;
        // rows with an even number of pegs are offset by half a gap
        if (count % 2 == 0) {
            x = (i - 1.5f) * 180f;
        }

        int height = 280;
        int heightIncrease = 130;

        if (smallScreen) {
            heightIncrease = 120;
        }

        return makePeg(x,
                heightIncrease * j + (-AVGame.getScreenHeight() / 2 + height));

    }

    /**
     * Adds a low-bounce edge fixture between two points already in metres to the shared static
     * ground body.
     */
    private void makeWall(Vector2 a_Start, Vector2 a_End, Body a_Body) {
        FixtureDef sideWall = new FixtureDef();
        sideWall.restitution = 0.2f;
        EdgeShape groundBox = new EdgeShape();
        groundBox.set(a_Start, a_End);
        sideWall.shape = groundBox;
        a_Body.createFixture(sideWall);
        groundBox.dispose();
    }

    /**
     * Must not run after dispose(), which nulls the world.
     */
    public void update(float deltaTime) {

        m_DropPip.update(deltaTime, m_Dropper);

        m_Accumulator += deltaTime;

        // Capping the backlog at one second bounds how far the simulation can try to catch up
        // after a long frame.
        if (m_Accumulator > 1)
            m_Accumulator = 1;
        int count = 0;

        // fixed 60Hz physics steps, at most 10 per frame
        while (m_Accumulator > 1f / 60f && count < 10) {
            count++;
            m_Accumulator -= 1f / 60f;

            m_World.step(1f / 60f, 30, 30);

        }

        if (!m_Dropped) {
            m_Time += deltaTime;
            // The velocity is (lineWidth/2)·cos(t), so the position follows (lineWidth/2)·sin(t).
            // The ball starts at x = 0, swings between the dotted line's ends and repeats every 2π
            // seconds.
            m_Dropper.setLinearVelocity((float) (m_DottedLine.getWidth() * 0.5f * Math.cos(m_Time) / PTM_RATIO), 0);
        }

        if (!m_Dropped && Gdx.input.justTouched()) {
            Vector3 vect = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
            // Converts the touch from screen pixels to scene coordinates so it can be tested
            // against the pause button.
            m_GameScreen.getRenderer().unproject(vect);

            boolean use = true;
            if (m_PauseButton.contains(vect.x, vect.y)) {
                use = false;
            }

            if (use) {
                // When consumeDrop() returns true the drop is tracked as a daily drop; otherwise
                // it is tracked as a plain drop.
                if (GameUtility.consumeDrop()) {
                    m_Analytics.trackEvent("use daily drop", "", "", 0L);
                } else {
                    m_Analytics.trackEvent("use drop", "", "", 0L);
                }

                AVSound.getSoundPlayer().playSound(AVSound.DROP_SHOUT);
                m_Dropped = true;
                m_DropPip.setFalling();
                // Once dynamic, gravity and collisions move the ball, and the swing stops because
                // m_Dropped is set.
                m_Dropper.setType(BodyDef.BodyType.DynamicBody);
            }


        }

    }

    /**
     * Called during m_World.step(). A contact between the dropper and sensor i awards m_Prizes[i],
     * opens the finish menu, lands the pip and returns before the peg checks run.
     */
    @Override
    public void beginContact(Contact contact) {

        if (contact.getFixtureA().getBody() == m_Dropper || contact.getFixtureB().getBody() == m_Dropper) {
            for (int i = 0; i < m_Sensors.length; i++) {
                if (contact.getFixtureA().getBody() == m_Sensors[i] || contact.getFixtureB().getBody() == m_Sensors[i]) {
                    DropPrizes.handlePrize(m_Prizes[i]);
                    AVSound.getSoundPlayer().playSound(AVSound.PRIZE_LAUGH);
                    m_GameScreen.enterToMenu(PipMenu.Menu.MINI_GAME_FINISH, m_Prizes[i]);
                    m_DropPip.setLanded();
                    removeButtons();
                    return;
                }
            }
        }

        // Every other contact, including ones not involving the dropper, is offered to each peg.
        // Each peg that owns one of the bodies animates and makes the pip react.
        for (int i = 0; i < m_DropPegs.size(); i++) {
            if (m_DropPegs.get(i).beginContact(contact)) {
                m_DropPip.collide();
            }

        }

    }

    @Override
    public void endContact(Contact contact) {

    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {

    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

    }

    /**
     * Frees the native Box2D world. Any later update() or contact handling would find m_World
     * null.
     */
    public void dispose() {
        m_World.dispose();
        m_World = null;
    }

    public void removeButtons() {
        if (m_Added) {
            AVScreen.removeTouchable(m_PauseButton);
            m_Added = false;
        }
    }

    public void addButtons() {
        if (!m_Added) {
            AVScreen.addTouchable(m_PauseButton);
            m_Added = true;
        }
    }

}
