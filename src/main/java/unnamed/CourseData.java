/*
 * Holds the game's settings, progress fields, saved-round values and statistics, and packs them
 * into the fixed 549-byte file tw.dat through ResourceLoader. The constructor sets default values
 * and checks which resource files exist for six numbered entries. It then clears the statistics
 * tables. After that, loadState overwrites the fields from tw.dat when the file is present,
 * exactly 549 bytes long and starts with the marker byte 46. The statistics arrays can be reached
 * under two sets of names that the constructor binds to the same array objects, so every clear and
 * every load writes elements in place instead of replacing arrays. Lookups into playerCounts and
 * currentHoles use cursorMode as the row, and lookups into flags use selectedSlot, so those bytes
 * must stay within their array bounds.
 */
package unnamed;

public final class CourseData {
   /**
    * Scratch buffer shared by the four file-check methods. Each one empties it with setLength(0)
    * before building a name, so their calls must not interleave.
    */
   public StringBuffer nameBuffer = new StringBuffer(10);
   /**
    * Filled by refreshIron and scanned by updateTopAll. An entry is true when ironMissing is set
    * for that index or when the z9q-prefixed _iron.png file exists.
    */
   public boolean[] ironFound = new boolean[6];
   /**
    * Filled by refreshPng and read by countPngFound and updateTopSuit.
    */
   public boolean[] pngFound = new boolean[6];
   /**
    * Set once in the constructor by checkIronFile. An entry is true for an index whose
    * appendPrefix adds nothing (0 and 5) and for an index whose _iron.png file exists. Once an
    * entry is true, appendPrefix adds no prefix for that index.
    */
   public boolean[] ironMissing = new boolean[6];
   /**
    * Set in the constructor by checkCrsFile. An entry is true when the .crs file named by
    * appendCode exists.
    */
   public boolean[] builtIn = new boolean[6];
   public byte language;
   public byte difficulty;
   public byte soundEnabled;
   public int score;
   public int moveCount;
   public byte speed;
   public byte volume;
   public byte brightness;
   public byte gridSize;
   public byte hintLevel;
   public byte autoPlay;
   public byte musicOn;
   public byte effectsOn;
   public byte vibration;
   public byte showTimer;
   public byte cursorMode;
   public byte scrollSpeed;
   public int timeLeft;
   /**
    * The save stores this as one byte, so only values from -128 to 127 survive a save and load.
    */
   public short startIndex;
   public byte stageP;
   public byte stageQ;
   public byte stageR;
   public byte stageS;
   public byte stageT;
   public byte stageU;
   public byte stageV;
   public byte stageW;
   public byte stageX;
   public byte stageY;
   public byte stageZ;
   public byte lockFlag;
   /**
    * The save stores this as a single byte. For example, 200 is written as (byte) 200 and reads
    * back as -56.
    */
   public short bonus;
   /** The holes each player has finished. */
   public byte[] holesPlayed = new byte[7];
   /**
    * Seven rows of eighteen signed bytes. cursorMode chooses the row and a 1-based round number
    * chooses the column, so round 1 is column 0.
    */
   public byte[][] playerCounts = new byte[7][18];
   /**
    * Has one entry per row of playerCounts. currentHole and setCurrentHole index it by cursorMode.
    */
   public byte[] currentHoles = new byte[7];
   public final Vector3 playerOneScore = new Vector3();
   /** The aim angles of the saved round. */
   public final Point aimAngles = new Point();
   public final Vector3 playerTwoScore = new Vector3();
   /**
    * Cleared together with the per-index statistics in clearPlayCounts, and saved as a short at
    * offset 64.
    */
   public short tileTotal;
   public byte mapId;
   public byte lastSeen;
   public byte rankA;
   public byte rankB;
   public short fuel;
   public byte tutorialSeen;
   public byte selectedSlot;
   public byte tileKind;
   public byte pieceKind;
   public byte spinCount;
   public byte dropCount;
   /**
    * Eighteen rows of three shorts, created in the constructor. countInSuit scans one column, and
    * getSuitTypes returns the row count.
    */
   public short[][] handCounts;
   /**
    * Indexed [0–3][0–5][0–2]. countTiles and hasFourOf read it with the last index as the value
    * they call rank.
    */
   public byte[][][] tileFlags;
   /**
    * Six bit sets indexed by selectedSlot. getBonusFor tests bits 1, 2 and 4 of the chosen set.
    */
   public byte[] flags;
   /**
    * Each array from totalPlays through forfeits holds three entries, indexed 0–2 by every
    * accessor. The same arrays can also be reached through the alias fields declared near the end
    * of the class.
    */
   public short[] totalPlays;
   public short[] wins;
   public short[] games;
   public short[] points;
   public short[] weights;
   /**
    * totals and sums are ints and take four bytes per entry in the save. The other per-index
    * arrays are shorts and take two bytes per entry.
    */
   public int[] totals;
   public short[] ranks;
   public short[] counts;
   public int[] sums;
   public short[] highs;
   public short[] good;
   public short[] bad;
   public short[] okay;
   public short[] misses;
   public short[] hits;
   public short[] streaks;
   public short[] bestStreaks;
   public short[] draws;
   public short[] forfeits;
   /**
    * markAchievement only ORs bits into this set. resetAll, newRound and resetAwards set it back
    * to zero.
    */
   public int flagBits;
   public byte topSuit;
   public byte topAll;
   public int elapsedTicks;
   public byte cursorRow;
   public byte readyFlag;
   /**
    * Saved at offset 541, after all the statistics. resetAll sets it to 1236.
    */
   public short checksum;
   public StringBuffer lineBuffer = new StringBuffer(64);
   public StringBuffer pathBuffer = new StringBuffer(64);
   public StringBuffer infoBuffer = new StringBuffer(64);
   public StringBuffer textBuffer = new StringBuffer(64);
   public StringBuffer labelBuffer = new StringBuffer(64);
   public StringBuffer detailBuffer = new StringBuffer(64);
   public StringBuffer statusBuffer = new StringBuffer(64);
   public StringBuffer keyBuffer = new StringBuffer(8);
   public StringBuffer outputBuffer = new StringBuffer(64);

