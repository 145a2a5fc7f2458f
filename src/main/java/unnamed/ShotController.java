/*
 * Drives a golfer's swing: it tracks the club choice, the aim angle and a charge-and-release power
 * meter, and plays the matching swing animation. Input calls setHolding to start or stop charging,
 * updateFrame ticks the meter each frame, and updateSwing on release moves the state to the
 * foreswing. The sprite then calls back with frame numbers, where putShort launches, putts or taps
 * through game.aimState. It also calls back with end events, where putText advances or finishes
 * the state. Club data lives in fourteen selectors whose slots are ranked by reach in clubOrder,
 * and clubIndex is a position in that ranking.
 */
package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;

import javax.microedition.lcdui.Graphics;

public final class ShotController implements ValueSink, EventHandler
{
  /**
   * Current shot kind, one of the TYPE_ constants or 0 for none; it picks both the sprite set and
   * how putShort acts.
   */
  public byte shotType;
  public String currentKey = null;
  public boolean holding;
  public boolean finished;
  public boolean atPeak;
  public boolean randomPower;
  /**
   * Milliseconds of charge; computePower adds or subtracts the frame delta and keeps the value
   * between 0 and 2000.
   */
  public long holdTime;
  public int angle;
  /**
   * Meter value as a whole percentage, 0 to 100 once computePower has run; a non-zero value blocks
   * club and angle changes.
   */
  public int power;
  public final Point cursor = new Point();
  /**
   * One of IDLE to RELEASED; setState stores it only when a sprite is loaded, while onTap writes
   * it directly.
   */
  public byte state;
  /**
   * Fourteen selectors indexed by slot, created by initClubs; initClubStats fills them and needs
   * them to exist first.
   */
  public ValueSelector clubs[];
  /**
   * Position in clubOrder, not a club slot; currentClubSlot maps it to the slot.
   */
  public int clubIndex;
  // aim direction (x = sin, y = cos of angle)
  public final Point aim;
  // club slots ordered by reach, longest first
  public short clubOrder[] = new short[14];
  public SpriteSet spriteSet;
  public Animation sprite;
  /**
   * Extra time added to the next animation advance and cleared after each updateFrame.
   */
  public int pendingScore;
  public Collision game;

  private static final byte IDLE = 0;
  private static final byte FORESWING = 1;
  private static final byte SHOOTING = 2;
  private static final byte BACKSWING = 3;
  private static final byte RELEASED = 4;

  private static final byte TYPE_IRON_1 = 1;
  private static final byte TYPE_IRON_2 = 2;
  private static final byte TYPE_PUTT_1 = 3;
  private static final byte TYPE_TAP_1 = 4;
  private static final byte TYPE_SINK = 5;
  private static final byte TYPE_MISS = 6;

  public ShotController(Collision game)
  {
      new Vector3();
      this.aim = new Point();
      this.game = game;

      pendingScore = 0;
      clubIndex = 0;
      shotType = 0;
      currentKey = null;
      // Starts aiming at times4(90) and derives the aim vector from that angle, so aim and angle
      // agree from the start.
      angle = (short) FixedMath.times4(90);
      aim.y = FixedMath.cos(angle);
      aim.x = FixedMath.sin(angle);
      randomPower = false;
  }

  /**
   * Creates the fourteen selectors on first use only and resets clubOrder to slot order so the
   * ranking starts fresh. It then loads stats for terrain 1, which takes the default table.
   */
  public final int initClubs()
  {
      if (clubs == null)
      {
          clubs = new ValueSelector[14];
          for (int j = 0; j < 14; j++)
          {
              clubs[j] = new ValueSelector();
          }
      }
      for (short s = 0; s < 14; s++)
      {
          clubOrder[s] = s;
      }
      initClubStats((byte) 1);
      return 100;
  }

