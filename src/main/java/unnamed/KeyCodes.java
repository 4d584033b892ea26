/*
 * Holds character codes for lowercase and uppercase letters as int fields and assigns the mod's
 * hotkeys from them. One shared instance is created lazily by getInstance, though the
 * package-private constructor also allows separate copies within the package. Each hotkey is a
 * plain public field, so rebinding means assigning another code.
 */
package unnamed;

public class KeyCodes {
    public static KeyCodes instance;
    /**
     * Each field holds the char code of its letter widened to int, so keyLowerA is 97.
     */
    public int keyLowerA =  'a';
    public int keyLowerB =  'b';
    public int keyLowerC =  'c';
    public int keyLowerD =  'd';
    public int keyLowerE =  'e';
    public int keyLowerF =  'f';
    public int keyLowerG =  'g';
    public int keyLowerH =  'h';
    public int keyLowerI =  'i';
    public int keyLowerJ =  'j';
    public int keyLowerK =  'k';
    public int keyLowerL =  'l';
    public int keyLowerM =  'm';
    public int keyLowerN =  'n';
    public int keyLowerO =  'o';
    public int keyLowerP =  'p';
    public int keyLowerQ =  'q';
    public int keyLowerR =  'r';
    public int keyLowerS =  's';
    public int keyLowerT =  't';
    public int keyLowerU =  'u';
    public int keyLowerV =  'v';
    public int keyLowerW =  'w';
    public int keyLowerX =  'x';
    public int keyLowerY =  'y';
    public int keyLowerZ =  'z';

    /**
     * keyUpperA and keyUpperZ come before B to Y; the order has no effect on values, since each
     * field holds its own literal.
     */
    public int keyUpperA =  'A';
    public int keyUpperZ =  'Z';

    public int keyUpperB =  'B';
    public int keyUpperC =  'C';
    public int keyUpperD =  'D';
    public int keyUpperE =  'E';
    public int keyUpperF =  'F';
    public int keyUpperG =  'G';
    public int keyUpperH =  'H';
    public int keyUpperI =  'I';
    public int keyUpperJ =  'J';
    public int keyUpperK =  'K';
    public int keyUpperL =  'L';
    public int keyUpperM =  'M';
    public int keyUpperN =  'N';
    public int keyUpperO =  'O';
    public int keyUpperP =  'P';
    public int keyUpperQ =  'Q';
    public int keyUpperR =  'R';
    public int keyUpperS =  'S';
    public int keyUpperT =  'T';
    public int keyUpperU =  'U';
    public int keyUpperV =  'V';
    public int keyUpperW =  'W';
    public int keyUpperX =  'X';
    public int keyUpperY =  'Y';

    // Mod hotkeys, one letter each.
    public int autoAttackKey = keyLowerA;
    /**
     * Field initializers run in declaration order, so these hotkeys read letter fields already
     * set; a hotkey declared above its letter would read 0.
     */
    public int trainMenuKey = keyLowerS;
    public int bossMenuKey = keyLowerB;
    public int lowGraphicsKey = keyLowerD;
    public int mainMenuKey = keyLowerM;
    public int quickRequestKey = keyLowerQ;
    public int ticketKey = keyLowerU;
    public int refreshKey = keyLowerR;
    public int flagKey = keyLowerF;
    public int lockKey = keyLowerL;
    public int tradeKey = keyLowerT;
    public int earringKey = keyLowerE;
    public int commandKey = keyLowerC;
    public int capsuleKey = keyLowerK;

    public static KeyCodes getInstance() {
        if (instance == null) {
            instance = new KeyCodes();
        }
        return instance;
    }

    KeyCodes() {
    }
}
