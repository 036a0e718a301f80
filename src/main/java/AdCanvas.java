/*
 * Shows a banner ad screen and gets its content over HTTP. fetchAd sends a GET request and reads
 * the HTML reply. It takes the image address from the img tag and the click link from the a tag,
 * downloads the image through loadImage, and stores both in static fields of GameMIDlet, which
 * paint then draws. Keys and taps either return to the main canvas or start a worker thread that
 * calls the midlet's Go method. The shared GameMIDlet.landscape flag, set by sizeChanged, decides
 * whether paint shows the ad or a prompt to rotate the device.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *Canvas of the ad screen.
 */
final class AdCanvas extends Canvas implements Runnable
{

    /**
     * Renders the Text if the device is in landscape view mode.
     * @param graphics
     */
    public final void paint(Graphics graphics)
    {


        // In landscape a three-line prompt on black replaces the ad. Each line is centred on an
        // estimate of 10 pixels per character, then shifted 20 pixels left. Its glyph images are
        // placed side by side with a 1-pixel gap. For example, "Please switch" has 13 characters,
        // so on a 320-wide screen it starts at x = 160 - 65 - 20 = 75.
        if (GameMIDlet.landscape)
        {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            String string = "Please switch";
            int stringWidth = string.length() * 10;

            Image[] string_img = GlyphFont.renderText(string);
            int offset = 0;
            for (int i = 0; i < string_img.length; i++)
            {
                graphics.drawImage(string_img[i], getWidth() / 2 - stringWidth / 2 - 20 + offset, getHeight() / 2 - 30, Graphics.TOP | Graphics.LEFT);
                offset += string_img[i].getWidth();
                ++offset;
            }
            string = "to";
            stringWidth = string.length() * 10;
            string_img = GlyphFont.renderText(string);
            offset = 0;
            for (int i = 0; i < string_img.length; i++)
            {
                graphics.drawImage(string_img[i], getWidth() / 2 - stringWidth / 2 - 20 + offset, getHeight() / 2 - 5, Graphics.TOP | Graphics.LEFT);
                offset += string_img[i].getWidth();
                ++offset;
            }
            string = "portrait view.";
            stringWidth = string.length() * 10;
            string_img = GlyphFont.renderText("portrait view.");
            offset = 0;
            for (int i = 0; i < string_img.length; i++)
            {
                graphics.drawImage(string_img[i], getWidth() / 2 - stringWidth / 2 - 20 + offset, getHeight() / 2 + 20, Graphics.TOP | Graphics.LEFT);
                offset += string_img[i].getWidth();
                ++offset;
            }

        }
        else
        {

            graphics.drawImage(GameMIDlet.adImage, 0, 0, 0);

        }
    }


    //--- Ad Code Variables ---//
    Image topImage;
    Image bottomImage;
    Image leftImage;
    Image rightImage;
    Image middleImage;
    Image spareImage;
    private GameMIDlet midlet;