  // animation frame callback: the ball is struck on a fixed frame of the swing
  public final void putShort(short frame)
  {
      // A positive tilt from the game overrides the meter power before the launch uses it.
      if (game.aimTilt > 0)
      {
          power = game.aimTilt;
      }
      ValueSelector club = currentClub();
      // Frames are ignored unless the swing is in the foreswing, so idle or replayed animations
      // never strike the ball.
      if (state != FORESWING)
      {
          return;
      }
      switch (shotType)
      {
          case TYPE_IRON_1:
              // Irons strike on frame 8 with the club, the aim, the club's spare2 range and the
              // power.
              if (frame == 8)
              {
                  game.aimState.launch(club, aim, currentClubRange(), power);
                  if (power >= 100)
                  {
                      game.resultScreen.play((byte) 9);
                  }
                  else
                  {
                      game.resultScreen.play((byte) 9);
                  }
              }
              break;
          case TYPE_IRON_2:
              if (frame == 8)
              {
                  switch (currentClubSlot())
                  {
                      case 3:
                      case 4:
                      case 5:
                      case 6:
                      case 7:
                      case 8:
                          game.resultScreen.play((byte) 9);
                          break;
                      case 9:
                      case 10:
                      case 11:
                      case 12:
                          game.resultScreen.play((byte) 9);
                          break;
                  }
                  game.aimState.launch(club, aim, currentClubRange(), power);
              }
              break;
          case TYPE_PUTT_1:
              if (frame == 4)
              {
                  // Putts strike on frame 4 with 20 added to the power, so a zero-power putt still
                  // passes 20.
                  game.aimState.putt(power + 20, game.targetVector, false);
                  game.resultScreen.play((byte) 3);
              }
              break;
          case TYPE_TAP_1:
              if (frame == 4)
              {
                  game.aimState.tap();
                  game.resultScreen.play((byte) 3);
              }
              break;
      }
  }

  // animation end callback
  public final void putText(String name)
  {
      switch (state)
      {
          case IDLE:
              // When the sink animation ends, game.animFrame is handed to nextState. When the miss
              // animation ends, state 10 or 4 is chosen and the game stops animating. Either way
              // shotType is then cleared; other shot types are left as they are.
              if (shotType == TYPE_SINK && game.aimActive)
              {
                  game.nextState = game.animFrame;
                  game.animFrame = 0;
                  game.aimActive = false;
              }
              else
              {
                  if (shotType != TYPE_MISS)
                  {
                      break;
                  }
                  if (game.lieType != 1 && game.clubIndex2 < 256 && game.player.profile.difficulty == 1 && !game.aimActive)
                  {
                      game.nextState = 10;
                  }
                  else
                  {
                      game.nextState = 4;
                  }
                  game.isAnimating = false;
              }
              shotType = 0;
              break;
          case FORESWING:
              // When the foreswing ends, the sprite moves to the held pose and the charge restarts
              // from 0.
              setState(SHOOTING);
              holdTime = 0;
              return;
          case BACKSWING:
              return;
          default:
              break;
      }
  }

