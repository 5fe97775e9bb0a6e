package com.pax.dal;

import com.pax.dal.entity.WLLcdCusorPosition;
import com.pax.dal.entity.WLLcdDisplaySize;
import com.pax.dal.exceptions.WLCustomerDisplayDevException;

/**
 * WL customer display interface
 * <p>
 */
public interface IWLCustomerDisplay {
    /**
     * Currently, 2 virtual and 2 usb modes are supported on custom screen.\n
     * 1.Both emulated serial port and usb are used to transmit application data with absolute position.
     *
     * @throws WLCustomerDisplayDevException
     */
    void scrInit() throws WLCustomerDisplayDevException;

    /**
     * Clear the screen
     *
     * @throws WLCustomerDisplayDevException
     */
    void scrCls() throws WLCustomerDisplayDevException;

    /**
     * Display a string specified in l_line line, g_l_col column, mode scr_display mode
     *
     * @param line1 line number
     * @param col column number
     * @param msg a string to be displayed should be within 128 characters
     * @throws WLCustomerDisplayDevException
     */
    void scrLcdDisplay(int line1, int col, String msg) throws WLCustomerDisplayDevException;

    /**
     * Gets the screen resolution
     *
     * @throws WLCustomerDisplayDevException
     */
    WLLcdDisplaySize scrGetLcdSize() throws WLCustomerDisplayDevException;

    /**
     * Display the Bitmap
     *
     * @param buf  The buffer of Bitmap
     * @throws WLCustomerDisplayDevException
     */
    void scrDrLogo(byte[] buf) throws WLCustomerDisplayDevException;

    /**
     * clear the specified rectangle area
     *
     * @param x1 Top Left corner x-coordinate
     * @param y1 Top Left corner y-coordinate
     * @param x2 Bottom Right corner x-coordinate
     * @param y2 Bottom Right corner y-coordinate
     * @throws WLCustomerDisplayDevException
     */
    void scrClrRect(int x1, int y1, int x2, int y2) throws WLCustomerDisplayDevException;

    /**
     * Draws a rectangle on the screen
     *
     * @param x1 Top Left corner x-coordinate
     * @param y1 Top Left corner y-coordinate
     * @param x2 Bottom Right corner x-coordinate
     * @param y2 Bottom Right corner y-coordinate
     * @throws WLCustomerDisplayDevException
     */
    void scrDrawRect(int x1, int y1, int x2, int y2) throws WLCustomerDisplayDevException;

    /**
     * Set the contrast
     *
     * @param degree The contrast, range is [0, 63]
     * @throws WLCustomerDisplayDevException
     */
    void scrGray(int degree) throws WLCustomerDisplayDevException;

    /**
     * Set the backlight
     *
     * @param mode backlight mode
     * @throws WLCustomerDisplayDevException
     */
    void scrBackLight(byte mode) throws WLCustomerDisplayDevException;

    /**
     * @param attr Specify a fill type, see {@link PedConstants}
     *            <li>{@link PedConstants#SCR_ATTR_FILL_SCREEN}</li>
     *            <li>{@link PedConstants#SCR_ATTR_FILL_CIRCLE}</li>
     *            <li>{@link PedConstants#SCR_ATTR_FILL_RECT}</li>
     * @return Return value id, if no parameter set, just return 0, IF we called twice, it will return 1,2,3…
     * @throws WLCustomerDisplayDevException
     */
    int scrAttrSet(byte attr) throws WLCustomerDisplayDevException;

    /**
     * @param vert Specifies the vertical interval, range is [0, 32]
     * @param hor Specifies the horizontal interval, range is [4, 256]
     * @throws WLCustomerDisplayDevException
     */
    void scrSpaceSet(int vert, int hor) throws WLCustomerDisplayDevException;

    /**
     * @param y Absolute y-coordinate [0-128]
     * @param x absolute x-coordinate [0-320]
     * @param color pixel color(0-255)
     * @throws WLCustomerDisplayDevException
     */
    void scrPlot(byte x, byte y, byte color) throws WLCustomerDisplayDevException;

