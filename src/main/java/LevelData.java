/*
 * Holds sprite tables and draws sprites built from parts. loadGameData reads region and part
 * tables from gameData.dat; drawSprites, drawEffects and drawFrames below frame 36 then walk a
 * part list of five bytes per part and pass each part to Renderer.drawRegion. drawPlayer, drawBody
 * and drawHead work the same way, but with part lists built in code and region tables held in
 * static fields. setFrameSize, setOffset and setAnchor return nothing and instead write the shared
 * fields frameWidth, frameHeight, offsetX and offsetY, so those fields hold the result of the last
 * call. loadLayer reads one map layer into mapCells.
 */
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Everything but mapId and loadLayer is static, so one set of tables and result fields is shared
 * by every caller and instance.
 */
public final class LevelData {
      /**
       * Written by both setOffset and setAnchor, so each call overwrites whatever the other left
       * here.
       */
      static int offsetX;
      static int offsetY;
      /**
       * Written by setFrameSize. A frame without a case leaves the previous size in place.
       */
      static int frameWidth;
      static int frameHeight;
      /**
       * Draw layer that drawFrames and drawEffects pass to Renderer. drawPlayer draws its overlay
       * parts at layer + 1.
       */
      static byte layer;
      static short[] shortValues = {127, 383, 135, 32, 60};
      static short counterA = 0;
      static short flagsA = 0;
      /**
       * Nothing in this class assigns it, so indexOfSprite throws NullPointerException until it is
       * set.
       */
      static short[][] table;
      /**
       * The map layer loadLayer read: tileset image id, tile size, columns, rows, then one tile
       * index per cell, row by row. Renderer.drawMap builds the house from it.
       */
      static byte[] mapCells;
      /**
       * Tileset image id taken from byte 0 of the last layer loadLayer read. It belongs to the
       * instance, while mapCells is static.
       */
      int mapId;
      static byte[][] positionsA = {{1, 0, 36, 26}, {39, 0, 37, 30}, {0, 28, 37, 30}, {38, 34, 27, 24}};
      /**
       * Four regions chosen by drawPlayer's weapon frame, 0 to 3. Each row's four values are
       * passed to Renderer.drawByteRegion as one region.
       */
      private static byte[][] weaponRects = {{0, 35, 22, 21}, {0, 0, 32, 29}, {22, 28, 34, 28}, {34, 0, 22, 16}};
      static byte[][] positionsB = {{0, 0, 24, 15}, {24, 0, 26, 24}};
      /**
       * Indexed by the first byte of each drawHead part. Pose 8 uses the last row, 16.
       */
      private static byte[][] headRects = {{0, 0, 34, 44}, {35, 0, 50, 44}, {0, 45, 16, 32}, {16, 45, 14, 35}, {30, 46, 19, 30}, {49, 46, 18, 32}, {86, 0, 21, 39}, {67, 44, 43, 18}, {67, 62, 43, 20}, {0, 82, 32, 25}, {32, 83, 33, 24}, {68, 82, 17, 14}, {86, 82, 16, 14}, {102, 94, 8, 6}, {66, 97, 8, 10}, {74, 96, 10, 11}, {85, 101, 25, 6}};
      /**
       * Indexed by drawBody parts. Between them, poses 0 to 3 use every row from 0 to 6.
       */
      private static byte[][] bodyRects = {{0, 0, 23, 20}, {0, 20, 18, 26}, {23, 0, 48, 20}, {18, 21, 32, 22}, {71, 0, 13, 12}, {50, 21, 21, 22}, {72, 20, 3, 24}};
      /**
       * Indexed by drawPlayer parts. Row 0 appears in every pose, and rows 1 and 2 are the ones
       * drawn again on the overlay layer in mode 13.
       */
      private static byte[][] playerRects = {{0, 0, 60, 80}, {60, 0, 44, 29}, {60, 31, 31, 32}, {60, 64, 36, 21}, {104, 0, 19, 36}, {92, 36, 17, 24}, {97, 61, 17, 22}};
      static byte[] codesL = {45, 57, 42, 60, 48, 55, 46, 57, 45, 49, 67, 44, 67, 44, 83, 65, 94, 48};
      static byte[][] rectsM = {{41, 0, 38, 35}, {0, 0, 39, 43}, {0, 44, 37, 40}, {38, 37, 31, 29}, {39, 67, 26, 17}};
      static byte[][] rectsN = {{0, 13, 25, 12}, {0, 0, 25, 12}, {25, 0, 15, 21}, {40, 0, 15, 21}};
      static byte[][] rectsO = {{0, 0, 11, 18}, {11, 0, 11, 18}, {22, 0, 13, 18}, {35, 0, 13, 18}};
      static byte[][] rectsP = {{0, 0, 33, 37}, {0, 37, 29, 28}, {34, 0, 28, 28}, {33, 29, 31, 30}, {33, 60, 31, 30}};
      static byte[][] rectsQ = {{0, 0, 24, 13}, {24, 0, 22, 12}};
      static byte[][] rectsR = {{0, 0, 27, 27}, {27, 0, 23, 23}, {19, 24, 17, 17}, {36, 24, 15, 15}};
      static byte[][] rectsS = {{0, 0, 13, 22}, {13, 1, 20, 20}, {33, 0, 15, 22}, {48, 0, 14, 22}};
      /**
       * These six tables stay null until loadGameData fills them. The short tables hold four
       * values per region; each byte table holds part lists of five bytes per part, whose first
       * byte indexes the matching short table.
       */
      private static short[][] spriteRects;
      private static byte[][] spriteOffsets;
      private static short[][] effectRects;
      private static byte[][] effectOffsets;
      private static short[][] effectRectsB;
      private static byte[][] effectOffsetsC;

