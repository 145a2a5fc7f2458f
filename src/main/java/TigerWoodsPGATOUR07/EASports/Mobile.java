package TigerWoodsPGATOUR07.EASports;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.CourseData;
import unnamed.FormatBuffer;
import unnamed.GameEventHandler;
import unnamed.GameScreen;
import unnamed.HoleScene;
import unnamed.LoadingScreen;
import unnamed.LoadingScreen2;
import unnamed.Loader;
import unnamed.MenuHandler;
import unnamed.OverlayScreen;
import unnamed.PartTable;
import unnamed.Renderer;
import unnamed.ResourceManager;
import unnamed.ScorecardView;
import unnamed.SplashScreen;
import unnamed.Sprite;
import unnamed.StringTable;
import unnamed.TextFont;

/**
 * The MIDlet: owns the save data, the string table, the fonts and one instance of every screen,
 * and starts the canvas whose loop drives the screen stack.
 */
public final class Mobile extends MIDlet
{
    /**
     * Set by the constructor, so getInstance returns null until the platform has built the MIDlet.
     */
    private static Mobile instance;

    /** Save data, settings, the current round and the statistics (file tw.dat). */
    public CourseData profile;
    /** Strings of the chosen language; null until the first table is loaded. */
    public StringTable strings;
    /** The message box. */
    public OverlayScreen dialog;
    /** The canvas and its screen stack. */
    public GameScreen canvas;
    /** The menu screen handler. */
    public MenuHandler handler;
    /** The in-game screen. */
    public GameEventHandler gameHandler;
    /** Scorecard and leaderboard view. */
    public ScorecardView scorecard;
    /** The 3-D hole scene. */
    public HoleScene scene;
    /** Event table of the current course. */
    public PartTable course;
    /** Online download screen. */
    public LoadingScreen2 onlineScreen;
    /** Hole-loading screen. */
    public LoadingScreen loadingScreen;
    public FormatBuffer formatter;
    public TextFont largeFont;
    public TextFont smallFont;
    /** Separator line over the soft-key bar. */
    public Sprite divider;
    public Sprite titleBar;
    /** Online client; non-null once started, so menu dialog results are handled. */
    public Loader connection;

    /** The profile, where the game keeps the round in progress. */
    public CourseData progress;
    /** The profile, where the game keeps its statistics. */
    public CourseData stats;
    /** The dialog, as the message box. */
    public OverlayScreen messageBox;
    /** The canvas, as the screen stack. */
    public GameScreen screens;

    /** Soft key whose command the canvas delivers as event 28673 (0 = none). */
    public int pendingKey;
    /** "More games" mode 0..3 (0 = no promo entry). */
    public int promoMode;
    /** A build without a purchase: stays false. */
    public boolean fullVersion;
    public boolean hidePromoEntry;
    public boolean hideOnlineEntry;
    /** Set while the golfer editor animates; the canvas drops key input meanwhile. */
    public boolean inputBlocked;
    public boolean quitRequested;
    public boolean actionPending;
    public boolean busy;
    public int displayWidth = 240;
    /** Text ids of the soft keys last drawn, -1 = none. */
    public int leftIndex = -1;
    public int rightIndex = -1;

    /** Unit text of the last convertDistance call. */
    public static final StringBuffer unitSuffix = new StringBuffer();
    /** A debug build's extras (cheat codes, the shot minimap): off. */
    public static final boolean debug = false;
    public static String[] gameCodes = new String[0];
    public static int gameCount;
    public static boolean[] previewAvailable = new boolean[0];
    public static boolean[] purchaseAvailable = new boolean[0];
    /** Links of the "more games" preview and buy rows (null = none). */
    public static String[] previewLinks = new String[0];
    public static String[] purchaseLinks = new String[0];

    /** Characters of the font images, in image order. */
    private static final String FONT_CHARS = "!\"#$%'.;0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz,:-()`=*/?\u00a1\u00b0\u00bf\u00c0\u00c1\u00c4\u00c8\u00c9\u00ca\u00d3\u00d6\u00dc\u00df\u00e0\u00e1\u00e4\u00e7\u00e8\u00e9\u00ea\u00cc\u00cd\u00ce\u00f1\u00f2\u00f3\u00f4\u00f6\u00f9\u00fa\u00fb\u00fc&@+<>[]_{}\\^\u00a9\u00ae\u2122\u00e2";