   public CourseData() {
       // The per-index arrays are created before the alias assignments below, which only copy
       // references. If an alias were assigned first, it would be bound to null.
       this.handCounts = new short[18][3];
       this.tileFlags = new byte[4][6][3];
       this.flags = new byte[6];
       this.totalPlays = new short[3];
       this.wins = new short[3];
       this.games = new short[3];
       this.points = new short[3];
       this.weights = new short[3];
       this.totals = new int[3];
       this.ranks = new short[3];
       this.counts = new short[3];
       this.sums = new int[3];
       this.highs = new short[3];
       this.good = new short[3];
       this.bad = new short[3];
       this.okay = new short[3];
       this.misses = new short[3];
       this.hits = new short[3];
       this.streaks = new short[3];
       this.bestStreaks = new short[3];
       this.draws = new short[3];
       this.forfeits = new short[3];
       // Each alias points at the same array object as its partner; for example, fairwayHits[1]
       // and totalPlays[1] are one element. Clearing and loading write elements in place, so the
       // aliases stay valid. Assigning a new array to either field would split the pair.
       this.fairwayHits = this.totalPlays;
       this.putts = this.wins;
       this.drives = this.games;
       this.flaggedDrives = this.good;
       this.flaggedSecond = this.okay;
       this.flaggedTotals = this.points;
       this.flaggedFourth = this.misses;
       this.penaltyStrokes = this.weights;
       this.sumScores = this.totals;
       this.accumulated = this.counts;
       this.firstSeen = this.ranks;
       this.firstSeenAlt = this.highs;
       this.bestScores = this.bad;
       this.bestCounts = this.hits;
       this.chipCount = this.streaks;
       this.chipsIn = this.bestStreaks;
       this.sandSaves = this.draws;
       this.holeOuts = this.forfeits;
       this.counters = this.handCounts;
       this.clubEvents = this.tileFlags;
       this.clubMasks = this.flags;
       // Default settings. A successful loadState replaces them with the saved bytes.
       this.speed = (byte) 1;
       this.volume = (byte) 0;
       this.brightness = (byte) 1;
       this.gridSize = (byte) 1;
       this.cursorRow = (byte) 1;
       this.hintLevel = (byte) 0;
       this.autoPlay = (byte) 1;
       this.musicOn = (byte) 1;
       this.effectsOn = (byte) 1;
       this.vibration = (byte) 1;
       this.showTimer = (byte) 1;
       this.readyFlag = (byte) 1;
       this.stageW = (byte) 0;
       this.stageX = (byte) 0;
       this.stageY = (byte) 0;
       this.stageV = (byte) 0;
       this.score = 0;
       this.moveCount = 0;
       this.spinCount = (byte) 0;
       this.dropCount = (byte) 0;
       this.elapsedTicks = 0;
       this.tutorialSeen = (byte) 0;
       this.difficulty = (byte) 0;
       this.soundEnabled = (byte) 0;

       // checkIronFile calls appendPrefix, which reads ironMissing[index] while it is still false.
       // As a result, indices 1–4 get their prefix and a file check. Indices 0 and 5 get no
       // prefix, so they are set true without touching the file system.
       for (int index = 0; index < 6; index++) {
           this.ironMissing[index] = checkIronFile(index);
       }

       // checkCrsFile does not read ironMissing, so the order of these two loops does not affect
       // the result.
       for (int index = 0; index < 6; index++) {
           this.builtIn[index] = checkCrsFile(index);
       }

       this.outputBuffer.setLength(0);
       // resetRound sets topSuit and topAll to zero and clears the three statistics tables. mapId
       // is then set to 1, the same value that resetAll and newRound use.
       this.resetRound();
       this.mapId = (byte) 1;
   }

   /**
    * Returns false when tw.dat is absent, cannot be read or is not exactly 549 bytes long; in
    * these cases every field keeps its current value. Only a file that deserialize rejects is
    * deleted.
    */
   public final boolean loadState() {
       if (!ResourceLoader.fileExists("tw.dat")) {
           return false;
       } else {
           byte[] data;
           if ((data = ResourceLoader.readFile("tw.dat")) == null) {
               return false;
           } else if (data.length != 549) {
               return false;
           } else {
               boolean loaded;
               // deserialize rejects a file before assigning any field, so deleting it leaves the
               // constructor defaults in place.
               if (!(loaded = this.deserialize(data))) {
                   ResourceLoader.deleteFile("tw.dat");
               }

               return loaded;
           }
       }
   }

   /**
    * Serializes the whole state and writes all 549 bytes to tw.dat, returning the result of
    * ResourceLoader.writeFile.
    */
   public final boolean saveState() {
       byte[] data;
       if ((data = this.serialize()) == null) {
           return false;
       } else {
           return ResourceLoader.writeFile("tw.dat", data, 549, false);
       }
   }

   /**
    * Clears the position, saved-round and progress fields, then writes the file at once. It does
    * not touch the settings bytes, tutorialSeen, rankA, stageV–stageY, selectedSlot or the
    * statistics arrays.
    */
   public final void resetAll() {
       this.checksum = 1236;
       this.playerOneScore.x = 0;
       this.playerOneScore.y = 0;
       this.playerOneScore.z = 0;
       this.aimAngles.x = 0;
       this.aimAngles.y = 0;
       this.playerTwoScore.x = 0;
       this.playerTwoScore.y = 0;
       this.playerTwoScore.z = 0;
       this.readyFlag = (byte) 1;
       this.timeLeft = 0;
       this.startIndex = 0;
       this.stageP = (byte) 0;
       this.stageQ = (byte) 0;
       this.stageS = (byte) 0;
       this.stageR = (byte) 0;
       this.stageT = (byte) 0;
       this.stageU = (byte) 0;
       this.tileKind = (byte) 0;
       this.pieceKind = (byte) 0;
       this.flagBits = 0;
       this.mapId = (byte) 1;
       this.lastSeen = (byte) 0;
       this.rankB = (byte) 0;
       this.fuel = 0;
       this.stageZ = (byte) 0;
       this.lockFlag = (byte) 0;
       this.bonus = 0;
       this.clearRoundWinsArray();
       this.clearPlayerCounts();
       this.clearRoundLosses();
       // Saving last means the file holds the cleared values. The boolean result is dropped, so a
       // failed write goes unnoticed here.
       this.saveState();
   }