      public LevelData() {
      }

      /**
       * Builds a new array on every call, so a caller can change it without touching another
       * level's data. Levels 0 to 6 have data and any other number gives null. Rows can repeat
       * across levels and even within one level: level 3 lists {420, 55, 8, 35} twice.
       */
      public static short[][] getLevelSprites(int level) {
            switch(level) {
            case 0:
                  return new short[][]{{16, 99, 5, 30}, {114, 98, 31, 30}, {118, 97, 0, 30}, {219, 237, 90, 30}, {152, 250, 91, 60}, {420, 247, 91, 60}, {148, 99, 92, 30}, {202, 95, 93, 60}, {211, 123, 94, 30}, {232, 165, 95, 60}, {259, 235, 96, 30}, {422, 93, 98, 30}, {433, 95, 98, 30}, {429, 101, 98, 30}, {249, 247, 16, 30}, {35, 72, 11, 30}, {7, 210, 97, 30}, {3, 210, 99, 30}, {57, 210, 78, 30}, {448, 137, 104, 30}, {463, 127, 7, 30}, {425, 213, 102, 30}, {474, 224, 4, 30}, {498, 222, 100, 30}, {330, 231, 17, 30}, {420, 55, 8, 35}};
            case 1:
                  return new short[][]{{485, 126, 79, 30}, {16, 99, 5, 30}, {219, 237, 90, 30}, {152, 250, 91, 60}, {420, 247, 91, 60}, {148, 99, 92, 30}, {202, 95, 93, 60}, {211, 123, 94, 30}, {232, 165, 95, 60}, {259, 235, 96, 30}, {422, 93, 98, 30}, {433, 95, 98, 30}, {429, 101, 98, 30}, {7, 210, 97, 30}, {3, 210, 99, 30}, {57, 210, 78, 30}, {330, 231, 17, 30}, {486, 242, 21, 30}, {501, 236, 21, 30}, {474, 233, 21, 30}, {327, 97, 86, 30}, {344, 97, 65, 30}, {494, 127, 13, 30}, {152, 82, 70, 30}, {500, 198, 105, 30}, {460, 195, 103, 30}, {170, 220, 83, 30}, {116, 102, 106, 30}, {128, 109, 67, 30}, {136, 86, 107, 30}, {420, 55, 8, 35}};
            case 2:
                  return new short[][]{{485, 126, 79, 30}, {16, 99, 5, 30}, {114, 98, 31, 30}, {118, 97, 0, 30}, {219, 237, 90, 30}, {152, 250, 91, 60}, {420, 247, 91, 60}, {148, 99, 92, 30}, {202, 95, 93, 60}, {211, 123, 94, 30}, {232, 165, 95, 60}, {259, 235, 96, 30}, {422, 93, 98, 30}, {433, 95, 98, 30}, {429, 101, 98, 30}, {7, 210, 97, 30}, {3, 210, 99, 30}, {57, 210, 78, 30}, {494, 127, 13, 30}, {425, 213, 102, 30}, {474, 224, 4, 30}, {498, 222, 100, 30}, {330, 231, 17, 30}, {420, 55, 8, 35}, {15, 194, 3, 30}, {190, 95, 87, 30}, {505, 246, 85, 30}, {472, 248, 85, 30}};
            case 3:
                  return new short[][]{{16, 99, 5, 30}, {219, 237, 90, 30}, {152, 250, 91, 60}, {420, 247, 91, 60}, {148, 99, 92, 30}, {202, 95, 93, 60}, {211, 123, 94, 30}, {232, 165, 95, 60}, {259, 235, 96, 30}, {422, 93, 98, 30}, {433, 95, 98, 30}, {429, 101, 98, 30}, {330, 231, 17, 30}, {420, 55, 8, 35}, {327, 97, 86, 30}, {344, 97, 65, 30}, {170, 220, 83, 30}, {116, 102, 106, 30}, {128, 109, 67, 30}, {136, 86, 107, 30}, {420, 55, 8, 35}, {495, 219, 66, 30}, {512, 191, 42, 30}, {512, 193, 6, 30}, {25, 217, 80, 30}, {38, 217, 80, 30}, {51, 217, 80, 30}, {64, 217, 80, 30}, {38, 230, 82, 30}, {486, 242, 21, 30}, {501, 236, 21, 30}, {474, 233, 21, 30}, {35, 72, 12, 30}, {448, 137, 104, 30}, {463, 127, 7, 30}, {56, 72, 10, 30}};
            case 4:
                  return new short[][]{{485, 126, 79, 30}, {16, 99, 5, 30}, {219, 237, 90, 30}, {152, 250, 91, 60}, {420, 247, 91, 60}, {148, 99, 92, 30}, {202, 95, 93, 60}, {211, 123, 94, 30}, {232, 165, 95, 60}, {259, 235, 96, 30}, {422, 93, 98, 30}, {433, 95, 98, 30}, {429, 101, 98, 30}, {7, 210, 97, 30}, {3, 210, 99, 30}, {57, 210, 78, 30}, {494, 127, 13, 30}, {425, 213, 102, 30}, {474, 224, 4, 30}, {498, 222, 100, 30}, {330, 231, 17, 30}, {420, 55, 8, 35}, {15, 194, 3, 30}, {190, 95, 87, 30}, {505, 246, 85, 30}, {472, 248, 85, 30}, {116, 102, 106, 30}, {128, 109, 67, 30}, {136, 86, 107, 30}, {152, 82, 70, 30}, {327, 97, 86, 30}, {344, 97, 65, 30}};
            case 5:
                  return new short[][]{{16, 99, 5, 30}, {114, 98, 31, 30}, {118, 97, 0, 30}, {219, 237, 90, 30}, {152, 250, 91, 60}, {420, 247, 91, 60}, {148, 99, 92, 30}, {202, 95, 93, 60}, {211, 123, 94, 30}, {232, 165, 95, 60}, {259, 235, 96, 30}, {422, 93, 98, 30}, {433, 95, 98, 30}, {429, 101, 98, 30}, {7, 210, 97, 30}, {3, 210, 99, 30}, {57, 210, 78, 30}, {425, 213, 102, 30}, {330, 231, 17, 30}, {420, 55, 8, 35}, {15, 194, 3, 30}, {190, 95, 87, 30}, {495, 219, 66, 30}, {512, 191, 42, 30}, {512, 193, 6, 30}, {448, 137, 104, 30}, {463, 127, 7, 30}, {170, 220, 83, 30}, {327, 97, 86, 30}, {344, 97, 65, 30}, {468, 203, 105, 30}, {486, 242, 21, 30}, {501, 236, 21, 30}, {474, 233, 21, 30}, {249, 247, 16, 30}, {56, 72, 10, 30}};
            case 6:
                  return new short[][]{{16, 99, 5, 30}, {114, 98, 31, 30}, {118, 97, 0, 30}, {219, 237, 90, 30}, {152, 250, 91, 60}, {420, 247, 91, 60}, {148, 99, 92, 30}, {202, 95, 93, 60}, {211, 123, 94, 30}, {232, 165, 95, 60}, {259, 235, 96, 30}, {422, 93, 98, 30}, {433, 95, 98, 30}, {429, 101, 98, 30}, {249, 247, 16, 30}, {7, 210, 97, 30}, {3, 210, 99, 30}, {57, 210, 78, 30}, {448, 137, 104, 30}, {463, 127, 7, 30}, {425, 213, 102, 30}, {474, 224, 4, 30}, {498, 222, 100, 30}, {330, 231, 17, 30}, {420, 55, 8, 35}};
            default:
                  return null;
            }
      }

