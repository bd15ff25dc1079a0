/*
 * Runs a full-screen purchase flow on a MIDP canvas, driven by screen states. startPayment reads
 * the saved SMS counters and builds the canvas. It then blocks the caller, advancing an animation
 * counter and repainting about every 50 ms, until running turns false; at that point it restores
 * the caller's screen and returns confirmed. The constructor starts a second thread in run, which
 * each frame repaints, applies the pending key action to the current screenState, clears it, and
 * then performs that state's background step through PaymentScreens. keyPressed and pointerPressed
 * only turn input into action codes 100 to 106 in keyAction, while paint picks what to draw from
 * screenState; all of this state lives in static fields that cinitclone fills with defaults and
 * clears empties.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import javax.microedition.midlet.MIDlet;

public final class PaymentCanvas
        extends Canvas
        implements Runnable {
    /**
     * Captured by the constructor and used by startPayment to hand the screen back to the caller's
     * displayable once the flow ends.
     */
    private static Display display;
    private Thread thread;
    /**
     * Loop flag shared by the run thread and the waiting loop in startPayment; a key handler
     * setting it false ends both, and startPayment then returns confirmed.
     */
    public static boolean running;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Selects both what paint draws and how run treats keys and background work; -1 and 8 show the
     * loading indicator, and the constructor starts at 8.
     */
    public static int screenState;
    /**
     * Target frame length in milliseconds for run, 30 by default; run reads it only once, when it
     * starts.
     */
    private static int frameDelay;
    /**
     * Last input as an action code, with -99 meaning none. The event thread writes it in
     * keyPressed and pointerPressed, and run reads and resets it once per frame, so a later press
     * before the next frame replaces an earlier one.
     */
    private int keyAction = -99;
    public static Font plainFont;
    public static Font boldFont;
    public static int highlightColor;
    public static int borderColor;
    public static int textColor;
    public static int selectedTextColor;
    /**
     * Result returned by startPayment; within this class it becomes true only when a choice is
     * made in the option list of state 3.
     */
    public static boolean confirmed;
    /**
     * Animation counter advanced by the startPayment loop and wrapped from 1000 back to 0; paint
     * uses tick % 6 to slide the progress dashes.
     */
    public static int tick;
    public static String serviceCode;
    public static String[] menuLabels;
    public static String[] messages;
    public static String initLabel;
    public static String serviceNumber;
    public static int paymentCode;
    public static String[] pageLines;
    public static String[] spareLines;
    public static String[] options;
    public static String recordPrefix;
    public static int smsUsed;
    /**
     * Loaded from the SMS record; its parity picks the send path, with even going to
     * prepareSingleSms or state 11 and odd going to prepareSend or state 13.
     */
    public static int smsQuota;
    public static int level;
    public static int spareCount;
    public static int maxScroll;
    /**
     * Row offset for scrollable text screens; the up and down handlers keep it between 0 and
     * maxScroll.
     */
    public static int scrollPos;
    public static int phase;
    /**
     * 1 means keys are mapped from raw key codes, any other value means through getGameAction;
     * startPayment sets it to 0.
     */
    public static byte inputMode;
    public static boolean pendingSend;
    public static boolean pendingRetry;
    public static boolean adShown;
    /**
     * When true, state 8 compares today's date with a saved or bundled date to decide whether the
     * ad page comes before payment.
     */
    public static boolean needsDateCheck;
    public static String noteOne;
    public static String noteTwo;
    public static String noteThree;
    public static String noteFour;
    public static String noteFive;
    public static String noteSix;
    public static boolean optionalFlag;
    public static String extraText;
    public static long startTime;
    public static long endTime;
    /**
     * In state 0, a value of 0 starts an SMS send directly, and any other value opens the payment
     * options instead.
     */
    public static byte payMode;
    public static PaymentCanvas activeCanvas;

    static {
        Static.regClass(0);
        // Loads the default colors, labels and flags once the class is loaded; clears resets these
        // same fields to zero or null.
        cinitclone();
    }

    /**
     * Private, so startPayment is the only way in. The canvas is made current and switched to full
     * screen before getWidth and getHeight are read, so the full-screen size is stored. The thread
     * is started last, after the fonts it paints with are set.
     */
    private PaymentCanvas(MIDlet midlet) {
        plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        running = true;
        display = Display.getDisplay(midlet);
        display.setCurrent(this);
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        screenState = 8;
        (this.thread = new Thread(this)).start();
    }

    /**
     * Re-reads the size on every paint, since full-screen mode can change it, and clears to white
     * before drawing by screenState; any state not listed shows only the white background.
     */
    protected final void paint(Graphics graphics) {
        screenWidth = getWidth();
        screenHeight = getHeight();

        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        switch (screenState) {
            case -1:
            case 8:
                PaymentScreens.drawLoadingIndicator(graphics);
                break;
            case 0: {
                // Every row, including the headers, is the bold font height plus 10 pixels. rowY
                // starts above the top by scrollPos rows, and only rows that fit fully on screen
                // are drawn.
                int rowHeight = boldFont.getHeight() + 10;
                int rowWidth = screenWidth - 2;
                int rowY = -scrollPos * rowHeight;
                if (rowY >= 0 && rowY <= screenHeight - rowHeight) {
                    graphics.setColor(highlightColor);
                    graphics.fillRect(1, rowY, rowWidth, rowHeight);
                    graphics.setColor(selectedTextColor);
                    graphics.setFont(boldFont);
                    graphics.drawString(menuLabels[0], 5, rowY + 5, 0);
                }
                // rowY advances even when a row is skipped, so rows scrolled above the top still
                // keep their place and later rows land at the right height.
                rowY += rowHeight;
                graphics.setColor(textColor);
                graphics.setFont(plainFont);
                // pageLines can be null before any text has been wrapped, and then the payment row
                // follows the header directly.
                if (pageLines != null) {
                    for (byte b = 0; b < pageLines.length; ++b) {
                        if (rowY >= 0 && rowY <= screenHeight - rowHeight) {
                            graphics.drawString(pageLines[b], 10, rowY + 5, 0);
                        }
                        rowY += rowHeight;
                    }
                }
                if (rowY >= 0 && rowY <= screenHeight - rowHeight) {
                    graphics.setColor(highlightColor);
                    graphics.fillRect(0, rowY, rowWidth, rowHeight);
                    graphics.setColor(selectedTextColor);
                    graphics.setFont(boldFont);
                    graphics.drawString(menuLabels[1], 5, rowY + 5, 0);
                }
                graphics.setColor(textColor);
                rowY += rowHeight;
                // The centered SMS label sits one empty row below the payment row.
                int footerY = rowY + rowHeight;
                graphics.setFont(boldFont);
                if (footerY >= 0 && footerY <= screenHeight - rowHeight) {
                    // The shift binds looser than the minus, so x is (screenWidth - textWidth) /
                    // 2; for example, 240 - 100 gives 70.
                    graphics.drawString(menuLabels[2], screenWidth - boldFont.stringWidth(menuLabels[2]) >> 1, footerY + 5, 0);
                }
                // Soft-key labels and the scroll bar are drawn last, so they stay on top of the
                // rows.
                PaymentScreens.drawSoftKeys(graphics, 0);
                PaymentScreens.drawScrollBar(graphics, scrollPos, maxScroll);
                break;
            }
            case 1:
                PaymentScreens.drawPaymentScreen(graphics);
                break;
            case 2:
            case 13: {
                PaymentScreens.drawPaymentScreen(graphics);
                // The dialog is the text width plus 10 px padding on each side, and two font lines
                // plus 20 px tall, centered; the highlightColor fill offset by 3 px behind it acts
                // as a shadow.
                int boxWidth = boldFont.stringWidth(messages[0]) + 20;
                int boxHeight = (boldFont.getHeight() << 1) + 20;
                int boxX = screenWidth - boxWidth >> 1;
                int boxY = screenHeight - boxHeight >> 1;
                graphics.setColor(highlightColor);
                graphics.fillRect(boxX + 3, boxY + 3, boxWidth, boxHeight);
                graphics.setColor(16777215);
                graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                graphics.setColor(borderColor);
                graphics.drawRect(boxX, boxY, boxWidth, boxHeight);
                graphics.setFont(boldFont);
                graphics.setColor(textColor);
                graphics.drawString(messages[0], boxX + 10, boxY + 10, 0);
                graphics.setColor(highlightColor);
                // animated dashed progress bar below the text
                graphics.setClip(boxX, boxY + 15 + boldFont.getHeight(), boxWidth, 5);
                // Dashes are 3 px wide in every other 3 px slot, all shifted right by tick % 6.
                // Because the pattern repeats every 6 px, tick running through 0 to 5 makes the
                // dashes slide without a jump. Looping to boxWidth / 3 + 1 keeps the right end
                // filled after the shift, and the clip trims what spills past it.
                for (int a = 0; a <= boxWidth / 3 + 1; a++) {
                    if (a % 2 == 0) {
                        graphics.fillRect(boxX + a * 3 + tick % 6, boxY + 15 + boldFont.getHeight(), 3, 5);
                    }
                }
                // Restores the full clip so later drawing, including the next paint's background,
                // is not confined to the 5 px strip.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                break;
            }
            case 3:
                PaymentScreens.drawPaymentScreen(graphics);
                PaymentScreens.drawOptionList(graphics);
                break;
            case 4:
            case 14:
                PaymentScreens.drawPaymentScreen(graphics);
                PaymentScreens.drawOptionList(graphics);
                break;
            case 5: {
                PaymentScreens.drawAdScreen(graphics);
                // The bottom bar is one plain-font line plus 10 px tall, with its label centered
                // by the same shift as above.
                int barHeight = plainFont.getHeight() + 10;
                graphics.setColor(borderColor);
                graphics.fillRect(0, screenHeight - barHeight, screenWidth, barHeight);
                graphics.setColor(selectedTextColor);
                graphics.setFont(boldFont);
                graphics.drawString("Xin vui lòng chờ", screenWidth - plainFont.stringWidth("Xin vui lòng chờ") >> 1, screenHeight - barHeight + 5, 0);
                PaymentScreens.drawLoadingIndicator(graphics);
                break;
            }
            case 6:
                PaymentScreens.drawAdScreen(graphics);
                PaymentScreens.drawOptionList(graphics);
                break;
            case 9:
            case 15:
                PaymentScreens.drawAdScreen(graphics);
                break;
            case 10:
            case 12:
                PaymentScreens.drawPaymentScreen(graphics);
                break;
            case 11: {
                PaymentScreens.drawPaymentScreen(graphics);
                // Same dialog as states 2 and 13, except the fixed SMS prefix is joined to
                // messages[0]; the width and the drawn text use the same joined string.
                int boxWidth = boldFont.stringWidth(new StringBuffer("Một tin nhắn SMS").append(messages[0]).toString()) + 20;
                int boxHeight = (boldFont.getHeight() << 1) + 20;
                int boxX = screenWidth - boxWidth >> 1;
                int boxY = screenHeight - boxHeight >> 1;
                graphics.setColor(highlightColor);
                graphics.fillRect(boxX + 3, boxY + 3, boxWidth, boxHeight);
                graphics.setColor(16777215);
                graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
                graphics.setColor(borderColor);
                graphics.drawRect(boxX, boxY, boxWidth, boxHeight);
                graphics.setFont(boldFont);
                graphics.setColor(textColor);
                graphics.drawString(new StringBuffer("Một tin nhắn SMS").append(messages[0]).toString(), boxX + 10, boxY + 10, 0);
                graphics.setColor(highlightColor);
                graphics.setClip(boxX, boxY + 15 + boldFont.getHeight(), boxWidth, 5);
                for (int a = 0; a <= boxWidth / 3 + 1; a++) {
                    if (a % 2 == 0) {
                        graphics.fillRect(boxX + a * 3 + tick % 6, boxY + 15 + boldFont.getHeight(), 3, 5);
                    }
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Frame loop on the thread the constructor starts. Each frame paints synchronously, handles
     * the pending key action, clears it, and then runs the current state's background step. A
     * screenState change made by a key therefore already selects the background step in that same
     * frame.
     */
    public final void run() {
        int delay = frameDelay;
        while (running) {
            long frameStart = System.currentTimeMillis();
            repaint();
            // Waits until paint has finished, so each frame's key handling follows a completed
            // draw of the current state.
            serviceRepaints();
            PaymentCanvas localPaymentCanvas = this;
            // handle the last key for the current screen
            switch (screenState) {
                case 0:
                    switch (localPaymentCanvas.keyAction) {
                        case 100:
                            if (scrollPos > 0) {
                                --scrollPos;
                            }
                            break;
                        case 101:
                            if (scrollPos < maxScroll) {
                                ++scrollPos;
                            }
                            break;
                        case 104:
                        case 105:
                            if (payMode == 0) {
                                // x / 2 << 1 equals x only for even x; for example, 6 gives 6 and
                                // 7 gives 6.
                                if ((smsQuota / 2 << 1) == smsQuota) {
                                    PaymentScreens.prepareSingleSms();
                                } else {
                                    PaymentScreens.prepareSend();
                                }
                            } else {
                                PaymentScreens.openPaymentOptions();
                            }
                            break;
                        case 106: {
                            // The right soft key on the info page swaps in a wrapped message and
                            // moves to state 15, which offers retry or exit.
                            pageLines = PaymentScreens.wrapText("Mua không, bấm \"OK\" để tiếp tục cố gắng để mua, bấm vào nút \"Quay lại\" để thoát ra.", screenWidth - 20);
                            int rowHeight = boldFont.getHeight() + 10;
                            // Falls back to 14 px if the computed height is not positive, so the
                            // divisions below never divide by zero.
                            if (rowHeight <= 0) {
                                rowHeight = 2 * 7;
                            }

                            // Visible rows are (screenHeight - rowHeight) / rowHeight, and the
                            // content counts five extra rows besides the wrapped lines. For
                            // example, rowHeight 24 and height 320 give 12 visible rows; 20 lines
                            // give 25, so maxScroll is 25 - 12 - 1 = 12, while 3 lines give 8,
                            // which is below 12, so maxScroll is 0.
                            maxScroll = (screenHeight - rowHeight) / rowHeight;
                            int lineCount = 5 + pageLines.length;
                            if (maxScroll < lineCount) {
                                maxScroll = lineCount - maxScroll - 1;
                            } else {
                                maxScroll = 0;
                            }

                            scrollPos = 0;
                            screenState = 15;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                case 1:
                    switch (localPaymentCanvas.keyAction) {
                        case 100:
                            if (scrollPos > 0) {
                                scrollPos--;
                            }
                            break;
                        case 101:
                            if (scrollPos < maxScroll) {
                                scrollPos++;
                            }
                            break;
                        case 105:
                            // Moving to state 2 makes the background step below call sendPayment,
                            // starting in this same frame.
                            screenState = 2;
                            break;
                        case 106:
                            PaymentScreens.restartPurchase();
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    switch (localPaymentCanvas.keyAction) {
                        case 100:
                            // Scrolling applies only when the list, options times the font height
                            // plus 5, is taller than half the screen. optionTop then wraps around:
                            // up from 0 goes to the last option, and down from the last goes back
                            // to 0.
                            if (options != null && options.length * boldFont.getHeight() + 5 > screenHeight >> 1) {
                                if (PaymentScreens.optionTop > 0) {
                                    PaymentScreens.optionTop--;
                                } else {
                                    PaymentScreens.optionTop = options.length - 1;
                                }
                            }
                            break;
                        case 101:
                            if (options != null && options.length * boldFont.getHeight() + 5 > screenHeight >> 1) {
                                if (PaymentScreens.optionTop < options.length - 1) {
                                    PaymentScreens.optionTop++;
                                } else {
                                    PaymentScreens.optionTop = 0;
                                }
                            }
                            break;
                        case 104:
                        case 105:
                        case 106:
                            // Any choice in the option list ends both loops, and startPayment
                            // returns true.
                            confirmed = true;
                            running = false;
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    switch (localPaymentCanvas.keyAction) {
                        case 104:
                        case 105:
                        case 106:
                            PaymentScreens.openPaymentOptions();
                            break;
                        default:
                            break;
                    }
                    break;
                case 6:
                    switch (localPaymentCanvas.keyAction) {
                        case 104:
                        case 105:
                        case 106:
                            options = null;
                            // In phase 2 the flow goes back to state 8 with adShown set instead of
                            // ending; otherwise it ends unconfirmed.
                            if (phase == 2) {
                                adShown = true;
                                screenState = 8;
                                break;
                            }
                            confirmed = false;
                            running = false;
                            break;
                        default:
                            break;
                    }
                    break;
                case 9:
                    switch (localPaymentCanvas.keyAction) {
                        case 100:
                            if (scrollPos > 0) {
                                scrollPos--;
                            }
                            break;
                        case 101:
                            if (scrollPos < maxScroll) {
                                scrollPos++;
                            }
                            break;
                        case 104:
                        case 105:
                            PaymentScreens.proceedToPayment();
                            break;
                        case 106:
                            running = false;
                            confirmed = false;
                            break;
                        default:
                            break;
                    }
                    break;
                case 10:
                case 12:
                    switch (localPaymentCanvas.keyAction) {
                        case 100:
                            if (scrollPos > 0) {
                                scrollPos--;
                            }
                            break;
                        case 101:
                            if (scrollPos < maxScroll) {
                                scrollPos++;
                            }
                            break;
                        case 105:
                            // The parity of smsQuota picks the dialog state, and through it the
                            // send path, just as in state 0.
                            if (smsQuota / 2 << 1 == smsQuota) {
                                screenState = 11;
                            } else {
                                screenState = 13;
                            }
                            break;
                        case 106:
                            PaymentScreens.restartPurchase();
                            break;
                        default:
                            break;
                    }
                    break;
                case 14:
                    switch (localPaymentCanvas.keyAction) {
                        case 104:
                        case 105:
                        case 106:
                            if ((smsQuota / 2 << 1) == smsQuota) {
                                PaymentScreens.prepareSingleSms();
                            } else {
                                PaymentScreens.prepareSend();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 15:
                    switch (localPaymentCanvas.keyAction) {
                        case 100:
                            if (scrollPos > 0) {
                                scrollPos--;
                            }
                            break;
                        case 101:
                            if (scrollPos < maxScroll) {
                                scrollPos++;
                            }
                            break;
                        case 104:
                        case 105:
                            PaymentScreens.restartPurchase();
                            break;
                        case 106:
                            running = false;
                            confirmed = false;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Reset after handling, so each press is acted on in one frame only.
            localPaymentCanvas.keyAction = -99;
            // Background work per state, run every frame for as long as the state holds: sending,
            // polling, the date check, or the SMS send.
            switch (screenState) {
                case 2:
                    PaymentScreens.sendPayment();
                    break;
                case 5:
                    PaymentScreens.pollWaiting();
                    break;
                case 8:
                    if (needsDateCheck) {
                        // compare today's date with the stored one to decide whether the ad is shown
                        Calendar localCalendar;
                        (localCalendar = Calendar.getInstance()).setTime(new Date());
                        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; MONTH
                        // counts from 0, hence the + 1.
                        int year = localCalendar.get(1);
                        int month = localCalendar.get(2) + 1;
                        int day = localCalendar.get(5);
                        String str;
                        // The stored record has the form year#month#day, as written below, and its
                        // three parts are parsed and passed with today's date to checkDate. A
                        // value not in that form makes substring or parseInt throw out of run.
                        if ((str = PaymentScreens.readRecord(new StringBuffer().append(recordPrefix).append("DATE").toString())) != null && !str.equals("") && !str.endsWith("null")) {
                            int i1 = str.indexOf("#", 0);
                            int m = Integer.parseInt(str.substring(0, i1));
                            int n = i1;
                            i1 = str.indexOf("#", n + 1);
                            if (PaymentScreens.checkDate(year, month, day, m, Integer.parseInt(str.substring(n + 1, i1)), Integer.parseInt(str.substring(i1 + 1, str.length())))) {
                                adShown = true;
                            }
                        } else {
                            // When no date is stored, three numbers separated by '-' are read from
                            // the /ad resource and checked against today. Today's date is then
                            // saved, so later checks take the branch above.
                            int n = (str = PaymentScreens.readResource("/ad")).indexOf("", 0);
                            int i2 = str.indexOf("-", n);
                            int i3 = Integer.parseInt(str.substring(n + 2, i2));
                            n = i2;
                            i2 = str.indexOf("-", n + 1);
                            int i4 = Integer.parseInt(str.substring(n + 1, i2));
                            n = i2;
                            i2 = str.indexOf("", n) == -1 ? str.length() : str.indexOf("", n);
                            if (PaymentScreens.checkDate(year, month, day, i3, i4, Integer.parseInt(str.substring(n + 1, i2)))) {
                                adShown = true;
                            }
                            PaymentScreens.writeRecord(new StringBuffer().append(recordPrefix).append("DATE").toString(), new StringBuffer().append(year).append("#").append(month).append("#").append(day).toString());
                        }
                        // When the ad applies, the rest of the /ad text is wrapped into pageLines
                        // and shown in state 9, sized for scrolling the same way as the state 0
                        // handler. The break skips proceedToPayment until the user moves on.
                        if (adShown) {
                            int n = (str = PaymentScreens.readResource("/ad")).indexOf("", 0) + 1;
                            int i2 = str.indexOf("", n);
                            int end;
                            if (str.indexOf("", i2 + 1) == -1) {
                                end = str.length();
                            } else {
                                end = str.indexOf("", i2 + 1);
                            }
                            pageLines = PaymentScreens.wrapText(str.substring(i2 + 2, end), screenWidth - 20);
                            int rowHeight;
                            if ((rowHeight = boldFont.getHeight() + 10) <= 0) {
                                rowHeight = 2 * 7;
                            }
                            maxScroll = (screenHeight - rowHeight) / rowHeight;
                            int temp = 5 + pageLines.length;
                            if (maxScroll < temp) {
                                maxScroll = temp - maxScroll - 1;
                            } else {
                                maxScroll = 0;
                            }
                            scrollPos = 0;
                            screenState = 9;
                            break;
                        }
                    }
                    // Reached with no date check, or when no ad is shown, so the flow moves
                    // straight on to payment.
                    PaymentScreens.proceedToPayment();
                    break;
                case 11:
                case 13:
                    PaymentScreens.sendSmsPayment();
                    break;
                default:
                    break;
            }
            // Sleeps only for the rest of the frame; a frame that took longer than delay starts
            // the next one at once.
            long elapsed = System.currentTimeMillis() - frameStart;
            if (elapsed < delay) {
                try {
                    Thread.sleep(delay - elapsed);
                } catch (InterruptedException ignore) {
                }
            }
        }
    }

    /**
     * Maps input to actions: 100 up, 101 down, 102 left, 103 right and 104 fire. In mode 0 this
     * goes through the Canvas game actions UP, DOWN, LEFT, RIGHT and FIRE; in mode 1 the raw codes
     * -1, -2, -3, -4 and 5 are used.
     */
    protected final void keyPressed(int i) {
        if (inputMode == 1) {
            switch (i) {
                case -4:
                    keyAction = 104;
                    return;
                case -3:
                    keyAction = 102;
                    return;
                case -2:
                    keyAction = 101;
                    return;
                case -1:
                    keyAction = 100;
                    return;
                case 5:
                    keyAction = 103;
                    return;
            }
        } else {
            keyAction = getGameAction(i);
            switch (keyAction) {
                case 1:
                    keyAction = 100;
                    return;
                case 6:
                    keyAction = 101;
                    return;
                case 2:
                    keyAction = 102;
                    return;
                case 8:
                    keyAction = 104;
                    return;
                case 5:
                    keyAction = 103;
                    return;
            }
        }
        // Keys not matched above fall through to here, where 21, -21 and -6 give 105, and 22, -22
        // and -7 give 106. In mode 0 an unmapped key leaves its game-action value in keyAction,
        // and no state handles that value.
        if (i == 21 || i == -21 || i == -6) {
            keyAction = 105;
            return;
        }
        if (i == 22 || i == -22 || i == -7) {
            keyAction = 106;
        }
    }

    /**
     * Within the bottom 30 px, the leftmost 40 px gives 105 and the rightmost 40 px gives 106, the
     * same codes as the two soft keys. Elsewhere the upper half gives 100 and the lower half 101.
     * Points exactly on an edge or on the middle line give no action.
     */
    protected final void pointerPressed(int x, int y) {
        if ((x > 0 && x < 40) && y < getHeight() && y > getHeight() - 30) {
            keyAction = 105;
            return;
        }
        if ((x > getWidth() - 40 && x < getWidth()) && y < getHeight() && y > getHeight() - 30) {
            keyAction = 106;
            return;
        }
        if ((x > 0 && x < getWidth()) && y < getHeight() / 2 && y > 0) {
            keyAction = 100;
            return;
        }
        if ((x > 0 && x < getWidth()) && y > getHeight() / 2 && y < getHeight()) {
            keyAction = 101;
        }
    }

    /**
     * Clears any pending tap, so a tap takes effect only if run reads keyAction before the pointer
     * is released.
     */
    protected final void pointerReleased(int i, int i2) {
        keyAction = -99;
    }

    /**
     * Blocks the caller until the flow ends and returns confirmed. An odd code returns false at
     * once, showing nothing.
     */
    public static boolean startPayment(MIDlet midlet, Displayable displayable, String serviceNum,
                                       int code, int paymentType, String recPrefix, String svcCode) {
        if (code / 2 << 1 != code) {
            return false;
        }
        needsDateCheck = false;
        serviceCode = svcCode;
        inputMode = 0;
        serviceNumber = serviceNum;
        paymentCode = code;
        // Creating the canvas makes it current and starts run before recordPrefix and the SMS
        // counters below are assigned.
        activeCanvas = new PaymentCanvas(midlet);
        recordPrefix = recPrefix;
        recordPrefix = recPrefix;
        String str;
        int i;
        // The record under recPrefix + "SMS" holds quota#used. If it is missing or empty, both
        // counts become 0; if it is not in that form, parsing throws back to the caller.
        if ((str = PaymentScreens.readRecord(new StringBuffer().append(recPrefix).append("SMS").toString())) != null && !str.equals("")) {
            int j = str.indexOf("#", i = 0);
            smsQuota = Integer.parseInt(str.substring(i, j));
            smsUsed = Integer.parseInt(str.substring(j + 1, str.length()));
        } else {
            smsUsed = smsQuota = 0;
        }
        confirmed = false;
        // Waits on the caller's thread, advancing tick and repainting about every 50 ms, until a
        // handler in run sets running false.
        while (running) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ignore) {
            }
            if (tick < 1000) {
                ++tick;
            } else {
                tick = 0;
            }
            activeCanvas.repaint();
            activeCanvas.serviceRepaints();
        }
        // Drops the canvas reference and puts the caller's displayable back before reporting the
        // result.
        activeCanvas = null;
        display.setCurrent(displayable);
        return confirmed;
    }

    /**
     * Gives every flow field its starting value, including running set to true and screenState to
     * -1. needsDateCheck starts true here, but startPayment sets it false before the canvas is
     * built.
     */
    public static void cinitclone() {
        running = true;
        screenState = -1;
        frameDelay = 30;
        highlightColor = 2661079;
        borderColor = 6734061;
        textColor = 0;
        selectedTextColor = 16777215;
        confirmed = false;
        tick = 0;
        // In state 0, index 0 is the header row, index 1 the payment row and index 2 the centered
        // label below them.
        menuLabels = new String[]{"Th\u00f4ng tin Thanh to\u00e1n", "Thanh to\u00e1n", "SMS thanh to\u00e1n", "X\u00e1c \u0111\u1ecbnh", "Quay tr\u1edf l\u1ea1i", "Theo y\u00eau c\u1ea7u"};
        // messages[0] is the text shown in the sending dialogs of states 2, 11 and 13.
        messages = new String[]{"Gửi", "Gửi Lỗi, Thử lại? & Bấm vào nút \"OK\" để tiếp tục.", "Cảm ơn bạn đã hỗ trợ của trò chơi, hãy chú ý để kịp thời lưu trữ. & Bấm vào nút \"OK\" để trở về trò chơi."};
        initLabel = "kh\u1edfi t\u1ea1o";
        recordPrefix = "";
        smsQuota = 0;
        level = 2;
        phase = 0;
        pendingSend = false;
        pendingRetry = false;
        adShown = false;
        needsDateCheck = true;
        noteOne = "";
        noteTwo = "";
        noteThree = "";
        noteFour = "";
        noteFive = "";
        noteSix = "";
        optionalFlag = false;
        extraText = "";
        payMode = 0;
        activeCanvas = null;
    }

    /**
     * Resets every static field to zero, false or null, including the display, the fonts, the
     * labels and the colors. The constructor recreates the fonts, but within this class only
     * cinitclone gives the labels, messages and colors their values again.
     */
    public static void clears() {
        display = null;
        running = false;
        screenWidth = 0;
        screenHeight = 0;
        screenState = 0;
        frameDelay = 0;
        plainFont = null;
        boldFont = null;
        highlightColor = 0;
        borderColor = 0;
        textColor = 0;
        selectedTextColor = 0;
        confirmed = false;
        tick = 0;
        serviceCode = null;
        menuLabels = null;
        messages = null;
        initLabel = null;
        serviceNumber = null;
        paymentCode = 0;
        pageLines = null;
        spareLines = null;
        options = null;
        recordPrefix = null;
        smsUsed = 0;
        smsQuota = 0;
        level = 0;
        spareCount = 0;
        maxScroll = 0;
        scrollPos = 0;
        phase = 0;
        inputMode = 0;
        pendingSend = false;
        pendingRetry = false;
        adShown = false;
        needsDateCheck = false;
        noteOne = null;
        noteTwo = null;
        noteThree = null;
        noteFour = null;
        noteFive = null;
        noteSix = null;
        optionalFlag = false;
        extraText = null;
        startTime = 0L;
        endTime = 0L;
        payMode = 0;
        activeCanvas = null;
    }
}