   /**
    * Starts a new round record: no strokes, holes, field or saved shot; the course, golfer,
    * settings and career position stay. Not written until the round saves.
    */
   public final void newRound() {
       // Unlike resetAll, this leaves checksum, startIndex, stageP–stageU, lastSeen, tileKind,
       // pieceKind and the three Vector3/Point values unchanged.
       this.mapId = (byte) 1;
       this.readyFlag = (byte) 1;
       this.timeLeft = 0;
       this.flagBits = 0;
       this.rankB = (byte) 0;
       this.fuel = 0;
       this.stageZ = (byte) 0;
       this.lockFlag = (byte) 0;
       this.bonus = 0;
       this.clearRoundWinsArray();
       this.clearPlayerCounts();
       this.clearRoundLosses();
   }

   /**
    * resetAll does not call this method, so topSuit, topAll and the statistics tables survive a
    * full reset.
    */
   public final void resetRound() {
       this.topSuit = (byte) 0;
       this.topAll = (byte) 0;
       this.clearPlayCounts();
       this.clearHandCounts();
       this.clearTileFlags();
   }

   /**
    * Writes zeros element by element so that the counters alias stays bound to the same array.
    */
   public final void clearHandCounts() {
       for (int x = 0; x < 18; x++) {
           for (int y = 0; y < 3; y++) {
               this.handCounts[x][y] = 0;
           }
       }
   }

   /**
    * Zeroes tileTotal and all nineteen per-index arrays element by element, which keeps every
    * alias field pointing at the live array.
    */
   public final void clearPlayCounts() {
       this.tileTotal = 0;

       for (int index = 0; index < 3; index++) {
           this.totalPlays[index] = 0;
           this.wins[index] = 0;
           this.games[index] = 0;
           this.points[index] = 0;
           this.weights[index] = 0;
           this.totals[index] = 0;
           this.ranks[index] = 0;
           this.counts[index] = 0;
           this.sums[index] = 0;
           this.highs[index] = 0;
           this.good[index] = 0;
           this.bad[index] = 0;
           this.okay[index] = 0;
           this.misses[index] = 0;
           this.hits[index] = 0;
           this.streaks[index] = 0;
           this.bestStreaks[index] = 0;
           this.draws[index] = 0;
           this.forfeits[index] = 0;
       }
   }

