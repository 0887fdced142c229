/*
 * Shows the story intro: a background image with one story line at a time, word-wrapped beneath
 * it. Selecting pages through a line too long for the screen, then moves to the next line, and
 * from the last line requests the continue screen. onUpdate must load the background before onHide
 * draws, since drawing reads its height.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class NewGameScreen implements Stage {

    private Image background;

    private String[] storyLines = new String[] {
        "凯内斯 大陆…",
        "神与魔共存的大陆，悠久的魔法文明形成了鼎盛的国度 …",
        "世间的和平总是短暂的一个叫做'海尔'  的邪恶魔法师，让大陆笼罩在混沌与黑暗之中。",
        "文明即将面临毁灭之际…",
        "在这时七位年轻的英雄，将邪恶的魔法师封印。",
        "七位英雄的故事，被人们所传诵…",
        "大陆接近和平安定之时，自称为兽人族的森林种族出现，到处侵略人们的城市和村庄……",
        "村庄几乎被兽人族全部占领之时……",
        "出现了叫做赛德悟尔兹的法师，开始带领着人们对抗兽人族。",
        "两个种族进入了紧张的对峙状态，持续着长久的战争。",
        "15年后……"
    };
    /**
     * Always one past the line on screen, because setText increments it; the constructor leaves it
     * at 1.
     */
    private int lineIndex;
    private int charShown;
    private int charCount;
    private char[] currentText;

    public NewGameScreen() {
        setText(storyLines[lineIndex]); // Prepare first string
    }

    public void onUpdate() {
        background = GameCanvas.loadImage("storyback");
    }

    public void onReset() {
        background = null;
        System.gc();
    }

    public void onShow() {
    }

    public void onSelect(int key) {
        switch(key) {
            case GameCanvas.KEY_SOFT_LEFT:
            case GameCanvas.KEY_5:
            case GameCanvas.KEY_FIRE: {

                // True while the last of the eleven lines is showing, so a press there requests
                // the continue screen before any paging check.
                if(lineIndex == storyLines.length) {
                    GameCanvas.instance.requestScreen(GameCanvas.SCREEN_CONTINUE);
                    return;
                } else if (charCount < currentText.length && charCount > charShown) {
                    charShown = charCount;
                } else if(lineIndex < storyLines.length) {
                    setText(storyLines[lineIndex]);
                }
                
                break;
            }
        }
        // Every key is consumed, including ones not handled above.
        GameCanvas.lastKey = 0;
    }

    public void onHide() {
        // Clear screen

        GameCanvas.setColor(0x000000);
        GameCanvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // Draw background
        GameCanvas.drawImage(background, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 20,
                Graphics.HCENTER | Graphics.VCENTER);

        GameCanvas.setColor(0xFFFFFF);
        charCount = charShown + GameCanvas.drawWrappedText(GameCanvas.graphics, GameCanvas.font,
            currentText, charShown, 10, GameCanvas.screenHeight / 2 + background.getHeight() / 2,
            GameCanvas.screenWidth - 20, 2, true);
    }

    public void setText(String text) {
        currentText = text.toCharArray();
        charShown = 0;
        charCount = 0;
        lineIndex++;
    }
}