      /**
       * Linear search that returns the first row whose column 2 equals spriteId, or -1 if none
       * does; with duplicate ids only the earliest row is ever found. Example: if row 3 is the
       * first with 91 in column 2, indexOfSprite(91) returns 3.
       */
      public static int indexOfSprite(int spriteId) {
            for(int index = 0; index < table.length; ++index) {
                  if (table[index][2] == spriteId) {
                        return index;
                  }
            }

            return -1;
      }

      /**
       * Needs loadGameData to have run, and frame must be below spriteOffsets.length. Draws with
       * image 81 at layer 40 rather than the shared layer field.
       */
      public static void drawSprites(int x, int y, int frame, boolean flipped) {
            byte[] parts = spriteOffsets[frame];

            // each part: rect index, x offset, y offset, mirrored x offset, transform
            for(int index = 0; index < parts.length; index += 5) {
                  // Flipping does two things: it takes the x offset from byte 3 instead of byte 1,
                  // and it toggles bit 0 of the stored transform, so a part stored as 1 goes back
                  // to 0. Example: part {4, 5, -3, 10, 0} at (100, 50) draws spriteRects[4] at
                  // (105, 47) with transform 0, or when flipped at (110, 47) with transform 1.
                  Renderer.drawRegion(81, x + parts[index + (!flipped ? 1 : 3)], y + parts[index + 2], spriteRects[parts[index]], 36, flipped ? (byte)(parts[index + 4] ^ 1) : parts[index + 4], 40);
            }

      }

