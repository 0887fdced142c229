/*
 * Draws the absolute value of an integer from a horizontal strip of digit cells inside one image.
 * setLayout gives the strip origin and cell size, with digit d in column d and a separator cell in
 * column 10. drawNumberFull splits the number into digits and counts any separators. It then works
 * out a start x from the alignment and draws leftwards from the ones digit, each cell through
 * drawImageClipped. cursorDigit persists between calls.
 */
import javax.microedition.lcdui.Image;

// 画数字。
class DigitDrawer {
    final static byte ALIGN_LEFT = 0;
    final static byte ALIGN_CENTER = 1;
    final static byte ALIGN_RIGHT = 2;
    int originX, originY, digitWidth, digitHeight;
    int cursorDigit; //cursor slid digit index.
    byte[] digits = new byte[10]; //max 10 digits.

    //digit layout.
    void setLayout(int x0, int y0, int digitWidth, int digitHeight) {
        this.originX = x0;
        this.originY = y0;
        this.digitWidth = digitWidth;
        this.digitHeight = digitHeight;
    }

    //one-cell to draw one digit.
    int drawNumber(Image dest, int number, int x, int y, int align) {
        return drawNumberFull(dest, number, x, y, align, 1, 1, 0, 0, 0);
    }

    //one-cell to draw one digit.
    int drawNumberPadded(Image dest, int number, int x, int y, int align, int xPadding) {
        return drawNumberFull(dest, number, x, y, align, 1, xPadding, 0, 0, 0);
    }

    //one-cell to draw one digit.
    //@align: 0-left, 1-center, 2-right
    int drawNumberSpaced(Image dest, int number, int x, int y, int align, int digits2, int xPadding) {
        return drawNumberFull(dest, number, x, y, align, digits2, xPadding, 0, 0, 0);
    }

    /**
     * Returns the drawn width. y_Width is the separator cell width and y_Padding the gap beside
     * it; separators appear only when y_Width is positive.
     */
    int drawNumberFull(Image dest, int number, int x, int y, int align, int digits2, int xPadding, int y_Width, int y_Padding, int cursorTwinkle) {
        int digitCount = 0; //digit count.
        int dotCount = 0; //separator count, one per three digits.
        int digitNo = -1; //digits since the last separator.

        int value = Math.abs(number);
        do {
            int half = value / 10;
            // Takes the lowest digit each pass, so digits[0] is the ones digit; the do-while still
            // yields one 0 for number 0.
            digits[digitCount++] = (byte) (value - half * 10);
            value = half;
            if (y_Width <= 0) continue;
            // digitNo starts at -1, so it reaches 3 on the 4th and 7th digits: 1234567 gets two
            // separators.
            if (++digitNo == 3) {
                dotCount++;
                digitNo = 0;
            }
        } while (value > 0);

        //fill blank.
        while (digitCount < digits2) { //leading zero.
            digits[digitCount++] = 0;
            // Padding zeros keep counting groups, so separators also fall between leading zeros.
            if (y_Width <= 0) continue;
            if (++digitNo == 3) {
                dotCount++;
                digitNo = 0;
            }
        }

        //align.
        if (align > 0) {
            // Example: 3 digits of width 6 with xPadding 1 and no separators give 21, and right
            // alignment places them at x + 14, x + 7 and x.
            int strLen = digitCount * (digitWidth + xPadding) + dotCount * (y_Width + (y_Padding << 1));
            if (align == ALIGN_CENTER) x += (strLen >> 1) + 1;
            else x += strLen; //right.		
        } else x += 1; //left.

        digitNo = -1; //-1, start.
        int origin_X = x;

        for (int i = 0; i < digitCount; i++) {
            if (y_Width > 0 && ++digitNo == 3) { //draw the separator.
                int dotX = x - (y_Width + y_Padding);
                // The separator cell sits right after the ten digit cells in the strip.
                drawImageClipped(dest, dotX, y, originX + 10 * digitWidth, originY, y_Width, digitHeight);

                digitNo = 0;
                // After the next step subtracts digitWidth + xPadding, the following digit ends
                // y_Padding left of the separator.
                x = dotX + (xPadding - y_Padding);
            }

            x -= digitWidth + xPadding;
            int twinkleY = cursorTwinkle == 1 && cursorDigit == i ? 1 : 0;
            drawImageClipped(dest, x, y - twinkleY, originX + digits[i] * digitWidth, originY, digitWidth, digitHeight);
        }

        // With 3 digits the cursor runs 0, 1, 2, 3 and then back to 0; at 3 no digit is raised.
        if (cursorTwinkle == 1 && ++cursorDigit > digitCount) {
            cursorDigit = 0;
        }

        return origin_X - x;
    }

    //clip image to draw.
    public void drawImageClipped(Image src, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {
        // A cell partly above the top edge is trimmed: y -4 with height 10 skips 4 rows and draws
        // 6 at y 0.
        if (y < 0) {
            clipHeight += y;
            clipY -= y;
            y = 0;
            if (y + clipHeight <= 0 || clipY >= src.getHeight()) return;
        }
        GameCanvas.setClip(x, y, clipWidth, clipHeight);
        GameCanvas.drawImage(src, x - clipX, y - clipY, 0);
        GameCanvas.setClip(0, 0, 240, 320);
    }
}