    AdCanvas(GameMIDlet midlet, GameScreen screen, GameEngine engine)
    {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    /**
     * Runs on the thread that keyPressed starts, which keeps midlet.Go() off the key-event thread.
     */
    public final void run()
    {
        midlet.Go();
    }

    protected final void keyPressed(int keyCode)
    {
        // KEY_NUM5 returns to the main canvas; key code -7 starts run() on a new thread on each
        // press.
        if (keyCode == Canvas.KEY_NUM5)
        {
            midlet.setMain_canvas();
        }
        else if (keyCode == -7)
        {
            new Thread(this).start();
        }
    }

    /**
     *Returns the Link of the server's HTML Ad
     */
    private static String extractLink(final String source)
    {
        // A reply containing "No Ad" yields the marker "noAd" instead of a link.
        if (source.indexOf("No Ad") != -1)
        {
            return "noAd";
        }
        int urlStartLoc = source.indexOf("<a");
        int hrefLoc = source.indexOf("href=", urlStartLoc); // use this location to get the url
        // The 6 skipped characters are href= plus the opening quote; the link ends at the next
        // double quote.
        String url = source.substring(hrefLoc + 6, source.indexOf("\"", hrefLoc + 6));
        String replace = "&amp;";
        String replaceWith = "&";
        int replaceLen = replace.length();
        int index = 0;
        StringBuffer result = new StringBuffer();
        // Turns each &amp; back into a plain & and copies the text between matches, e.g.
        // a?x=1&amp;y=2 becomes a?x=1&y=2.
        while (true)
        {
            int nextindex = url.indexOf(replace, index);
            if (nextindex < 0)
            {
                break;
            }
            result.append(url.substring(index, nextindex));
            result.append(replaceWith);
            index = nextindex + replaceLen;
        }

        result.append(url.substring(index));
        return result.toString();
    }

    /**
     *Returns the Image of the server's HTML Ad
     */
    private static Image loadImage(final String strUrl) throws IOException
    {
        HttpConnection hc = null;
        DataInputStream inputStream = null;
        try
        {
            // The whole body is read in 1024-byte chunks before decoding, because
            // Image.createImage takes the complete byte array. The finally block closes both the
            // connection and the stream, even when decoding throws.
            hc = (HttpConnection) Connector.open(strUrl);
            inputStream = new DataInputStream(hc.openInputStream());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = inputStream.read(buffer)) != -1)
            {
                out.write(buffer, 0, n);
            }
            byte[] imageData = out.toByteArray();
            return Image.createImage(imageData, 0, imageData.length);
        }
        finally
        {
            if (hc != null)
            {
                hc.close();
            }
            if (inputStream != null)
            {
                inputStream.close();
            }
        }
    }

    /**
     *Tries to fetch a banner ad from the server...
     */
    public static boolean fetchAd()
    {
        String urlStr = "http://m2m1.inner-active.com/simpleM2M/clientRequestHtmlAd?aid="
                + "YOUR_APP_ID" + "&v=" + "Sm2m-1.5.3" + "&h=" + "160" + "&w=" + "128" + "&po=" + "551";
        HttpConnection c = null;
        InputStream is = null;
        try
        {

            c = (HttpConnection) Connector.open(urlStr);
            c.setRequestMethod(HttpConnection.GET);
            int rc = c.getResponseCode();
            if (rc == HttpConnection.HTTP_OK)
            {
                StringBuffer b = new StringBuffer();
                is = c.openDataInputStream();
                int ch;
                // Each byte is appended as one char, so the reply is read as single-byte text.
                while ((ch = is.read()) != -1)
                {
                    b.append((char) ch);
                }
                Image i = null;
                String response = new String(b);

                // On "No Ad" the stored image becomes null. Otherwise the address starts after
                // src=" (4 characters plus the quote, hence +5), runs to the next quote, and is
                // downloaded.
                if (response.indexOf("No Ad") != -1)
                {
                    i = null;
                }
                else
                {
                    int urlStartLoc = response.indexOf("<img");
                    int srcLoc = response.indexOf("src=", urlStartLoc); // use this location to get the url
                    String imageUrl = response.substring(srcLoc + 5, response.indexOf("\"", srcLoc + 5));

                    i = loadImage(imageUrl);
                }
                // Both fields are set only after the download succeeds. Any exception jumps to the
                // catch and leaves the previous ad and link unchanged.
                GameMIDlet.adImage = i;
                GameMIDlet.adLink = extractLink(new String(b));

            }
            else
            {
                System.out.println("Error in opening HTTP Connection. Error#" + rc);
            }
        }
        catch (Exception e)
        {

            System.out.println("error in conn");
        }
        finally
        {
            try
            {
                if (c != null)
                {
                    c.close();
                }
                if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException e)
            {
            }
        }
        // The result is false on every path, so callers see success only through
        // GameMIDlet.adImage and adLink.
        return false;
    }

    /**
     * Taps with x <= 60 and y >= 280 act as KEY_NUM5, taps with x >= 170 and y >= 280 act as key
     * code -7, and other taps are ignored.
     */
    public final void pointerPressed(int x, int y)
    {

        //If back button has been pressed
        if ((x <= 60) && (y >= 280))
        {
            keyPressed(Canvas.KEY_NUM5);
            return;
        }

        //If select button has been pressed
        if ((x >= 170) && (y >= 280))
        {
            keyPressed(-7);
            return;
        }

    }

    protected final void sizeChanged(int w, int h)
    {
        // A width of exactly 320 counts as landscape. The flag is shared through GameMIDlet, and
        // the repaint that follows picks the prompt or the ad.
        if (w == 320)
        {
            GameMIDlet.landscape = true;
            hideNotify();
        }
        else
        {
            GameMIDlet.landscape = false;
            showNotify();
        }
        repaint();
    }
}