      /**
       * Stores the size in frameWidth and frameHeight instead of returning it. Frames 0 to 47 have
       * sizes; any other frame leaves both fields as the previous call left them.
       */
      public static void setFrameSize(int frame) {
            switch(frame) {
            case 0:
                  frameWidth = 20;
                  frameHeight = 42;
                  return;
            case 1:
                  frameWidth = 20;
                  frameHeight = 42;
                  return;
            case 2:
                  frameWidth = 20;
                  frameHeight = 41;
                  return;
            case 3:
                  frameWidth = 22;
                  frameHeight = 42;
                  return;
            case 4:
                  frameWidth = 23;
                  frameHeight = 41;
                  return;
            case 5:
                  frameWidth = 20;
                  frameHeight = 40;
                  return;
            case 6:
                  frameWidth = 21;
                  frameHeight = 40;
                  return;
            case 7:
                  frameWidth = 22;
                  frameHeight = 42;
                  return;
            case 8:
                  frameWidth = 21;
                  frameHeight = 42;
                  return;
            case 9:
                  frameWidth = 21;
                  frameHeight = 42;
                  return;
            case 10:
                  frameWidth = 18;
                  frameHeight = 42;
                  return;
            case 11:
                  frameWidth = 18;
                  frameHeight = 41;
                  return;
            case 12:
                  frameWidth = 19;
                  frameHeight = 43;
                  return;
            case 13:
                  frameWidth = 18;
                  frameHeight = 42;
                  return;
            case 14:
                  frameWidth = 18;
                  frameHeight = 41;
                  return;
            case 15:
                  frameWidth = 19;
                  frameHeight = 43;
                  return;
            case 16:
                  frameWidth = 19;
                  frameHeight = 42;
                  return;
            case 17:
                  frameWidth = 17;
                  frameHeight = 42;
                  return;
            case 18:
                  frameWidth = 18;
                  frameHeight = 41;
                  return;
            case 19:
                  frameWidth = 19;
                  frameHeight = 43;
                  return;
            case 20:
                  frameWidth = 17;
                  frameHeight = 42;
                  return;
            case 21:
                  frameWidth = 18;
                  frameHeight = 41;
                  return;
            case 22:
                  frameWidth = 19;
                  frameHeight = 43;
                  return;
            case 23:
                  frameWidth = 28;
                  frameHeight = 42;
                  return;
            case 24:
                  frameWidth = 30;
                  frameHeight = 42;
                  return;
            case 25:
                  frameWidth = 30;
                  frameHeight = 41;
                  return;
            case 26:
                  frameWidth = 30;
                  frameHeight = 41;
                  return;
            case 27:
                  frameWidth = 29;
                  frameHeight = 42;
                  return;
            case 28:
                  frameWidth = 21;
                  frameHeight = 42;
                  return;
            case 29:
                  frameWidth = 14;
                  frameHeight = 43;
                  return;
            case 30:
                  frameWidth = 22;
                  frameHeight = 42;
                  return;
            case 31:
                  frameWidth = 22;
                  frameHeight = 42;
                  return;
            case 32:
                  frameWidth = 23;
                  frameHeight = 44;
                  return;
            case 33:
                  frameWidth = 28;
                  frameHeight = 42;
                  return;
            case 34:
                  frameWidth = 28;
                  frameHeight = 42;
                  return;
            case 35:
                  frameWidth = 23;
                  frameHeight = 30;
                  return;
            case 36:
                  frameWidth = 31;
                  frameHeight = 32;
                  return;
            case 37:
                  frameWidth = 35;
                  frameHeight = 34;
                  return;
            case 38:
                  frameWidth = 30;
                  frameHeight = 38;
                  return;
            case 39:
                  frameWidth = 30;
                  frameHeight = 38;
                  return;
            case 40:
                  frameWidth = 22;
                  frameHeight = 46;
                  return;
            case 41:
                  frameWidth = 22;
                  frameHeight = 47;
                  return;
            case 42:
                  frameWidth = 25;
                  frameHeight = 46;
                  return;
            case 43:
                  frameWidth = 26;
                  frameHeight = 44;
                  return;
            case 44:
                  frameWidth = 24;
                  frameHeight = 42;
                  return;
            case 45:
                  frameWidth = 23;
                  frameHeight = 41;
                  return;
            case 46:
                  frameWidth = 27;
                  frameHeight = 42;
                  return;
            case 47:
                  frameWidth = 27;
                  frameHeight = 42;
            default:
            }
      }