    /**
     * Clear line form 1st line to 2nd line with clr_attr attribute.
     *
     * @param line1 The start line:[1-11]
     * @param line2 The end line:[1-11]
     * @throws WLCustomerDisplayDevException
     */
    void scrClrLine(byte line1, byte line2) throws WLCustomerDisplayDevException;

    /**
     * To. Restore screen pixels to previously saved buffer. \.
     * Only if the screen size is 79xx or 50xx, the buffer to be restored is a saved screen buffer by scr_save, \.
     * Otherwise, it is a screen buffer just displayed. \.
     * If size is zero, the whole screen is resumed.
     * @param bty If bResume is  Status Bar or soft button, it is MUST be defined.\.
     * <li>Bit b0:1   : Resume Status Bar area; 0 : Resume rest buffer</li>\.
     * <li>Bit b1:1   : Only Resume soft button area; 0 : Resume rest buffer</li>\.
     * <li>Bit b2:NO  : NO define</li>\.
     * @return <li>id of saved buffer:[0~PedDevException.SCR_ATTRIBUTE_MAX_VAL]</li>
     * <li>PedDevException.SCR_RESTORE_ERR : RESTORE FAILED</li>
     * @throws WLCustomerDisplayDevException
     */
    int scrRestore(byte bty) throws WLCustomerDisplayDevException;

    /**
     * @param x absolute x-coordinate value:[0-128]
     * @param y absolute y-coordinate value:[0-320]
     * @throws WLCustomerDisplayDevException
     */
    void scrGotoxyEx(int x, int y) throws WLCustomerDisplayDevException;

    /**
     * For compatibility, in Customer Display, generally, 'scr_gotoxy_ex' is same with 'scr_gotoxy'.
     * @param x absolute x-coordinate value:[0-128]
     * @param y absolute y-coordinate value:[0-320]
     * @throws WLCustomerDisplayDevException
     */
    void scrGotoxy(byte x, byte y) throws WLCustomerDisplayDevException;

    /**
     * @return the WLLcdCusorPosition instance {@link WLLcdCusorPosition}
     * <br> msg[0] : x-coordinate
     * <br> msg[1] : y-coordinate
     * @throws WLCustomerDisplayDevException
     */
    WLLcdCusorPosition scrGetxyEx() throws WLCustomerDisplayDevException;

    /**
     * Used to draw an B/W  picture in the LCD for backward compatibility.  \.
     * not support jpe or bmp color bitmap
     * @param buf  The buffer of bmp
     * @param x    The absolute x-coordinate
     * @param y    The absolute y-coordinate
     * @throws WLCustomerDisplayDevException
     */
    void scrDrLogoEx(int x, int y, byte[] buf) throws WLCustomerDisplayDevException;

    /**
     * Releases DAL resources corresponding to Lcd device, until scrInit() is called again.
     * @throws WLCustomerDisplayDevException
     */
    void scrUninit() throws WLCustomerDisplayDevException;

    /**
     * Display a string specified in mode, line, offset, str.
     * @param mode normal mode or reverse color mode.
     * <li>{@link PedConstants#SCR_ATTR_REVERSE}</li>
     * <li>{@link PedConstants#SCR_ATTR_NORMAL}</li>
     * <li>{@link PedConstants#SCR_ATTR_REVERSE_LAYER}</li>
     * <li>{@link PedConstants#SCR_ATTR_PAX_COLOR_YELLOW}</li>
     * <li>{@link PedConstants#SCR_ATTR_PAX_COLOR_WHITE}</li>
     * <li>{@link PedConstants#SCR_ATTR_PAX_COLOR_PINK}</li>
     * <li>{@link PedConstants#SCR_ATTR_PAX_COLOR_RED}</li>
     * @param line1 line number
     * @param col column offset
     * @param perl_string a string to be displayed with format is : %X%X%Xstring[s]%T%B%OL
     * @throws WLCustomerDisplayDevException
     */
    void scrLcdDisplay(byte mode, byte line1, byte col, String perl_string) throws WLCustomerDisplayDevException;

    /**
     * Display a string
     *
     * @param s The string to be displayed
     * @throws WLCustomerDisplayDevException
     */
    void scrLcdDisplay(String s) throws WLCustomerDisplayDevException;
}