    /**
     * Called only by resetAll and newRound. resetRound leaves playerCounts unchanged.
     */
    private void clearPlayerCounts() {
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 18; col++) {
                playerCounts[row][col] = 0;
            }
        }
    }

    /**
     * Zeroes all seven currentHoles entries.
     */
    private void clearRoundLosses() {
        for (int index = 0; index < 7; index++) {
            currentHoles[index] = 0;
        }
    }

    /**
     * Zeroes all seven holesPlayed entries.
     */
    private void clearRoundWinsArray() {
        for (int index = 0; index < 7; index++) {
            holesPlayed[index] = 0;
        }
    }

    /**
     * Zeroes all 72 tileFlags cells and the six flags bit sets, so getBonusFor returns 0 for every
     * index afterwards.
     */
    public final void clearTileFlags() {
       for (int suit = 0; suit < 4; suit++) {
           for (int rank = 0; rank < 6; rank++) {
               for (int slot = 0; slot < 3; slot++) {
                   this.tileFlags[suit][rank][slot] = 0;
               }
           }
       }

       for (int index = 0; index < 6; index++) {
           this.flags[index] = 0;
       }
   }

   /**
    * Matches the largest value countTiles can return with suited set to false: 4 × 6 cells.
    */
   public static byte getMaxHand() {
       return (byte) 24;
   }

   /**
    * Walks the 24 cells tileFlags[0–3][0–5][rank]. With suited true it sums their values;
    * otherwise it counts the cells above zero. For example, cell values 2, 1 and 0 give 3 when
    * suited and 2 when not. Negative cells lower the suited sum but are never counted in unsuited
    * mode. rank must be 0–2.
    */
   public final int countTiles(int rank, boolean suited) {
       int total = 0;

       for (int suit = 0; suit < 4; suit++) {
           for (int tileRank = 0; tileRank < 6; tileRank++) {
               if (suited) {
                   total += this.tileFlags[suit][tileRank][rank];
               } else if (this.tileFlags[suit][tileRank][rank] > 0) {
                   total++;
               }
           }
       }

       return total;
   }

   /**
    * Tests the four cells tileFlags[0–3][slot][rank] and returns true only when all four are above
    * zero. The argument order is not the array order: slot is the middle index (0–5) and rank is
    * the last (0–2).
    */
   public final boolean hasFourOf(int rank, int slot) {
       int found = 0;

       for (int suit = 0; suit < 4; suit++) {
           if (this.tileFlags[suit][slot][rank] > 0) {
               found++;
           }
       }

       if (found == 4) {
           return true;
       } else {
           return false;
       }
   }

   /**
    * 18 is the number of rows in handCounts and the number of columns in each playerCounts row.
    */
   public static byte getSuitTypes() {
       return (byte) 18;
   }

   /**
    * Counts the rows of handCounts whose entry in column suit is nonzero; negative entries count
    * too. suit must be 0–2, and the result is between 0 and 18.
    */
   public final byte countInSuit(int suit) {
       int count = 0;

       for (int rank = 0; rank < 18; rank++) {
          if (this.handCounts[rank][suit] != 0) {
             count++;
          }
       }

       return (byte) count;
   }

   /**
    * Computes the integer mean of totals over weights, subtracts 72 and casts to byte; returns 0
    * when weights is zero. For example, totals 363 and weights 4 give 90 − 72 = 18. A mean below
    * 72 gives a negative result, and a mean above 199 wraps past 127.
    */
   public final byte averageRank(int index) {
       if (this.weights[index] == 0) {
           return 0;
       } else {
           return (byte) (this.totals[index] / this.weights[index] - 72);
       }
   }

   /**
    * Same pattern with a different offset. For example, sums 150 over counts 4 gives 37 − 36 = 1,
    * and a zero count returns 0 before any division.
    */
   public final byte averageSum(int index) {
       if (this.counts[index] == 0) {
           return 0;
       } else {
           return (byte) (this.sums[index] / this.counts[index] - 36);
       }
   }

   /**
    * Truncated percentage of good over games. For example, good 3 and games 8 give 37. The byte
    * cast wraps any result above 127.
    */
   public final byte hitRate(int index) {
       if (this.games[index] == 0) {
           return 0;
       } else {
           return (byte) (this.good[index] * 100 / this.games[index]);
       }
   }

   /**
    * Truncated percentage of okay over games at the same index; returns 0 when games is zero.
    */
   public final byte missRate(int index) {
       if (this.games[index] == 0) {
           return 0;
       } else {
           return (byte) (this.okay[index] * 100 / this.games[index]);
       }
   }

   /**
    * Truncated percentage of points over misses at the same index; returns 0 when misses is zero.
    */
   public final byte okayRate(int index) {
       if (this.misses[index] == 0) {
           return 0;
       } else {
           return (byte) (this.points[index] * 100 / this.misses[index]);
       }
   }

   /**
    * Returns an int, so there is no byte wrap. For example, wins 5 and totalPlays 8 give 62.
    */
   public final int winRate(int index) {
       if (this.totalPlays[index] == 0) {
           return 0;
       } else {
           return this.wins[index] * 100 / this.totalPlays[index];
       }
   }

    /**
     * round is 1-based: round 1 reads column 0 of the row chosen by cursorMode, and round 0 would
     * index −1 and throw. The stored byte is sign-extended to short.
     */
    public final short getRoundCount(byte round) {
        return (short) this.playerCounts[this.cursorMode][round - 1];
    }

    /**
     * The compound assignment narrows back to byte, so the stored count wraps. For example, 120
     * plus 10 stores and returns −126.
     */
    public final short addRoundCount(byte round, byte amount) {
        return (short) (this.playerCounts[this.cursorMode][round - 1] += amount);
    }

    /**
     * cursorMode chooses the row, so it must be 0–6 here and in the round-count methods.
     */
    public final byte currentHole() {
        return this.currentHoles[this.cursorMode];
    }

    public final void setCurrentHole(byte value) {
        this.currentHoles[this.cursorMode] = value;
    }

    /**
     * Indexes directly instead of using cursorMode; index must be 0–6.
     */
    public final byte currentHoleOf(int index) {
        return this.currentHoles[index];
    }

    public final void setCurrentHoleOf(byte index, byte value) {
        this.currentHoles[index] = value;
    }

   // Packs the state into the fixed 549-byte save layout; byte 0 is the format marker 46.
   private byte[] serialize() {
       // pos is advanced in step with the fixed offsets used for the first 86 bytes, so the loops
       // below can continue from it. Adding a field in this section means changing both the offset
       // and the pos step, and making the same change in deserialize.
       int pos = 0;
       byte[] data = new byte[549];
       pos++;
       ResourceLoader.putByte((byte) 46, data, 0);
       byte language = this.language;
       pos++;
       ResourceLoader.putByte(language, data, 1);
       byte difficulty = this.difficulty;
       pos++;
       ResourceLoader.putByte(difficulty, data, 2);
       byte soundEnabled = this.soundEnabled;
       pos++;
       ResourceLoader.putByte(soundEnabled, data, 3);
       byte speed = this.speed;
       pos++;
       ResourceLoader.putByte(speed, data, 4);
       byte cursorRow = this.cursorRow;
       pos++;
       ResourceLoader.putByte(cursorRow, data, 5);
       byte volume = this.volume;
       pos++;
       ResourceLoader.putByte(volume, data, 6);
       byte brightness = this.brightness;
       pos++;
       ResourceLoader.putByte(brightness, data, 7);
       byte gridSize = this.gridSize;
       pos++;
       ResourceLoader.putByte(gridSize, data, 8);
       byte hintLevel = this.hintLevel;
       pos++;
       ResourceLoader.putByte(hintLevel, data, 9);
       byte autoPlay = this.autoPlay;
       pos++;
       ResourceLoader.putByte(autoPlay, data, 10);
       byte musicOn    = this.musicOn;
       pos++;
       ResourceLoader.putByte(musicOn, data, 11);
       byte effectsOn = this.effectsOn;
       pos++;
       ResourceLoader.putByte(effectsOn, data, 12);
       byte vibration = this.vibration;
       pos++;
       ResourceLoader.putByte(vibration, data, 13);
       byte showTimer = this.showTimer;
       pos++;
       ResourceLoader.putByte(showTimer, data, 14);
       byte cursorMode = this.cursorMode;
       pos++;
       ResourceLoader.putByte(cursorMode, data, 15);
       byte scrollSpeed = this.scrollSpeed;
       pos++;
       ResourceLoader.putByte(scrollSpeed, data, 16);
       // Narrowed to one byte here, and deserialize sign-extends it back.
       byte startIndex = (byte) this.startIndex;
       pos++;
       ResourceLoader.putByte(startIndex, data, 17);
       byte stageP = this.stageP;
       pos++;
       ResourceLoader.putByte(stageP, data, 18);
       byte stageQ = this.stageQ;
       pos++;
       ResourceLoader.putByte(stageQ, data, 19);

       byte stageS = this.stageS;
       pos++;
       ResourceLoader.putByte(stageS, data, 20);
       byte stageR = this.stageR;
       pos++;
       ResourceLoader.putByte(stageR, data, 21);
       byte stageT = this.stageT;
       pos++;
       ResourceLoader.putByte(stageT, data, 22);
       byte stageU = this.stageU;
       pos++;
       ResourceLoader.putByte(stageU, data, 23);
       byte stageV = this.stageV;
       pos++;
       ResourceLoader.putByte(stageV, data, 24);
       byte stageW = this.stageW;
       pos++;
       ResourceLoader.putByte(stageW, data, 25);
       byte stageX = this.stageX;
       pos++;
       ResourceLoader.putByte(stageX, data, 26);
       byte stageY = this.stageY;
       pos++;
       ResourceLoader.putByte(stageY, data, 27);
       ResourceLoader.putInt(this.timeLeft, data, 28);
       pos += 4;
       ResourceLoader.putInt(this.playerOneScore.x, data, 32);
       pos += 4;
       ResourceLoader.putInt(this.playerOneScore.y, data, 36);
       pos += 4;
       ResourceLoader.putInt(this.playerOneScore.z, data, 40);
       pos += 4;
       ResourceLoader.putInt(this.aimAngles.x, data, 44);
       pos += 4;
       ResourceLoader.putInt(this.aimAngles.y, data, 48);
       pos += 4;
       ResourceLoader.putInt(this.playerTwoScore.x, data, 52);
       pos += 4;
       ResourceLoader.putInt(this.playerTwoScore.y, data, 56);
       pos += 4;
       ResourceLoader.putInt(this.playerTwoScore.z, data, 60);
       pos += 4;
       ResourceLoader.putShort(this.tileTotal, data, 64);
       pos += 2;
       byte mapId = this.mapId;
       pos++;
       ResourceLoader.putByte(mapId, data, 66);
       byte lastSeen = this.lastSeen;
       pos++;
       ResourceLoader.putByte(lastSeen, data, 67);
       byte rankA = this.rankA;
       pos++;
       ResourceLoader.putByte(rankA, data, 68);
       byte rankB = this.rankB;
       pos++;
       ResourceLoader.putByte(rankB, data, 69);
       ResourceLoader.putShort(this.fuel, data, 70);
       pos += 2;
       byte tileKind = this.tileKind;
       pos++;
       ResourceLoader.putByte(tileKind, data, 72);
       byte pieceKind = this.pieceKind;
       pos++;
       ResourceLoader.putByte(pieceKind, data, 73);
       byte tutorialSeen = this.tutorialSeen;
       pos++;
       ResourceLoader.putByte(tutorialSeen, data, 74);
       byte selectedSlot = this.selectedSlot;
       pos++;
       ResourceLoader.putByte(selectedSlot, data, 75);
       ResourceLoader.putInt(this.flagBits, data, 76);
       pos += 4;
       byte spinCount = this.spinCount;
       pos++;
       ResourceLoader.putByte(spinCount, data, 80);
       byte dropCount = this.dropCount;
       pos++;
       ResourceLoader.putByte(dropCount, data, 81);
       ResourceLoader.putInt(this.elapsedTicks, data, 82);
       pos += 4;

       // From here the offsets are: flags 86–91, stageZ 92, lockFlag 93, bonus 94, holesPlayed
       // 95–101, playerCounts 102–227 (row by row) and currentHoles 228–234.
       int index;
       for (index = 0; index < 6; index++) {
           ResourceLoader.putByte(this.flags[index], data, pos++);
       }

       ResourceLoader.putByte(this.stageZ, data, pos++);
       ResourceLoader.putByte(this.lockFlag, data, pos++);
       // Only the low 8 bits of bonus are written.
       ResourceLoader.putByte((byte) this.bonus, data, pos++);

       int row;
       int col;
       for (index = 0; index < 7; index++) {
           ResourceLoader.putByte(this.holesPlayed[index], data, pos);
           pos++;
       }

       for (row = 0; row < 7; row++) {
           for (col = 0; col < 18; col++) {
               ResourceLoader.putByte(this.playerCounts[row][col], data, pos);
               pos++;
           }
       }

       for (index = 0; index < 7; index++) {
           ResourceLoader.putByte(this.currentHoles[index], data, pos);
           pos++;
       }

       // handCounts takes 108 bytes at 235–342, and tileFlags then takes 72 bytes at 343–414; both
       // are written row by row.
       for (row = 0; row < 18; row++) {
           for (col = 0; col < 3; col++) {
               ResourceLoader.putShort(this.handCounts[row][col], data, pos);
               pos += 2;
           }
       }

       int suit;
       int rank;
       int slot;

       for (suit = 0; suit < 4; suit++) {
           for (rank = 0; rank < 6; rank++) {
               for (slot = 0; slot < 3; slot++) {
                   ResourceLoader.putByte(this.tileFlags[suit][rank][slot], data, pos++);
               }
           }
       }

       // From offset 415 the nineteen per-index arrays follow in this fixed order with three
       // entries each. totals and sums use four bytes per entry and the rest use two, ending at
       // 540.
       for (index = 0; index < 3; index++) {
           ResourceLoader.putShort(this.totalPlays[index], data, pos);
           pos += 2;
       }

       for (index = 0; index < 3; index++) {
           ResourceLoader.putShort(this.wins[index], data, pos);
           pos += 2;
       }

       for (index = 0; index < 3; index++) {
           ResourceLoader.putShort(this.games[index], data, pos);
           pos += 2;
       }

       for (index = 0; index < 3; index++) {
           ResourceLoader.putShort(this.points[index], data, pos);
           pos += 2;
       }

       for (index = 0; index < 3; index++) {
           ResourceLoader.putShort(this.weights[index], data, pos);
           pos += 2;
       }

       for (index = 0; index < 3; index++) {
           ResourceLoader.putInt(this.totals[index], data, pos);
           pos += 4;
       }

       for (index = 0; index < 3; index++) {
           ResourceLoader.putShort(this.ranks[index], data, pos);
           pos += 2;
       }

       for (index = 0; index < 3; index++) {
           ResourceLoader.putShort(this.counts[index], data, pos);
           pos += 2;
       }

       for (index = 0; index < 3; index++) {
           ResourceLoader.putInt(this.sums[index], data, pos);
           pos += 4;
       }

       for (index = 0; index < 3; index++) {
           ResourceLoader.putShort(this.highs[index], data, pos);
           pos += 2;
       }

       for (index = 0; index < 3; index++) {
           ResourceLoader.putShort(this.good[index], data, pos);
           pos += 2;
       }

       for (index = 0; index < 3; index++) {
           ResourceLoader.putShort(this.bad[index], data, pos);
           pos += 2;
       }

       for (index = 0; index < 3; index++) {
           ResourceLoader.putShort(this.okay[index], data, pos);
           pos += 2;
       }

       for (index = 0; index < 3; index++) {
           ResourceLoader.putShort(this.misses[index], data, pos);
           pos += 2;
       }

       for (index = 0; index < 3; index++) {
           ResourceLoader.putShort(this.hits[index], data, pos);
           pos += 2;
       }

       for (index = 0; index < 3; index++) {
           ResourceLoader.putShort(this.streaks[index], data, pos);
           pos += 2;
       }

       for (index = 0; index < 3; index++) {
           ResourceLoader.putShort(this.bestStreaks[index], data, pos);
           pos += 2;
       }

       for (index = 0; index < 3; index++) {
           ResourceLoader.putShort(this.draws[index], data, pos);
           pos += 2;
       }

       for (index = 0; index < 3; index++) {
           ResourceLoader.putShort(this.forfeits[index], data, pos);
           pos += 2;
       }

       // checksum takes 541–542, followed by topSuit at 543, topAll at 544 and readyFlag at 545.
       // Bytes 546–548 are never written and stay zero, which keeps the array at the 549 bytes
       // that loadState requires.
       ResourceLoader.putShort(this.checksum, data, pos);
       pos += 2;
       ResourceLoader.putByte(this.topSuit, data, pos++);
       ResourceLoader.putByte(this.topAll, data, pos++);
       ResourceLoader.putByte(this.readyFlag, data, pos);
       return data;
   }

   // Reads back the layout written by serialize(); fails if the format marker does not match.
   private boolean deserialize(byte[] data) {
       int pos = 0;
       pos++;
       // The marker check happens before any assignment, so a rejected file changes no field.
       if (ResourceLoader.getByte(data, 0) != 46) {
           return false;
       } else {
           pos++;
           this.language = ResourceLoader.getByte(data, 1);
           (new StringBuffer()).append("<<--------->>>>>>>>>>Language:").append(this.language).toString();
           pos++;
           this.difficulty = ResourceLoader.getByte(data, 2);
           pos ++;
           this.soundEnabled = ResourceLoader.getByte(data, 3);
           pos ++;
           this.speed = ResourceLoader.getByte(data, 4);
           pos ++;
           this.cursorRow = ResourceLoader.getByte(data, 5);
           pos ++;
           this.volume = ResourceLoader.getByte(data, 6);
           pos ++;
           this.brightness = ResourceLoader.getByte(data, 7);
           pos ++;
           this.gridSize = ResourceLoader.getByte(data, 8);
           pos ++;
           this.hintLevel = ResourceLoader.getByte(data, 9);
           pos ++;
           this.autoPlay = ResourceLoader.getByte(data, 10);
           pos ++;
           this.musicOn = ResourceLoader.getByte(data, 11);
           pos ++;
           this.effectsOn = ResourceLoader.getByte(data, 12);
           pos ++;
           this.vibration = ResourceLoader.getByte(data, 13);
           pos ++;
           this.showTimer = ResourceLoader.getByte(data, 14);
           pos ++;
           this.cursorMode = ResourceLoader.getByte(data, 15);
           pos ++;
           this.scrollSpeed = ResourceLoader.getByte(data, 16);
           pos ++;
           // The stored byte is sign-extended, so startIndex comes back in the range -128 to 127.
           this.startIndex = (short) ResourceLoader.getByte(data, 17);
           pos ++;
           this.stageP = ResourceLoader.getByte(data, 18);
           pos ++;
           this.stageQ = ResourceLoader.getByte(data, 19);
           pos ++;
           this.stageS = ResourceLoader.getByte(data, 20);
           pos ++;
           this.stageR = ResourceLoader.getByte(data, 21);
           pos ++;
           this.stageT = ResourceLoader.getByte(data, 22);
           pos ++;
           this.stageU = ResourceLoader.getByte(data, 23);
           pos ++;
           this.stageV = ResourceLoader.getByte(data, 24);
           pos ++;
           this.stageW = ResourceLoader.getByte(data, 25);
           pos ++;
           this.stageX = ResourceLoader.getByte(data, 26);
           pos ++;
           this.stageY = ResourceLoader.getByte(data, 27);
           this.timeLeft = ResourceLoader.getInt(data, 28);
           pos += 4;
           this.playerOneScore.x = ResourceLoader.getInt(data, 32);
           pos += 4;
           this.playerOneScore.y = ResourceLoader.getInt(data, 36);
           pos += 4;
           this.playerOneScore.z = ResourceLoader.getInt(data, 40);
           pos += 4;
           this.aimAngles.x = ResourceLoader.getInt(data, 44);
           pos += 4;
           this.aimAngles.y = ResourceLoader.getInt(data, 48);
           pos += 4;
           this.playerTwoScore.x = ResourceLoader.getInt(data, 52);
           pos += 4;
           this.playerTwoScore.y = ResourceLoader.getInt(data, 56);
           pos += 4;
           this.playerTwoScore.z = ResourceLoader.getInt(data, 60);
           pos += 4;
           this.tileTotal = ResourceLoader.getShort(data, 64);
           pos += 2;
           pos ++;
           this.mapId = ResourceLoader.getByte(data, 66);
           pos ++;
           this.lastSeen = ResourceLoader.getByte(data, 67);
           pos ++;
           this.rankA = ResourceLoader.getByte(data, 68);
           pos ++;
           this.rankB = ResourceLoader.getByte(data, 69);
           this.fuel = ResourceLoader.getShort(data, 70);
           pos += 2;
           pos ++;
           this.tileKind = ResourceLoader.getByte(data, 72);
           pos ++;
           this.pieceKind = ResourceLoader.getByte(data, 73);
           pos ++;
           this.tutorialSeen = ResourceLoader.getByte(data, 74);
           pos ++;
           this.selectedSlot = ResourceLoader.getByte(data, 75);
           this.flagBits = ResourceLoader.getInt(data, 76);
           pos += 4;
           pos ++;
           this.spinCount = ResourceLoader.getByte(data, 80);
           pos ++;
           this.dropCount = ResourceLoader.getByte(data, 81);
           this.elapsedTicks = ResourceLoader.getInt(data, 82);
           pos += 4;

           int index;
           // pos is 86 here, having been stepped alongside the fixed offsets above. Each loop that
           // follows must read the same count and width, in the same order, as serialize writes
           // them.
           for (index = 0; index < 6; index++) {
               this.flags[index] = ResourceLoader.getByte(data, pos++);
           }

           this.stageZ = ResourceLoader.getByte(data, pos++);
           this.lockFlag = ResourceLoader.getByte(data, pos++);
           // Sign-extended from one byte, like startIndex.
           this.bonus = (short) ResourceLoader.getByte(data, pos++);

           int row;
           int col;
           for (index = 0; index < 7; index++) {
               this.holesPlayed[index] = ResourceLoader.getByte(data, pos++);
           }

           for (row = 0; row < 7; row++) {
               for (col = 0; col < 18; col++) {
                   this.playerCounts[row][col] = ResourceLoader.getByte(data, pos++);
               }
           }

           for (index = 0; index < 7; index++) {
               this.currentHoles[index] = ResourceLoader.getByte(data, pos++);
           }

           for (row = 0; row < 18; row++) {
               for (col = 0; col < 3; col++) {
                   // Values are written into the existing arrays, so the alias fields see the
                   // loaded values without being reassigned.
                   this.handCounts[row][col] = ResourceLoader.getShort(data, pos);
                   pos += 2;
               }
           }

           int suit;
           int rank;
           int slot;

           for (suit = 0; suit < 4; suit++) {
               for (rank = 0; rank < 6; rank++) {
                   for (slot = 0; slot < 3; slot++) {
                       this.tileFlags[suit][rank][slot] = ResourceLoader.getByte(data, pos++);
                   }
               }
           }

           for (index = 0; index < 3; index++) {
               this.totalPlays[index] = ResourceLoader.getShort(data, pos);
               pos += 2;
           }

           for (index = 0; index < 3; index++) {
               this.wins[index] = ResourceLoader.getShort(data, pos);
               pos += 2;
           }

           for (index = 0; index < 3; index++) {
               this.games[index] = ResourceLoader.getShort(data, pos);
               pos += 2;
           }

           for (index = 0; index < 3; index++) {
               this.points[index] = ResourceLoader.getShort(data, pos);
               pos += 2;
           }

           for (index = 0; index < 3; index++) {
               this.weights[index] = ResourceLoader.getShort(data, pos);
               pos += 2;
           }

           for (index = 0; index < 3; index++) {
               this.totals[index] = ResourceLoader.getInt(data, pos);
               pos += 4;
           }

           for (index = 0; index < 3; index++) {
               this.ranks[index] = ResourceLoader.getShort(data, pos);
               pos += 2;
           }

           for (index = 0; index < 3; index++) {
               this.counts[index] = ResourceLoader.getShort(data, pos);
               pos += 2;
           }

           for (index = 0; index < 3; index++) {
               this.sums[index] = ResourceLoader.getInt(data, pos);
               pos += 4;
           }

           for (index = 0; index < 3; index++) {
               this.highs[index] = ResourceLoader.getShort(data, pos);
               pos += 2;
           }

           for (index = 0; index < 3; index++) {
               this.good[index] = ResourceLoader.getShort(data, pos);
               pos += 2;
           }

           for (index = 0; index < 3; index++) {
               this.bad[index] = ResourceLoader.getShort(data, pos);
               pos += 2;
           }

           for (index = 0; index < 3; index++) {
               this.okay[index] = ResourceLoader.getShort(data, pos);
               pos += 2;
           }

           for (index = 0; index < 3; index++) {
               this.misses[index] = ResourceLoader.getShort(data, pos);
               pos += 2;
           }

           for (index = 0; index < 3; index++) {
               this.hits[index] = ResourceLoader.getShort(data, pos);
               pos += 2;
           }

           for (index = 0; index < 3; index++) {
               this.streaks[index] = ResourceLoader.getShort(data, pos);
               pos += 2;
           }

           for (index = 0; index < 3; index++) {
               this.bestStreaks[index] = ResourceLoader.getShort(data, pos);
               pos += 2;
           }

           for (index = 0; index < 3; index++) {
               this.draws[index] = ResourceLoader.getShort(data, pos);
               pos += 2;
           }

           for (index = 0; index < 3; index++) {
               this.forfeits[index] = ResourceLoader.getShort(data, pos);
               (new StringBuffer()).append(this.forfeits[index]).append("").toString();
               pos += 2;
           }

           this.checksum = ResourceLoader.getShort(data, pos);
           pos += 2;
           this.topSuit = ResourceLoader.getByte(data, pos++);
           this.topAll = ResourceLoader.getByte(data, pos++);
           // readyFlag is read from offset 545; the three trailing bytes are not read.
           this.readyFlag = ResourceLoader.getByte(data, pos);
           return true;
       }
    }

   /**
    * Called only from the constructor. An empty prefix returns true without checking the file
    * system; otherwise it checks whether prefix + _iron.png exists.
    */
   private boolean checkIronFile(int index) {
       this.nameBuffer.setLength(0);
       appendPrefix(index, this.nameBuffer, false);
       if (this.nameBuffer.length() == 0) {
           return true;
       } else {
           this.nameBuffer.append("_iron.png");
           return ResourceLoader.fileExists(this.nameBuffer.toString());
       }
   }

    /**
     * Builds the same name as checkIronFile but looks for it with z9q in front. refreshIron
     * reaches this only when ironMissing[index] is false, because of its short-circuit.
     */
    private boolean checkIronPack(int index) {
        this.nameBuffer.setLength(0);
        appendPrefix(index, this.nameBuffer, false);
        this.nameBuffer.append("_iron.png");
        String name = this.nameBuffer.toString();
        String path;
        return ResourceLoader.fileExists(path = "z9q" + name);
    }

    /**
     * The name is the appendCode code followed by .crs. An index outside 0–5 would give just .crs.
     */
    private boolean checkCrsFile(int index) {
        this.nameBuffer.setLength(0);
        appendCode(index, this.nameBuffer, false);
        this.nameBuffer.append(".crs");
        return ResourceLoader.fileExists(this.nameBuffer.toString());
    }

    /**
     * Looks for the appendCode code followed by .png, with z9q in front.
     */
    private boolean checkPngPack(int index) {
        this.nameBuffer.setLength(0);
        appendCode(index, this.nameBuffer, false);
        this.nameBuffer.append(".png");
        String name = this.nameBuffer.toString();
        String path;
        return ResourceLoader.fileExists(path = "z9q" + name);
    }

   /**
    * Must run before updateTopAll, which scans ironFound. Because ironMissing[0] is true after the
    * constructor, ironFound[0] also ends up true.
    */
   public final void refreshIron() {
       for (int index = 0; index < 6; index++) {
          this.ironFound[index] = this.ironMissing[index] || this.checkIronPack(index);
       }

   }

   /**
    * When builtIn[index] is set, the short-circuit skips checkPngPack.
    */
   public final void refreshPng() {
      // Must run before updateTopSuit and countPngFound, which read pngFound.
      for (int index = 0; index < 6; index++) {
          this.pngFound[index] = this.builtIn[index] || this.checkPngPack(index);
      }

   }

   /**
    * Appends a two-letter code for indices 1–4, but only while ironMissing[index] is false.
    * Indices 0 and 5, and any index whose flag is set, add nothing. The .pak test checks the whole
    * buffer, so text already in it before the call also triggers the suffix.
    */
   public final void appendPrefix(int index, StringBuffer buffer, boolean suffix) {
       if (!this.ironMissing[index]) {
           switch (index) {
               case 1:
                   buffer.append("vs");
                   break;
               case 2:
                   buffer.append("jd");
                   break;
               case 3:
                   buffer.append("rg");
                   break;
               case 4:
                   buffer.append("as");
           }
       }

       if (suffix && buffer.length() > 0) {
           buffer.append(".pak");
       }
   }

   /**
    * Static, so its result depends only on index and the buffer. Indices 0–5 each have a
    * three-letter code, and any other index appends nothing. As in appendPrefix, .pak is added
    * whenever the buffer is non-empty, even if the content came from earlier appends.
    */
   public static void appendCode(int index, StringBuffer buffer, boolean suffix) {
      switch (index) {
         case 0:
            buffer.append("peb");
            break;
         case 1:
            buffer.append("bay");
            break;
         case 2:
            buffer.append("and");
            break;
         case 3:
            buffer.append("saw");
            break;
         case 4:
            buffer.append("pin");
            break;
         case 5:
            buffer.append("wen");
      }

      if (suffix && buffer.length() > 0) {
         buffer.append(".pak");
      }

   }

   /**
    * Returns a count between 0 and 6.
    */
   public final byte countPngFound() {
       byte count = 0;

       for (int index = 0; index < 6; index++) {
           if (this.pngFound[index]) {
               count++;
           }
       }

       return count;
   }

   /**
    * Bits are only ever added here, and several can be passed at once. For example, 5 sets bits 1
    * and 4.
    */
   public final void markAchievement(int flags) {
       this.flagBits |= flags;
   }

   /**
    * Reads the bit set chosen by selectedSlot, which must be 0–5. Each bit pairs with one index:
    * bit 4 with index 2 (returns 3), bit 2 with index 1 (returns 2) and bit 1 with index 0
    * (returns 1). For example, a flags value of 6 gives 2 for index 1, 3 for index 2 and 0 for
    * index 0.
    */
   public final int getBonusFor(int index) {
       if ((this.flags[this.selectedSlot] & 4) != 0 && index == 2) {
           return 3;
       } else {
           if ((this.flags[this.selectedSlot] & 2) != 0 && index == 1) {
               return 2;
           }

           if ((this.flags[this.selectedSlot] & 1) != 0 && index == 0) {
               return 1;
           }
       }

       return 0;
   }

    /**
     * Same 1-based lookup as getRoundCount, widened to int.
     */
    private int getCountAt(int round) {
        return this.playerCounts[this.cursorMode][round - 1];
    }

    /**
     * Sums all 18 columns of the cursorMode row as ints, so no byte wrap occurs. For example,
     * entries 4 and 5 plus sixteen entries of 3 give 57.
     */
    public final int computeScore() {
        int total = 0;
        for (int round = 0; round < 18; round++) {
            total += getCountAt(round + 1);
        }
        return total;
    }

   // Selects the first index whose png entry is available.
   public final void updateTopSuit() {
       // Expects at least one true entry in pngFound, so refreshPng must have run and found
       // something. With no true entry, index passes 5 and the array access throws.
       byte index = 0;

       while (!this.pngFound[index]) {
           index = (byte)(index + 1);
       }

       if (this.topSuit != index) {
           this.topSuit = index;
       }

   }

   // Selects the first index whose iron entry is available.
   public final void updateTopAll() {
       // Expects refreshIron to have run. Since ironFound[0] is then true, the scan stops at 0.
       byte index = 0;

       while (!this.ironFound[index]) {
           index = (byte)(index + 1);
       }

       if (this.topAll != index) {
           this.topAll = index;
       }

   }

   // The statistics code's names for the same arrays (set in the constructor).
   public short[] fairwayHits;
   public short[] putts;
   public short[] drives;
   public short[] flaggedDrives;
   public short[] flaggedSecond;
   public short[] flaggedTotals;
   public short[] flaggedFourth;
   public short[] penaltyStrokes;
   public int[] sumScores;
   public short[] accumulated;
   public short[] firstSeen;
   public short[] firstSeenAlt;
   public short[] bestScores;
   public short[] bestCounts;
   public short[] chipCount;
   public short[] chipsIn;
   public short[] sandSaves;
   public short[] holeOuts;
   /**
    * counters, clubEvents and clubMasks share the handCounts, tileFlags and flags arrays.
    */
   public short[][] counters;
   public byte[][][] clubEvents;
   public byte[] clubMasks;

   /**
    * Counters of the hole being played, kept by the game's statistics code; not saved in tw.dat.
    */
   public int clubStep;
   public int swingCount;
   public int birdies;
   public int pendingBonus;
   public int lostBalls;
   public int pars;
   public int birdieStreak;
   public int parStreak;
   public int streakTotal;
   public int eventFlags;
   /**
    * resetStats does not clear statusBits or outcome.
    */
   public int statusBits;
   public int outcome;
   /** Largest hole length the scorecard shows. */
   public short tileSize = 999;

   /**
    * Clears the counters of the hole being played.
    */
   public final void resetStats() {
       // Zeroes ten counters. statusBits and outcome keep their values, and nothing is saved.
       this.clubStep = 0;
       this.swingCount = 0;
       this.birdies = 0;
       this.pendingBonus = 0;
       this.lostBalls = 0;
       this.pars = 0;
       this.birdieStreak = 0;
       this.parStreak = 0;
       this.streakTotal = 0;
       this.eventFlags = 0;
   }

   /**
    * Clears the statistics of all three difficulties.
    */
   public final void resetStatistics() {
       // Also zeroes tileTotal. Nothing is written to tw.dat until saveState runs.
       this.clearPlayCounts();
   }

   /**
    * Clears the awards (handCounts) and the award bits.
    */
   public final void resetAwards() {
       // Zeroes handCounts in place, so the counters alias follows. Nothing is saved.
       this.clearHandCounts();
       this.flagBits = 0;
   }

   /**
    * Clears the course medals (tileFlags) and the per-course flags.
    */
   public final void resetRecords() {
       // Also zeroes the six flags bit sets, so getBonusFor returns 0 for every index.
       this.clearTileFlags();
   }

   /**
    * Clears the career position and the saved round.
    */
   public final void resetProgress() {
       // tutorialSeen is cleared before resetAll so that the save resetAll performs writes it as
       // zero.
       this.tutorialSeen = (byte) 0;
       this.resetAll();
   }
}