      public static void drawFrames(int x, int y, int frame, boolean flipped) {
            // Frames 0 to 35 come from the loaded effect tables with image 60. Frame 36 and above
            // come from image 59.
            if (frame >= 36) {
                  // frames from 36 on are cut directly from a strip 46 pixels apart
                  Renderer.drawRegion(59, x, y, 46 * (frame - 36), 0, 45, 57, 36, (byte)0, layer);
            } else {
                  // Besides being below 36, frame must be below effectOffsets.length, which is set
                  // by what loadGameData read.
                  byte[] parts = effectOffsets[frame];

                  for(int index = 0; index < parts.length; index += 5) {
                        Renderer.drawRegion(60, x + parts[index + (!flipped ? 1 : 3)], y + parts[index + 2], effectRects[parts[index]], 36, flipped ? (byte)(parts[index + 4] ^ 1) : parts[index + 4], layer);
                  }

            }
      }

      /**
       * Writes offsetX and offsetY for frames 0 to 35; frames from 36 up, and negative frames,
       * leave both unchanged. The split at 23 only divides the cases between two switches. Frames
       * 21 and 22 give the same pairs as frames 23 and 24.
       */
      public static void setOffset(int frame) {
            if (frame < 23) {
                  switch(frame) {
                  case 0:
                        offsetX = 22;
                        offsetY = 49;
                        return;
                  case 1:
                        offsetX = 24;
                        offsetY = 49;
                        return;
                  case 2:
                        offsetX = 25;
                        offsetY = 49;
                        return;
                  case 3:
                        offsetX = 28;
                        offsetY = 48;
                        return;
                  case 4:
                        offsetX = 24;
                        offsetY = 47;
                        return;
                  case 5:
                        offsetX = 26;
                        offsetY = 50;
                        return;
                  case 6:
                        offsetX = 27;
                        offsetY = 49;
                        return;
                  case 7:
                        offsetX = 25;
                        offsetY = 49;
                        return;
                  case 8:
                        offsetX = 24;
                        offsetY = 49;
                        return;
                  case 9:
                        offsetX = 24;
                        offsetY = 48;
                        return;
                  case 10:
                        offsetX = 25;
                        offsetY = 50;
                        return;
                  case 11:
                        offsetX = 24;
                        offsetY = 49;
                        return;
                  case 12:
                        offsetX = 24;
                        offsetY = 48;
                        return;
                  case 13:
                        offsetX = 25;
                        offsetY = 50;
                        return;
                  case 14:
                        offsetX = 25;
                        offsetY = 49;
                        return;
                  case 15:
                        offsetX = 24;
                        offsetY = 49;
                        return;
                  case 16:
                        offsetX = 24;
                        offsetY = 48;
                        return;
                  case 17:
                        offsetX = 25;
                        offsetY = 50;
                        return;
                  case 18:
                        offsetX = 24;
                        offsetY = 49;
                        return;
                  case 19:
                        offsetX = 24;
                        offsetY = 48;
                        return;
                  case 20:
                        offsetX = 25;
                        offsetY = 50;
                        return;
                  case 21:
                        offsetX = 39;
                        offsetY = 47;
                        return;
                  case 22:
                        offsetX = 32;
                        offsetY = 49;
                  default:
                  }
            } else if (frame < 36) {
                  switch(frame) {
                  case 23:
                        offsetX = 39;
                        offsetY = 47;
                        return;
                  case 24:
                        offsetX = 32;
                        offsetY = 49;
                        return;
                  case 25:
                        offsetX = 45;
                        offsetY = 44;
                        return;
                  case 26:
                        offsetX = 47;
                        offsetY = 48;
                        return;
                  case 27:
                        offsetX = 41;
                        offsetY = 49;
                        return;
                  case 28:
                        offsetX = 37;
                        offsetY = 38;
                        return;
                  case 29:
                        offsetX = 36;
                        offsetY = 37;
                        return;
                  case 30:
                        offsetX = 39;
                        offsetY = 40;
                        return;
                  case 31:
                        offsetX = 40;
                        offsetY = 39;
                        return;
                  case 32:
                        offsetX = 31;
                        offsetY = 49;
                        return;
                  case 33:
                        offsetX = 28;
                        offsetY = 49;
                        return;
                  case 34:
                        offsetX = 32;
                        offsetY = 48;
                        return;
                  case 35:
                        offsetX = 34;
                        offsetY = 53;
                  default:
                  }
            }
      }

      /**
       * Works like drawSprites, but with image 58, the shared layer field and the third loaded
       * table pair; loadGameData must have run first.
       */
      public static void drawEffects(int x, int y, int frame, boolean flipped) {
            byte[] parts = effectOffsetsC[frame];

            for(int index = 0; index < parts.length; index += 5) {
                  Renderer.drawRegion(58, x + parts[index + (!flipped ? 1 : 3)], y + parts[index + 2], effectRectsB[parts[index]], 36, flipped ? (byte)(parts[index + 4] ^ 1) : parts[index + 4], layer);
            }

      }

