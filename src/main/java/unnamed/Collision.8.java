package unnamed;

import TigerWoodsPGATOUR07.EASports.Mobile;

import javax.microedition.lcdui.Graphics;

public final class Collision implements ValueSink, Drawable2 {

  public static final int ANGLE_MIN = FixedMath.times4(-10);
  public static final int ANGLE_MAX = FixedMath.times4(10);
  public static final int FINE_STEP = FixedMath.toFixed(-4);
  public static final int COARSE_STEP = FixedMath.toFixed(-4);
  public static final int BANNER_Y = FixedMath.times4(25);
  public static final int CURVE_ANGLE = FixedMath.times4(18);
  public byte aimDirection;
  public boolean active = true;
  public boolean ballHit;
  public boolean ballHit2;
  public boolean isAnimating;
  public int shotCount;
  public int currentPar;
  public int clubFrameOffset;
  public int clubFrameIndex;
  public StringBuffer logBuffer = new StringBuffer(64);
  public short[] clubIds = new short[32];
  public Mobile player;
  public ShotController camera;
  public Ball aimState;
  public final Vector3 lastPos = new Vector3();
  public final Point aimAngles = new Point();
  public final Vector3 targetVector = new Vector3();
  public int clampedLevel;
  public int aimAngle2;
  public int clubIndex2;
  public LcgSeed random = new LcgSeed();
  public byte[] clubDistances = new byte[18];
  private TextFont font;
  private TextFont courseSettings;
  private Sprite ballLieImage;
  private Sprite ballBigImage;
  private Sprite clubIconSprite;
  private Sprite barSprite;
  private Sprite barEnd;
  public Sprite dotSpriteA;
  public Sprite dotSpriteB;
  private StringBuffer distanceText2 = new StringBuffer(26);
  private StringBuffer clubText = new StringBuffer(26);
  public int hudCounter;
  private int bounceCount;
  private int startAngle;
  public byte currentState;
  public byte lieType;
  public final Vector3 aimPoint2 = new Vector3();
  private byte ballPhase;
  private String animationName;
  public int lieX;
  public int maxLabelWidth;
  private Point2[] dotPoints = new Point2[10];
  private final Vector3 aimVector = new Vector3();
  public int ballTimer;
  private Sprite backgroundSprite;
  private int clipTop;
  private Sprite disabledPowerBar;
  private Sprite activePowerBar;
  private Sprite indicatorSprite;
  private int bannerFrameWidth;
  public Widget clubSlider = new Widget(2000, 0, 0, 240, 0);

  /**
   * Sets the source x of the lie icon, in 27-pixel frames that match the 27-pixel width drawn in
   * drawStatusIcons. Unlisted surface types fall back to the first frame. The source y
   * (currentPar) is always reset to 0.
   */
  private void setClubFrame(byte clubFrame) {
    int offset = 0;
    switch (clubFrame) {
      case 1:
      default:
        offset = 0;
        break;
      case 2:
        offset = 27;
        break;
      case 3:
        offset = 54;
        break;
      case 4:
      case 7:
        offset = 108;
        break;
      case 5:
      case 6:
      case 10:
        offset = 81;
        break;
    }
    shotCount = offset;
    currentPar = 0;
  }

  /**
   * Club slots map to 28-pixel columns. Slots 0 to 2 and any unlisted slot use column 0, slots 3
   * to 12 use 28, and slot 13 uses 56.
   */
  private void setShotFrame(int shotType) {
    int offset = 0;
    switch (shotType) {
      case 0:
      case 1:
      case 2:
      default:
        offset = 0;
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
        offset = 28;
        break;
      case 13:
        offset = 56;
        break;
    }
    clubFrameOffset = offset;
    clubFrameIndex = 0;
  }

  private void drawBackground(Graphics graphics) {
    graphics.setClip(0, 0, 240, 400);
    graphics.setColor(102, 102, 102);
    // The upper half of the background height is filled light grey and the lower half darker.
    graphics.fillRect(0, 0, 240, backgroundSprite.height >> 1);
    graphics.setColor(52, 52, 52);
    graphics.fillRect(0, backgroundSprite.height >> 1, 240,
        backgroundSprite.height >> 1);
  }

