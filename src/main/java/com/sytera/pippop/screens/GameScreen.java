/*
 * Runs the game's main screen as a state machine that moves between menus, the grid round, the
 * drop mini-game and the tower. Menu changes happen in two steps: changeToMenu stores the target
 * in m_NextMenu and starts the current menu's exit, and notifyMenuLeft later reads m_NextMenu to
 * build and enter the next menu or start a mode. notifyPipEntered attaches whatever m_CurrentMenu
 * holds to the scene, and notifyPipLeft builds views that must wait until the pip is off screen.
 * Each frame, update uses m_CurrentMenu, m_Paused and m_NextMenu to choose what runs: the grid,
 * the mini-game, or only the menu and sprites.
 */
package com.sytera.pippop.screens;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.GameUtility;
import com.sytera.pippop.engine.GridManager;
import com.sytera.pippop.engine.GridUtility;
import com.sytera.pippop.entity.Fade;
import com.sytera.pippop.entity.HUD;
import com.sytera.pippop.entity.SparkleLayer;
import com.sytera.pippop.entity.dropgame.DropGameScreen;
import com.sytera.pippop.entity.dropgame.DropPrizes;
import com.sytera.pippop.entity.menu.BoosterMenu;
import com.sytera.pippop.entity.menu.BoosterWarningMenu;
import com.sytera.pippop.entity.menu.BuyCapsuleMenu;
import com.sytera.pippop.entity.menu.BuyDropMenu;
import com.sytera.pippop.entity.menu.BuyGemMenu;
import com.sytera.pippop.entity.menu.BuyHeartMenu;
import com.sytera.pippop.entity.menu.CapsuleMenu;
import com.sytera.pippop.entity.menu.CapsulePrizeMenu;
import com.sytera.pippop.entity.menu.CapsuleTutorial;
import com.sytera.pippop.entity.menu.DailyPipSelector;
import com.sytera.pippop.entity.menu.FinishMenu;
import com.sytera.pippop.entity.menu.HelpMenu;
import com.sytera.pippop.entity.menu.InspectPrizeMenu;
import com.sytera.pippop.entity.menu.LeaderboardMenu;
import com.sytera.pippop.entity.menu.LevelUp;
import com.sytera.pippop.entity.menu.LoginMenu;
import com.sytera.pippop.entity.menu.MessageMenu;
import com.sytera.pippop.entity.menu.PauseMenu;
import com.sytera.pippop.entity.menu.PipDropFinishMenu;
import com.sytera.pippop.entity.menu.PipMenu;
import com.sytera.pippop.entity.menu.PipTopBar;
import com.sytera.pippop.entity.menu.RateMenu;
import com.sytera.pippop.entity.menu.RequestMenu;
import com.sytera.pippop.entity.menu.SettingsMenu;
import com.sytera.pippop.entity.menu.WeeklyBest;
import com.sytera.pippop.entity.menu.WeeklyPrizeMenu;
import com.sytera.pippop.entity.menu.piptower.PipTower;
import com.sytera.pippop.entity.menu.piptower.PipTowerMenu;
import com.sytera.pippop.entity.menuDropper.DropDownPip;
import com.sytera.scene.AVColor;
import com.sytera.scene.Entity;
import com.sytera.scene.transitions.CodeOnEndOfTransition;
import com.sytera.scene.transitions.DelayedCode;

public class GameScreen extends AVScreen {

    public static final String TAG = "GameScreen";
    /**
     * Target of the pending menu change. After a switch it also works as the current mode: while
     * it holds MINI_GAME, MINI_GAME_FINISH or DROP_GAME_RESUME, update keeps the mini-game
     * running.
     */
    private PipMenu.Menu m_NextMenu = PipMenu.Menu.LEADERBOARD;
    /**
     * True only while a grid round is being played. pause() reads it so lifecycle pauses only open
     * the pause menu during a round.
     */
    private boolean m_InGame = false;
    /**
     * While true, changeToMenu ignores every request.
     */
    private boolean m_InTutorial = false;

    /**
     * Created when a round starts and kept after the round ends, so update can go on animating its
     * sprites behind menus.
     */
    private GridManager m_GridManager;
    private DropGameScreen m_MiniGame;