  public final void initClubStats(byte terrain)
  {
      // Terrain 4 and terrains 5, 6 and 10 each get their own reach pairs for slots 0 to 9, and
      // any other terrain gets the default pairs. Slots 10 to 13 get the same values on every
      // terrain.
      switch(terrain)
      {
      case 4:
          clubs[0].highB = 1073;
          clubs[0].lowB = 763;
          clubs[0].highA = 2816;
          clubs[0].lowA = 2048;
          clubs[1].highB = 1211;
          clubs[1].lowB = 852;
          clubs[1].highA = 2925;
          clubs[1].lowA = 2106;
          clubs[2].highB = 959;
          clubs[2].lowB = 788;
          clubs[2].highA = 2764;
          clubs[2].lowA = 2106;
          clubs[3].highB = 1294;
          clubs[3].lowB = 958;
          clubs[3].highA = 2926;
          clubs[3].lowA = 2195;
          clubs[4].highB = 1164;
          clubs[4].lowB = 826;
          clubs[4].highA = 2780;
          clubs[4].lowA = 2048;
          clubs[5].highB = 1294;
          clubs[5].lowB = 916;
          clubs[5].highA = 2633;
          clubs[5].lowA = 1902;
          clubs[6].highB = 1608;
          clubs[6].lowB = 708;
          clubs[6].highA = 2487;
          clubs[6].lowA = 1756;
          clubs[7].highB = 1030;
          clubs[7].lowB = 580;
          clubs[7].highA = 2341;
          clubs[7].lowA = 1463;
          clubs[8].highB = 988;
          clubs[8].lowB = 516;
          clubs[8].highA = 2195;
          clubs[8].lowA = 1317;
          clubs[9].highB = 926;
          clubs[9].lowB = 350;
          clubs[9].highA = 2048;
          clubs[9].lowA = 1024;
          break;
      case 5:
      case 6:
      case 10:
          clubs[0].highB = 76;
          clubs[0].lowB = 54;
          clubs[0].highA = 201;
          clubs[0].lowA = 146;
          clubs[1].highB = 75;
          clubs[1].lowB = 53;
          clubs[1].highA = 182;
          clubs[1].lowA = 131;
          clubs[2].highB = 53;
          clubs[2].lowB = 43;
          clubs[2].highA = 153;
          clubs[2].lowA = 117;
          clubs[3].highB = 431;
          clubs[3].lowB = 59;
          clubs[3].highA = 975;
          clubs[3].lowA = 137;
          clubs[4].highB = 388;
          clubs[4].lowB = 51;
          clubs[4].highA = 926;
          clubs[4].lowA = 128;
          clubs[5].highB = 431;
          clubs[5].lowB = 57;
          clubs[5].highA = 877;
          clubs[5].lowA = 118;
          clubs[6].highB = 536;
          clubs[6].lowB = 44;
          clubs[6].highA = 829;
          clubs[6].lowA = 109;
          clubs[7].highB = 343;
          clubs[7].lowB = 36;
          clubs[7].highA = 780;
          clubs[7].lowA = 91;
          clubs[8].highB = 329;
          clubs[8].lowB = 32;
          clubs[8].highA = 731;
          clubs[8].lowA = 82;
          clubs[9].highB = 308;
          clubs[9].lowB = 21;
          clubs[9].highA = 682;
          clubs[9].lowA = 64;
          break;
      default:
          clubs[0].highB = 1534;
          clubs[0].lowB = 1090;
          clubs[0].highA = 4024;
          clubs[0].lowA = 2926;
          clubs[1].highB = 1514;
          clubs[1].lowB = 1066;
          clubs[1].highA = 3657;
          clubs[1].lowA = 2633;
          clubs[2].highB = 1066;
          clubs[2].lowB = 876;
          clubs[2].highA = 3072;
          clubs[2].lowA = 2341;
          clubs[3].highB = 1294;
          clubs[3].lowB = 958;
          clubs[3].highA = 2926;
          clubs[3].lowA = 2195;
          clubs[4].highB = 1164;
          clubs[4].lowB = 826;
          clubs[4].highA = 2780;
          clubs[4].lowA = 2048;
          clubs[5].highB = 1294;
          clubs[5].lowB = 916;
          clubs[5].highA = 2633;
          clubs[5].lowA = 1902;
          clubs[6].highB = 1608;
          clubs[6].lowB = 708;
          clubs[6].highA = 2487;
          clubs[6].lowA = 1756;
          clubs[7].highB = 1030;
          clubs[7].lowB = 580;
          clubs[7].highA = 2341;
          clubs[7].lowA = 1463;
          clubs[8].highB = 988;
          clubs[8].lowB = 516;
          clubs[8].highA = 2195;
          clubs[8].lowA = 1317;
          clubs[9].highB = 926;
          clubs[9].lowB = 350;
          clubs[9].highA = 2048;
          clubs[9].lowA = 1024;
          break;
      }
      // spare2 rises by 4 per slot, from times4(20) for slot 0 to times4(68) for slot 12, and slot
      // 13 gets times4(5). currentClubRange reads it as the range passed to launch and to
      // trajectory updates.
      clubs[0].spare2 = FixedMath.times4(20);
      clubs[0].spare1 = 84;
      clubs[1].spare2 = FixedMath.times4(24);
      clubs[1].spare1 = 85;
      clubs[2].spare2 = FixedMath.times4(28);
      clubs[2].spare1 = 86;
      clubs[3].spare2 = FixedMath.times4(32);
      clubs[3].spare1 = 87;
      clubs[4].spare2 = FixedMath.times4(36);
      clubs[4].spare1 = 88;
      clubs[5].spare2 = FixedMath.times4(40);
      clubs[5].spare1 = 89;
      clubs[6].spare2 = FixedMath.times4(44);
      clubs[6].spare1 = 90;
      clubs[7].spare2 = FixedMath.times4(48);
      clubs[7].spare1 = 91;
      clubs[8].spare2 = FixedMath.times4(52);
      clubs[8].spare1 = 92;
      clubs[9].spare2 = FixedMath.times4(56);
      clubs[9].spare1 = 93;
      clubs[10].spare2 = FixedMath.times4(60);
      clubs[10].highB = 850;
      clubs[10].lowB = 172;
      clubs[10].highA = 1902;
      clubs[10].lowA = 732;
      clubs[10].spare1 = 94;
      clubs[11].spare2 = FixedMath.times4(64);
      clubs[11].highB = 1452;
      clubs[11].lowB = 318;
      clubs[11].highA = 1682;
      clubs[11].lowA = 439;
      clubs[11].spare1 = 95;
      clubs[12].spare2 = FixedMath.times4(68);
      clubs[12].highB = 356;
      clubs[12].lowB = -224;
      clubs[12].highA = 1463;
      clubs[12].lowA = 219;
      clubs[12].spare1 = 96;
      clubs[13].spare2 = FixedMath.times4(5);
      clubs[13].highB = 0;
      clubs[13].lowB = 0;
      clubs[13].highA = 0;
      clubs[13].lowA = 0;
      clubs[13].spare1 = 97;

      // order clubs by reach, longest first
      int base = Collision.squaredDistance(game.aimState.restPos, game.aimPoint2);
      for (int j = 0; j < 14; j++)
      {
          for (int k = j + 1; k < 14; k++)
          {
              // Exchange sort over clubOrder only: slot data never moves, so the slot numbers used
              // by selectClub and putShort keep their meaning while their positions change.
              if (clubs[clubOrder[j]].selectA(base) < clubs[clubOrder[k]].selectA(base))
              {
                  short u = clubOrder[j];
                  clubOrder[j] = clubOrder[k];
                  clubOrder[k] = u;
              }
          }
      }
  }

