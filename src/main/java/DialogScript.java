public class DialogScript {
    /**
     * Index into lines of the command that executeLine runs next; set to 0 by startScript and by
     * the commands that end a script.
     */
    public int lineIndex;
    /**
     * Set by startScript and cleared by Exit, CreatShop and GameOver; executeLine itself never
     * checks it.
     */
    public boolean running;
    /**
     * Lines of the current script, or null when loadScript found no variant for the id and flag
     * value.
     */
    public String[] lines;
    /**
     * All flags start at 0; valid indices are 0 to 499, and setEventFlag indexes the array
     * directly, so a larger id throws ArrayIndexOutOfBoundsException.
     */
    public int[] eventFlags = new int[500];
    /**
     * Stored by loadScript before it picks lines, so it changes even when no variant matches.
     */
    int scriptId = 0;
    /**
     * Unparsed rest of the current line; nextToken cuts tokens off its front, and the text-taking
     * commands use whatever is left as free text.
     */
    String remaining;
    /**
     * Most recent token split off by nextToken; it is not updated when nextToken returns the final
     * token.
     */
    String command;

    /**
     * Prepares a script to run from its first line without running any line, so executeLine must
     * be called afterwards to act on it.
     */
    public void startScript(int id) {
        lineIndex = 0;
        // When loadScript returns null this leaves lines null, and executeLine then cannot read
        // lines[0], so only ids and flag states that have a variant should be started.
        lines = loadScript(id);
        running = true;
        GameCanvas.clearKey();
    }

    // Splits off the next space-separated token; the last token is returned without consuming it.
    public String nextToken() {
        // Example: with remaining "101 1" the first call returns "101" and leaves "1"; the next
        // call finds no space and returns "1", leaving remaining as it was, so further calls keep
        // returning "1". Two spaces in a row give an empty token, which Integer.parseInt rejects.
        int spaceIdx = remaining.indexOf(" ");
        if (spaceIdx == -1) {
            return remaining;
        }
        command = remaining.substring(0, spaceIdx);
        remaining = remaining.substring(spaceIdx + 1, remaining.length());
        return command;
    }

    /**
     * Dispatches on the first token with endsWith, in the order of this chain, so the first
     * matching suffix wins; a word that matches none does nothing and leaves lineIndex unchanged.
     * Every numeric argument is parsed before that line's effect runs, so a malformed number
     * throws NumberFormatException with nothing changed. Needs lines non-null and lineIndex in
     * range.
     */
    public void executeLine() {
        // Reloading remaining from the line keeps leftovers of the previous line out of this one.
        remaining = lines[lineIndex];
        command = nextToken();
        if (command.endsWith("Exit")) {
            running = false;
            lineIndex = 0;
            GameCanvas.clearKey();
        }
        else if (command.endsWith("CreatTalkBox")) {
            // Layout is type, one-token speaker name, then the rest of the line as text with its
            // spaces kept. Example: in s1[2] the text keeps the space between its two sentences. A
            // speaker written as null arrives as the four-letter string "null". lineIndex is not
            // advanced here.
            int type = Integer.parseInt(nextToken());
            String name = nextToken();
            String text = remaining;
            ((GameView) ((GameView) GameCanvas.instance.screen)).startDialog(type, name, text);
        }
        else if (command.endsWith("DialogBox")) {
            // Type first, then the whole rest of the line as text; lineIndex stays on this line.
            int type = Integer.parseInt(nextToken());
            String text = remaining;
            ((GameView) ((GameView) GameCanvas.instance.screen)).startTalk(text, type);
        }
        else if (command.endsWith("AddMoney")) {
            // One amount argument; like the other one-shot commands below, this branch advances
            // the line itself right after the call.
            int amount = Integer.parseInt(nextToken());
            ((GameView) ((GameView) GameCanvas.instance.screen)).addMoney(amount);
            lineIndex++;
        }
        else if (command.endsWith("DelMoney")) {
            int amount = Integer.parseInt(nextToken());
            ((GameView) ((GameView) GameCanvas.instance.screen)).spendMoney(amount);
            lineIndex++;
        }
        else if (command.endsWith("SetEvent")) {
            // Writes a flag that later loadScript calls read; e.g. "SetEvent 10 2" in script 12
            // makes the next start of script 10 play its third variant, the one for flag value 2.
            int flagId = Integer.parseInt(nextToken());
            int value = Integer.parseInt(nextToken());
            setEventFlag(flagId, value);
            lineIndex++;
        }
        else if (command.endsWith("ResetNpc")) {
            int npcId = Integer.parseInt(nextToken());
            int col = Integer.parseInt(nextToken());
            int row = Integer.parseInt(nextToken());
            ((GameView) ((GameView) GameCanvas.instance.screen)).tileMap.setNpcPosition(npcId, col, row);
            lineIndex++;
        }
        else if (command.endsWith("ResetHero")) {
            // Arguments are x, y, then the facing passed to setFacing, applied after the position.
            int px = Integer.parseInt(nextToken());
            int py = Integer.parseInt(nextToken());
            int dir = Integer.parseInt(nextToken());
            ((GameView) ((GameView) GameCanvas.instance.screen)).hero.setPosition(px, py);
            ((GameView) ((GameView) GameCanvas.instance.screen)).hero.setFacing(dir);
            lineIndex++;
        }
        else if (command.endsWith("ResetWarpZone")) {
            int skillType = Integer.parseInt(nextToken());
            int skillVal = Integer.parseInt(nextToken());
            int dir = Integer.parseInt(nextToken());
            ((GameView) ((GameView) GameCanvas.instance.screen)).tileMap.setPortalPosition(skillType, skillVal, dir);
            lineIndex++;
        }
        else if (command.endsWith("ReLive")) {
            ((GameView) ((GameView) GameCanvas.instance.screen)).hero.hp = ((GameView) ((GameView) GameCanvas.instance.screen)).hero.maxHp / 2;
            ((GameView) ((GameView) GameCanvas.instance.screen)).hero.mp = ((GameView) ((GameView) GameCanvas.instance.screen)).hero.maxMp / 2;
            ((GameView) ((GameView) GameCanvas.instance.screen)).hero.dead = false;
            ((GameView) ((GameView) GameCanvas.instance.screen)).hero.idle();
            // hp and mp become half their maxima by integer division, so a maxHp of 15 gives 7,
            // and dead is cleared before the line advances.
            lineIndex++;
        }
        else if (command.endsWith("CreatShop")) {
            ((GameView) ((GameView) GameCanvas.instance.screen)).enterShop();
            // The shop takes over and the script stops here with lineIndex back at 0, the same
            // reset as Exit.
            running = false;
            lineIndex = 0;
            GameCanvas.clearKey();
        }
        else if (command.endsWith("Prologue")) {
            // Same layout as DialogBox: type, then the rest as text; the scripts pass type -1.
            // lineIndex stays on this line.
            int type = Integer.parseInt(nextToken());
            String text = remaining;
            ((GameView) ((GameView) GameCanvas.instance.screen)).startText(text, type);
        }
        else if (command.endsWith("LoadMap")) {
            // Five integers in order; "000" parses to 0, so "LoadMap 000 0 0 0 0" and "LoadMap 0 0
            // 0 0 0" make the same call. The scripts follow it with ResetHero to place the hero on
            // the new scene.
            int mapId = Integer.parseInt(nextToken());
            int entryId = Integer.parseInt(nextToken());
            int linkId = Integer.parseInt(nextToken());
            int dir = Integer.parseInt(nextToken());
            int param = Integer.parseInt(nextToken());
            ((GameView) ((GameView) GameCanvas.instance.screen)).tileMap.loadScene(mapId, entryId, linkId, dir, param);
            lineIndex++;
        }
        else if (command.endsWith("LoadMapChange")) {
            // Reached only after the LoadMap test fails, which it does because "LoadMapChange"
            // does not end with "LoadMap". Map id and entry id go to selectTarget; the gate
            // scripts 101 and 102 use it.
            int mapId = Integer.parseInt(nextToken());
            int entryId = Integer.parseInt(nextToken());
            ((GameView) ((GameView) GameCanvas.instance.screen)).selectTarget(mapId, entryId);
            lineIndex++;
        }
        else if (command.endsWith("SelectEvent")) {
            // Layout is panel type, option count n, then n pairs of label and event id. Example:
            // "SelectEvent 0 2 是 5 否 6" gives labels {是, 否} and ids {5, 6}, the last id coming
            // from the final, unconsumed token. Labels cannot hold spaces, and a negative count
            // throws NegativeArraySizeException. lineIndex stays on this line.
            int panelType = Integer.parseInt(nextToken());
            int optionCount = Integer.parseInt(nextToken());
            String[] labels = new String[optionCount];
            int[] eventIds = new int[optionCount];
            for (int i = 0; i < optionCount; i++) {
                labels[i] = nextToken();
                eventIds[i] = Integer.parseInt(nextToken());
            }
            ((GameView) ((GameView) GameCanvas.instance.screen)).startChoice(panelType, optionCount, labels, eventIds);
        }
        else if (command.endsWith("SetFavorability")) {
            // Adds val to column 0 of row idx of skillLevels, so a negative val lowers it.
            int idx = Integer.parseInt(nextToken());
            int val = Integer.parseInt(nextToken());
            ((GameView) ((GameView) GameCanvas.instance.screen)).skillLevels[idx][0] += val;
            lineIndex++;
        }
        else if (command.endsWith("SetGameTaskOne")) {
            Integer.parseInt(nextToken());
            lineIndex++;
        }
        else if (command.endsWith("SetGameTaskThree")) {
            Integer.parseInt(nextToken());
            lineIndex++;
        }
        else if (command.endsWith("SetGameTaskTwo")) {
            Integer.parseInt(nextToken());
            lineIndex++;
        }
        else if (command.endsWith("CheckTask")) {
            // Replaces taskStage rather than adding to it; script 10's third variant sets it to 1.
            int task = Integer.parseInt(nextToken());
            ((GameView) ((GameView) GameCanvas.instance.screen)).taskStage = task;
            lineIndex++;
        }
        else if (command.endsWith("AddItem")) {
            // Item id first, then amount.
            int itemId = Integer.parseInt(nextToken());
            int amount = Integer.parseInt(nextToken());
            ((GameView) ((GameView) GameCanvas.instance.screen)).addItem(itemId, amount);
            lineIndex++;
        }
        else if (command.endsWith("GameOver")) {
            // Unlike Exit, this does not call clearKey; it requests the menu screen and records it
            // as lastScreen.
            running = false;
            lineIndex = 0;
            GameCanvas.instance.requestScreen(GameCanvas.SCREEN_MENU);
            GameCanvas.instance.lastScreen = GameCanvas.SCREEN_MENU;
        }
    }

    /**
     * Overwrites the flag outright, so a SetEvent line can move a flag back to a lower value as
     * well as forward.
     */
    public void setEventFlag(int flagId, int value) {
        eventFlags[flagId] = value;
    }

    /**
     * Returns the id stored by the latest loadScript call, even when that call returned null.
     */
    public int getScriptId() {
        return scriptId;
    }

    // Picks the script lines for the given script id according to the current event flags.
    public String[] loadScript(int scriptId) {
        // Stays null when the id has no case or the flag holds a value with no variant, e.g. id 12
        // once eventFlags[12] is 1.
        String[] script = null;
        this.scriptId = scriptId;
        switch (scriptId) {
            case 0:
                // Script 0 is chosen by flag 1, not flag 0; its only variant shows closing text
                // and then GameOver.
                switch (eventFlags[1]) {
                    case 0:
                        String[] s0 = new String[7];
                        s0[0] = "Prologue -1 随着凡客的灭亡，";
                        s0[1] = "Prologue -1 凯内斯大陆…又恢复了平静。";
                        s0[2] = "Prologue -1 主人公柳克也成为了村庄的英雄。";
                        s0[3] = "Prologue -1 《七剑英雄传-神魔争霸》";
                        s0[4] = "Prologue -1 完";
                        s0[5] = "GameOver";
                        s0[6] = "Exit";
                        script = s0;
                }
                break;
            case 10:
                // Variant 0 sets flag 10 to 1 and opens gate 101; script 12 later sets it to 2,
                // and variant 2 sets it to 3. Variant 4 also sets flag 102 to 1, which opens gate
                // 102.
                switch (eventFlags[10]) {
                    case 0:
                        String[] s1 = new String[12];
                        s1[0] = "CreatTalkBox 0 村长 来了,柳克。";
                        s1[1] = "CreatTalkBox 0 柳克 对不起。 睡过头了…";
                        s1[2] = "CreatTalkBox 0 村长 身体锻炼固然重要但是意志锻炼更加重要。 一定要端正你的态度啊。";
                        s1[3] = "CreatTalkBox 0 柳克 是…（还是被训了。）";
                        s1[4] = "CreatTalkBox 0 村长 今天开始真正进行修行啊…我教你的那些没忘记吧？";
                        s1[5] = "CreatTalkBox 0 柳克 当然了。我每天都复习的。";
                        s1[6] = "CreatTalkBox 0 村长 柳克,你只是迈出了作为战士的第一步而已，以后要更加努力啊。";
                        s1[7] = "CreatTalkBox 0 柳克 是,知道了。";
                        s1[8] = "CreatTalkBox 0 村长 恩好，到村外去练习去吧！";
                        s1[9] = "SetEvent 101 1";
                        s1[10] = "SetEvent 10 1";
                        s1[11] = "Exit";
                        script = s1;
                        break;
                    case 1:
                        String[] s2 = new String[2];
                        s2[0] = "CreatTalkBox 0 村长 要成为高级战士，需要多加努力哦！";
                        s2[1] = "Exit";
                        script = s2;
                        break;
                    case 2:
                        String[] s3 = new String[22];
                        s3[0] = "CreatTalkBox 0 柳克 村长, 您在啊, 有事跟您说…。";
                        s3[1] = "CreatTalkBox 0 村长 我等你好久了… 是不是你把我的杯子弄碎了。";
                        s3[2] = "CreatTalkBox 0 柳克 （啊！） 不是…那是…哎。";
                        s3[3] = "CreatTalkBox 0 村长 为了练剑没有把庄稼弄坏吧？";
                        s3[4] = "CreatTalkBox 0 柳克 不是… 那样的… 我是来给你送东西的。";
                        s3[5] = "CreatTalkBox 0 村长 给我…？ 让我看看。";
                        s3[6] = "CreatTalkBox 0 村长 恩，这文书是什么？";
                        s3[7] = "CreatTalkBox 0 柳克 昏倒在村外人给的。他说一定要转交给村长您…";
                        s3[8] = "CreatTalkBox 0 村长 这…这是…";
                        s3[9] = "CreatTalkBox 0 柳克 是很重要的事吗？";
                        s3[10] = "CreatTalkBox 0 村长 我的猜得没错的话这应该是兽人族侦察队的攻击计划书。他们计划将要袭击这个村。幸亏是提前知道了…给你这个的那个人在哪？";
                        s3[11] = "CreatTalkBox 0 柳克 给我文书后就…";
                        s3[12] = "CreatTalkBox 0 村长 死了吗…可惜失去了勇敢的青年…";
                        s3[13] = "CreatTalkBox 0 村长 既然知道了村子将要被攻击，我们不能坐以待毙…我们要摧毁敌人的计划。";
                        s3[14] = "CreatTalkBox 0 柳克 好,我去吧！";
                        s3[15] = "CreatTalkBox 0 村长 这是危险的旅程，没法让不足的你去。只要你能通过我出的1个试练的话就让你去。";
                        s3[16] = "CreatTalkBox 0 柳克 好的。我准备好了";
                        s3[17] = "CreatTalkBox 0 村长 为了让你在危险的环境中保护好自己。去村子的东南边的沼泽，把那里的红色粘怪15只回来。";
                        s3[18] = "CreatTalkBox 0 柳克 好的。没有问题！";
                        s3[19] = "CheckTask 1";
                        s3[20] = "SetEvent 10 3";
                        s3[21] = "Exit";
                        script = s3;
                        break;
                    case 3:
                        String[] s4 = new String[2];
                        s4[0] = "CreatTalkBox 0 村长 沼泽地带有很多可怕的怪物，小心点。";
                        s4[1] = "Exit";
                        script = s4;
                        break;
                    case 4:
                        String[] s5 = new String[11];
                        s5[0] = "CreatTalkBox 0 柳克 村长先生，我已经全完成了。";
                        s5[1] = "CreatTalkBox 0 村长 哦…你真的成功的完成到最后的试练了";
                        s5[2] = "CreatTalkBox 0 村长 你怎么能一点线索都没有就要出发呢";
                        s5[3] = "CreatTalkBox 0 柳克 其实…昨天梦见父亲了。不光是昨天，最近老梦见父亲在梦里跟我说个故事。";
                        s5[4] = "CreatTalkBox 0 村长 梦里…？说什么故事？";
                        s5[5] = "CreatTalkBox 0 柳克 具体不清楚…好象是什么警告。";
                        s5[6] = "CreatTalkBox 0 村长 要是还活着的话，肯定是出了什么事情了。向着父亲指引的方向寻找…感觉应该有所发现。";
                        s5[7] = "CreatTalkBox 0 柳克 好的村长，我一定会保护好我们的家园，将默认的计划摧毁。";
                        s5[8] = "SetEvent 10 3";
                        s5[9] = "SetEvent 102 1";
                        s5[10] = "Exit";
                        script = s5;
                }
                break;
            case 11:
                switch (eventFlags[11]) {
                    case 0:
                        String[] s6 = new String[3];
                        s6[0] = "CreatTalkBox 0 商人 需要点什么吗？";
                        s6[1] = "CreatShop";
                        s6[2] = "Exit";
                        script = s6;
                }
                break;
            case 12:
                // Its only variant ends by setting flag 12 to 1, after which script 12 has no
                // variant and loadScript returns null for it.
                switch (eventFlags[12]) {
                    case 0:
                        String[] s7 = new String[12];
                        s7[0] = "CreatTalkBox 0 士兵 啊…咳咳…";
                        s7[1] = "CreatTalkBox 0 柳克 喂…你没事吧？";
                        s7[2] = "CreatTalkBox 0 柳克 晕，伤得太重，不快点治疗就…";
                        s7[3] = "CreatTalkBox 0 士兵 年轻人…把这文书…教给村长…";
                        s7[4] = "CreatTalkBox 0 柳克 等一下大叔…先治伤要紧。我去找点药，你等一下。";
                        s7[5] = "CreatTalkBox 0 士兵 文书…托付给你…拜托……";
                        s7[6] = "CreatTalkBox 0 柳克 大…大叔。喂。大叔…大叔！！";
                        s7[7] = "CreatTalkBox 0 柳克 哎…得赶紧去村长那里。";
                        s7[8] = "ResetNpc 0 400 400";
                        s7[9] = "SetEvent 10 2";
                        s7[10] = "SetEvent 12 1";
                        s7[11] = "Exit";
                        script = s7;
                }
                break;
            case 30:
                switch (eventFlags[30]) {
                    case 0:
                        String[] s8 = new String[4];
                        s8[0] = "Prologue -1 使用回程卷";
                        s8[1] = "LoadMap 000 0 0 0 0";
                        s8[2] = "ResetHero 8 110 3";
                        s8[3] = "Exit";
                        script = s8;
                }
                break;
            case 31:
                // ReLive restores the hero first; one ResetHero runs before the map load and
                // another places the hero on the loaded map.
                switch (eventFlags[31]) {
                    case 0:
                        String[] s9 = new String[6];
                        s9[0] = "CreatTalkBox 0 柳克 啊..............好失败啊!";
                        s9[1] = "ReLive 1";
                        s9[2] = "ResetHero 400 400 3";
                        s9[3] = "LoadMap 000 0 0 0 0";
                        s9[4] = "ResetHero 8 110 3";
                        s9[5] = "Exit";
                        script = s9;
                }
                break;
            case 100:
                // Loads map 100 for the scene and map 0 before the closing lines; no SetEvent line
                // in this class writes flag 100, so each start plays this variant.
                switch (eventFlags[100]) {
                    case 0:
                        String[] s10 = new String[22];
                        s10[0] = "LoadMap 100 0 0 0 0";
                        s10[1] = "CreatTalkBox 0 凯尔 …儿子…";
                        s10[2] = "CreatTalkBox 0 柳克 咦…爸爸？";
                        s10[3] = "CreatTalkBox 0 凯尔 儿子…时间…不多了… 必须阻止…";
                        s10[4] = "CreatTalkBox 0 柳克 什么…阻止，阻止谁？";
                        s10[5] = "CreatTalkBox 0 凯尔 …封印…，就要…解除…现在…";
                        s10[6] = "CreatTalkBox 0 柳克 …封印…？";
                        s10[7] = "CreatTalkBox 0 凯尔 你一定要…柳克，时间不多了…一切的根源…结束…一切的…";
                        s10[8] = "CreatTalkBox 0 柳克 你到底在说什么…爸爸，你不是死了么，这么多年都没消息，突然冒出来说些奇怪的话…！";
                        s10[9] = "CreatTalkBox 0 凯尔 爆发…你的潜能…柳克…";
                        s10[10] = "CreatTalkBox 0 柳克 …老爸…老爸！！";
                        s10[11] = "CreatTalkBox 0 凯尔 …靠你了…";
                        s10[12] = "CreatTalkBox 0 柳克 什么啊…话也不说清楚！！";
                        s10[13] = "LoadMap 0 0 0 0 0";
                        s10[14] = "ResetHero 8 110 3";
                        s10[15] = "CreatTalkBox 0 柳克 …啊…";
                        s10[16] = "CreatTalkBox 0 柳克 最近老爸总是托梦，看来得给他烧点钱花了，不然这样神经早晚要错乱…";
                        s10[17] = "CreatTalkBox 0 柳克 死了也有15年了…早死早托生不好吗…？";
                        s10[18] = "CreatTalkBox 0 柳克 小时候的记忆里…老爸可没这么神经啊…哎，在地下呆得时间太长了吧。";
                        s10[19] = "CreatTalkBox 0 柳克 啊…！ 真是的。 今天是正式开始修炼的日子…要迟到了。";
                        s10[20] = "CreatTalkBox 0 柳克 快去找村长吧！";
                        s10[21] = "Exit";
                        script = s10;
                }
                break;
            case 101:
                // At flag 0 the speaker token is null and the line only blocks; at flag 1, set by
                // script 10's first variant, it switches map with LoadMapChange 1 0.
                switch (eventFlags[101]) {
                    case 0:
                        String[] s11 = new String[2];
                        s11[0] = "CreatTalkBox 0 null 外面很危险，还是先找村长吧！";
                        s11[1] = "Exit";
                        script = s11;
                        break;
                    case 1:
                        String[] s12 = new String[2];
                        s12[0] = "LoadMapChange 1 0";
                        s12[1] = "Exit";
                        script = s12;
                }
                break;
            case 102:
                // Same gate pattern as 101, opened by flag 102, which script 10's variant for flag
                // value 4 sets to 1.
                switch (eventFlags[102]) {
                    case 0:
                        String[] s13 = new String[2];
                        s13[0] = "CreatTalkBox 0 null 不能通过！";
                        s13[1] = "Exit";
                        script = s13;
                        break;
                    case 1:
                        String[] s14 = new String[2];
                        s14[0] = "LoadMapChange 5 0";
                        s14[1] = "Exit";
                        script = s14;
                }
                break;
            case 103:
                // Loads map 7 and places the hero before the dialog, so the talk plays on the new
                // scene.
                switch (eventFlags[103]) {
                    case 0:
                        String[] s15 = new String[9];
                        s15[0] = "LoadMap 007 0 0 0 0";
                        s15[1] = "ResetHero 82 128 0";
                        s15[2] = "CreatTalkBox 0 凡客 你个小屁孩既然能来到这里。 英气可嘉啊。";
                        s15[3] = "CreatTalkBox 0 柳克 兽人族的小子… 不要在做这些卑鄙的事了？！";
                        s15[4] = "CreatTalkBox 0 凡客 人类的小屁孩。 反正你的村庄就要被毁灭了，你的死是早晚的事。";
                        s15[5] = "CreatTalkBox 0 柳克 我以我老爸名意绝对不会让你的阴谋得逞…！";
                        s15[6] = "CreatTalkBox 0 凡客 哈哈。 不管怎样今天就是你的死期。";
                        s15[7] = "CreatTalkBox 0 柳克 来吧！";
                        s15[8] = "Exit";
                        script = s15;
                }
        }
        // Null when no case matched; see the note at the top of this method.
        return script;
    }
}