      /**
       * The table holds 55 pairs, so frames 0 to 54 are valid and any other frame throws
       * ArrayIndexOutOfBoundsException. The array is built again on every call.
       */
      public static void setAnchor(int frame) {
            // pairs of (x, y) per frame
            int[] anchors = new int[]{27, 33, 27, 33, 27, 33, 33, 24, 33, 25, 53, 31, 45, 33, 35, 44, 25, 49, 63, 48, 63, 46, 63, 56, 63, 55, 63, 55, 63, 36, 63, 28, 39, 45, 33, 50, 33, 50, 33, 50, 27, 49, 27, 49, 26, 49, 27, 45, 27, 45, 26, 45, 27, 51, 25, 52, 35, 52, 25, 52, 25, 52, 25, 53, 25, 53, 31, 51, 31, 51, 36, 51, 36, 51, 35, 63, 33, 63, 41, 49, 41, 40, 41, 37, 45, 37, 46, 35, 61, 28, 32, 50, 28, 51, 37, 50, 50, 39, 60, 28, 30, 49, 28, 52, 37, 51, 51, 38, 60, 28};
            // frame << 1 is frame * 2, the index of the pair's x value. Example: frame 5 reads
            // anchors[10] = 53 and anchors[11] = 31.
            offsetX = anchors[frame << 1];
            offsetY = anchors[(frame << 1) + 1];
      }

      /**
       * Places every part from the constants 371 and 95 plus the part offsets; x, y and flipped
       * are not used in any call here. It reads the game's player, so MainCanvas.game must be set.
       */
      public static void drawPlayer(int x, int y, int pose, boolean flipped) {
            Player player = MainCanvas.game.player;
            // action and actionIndex stay -1 unless the player is in mode 13. actionIndex -1 also
            // stops the weapon step below from running.
            byte action = -1;
            int actionIndex = -1;
            int overlayLayer = layer + 1;
            if (player.mode == 13) {
                  // The top of the player's stack is at sp - 1, so sp must be at least 1 whenever
                  // mode is 13.
                  actionIndex = player.sp - 1;
                  action = player.stack[actionIndex];
                  switch(action) {
                  // -128 switches to pose 3 only while the player is airborne in form 4; otherwise
                  // the caller's pose stays.
                  case -128:
                        if (player.airborne && player.form == 4) {
                              pose = 3;
                        }
                        break;
                  case 3:
                        pose = 1;
                        break;
                  case 8:
                  case 9:
                  case 15:
                  case 16:
                        pose = 2;
                        break;
                  default:
                  }
            }

            // Each part is five bytes: region index, x offset, y offset, a byte this method does
            // not read, and transform. A pose outside 0 to 3 leaves parts null, and the loops
            // below then throw NullPointerException, so callers must pass 0 to 3.
            byte[] parts = null;
            switch(pose) {
            case 0:
                  parts = new byte[]{0, 0, 0, 0, 0, 1, 7, -5, 9, 0, 3, 12, -59, 12, 0, 6, 2, -55, 41, 0};
                  break;
            case 1:
                  parts = new byte[]{0, 0, 0, 0, 0, 1, 7, -5, 9, 0, 3, 12, -59, 12, 0, 5, 2, -49, 41, 0};
                  break;
            case 2:
                  parts = new byte[]{0, 0, 0, 0, 0, 3, 12, -59, 12, 0, 6, 2, -55, 41, 0, 2, 7, -2, 22, 0};
                  break;
            case 3:
                  parts = new byte[]{0, 0, 0, 0, 0, 1, 7, -5, 9, 0, 4, 38, -41, 3, 0};
            }

            int drawnCount = 0;
            if (player.mode == 13) {
                  switch(action) {
                  case 3:
                        pose = 1;
                        break;
                  case 15:
                  case 16:
                        pose = 2;
                        break;
                  default:
                  }

                  // Except for action 14, parts using playerRects 1 or 2 are drawn first at the
                  // overlay layer, then drawn again with every other part at layer 30 in the last
                  // loop. Example: in pose 0, region 1 goes to (378, 90) on both passes.
                  if (action != 14) {
                        for(int index = 0; index < parts.length; index += 5) {
                              byte rectIndex = parts[index];
                              if (rectIndex == 1 || rectIndex == 2) {
                                    Renderer.drawByteRegion(101, 371 + parts[index + 1], 95 + parts[index + 2], playerRects[rectIndex], 36, parts[index + 4], overlayLayer);
                              }
                        }
                  }
            }

            // Only runs in mode 13, because actionIndex is -1 otherwise. Stack positions 92 to 106
            // map to the 15 entries of weaponFrames; higher positions draw no weapon.
            if (pose == 3 && actionIndex >= 92) {
                  byte[] weaponFrames = {0, 0, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 1, 2, 3};
                  if (actionIndex - 92 < weaponFrames.length) {
                        // Example: actionIndex 106 gives entry 14, which is weapon frame 3, so
                        // weaponRects[3] is drawn at x 371 + 19 = 390, y 63.
                        byte weaponFrame = weaponFrames[actionIndex - 92];
                        Renderer.drawByteRegion(24, 371 + new byte[]{18, 12, 10, 19}[weaponFrame], 63, weaponRects[weaponFrame], 36, (byte)0, overlayLayer);
                  }
            }

            // Every part is drawn with image 101 at layer 30, whatever the shared layer field
            // holds.
            for(int index = 0; index < parts.length; index += 5) {
                  byte rectIndex = parts[index];
                  Renderer.drawByteRegion(101, 371 + parts[index + 1], 95 + parts[index + 2], playerRects[rectIndex], 36, parts[index + 4], 30);
            }

      }

