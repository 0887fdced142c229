/*
 * Runs a timed logo sequence before the menu, chosen by state; state starts at 1 and nothing in
 * this class changes it. onUpdate loads the logo images, onShow advances timer by one per call
 * unless paused, and onHide draws the logos for the current timer range. In state 1 onHide
 * requests the menu when timer is 55, while in state 0 onShow does so once timer passes 30.
 * onReset drops the images.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen implements Stage {

    private int state = 1;
    private Image[] logos;
    private boolean paused = false;
    private int phase;
    private int timer;

    public void onUpdate() {
        if (state == 0) {
            // State 0 loads logo/0 to logo/2, state 1 loads logo/0 to logo/10, matching the
            // indices onHide reads in each state.
            logos = new Image[3];
            for (int i = 0; i < logos.length; i++) {
                logos[i] = GameCanvas.loadImage("logo/" + i);
            }
        } else if (state == 1) {
            logos = new Image[11];
            for (int i = 0; i < logos.length; i++) {
                logos[i] = GameCanvas.loadImage("logo/" + i);
            }
        } else if (state == 2) {
        }
    }

    public void onReset() {
        // Dropping the array lets the images be collected before gc is requested.
        logos = null;
        System.gc();
    }

    public void onSelect(int key) {
        if (paused) {
            switch (key) {
                default:
                    break;
            }
        }
    }

    public void onShow() {
        // In state 0 the menu is requested on each call once timer passes 30.
        if (state == 0) {
            timer++;
            if (timer > 30) {
                GameCanvas.instance.requestScreen(GameCanvas.SCREEN_MENU);
            }
        } else if (state == 1) {
            if (!paused) {
                timer++;
            }
        }
    }

    public void onHide() {
        if (state == 0) {
            // Each logo shows for ten ticks on white: 0 to 9 logo 0, 10 to 19 logo 1, 20 to 29
            // logo 2.
            if (timer < 10) {
                GameCanvas.setColor(0xFFFFFF);
                GameCanvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.drawImage(logos[0], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
                        Graphics.HCENTER | Graphics.VCENTER);
            } else if (timer < 20) {
                GameCanvas.setColor(0xFFFFFF);
                GameCanvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.drawImage(logos[1], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
                        Graphics.HCENTER | Graphics.VCENTER);
            } else if (timer < 30) {
                GameCanvas.setColor(0xFFFFFF);
                GameCanvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.drawImage(logos[2], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
        } else if (state == 1) {
            // State 1 clears to black only in the first two ranges; from timer 20 on, logos are
            // drawn without clearing first.
            if (timer < 10) {
                GameCanvas.setColor(0x000000);
                GameCanvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.drawImage(logos[0], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight / 3,
                        Graphics.HCENTER | Graphics.VCENTER);
                GameCanvas.drawImage(logos[9], GameCanvas.screenWidth >> 1,
                        GameCanvas.screenHeight / 3 + logos[0].getHeight() + 10,
                        Graphics.HCENTER | Graphics.VCENTER);
                // While paused, onShow stops advancing timer, so the current range keeps showing;
                // here logos[9] is also drawn with its bottom 65 pixels above the screen bottom.
                if (paused) {
                    GameCanvas.drawImage(logos[9], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - 65,
                            Graphics.HCENTER | Graphics.BOTTOM);
                }
            } else if (timer < 20) {
                GameCanvas.setColor(0x000000);
                GameCanvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GameCanvas.drawImage(logos[1], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
                        Graphics.HCENTER | Graphics.VCENTER);
                // Logos 2, 3 and 4 sit 52 pixels left of centre, at centre and 52 right, over logo
                // 1.
                GameCanvas.drawImage(logos[2], GameCanvas.screenWidth / 2 - 52, GameCanvas.screenHeight >> 1,
                        Graphics.HCENTER | Graphics.VCENTER);
                GameCanvas.drawImage(logos[3], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
                        Graphics.HCENTER | Graphics.VCENTER);
                GameCanvas.drawImage(logos[4], GameCanvas.screenWidth / 2 + 52, GameCanvas.screenHeight >> 1,
                        Graphics.HCENTER | Graphics.VCENTER);
            } else if (timer < 45) {
                GameCanvas.drawImage(logos[1], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
                        Graphics.HCENTER | Graphics.VCENTER);
                int l, m, r;
                // Cycle the three animated logos (5..7) with a phase shift per position
                l = 5;
                // The offsets give l = 5 + (timer+2)%3, m = 5 + timer%3 and r = 5 + (timer+1)%3,
                // so the three positions always show different images. At timer 20: l 6, m 7, r 5;
                // at 21: l 7, m 5, r 6.
                l += (timer % 3 + 5) % 3;
                GameCanvas.drawImage(logos[l], GameCanvas.screenWidth / 2 - 50, GameCanvas.screenHeight >> 1,
                        Graphics.HCENTER | Graphics.VCENTER);
                m = 5;
                m += (timer % 3 + 6) % 3;
                GameCanvas.drawImage(logos[m], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
                        Graphics.HCENTER | Graphics.VCENTER);
                r = 5;
                r += (timer % 3 + 7) % 3;
                GameCanvas.drawImage(logos[r], GameCanvas.screenWidth / 2 + 50, GameCanvas.screenHeight >> 1,
                        Graphics.HCENTER | Graphics.VCENTER);
            } else if (timer < 55) {
                GameCanvas.drawImage(logos[1], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
                        Graphics.HCENTER | Graphics.VCENTER);
                // Logos 8, 9 and 10 replace the cycling ones for timer 45 to 54.
                GameCanvas.drawImage(logos[8], GameCanvas.screenWidth / 2 - 52, GameCanvas.screenHeight >> 1,
                        Graphics.HCENTER | Graphics.VCENTER);
                GameCanvas.drawImage(logos[9], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
                        Graphics.HCENTER | Graphics.VCENTER);
                GameCanvas.drawImage(logos[10], GameCanvas.screenWidth / 2 + 52, GameCanvas.screenHeight >> 1,
                        Graphics.HCENTER | Graphics.VCENTER);
            } else if (timer == 55) {
                // Only timer exactly 55 makes the request; above that value nothing in state 1 is
                // drawn.
                GameCanvas.instance.requestScreen(GameCanvas.SCREEN_MENU);
            }
        } else if (state == 2) {
        }
    }

}