    // String ids the code does not show: chosen above the highest literal id (441).
    private static final int TEXT_FEET = 442;
    private static final int TEXT_INCHES = 443;
    private static final int TEXT_CM = 444;
    private static final int TEXT_MPH = 445;
    private static final int TEXT_KMH = 446;
    private static final int TEXT_GOLFER = 447;      // 6 golfers
    private static final int TEXT_COURSE = 453;      // 6 courses
    private static final int TEXT_COURSE_INFO = 459; // 6 courses
    private static final int TEXT_DIFFICULTY = 465;  // 3 levels
    private static final int TEXT_MODE = 468;        // 6 modes
    private static final int TEXT_BAND = 479;        // 10 hole results
    private static final int TEXT_INFO = 489;        // 10 info lines
    private static final int TEXT_PART = 499;        // 18 award titles
    private static final int TEXT_PART_INFO = 517;   // 18 award descriptions
    /** Round type 0..5 names are the round titles 104..109. */
    private static final int TEXT_ROUND_TYPE = 104;
    private static final int TEXT_YARDS = 124;
    private static final int TEXT_METRES = 125;

    public Mobile()
    {
        instance = this;
    }

    public static Mobile getInstance()
    {
        return instance;
    }

    protected void startApp()
    {
        // A second startApp is a resume after pauseApp. It only clears the pause flag and keeps
        // the profile, fonts and screens from the first start.
        if(canvas != null)
        {
            canvas.paused = false;
            return;
        }
        // The profile is loaded before applySettings because reloadStrings reads profile.language.
        profile = new CourseData();
        profile.loadState();
        applySettings();
        largeFont = new TextFont("font", FONT_CHARS, 0);
        smallFont = new TextFont("small_font", FONT_CHARS, 0);
        divider = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "sk_line.raw");
        titleBar = (Sprite)ResourceManager.loadResource(ResourceManager.TYPE_IMAGE, "mn_title_line.raw");
        formatter = new FormatBuffer(64);
        fullVersion = false;
        hidePromoEntry = true;
        // Without the Online-Server key, Loader.start fails at once with -1, so the online entry
        // is hidden instead.
        hideOnlineEntry = getAppProperty("Online-Server") == null;
        preparePromo();
        connection = new Loader();
        canvas = new GameScreen();
        dialog = new OverlayScreen();
        handler = new MenuHandler();
        gameHandler = new GameEventHandler();
        loadingScreen = new LoadingScreen();
        onlineScreen = new LoadingScreen2();
        scorecard = new ScorecardView();
        scene = new HoleScene(0, 0, 240, 400);
        course = new PartTable();
        // progress, stats and profile are one object. A change through any of them shows in the
        // others.
        progress = stats = profile;
        messageBox = dialog;
        screens = canvas;
        // Sound slots 0..14 (1 = the menu music, 9 the option sound): /sound<slot>.mid where the
        // jar has it; a slot without its file stays silent.
        String[] sounds = new String[15];
        // Each slot is only tested for its file. The stream is closed at once and only the path is
        // kept.
        for(int i = 0; i < sounds.length; i++)
        {
            // A missing file leaves its slot null, which is the silent slot.
            InputStream in = getClass().getResourceAsStream("/sound" + i + ".mid");
            if(in == null)
                continue;
            sounds[i] = "/sound" + i + ".mid";
            try
            {
                in.close();
            }
            catch(IOException e) { }
        }
        ResourceManager.getSoundPlayer().setSoundFiles(sounds);
        Display.getDisplay(this).setCurrent(canvas);
        // setScreen empties the stack before pushing the splash screen. The loop thread starts
        // only after that.
        canvas.setScreen(new SplashScreen());
        canvas.start();
    }

    protected void pauseApp()
    {
        if(canvas != null)
            canvas.paused = true;
    }

    protected void destroyApp(boolean unconditional)
    {
        // stop only clears the loop flag, so a frame already running may finish while the profile
        // is saved.
        if(canvas != null)
            canvas.stop();
        if(profile != null)
            profile.saveState();
    }

    /** Leaves the application. */
    public final void quit()
    {
        destroyApp(true);
        notifyDestroyed();
    }

    /** Loads the string table of profile.language (language 1 while none is chosen). */
    public final void applySettings()
    {
        reloadStrings();
    }

    public final void reloadStrings()
    {
        // Language 0 means none chosen yet and loads table 1.
        int language = profile.language == 0 ? 1 : profile.language;
        StringTable table = (StringTable)ResourceManager.loadResource(ResourceManager.TYPE_PLAIN, "lang" + language + ".txt");
        // If the new table fails to load, the current one stays in use. The old table is released
        // only after the new one has loaded.
        if(table != null)
        {
            if(strings != null)
                ResourceManager.releaseResource(strings);
            strings = table;
        }
    }

    /**
     * Reads the "more games" offer from the descriptor: Promo-Games lists game codes (comma
     * separated), Promo-<code>-Preview and Promo-<code>-Buy their links. promoMode 0 = no offer
     * (menu entry removed), 3 = each link shown where the descriptor has it.
     */
    public final void preparePromo()
    {
        String list = getAppProperty("Promo-Games");
        Vector codes = new Vector();
        for(int start = 0, end; list != null && start < list.length(); start = end + 1)
        {
            // end is the next comma or the end of the text, and start jumps past that comma. Blank
            // entries are skipped: "A, ,B," gives the codes A and B.
            end = list.indexOf(',', start) < 0 ? list.length() : list.indexOf(',', start);
            if(list.substring(start, end).trim().length() > 0)
                codes.addElement(list.substring(start, end).trim());
        }
        gameCount = codes.size();
        gameCodes = new String[gameCount];
        previewLinks = new String[gameCount];
        purchaseLinks = new String[gameCount];
        previewAvailable = new boolean[gameCount];
        purchaseAvailable = new boolean[gameCount];
        for(int i = 0; i < gameCount; i++)
        {
            gameCodes[i] = (String)codes.elementAt(i);
            previewLinks[i] = getAppProperty("Promo-" + gameCodes[i] + "-Preview");
            purchaseLinks[i] = getAppProperty("Promo-" + gameCodes[i] + "-Buy");
            previewAvailable[i] = previewLinks[i] != null;
            purchaseAvailable[i] = purchaseLinks[i] != null;
        }
        // Mode 3 whenever at least one code is listed, even if no code has a link.
        promoMode = gameCount == 0 ? 0 : 3;
    }

    public final int clampValue(int v, int lo, int hi)
    {
        // When lo > hi the result is hi.
        return Math.min(Math.max(v, lo), hi);
    }

    /**
     * Converts an internal distance (metres * 16) to display units and writes the unit text into
     * unitSuffix. kind 0/4 long distance (yards or m), 1 short (feet or m), 2 very short (inches or
     * cm, from metres * 256: the putting HUD's finer value), 3 wind speed (centimetres per hour *
     * 16: the wind in cm/s * 16, times 3600; mph or km/h). units 1 = metric.
     */
    public final int convertDistance(int value, int kind, int units)
    {
        boolean metric = units == 1;
        int result;
        int text;
        switch(kind)
        {
        case 1:
            // The +8 before >> 4 rounds to the nearest unit. For 10 m (value 160): metric
            // (160+8)>>4 = 10; feet 160*328/100 = 524, (524+8)>>4 = 33.
            result = metric ? value + 8 >> 4 : value * 328 / 100 + 8 >> 4;
            text = metric ? TEXT_METRES : TEXT_FEET;
            break;
        case 2:
            // Input here is metres * 256, so +128 >> 8 rounds. For 1 m (value 256): (25600+128)>>8
            // = 100 cm; 256*3937/100 = 10078, (10078+128)>>8 = 39 in.
            result = metric ? value * 100 + 128 >> 8 : value * 3937 / 100 + 128 >> 8;
            text = metric ? TEXT_CM : TEXT_INCHES;
            break;
        case 3:
            // The >> 4 leaves centimetres per hour. A kilometre is 100000 cm and a mile 160934 cm,
            // and half of each is added to round. For 10 km/h (value 16000000):
            // (1000000+50000)/100000 = 10.
            result = metric ? ((value >> 4) + 50000) / 100000 : ((value >> 4) + 80467) / 160934;
            text = metric ? TEXT_KMH : TEXT_MPH;
            break;
        default:
            // 1.0936 yards per metre. For 10 m (value 160): 160*10936/10000 = 174, (174+8)>>4 =
            // 11. value*10936 stays within int only up to value 196365.
            result = metric ? value + 8 >> 4 : value * 10936 / 10000 + 8 >> 4;
            text = metric ? TEXT_METRES : TEXT_YARDS;
            break;
        }
        unitSuffix.setLength(0);
        // The suffix is a shared static, overwritten by every call, and left empty while no table
        // is loaded.
        if(strings != null)
            unitSuffix.append(strings.getString(text).toString());
        return result;
    }

    /**
     * Draws the soft-key bar: left and right labels (string ids, -1 = none) as the touch soft
     * keys. In game (inGame) the game draws its own buttons, which show by leftIndex/rightIndex.
     */
    public final void drawSoftKeys(Graphics g, int left, int right, boolean inGame)
    {
        // The ids are stored before the early return so the in-game buttons can read them even
        // though nothing is drawn here.
        leftIndex = left;
        rightIndex = right;
        if(inGame || strings == null || largeFont == null)
            return;
        if(left != -1)
            Renderer.getInstance().drawTitle(g, largeFont, strings.getString(left), 0);
        if(right != -1)
            Renderer.getInstance().drawTitle(g, largeFont, strings.getString(right), 1);
    }

    /**
     * Builds the hole mesh name: course code, 2-digit hole number, ".hgo". False if the course or
     * the hole is out of range.
     */
    public static boolean buildCourseName(Mobile m, int courseId, int hole, StringBuffer out)
    {
        // Valid courses are 0..5 and holes 1..18. On false, out is left untouched. Hole 7 gives
        // the course code + "07.hgo".
        if(courseId < 0 || courseId > 5 || hole < 1 || hole > 18)
            return false;
        CourseData.appendCode(courseId, out, false);
        if(hole < 10)
            out.append('0');
        out.append(hole).append(".hgo");
        return true;
    }

    public static int getCourseInfoId(int courseIndex)
    {
        return TEXT_COURSE_INFO + courseIndex;
    }

    /**
     * Needs a loaded string table, because strings is used without a null check.
     */
    private StringBuffer text(int id)
    {
        return strings.getString(id);
    }

    public final StringBuffer getGolferName(int golfer)
    {
        return text(TEXT_GOLFER + golfer);
    }

    /** Course name; downloaded course packs have ids from 100. */
    public final StringBuffer getCourseTitle(int courseIndex)
    {
        // Course 102 gets the same name as course 2.
        return text(TEXT_COURSE + courseIndex % 100);
    }

    public final StringBuffer getPartTitle(byte part)
    {
        return text(TEXT_PART + part);
    }

    public final StringBuffer getPartDescription(byte part)
    {
        return text(TEXT_PART_INFO + part);
    }

    public final StringBuffer getDifficultyName(int difficulty)
    {
        return text(TEXT_DIFFICULTY + difficulty);
    }

    public final StringBuffer getModeName(int mode)
    {
        return text(TEXT_MODE + mode);
    }

    /**
     * The golfer seated in this slot of the field; the player's slot (cursorMode) names the
     * player's golfer.
     */
    public final StringBuffer getPlayerName(int player)
    {
        // Only the slot equal to cursorMode is renamed, to golfer stageT. Every other slot number
        // is used as the golfer index.
        return getGolferName(player == profile.cursorMode ? profile.stageT : player);
    }

    public final StringBuffer getRoundTypeName(int roundType)
    {
        return text(TEXT_ROUND_TYPE + roundType);
    }

    /** Name of a hole result (distanceBand 0..9). */
    public final StringBuffer bandLabel(int band)
    {
        return text(TEXT_BAND + band);
    }

    public final StringBuffer infoText(int mode)
    {
        return text(TEXT_INFO + mode);
    }
}