  // picks the shortest club that covers the distance; returns the power percentage
  public final int calcAccuracy(int distance, byte terrain)
  {
    int cur = 0;
    int start = 12;
    // Terrain 3 jumps straight to position 13 and returns 0. Terrains 5, 6 and 10 start the search
    // at position 2 instead of 12, so only the three top-ranked positions are tried.
    switch (terrain)
    {
        case 3:
            selectClub(13);
            return 0;
        case 5:
        case 6:
        case 10:
            start -= 10;
            break;
    }

    for(int i = start; i >= 0; i--)
    {
      // The percentage is the whole part of the fixed-point square root, times 100, over the
      // club's reach. For example, a root of 150 against a reach of 200 gives 75, which is under
      // 100, so that position is taken.
      if((cur = FixedMath.toWhole(FixedMath.sqrtFixed256(distance))*100 / clubs[clubOrder[i]].selectA(distance)) < 100)
      {
          selectClub(i);
          return cur;
      }
    }
    // Reached only when every tried club falls short: cur then holds the value for position 0, so
    // the top-ranked club is chosen and the result is capped at 100.
    if(100 <= cur)
    {
        selectClub(0);
        cur = 100;
    }
    return cur;
  }

  private void computePower(Mobile s)
  {
      // maxPower is the hold time, in ms, that counts as 100 percent. A putt
      // uses 1000. Other shots use 500 unless the difficulty is 0, 1 or 2.
      int maxPower = 500;
      if (shotType == TYPE_PUTT_1)
      {
            maxPower = 1000;
      }
      else if(s.profile.difficulty == 0)
      {
          maxPower = 1700;
      }
      else if(s.profile.difficulty == 1)
      {
          maxPower = 1790;
      }
      else if(s.profile.difficulty == 2)
      {
          maxPower = 1850;
      }
      if(holding)
      {
        // charge up to the peak, then back down
        if(atPeak)
            holdTime -= GameScreen.frameDelta;
        else
            holdTime += GameScreen.frameDelta;

        // Clamping at 2000 ms is what flips the meter into draining while the button is still
        // held.
        if(holdTime>2000)
        {
            holdTime = 2000;
            atPeak = true;
        }
      }
      else
      {
        // Released: the charge drains by the frame time and stops at 0.
        holdTime -= GameScreen.frameDelta;
        if(holdTime<0) holdTime = 0;
      }
      // power as a percentage of the hold time over the maximum
      power = (int) (holdTime<<8);
      power = Collision.divideScaled(power, maxPower<<8, 8) * 100;
      power = (power)>>8;

      // Reaching 100 also sets atPeak, so a full meter starts draining on the next tick even when
      // holdTime is below 2000 ms. A meter that drains to 0 after a peak cancels the shot through
      // clearShot.
      if (power > 100)
      {
          power = 100;
          atPeak = true;
      }
      else if(power <=0)
      {
          power = 0;
          if(atPeak)
          {
            clearShot();
            return;
          }
      }
      randomPower = false;

      if (null == sprite)
          return;

          // Putts round the meter frame down to 25-point steps, and irons round to the nearest 20
          // points, with 90 and above showing 100. atPeak shows the full frame in both cases. For
          // example, an iron at power 45 loads the 40 frame.
          switch (shotType)
          {
              case 0x03:
                    if (atPeak)
                    {
                        sprite.load("100");
                        break;
                    }
                    if (power < 25)
                    {
                        sprite.load("0");
                    }
                    else if (power < 50)
                    {
                        sprite.load("25");
                    }
                    else if (power < 75)
                    {
                        sprite.load("50");
                    }
                    else if (power < 100)
                    {
                        sprite.load("75");
                    }
                    else
                    {
                        sprite.load("100");
                    }
                    break;
                case 0x02:
                case 0x01:
                    if (atPeak)
                    {
                        sprite.load("100");
                        break;
                    }
                    if (power < 10)
                    {
                        sprite.load("0");
                    }
                    else if (power < 30)
                    {
                        sprite.load("20");
                    }
                    else if (power < 50)
                    {
                        sprite.load("40");
                    }
                    else if (power < 70)
                    {
                        sprite.load("60");
                    }
                    else if (power < 90)
                    {
                        sprite.load("80");
                    }
                    else
                    {
                        sprite.load("100");
                    }
                    break;
          }
  }

