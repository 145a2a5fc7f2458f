package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;

import javax.microedition.lcdui.Graphics;

/**
 * Tracks the state of the current shot and turns stat events into updates on player.stats.
 * Award-worthy events also queue history entries, at most 28, for later display.
 */
public final class Collision
    implements ValueSink, EventHandler
{

    /**
     * Returns a 1-based index, or 0 when nothing is left. For lie type 5 it walks the hole's code
     * list and ignores start. cursorIndex advances even when it is already past the end. Otherwise
     * it returns the first set bit of hitMask at or above start, scanning only bits 0 to 17.
     */
    private byte nextHitIndex(Mobile mobile, byte start)
    {
        if(lieType == 5)
        {
            mobile.stats.cursorIndex++;
            if(mobile.stats.cursorIndex < mobile.course.holes[mobile.stats.lastEvent].count)
                return mobile.course.holes[mobile.stats.lastEvent].codes[mobile.stats.cursorIndex];
        } else
        {
            for(int index = start; index < 18; index++)
                if((mobile.stats.hitMask & 1 << index) != 0)
                    return (byte)(index + 1);

        }
        return 0;
    }

    private int randomizeAndClamp(byte zone, int i)
    {
        // Adds a random offset of -458..457 whole units, assuming nextInt is non-negative. A
        // negative nextInt makes the remainder negative and widens the low side.
        int j = i + FixedMath.toFixed((FixedMath.nextInt(random) % 916 - 458));
        // Each zone clamps to its own band: 0 to [140, 593], 1 to [593, 822], 2 to [1160, 1738].
        // Any other zone keeps the randomized value unclamped.
        switch(zone)
        {
        case 0: // '\0'
            if(FixedMath.toInt(j) > 593)
                j = FixedMath.toFixed(593);
            else
            if(FixedMath.toInt(j) < 140)
                return FixedMath.toFixed(140);
            break;

        case 1: // '\001'
            if(FixedMath.toInt(j) > 822)
                j = FixedMath.toFixed(822);
            else
            if(FixedMath.toInt(j) < 593)
                return FixedMath.toFixed(593);
            break;

        case 2: // '\002'
            if(FixedMath.toInt(j) > 1738)
                j = FixedMath.toFixed(1738);
            else
            if(FixedMath.toInt(j) < 1160)
                return FixedMath.toFixed(1160);
            break;
        }
        return j;
    }

    /**
     * When the history already holds 28 entries, new entries are dropped silently.
     */
    private void pushHistory(byte entry)
    {
        if(currentCursorX < 28)
        {
            // entry 60 is put at the front of the history
            if(entry == 60)
            {
                ArrayUtil.copy(history, 4, history, 0, 4 * currentCursorX);
                history[0] = 60;
                currentCursorX++;
            } else
            {
                history[currentCursorX++] = entry;
            }
        }
    }

    /**
     * 30 is the same filler that reset() writes into every slot. An empty pop and an untouched
     * slot therefore look alike.
     */
    private byte popHistory()
    {
        if(currentCursorX > 0)
            return history[--currentCursorX];
        else
            return 30;
    }

    private void startSwing()
    {
        pauseFlag = 1;
        showRegion(currentState);
    }

    private void reset(Mobile mobile)
    {
        elevation2 = 0;
        aimOffset = 0;
        // Fill with 30 so unused slots match what popHistory returns when empty.
        for(int i = 0; i < history.length; i++)
            history[i] = 30;

        currentCursorX = 0;
        mobile.stats.resetStats();
        hitHazard = false;
        forceMiss = false;
        ballLanded = false;
        if(aimState != null)
            aimState.setBallState(mobile.shotInfo.surface);
        if(camera != null)
            camera.resetState();
        startAngle = FixedMath.angle((FixedMath.nextInt(random) % 360));
    }

    private void drawText(Graphics g)
    {
        distanceText2.setLength(0);
        distanceText2.append(camera.power).append('%');

        int i = font.measure(distanceText2);
        // Simple bounce: speed falls by 3 each frame, and each landing halves the launch speed.
        // For example, a target of 24 gives bounces at 12, 6, 3 and 1, then stays at rest once the
        // target reaches 0.
        ballTimer += animationSpeed;
        animationSpeed -= 3;
        if(ballTimer <= 0)
        {
            ballTimer = 0;
            animationTarget >>= 1;
            animationSpeed = animationTarget;
        }

        // The text is centred on x = 120 and drawn 30 above y = 400, rising as ballTimer grows.
        font.draw(g, distanceText2, 120 - (i >> 1), 400 - ballTimer - 30, 0);
    }

    /**
     * hitMask tests use fixed bit sets. 0x3ffff has all 18 bits set. 511 covers bits 0 to 8 and
     * 0x3fe00 covers bits 9 to 17. The bit passed to markAchievement and the history entry pushed
     * with it map to the same id in hitBitToId and mapEventToId, so change them together.
     */
    public final void recordEvent(int eventId, int value1, int value2, int hitMask)
    {
        switch(eventId)
        {
        case 0: // '\0'
            player.stats.clubStep += value2;
            break;

        case 1: // '\001'
            player.stats.scoreDelta += value2;
            player.stats.applyStat(player.stats.holeProgress(), (byte)value2);
            break;

        case 2: // '\002'
            int i = player.stats.swingCount;
            player.stats.swingCount = i + 1;
            break;

        case 3: // '\003'
            switch(value2)
            {
            case 5: // '\005'
            case 6: // '\006'
            case 9: // '\t'
            case 10: // '\n'
                player.stats.birdies++;
                break;
            }
            break;

        case 12: // '\f'
            player.stats.drives[value1]++;
            // Each flag bit counts this drive in an extra bucket. With flag 4, pendingBonus is
            // moved into the totals and cleared, so it is added only once.
            if((player.stats.eventFlags & 1) != 0)
                player.stats.flaggedDrives[value1]++;
            if((player.stats.eventFlags & 2) != 0)
                player.stats.flaggedSecond[value1]++;
            if((player.stats.eventFlags & 4) != 0)
            {
                player.stats.flaggedFourth[value1]++;
                player.stats.flaggedTotals[value1] += player.stats.pendingBonus;
                player.stats.pendingBonus = 0;
            }
            break;

        case 28: // '\034'
            // Flag 2 is both a condition and the result, so lostBalls rises at most once while the
            // flag stays set.
            if(value2 <= -2 && (hitMask == 3 || aimState.isAirborneState()) && (player.stats.eventFlags & 2) == 0)
            {
                player.stats.eventFlags |= 2;
                int j = player.stats.lostBalls;
                player.stats.lostBalls = j + 1;
            }
            break;

        case 29: // '\035'
            player.stats.pendingBonus++;
            break;

        case 4: // '\004'
            // pars is reset on a non-negative value, but birdieStreak is never reset here.
            if(value2 < 0)
            {
                player.stats.pars++;
                player.stats.birdieStreak++;
            } else
            {
                player.stats.pars = 0;
            }
            break;

        case 5: // '\005'
            if(value2 < -1)
            {
                player.stats.parStreak++;
                player.stats.streakTotal++;
            } else
            {
                player.stats.parStreak = 0;
            }
            break;

        case 6: // '\006'
        case 7: // '\007'
        default:
            break;

        case 13: // '\r'
            player.stats.eventFlags |= 4;
            break;

        case 25: // '\031'
            if(value2 == 2 || value2 == 3)
                player.stats.eventFlags |= 1;
            break;

        case 8: // '\b'
            player.stats.fairwayHits[value1]++;
            break;

        case 9: // '\t'
            player.stats.putts[value1]++;
            break;

        case 19: // '\023'
            // A hitMask of 0, as sent by recordEventNoDetail and recordSimpleEvent, still passes
            // this test.
            if(hitMask >= 0 && value2 > player.stats.bestScores[value1])
            {
                player.stats.bestScores[value1] = (short)value2;
                pushHistory((byte)38);
            }
            break;

        case 20: // '\024'
            if(hitMask >= 0 && value2 > player.stats.bestCounts[value1])
            {
                player.stats.bestCounts[value1] = (short)value2;
                pushHistory((byte)39);
            }
            break;

        case 15: // '\017'
            if(hitMask == 0x3ffff)
            {
                int k = player.stats.computeScore();
                // 0 means nothing recorded yet. Otherwise only a lower score replaces the stored
                // one.
                if(player.stats.firstSeen[value1] == 0 || player.stats.firstSeen[value1] > k)
                {
                    player.stats.firstSeen[value1] = (short)k;
                    pushHistory((byte)41);
                }
            }
            break;

        case 18: // '\022'
            if(hitMask == 511 || hitMask == 0x3fe00)
            {
                int l = player.stats.computeScore();
                if(player.stats.firstSeenAlt[value1] == 0 || player.stats.firstSeenAlt[value1] > l)
                {
                    player.stats.firstSeenAlt[value1] = (short)l;
                    pushHistory((byte)40);
                }
            }
            break;

        case 27: // '\033'
            if(hitMask == 511 || hitMask == 0x3fe00)
            {
                int total = player.stats.computeScore();
                player.stats.totals[value1] += total;
            }
            break;

        case 26: // '\032'
            if(hitMask == 0x3ffff)
            {
                int sum = player.stats.computeScore();
                player.stats.sumScores[value1] += sum;
            }
            break;

        case 17: // '\021'
            if(hitMask == 511 || hitMask == 0x3fe00)
                player.stats.accumulated[value1] += value2;
            break;

        case 21: // '\025'
            if(value2 == -1)
                player.stats.chipCount[value1]++;
            break;

        case 22: // '\026'
            if(value2 == -2)
            {
                player.stats.chipsIn[value1]++;
                pushHistory((byte)43);
                player.stats.counters[0][value1]++;
                player.stats.markAchievement(1);
            }
            break;

        case 23: // '\027'
            if(value2 == -3)
            {
                player.stats.sandSaves[value1]++;
                pushHistory((byte)54);
                player.stats.counters[11][value1]++;
                player.stats.markAchievement(2);
            }
            break;

        case 24: // '\030'
            player.stats.holeOuts[value1]++;
            pushHistory((byte)56);
            player.stats.counters[13][value1]++;
            player.stats.markAchievement(4);
            break;

        case 14: // '\016'
            if(hitMask == 0x3ffff)
                player.stats.penaltyStrokes[value1] += value2;
            break;

        case 64: // '@'
            int mask;
            switch(value1)
            {
            case 0: // '\0'
                mask = 1;
                break;

            case 1: // '\001'
                mask = 2;
                break;

            case 2: // '\002'
                mask = 4;
                break;

            default:
                mask = 0;
                break;
            }
            // Stops only when the stored mask equals exactly this bit. An unknown value1 gives
            // mask 0, which stops only on an all-zero stored mask.
            if((player.stats.clubMasks[player.stats.currentClub] ^ mask) == 0)
                break;
            // The bit is set and row 3 counted only once rows 0 to 2 all hold events for this
            // value1.
            if(player.stats.clubEvents[0][player.stats.currentClub][value1] > 0 && player.stats.clubEvents[1][player.stats.currentClub][value1] > 0 && player.stats.clubEvents[2][player.stats.currentClub][value1] > 0)
            {
                player.stats.clubMasks[player.stats.currentClub] |= mask;
                player.stats.clubEvents[3][player.stats.currentClub][value1]++;
            }
            break;

        case 60: // '<'
            // Once row 17 is non-zero, this breaks without running case 62's update.
            if(player.stats.counters[17][value1] > 0)
                break;
            // Any zero row other than 17 returns early, which also skips case 62.
            for(int row = 0; row < 18; row++)
                if(row != 17 && player.stats.counters[row][value1] <= 0)
                    return;

            pushHistory((byte)60);
            player.stats.counters[17][value1]++;
            // fall through

        case 62: // '>'
            applyShotState(player);
            player.stats.clubEvents[player.stats.lastEvent][player.stats.currentClub][value1]++;
            break;

        case 53: // '5'
            // birdieStreak is not cleared here, unlike the streaks in cases 55 and 57.
            if(player.stats.birdieStreak >= 10 && hitMask == 0x3ffff)
            {
                pushHistory((byte)53);
                player.stats.counters[10][value1]++;
                player.stats.markAchievement(0x4000);
            }
            break;

        case 55: // '7'
            if(player.stats.parStreak >= 2)
            {
                pushHistory((byte)55);
                player.stats.counters[12][value1]++;
                player.stats.parStreak = 0;
                player.stats.markAchievement(0x2000);
            }
            break;

        case 57: // '9'
            if(player.stats.pars >= 5)
            {
                pushHistory((byte)57);
                player.stats.counters[14][value1]++;
                player.stats.pars = 0;
                player.stats.markAchievement(0x1000);
            }
            break;

        case 58: // ':'
            if(player.stats.streakTotal >= 3)
            {
                pushHistory((byte)58);
                player.stats.counters[15][value1]++;
                player.stats.markAchievement(0x8000);
            }
            break;

        case 59: // ';'
            if(hitMask != 0x3ffff || player.stats.lostBalls < 18)
                break;
            pushHistory((byte)59);
            player.stats.counters[16][value1]++;
            player.stats.markAchievement(0x10000);
            break;

        case 16: // '\020'
            break;

        case 48: // '0'
            if(hitMask <= 85619 || isSwingBlocked())
                break;
            pushHistory((byte)48);
            player.stats.counters[5][value1]++;
            player.stats.markAchievement(128);
            break;

        case 47: // '/'
            if(hitMask != 1 || value2 != 3)
                break;
            pushHistory((byte)47);
            player.stats.counters[4][value1]++;
            player.stats.markAchievement(64);
            break;

        case 46: // '.'
            if(hitMask <= 22608884)
                break;
            pushHistory((byte)46);
            player.stats.counters[3][value1]++;
            player.stats.markAchievement(32);
            break;

        case 45: // '-'
            if(hitMask <= 48161)
                break;
            pushHistory((byte)45);
            player.stats.counters[2][value1]++;
            player.stats.markAchievement(16);
            break;

        case 44: // ','
            if(lieType == 1 || lieType == 5)
                break;
            pushHistory((byte)44);
            player.stats.counters[1][value1]++;
            player.stats.markAchievement(8);
            break;

        case 49: // '1'
            if(hitMask != 0x3ffff)
                break;
            int hole = 0;
            // clubTotal takes a 1-based hole number. Any hole over its clubDistances entry returns
            // without an award.
            do
            {
                if(hole >= 18)
                    break;
                if(player.stats.clubTotal((byte)(hole + 1)) > clubDistances[hole])
                    return;
                hole++;
            } while(true);
            pushHistory((byte)49);
            player.stats.counters[6][value1]++;
            player.stats.markAchievement(256);
            break;

        case 50: // '2'
            int score = player.stats.computeScore();
            if(hitMask != 0x3ffff || score > 60)
                break;
            pushHistory((byte)50);
            player.stats.counters[7][value1]++;
            player.stats.markAchievement(512);
            break;

        case 51: // '3'
            if(player.stats.birdies + player.stats.swingCount > 0 || hitMask != 0x3ffff)
                break;
            pushHistory((byte)51);
            player.stats.counters[8][value1]++;
            player.stats.markAchievement(1024);
            break;

        case 52: // '4'
            if((hitMask != 511 && hitMask != 0x3fe00) || player.stats.lastDelta > -9)
                break;
            pushHistory((byte)52);
            player.stats.counters[9][value1]++;
            player.stats.markAchievement(2048);
            break;

        case 31: // '\037'
            if(currentCursorX < 28)
                pushHistory((byte)31);
            break;

        case 32: // ' '
            // Cases 32 to 36 push only on an exact count, so each fires once as a counter steps
            // through its threshold.
            if(player.stats.chipCount[value1] == 25)
                pushHistory((byte)32);
            break;

        case 33: // '!'
            if(player.stats.chipsIn[value1] == 10)
                pushHistory((byte)33);
            break;

        case 34: // '"'
            if(player.stats.sandSaves[value1] == 5)
                pushHistory((byte)34);
            break;

        case 35: // '#'
            if(player.stats.holeOuts[value1] == 5)
                pushHistory((byte)35);
            break;

        case 36: // '$'
            if(player.stats.countMatching(value1, true) == 10)
                pushHistory((byte)36);
            break;
        }
    }

    /**
     * hitMask 0 fails every case that needs 511, 0x3fe00 or 0x3ffff.
     */
    private void recordEventNoDetail(int eventId, int value1, int value2)
    {
        recordEvent(eventId, value1, value2, 0);
    }

    public final void recordSimpleEvent(int eventId, int value1)
    {
        recordEvent(eventId, value1, 0, 0);
    }

    /**
     * Accepts single bits from 1 to 65536, the values passed to markAchievement. Anything else,
     * including combined bits, gives 0.
     */
    private static short hitBitToId(int hitBit)
    {
        switch(hitBit)
        {
        case 1: // '\001'
            return 155;

        case 2: // '\002'
            return 166;

        case 4: // '\004'
            return 168;

        case 8: // '\b'
            return 156;

        case 16: // '\020'
            return 157;

        case 32: // ' '
            return 158;

        case 64: // '@'
            return 159;

        case 128: 
            return 160;

        case 256: 
            return 161;

        case 512: 
            return 162;

        case 1024: 
            return 163;

        case 2048: 
            return 164;

        case 4096: 
            return 169;

        case 8192: 
            return 167;

        case 16384: 
            return 165;

        case 32768: 
            return 170;

        case 65536: 
            return 171;
        }
        return 0;
    }

    /**
     * Returns -1 for codes it does not know. Code 63 is resolved through the course using
     * lastEvent reduced modulo 5.
     */
    private int mapEventToId(int eventCode)
    {
        switch(eventCode)
        {
        default:
            return -1;

        case 31: // '\037'
            return 139;

        case 9: // '\t'
            return 308;

        case 10: // '\n'
            return 309;

        case 11: // '\013'
            return 328;

        case 43: // '+'
            return 155;

        case 44: // ','
            return 156;

        case 45: // '-'
            return 157;

        case 46: // '.'
            return 158;

        case 47: // '/'
            return 159;

        case 48: // '0'
            return 160;

        case 49: // '1'
            return 161;

        case 50: // '2'
            return 162;

        case 51: // '3'
            return 163;

        case 52: // '4'
            return 164;

        case 53: // '5'
            return 165;

        case 54: // '6'
            return 166;

        case 55: // '7'
            return 167;

        case 56: // '8'
            return 168;

        case 57: // '9'
            return 169;

        case 58: // ':'
            return 170;

        case 59: // ';'
            return 171;

        case 60: // '<'
            return 172;

        case 32: // ' '
            return 202;

        case 41: // ')'
            return 211;

        case 40: // '('
            return 210;

        case 33: // '!'
            return 203;

        case 34: // '"'
            return 204;

        case 35: // '#'
            return 205;

        case 36: // '$'
            return 206;

        case 37: // '%'
            return 207;

        case 39: // '\''
            return 209;

        case 38: // '&'
            return 208;

        case 64: // '@'
            return 305;

        case 63: // '?'
            return player.course.lookup((byte)(player.stats.lastEvent % 5), player.stats.cursorIndex, player.stats.cursorLimit);

        case 62: // '>'
            return 227;

        case 61: // '='
            return 228;
        }
    }

    /**
     * Any type not listed gives 35.
     */
    private int getEventValue(int toastType, byte playerIdx)
    {
        switch(toastType)
        {
        default:
            return 35;

        case 31: // '\037'
            return 64;

        case 11: // '\013'
            return ballRoll + 1;

        case 32: // ' '
            return player.stats.chipCount[playerIdx];

        case 33: // '!'
            return player.stats.chipsIn[playerIdx];

        case 34: // '"'
            return player.stats.sandSaves[playerIdx];

        case 35: // '#'
            return player.stats.holeOuts[playerIdx];

        case 36: // '$'
            return 0;

        case 41: // ')'
            // firstSeen is stored for the full 18-bit mask and offset by 72. firstSeenAlt is
            // stored for 9-bit masks and offset by 36, half as much. A stored 0, meaning nothing
            // recorded, yields -72 or -36.
            return player.stats.firstSeen[playerIdx] - 72;

        case 40: // '('
            return player.stats.firstSeenAlt[playerIdx] - 36;

        case 39: // '\''
            return player.stats.bestCounts[playerIdx];

        case 38: // '&'
            return player.stats.bestScores[playerIdx];
        }
    }

    public final void putShort(short value)
    {
    }

    /**
     * Any name not matched above resets cardSprite.
     */
    public final void putText(String name)
    {
        if(name.equals("aim_bob"))
        {
            aimBobPrimary.reset();
            aimAnim.reset();
        } else
        if(name.equals("flag_bob"))
            flagAnim.reset();
        else
        if(name.equals("up_bob"))
            arrowUp.reset();
        else
        if(name.equals("down_bob"))
            arrowDown.reset();
        else
            cardSprite.reset();
    }

    /**
     * Buckets a value into -2..2 using per-kind thresholds. For example, kind 0 with 30 gives 0
     * and with 90 gives 2. Negative values give -2. Values of 100 or more, and unknown kinds, fall
     * through to 0, the same as the middle band.
     */
    private static int classifyRange(byte kind, int value)
    {
        switch(kind)
        {
        case 0: // '\0'
            if(value < 5)
                return -2;
            if(value < 25)
                return -1;
            if(value < 60)
                return 0;
            if(value < 85)
                return 1;
            if(value < 100)
                return 2;
            break;

        case 1: // '\001'
            if(value < 5)
                return -2;
            if(value < 35)
                return -1;
            if(value < 70)
                return 0;
            if(value < 90)
                return 1;
            if(value < 100)
                return 2;
            break;

        case 2: // '\002'
            if(value < 10)
                return -2;
            if(value < 50)
                return -1;
            if(value < 80)
                return 0;
            if(value < 95)
                return 1;
            if(value < 100)
                return 2;
            break;
        }
        return 0;
    }

    public final void setClub(byte phase)
    {
        ballPhase = phase;
        // Changing the phase restarts the idle count.
        idleTimer = 0;
    }

    public static final int ANGLE_MIN;
    public static final int ANGLE_MAX;
    public static final int FINE_STEP;
    public static final int COARSE_STEP;
    public static final int BANNER_Y;
    public static final int CURVE_ANGLE;
    public byte lastEventId;
    public boolean active = true;
    public static long frameCounter = 0L;
    public final Point ballPos = new Point();
    public short clubIds[] = new short[32];
    public Mobile player;
    public ShotController camera;
    public Ball aimState;
    public boolean hitHazard;
    public LcgSeed random = new LcgSeed();
    public byte clubDistances[] = new byte[18];
    private TextFont font;
    private Animation aimAnim;
    private Animation aimBobPrimary;
    private Animation flagAnim;
    private Animation arrowUp;
    private Animation arrowDown;
    private Animation cardSprite;
    private StringBuffer distanceText2 = new StringBuffer(26);
    public byte pauseFlag;
    public int aimOffset;
    public int elevation2;
    public int y;
    private int startAngle;
    public byte currentState;
    public byte lieType;
    private int idleTimer;
    private byte ballPhase;
    public boolean ballLanded;
    private byte[] history = new byte[28];
    private int currentCursorX;
    public boolean forceMiss;
    public int ballRoll;
    public int ballTimer;
    public int animationSpeed;
    public int animationTarget;

    static 
    {
        ANGLE_MIN = FixedMath.angle(-10);
        ANGLE_MAX = FixedMath.angle(10);
        FINE_STEP = FixedMath.scale(-4);
        COARSE_STEP = FixedMath.scale(-4);
        BANNER_Y = FixedMath.angle(25);
        CURVE_ANGLE = FixedMath.angle(18);
    }
}
