/*
 * Maps a reward id to a description, an SMS channel and a two-character code, then hands them to
 * PaymentCanvas.startPayment so the player can pay by SMS. getRewardText must run before any send,
 * because it alone fills the private smsChannel and smsCode that both send methods read. Claimed
 * flags exist for seven of the fourteen ids (0, 4, 7, 8, 9, 10, 12) as separate static booleans,
 * written by markRewardClaimed and read by isRewardClaimed. sendSmsMessage opens a messaging
 * connection and sends a text built from the last smsCode. The static block registers the class
 * and runs cinitclone once, and clears resets the shared state more fully.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// Paid reward offers bought by SMS. Each reward id selects a description,
// an SMS channel and a two-character code; the code is sent as
// "##" + smsCode + extra text.
public final class RewardSms {

    /**
     * Claimed flags live only in memory here; nothing in this class stores or reloads them.
     */
    static boolean rewardItem0Claimed;
    /**
     * The value -1 means no payment is running. cinitclone resets it to -1, while clears sets it
     * to 0.
     */
    public static int rewardState;
    static boolean rewardItem4Claimed;
    static boolean rewardItem7Claimed;
    static boolean rewardItem8Claimed;
    static boolean rewardItem10Claimed;
    static boolean rewardItem9Claimed;
    static boolean rewardItem12Claimed;
    static boolean ready;
    static boolean idle;
    static int saveSlot;
    static int pendingIndex;

    /**
     * Set only by getRewardText: id 7 gets 4 and every other id from 0 to 13 gets 2. An id outside
     * that range leaves the previous value in place.
     */
    private static int smsChannel;
    /**
     * Also set only by getRewardText, so an unknown id keeps the previous code. It starts null and
     * is null again after clears.
     */
    private static String smsCode;
    private static String pendingPayload;
    private static String pendingAddress;
    /**
     * Counts every sendSmsMessage call, including its calls to itself. Both reset methods set it
     * back to 0.
     */
    private static int sendAttempts;

    static {
        // Registers with Static under id 22 before cinitclone assigns the starting values.
        Static.regClass(22);
        cinitclone();
    }

    // Sets smsChannel and smsCode for the reward and returns its description.
    public static String getRewardText(int rewardId) {
        // The channel switch is separate from the text switch below, so a new id must be added to
        // both.
        switch (rewardId) {
            default:
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                smsChannel = 2;
                break;

            case 7:
                smsChannel = 4;
                break;
        }
        // An unknown id falls to default in both switches and yields an empty string. smsChannel
        // and smsCode then keep whatever the last call set.
        StringBuffer sb = new StringBuffer();
        switch (rewardId) {
            default:
                break;

            case 0:
                sb.append("\u7acb\u523b\u83b7\u5f9720000\u91d1\u5e01\uff0c\u8ba9\u60a8\u5728\u6e38\u620f\u4e2d\u4e0d\u518d\u4e3a\u8d2d\u4e70\u53d1\u6101\uff0c");
                smsCode = "06";
                break;

            case 1:
                sb.append("\u7b49\u7ea7\u7acb\u523b\u63d0\u53475\u7ea7\uff0c\u5e76\u83b7\u5f972000\u91d1\u5e01\uff0c\u8ba9\u60a8\u7b49\u7ea7\u72c2\u98de\uff0c\u6b32\u7f62\u4e0d\u80fd\uff0c");
                smsCode = "15";
                break;

            case 2:
                sb.append("\u83b7\u5f97\u9b42\u9b441000\u4e2a\uff0c\u5e76\u8d60\u90012000\u91d1\u5e01\uff0c");
                // Ids 2 and 6 both use code 03, and ids 3, 10, 11 and 13 all use 04, so the code
                // alone does not tell which reward was bought.
                smsCode = "03";
                break;

            case 3:
                // Reward 3 has two descriptions depending on MapMenuScreen.lastSelected, but the same code,
                // "04".
                if (MapMenuScreen.lastSelected == 0) {
                    sb.append("\u8d2d\u4e70\u4e0a\u53e4\u9b3c\u7483\u5957\u88c5\uff0c");
                } else {
                    sb.append("\u8d2d\u4e70\u4e0a\u53e4\u795e\u5668\u4e0b\u90e8\uff0c\u201c\u7d2b\u971c\u6218\u7532\u201d\u3001\u201c\u7d2b\u971c\u6218\u9774\u201d\u3001\u201c\u5c01\u9b54\u955c\u201d\uff0c\u8ba9\u60a8\u98ce\u751f\u6c34\u8d77\uff0c\u4e00\u5f80\u65e0\u524d");
                }
                smsCode = "04";
                break;

            case 4:
                sb.append("\u8d2d\u7f6e\u591c\u9b42\u523a\u5ba2\u56e2\u6728\u9e22\u98de\u884c\u88c5\u7f6e\uff0c\u53ef\u65e0\u89c6\u969c\u788d\uff0c\u5e76\u80fd\u653b\u51fb\u5230\u98de\u884c\u5355\u4f4d\uff0c");
                smsCode = "19";
                break;

            case 5:
                sb.append("\u6ee1\u8840\u6ee1\u9b54\u539f\u5730\u590d\u6d3b\uff0c\u5e76\u77ac\u95f4\u79d2\u6740\u654c\u4eba\uff0c\u540c\u65f6\u89d2\u8272\u63d0\u5347\u4e00\u7ea7\uff0c\u8ba9\u60a8\u8f7b\u677e\u8fc7\u5173\uff0c");
                smsCode = "02";
                break;

            case 6:
                sb.append("\u8d2d\u4e70\u6280\u80fd\u70b9\u30105\u70b9\u3011\u5e76\u83b7\u5f972000\u91d1\u5e01\uff0c\u8ba9\u60a8\u4e0d\u5728\u4e3a\u6280\u80fd\u70b9\u9650\u5236\u6240\u62c5\u5fe7\uff0c");
                smsCode = "03";
                break;

            case 7:
                sb.append("\u5371\u96be\u65f6\u523b\uff0c\u6028\u6068\u6fc0\u53d1\u9b54\u5251\u5c01\u5370\u7684\u9ed1\u9b41\u62d4\uff0c\u51fa\u5356\u7075\u9b42\u7684\u60ca\u96f7\uff0c\u80fd\u5426\u4ece\u8d75\u9ad8\u624b\u4e2d\u62ff\u5230\u4e94\u7075\u77f3\uff0c\u6551\u56de\u963f\u82e5\uff0c\u7ee7\u7eed\u4e0b\u9762\u7cbe\u5f69\u5267\u60c5\uff0c\u66f4\u591a\u7cbe\u5f69\u4f53\u9a8c\u7b49\u7740\u4f60\uff0c");
                smsCode = "01";
                break;
            case 8:
                sb.append("\u5f00\u542f\u4e4b\u540e\u6240\u6709\u5267\u60c5");
                smsCode = "22";
                break;

            case 9:
                sb.append("\u5f00\u542f\u7b49\u7ea7\u4e0a\u9650");
                smsCode = "11";
                break;

            case 10:
                sb.append("\u4e0a\u53e4\u795e\u5668\u4e4b\u4e00\u201c\u864e\u9b44\u201d\uff0c\u4e43\u662f\u548c\u201c\u5c60\u9f99\u201d\u9f50\u540d\uff0c\u5e38\u6709\u201c\u5c60\u9f99\u8005\u2014\u2014\u9738\uff0c\u864e\u9b44\u8005\u2014\u2014\u4ec1\uff0c\u5f97\u4e00\u8005\u800c\u52c7\u79f0\u738b\u201d\uff0c\u8d2d\u4e70\u201c\u864e\u9b44\u201d");
                smsCode = "04";
                break;

            case 11:
                sb.append("\u83b7\u5f97\u56db\u79cd\u7075\u77f3\u5404\u4e09\u4e2a\uff0c\u5e76\u8d60\u9001\u56db\u79cd\u5f3a\u5316\u77f3\u5404\u4e00\u4e2a\uff0c");
                smsCode = "04";
                break;

            case 12:
                sb.append("\u6240\u6709\u6b66\u5668\u7684\u5f3a\u5316\u6210\u529f\u7387\u63d0\u9ad820%\uff0c\u52a9\u4f60\u6253\u9020\u795e\u5175\u5229\u5668\uff0c");
                smsCode = "10";
                break;

            case 13:
                // The gift pack (the map menu's last offer): offers 0, 1 and 2 in one. Its own code
                // is not in the source; TODO: "04", the code of the other bundles, until the
                // service gives one.
                sb.append("\u8d85\u503c\u5927\u793c\u5305\uff0c\u7acb\u523b\u83b7\u5f9720000\u91d1\u5e01\u548c1000\u9b42\u9b44\uff0c\u5e76\u7b49\u7ea7\u7acb\u523b\u63d0\u53475\u7ea7\uff0c");
                smsCode = "04";
                break;
        }
        return sb.toString();
    }

    public static boolean sendRewardSms(int rewardId) {
        // Must come first, since it fills smsChannel and smsCode, which the next lines read.
        String s = getRewardText(rewardId);
        int i = smsChannel;
        StringBuffer sb = new StringBuffer();
        // This argument is MainScreen.gameName followed by the literal text sms.
        sb.append(MainScreen.gameName);
        sb.append("sms");
        StringBuffer sb2 = new StringBuffer();
        // The message body: for reward 0 with extraText X, this builds ##06X.
        sb2.append("##");
        sb2.append(smsCode);
        sb2.append(MainScreen.extraText);
        // rewardState holds the id while the payment canvas is shown, so MainScreen.hideNotify
        // does not pause the game behind it.
        rewardState = rewardId;
        // Blocks until startPayment returns a result. It receives the midlet, the screen now
        // shown, the description, the channel, 0, the gameName-plus-sms string and the ## body, in
        // that order.
        boolean paid = PaymentCanvas.startPayment(GameMidlet.instance, Display.getDisplay(GameMidlet.instance).getCurrent(), s, i, 0, sb.toString(), sb2.toString());
        rewardState = -1;
        // Returns startPayment's result unchanged. Nothing here calls markRewardClaimed, so
        // recording the purchase is up to the caller.
        return paid;
    }

    /**
     * Only ids 0, 4, 7, 8, 9, 10 and 12 are recorded. Any other id is ignored without error.
     */
    public static void markRewardClaimed(int rewardId) {
        switch (rewardId) {
            case 0:
                rewardItem0Claimed = true;
                break;
            case 4:
                rewardItem4Claimed = true;
                break;
            case 7:
                rewardItem7Claimed = true;
                break;
            case 8:
                rewardItem8Claimed = true;
                break;
            case 9:
                rewardItem9Claimed = true;
                break;
            case 10:
                rewardItem10Claimed = true;
                break;
            case 12:
                rewardItem12Claimed = true;
                break;
            default:
                break;
        }
    }

    /**
     * Returns false for any id without a flag, so ids 1, 2, 3, 5, 6, 11 and 13, and unknown ids,
     * always read as unclaimed.
     */
    public static boolean isRewardClaimed(int rewardId) {
        boolean flag = false;
        switch (rewardId) {
            case 0:
                flag = rewardItem0Claimed;
                break;
            case 4:
                flag = rewardItem4Claimed;
                break;
            case 7:
                flag = rewardItem7Claimed;
                break;
            case 8:
                flag = rewardItem8Claimed;
                break;
            case 9:
                flag = rewardItem9Claimed;
                break;
            case 10:
                flag = rewardItem10Claimed;
                break;
            case 12:
                flag = rewardItem12Claimed;
                break;
            default:
                break;
        }
        return flag;
    }

    /**
     * Returns true only when opening, sending and closing all succeed. It pauses one second after
     * the close before returning.
     */
    public static boolean sendSmsMessage() {
        String s = null;
        // The payload is built only when MainScreen.hasControlHint is set. Otherwise s stays null.
        if (MainScreen.hasControlHint) {
            StringBuffer sb = new StringBuffer();
            sb.append((String) null);
            sb.append("##");
            sb.append(smsCode);
            sb.append(MainScreen.extraText);
            s = sb.toString();
        }
        // Counted before the connection is opened, so attempts that fail are counted too.
        sendAttempts++;
        MessageConnection msgConn = null;
        boolean flag = true;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("sms://");
            sb.append((String) null);
            String address = sb.toString();
            // Opens the connection and asks it for a text message. If that gives null, the method
            // calls itself again, and sendAttempts grows with each call.
            if ((msgConn = (MessageConnection) Connector.open(address)).newMessage("text") == null) {
                return sendSmsMessage();
            }
            // A second newMessage call creates the message that is actually sent; the one checked
            // above is not kept.
            TextMessage message = (TextMessage) msgConn.newMessage("text");
            message.setAddress(address);
            StringBuffer sb2 = new StringBuffer();
            sb2.append("");
            sb2.append(s);
            message.setPayloadText(sb2.toString());
            msgConn.send(message);
        } catch (IOException e) {
            // Both catches only clear flag. If a connection was opened, it is still closed below.
            flag = false;
        } catch (Throwable e) {
            flag = false;
        }
        // msgConn stays null only when Connector.open threw, so that path returns false with no
        // pause.
        if (msgConn != null) {
            try {
                msgConn.close();
            } catch (Exception e) {
                // A failed close returns false even when the send itself succeeded.
                return false;
            }
            try {
                // Waits one second after closing before reporting. An interrupt just ends the wait
                // early.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
            }
            return flag;
        } else {
            return false;
        }
    }

    /**
     * Sets the starting values at class load. Unlike clears, it leaves smsChannel and smsCode
     * untouched.
     */
    public static void cinitclone() {
        pendingPayload = null;
        pendingAddress = null;
        sendAttempts = 0;
        rewardState = -1;
        rewardItem0Claimed = false;
        rewardItem4Claimed = false;
        ready = false;
        rewardItem7Claimed = false;
        rewardItem8Claimed = false;
        rewardItem10Claimed = false;
        rewardItem9Claimed = false;
        rewardItem12Claimed = false;
        saveSlot = 0;
        pendingIndex = 0;
        idle = false;
    }

    /**
     * A fuller reset that also wipes smsChannel and smsCode, so getRewardText must run again
     * before any send. rewardState becomes 0 here rather than -1.
     */
    public static void clears() {
        pendingPayload = null;
        pendingAddress = null;
        sendAttempts = 0;
        rewardState = 0;
        rewardItem0Claimed = false;
        rewardItem4Claimed = false;
        ready = false;
        rewardItem7Claimed = false;
        rewardItem8Claimed = false;
        rewardItem10Claimed = false;
        rewardItem9Claimed = false;
        rewardItem12Claimed = false;
        saveSlot = 0;
        pendingIndex = 0;
        smsChannel = 0;
        smsCode = null;
        idle = false;
    }
}