  private void tickPower(Mobile s)
  {
      computePower(s);
  }

  public final void resetState()
  {
    setState(IDLE);
    if (null != sprite)
    {
        sprite.load("0");
    }
  }

  public final void applyShot(boolean update)
  {
      // Passing true skips the trajectory refresh; false recomputes it from the current club, aim,
      // range and game.clampedLevel.
      if (update)
      {
          return;
      }
      game.aimState.updateTrajectory(clubs[currentClubSlot()], aim, currentClubRange(), game.clampedLevel);
  }

  public final void setAngle(int newAngle, boolean update)
  {
      angle = newAngle;
      aim.y = FixedMath.cos(angle);
      aim.x = FixedMath.sin(angle);
      applyShot(update);
  }

  public final int currentClubSlot()
  {
    return clubOrder[clubIndex];
  }

  public final ValueSelector currentClub()
  {
      return clubs[currentClubSlot()];
  }

  private int currentClubRange()
  {
	  return clubs[currentClubSlot()].spare2;
  }

  private void selectClub(int j)
  {
    game.setClub((byte) 0);
    clubIndex = j;
    // The shot type follows the slot ranked at position j. Slots 0 to 2 use TYPE_IRON_1 and slots
    // 3 to 12 use TYPE_IRON_2. Slot 13 is a putt only at aim level 3; otherwise position 12 is
    // selected instead.
    switch(currentClubSlot())
    {
    case 0:
    case 1:
    case 2:
        setShotType(TYPE_IRON_1);
        break;
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
    case 12:
        setShotType(TYPE_IRON_2);
        break;
    case 13:
        // the last slot is only usable in putting mode
        if (3 == game.aimState.level)
            setShotType(TYPE_PUTT_1);
        else
        {
            selectClub(12);
        }
        break;
    }
  }