  /**
   * Both buffers are uppercased in place before drawing. The club text starts 4 pixels after the
   * measured distance text.
   */
  private void drawHeaderText(Graphics graphics) {
    String distance = distanceText2.toString();
    distanceText2.setLength(0);
    distanceText2.append(distance.toUpperCase());
    String club = clubText.toString();
    clubText.setLength(0);
    clubText.append(club.toUpperCase());
    courseSettings.drawText(graphics, distanceText2, 2, 355, 2560);
    courseSettings.drawText(graphics, clubText,
        4 + courseSettings.textWidth(distanceText2), 355, 2560);
    drawStatusIcons(graphics);
  }

  private void drawStatusIcons(Graphics graphics) {
    // Ball frames are 18 pixels wide, so the frame number selects source x = 18 * frame.
    int bounces = player.gameState.ballFrame(player.gameState.ballType);
    ballBigImage.drawInRegion(graphics, 216, 369, 18, ballBigImage.height,
        18 * bounces, 0);
    setClubFrame(aimState.surfaceType);
    int shots = shotCount;
    int par = currentPar;
    ballLieImage.drawInRegion(graphics, 211, 369, 27, ballLieImage.height, shots,
        par);
  }

  private void drawShotInfo(Graphics graphics, boolean aiming) {
    int color = graphics.getColor();
    drawBackground(graphics);
    // While the club slider is shown, the first phase is always displayed.
    if (clubSlider.visible) {
      ballPhase = 0;
    }
    switch (ballPhase) {
      case 0:
        // Lie types 1 and 5 show the course name and the course position as "index/total". Other
        // lie types show text 126 with the status value.
        switch (lieType) {
          case 1:
          case 5:
            distanceText2.setLength(0);
            clubText.setLength(0);
            int courseNameId =
                player.courses.entries[player.gameState.courseIndex].nameTextId;
            distanceText2.append(player.texts.get(courseNameId));
            int index = player.courses.position(player.gameState.tourIndex,
                player.gameState.eventIndex, player.gameState.courseIndex);
            int total = player.courses.size(player.gameState.courseIndex);
            clubText.append((int) index).append('/').append((int) total);
            break;

          case 2:
          case 3:
          case 4:
          default:
            distanceText2.setLength(0);
            clubText.setLength(0);
            distanceText2.append(player.texts.get(126));
            clubText.append(player.gameState.statusValue);
            break;
        }
        break;

      case 1:
        distanceText2.setLength(0);
        clubText.setLength(0);
        distanceText2.append(player.texts.get(117)).append(" ")
            .append(player.gameState.currentHole());
        clubText.append(player.texts.get(116)).append(" ")
            .append(clubDistances[player.gameState.currentHole() - 1]);
        break;
    }
    StringBuffer labelA = new StringBuffer(26);
    StringBuffer labelB = new StringBuffer(26);
    StringBuffer labelC = new StringBuffer(26);
    // The templates use "00" and "0" placeholders so the column width comes from the widest
    // expected label rather than the current value. This keeps the layout from shifting as numbers
    // change.
    labelA.append(player.texts.get(117)).append(" 00");
    labelB.append(player.texts.get(116)).append(" 0");
    labelC.append(player.texts.get(126)).append(" ");
    int maxWidth = Math.max(font.textWidth(labelA), font.textWidth(labelB));
    int labelWidth = Math.max(font.textWidth(labelC), maxWidth);
    backgroundSprite.drawAnchored(graphics, labelWidth, 0, 20);
    int secondX = (labelWidth << 1) + (backgroundSprite.width >> 1);
    backgroundSprite.drawAnchored(graphics, secondX, 0, 20);
    backgroundSprite.drawAnchored(graphics,
        secondX + backgroundSprite.width + (backgroundSprite.width / 2), 0, 20);
    courseSettings.drawText(
        graphics, distanceText2, labelWidth >> 1, backgroundSprite.height / 2,
        4608);
    courseSettings.drawText(graphics, clubText,
        labelWidth + (backgroundSprite.width >> 1) + (labelWidth >> 1),
        backgroundSprite.height / 2, 4608);
    if (!aiming) {
      int angleDelta;
      int angleMod = (angleDelta = aimAngles.x - startAngle)
          % FixedMath.times4(360);
      // one of eight compass frames, each covering 45 degrees
      int frame;
      // The sign matters because Java's % keeps the sign of the dividend. A positive difference is
      // mirrored to 360 minus it, and a negative one is used as its magnitude. Adding 22 before
      // dividing by 45 rounds to the nearest frame. For example, a difference of -350 gives (350 +
      // 22) / 45 = 8, which wraps to frame 0, and +350 gives (10 + 22) / 45 = 0.
      if ((frame = ((angleMod > 0 ? FixedMath.times4(360) - Math.abs(
          angleMod) : Math.abs(angleMod)) + FixedMath.times4(22)) / FixedMath
          .times4(45)) > 7) {
        // Only the sector just below a full turn can reach 8. It shares frame 0 with the sector
        // around zero.
        frame = 0;
      }
      // For example, a bounceCount of 2 gives 2 * 60 * 60 = 7200 before conversion.
      int angleUnits = bounceCount * 60 * 60;
      clubIconSprite.drawInRegion(graphics, 218, (clipTop - 21) / 2, 22, 21,
          frame * 22, 0);
      int distance = player.convertDistance(angleUnits, 3,
          player.gameState.unitSystem);
      distanceText2.setLength(0);
      distanceText2.append(distance).append(" ").append(Mobile.unitSuffix);
      font.textWidth(distanceText2);
      String upper = distanceText2.toString();
      distanceText2.setLength(0);
      distanceText2.append(upper.toUpperCase());
      courseSettings.drawText(graphics, distanceText2, 216,
          backgroundSprite.height / 2, 8704);
    } else {
      int dist1 = player.world.terrain.measure(aimPoint2, aimPoint2);
      aimVector.x = FixedMath.toWhole(aimState.worldPos.x);
      aimVector.y = FixedMath.toWhole(aimState.worldPos.y);
      aimVector.z = FixedMath.toWhole(aimState.worldPos.z);
      int dist2 = player.world.terrain.measure(aimVector, aimPoint2);
      int distanceLeft = player.convertDistance(dist1 - dist2 << 4, 2, 1);
      int raw;
      int magnitude = Math.abs(raw = player.convertDistance(
          FixedMath.sqrtFixed256(aimAngle2), 2, player.gameState.unitSystem));
      StringBuffer unit;
      int major;
      int minor;
      int base;
      // split the value into a major and a minor unit
      if (player.gameState.unitSystem == 1) {
        unit = player.texts.get(125);
        major = magnitude / 100;
        minor = magnitude;
        base = 100;
      } else {
        unit = player.texts.get(124);
        major = magnitude / 36;
        minor = magnitude;
        base = 36;
      }
      int remainder = minor % base;
      distanceText2.setLength(0);
      clubText.setLength(0);
      distanceText2.append(major).append(unit);
      clubText.append(remainder).append(Mobile.unitSuffix);
      labelA.setLength(0);
      labelA.append("00").append(unit).append(" 00").append(Mobile.unitSuffix);
      font.textWidth(labelA);
      font.textWidth(distanceText2);
      font.textWidth(clubText);
      String upper = distanceText2.toString();
      distanceText2.setLength(0);
      distanceText2.append(upper.toUpperCase());
      String upper2 = clubText.toString();
      clubText.setLength(0);
      clubText.append(upper2.toUpperCase());
      courseSettings.drawText(graphics, distanceText2, 180,
          backgroundSprite.height / 2, 2560);
      courseSettings.drawText(graphics, clubText,
          180 + courseSettings.textWidth(distanceText2) + 2,
          backgroundSprite.height / 2, 2560);
    }
    if (lieType != 1) {
      switch (ballPhase) {
        case 0:
          int shotValue;
          // A distance of 0 from the current club means it has none for this slot. The value is
          // then derived from aimAngle2 instead.
          if ((shotValue = camera.currentClub().distanceFor(clubIndex2)) == 0) {
            shotValue = FixedMath.sqrtFixed256(aimAngle2) >> 4;
          }
          int shotDistance = player.convertDistance(shotValue, 0,
              player.gameState.unitSystem);
          distanceText2.setLength(0);
          clubText.setLength(0);
          distanceText2.append(player.texts.get(camera.currentClub().nameTextId))
              .append(" ");
          clubText.append(shotDistance).append(Mobile.unitSuffix);
          break;

        case 1:
          distanceText2.setLength(0);
          clubText.setLength(0);
          switch (lieType) {
            case 1:
              distanceText2.append(player.texts.get(306));
              int holeLength =
                  player.courses.entries[player.gameState.courseIndex].holeCount;
              clubText.append(player.gameState.holesPlayed()).append('/')
                  .append(holeLength);
              break;

            case 5:
              distanceText2.append(player.texts.get(131));
              holeLength =
                  player.courses.entries[player.gameState.courseIndex].holeCount;
              // Lie type 5 counts the hole in progress, while lie type 1 shows only completed
              // holes.
              clubText.append(player.gameState.holesPlayed() + 1).append('/')
                  .append(holeLength);
              break;

            default:
              distanceText2.append(player.texts.get(120)).append(" ");
              clubText.append(player.gameState.holeIndex(
                  player.gameState.currentHole()) + 1);
              break;
          }
          break;
        default:
          break;
      }
      labelA.setLength(0);
      labelB.setLength(0);
      // For lie types 1 and 5, text 131 can appear in the same slot as the club name, so the wider
      // of the two sets the width.
      if (lieType == 1 || lieType == 5) {
        if (font.textWidth(player.texts.get(131)) > font.textWidth(player.texts
            .get(camera.currentClub().nameTextId))) {
          labelA.append(player.texts.get(131));
        } else {
          labelA.append(player.texts.get(camera.currentClub().nameTextId));
        }
      } else {
        labelA.append(player.texts.get(camera.currentClub().nameTextId));
      }
      int shotAmount;
      if ((shotAmount = camera.currentClub().distanceFor(clubIndex2)) == 0) {
        shotAmount = FixedMath.sqrtFixed256(aimAngle2) >> 4;
      }
      int num = player.convertDistance(shotAmount, 0,
          player.gameState.unitSystem);
      labelB.append("000").append(Mobile.unitSuffix);
      int maxWidth3 = font.textWidth(labelA);
      int maxWidth5 = font.textWidth(labelB);
      setShotFrame(camera.currentClubSlot());
      if (!clubSlider.visible) {
        drawHeaderText(graphics);
      }
    }
    switch (currentState) {
      case 5:
      case 8:
        player.drawOverlay(graphics, -1, -1, true);
        break;

      case 6:
      case 9:
        player.drawOverlay(graphics, -1, -1, true);
        break;

      case 7:
      default:
        break;
    }
    // Restores the colour saved on entry, so callers keep their own colour.
    graphics.setColor(color);
  }