      /**
       * Unlike drawPlayer, places each part relative to x and y. It does not read flipped or the
       * fourth byte of each part, and image 71 and layer 30 are fixed. A pose outside 0 to 3
       * leaves parts null and throws at parts.length. Example: pose 0 at (50, 60) draws
       * bodyRects[0] at (50, 34) and bodyRects[1] at (65, 60).
       */
      public static void drawBody(int x, int y, int pose, boolean flipped) {
            byte[] parts = null;
            switch(pose) {
            case 0:
                  parts = new byte[]{0, 0, -26, 10, 0, 1, 15, 0, 0, 0};
                  break;
            case 1:
                  parts = new byte[]{2, 0, 0, 0, 0};
                  break;
            case 2:
                  parts = new byte[]{3, 0, 0, 2, 0, 4, 21, -22, 0, 0};
                  break;
            case 3:
                  parts = new byte[]{5, 0, 0, 0, 0, 6, 8, -22, 10, 0};
            }

            for(int index = 0; index < parts.length; index += 5) {
                  Renderer.drawByteRegion(71, x + parts[index + 1], y + parts[index + 2], bodyRects[parts[index]], 36, parts[index + 4], 30);
            }

      }

      /**
       * Places each part relative to x and y, with image 22 at layer 35. It does not read flipped
       * or the fourth part byte. Poses 0 to 8 are defined; any other pose leaves parts null.
       * Example: pose 4 at (10, 20) draws headRects[0] at (21, 15), then headRects[6] at (10, 20).
       */
      public static void drawHead(int x, int y, int pose, boolean flipped) {
            byte[] parts = null;
            switch(pose) {
            case 0:
                  parts = new byte[]{0, 11, -13, 0, 0, 11, 4, -32, 24, 0, 2, 0, 0, 29, 0};
                  break;
            case 1:
                  parts = new byte[]{0, 8, -16, 0, 0, 11, 1, -35, 24, 0, 3, 0, 0, 28, 0};
                  break;
            case 2:
                  parts = new byte[]{0, 14, -11, 0, 0, 11, 7, -30, 24, 0, 4, 0, 0, 29, 0};
                  break;
            case 3:
                  parts = new byte[]{0, 12, -13, 0, 0, 12, 6, -32, 24, 0, 5, 0, 0, 28, 0};
                  break;
            case 4:
                  parts = new byte[]{0, 11, -5, 0, 0, 6, 0, 0, 24, 0};
                  break;
            case 5:
                  parts = new byte[]{0, 33, 0, 0, 0, 8, 0, -13, 24, 0};
                  break;
            case 6:
                  parts = new byte[]{0, 33, 0, 0, 0, 7, 0, -16, 24, 0};
                  break;
            case 7:
                  parts = new byte[]{1, 33, -21, 0, 0, 9, 15, -16, 36, 0, 15, 8, -6, 65, 0, 14, 0, 0, 75, 0};
                  break;
            case 8:
                  parts = new byte[]{1, 44, -4, 0, 0, 10, 25, 0, 36, 0, 16, 0, -2, 69, 0};
            }

            for(int index = 0; index < parts.length; index += 5) {
                  Renderer.drawByteRegion(22, x + parts[index + 1], y + parts[index + 2], headRects[parts[index]], 36, parts[index + 4], 35);
            }

      }