  // called when the swing button is released
  public final void updateSwing(boolean update)
  {
      // Only BACKSWING and SHOOTING with a positive meter reach the first branch. RELEASED,
      // FORESWING or IDLE with positive power do nothing, and a meter at 0 or below returns to
      // IDLE.
      if(state != RELEASED && state != FORESWING && state!=IDLE && power>0)
      {
        if(update)
        {
            // A random-power shot over 70 is replaced by nextSeed % 39 + 31, which lies between 31
            // and 69 when the seed value is non-negative.
            if(randomPower && power > 70)
            {
                power = FixedMath.nextSeed(game.random) % 39 + 31;
                randomPower = false;
            }
            // At aim level 1, a swing of 30 or less is cancelled: the charge is dropped, a dialog
            // is shown and pauseFlag is set instead of swinging.
            if(power <= 30 && game.aimState.level == 1)
            {
                holdTime = 0;
                setHolding(false);
                game.player.dialog.setup(5, 329, 19, 0);
                game.player.dialog.dismiss();
                game.setSoftKeysEnabled(true);
                game.setMenuState(0);
                game.pauseFlag = 1;
                game.showRegion(game.currentState);
                game.player.canvas.show(game.player.dialog, 2);
                return;
            }
            setState(FORESWING);
        }
      }
      else if(power<=0)
      {
          setState(IDLE);
      }
  }

   public final void updateFrame(Mobile s)
  {
        // The meter moves only while charging or draining; once it drains to 0 the state returns
        // to IDLE.
        if(state == BACKSWING || state == RELEASED)
        {
            tickPower(s);
            if(power == 0)
            {
                setState(IDLE);
            }
         }
        if (null != sprite)
        {
            // pendingScore is consumed here once, so the added time is not applied on later
            // frames.
            sprite.advance(pendingScore + GameScreen.frameDelta);
        }
        pendingScore = 0;
  }

  public final void drawSprite(Graphics g)
  {
      if (null != sprite)
      {
            sprite.draw(g, cursor.x, cursor.y);
        }
  }

  private void setState(byte newState)
  {
    // Without a sprite the call returns before storing the state, so state stays put until a
    // sprite set is loaded. BACKSWING and RELEASED change no animation.
    if (null == sprite)
    {
        return;
    }
    switch (newState)
    {
        case IDLE:
            sprite.load("0");
            break;
        case FORESWING:
            sprite.load("fore");
            break;
        case SHOOTING:
            sprite.load("fore_hold");
            break;
    }
    state = newState;
    if (pendingScore < 0)
    {
        pendingScore = 0;
    }
  }

  public final void setHolding(boolean held)
  {
    // Holding is ignored during the foreswing, so the strike cannot be interrupted. Otherwise each
    // call clears atPeak and finished and starts charging or draining.
    if (FORESWING == state)
    {
        return;
    }

    holding = held;
    atPeak = false;
    finished = false;
    setState(holding ? BACKSWING : RELEASED);
  }

  // reset power and hold time and mark the shot finished
  public final void clearShot()
  {
    power = 0;
    // setHolding clears finished, so finished must be set after it; setState(IDLE) then overrides
    // the BACKSWING that setHolding chose.
    setHolding(true);
    setState(IDLE);
    holdTime = 0;
    finished = true;
  }

  public final void copyAim(Point posn)
  {
    if(null == spriteSet)
        return;

    cursor.x = posn.x;
    // Also publishes the y coordinate through the static Collision.cursorY.
    Collision.cursorY = cursor.y = posn.y;
  }

public final void release()
  {
    // Clearing currentKey makes the next setShotType reload the sprites instead of matching the
    // old key.
    currentKey = null;
    sprite = null;
    if (null != spriteSet)
      {
          spriteSet.dispose();
          spriteSet = null;
    }
  }  
  