  /**
   * currentHole() is treated as 1-based here and at the hole-number text. A value of 0 would index
   * before clubDistances.
   */
  private boolean isBelowThreshold() {
    return player.gameState.scoreOffset
        + clubDistances[player.gameState.currentHole() - 1] < 1;
  }

  private void drawPowerMeter(Graphics graphics) {
    disabledPowerBar.draw(graphics, 11, 100);
    // Rounds the power to the nearest multiple of 5. For example, 47 becomes 45 and 48 becomes 50.
    // The meter is 100 pixels tall from y = 100 and fills from the bottom, so power is expected in
    // 0..100.
    int filled1 = (camera.power + 2) / 5 * 5;
    activePowerBar.drawInRegion(graphics, 11, 100 + (100 - filled1),
        activePowerBar.width, filled1, 0, 100 - filled1);
    // The indicator uses the same rounding as the fill, but it sits one pixel higher so it stays
    // inside the bar at 100.
    int filled2 = (clampedLevel + 2) / 5 * 5;
    indicatorSprite.drawAnchored(graphics, 11, 100 + (99 - filled2), 6);
    StringBuffer buffer;
    (buffer = new StringBuffer(26)).append(camera.power).append("%");
    int textX = 11 + (disabledPowerBar.width - font.textWidth(buffer)) / 2;
    int textY = 100 - font.textHeight(buffer) / 2;
    font.drawText(graphics, buffer, textX, textY, 2560);
  }

