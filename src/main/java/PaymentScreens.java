import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The work behind PaymentCanvas: its pages, their drawing, the SMS send steps, the ad/option
 * fetch and the record store. Everything reads and writes PaymentCanvas's statics.
 *
 * A purchase needs paymentCode / 2 SMS (at least one). smsUsed counts the SMS already sent for
 * the purchase in progress and is kept in the record prefix+"SMS" as "quota#used", so a purchase
 * broken off after some SMS goes on where it stopped; it goes back to 0 once the purchase is
 * complete. smsQuota is kept as read.
 */
public final class PaymentScreens {
    /** Top line shown in the option box; up/down move it when the box is full. */
    public static int optionTop;
    /**
     * Runs AdFetchTask every second; at most one exists, cancelled before a new one starts and
     * when the wait ends.
     */
    private static Timer fetchTimer;

    /** How long the option fetch may take before it counts as failed, in ms. */
    private static final long FETCH_TIMEOUT = 15000L;

    static {
        // Registers the class under id 3 when it is loaded.
        Static.regClass(3);
        cinitclone();
    }

    private static int rowHeight() {
        // The bold font height plus 10 leaves 5 pixels above and below the text, as drawPage
        // places it.
        int rowHeight = PaymentCanvas.boldFont.getHeight() + 10;
        // Falls back to 14 when the sum is not positive.
        if (rowHeight <= 0) {
            rowHeight = 2 * 7;
        }
        return rowHeight;
    }

    /** Sets the page text and its scroll range: 5 fixed rows plus the text lines. */
    private static void setPage(String[] lines) {
        PaymentCanvas.pageLines = lines;
        int rowHeight = rowHeight();
        // Rows that fit above the soft key bar. Example: screen 320, row 20 gives fit 15; 14 lines
        // give rows 19 and maxScroll 19 - 15 - 1 = 3.
        int fit = (PaymentCanvas.screenHeight - rowHeight) / rowHeight;
        int rows = 5 + lines.length;
        PaymentCanvas.maxScroll = fit < rows ? rows - fit - 1 : 0;
        // A new page always starts at the top.
        PaymentCanvas.scrollPos = 0;
    }

    /** Fills the option box with a message, wrapped to the box. */
    private static void setOptions(String text) {
        // The box is screenWidth - 20 wide with text inset 10 on each side, hence screenWidth -
        // 40.
        PaymentCanvas.options = wrapText(text, PaymentCanvas.screenWidth - 40);
        optionTop = 0;
    }

    private static int smsNeeded() {
        // Example: paymentCode 5 needs 2 SMS; 0 or 1 still needs one.
        int need = PaymentCanvas.paymentCode >> 1;
        return need < 1 ? 1 : need;
    }