  public final void clearLabel()
  {
      if (null != sprite)
      {
          sprite.load("0");
  }
  }

public final void setAimPoint(Point point) {
        aim.set(point);
        // The angle is recomputed from the new vector with atan2, so angle and aim stay in step.
        angle = FixedMath.atan2(aim.x, aim.y);
        applyShot(false);
}

public final void onTap() {
        setShotType(TYPE_TAP_1);
        // Written directly rather than through setState, so the foreswing is entered even without
        // a sprite; putShort then taps on frame 4.
        state = FORESWING;
        if (null != sprite)
        {
            sprite.load("tap");
        }
}

// checks the current club and its neighbours against the distance; returns the power percentage
public final int predictPower(int hit, int elev)
{
    // reach of the current club
    int elTemp = currentClub().selectA(elev);
    int retVal;
    // Here the root is multiplied by 100 before toWhole, unlike in calcAccuracy. A value over 100
    // steps one position up the ranking unless already at position 0. moveClub does nothing while
    // power is non-zero, and then the same club is measured again.
    if ((retVal = FixedMath.toWhole(FixedMath.sqrtFixed256(hit) * 100) / elTemp) > 100 && clubIndex > 0)
    {
        // too far for this club: take the previous one
        moveClub(-1);
        elTemp = currentClub().selectA(elev);
        return FixedMath.toWhole(FixedMath.sqrtFixed256(hit) * 100) / elTemp;
    }
    // Otherwise the next lower-ranked position is tried, up to position 12, and taken if it still
    // covers the distance. For example, 80 at position 4 and 95 at position 5 selects position 5
    // and returns 95.
    int testIndex = clubIndex + 1;
    if(testIndex > 12)
        return retVal;
    elTemp = clubs[clubOrder[testIndex]].selectA(elev);
    int c = FixedMath.toWhole(FixedMath.sqrtFixed256(hit) * 100) / elTemp;
    if(c<=100)
    {
        selectClub(testIndex);
        return c;
    }
    return retVal;
}

public final void moveClub(int i)
{
    // already swinging; don't change club
    if(power!=0) return;
    // wrap around the selectable clubs
    int next;
    if(i>0)
    {
        // Positions wrap within 0 to 12, so position 13 is never reached here. For example,
        // clubIndex 12 with i = 1 becomes 0, and clubIndex 0 with i = -1 becomes 12.
        if(clubIndex+i>=13) next = 0;
        else next=(byte) (clubIndex+i);
    }
    else
    {
        if(clubIndex+i<0) next=12;
        else next=(byte) (clubIndex+i);
    }
    selectClub(next);
    applyShot(false);
}

/**
   Rotates the aim by the given step and updates the aim vector
 */
public final void adjustAngle(int i, boolean update)
{
    // already swinging; don't change angle
    if(power!=0) return;
    angle+=i;
    aim.y=FixedMath.cos(angle);
    aim.x=FixedMath.sin(angle);
    applyShot(update);
}

public final void setShotType(byte type)
{
        shotType = type;
        byte[] pal = null;
        // The asset path is the profile's prefix, a slash and the sprite name, but only the name
        // is kept as the key.
        StringBuffer buf = new StringBuffer();
        String keySlot0 = spriteName(game.player.profile.stageT, type);
        game.player.profile.appendPrefix(game.player.profile.stageT, buf, false);
	buf.append('/').append(keySlot0);
            String newKey = keySlot0;
	// A matching key keeps the loaded sprites; shotType has already been updated, so only the
	// reload is skipped.
	if (newKey.equals(currentKey))
	{
	    return;
	}

	currentKey = newKey;
        // Any old set is disposed before loading, so at most one sprite set is held.
        if (null != spriteSet)
        {
            if (null != sprite)
            {
                sprite = null;
            }
            spriteSet.dispose();
            spriteSet = null;
        }
        // the custom character needs its own palette
        if (game.player.profile.stageT == 5)
        {
            pal = loadPalette(game.player.profile.stageV, game.player.profile.stageW, game.player.profile.stageX, game.player.profile.stageY);
        }
	// The set is built from the path and the palette, which is null except when stageT is 5.
	if (null == spriteSet)
        {
            spriteSet = new SpriteSet(buf.toString(), pal, (byte) 1);
	}
	if (null == sprite)
	{
            // The new animation starts on "0" and registers this object as its listener, so
            // putShort and putText receive its events; state and charge are then reset.
            sprite = spriteSet.getAnimation("0");
            if (null != sprite)
            {
                sprite.addListener(this);
                sprite.reset();
                resetState();
                holdTime = 0;
            }
	}
}