      /**
       * Reads gameData.dat in a fixed order that must match the file. First come three region
       * tables, each an int count followed by four shorts per region. Then come three part tables,
       * each an int count followed, per entry, by an int length and that many bytes. Values are
       * big-endian, as DataInputStream reads them. Must run before drawSprites, drawEffects and
       * drawFrames below frame 36.
       */
      public static void loadGameData() {
            InputStream input = null;
            try {
                  // The leading slash makes the path absolute, so the file is looked up at the
                  // root of the MIDlet's classpath. String's class belongs to the host's runtime,
                  // which does not see the MIDlet's resources, so LevelData's class looks it up.
                  input = LevelData.class.getResourceAsStream("/gameData.dat");
                  // If the resource is missing, getResourceAsStream gives null, and
                  // input.available() below then throws NullPointerException; the catch handles it
                  // like any other read error.
                  DataInputStream stream = new DataInputStream(input);
                  System.out.println("len :" + input.available());
                  int spriteRectCount = stream.readInt();
                  // Each table is assigned before its values are read, so a failure part way
                  // through leaves this table partly filled and later tables as they were.
                  spriteRects = new short[spriteRectCount][4];

                  for(int index = 0; index < spriteRectCount; ++index) {
                        for(int part = 0; part < 4; ++part) {
                              spriteRects[index][part] = stream.readShort();
                        }
                  }

                  int effectRectCount = stream.readInt();
                  effectRects = new short[effectRectCount][4];

                  for(int index = 0; index < effectRectCount; ++index) {
                        for(int part = 0; part < 4; ++part) {
                              effectRects[index][part] = stream.readShort();
                        }
                  }

                  int effectRectCountB = stream.readInt();
                  effectRectsB = new short[effectRectCountB][4];

                  for(int index = 0; index < effectRectCountB; ++index) {
                        for(int part = 0; part < 4; ++part) {
                              effectRectsB[index][part] = stream.readShort();
                        }
                  }

                  int spriteOffsetCount = stream.readInt();
                  spriteOffsets = new byte[spriteOffsetCount][];

                  // Entries can differ in length. readFully throws EOFException if the file ends
                  // before an entry is complete.
                  for(int index = 0; index < spriteOffsetCount; ++index) {
                        int length = stream.readInt();
                        spriteOffsets[index] = new byte[length];
                        stream.readFully(spriteOffsets[index]);
                  }

                  int effectOffsetCount = stream.readInt();
                  effectOffsets = new byte[effectOffsetCount][];

                  for(int index = 0; index < effectOffsetCount; ++index) {
                        int length = stream.readInt();
                        effectOffsets[index] = new byte[length];
                        stream.readFully(effectOffsets[index]);
                  }

                  int effectOffsetCountC = stream.readInt();
                  effectOffsetsC = new byte[effectOffsetCountC][];

                  for(int index = 0; index < effectOffsetCountC; ++index) {
                        int length = stream.readInt();
                        effectOffsetsC[index] = new byte[length];
                        stream.readFully(effectOffsetsC[index]);
                  }
                  // Returning here still runs the finally block, which closes the stream.
                  return;
            } catch (Exception e) {
                  e.printStackTrace();
                  System.out.println("read gameData error");
                  return;
            } finally {
                  // An error while closing is swallowed, so it cannot replace the outcome of the
                  // read.
                  try {
                        if (input != null) {
                              input.close();
                        }
                  } catch (Exception e) {
                  }
            }

      }

      /**
       * Reads the map layer resource of that name and sets mapId to its tileset image.
       */
      public void loadLayer(String name) {
            try {
                  // The leading slash makes the name absolute on the classpath. A missing resource
                  // gives a null stream, so readFully throws and the catch runs.
                  DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/" + name));
                  // Header layout: head[0] is the image id, and head[2] by head[3] is the number
                  // of cell bytes that follow. Java bytes are signed, so each dimension must stay
                  // between 0 and 127 for the size to come out right.
                  byte[] head = new byte[4];
                  stream.readFully(head);
                  // Example: 20 columns by 15 rows gives a 304-byte array, 4 header bytes plus 300
                  // cells.
                  mapCells = new byte[4 + head[2] * head[3]];
                  // The header is copied in first so that mapCells keeps the same layout as the
                  // file.
                  System.arraycopy(head, 0, mapCells, 0, 4);
                  // If the file holds fewer cells than the header promises, this throws
                  // EOFException. mapCells has already been replaced by then, so it is left partly
                  // filled.
                  stream.readFully(mapCells, 4, mapCells.length - 4);
                  stream.close();
                  // mapId and the hide call only run after the whole layer has been read.
                  mapId = head[0];
                  Renderer.hide(Renderer.HOUSE);
            } catch (Exception e) {
                  e.printStackTrace();
                  System.out.println("read map error");
            }
      }

      static {
            byte[][] pairRects = {{34, 0, 32, 19}, {0, 0, 34, 20}};
            byte[][] smallRects = {{2, 0, 12, 6}, {0, 6, 17, 22}};
            byte[][] iconRects = {{3, 4, 18, 18}, {26, 0, 26, 23}};
            byte[][] barRects = {{0, 0, 58, 17}, {0, 17, 58, 16}, {0, 33, 58, 15}};
      }
}