    /** A dialog box as the payment screens draw it: drop shadow, white face, border. */
    private static void drawBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(PaymentCanvas.highlightColor);
        // Shadow first, 3 pixels down and right, so the white face covers all of it but that edge.
        g.fillRect(x + 3, y + 3, w, h);
        g.setColor(16777215);
        g.fillRect(x, y, w, h);
        g.setColor(PaymentCanvas.borderColor);
        g.drawRect(x, y, w, h);
    }

    /**
     * The box of the send screens: drop shadow, white box, border, the text and a dashed bar that
     * moves with tick.
     */
    private static void drawBusyBox(Graphics g, String text) {
        Font boldFont = PaymentCanvas.boldFont;
        int boxWidth = boldFont.stringWidth(text) + 20;
        int boxHeight = (boldFont.getHeight() << 1) + 20;
        // Precedence makes this (screenWidth - boxWidth) >> 1, which centres the box.
        int boxX = PaymentCanvas.screenWidth - boxWidth >> 1;
        int boxY = PaymentCanvas.screenHeight - boxHeight >> 1;
        drawBox(g, boxX, boxY, boxWidth, boxHeight);
        g.setFont(boldFont);
        g.setColor(PaymentCanvas.textColor);
        g.drawString(text, boxX + 10, boxY + 10, 0);
        g.setColor(PaymentCanvas.highlightColor);
        // The clip keeps the shifted dashes inside a 5-pixel strip as wide as the box.
        g.setClip(boxX, boxY + 15 + boldFont.getHeight(), boxWidth, 5);
        for (int a = 0; a <= boxWidth / 3 + 1; a++) {
            // Every other 3-pixel slot is filled and shifted by tick % 6, one dash plus one gap,
            // so the bar seems to move and repeats every six ticks.
            if (a % 2 == 0) {
                g.fillRect(boxX + a * 3 + PaymentCanvas.tick % 6, boxY + 15 + boldFont.getHeight(), 3, 5);
            }
        }
        // Restores the full-screen clip for whatever is drawn next.
        g.setClip(0, 0, PaymentCanvas.screenWidth, PaymentCanvas.screenHeight);
    }

    /** The "khởi tạo" box with the moving dashed bar. */
    public static void drawLoadingIndicator(Graphics g) {
        drawBusyBox(g, PaymentCanvas.initLabel);
    }

    /** Bottom bar: 0 shows both soft keys, 1 only the left (OK), 2 only the right (Back). */
    public static void drawSoftKeys(Graphics g, int which) {
        int barHeight = rowHeight();
        int y = PaymentCanvas.screenHeight - barHeight;
        g.setColor(PaymentCanvas.borderColor);
        g.fillRect(0, y, PaymentCanvas.screenWidth, barHeight);
        g.setColor(PaymentCanvas.selectedTextColor);
        g.setFont(PaymentCanvas.boldFont);
        if (which != 2) {
            g.drawString(PaymentCanvas.menuLabels[3], 5, y + 5, 0);
        }
        if (which != 1) {
            String label = PaymentCanvas.menuLabels[4];
            // Right-aligned 5 pixels from the screen edge.
            g.drawString(label, PaymentCanvas.screenWidth - 5 - PaymentCanvas.boldFont.stringWidth(label), y + 5, 0);
        }
    }

    /** Bar at the right edge, above the soft keys; nothing when the page does not scroll. */
    public static void drawScrollBar(Graphics g, int pos, int max) {
        if (max <= 0) {
            return;
        }
        int trackHeight = PaymentCanvas.screenHeight - rowHeight();
        int x = PaymentCanvas.screenWidth - 4;
        g.setColor(PaymentCanvas.borderColor);
        g.fillRect(x, 0, 3, trackHeight);
        // The thumb shrinks as max grows but never below 6 pixels.
        int thumbHeight = trackHeight / (max + 1);
        if (thumbHeight < 6) {
            thumbHeight = 6;
        }
        g.setColor(PaymentCanvas.highlightColor);
        // pos 0 puts the thumb at the top and pos == max at the bottom. Example: track 300, max 3
        // gives thumb 75; pos 3 gives y 225.
        g.fillRect(x, pos * (trackHeight - thumbHeight) / max, 3, thumbHeight);
    }

    /**
     * The page layout of PaymentCanvas's screen 0: header, pageLines, second header, a gap row,
     * the footer, then the soft keys and the scroll bar.
     */
    private static void drawPage(Graphics g, String header) {
        int screenWidth = PaymentCanvas.screenWidth;
        int screenHeight = PaymentCanvas.screenHeight;
        Font boldFont = PaymentCanvas.boldFont;
        String[] pageLines = PaymentCanvas.pageLines;
        int rowHeight = boldFont.getHeight() + 10;
        int rowWidth = screenWidth - 2;
        // Rows start scrollPos rows above the screen; each row is drawn only when it lies wholly
        // inside the screen.
        int rowY = -PaymentCanvas.scrollPos * rowHeight;
        if (rowY >= 0 && rowY <= screenHeight - rowHeight) {
            g.setColor(PaymentCanvas.highlightColor);
            g.fillRect(1, rowY, rowWidth, rowHeight);
            g.setColor(PaymentCanvas.selectedTextColor);
            g.setFont(boldFont);
            g.drawString(header, 5, rowY + 5, 0);
        }
        rowY += rowHeight;
        g.setColor(PaymentCanvas.textColor);
        g.setFont(PaymentCanvas.plainFont);
        if (pageLines != null) {
            for (int b = 0; b < pageLines.length; ++b) {
                if (rowY >= 0 && rowY <= screenHeight - rowHeight) {
                    g.drawString(pageLines[b], 10, rowY + 5, 0);
                }
                rowY += rowHeight;
            }
        }
        if (rowY >= 0 && rowY <= screenHeight - rowHeight) {
            g.setColor(PaymentCanvas.highlightColor);
            g.fillRect(0, rowY, rowWidth, rowHeight);
            g.setColor(PaymentCanvas.selectedTextColor);
            g.setFont(boldFont);
            g.drawString(PaymentCanvas.menuLabels[1], 5, rowY + 5, 0);
        }
        g.setColor(PaymentCanvas.textColor);
        // One empty row is left before the footer.
        rowY += rowHeight;
        int footerY = rowY + rowHeight;
        g.setFont(boldFont);
        if (footerY >= 0 && footerY <= screenHeight - rowHeight) {
            String footer = PaymentCanvas.menuLabels[2];
            // Precedence makes this (screenWidth - width) >> 1, which centres the footer.
            g.drawString(footer, screenWidth - boldFont.stringWidth(footer) >> 1, footerY + 5, 0);
        }
        drawSoftKeys(g, 0);
        drawScrollBar(g, PaymentCanvas.scrollPos, PaymentCanvas.maxScroll);
    }

    /** The current payment page ("Thông tin Thanh toán"). */
    public static void drawPaymentScreen(Graphics g) {
        drawPage(g, PaymentCanvas.menuLabels[0]);
    }

    /** The ad, notice or retry page ("Theo yêu cầu"). */
    public static void drawAdScreen(Graphics g) {
        drawPage(g, PaymentCanvas.menuLabels[5]);
    }

    /**
     * Box with the option lines. It is at most half the screen tall; a longer list shows the part
     * starting at optionTop.
     */
    public static void drawOptionList(Graphics g) {
        String[] lines = PaymentCanvas.options;
        if (lines == null) {
            return;
        }
        int lineHeight = PaymentCanvas.boldFont.getHeight();
        int visible = lines.length;
        // Example: screen 320 and line height 16: up to 9 lines fit, since 9 * 16 + 5 <= 160; 10
        // or more show (160 - 5) / 16 = 9 at a time.
        if (lines.length * lineHeight + 5 > PaymentCanvas.screenHeight >> 1) {
            visible = ((PaymentCanvas.screenHeight >> 1) - 5) / lineHeight;
            if (visible < 1) {
                visible = 1;
            }
        }
        int top = optionTop;
        // optionTop is clamped only for drawing; the stored value is left unchanged.
        if (top > lines.length - visible) {
            top = lines.length - visible;
        }
        if (top < 0) {
            top = 0;
        }
        int boxWidth = PaymentCanvas.screenWidth - 20;
        int boxHeight = visible * lineHeight + 20;
        int boxX = 10;
        int boxY = PaymentCanvas.screenHeight - boxHeight >> 1;
        drawBox(g, boxX, boxY, boxWidth, boxHeight);
        g.setColor(PaymentCanvas.textColor);
        g.setFont(PaymentCanvas.plainFont);
        for (int i = 0; i < visible && top + i < lines.length; i++) {
            g.drawString(lines[top + i], boxX + 10, boxY + 10 + i * lineHeight, 0);
        }
    }

    /**
     * Splits text into lines no wider than width in PaymentCanvas.plainFont, at a space where
     * there is one, else between characters. '&' always starts a new line.
     */
    public static String[] wrapText(String text, int width) {
        Font font = PaymentCanvas.plainFont;
        Vector lines = new Vector();
        int length = text.length();
        int start = 0;
        int lastSpace = -1;
        int i = 0;
        while (i < length) {
            char c = text.charAt(i);
            // '&' ends the line however short it is; the '&' itself is dropped.
            if (c == '&') {
                lines.addElement(text.substring(start, i).trim());
                start = i + 1;
                lastSpace = -1;
                i++;
                continue;
            }
            if (c == ' ') {
                lastSpace = i;
            }
            // i > start keeps at least one character per line, so a character wider than width
            // still moves on.
            if (i > start && font.substringWidth(text, start, i + 1 - start) > width) {
                // Breaks at the last space after start; that space is dropped.
                if (lastSpace > start) {
                    lines.addElement(text.substring(start, lastSpace).trim());
                    start = lastSpace + 1;
                } else {
                    lines.addElement(text.substring(start, i).trim());
                    // No usable space: the current character begins the next line.
                    start = i;
                }
                lastSpace = -1;
                // i is not advanced, so the same character is measured again against the new line.
                continue;
            }
            i++;
        }
        // Empty text gives an empty array, and a trailing '&' adds no empty last line.
        if (start < length) {
            lines.addElement(text.substring(start).trim());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** The offer page (screen 0) built from serviceNumber, the offer text. */
    public static void proceedToPayment() {
        setPage(wrapText(PaymentCanvas.serviceNumber, PaymentCanvas.screenWidth - 20));
        PaymentCanvas.options = null;
        optionTop = 0;
        PaymentCanvas.screenState = 0;
    }

    /** Back to the offer page; SMS already sent stay counted in smsUsed. */
    public static void restartPurchase() {
        proceedToPayment();
    }

    /** The page for the next SMS: the offer text and "Gửi n/total". */
    private static void setSendPage() {
        // Example: smsUsed 1 of 3 needed ends in " 2/3"; the " & " puts messages[0] and the
        // counter on a new line.
        setPage(wrapText(new StringBuffer().append(PaymentCanvas.serviceNumber).append(" & ").append(PaymentCanvas.messages[0]).append(" ").append(PaymentCanvas.smsUsed + 1).append("/").append(smsNeeded()).toString(), PaymentCanvas.screenWidth - 20));
    }

    /** Confirmation page for one SMS: screen 10 for the first SMS, 12 for a later one. */
    public static void prepareSingleSms() {
        setSendPage();
        PaymentCanvas.options = null;
        PaymentCanvas.screenState = PaymentCanvas.smsUsed == 0 ? 10 : 12;
    }

    /** Send page (screen 1); OK there goes to screen 2, which sends. */
    public static void prepareSend() {
        setSendPage();
        PaymentCanvas.options = null;
        PaymentCanvas.screenState = 1;
    }

    /**
     * Starts the option fetch: raises the request flag before the AdFetchTask is scheduled (the
     * task gives up when it finds no request), then waits on screen 5.
     */
    public static void openPaymentOptions() {
        AdState.fetchRequested = true;
        AdState.taskStopped = false;
        AdState.phase = 0;
        AdState.extraText = "";
        PaymentCanvas.phase = 0;
        PaymentCanvas.options = null;
        PaymentCanvas.startTime = System.currentTimeMillis();
        PaymentCanvas.endTime = PaymentCanvas.startTime + FETCH_TIMEOUT;
        // Cancels a timer left from an earlier fetch so two tasks never run at once.
        if (fetchTimer != null) {
            fetchTimer.cancel();
        }
        fetchTimer = new Timer();
        fetchTimer.schedule(new AdFetchTask(), 0L, 1000L);
        PaymentCanvas.screenState = 5;
    }

    /**
     * Screen 5: once the fetch is done, failed (AdState.phase 2) or timed out, stops the timer and
     * shows the reply, or the error message when there is none, as options on screen 6; the phase
     * goes to PaymentCanvas.phase, which screen 6 reads.
     */
    public static void pollWaiting() {
        // Keeps waiting while a request is pending, has not failed and FETCH_TIMEOUT has not
        // passed.
        if (AdState.fetchRequested && AdState.phase != 2 && System.currentTimeMillis() < PaymentCanvas.endTime) {
            return;
        }
        if (fetchTimer != null) {
            fetchTimer.cancel();
            fetchTimer = null;
        }
        // A request still pending at this point is treated as a failure.
        if (AdState.fetchRequested) {
            // timed out
            AdState.phase = 2;
        }
        PaymentCanvas.phase = AdState.phase;
        PaymentCanvas.extraText = AdState.extraText;
        setOptions(PaymentCanvas.phase == 2 ? PaymentCanvas.messages[1] : PaymentCanvas.extraText);
        PaymentCanvas.screenState = 6;
    }

    /**
     * Sends one SMS. Success counts it and stores the count; when the purchase has all its SMS
     * the thank-you message shows (screen 3), else the page for the next SMS. Failure shows the
     * send error (screen 14), whose OK tries again.
     */
    private static void sendStep() {
        if (RewardSms.sendSmsMessage()) {
            // Counted and stored before anything else, so a purchase broken off after this send
            // does not repeat this SMS.
            PaymentCanvas.smsUsed++;
            boolean complete = PaymentCanvas.smsUsed >= smsNeeded();
            if (complete) {
                // Reset on completion, so the record stores used 0 and the next purchase starts
                // from the first SMS.
                PaymentCanvas.smsUsed = 0;
            }
            writeRecord(new StringBuffer().append(PaymentCanvas.recordPrefix).append("SMS").toString(), new StringBuffer().append(PaymentCanvas.smsQuota).append("#").append(PaymentCanvas.smsUsed).toString());
            if (complete) {
                setOptions(PaymentCanvas.messages[2]);
                PaymentCanvas.screenState = 3;
            } else if ((PaymentCanvas.smsQuota / 2 << 1) == PaymentCanvas.smsQuota) {
                prepareSingleSms();
            } else {
                prepareSend();
            }
        } else {
            // On failure smsUsed and the record are left unchanged, so the retry sends the same
            // SMS.
            setOptions(PaymentCanvas.messages[1]);
            PaymentCanvas.screenState = 14;
        }
    }

    /** Screen 2. */
    public static void sendPayment() {
        sendStep();
    }

    /** Screens 11 and 13. */
    public static void sendSmsPayment() {
        sendStep();
    }

    /** Record 1 of the store as a String; null when the store or the record is missing. */
    public static String readRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                byte[] data = store.getRecord(1);
                // getRecord gives null for a record with no data, read here as "".
                return data == null ? "" : new String(data, "UTF-8");
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // Any failure, a missing store included, gives null, which callers can tell from an
            // empty record.
            return null;
        }
    }

    /** Stores value as record 1 of the store, creating either when missing. Errors are ignored. */
    public static void writeRecord(String name, String value) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                byte[] data = value.getBytes("UTF-8");
                // An empty store gets its first record added; otherwise record 1 is overwritten.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /** The whole resource as UTF-8, "" when it is missing; the same as MainScreen.readResource. */
    public static String readResource(String path) {
        return GameWorld.screen.readResource(path);
    }

    /** True when the date year/month/day is later than the reference date refYear/refMonth/refDay. */
    public static boolean checkDate(int year, int month, int day, int refYear, int refMonth, int refDay) {
        // Each date packs as year * 10000 + month * 100 + day; the order holds while month and day
        // stay below 100. Equal dates give false.
        return year * 10000 + month * 100 + day > refYear * 10000 + refMonth * 100 + refDay;
    }

    public static void cinitclone() {
        optionTop = 0;
        fetchTimer = null;
    }

    public static void clears() {
        optionTop = 0;
        // Cancelling stops a pending fetch from running after the state is cleared.
        if (fetchTimer != null) {
            fetchTimer.cancel();
        }
        fetchTimer = null;
    }
}