  private static String spriteName(int type, int style)
  {
    String s = null;
    // Maps a character type from 0 to 5 and a style to a name. Styles 1 and 2 share the iron set,
    // 3 and 4 share the putt set, and 5 and 6 each have their own. Unknown types or styles return
    // null.
    switch(type)
    {
    case 0:
      switch(style)
      {
      case 0x01:
      case 0x02:
        s = "tw_iron";
        break;
      case 0x03:
      case 0x04:
        s = "tw_putt";
        break;
      case 0x05:
        return "tw_sink";
      case 0x06:
        return "tw_miss";
      }
      break;
    case 1:
      switch(style)
      {
      case 0x01:
      case 0x02:
        s = "vs_iron";
        break;
      case 0x03:
      case 0x04:
        s = "vs_putt";
        break;
      case 0x05:
        return "vs_sink";
      case 0x06:
        return "vs_miss";
      }
      break;
    case 2:
      switch(style)
      {
      case 0x01:
      case 0x02:
        s = "jd_iron";
        break;
      case 0x03:
      case 0x04:
        s = "jd_putt";
        break;
      case 0x05:
        return "jd_sink";
      case 0x06:
        return "jd_miss";
      }
      break;
    case 3:
      switch(style)
      {
      case 0x01:
      case 0x02:
        s = "rg_iron";
        break;
      case 0x03:
      case 0x04:
        s = "rg_putt";
        break;
      case 0x05:
        return "rg_sink";
      case 0x06:
        return "rg_miss";
      }
      break;
    case 4:
      switch(style)
      {
      case 0x01:
      case 0x02:
        s = "as_iron";
        break;
      case 0x03:
      case 0x04:
        s = "as_putt";
        break;
      case 0x05:
        return "as_sink";
      case 0x06:
        return "as_miss";
      }
      break;
    // custom character: male or female sprites
    case 5:
      // Chooses between the two sprite families by the global instance's profile stageV, not by a
      // parameter.
      if (0 == Mobile.getInstance().profile.stageV)
      {
          switch (style)
          {
              case 0x01:
              case 0x02:
                  s = "m_iron";
                  break;
              case 0x03:
              case 0x04:
                  s = "m_putt";
                  break;
              case 0x05:
                  return "m_sink";
              case 0x06:
                  return "m_miss";
          }
          break;
      }
      switch(style)
      {
      case 0x01:
      case 0x02:
        s = "f_iron";
        break;
      case 0x03:
      case 0x04:
        s = "f_putt";
        break;
      case 0x05:
        return "f_sink";
      case 0x06:
        return "f_miss";
      }
      break;
    }

    return s;
  }

public static byte[] loadPalette(byte set, byte first, byte second, byte third)
{
    try
    {
        // Builds a 768-byte palette from four palettes stored in /pal.bin, in groups of 13
        // starting at set * 13. The base palette is at that index, and the others are at second,
        // third + 6 and first + 9, counted from the next index.
        byte result[] = new byte[768];
        byte spritePal[] = ResourceLoader.loadBytes("/pal.bin");
        int offset = set * 12 + set;
        byte basePal[] = Sprite.extractPalette(spritePal, offset++);
        byte pal1[] = Sprite.extractPalette(spritePal, second + offset);
        byte pal2[] = Sprite.extractPalette(spritePal, third + 6 + offset);
        byte pal3[] = Sprite.extractPalette(spritePal, first + 3 + 6 + offset);
        // Each source contributes a different 96-byte band at the same offset: pal1 the first
        // band, pal2 the second, pal3 the third and the base palette the fourth.
        System.arraycopy(pal1, 0, result, 0, 96);
        System.arraycopy(pal2, 96, result, 96, 96);
        System.arraycopy(pal3, 192, result, 192, 96);
        System.arraycopy(basePal, 288, result, 288, 96);
        return result;
    } catch (Exception ex)
    {
          // Any failure while loading or extracting yields null, which setShotType then passes on
          // as the palette.
          return null;
      }
}

}