  private void drawDotPattern(Graphics graphics, int x, int y, int percent,
      int style) {
    Sprite dotSprite;
    if (style == 1) {
      dotSprite = dotSpriteA;
    } else {
      // Any style other than 1 or 2 draws nothing.
      if (style != 2) {
        return;
      }
      dotSprite = dotSpriteB;
    }
    // Draws one dot per full 10 percent, so 55 draws 5 dots. Percent must not exceed 100, because
    // there are only 10 dot points.
    for (int i = 0; i < 10 * percent / 100; i++) {
      dotSprite.draw(graphics, dotPoints[i].x + x, dotPoints[i].y + y);
    }
  }

  private void drawFooterText(Graphics graphics) {
    StringBuffer buffer = player.texts.get(307);
    font.drawText(graphics, buffer, 240 - font.textWidth(buffer) - 2,
        340 - font.lineHeight - 2, 0);
  }

  private void drawDistanceComparison(Graphics graphics, int x, int leftValue,
      int rightValue) {
    int leftDisplay = player.convertDistance(leftValue, 0,
        player.gameState.unitSystem);
    logBuffer.setLength(0);
    logBuffer.append(leftDisplay).append(Mobile.unitSuffix);
    int leftWidth = font.textWidth(logBuffer);
    int rightDisplay = player.convertDistance(rightValue, 0,
        player.gameState.unitSystem);
    logBuffer.setLength(0);
    logBuffer.append(rightDisplay).append(Mobile.unitSuffix);
    int rightWidth = font.textWidth(logBuffer);
    int nextY;
    Sprite endSprite;
    Graphics target;
    int originX;
    int inset;
    // The wider label fixes the column, and the narrower one is shifted right by the width gap so
    // both values end at the same x. maxLabelWidth keeps the wider width for callers.
    if (leftWidth > rightWidth) {
      maxLabelWidth = leftWidth;
      int gap = leftWidth - rightWidth;
      distanceText2.setLength(0);
      player.convertDistance(leftValue, 0, player.gameState.unitSystem);
      distanceText2.append(leftDisplay).append(Mobile.unitSuffix);
      barSprite.drawInRegion(graphics, 240 + x, 327, 10, barSprite.height, 0, 0);
      font.drawText(graphics, distanceText2, 240 + x + 10, 325, 0);
      int textY = 325 + (font.lineHeight + 2);
      barEnd.draw(graphics, 240 + x, textY);
      textY += 4;
      player.convertDistance(rightValue, 0, player.gameState.unitSystem);
      distanceText2.setLength(0);
      distanceText2.append(rightDisplay).append(Mobile.unitSuffix);
      barSprite.drawInRegion(
          graphics, 240 + x + gap,
          textY + 3,
          10,
          barSprite.height,
          10,
          0);
      font.drawText(graphics, distanceText2, 240 + x + 10 + gap, textY, 0);
      nextY = textY + (font.lineHeight + 2);
      endSprite = barEnd;
      target = graphics;
      originX = 240 + x;
      inset = gap;
    } else {
      maxLabelWidth = rightWidth;
      int gap = rightWidth - leftWidth;
      distanceText2.setLength(0);
      player.convertDistance(leftValue, 0, player.gameState.unitSystem);
      distanceText2.append(leftDisplay).append(Mobile.unitSuffix);
      barSprite.drawInRegion(graphics, 240 + x + gap, 327, 10,
          barSprite.height,
          0, 0);
      font.drawText(graphics, distanceText2, 240 + x + 10 + gap, 325, 0);
      int textY = 325 + (font.lineHeight + 2);
      barEnd.draw(graphics, 240 + x + gap, textY);
      textY += 4;
      distanceText2.setLength(0);
      player.convertDistance(rightValue, 0, player.gameState.unitSystem);
      distanceText2.append(rightDisplay).append(Mobile.unitSuffix);
      barSprite.drawInRegion(
          graphics, 240 + x,
          textY + 3,
          10,
          barSprite.height,
          10,
          0);
      font.drawText(graphics, distanceText2, 240 + x + 10, textY, 0);
      nextY = textY + (font.lineHeight + 2);
      endSprite = barEnd;
      target = graphics;
      originX = 240;
      inset = x;
    }
    // The closing cap follows the x of the second row, which is 240 + x + gap in the first branch
    // and 240 + x in the second.
    endSprite.draw(target, originX + inset, nextY);
  }
}