    /**
     * Holders are added to the scene before the fade, sparkles, HUD, pip and top bar. Each game
     * mode swaps only its holder's children, so its place among the scene children stays the same.
     */
    private Entity m_MiniGameHolder;
    private Entity m_GridHolder;
    private Entity m_TowerHolder;

    private Fade m_Fade;
    private SparkleLayer m_Sparkles;
    private HUD m_Hud;

    private DropDownPip m_Pip;
    private PipTopBar m_TopBar;
    /**
     * Null while a grid round or resumed game runs; update treats null as "let the grid play".
     */
    private PipMenu m_CurrentMenu;

    private boolean m_Paused;
    private boolean m_ShowingFinish;

    /**
     * Tower and tower menu are non-null only from notifyPipLeft's TOWER branch until the delayed
     * cleanup in closeTower runs.
     */
    private PipTower m_Tower;
    private PipTowerMenu m_TowerMenu;

    /**
     * Records whether the open pause came from the grid round (true) or the drop game (false), so
     * the help menu can return to the matching pause menu.
     */
    private boolean m_MainPaused;


    public GameScreen(AVGame game) {
        super(game);

        m_Renderer = new GameRenderer();
        // Clears to opaque white.
        m_Renderer.setClearColor(new AVColor(1, 1, 1, 1));

        m_MiniGameHolder = new Entity();
        m_Scene.addChild(m_MiniGameHolder);

        m_GridHolder = new Entity();
        m_Scene.addChild(m_GridHolder);

        m_TowerHolder = new Entity();
        m_Scene.addChild(m_TowerHolder);

        m_Fade = new Fade();
        m_Scene.addChild(m_Fade);

        m_Sparkles = new SparkleLayer();
        m_Scene.addChild(m_Sparkles);
        addUpdateable(m_Sparkles);

        m_Hud = new HUD(this, (GameRenderer) m_Renderer);
        m_Scene.addChild(m_Hud);
        // No round runs at start, so the HUD is hidden and its buttons are removed until
        // notifyMenuLeft starts a game.
        m_Hud.visible = false;
        m_Hud.removeButtons();

        m_Pip = new DropDownPip(this);
        // The pip is sent in right away. When it arrives, notifyPipEntered adds the menu chosen
        // below to the scene, so the constructor never adds that menu itself.
        m_Pip.enterScreen();
        m_Scene.addChild(m_Pip);

        m_TopBar = new PipTopBar(this);

        // A logged-in player whose account exists on the server gets the daily selector if a new
        // daily is due. Otherwise they get the weekly prize when a weekly reset happened and they
        // have more than one friend, and the leaderboard with the top bar buttons in any other
        // case. Everyone else starts at the login menu.
        if (m_Game.getBase().getFacebookManager().isLoggedIn() && Settings.createdOnServer) {
            if (GameUtility.shouldGetNewDaily()) {
                // Clears the played flag so the newly due daily can be played.
                Settings.playedDailyDrop = false;
                m_CurrentMenu = new DailyPipSelector(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Sparkles, m_Game);
            } else {
                if (Settings.hasReset && game.getBase().getFacebookManager().isLoggedIn()
                        && game.getBase().getFacebookManager().getFriends().length > 1) {
                    m_CurrentMenu = new WeeklyPrizeMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Game.getBase().getFacebookManager(), m_Sparkles, m_Game);
                } else {
                    m_CurrentMenu = new LeaderboardMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Game.getBase().getFacebookManager(), m_Game);
                    m_TopBar.enter();
                    m_TopBar.showInfoBtn();
                    m_TopBar.showSettingsBtn();
                }
            }
        } else {
            m_CurrentMenu = new LoginMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Game, null, m_Sparkles);
            // With no target, none of notifyMenuLeft's branches match until changeToMenu sets one.
            m_NextMenu = null;
        }
        // Added last, after the first menu is chosen.
        m_Scene.addChild(m_TopBar);
    }

    public void sendScreenView(String screenName) {
        m_Game.getBase().getAnalyticsManager().sendScreenView(screenName);
    }

    /**
     * Per-frame router. The top bar and pip always update, and the mini-game runs only in its
     * three modes. The grid runs in full only when no menu is open, nothing is paused and the drop
     * game is not being resumed. In every other case an existing grid only animates its sprites.
     */
    public void update(float _dt) {
        m_TopBar.update(_dt);

        if (m_MiniGame != null && (m_NextMenu == PipMenu.Menu.MINI_GAME || m_NextMenu == PipMenu.Menu.MINI_GAME_FINISH || m_NextMenu == PipMenu.Menu.DROP_GAME_RESUME)) {
            m_MiniGame.update(_dt);
        }

        // The DROP_GAME_RESUME check matters because that resume clears m_CurrentMenu. Without it
        // the grid would play, or be used while still null, during the drop game.
        if (m_CurrentMenu == null && !m_Paused && m_NextMenu != PipMenu.Menu.DROP_GAME_RESUME) {
            m_GridManager.update(_dt, m_Hud.getClockFace());
            // showFinish sets m_CurrentMenu, so from the next frame on this branch is skipped and
            // the finish is shown only once.
            if (m_GridManager.isFinished(_dt)) {
                showFinish();
            }
            m_Hud.update(_dt);
        } else if (m_GridManager != null) {
            m_GridManager.updateSprites(_dt);
        }

        // Runs after the grid check, so a FinishMenu created this frame gets its first update in
        // the same frame.
        if (m_CurrentMenu != null) {
            m_CurrentMenu.update(_dt, this);
        }

        m_Pip.update(_dt, m_Renderer.getCamera());
    }

    /**
     * Ends a grid round. It switches to menu music and saves settings. It builds the finish menu
     * from the grid's removed-piece count and longest chain, then brings the pip in so
     * notifyPipEntered can attach that menu. m_NextMenu is left unchanged here.
     */
    private void showFinish() {

        m_InGame = false;

         AVSound.getSoundPlayer().startMusic(AVSound.MENU_MUSIC);


        Settings.save();
        m_CurrentMenu = new FinishMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_GridManager.getPiecesRemoved(), m_GridManager.getMaxChain(),
                m_Game.getBase().getFacebookManager(), m_Sparkles,
                m_Game.getBase().getAnalyticsManager()
        );
        m_Pip.enterScreen();
        m_Fade.fadetoFull();
        m_Hud.visible = false;
        m_Hud.removeButtons();
        m_TopBar.enter();


    }

    /**
     * togglePause(true) sets m_InGame to false, so a second lifecycle pause does not toggle the
     * pause menu off again.
     */
    public void pause() {
        if (m_InGame)
            togglePause(true);
    }

    public void resume() {
    }

    public void backPressed() {
    }

    /**
     * Second step of a menu change, dispatched on m_NextMenu. Settings are saved first on every
     * call. Branches that rebuild a menu remove the old one from the scene, create the new one and
     * bring the pip back in. Branches that start a mode send the pip and top bar away instead.
     */
    public void notifyMenuLeft() {

        Settings.save();

        // The tower itself is built in notifyPipLeft once the pip is gone. Here the grid is only
        // hidden so it does not show behind the tower.
        if (m_NextMenu == PipMenu.Menu.TOWER) {
            m_Pip.leaveScreen();
            m_TopBar.leave();
            m_TopBar.hideInfoBtn();

            if (m_GridManager != null) {
                m_GridManager.visible = false;
            }

            m_TopBar.hideSettingsBtn();
        } else if (m_NextMenu == PipMenu.Menu.DAILY_PIP) {
            m_Scene.removeChild(m_CurrentMenu);
            // Rechecks whether a daily is due. If not, the target falls back to LEADERBOARD, so
            // later checks see the leaderboard as the mode.
            if (GameUtility.shouldGetNewDaily()) {
                Settings.playedDailyDrop = false;
                m_CurrentMenu = new DailyPipSelector(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Sparkles, m_Game);
            } else {
                m_NextMenu = PipMenu.Menu.LEADERBOARD;
                m_CurrentMenu = new LeaderboardMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Game.getBase().getFacebookManager(), m_Game);
                m_TopBar.enter();
                m_TopBar.showInfoBtn();
                m_TopBar.showSettingsBtn();
            }
            m_Pip.enterScreen();
            m_CurrentMenu.triggerEntry();
        } else if (m_NextMenu == PipMenu.Menu.GAME) {

            // Starts a fresh round. Static grid state is reset before the new GridManager is
            // built, and the holder is emptied so only one grid exists. m_CurrentMenu becomes
            // null, which lets update run the grid from the next frame.
            m_InGame = true;

             AVSound.getSoundPlayer().startMusic(AVSound.GAME_MUSIC);
            m_Paused = false;
            GridUtility.resetStaticGameVariables();
            m_Hud.visible = true;
            m_Hud.addButtons();
            m_GridHolder.removeAllChildren();
            m_GridManager = new GridManager(this);
            m_GridHolder.addChild(m_GridManager);
            // A zero-time update refreshes the HUD before the first game frame.
            m_Hud.update(0);
            m_CurrentMenu = null;
            m_Pip.leaveScreen();
            m_TopBar.leave();
            m_TopBar.hideInfoBtn();
            m_TopBar.hideSettingsBtn();
        } else if (m_NextMenu == PipMenu.Menu.PAUSED) {
            m_Scene.removeChild(m_CurrentMenu);
            // The boolean tells PauseMenu it is pausing the grid round. The DROP_PAUSED branch
            // below passes false for the drop game.
            m_CurrentMenu = new PauseMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), true, m_Game.getBase().getAnalyticsManager());
            m_Pip.enterScreen();
            m_CurrentMenu.triggerEntry();
        } else if (m_NextMenu == PipMenu.Menu.DROP_PAUSED) {
            m_Scene.removeChild(m_CurrentMenu);
            m_CurrentMenu = new PauseMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), false, m_Game.getBase().getAnalyticsManager());
            m_Pip.enterScreen();
            m_CurrentMenu.triggerEntry();
        } else if (m_NextMenu == PipMenu.Menu.HOW_TO_PLAY) {
            m_Scene.removeChild(m_CurrentMenu);

            // Chooses where help returns to. A paused grid round returns to PAUSED, a paused drop
            // game returns to DROP_PAUSED, and help opened while not paused returns to SETTINGS.
            if (m_Paused) {
                if (!m_MainPaused) {
                    m_CurrentMenu = new HelpMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), PipMenu.Menu.DROP_PAUSED);
                } else {
                    m_CurrentMenu = new HelpMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), PipMenu.Menu.PAUSED);
                }
            } else {
                m_CurrentMenu = new HelpMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), PipMenu.Menu.SETTINGS);
            }
            m_Pip.enterScreen();
            m_CurrentMenu.triggerEntry();
        } else if (m_NextMenu == PipMenu.Menu.GAME_RESUME || m_NextMenu == PipMenu.Menu.DROP_GAME_RESUME) {
            // Shared resume path. Only a grid resume shows the HUD again and sets m_InGame. A drop
            // resume gives the mini-game back its buttons. m_NextMenu keeps the resume value,
            // which is what update checks.
            m_Fade.fadeToNone();
            AVSound.getSoundPlayer().resumeMusic(true);
            m_Paused = false;
            m_CurrentMenu = null;
            m_Pip.leaveScreen();
            if (m_NextMenu == PipMenu.Menu.GAME_RESUME) {
                m_InGame = true;
                m_Hud.visible = true;
                m_Hud.addButtons();
            }
            if (m_NextMenu == PipMenu.Menu.DROP_GAME_RESUME) {
                m_MiniGame.addButtons();
            }
            m_TopBar.leave();
        } else if (m_NextMenu == PipMenu.Menu.LEADERBOARD) {
            // Coming from the daily selector, only the pip leaves. notifyPipLeft then builds the
            // leaderboard and brings the pip back. From any other menu the leaderboard is rebuilt
            // here.
            if (m_CurrentMenu instanceof DailyPipSelector) {
                m_Pip.leaveScreen();
                m_NextMenu = PipMenu.Menu.LEADERBOARD;
                m_TopBar.enter();
                m_TopBar.showInfoBtn();
                m_TopBar.showSettingsBtn();
            } else {
                m_Scene.removeChild(m_CurrentMenu);
                m_CurrentMenu = new LeaderboardMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Game.getBase().getFacebookManager(), m_Game);
                m_Pip.enterScreen();
                m_CurrentMenu.triggerEntry();
                m_TopBar.showInfoBtn();
                m_TopBar.showSettingsBtn();
            }
        } else if (m_NextMenu == PipMenu.Menu.WEEKLY_PRIZE) {
            // Same split as LEADERBOARD: the daily selector hands off through notifyPipLeft.
            if (m_CurrentMenu instanceof DailyPipSelector) {

                m_Pip.leaveScreen();
                m_NextMenu = PipMenu.Menu.WEEKLY_PRIZE;

            } else {
                // Back from a shop or the messages opened over the prize: rebuilt in place, as
                // notifyPipLeft only builds it after the daily selector.
                m_Scene.removeChild(m_CurrentMenu);

                m_CurrentMenu = new WeeklyPrizeMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Game.getBase().getFacebookManager(), m_Sparkles, m_Game);
                m_NextMenu = PipMenu.Menu.WEEKLY_PRIZE;
                m_Pip.enterScreen();
                m_CurrentMenu.triggerEntry();
            }
        } else if (m_NextMenu == PipMenu.Menu.MINI_GAME_FINISH) {
            m_Scene.removeChild(m_CurrentMenu);
            // Built with a null prize. enterToMenu is the path that passes a real prize.
            m_CurrentMenu = new PipDropFinishMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), null, m_Sparkles);
            m_Pip.enterScreen();
            m_CurrentMenu.triggerEntry();
            m_TopBar.showInfoBtn();
            m_TopBar.showSettingsBtn();
        } else if (m_NextMenu == PipMenu.Menu.BOOSTERS) {
            // From the daily selector only the pip leaves. notifyPipEntered builds the booster or
            // weekly prize menu when the pip returns, because the current menu is then not a
            // BoosterMenu.
            if (m_CurrentMenu instanceof DailyPipSelector) {
                m_Pip.leaveScreen();
            } else {
                removeOldGames();

                m_Scene.removeChild(m_CurrentMenu);
                // Tested before the choice, because a weekly reset with more than one logged-in
                // friend shows the weekly prize instead of the boosters.
                GridUtility.testWeeklyReset();
                if (Settings.hasReset && m_Game.getBase().getFacebookManager().isLoggedIn()
                        && m_Game.getBase().getFacebookManager().getFriends().length > 1) {
                    m_CurrentMenu = new WeeklyPrizeMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Game.getBase().getFacebookManager(), m_Sparkles, m_Game);
                } else {
                    m_CurrentMenu = new BoosterMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_TopBar, m_Game.getBase().getAnalyticsManager(), m_Game.getBase().getFacebookManager());
                }
                m_Pip.enterScreen();
                m_CurrentMenu.triggerEntry();
                m_TopBar.showInfoBtn();
                m_TopBar.showSettingsBtn();
                m_TopBar.showCapsuleBtn();
            }
        } else if (m_NextMenu == PipMenu.Menu.MINI_GAME) {
            // Starts the drop game. Any grid or earlier mini-game is taken down first.
            // m_CurrentMenu is not cleared here, and the mode is carried by m_NextMenu staying
            // MINI_GAME.
            m_Pip.leaveScreen();
            m_TopBar.leave();
            m_TopBar.hideInfoBtn();
            m_TopBar.hideSettingsBtn();
            removeOldGames();
            m_MiniGame = new DropGameScreen(this, m_Game.getBase().getAnalyticsManager());
            m_MiniGameHolder.addChild(m_MiniGame);
            m_MiniGame.addButtons();
        } else if (m_NextMenu == PipMenu.Menu.BUY_GEMS || m_NextMenu == PipMenu.Menu.BUY_DROPS
                || m_NextMenu == PipMenu.Menu.BUY_CAPSULES || m_NextMenu == PipMenu.Menu.SETTINGS
                || m_NextMenu == PipMenu.Menu.LEVEL_UP || m_NextMenu == PipMenu.Menu.NEW_WEEKLY_BEST
                || m_NextMenu == PipMenu.Menu.CAPSULE || m_NextMenu == PipMenu.Menu.BUY_HEARTS
                || m_NextMenu == PipMenu.Menu.CAPSULE_REWARDS || m_NextMenu == PipMenu.Menu.INSPECT_CAPSULE_PRIZE
                || m_NextMenu == PipMenu.Menu.SIGN_IN || m_NextMenu == PipMenu.Menu.MESSAGES
                || m_NextMenu == PipMenu.Menu.REQUEST_HEARTS || m_NextMenu == PipMenu.Menu.RATE
                || m_NextMenu == PipMenu.Menu.BOOSTER_WARNING || m_NextMenu == PipMenu.Menu.CAPSULE_TUTORIAL) {

            // This condition lists exactly the sixteen values the switch handles, so the default
            // case is never reached. A new overlay menu must be added to both.
            m_TopBar.hideInfoBtn();
            m_TopBar.hideSettingsBtn();
            m_TopBar.hideCapsuleBtn();
            m_Scene.removeChild(m_CurrentMenu);
            switch (m_NextMenu) {
                case BUY_GEMS:
                    // The right-hand side runs before the assignment, so getReturnMenu is read
                    // from the menu being replaced. The shop opened over a menu then returns to
                    // that menu.
                    m_CurrentMenu = new BuyGemMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Game, m_CurrentMenu.getReturnMenu());
                    break;
                case BUY_DROPS:
                    m_CurrentMenu = new BuyDropMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_CurrentMenu.getReturnMenu(), m_Game.getBase().getAnalyticsManager());
                    break;
                case BUY_CAPSULES:
                    m_CurrentMenu = new BuyCapsuleMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_CurrentMenu.getReturnMenu(), m_Game.getBase().getAnalyticsManager());
                    break;
                case SETTINGS:
                    m_CurrentMenu = new SettingsMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Game);
                    break;
                case LEVEL_UP:
                    m_CurrentMenu = new LevelUp(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Game.getBase().getFacebookManager(), m_Sparkles, m_Game.getBase().getAnalyticsManager());
                    break;
                case NEW_WEEKLY_BEST:
                    m_CurrentMenu = new WeeklyBest(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Game.getBase().getFacebookManager(), m_Sparkles);
                    break;
                case CAPSULE:
                    m_CurrentMenu = new CapsuleMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_TopBar, m_Sparkles, m_Game.getBase().getAnalyticsManager());
                    break;
                case BUY_HEARTS:
                    m_CurrentMenu = new BuyHeartMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Game, m_CurrentMenu.getReturnMenu(), m_Game.getBase().getAnalyticsManager());
                    break;
                case CAPSULE_REWARDS:
                    m_CurrentMenu = new CapsulePrizeMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax());
                    break;
                case INSPECT_CAPSULE_PRIZE:
                    m_CurrentMenu = new InspectPrizeMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax());
                    break;
                case SIGN_IN:
                    // Sign-in from a menu always returns to the leaderboard, whatever menu opened
                    // it.
                    m_CurrentMenu = new LoginMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Game, PipMenu.Menu.LEADERBOARD, m_Sparkles);
                    break;
                case MESSAGES:
                    m_CurrentMenu = new MessageMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_CurrentMenu.getReturnMenu(), m_Game.getBase().getFacebookManager());
                    break;
                case REQUEST_HEARTS:
                    m_CurrentMenu = new RequestMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Game.getBase().getFacebookManager(), m_CurrentMenu.getReturnMenu());
                    break;
                case RATE:
                    m_CurrentMenu = new RateMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Game, m_Sparkles);
                    break;
                case BOOSTER_WARNING:
                    m_CurrentMenu = new BoosterWarningMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Game.getBase().getAnalyticsManager());
                    break;

                case CAPSULE_TUTORIAL:
                    m_CurrentMenu = new CapsuleTutorial(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Game.getBase().getAnalyticsManager());
                    break;

                default:
                    break;
            }

            m_Pip.enterScreen();
            m_CurrentMenu.triggerEntry();
        }
        // Runs after every branch, including when m_NextMenu matches none of them.
        Assets.testLoadCapsule();
    }

    /**
     * Detaches the grid but keeps the m_GridManager reference, so update can still call
     * updateSprites on it. The mini-game is disposed, detached and nulled, so update stops driving
     * it.
     */
    private void removeOldGames() {
        if (m_GridManager != null) {
            m_GridHolder.removeChild(m_GridManager);
        }
        if (m_MiniGame != null) {
            m_MiniGame.dispose();
            m_MiniGameHolder.removeChild(m_MiniGame);
            m_MiniGame = null;
        }
    }

    /**
     * Called when the pip has arrived. Menus created elsewhere join the scene only here, and their
     * entry is triggered again. For BOOSTERS, a menu that is not already a BoosterMenu is replaced
     * by the weekly prize or booster menu using the same rule as notifyMenuLeft.
     */
    public void notifyPipEntered() {

        if (m_NextMenu == PipMenu.Menu.BOOSTERS) {
            if (!(m_CurrentMenu instanceof BoosterMenu)) {
                removeOldGames();
                GridUtility.testWeeklyReset();
                if (Settings.hasReset && m_Game.getBase().getFacebookManager().isLoggedIn()
                        && m_Game.getBase().getFacebookManager().getFriends().length > 1) {
                    m_CurrentMenu = new WeeklyPrizeMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Game.getBase().getFacebookManager(), m_Sparkles, m_Game);
                } else {
                    m_CurrentMenu = new BoosterMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_TopBar, m_Game.getBase().getAnalyticsManager(), m_Game.getBase().getFacebookManager());
                }
                m_TopBar.showInfoBtn();
                m_TopBar.showSettingsBtn();
                m_TopBar.showCapsuleBtn();
            }

        }

        m_Scene.addChild(m_CurrentMenu);
        m_CurrentMenu.triggerEntry();
    }

    /**
     * Brings the top bar in with its settings and info buttons.
     */
    public void showTopBar() {
        m_TopBar.enter();
        m_TopBar.showSettingsBtn();
        m_TopBar.showInfoBtn();
    }

    /**
     * Requests are ignored during the booster tutorial, while no menu is showing (in a round or
     * the drop game) and while a menu is still entering or leaving. The switch is finished in
     * notifyMenuLeft once the current menu's exit animation ends.
     */
    public void changeToMenu(PipMenu.Menu _menu) {

        if (m_InTutorial)
            return;

        if (m_CurrentMenu != null && m_CurrentMenu.isOnScreen()) {
            m_Sparkles.endFall();

            // Leaving for the boosters, for example from the pause menu, clears the pause so the
            // screen is not left frozen.
            if (_menu == PipMenu.Menu.BOOSTERS) {
                m_Paused = false;
            }

            m_TopBar.notifyMenuChanged();

            // Asking again for the overlay already open (messages, hearts or gems) stops here.
            // Sparkles have ended and the top bar has been told, but no exit starts and m_NextMenu
            // is unchanged.
            if ((_menu == PipMenu.Menu.MESSAGES && m_CurrentMenu instanceof MessageMenu)
                    || (_menu == PipMenu.Menu.BUY_HEARTS && m_CurrentMenu instanceof BuyHeartMenu)
                    || (_menu == PipMenu.Menu.BUY_GEMS && m_CurrentMenu instanceof BuyGemMenu)) {
                return;
            }

            // Progress goes to cloud save data and local settings before the exit starts, so
            // nothing set in the leaving menu is lost.
            m_Game.getBase().getCloudManager().setSaveData(Settings.getCloudData());
            Settings.save();
            m_CurrentMenu.triggerExit();
            m_NextMenu = _menu;
            // The fade level follows the target: none for the game and drop game, half for the
            // leaderboard, full for the boosters. Other targets keep the current fade.
            if (m_NextMenu == PipMenu.Menu.GAME) {
                sendScreenView("main game");
                m_Fade.fadeToNone();
            } else if (m_NextMenu == PipMenu.Menu.LEADERBOARD) {
                m_Fade.fadeToHalf();
            } else if (m_NextMenu == PipMenu.Menu.BOOSTERS) {
                m_Fade.fadetoFull();
            } else if (m_NextMenu == PipMenu.Menu.MINI_GAME) {
                sendScreenView("drop game");
                // Settings.timeRemaining is reset to 600 before the drop game is built in
                // notifyMenuLeft.
                Settings.timeRemaining = 600;
                m_Fade.fadeToNone();
            }

            // The capsule button stays visible only when the target is BOOSTERS.
            if (m_NextMenu != PipMenu.Menu.BOOSTERS) {
                m_TopBar.hideCapsuleBtn();
            }
        }
    }

    /**
     * Skips the exit step: it sets the target and brings the pip in at once. Only MINI_GAME_FINISH
     * builds a menu here, the one that shows the given prize. notifyPipEntered attaches it when
     * the pip arrives.
     */
    public void enterToMenu(PipMenu.Menu _menu, DropPrizes.Prize _prize) {
        m_NextMenu = _menu;
        m_Pip.enterScreen();

        if (m_NextMenu == PipMenu.Menu.MINI_GAME_FINISH) {
            m_Scene.removeChild(m_CurrentMenu);
            m_CurrentMenu = new PipDropFinishMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), _prize, m_Sparkles);
            m_TopBar.enter();
            m_Fade.fadetoFull();
        }
    }

    /**
     * Flips m_Paused, but only the pausing direction does any work. Calling it while paused just
     * clears the flag. The resume branches of notifyMenuLeft normally do the unpausing. _main
     * chooses between grid-round and drop-game pause.
     */
    public void togglePause(boolean _main) {
        m_Paused = !m_Paused;

        if (m_Paused) {
            m_Fade.fadetoFull();

            if (_main) {
                m_MainPaused = true;
                m_NextMenu = PipMenu.Menu.PAUSED;
                // The grid round counts as left while paused. GAME_RESUME sets this back.
                m_InGame = false;
            } else {
                m_MainPaused = false;
                m_NextMenu = PipMenu.Menu.DROP_PAUSED;
            }

             AVSound.getSoundPlayer().pauseMusic(false);

            // The pause menu is built directly, not through changeToMenu. The pip's arrival then
            // attaches it through notifyPipEntered.
            m_CurrentMenu = new PauseMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), _main, m_Game.getBase().getAnalyticsManager());
            m_Pip.enterScreen();
            m_Hud.visible = false;
            m_Hud.removeButtons();
            m_TopBar.enter();
        }
    }

    public void updateTopBar() {

    }

    /**
     * Called when the pip has left. For TOWER it builds the tower, registers it for touches and
     * updates, and adds its menu after it in the tower holder. After the daily selector it builds
     * the leaderboard or weekly prize and sends the pip back, and notifyPipEntered then attaches
     * that menu.
     */
    public void notifyPipLeft() {
        if (m_NextMenu == PipMenu.Menu.TOWER) {
            m_Tower = new PipTower(m_Renderer, m_Game.getBase().getFacebookManager(), this, m_Game.getBase().getAnalyticsManager());
            m_TowerHolder.addChild(m_Tower);

            m_Fade.fadeToNone();
            addTouchable(m_Tower);
            addUpdateable(m_Tower);
            m_TowerMenu = new PipTowerMenu(this);
            m_TowerHolder.addChild(m_TowerMenu);
        } else if (m_NextMenu == PipMenu.Menu.LEADERBOARD && m_CurrentMenu instanceof DailyPipSelector) {
            m_CurrentMenu = new LeaderboardMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Game.getBase().getFacebookManager(), m_Game);
            m_Pip.enterScreen();
        } else if (m_NextMenu == PipMenu.Menu.WEEKLY_PRIZE && m_CurrentMenu instanceof DailyPipSelector) {
            m_CurrentMenu = new WeeklyPrizeMenu(this, m_Pip.getTop(), m_TopBar.getMenuMax(), m_Game.getBase().getFacebookManager(), m_Sparkles, m_Game);
            m_Pip.enterScreen();
        }
    }

    /**
     * Leaves the tower. The fade goes to full at once and a half-second transition runs the
     * cleanup at its end: unregister the tower, clear the holder, drop both references and show
     * the grid again. Meanwhile the target becomes BOOSTERS and the pip enters, so
     * notifyPipEntered builds the booster menu.
     */
    public void closeTower() {
        m_Fade.fadetoFull();
        m_TowerMenu.remove();
        CodeOnEndOfTransition cd = new CodeOnEndOfTransition(new DelayedCode() {
            public void codeToRun() {
                removeTouchable(m_Tower);
                removeUpdateable(m_Tower);
                m_TowerHolder.removeAllChildren();
                m_Tower = null;
                m_TowerMenu = null;
                if (m_GridManager != null) {
                    m_GridManager.visible = true;
                }
            }
        });
        m_NextMenu = PipMenu.Menu.BOOSTERS;
        m_Pip.enterScreen();
        m_TopBar.enter();
        m_TopBar.showCapsuleBtn();
        m_TopBar.showSettingsBtn();
        m_TopBar.showInfoBtn();
        // The duration is set before the transition is added.
        cd.setDuration(0.5f);
        addTransition(cd);
    }

    public void enterBoosterTutorial() {
        // Blocks changeToMenu until exitBoosterTutorial clears the flag.
        m_InTutorial = true;
    }

    public void exitBoosterTutorial() {
        m_InTutorial = false;
    }
}
